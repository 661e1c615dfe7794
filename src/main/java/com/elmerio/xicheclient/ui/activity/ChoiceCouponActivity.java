/*
 * Lets the user pick one coupon from the list passed in as "couponList" and returns it to the
 * caller. A row tap sets RESULT_OK with the coupon under "coupon". The back key and back arrow set
 * MimiApplication.RESULT_ON, and the "don't use" handler sets RESULT_CANCELED, both with no
 * coupon. The screen is only filled when the list extra is present.
 */
package com.elmerio.xicheclient.ui.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.elmerio.xicheclient.R;
import com.elmerio.xicheclient.application.MimiApplication;
import com.elmerio.xicheclient.bean.Coupon;
import com.elmerio.xicheclient.ui.adapter.ChoiceCouponsAdapter;
import com.umeng.analytics.MobclickAgent;

import java.util.List;

/***
 * 选择优惠券
 * 
 * 
 */
public class ChoiceCouponActivity extends BaseActivity implements
		AdapterView.OnItemClickListener {
	@ViewInject(R.id.tv_top_title)
	private TextView tv_top_title;

	@ViewInject(R.id.tv_top_share)
	private TextView tv_top_share;
	@ViewInject(R.id.lv_coupons)
	private ListView lv_coupons;
	@ViewInject(R.id.tv_onusecoupon)
	private TextView tv_onusecoupon;

	private List<Coupon> couponList;

	private ChoiceCouponsAdapter adapter;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.choice_acvivity);
		ViewUtils.inject(this);
		couponList = getIntent().getParcelableArrayListExtra("couponList");
		if (couponList != null) {
			initcontrolView();

		}
	}

	private void initcontrolView() {
		tv_top_title.setText("我的优惠券");
		tv_top_share.setVisibility(View.GONE);
		// Hides the option to go without a coupon, which leaves the back key as the no-coupon
		// exit.
		tv_onusecoupon.setVisibility(View.GONE);
		controlData();

	}

	private void controlData() {

		if (adapter == null) {
			adapter = new ChoiceCouponsAdapter(couponList, this);
			lv_coupons.setAdapter(adapter);
		} else {
			adapter.refresh(couponList);
		}
		// The footer is added after the adapter and takes the position just past the last coupon.
		View footview = LayoutInflater.from(this).inflate(
				R.layout.shop_footerview, null);
		lv_coupons.addFooterView(footview);

		lv_coupons.setOnItemClickListener(this);
	}

	/**
	 * 不使用优惠券
	 * 
	 * @param view
	 */
	@OnClick({ R.id.tv_onusecoupon })
	private void tv_onusecoupon(View view) {
		Coupon coupon = null;
		Intent data = new Intent();
		// The extra holds null, so the caller reads no coupon under "coupon".
		data.putExtra("coupon", coupon);
		ChoiceCouponActivity.this.setResult(
				RESULT_CANCELED, data);
		finish();
	}

	@OnClick({ R.id.iv_top_back })
	private void back(View view) {
		onBackPressed();
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		List<Coupon> getlist = adapter.getlist();
		// 点击的是footview
		if (position >= getlist.size()) {
			return;
		}
		Coupon coupon = getlist.get(position);
		Intent data = new Intent();
		data.putExtra("coupon", coupon);
		ChoiceCouponActivity.this.setResult(
				RESULT_OK, data);
		finish();
	}

	@Override
	public void onBackPressed() {
		Coupon coupon = null;
		Intent data = new Intent();
		data.putExtra("coupon", coupon);
		// Returns a distinct result code, so the caller can tell leaving the screen apart from
		// choosing or declining a coupon.
		ChoiceCouponActivity.this.setResult(MimiApplication.RESULT_ON,
				data);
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
