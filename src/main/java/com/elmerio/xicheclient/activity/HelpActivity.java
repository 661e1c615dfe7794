package com.elmerio.xicheclient.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.elmerio.xicheclient.R;
import com.elmerio.xicheclient.adapter.HelpAdapter;
import com.elmerio.xicheclient.bean.HelpDetail;
import com.elmerio.xicheclient.view.ListViewInScrollView;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;

public class HelpActivity extends BaseActivity {
    @ViewInject(R.id.listView)
    private ListViewInScrollView lv_help;
    @ViewInject(R.id.listView2)
    private ListViewInScrollView lv_other_help;
    @ViewInject(R.id.tv_top_title)
    private TextView tv_top_title;
    private HelpAdapter helpAdapter;
    private HelpAdapter otherHelpAdapter;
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
    private void initView(){
        tv_top_title.setText("帮助中心");
    }
    private void controlData(){
        helpDetails = new ArrayList<HelpDetail>();
        otherHelpDitails = new ArrayList<HelpDetail>();
        for (int i = 0;i<5;i++){
            HelpDetail helpDetail = new HelpDetail();
            helpDetail.setTitle("关店赔付在什么情况下使用？");
            helpDetail.setContent("内容内容内容内容内容内容内容内容内容内容内容内容内容内容内容内容内容内容内容内容内容内容内容内容内容内容内容内容内容内容内容内容内容内容");
            helpDetails.add(helpDetail);
        }
        for (int i = 0;i<8;i++){
            HelpDetail helpDetail = new HelpDetail();
            helpDetail.setTitle("关店赔付在什么情况下使用？");
            helpDetail.setContent("内容内容内容内容内容内容内容内容内容内容内容内容内容内容内容内容内容内容内容内容内容内容内容内容内容内容内容内容内容内容内容内容内容内容");
            otherHelpDitails.add(helpDetail);
        }
        helpAdapter = new HelpAdapter(this,helpDetails);
        otherHelpAdapter = new HelpAdapter(this,otherHelpDitails);
        lv_help.setAdapter(helpAdapter);
        lv_other_help.setAdapter(otherHelpAdapter);
    }
    @OnClick(R.id.back)
    private void back(View view){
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
}
