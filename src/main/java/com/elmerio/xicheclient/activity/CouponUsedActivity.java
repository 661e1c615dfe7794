/*
 * Confirmation screen after a coupon is used: it hides the back arrow, sets the title, and closes
 * from the confirm button or the system back key.
 */
package com.elmerio.xicheclient.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.elmerio.xicheclient.R;
import com.elmerio.xicheclient.ui.activity.BaseActivity;
import com.umeng.analytics.MobclickAgent;

public class CouponUsedActivity extends BaseActivity {
    @ViewInject(R.id.rl_ico_backarrow)
    private RelativeLayout rl_ico_backarrow;
    @ViewInject(R.id.tv_top_title)
    private TextView tv_top_title;
    @ViewInject(R.id.iv_image)
    private ImageView iv_image;
    @ViewInject(R.id.tv_description)
    private TextView tv_description;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_coupon_used);
        ViewUtils.inject(this);
        initView();
    }

    private void initView() {
        // A view set to GONE takes no clicks, so the back-arrow handler below cannot fire through
        // this layout.
        rl_ico_backarrow.setVisibility(View.GONE);
        tv_top_title.setText("使用成功");
    }


    /**
     * Both exits go through onBackPressed, which finishes the activity before the default back
     * handling runs.
     */
    @OnClick(R.id.bt_sure)
    private void btn_back(View view) {
        onBackPressed();
    }

    @OnClick(R.id.rl_ico_backarrow)
    private void back(View view) {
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
