/*
 * Shows the confirmation screen after a coupon is used. onCreate reads the isPayFor flag and the
 * coupon and tradeLog parcelables from the launching Intent. initView then fills the shared coupon
 * layout and the success time, and picks one of two layouts. With isPayFor true it shows the paid
 * amount and order barcode and gives the image 30 dip-based units of top padding; otherwise it
 * hides those views and uses 65. Each back path goes through onBackPressed, which starts
 * MainActivity before this screen closes.
 */
package com.elmerio.xicheclient.ui.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.elmerio.xicheclient.R;
import com.elmerio.xicheclient.bean.Coupon;
import com.elmerio.xicheclient.bean.TradeLog;
import com.elmerio.xicheclient.utils.DateUtil;
import com.elmerio.xicheclient.utils.IncludeCouponsUtil;
import com.elmerio.xicheclient.utils.StringUtils;
import com.elmerio.xicheclient.utils.Utils;
import com.umeng.analytics.MobclickAgent;

public class CouponOkActivity extends BaseActivity {
	@ViewInject(R.id.ll_success)
	private LinearLayout ll_success;
	@ViewInject(R.id.tv_top_title)
	private TextView tv_top_title;
	@ViewInject(R.id.tv_paymoney)
	private TextView tv_paymoney;
	@ViewInject(R.id.tv_orderbarcode)
	private TextView tv_orderbarcode;
	@ViewInject(R.id.tv_yuan)
	private TextView tv_yuan;
	@ViewInject(R.id.iv_image)
	private ImageView iv_image;
	@ViewInject(R.id.in_coupons)
	private View in_coupons;
	@ViewInject(R.id.tv_successtime)
	private TextView tv_successtime;
	@ViewInject(R.id.rl_ico_backarrow)
	private RelativeLayout rl_ico_backarrow;
	private Coupon coupon;
	/**
	 * Read only in the isPayFor branch, where getOrder() must return a non-null order for the
	 * barcode line.
	 */
	private TradeLog tradeLog;
	// 判断是从支付进入还是普通洗车进入
	private boolean isPayFor = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.coupon_ok_activity);
		// Injection must run before initView, since every @ViewInject field is null until then.
		ViewUtils.inject(this);
		isPayFor = getIntent().getBooleanExtra("isPayFor", false);
		coupon = getIntent().getParcelableExtra("coupon");
		tradeLog = getIntent().getParcelableExtra("tradeLog");
		initView();
	}

	private void initView() {

		IncludeCouponsUtil.coupons(in_coupons, coupon, false);
		rl_ico_backarrow.setVisibility(View.GONE);
		tv_top_title.setText("使用成功");
		// The time shown is the moment the screen is built, not a time carried in the Intent.
		tv_successtime.setText(DateUtil.getSecond(System.currentTimeMillis()));
		if (isPayFor) {
			// Both branches build fresh WRAP_CONTENT params centered horizontally. Only the top
			// padding differs, 30 here versus 65 below, so the image sits lower when the amount
			// and order number are hidden.
			RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
			iv_image.setLayoutParams(params);
			params.addRule(RelativeLayout.CENTER_HORIZONTAL, R.id.rl_success);
			iv_image.setPadding(0, Utils.dip2px(this, 30), 0, 0);
			tv_yuan.setVisibility(View.VISIBLE);
			tv_paymoney.setVisibility(View.VISIBLE);
			tv_orderbarcode.setVisibility(View.VISIBLE);
			ll_success.setVisibility(View.VISIBLE);
			// The sale price goes through StringUtils.isInt with the argument 2, and the returned
			// text is shown beside tv_yuan.
			tv_paymoney.setText(StringUtils.isInt(coupon.getSale_price(),2));
			tv_orderbarcode.setText("订单编号：" + tradeLog.getOrder().getBarcode());
		} else {
			RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
			params.addRule(RelativeLayout.CENTER_HORIZONTAL, R.id.rl_success);
			iv_image.setPadding(0, Utils.dip2px(this, 65), 0, 0);
			iv_image.setLayoutParams(params);
			ll_success.setVisibility(View.GONE);
			tv_yuan.setVisibility(View.GONE);
			tv_orderbarcode.setVisibility(View.GONE);
			tv_paymoney.setVisibility(View.GONE);
		}

	}

	@OnClick(R.id.iv_ico_backarrow)
	private void btn_back(View view) {
		onBackPressed();
	}

	@OnClick(R.id.tv_top_back)
	private void back(View view) {
		onBackPressed();
	}

	@Override
	public void onBackPressed() {
		// MainActivity is started with "home" and 0 before super.onBackPressed() finishes this
		// activity, so leaving this screen shows MainActivity.
		Utils.startActivity(this, MainActivity.class, "home", 0);
		super.onBackPressed();
	}

	public void onResume() {
		super.onResume();
		MobclickAgent.onResume(this); // 统计时长
	}

	public void onPause() {
		super.onPause();
		// Paired with MobclickAgent.onResume so the analytics session for this screen is closed
		// when it leaves the foreground.
		MobclickAgent.onPause(this);
	}

}
