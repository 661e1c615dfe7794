/*
 * A confirmation screen shown after feedback is posted: it hides the top back arrow, sets the
 * title, and both of its click handlers leave through onBackPressed. OpinionActivity finishes
 * itself after starting this screen, so going back here skips the report form.
 */
package com.elmerio.xicheclient.ui.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.elmerio.xicheclient.R;
import com.umeng.analytics.MobclickAgent;

/**
 * 
 * @ClassName OpinionSuccessActivity
 * @Description 成功
 */
public class OpinionSuccessActivity extends BaseActivity {
	@ViewInject(R.id.tv_description)
	private TextView tv_description;
	@ViewInject(R.id.iv_image)
	private ImageView iv_image;
	@ViewInject(R.id.rl_ico_backarrow)
	private RelativeLayout rl_ico_backarrow;
	@ViewInject(R.id.tv_top_title)
	private TextView tv_top_title;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.opinion_success_activity);
		ViewUtils.inject(this);
		initView();
	}

	/**
	 * 
	 * @Description 初始化控件
	 * @return void
	 */
	private void initView() {
		// With the arrow hidden, the screen can be left through the other bound button or the
		// system back key.
		rl_ico_backarrow.setVisibility(View.GONE);
		tv_top_title.setText("意见反馈");
	}

	/**
	 * 
	 * @Description 返回
	 * @param view
	 * @return void
	 */
	@OnClick(2131558974)
	private void btn_back(View view) {
		 onBackPressed();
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
		super.onBackPressed();
	}

	@Override
	public void onResume() {
		super.onResume();
		// Umeng session tracking, paired with onPause.
		MobclickAgent.onResume(this);
	}

	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}
}
