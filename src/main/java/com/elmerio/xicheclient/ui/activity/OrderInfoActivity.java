/*
 * A screen for entering basic details that only navigates: "下一步" opens OrderDetailActivity, and
 * two text views open SelectAutoActivity and ShowOrderInfoActivity. The title and button text are
 * set in code after injection, and Umeng session tracking runs in onResume and onPause.
 */
package com.elmerio.xicheclient.ui.activity;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.elmerio.xicheclient.R;
import com.elmerio.xicheclient.utils.Utils;
import com.umeng.analytics.MobclickAgent;

public class OrderInfoActivity extends BaseActivity {
	@ViewInject(R.id.tv_top_title)
	private TextView tv_top_title;
	@ViewInject(R.id.bt_login_button)
	private Button bt_login_button;

	/**
	 * Holds this activity so that the anonymous click listener and the annotated handlers can pass
	 * it to Utils.startActivity.
	 */
	private Activity activity;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.orderinfo_activity);
		ViewUtils.inject(this);
		activity = this;
		init();
	}

	/**
	 * 
	 * @Description 初始化数据
	 * @return void
	 */
	private void init() {
		initcontrolView();
	}

	/**
	 * 
	 * @Description 初始化控件
	 * @return void
	 */
	private void initcontrolView() {
		tv_top_title.setText("填写基本信息");
		// The shared button layout is relabelled here for moving to the next step.
		bt_login_button.setText("下一步");
		bt_login_button.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Utils.startActivity(activity, OrderDetailActivity.class);
			}
		});
	}

	/**
	 * 
	 * @Description 预约成功
	 * @param view
	 * @return void
	 */
	@OnClick(R.id.tv_open_time1)
	private void openOrderOk(View view) {
		Utils.startActivity(activity, SelectAutoActivity.class);
	}

	/**
	 * 
	 * @Description 查看预约信息
	 * @param view
	 * @return void
	 */
	@OnClick(R.id.tv_open_time)
	private void openOrderInfo(View view) {
		Utils.startActivity(activity, ShowOrderInfoActivity.class);
	}

	/**
	 * 
	 * @Description 返回
	 * @param view
	 * @return void
	 */
	@OnClick(R.id.rl_ico_backarrow)
	private void back(View view) {
		onBackPressed();
	}

	@Override
	public void onBackPressed() {
		// The screen is asked to finish before the default back handling runs, so it always closes
		// here.
		this.finish();
		super.onBackPressed();
	}

	@Override
	public void onResume() {
		super.onResume();
		MobclickAgent.onResume(this);
	}

	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}
}
