/*
 * Shows the installed version and checks for an update through the Umeng update agent, with its
 * automatic dialog turned off. The agent's result status is forwarded unchanged as the handler
 * message, and the handler updates the button text, the update log and the saved "versioninfo"
 * preference. onCreate first restores any cached update info, so a pending update is shown before
 * the new check returns. The button's own text decides whether a press downloads the update or
 * checks again, and onDestroy detaches the listener and drops pending messages.
 */
package com.elmerio.xicheclient.ui.activity;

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
import com.elmerio.xicheclient.ui.view.TouchButton;
import com.elmerio.xicheclient.utils.Sputil;
import com.elmerio.xicheclient.utils.Utils;
import com.umeng.analytics.MobclickAgent;
import com.umeng.update.UmengUpdateAgent;
import com.umeng.update.UmengUpdateListener;
import com.umeng.update.UpdateResponse;

public class VersionActivity extends BaseActivity{

    @ViewInject(R.id.tv_version)
    private TextView tv_version;

    @ViewInject(R.id.tv_new_version)
    private TextView tv_new_version;

    @ViewInject(R.id.tv_top_title)
    private TextView tv_top_title;

    @ViewInject(R.id.tv_update_log)
    private TextView tv_update_log;

    @ViewInject(R.id.button)
    private TouchButton button;

    @ViewInject(R.id.layout_update_log)
    private RelativeLayout layout_update_log;

    /**
     * Holds the latest update info, either the cached copy from onCreate or the one the listener
     * received; message 0 and the download both read it.
     */
    private UpdateResponse updateInfo;


    private Handler handler = new Handler(){
        @Override
        public void handleMessage(Message msg) {
            // The case numbers match the status passed to onUpdateReturned, which sends it
            // unchanged as the message code.
            switch (msg.what){
                case 0:// 有新版本
                    layout_update_log.setVisibility(View.VISIBLE);
                    button.setText("立即更新");
                    tv_new_version.setText("V"+updateInfo.version+"版本");
                    tv_update_log.setText(updateInfo.updateLog);
                    Gson gson = new Gson();
                    // Saved as JSON so a later start can restore the pending update through
                    // Utils.getUpdateInfo.
                    Sputil.put(VersionActivity.this, "versioninfo", gson.toJson(updateInfo));
                    break;
                case 1:// 已是最新版本
                    layout_update_log.setVisibility(View.GONE);
                    button.setText("检查更新");
                    // An empty string clears the cached update info once no update is pending.
                    Sputil.put(VersionActivity.this, "versioninfo", "");
                    Utils.showToastshort(VersionActivity.this, "已是最新版本");
                    break;
                case 2:
                    Utils.showToastshort(VersionActivity.this, "没有wifi连接， 只在wifi下更新");
                    break;
                case 3:
                    Utils.showToastshort(VersionActivity.this, "请检查网络");
                    break;
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.version_activity);
        ViewUtils.inject(this);
        init();
        updateInfo = Utils.getUpdateInfo(this);
        if(updateInfo != null){
            // A cached update whose version equals the installed one has already been applied, so
            // the saved info is cleared.
            if(updateInfo.version.equals(Utils.getVersion())){
                layout_update_log.setVisibility(View.GONE);
                button.setText("检查更新");
                Sputil.put(this, "versioninfo", "");
            }else{
                // Posted rather than run directly, so the handler runs it after onCreate returns,
                // using the cached updateInfo set above.
                handler.sendEmptyMessage(0);
            }
        }
        controlUpdataShow();
    }

    private void controlUpdataShow() {
        UmengUpdateAgent.setUpdateAutoPopup(false);
        //设置监听事件
        UmengUpdateAgent.setUpdateListener(new UmengUpdateListener() {
            @Override
            public void onUpdateReturned(int updateStatus,UpdateResponse updateInfo) {
                // A null response keeps the previous info, so a pending update stays downloadable.
                if (updateInfo != null) {
                    VersionActivity.this.updateInfo = updateInfo;
                }
                handler.sendEmptyMessage(updateStatus);
            }
        });
        // Also runs from update, and each run registers the listener again before the check.
        UmengUpdateAgent.update(this);
    }

    private void init() {
        initcontrolView();
    }

    private void initcontrolView() {
        tv_top_title.setText("版本信息");
        tv_version.setText("米米养车 V"+Utils.getVersion());
        // Lets checks run on any network; status 2 still has its own toast.
        UmengUpdateAgent.setUpdateOnlyWifi(false);
    }

    @OnClick(R.id.button)
    private void update(View v){
        // This compares against the text set in case 0 of handler, so the branch depends on that
        // exact string.
        if(button.getText().toString().equals("立即更新")){
            try {
                //开始下载更新
                UmengUpdateAgent.startDownload(this, updateInfo);
                Utils.showToastshort(this, "下载中");
            }catch (Exception e){
                e.printStackTrace();
            }
        }else{
            controlUpdataShow();
        }
    }


    @OnClick(R.id.rl_ico_backarrow)
    private void back(View v){
        onBackPressed();
    }

    @Override
    public void onBackPressed() {
        finish();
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

    @Override
    protected void onDestroy() {
        // The agent holds the listener, which refers to this activity. Clearing it and the queued
        // messages stops later results from touching destroyed views.
        UmengUpdateAgent.setUpdateListener(null);
        handler.removeCallbacksAndMessages(null);
        super.onDestroy();
    }
}
