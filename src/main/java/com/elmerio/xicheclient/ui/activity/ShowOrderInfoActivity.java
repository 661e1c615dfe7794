/*
 * Booking-info screen: the title-only layout with 预约信息 in the bar, left through onBackPressed when
 * the back arrow is tapped.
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
 * 查看预约信息, opened from OrderInfoActivity.
 */
public class ShowOrderInfoActivity extends BaseActivity {

	/**
	 * Filled by ViewUtils.inject from title_activity's title bar; null until then.
	 */
	@ViewInject(R.id.tv_top_title)
	private TextView tv_top_title;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.title_activity);
		ViewUtils.inject(this);
		tv_top_title.setText("预约信息");
	}

	@OnClick(R.id.rl_ico_backarrow)
	private void back(View view) {
		onBackPressed();
	}
}
