/*
 * Lists the coupons stored locally for one shop, whose id arrives as the "shop_id" intent extra.
 * getDbData asks DaoCoupon for that shop's coupons and turns success or failure into a message for
 * handler, which updates the views on the main thread. controlData shows either the empty-state
 * image and text or the list, creating CouponsAdapter once and refreshing it on later loads.
 * Tapping the failure layout runs the same query again.
 */
package com.elmerio.xicheclient.ui.activity;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.elmerio.xicheclient.R;
import com.elmerio.xicheclient.bean.Coupon;
import com.elmerio.xicheclient.dao.DaoCoupon;
import com.elmerio.xicheclient.inter.OnResultCallBack;
import com.elmerio.xicheclient.ui.adapter.CouponsAdapter;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.List;

public class ScanCouponsActivity extends BaseActivity {
	/**
	 * Message codes that getDbData's callback posts to handler.
	 */
	private static final int DATASUCCESS = 0;
	private static final int DATAFAILURE = 1;
	@ViewInject(R.id.lv_scancoupons)
	private ListView lv_scancoupons;

	@ViewInject(R.id.tv_noscancoupon)
	private TextView tv_noscancoupon;

	@ViewInject(R.id.iv_scannocoupon)
	private ImageView iv_scannocoupon;

	// 网络加载失败的布局
	@ViewInject(R.id.layout_fail)
	private RelativeLayout layout_fail;

	// 网络加载转圈圈进度条布局
	@ViewInject(R.id.layout_loading)
	private RelativeLayout layout_loading;
	
	@ViewInject(R.id.progressBar)
	private ProgressBar progressBar;

	// top
	@ViewInject(R.id.tv_top_title)
	private TextView tv_top_title;

	@ViewInject(R.id.tv_top_share)
	private TextView tv_top_share;

	private String shop_id;

	private CouponsAdapter adapter;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.scancoupons_activity);
		ViewUtils.inject(this);
		// Null when the extra is absent; it is passed unchanged to DaoCoupon.
		shop_id = (String) getIntent().getStringExtra("shop_id");
		initcontrolView();
	}

	private void initcontrolView() {
		tv_top_title.setText("我的优惠券");
		tv_top_share.setVisibility(View.GONE);

		getDbData(shop_id);
	}

	/**
	 * A no-argument Handler binds to the looper of the thread that creates it, here the activity's
	 * main thread, so the DAO callback can post from any thread.
	 */
	private Handler handler = new Handler() {
		@SuppressWarnings("unchecked")
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case DATASUCCESS:
				layout_loading.setVisibility(View.GONE);
				// The unchecked cast trusts the DAO to return a List of Coupon; null becomes an
				// empty list, so the empty-state views appear.
				List<Coupon> couponList = (List<Coupon>) msg.obj;
				if(couponList==null){
					couponList=new ArrayList<Coupon>();
				}
				controlData(couponList);
				break;
			case DATAFAILURE:
				// Failure hides the spinner and shows the tap-to-retry layout.
				progressBar.setVisibility(View.GONE);
				layout_fail.setVisibility(View.VISIBLE);
				break;

			default:
				break;
			}
		};
	};

	private void controlData(List<Coupon> couponList) {
		if (couponList.isEmpty()) {
			iv_scannocoupon.setVisibility(View.VISIBLE);
			tv_noscancoupon.setVisibility(View.VISIBLE);
			tv_noscancoupon.setText("您还没有优惠券");
		} else {
			tv_noscancoupon.setText("");
			tv_noscancoupon.setVisibility(View.GONE);
			iv_scannocoupon.setVisibility(View.GONE);
			// The adapter is created on the first non-empty result; later results go through
			// refresh, so the ListView keeps the same adapter.
			if (adapter == null) {
				adapter = new CouponsAdapter(this, couponList);
				lv_scancoupons.setAdapter(adapter);
			} else {
				adapter.refresh(couponList);
			}
		}
	}

	private void getDbData(String shop_id) {
		DaoCoupon daoCoupon = new DaoCoupon();
		daoCoupon.findForShopId(shop_id, new OnResultCallBack() {
			@Override
			public void onSuccess(Object object) {
				handler.obtainMessage(DATASUCCESS, object).sendToTarget();
			}

			@Override
			public void onFailure(int error_code) {
				handler.obtainMessage(DATAFAILURE).sendToTarget();
			}
		});
	}

	@OnClick(R.id.layout_fail)
	public void fail(View v) {
		// The spinner shows again while the retry query runs.
		progressBar.setVisibility(View.VISIBLE);
		layout_fail.setVisibility(View.GONE);
		getDbData(shop_id);
	}

	@OnClick(R.id.iv_sendservice_back)
	private void back(View v) {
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
