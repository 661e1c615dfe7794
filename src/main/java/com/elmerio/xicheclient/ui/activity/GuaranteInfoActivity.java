/*
 * Shows the close-shop compensation terms page from the "url" extra in a WebView with a progress
 * bar, plus a sentence quoting the "guarantee" fee. Confirm returns RESULT_OK, cancel returns
 * RESULT_CANCELED, and back returns MimiApplication.RESULT_ON. Each of the three finishes the
 * activity, so the caller can tell the three outcomes apart.
 */
package com.elmerio.xicheclient.ui.activity;

import android.os.Bundle;
import android.view.View;
import android.webkit.DownloadListener;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.elmerio.xicheclient.R;
import com.elmerio.xicheclient.application.MimiApplication;
import com.umeng.analytics.MobclickAgent;

/**
 * 关店赔付
 */
public class GuaranteInfoActivity extends BaseActivity {

	@ViewInject(R.id.bt_login_button)
	private Button bt_login_button;
	@ViewInject(R.id.tv_top_title)
	private TextView tv_top_title;
	@ViewInject(R.id.wb_guarante)
	private WebView wb_guarante;
	@ViewInject(R.id.tv_guaranteinfo)
	private TextView tv_guaranteinfo;
	@ViewInject(R.id.pb_progress)
	private ProgressBar pb_progress;
	
	private String url;
	private String guarantee;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.guaranteinfo_activity);
		ViewUtils.inject(this);
		url = getIntent().getStringExtra("url");
		guarantee = getIntent().getStringExtra("guarantee");
		initView();
	}

	private void initView() {
		tv_top_title.setText("关店赔付保障");
		bt_login_button.setText("确认购买保障");
		
		// Plain string concatenation: if the "guarantee" extra is missing, the text "null" appears
		// inside the sentence.
		tv_guaranteinfo.setText("本次购卡仅需支付保障费"+guarantee+"元即可享受关店赔付保障");
		// 开启javaScript
		wb_guarante.getSettings().setJavaScriptEnabled(true);
		wb_guarante.setWebChromeClient(new MyWebChromeClient());
		// loadUrl runs before the WebViewClient below is set; later link clicks go through
		// shouldOverrideUrlLoading.
		wb_guarante.loadUrl(url);
		// 页面内跳转仍在本WebView中加载，并显示加载进度
		wb_guarante.setWebViewClient(new WebViewClient() {
			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				// Each followed link re-enables JavaScript and gets a new progress client, then
				// loads in this WebView; returning true stops the system from handling the URL
				// itself.
				view.getSettings().setJavaScriptEnabled(true);
				view.setWebChromeClient(new MyWebChromeClient());
				view.loadUrl(url);
				return true;
			}
		});
		// Download links reach this empty listener, so nothing further happens for them.
		wb_guarante.setDownloadListener(new DownloadListener() {
			
			@Override
			public void onDownloadStart(String url, String userAgent,
					String contentDisposition, String mimetype,
					long contentLength) {
			}
		});
	}
	
	private class MyWebChromeClient extends WebChromeClient{
		@Override
		public void onProgressChanged(WebView view, int newProgress) {
			// newProgress runs from 0 to 100; the bar hides only at exactly 100 and shows again
			// for any lower value, so a new page load brings it back.
			pb_progress.setProgress(newProgress);
			if(newProgress==100){
				pb_progress.setVisibility(View.GONE);
			}else{
				pb_progress.setVisibility(View.VISIBLE);
			}
			super.onProgressChanged(view, newProgress);
		}
	}

	/**
	 * 确认受保障
	 * @param view
	 */
	@OnClick(R.id.bt_login_button)
	private void bt_ok(View view){
		setResult(RESULT_OK);
		finish();
	}
	/**
	 * 取消保障
	 * @param view
	 */
	@OnClick(R.id.bt_cancel)
	private void bt_canal(View view){
		setResult(RESULT_CANCELED);
		finish();
	}
	/**
	 * 返回事件
	 */
	@OnClick(R.id.ll_btn_back)
	private void back(View view){
		onBackPressed();
	}

	@Override
	public void onBackPressed() {
		// The result is set before finish and super.onBackPressed, so the caller receives
		// RESULT_ON rather than a default cancel.
		this.setResult(MimiApplication.RESULT_ON);
		finish();
		super.onBackPressed();
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		MobclickAgent.onResume(this);
	}
	
	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}
}
