package com.elmerio.xicheclient.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.elmerio.xicheclient.R;
import com.elmerio.xicheclient.bean.HelpDetail;
import com.umeng.analytics.MobclickAgent;

public class HelpDetailActivity extends BaseActivity {
    @ViewInject(R.id.tv_title)
    private TextView tv_title;
    @ViewInject(R.id.tv_content)
    private TextView tv_content;
    @ViewInject(R.id.tv_top_title)
    private TextView tv_top_title;
    private HelpDetail helpDetail;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.help_detail_activity);
        ViewUtils.inject(this);
        helpDetail = (HelpDetail) getIntent().getSerializableExtra("helpDetail");
        initView();
        controlView();
    }
    private void initView(){
        tv_top_title.setText("问题详情");
    }
    private void controlView(){
        if (helpDetail!=null){
            tv_title.setText(helpDetail.getTitle());
            tv_content.setText(helpDetail.getContent());
        }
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
