/*
 * Order detail screen: the title-only layout with 订单详情 in the bar, and a back arrow that calls
 * onBackPressed, so leaving follows the normal back stack.
 */
package com.elmerio.xicheclient.ui.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.elmerio.xicheclient.R;

/**
 * Booking step after OrderInfoActivity's 下一步.
 */
public class OrderDetailActivity extends BaseActivity {

	@ViewInject(R.id.tv_top_title)
	private TextView tv_top_title;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.title_activity);
		// Must run after setContentView so the injected title view exists.
		ViewUtils.inject(this);
		tv_top_title.setText("订单详情");
	}

	@OnClick(R.id.rl_ico_backarrow)
	private void back(View view) {
		onBackPressed();
	}
}
