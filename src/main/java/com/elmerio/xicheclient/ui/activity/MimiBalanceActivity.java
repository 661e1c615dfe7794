/*
 * Balance screen on the shared title-and-text layout: the title is 余额 and the body is set to the
 * literal text "0.0", with no stored or fetched amount read.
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
 * Wallet balance; shows the same balance as the wallet tab (AccountFragment's tv_balance).
 */
public class MimiBalanceActivity extends BaseActivity {

	@ViewInject(R.id.tv_top_title)
	private TextView tv_top_title;
	@ViewInject(R.id.tv_content)
	private TextView tv_content;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.title_text_activity);
		ViewUtils.inject(this);
		tv_top_title.setText("余额");
		tv_content.setText("0.0");
	}

	/**
	 * The back arrow is wired by the xUtils click annotation, which ViewUtils.inject registers
	 * during onCreate.
	 */
	@OnClick(R.id.rl_ico_backarrow)
	private void back(View view) {
		onBackPressed();
	}
}
