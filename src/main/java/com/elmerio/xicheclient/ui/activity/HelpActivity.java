/*
 * Builds the help center screen, in which two lists of HelpDetail rows, each with its own
 * HelpAdapter, are shown in ListViewInScrollView widgets. Both lists are filled locally in
 * onCreate, with five rows and eight rows. No network or intent data is used, and the content is
 * set only once.
 */
package com.elmerio.xicheclient.ui.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.elmerio.xicheclient.R;
import com.elmerio.xicheclient.bean.HelpDetail;
import com.elmerio.xicheclient.ui.adapter.HelpAdapter;
import com.elmerio.xicheclient.ui.view.ListViewInScrollView;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;

/**
 * 帮助页面
 */
public class HelpActivity extends BaseActivity {

	@ViewInject(R.id.listView)
	private ListViewInScrollView lv_help;
	private HelpAdapter helpAdapter;
	@ViewInject(R.id.listView2)
	private ListViewInScrollView lv_other_help;
	private HelpAdapter otherHelpAdapter;
	@ViewInject(R.id.tv_top_title)
	private TextView tv_top_title;
	private ArrayList<HelpDetail> helpDetails;
	private ArrayList<HelpDetail> otherHelpDitails;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.help_activity);
		ViewUtils.inject(this);
		initView();
		controlData();
	}

	private void initView() {
		tv_top_title.setText("帮助中心");
	}

	private void controlData() {
		helpDetails = new ArrayList<HelpDetail>();
		otherHelpDitails = new ArrayList<HelpDetail>();
		// Fixed counts give five rows in the first list and eight in the second; each row is a new
		// HelpDetail object, so the two adapters share no items.
		for(int i=0;i<5;i++){
			HelpDetail helpDetail = new HelpDetail();
			helpDetail.setTitle("");
			helpDetail.setContent("");
			helpDetails.add(helpDetail);
		}
		for(int i=0;i<8;i++){
			HelpDetail helpDetail = new HelpDetail();
			helpDetail.setTitle("？");
			helpDetail.setContent("");
			otherHelpDitails.add(helpDetail);
		}
		// Both lists are fully filled before the adapters are created and attached, so each list
		// view shows its final row count on first layout.
		helpAdapter = new HelpAdapter(this, helpDetails);
		otherHelpAdapter = new HelpAdapter(this, otherHelpDitails);
		lv_help.setAdapter(helpAdapter);
		lv_other_help.setAdapter(otherHelpAdapter);
	}

	/**
	 * 返回事件
	 * 
	 * @param view
	 */
	@OnClick(R.id.ll_btn_back)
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
		MobclickAgent.onResume(this);
	}

	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}
}
