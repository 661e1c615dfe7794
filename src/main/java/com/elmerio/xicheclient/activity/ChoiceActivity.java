/*
 * Shows the coupons passed in as couponList and returns the user's choice to the caller through
 * setResult. Tapping a row returns that coupon with RESULT_OK. The no-coupon control and the back
 * key both return an explicitly null coupon, each under its own result code.
 */
package com.elmerio.xicheclient.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.elmerio.xicheclient.R;
import com.elmerio.xicheclient.ui.activity.BaseActivity;
import com.elmerio.xicheclient.adapter.UseCouponsAdapter;
import com.elmerio.xicheclient.application.MimiApplication;
import com.elmerio.xicheclient.bean.Coupon;
import com.umeng.analytics.MobclickAgent;

import java.util.List;

public class ChoiceActivity extends BaseActivity implements AdapterView.OnItemClickListener {

    @ViewInject(R.id.lv_coupons)
    private ListView lv_coupons;
    private List<Coupon> couponList;
    private UseCouponsAdapter adapter;
    @ViewInject(R.id.tv_top_title)
    private TextView tv_top_title;
    @ViewInject(R.id.tv_top_share)
    private TextView tv_top_share;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.choice_acvivity);
        ViewUtils.inject(this);
        couponList = getIntent().getParcelableArrayListExtra("couponList");
        // Without the extra no adapter is set, so only the back and no-coupon controls can return
        // a result.
        if (couponList != null) {
            initcontrolView();
        }
    }

    private void initcontrolView() {
        tv_top_title.setText("我的优惠券");
        tv_top_share.setVisibility(View.GONE);
        controlData();
    }

    private void controlData() {
        if (adapter == null) {
            adapter = new UseCouponsAdapter(couponList, this);
            lv_coupons.setAdapter(adapter);
        } else {
            adapter.refresh(couponList);
        }
        lv_coupons.setOnItemClickListener(this);
    }

    @OnClick(R.id.rl_ico_backarrow)
    private void back(View view) {
        onBackPressed();
    }

    @OnClick(R.id.tv_onusecoupon)
    private void tv_onusecoupon(View view) {
        Coupon coupon = null;
        Intent data = new Intent();
        data.putExtra("coupon", coupon);
        // Result code 0 is Activity.RESULT_CANCELED, sent here with a null coupon extra.
        setResult(0, data);
        finish();
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Reads from the adapter's list rather than couponList, so the position matches the row
        // shown on screen.
        List<Coupon> getlist = adapter.getlist();
        Coupon coupon = getlist.get(position);
        Intent data = new Intent();
        data.putExtra("coupon", coupon);
        setResult(this.RESULT_OK, data);
        finish();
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
    public void onBackPressed() {
        Coupon coupon = null;
        Intent data = new Intent();
        data.putExtra("coupon", coupon);
        // Back uses MimiApplication.RESULT_ON rather than the 0 used by the no-coupon control.
        setResult(MimiApplication.RESULT_ON, data);
        finish();
        super.onBackPressed();
    }
}
