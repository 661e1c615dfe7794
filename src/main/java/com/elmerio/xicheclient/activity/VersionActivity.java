/*
 * Shows the installed version and runs an update check through UmengUpdateAgent, keeping a cached
 * copy of the last known update. onCreate injects the views and sets the title, then reads the
 * cached update info: if the cached version equals the installed one, the cache is cleared; any
 * other version posts UpdateStatus.Yes. controlUpdataShow registers a listener that stores each
 * response in updateInfo and forwards its status to the handler. The handler switches the log
 * panel, the button text and the "versioninfo" cache. The button text then decides whether a tap
 * downloads the update or checks again.
 */
package com.elmerio.xicheclient.activity;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.elmerio.xicheclient.R;
import com.elmerio.xicheclient.utils.Sputil;
import com.elmerio.xicheclient.utils.Utils;
import com.elmerio.xicheclient.view.TouchButton;
import com.umeng.analytics.MobclickAgent;
import com.umeng.update.UmengUpdateAgent;
import com.umeng.update.UmengUpdateListener;
import com.umeng.update.UpdateResponse;
import com.umeng.update.UpdateStatus;

public class VersionActivity extends BaseActivity {
	@ViewInject(R.id.tv_top_title)
	private TextView tv_top_title;
	@ViewInject(R.id.tv_version)
	private TextView tv_version;
	@ViewInject(R.id.button)
	private TouchButton button;
	/** 版本更新日志 */
	@ViewInject(R.id.layout_update_log)
	private RelativeLayout layout_update_log;
	/** 最新版本 */
	@ViewInject(R.id.tv_new_version)
	private TextView tv_new_version;
	/** 更新日志 */
	@ViewInject(R.id.tv_update_log)
	private TextView tv_update_log;
	/**
	 * Latest known update, taken from the cache at start or from the listener; read by the Yes
	 * branch and by the download call.
	 */
	private UpdateResponse updateInfo;
	/**
	 * Created along with the activity, so its messages run on the thread that built it, where the
	 * views may be touched.
	 */
	private Handler handler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case UpdateStatus.Yes:
				layout_update_log.setVisibility(View.VISIBLE);
				button.setText("立即更新");
				tv_new_version.setText("V" + updateInfo.version + "版本");
				tv_update_log.setText(updateInfo.updateLog);
	
				Gson gson = new Gson();
				// Stored as JSON under the same key that the No branch and onCreate clear with an
				// empty string.
				Sputil.put(VersionActivity.this, "versioninfo",
						(gson.toJson(updateInfo)));
				break;
			case UpdateStatus.No:
				layout_update_log.setVisibility(View.GONE);
				button.setText("检查更新");
				Sputil.put(VersionActivity.this, "versioninfo", "");
				Utils.showToastshort(VersionActivity.this, "已是最新版本");
				break;
			// NoneWifi and Timeout only show a toast and leave the layout as it was; any other
			// status falls through with no effect.
			case UpdateStatus.NoneWifi:
				Utils.showToastshort(VersionActivity.this, "没有wifi连接， 只在wifi下更新");
				break;
			case UpdateStatus.Timeout:
				Utils.showToastshort(VersionActivity.this, "请检查网络");
				break;
			}
	
		};
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_version);

		ViewUtils.inject(this);
		init();
		//程序刚进来的时候检测版本，并完成更新按钮的改变
		updateInfo = Utils.getUpdateInfo(this);
		
		if (updateInfo != null) {
			// Equal versions mean the cached update is already installed, so its log is hidden and
			// the cache cleared.
			if (updateInfo.version.equals(Utils.getVersion())) {
				layout_update_log.setVisibility(View.GONE);
				button.setText("检查更新");
				Sputil.put(VersionActivity.this, "versioninfo", "");
			} else {
				handler.sendEmptyMessage(UpdateStatus.Yes);
			}
		}

		// Runs after init, so the wifi setting made in initcontrolView is in place before the
		// first check.
		controlUpdataShow();
	}

	/**
	 * 检查更新
	 */
	private void controlUpdataShow() {
		// Auto popup is off, so results reach this screen only through the listener below.
		UmengUpdateAgent.setUpdateAutoPopup(false);
		UmengUpdateAgent.setUpdateListener(new UmengUpdateListener() {

			@Override
			public void onUpdateReturned(int updateStatus,
					UpdateResponse updateinfo) {

				// Assigned before sending because the handler reads the field, not the message.
				// A null result keeps the info already shown so the button stays usable.
				if (updateinfo != null) {
					updateInfo = updateinfo;
				}
				handler.sendEmptyMessage(updateStatus);

			}
		});
		UmengUpdateAgent.update(this);
	}

	private void init() {
		
		initcontrolView();

		
	}

	private void initcontrolView() {
		tv_top_title.setText("版本信息");
		tv_version.setText("米米养车 V" + Utils.getVersion());
		UmengUpdateAgent.setUpdateOnlyWifi(false);
	}

	@OnClick(R.id.button)
	private void update(View view) {
		// The action follows the text the handler sets, so this literal must match the Yes branch;
		// any other text starts a new check.
		if (button.getText().toString().equals("立即更新")) {
			try {
				// Any exception here is swallowed, and then no toast is shown.
				UmengUpdateAgent.startDownload(VersionActivity.this, updateInfo);
				Utils.showToastshort(VersionActivity.this, "下载中");
			} catch (Exception e) {

			}
		} else {
			controlUpdataShow();
		}
	}
	@OnClick(R.id.rl_top_back)
	private void back(View view){
		onBackPressed();
	}
	
	@Override
	public void onBackPressed() {
		finish();
		super.onBackPressed();
	};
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

	@Override
	protected void onDestroy() {
		// The anonymous listener holds this activity, so it is cleared; queued handler messages
		// are dropped so no status reaches views after destroy.
		UmengUpdateAgent.setUpdateListener(null);
		handler.removeCallbacksAndMessages(null);
		super.onDestroy();
	}
}
