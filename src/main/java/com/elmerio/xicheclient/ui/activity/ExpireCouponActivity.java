/*
 * Shows expired coupons in a plain list. onCreate sets the header, then asks DaoCoupon for up to
 * 30 coupons with status -3, starting at offset 0. The callback stores them in couponList and
 * posts message 0, and the handler passes a non-empty list to controlData. controlData builds or
 * refreshes the adapter and adds a footer view. There is no paging or pull-to-refresh; the list
 * loads once per creation.
 */
package com.elmerio.xicheclient.ui.activity;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.elmerio.xicheclient.R;
import com.elmerio.xicheclient.bean.Coupon;
import com.elmerio.xicheclient.dao.DaoCoupon;
import com.elmerio.xicheclient.inter.OnArrResultCallBack;
import com.elmerio.xicheclient.ui.adapter.ExpireCouponAdapter;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.List;

/**
 * 过期优惠卷列表页
 * */
public class ExpireCouponActivity extends BaseActivity {
	@ViewInject(R.id.lv_coupons)
	private ListView lv_coupons;

	@ViewInject(R.id.tv_top_title)
	private TextView tv_top_title;
	@ViewInject(R.id.tv_top_share)
	private TextView tv_top_share;
	@ViewInject(R.id.tv_onusecoupon)
	private TextView tv_onusecoupon;

	private ExpireCouponAdapter adapter;
	private List<Coupon> couponList;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.choice_acvivity);
		ViewUtils.inject(this);
		initcontrolView();
		// 30 is the page size; the offset is fixed at 0 inside getDbData.
		getDbData(30);

	}

	private void initcontrolView() {
		tv_top_title.setText("过期优惠券");
		tv_top_share.setVisibility(View.GONE);
		tv_onusecoupon.setVisibility(View.GONE);
	}

	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 0:
				// A null or empty result leaves the list without an adapter, so nothing is drawn.
				if (couponList != null && !couponList.isEmpty()) {
					controlData();
				}
				break;
			}
		}
	};
	private void controlData() {
		if (adapter == null) {
			adapter = new ExpireCouponAdapter(couponList, this);
			lv_coupons.setAdapter(adapter);
		}else{
			adapter.refresh(couponList);
		}
		
		// A footer is inflated and added on each call of controlData.
		View footview = LayoutInflater.from(this).inflate(R.layout.shop_footerview, null);
		lv_coupons.addFooterView(footview);
		
	}

	private void getDbData(int pageNum){
		DaoCoupon daoCoupon = new DaoCoupon();
		daoCoupon.getCouponList("", -3,  0, pageNum, new OnArrResultCallBack() {
			@SuppressWarnings("unchecked")
			@Override
			public void onSuccess(Object o, int from, int count, int total) {
				if (o == null) {
					couponList = new ArrayList<Coupon>();
				}
				// The cast result replaces couponList, so a null result leaves it null and the
				// handler skips the update.
				couponList = (ArrayList<Coupon>) o;
				handler.sendEmptyMessage(0);
			}

			@Override
			public void onFailed(String msg) {
				// The handler has no branch for -1, so a failed query leaves the screen unchanged.
				handler.sendEmptyMessage(-1);
			}
		});
	}

	@OnClick(R.id.tv_top_back)
	private void back(View view) {
		onBackPressed();
	}

	@Override
	public void onBackPressed() {
		super.onBackPressed();
	}

	public void onResume() {
		super.onResume();
		MobclickAgent.onResume(this); // 统计时长
	}

	public void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}

}
