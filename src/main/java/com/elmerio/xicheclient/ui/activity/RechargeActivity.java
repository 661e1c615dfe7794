/*
 * Sells a shop card passed in by intent (shop, shopCard and an optional userCard): it shows the
 * price with an optional coupon or promotion discount and an optional guarantee fee, then pays
 * through Alipay or WeChat and confirms the order. onCreate starts two asynchronous loads, coupons
 * and the guarantee ratio, whose results arrive on the main-thread handler and set couponSum and
 * guarantee. Every check-box change, coupon choice or guarantee-screen result redraws both total
 * views from those two fields and the box states. A payment first checks the card on the server,
 * then requests order parameters built from the same state. Success is confirmed through
 * getOrderSuccess, which saves the trade log and user card and opens the success screen.
 */
package com.elmerio.xicheclient.ui.activity;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Html;
import android.text.TextUtils;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.alipay.sdk.app.PayTask;
import com.google.gson.Gson;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.elmerio.xicheclient.R;
import com.elmerio.xicheclient.application.MimiApplication;
import com.elmerio.xicheclient.bean.Coupon;
import com.elmerio.xicheclient.bean.CouponTemplate;
import com.elmerio.xicheclient.bean.OrderParams;
import com.elmerio.xicheclient.bean.PayResult;
import com.elmerio.xicheclient.bean.Promotion;
import com.elmerio.xicheclient.bean.Shop;
import com.elmerio.xicheclient.bean.ShopCard;
import com.elmerio.xicheclient.bean.TradeLog;
import com.elmerio.xicheclient.bean.UserCard;
import com.elmerio.xicheclient.constant.ConstantVariable;
import com.elmerio.xicheclient.constant.ConstantWX;
import com.elmerio.xicheclient.constant.URLS;
import com.elmerio.xicheclient.dao.DaoCoupon;
import com.elmerio.xicheclient.dao.DaoTradelog;
import com.elmerio.xicheclient.dao.DaoUserCard;
import com.elmerio.xicheclient.inter.HttpRequestCallBack;
import com.elmerio.xicheclient.inter.OnResultCallBack;
import com.elmerio.xicheclient.utils.DPUtil;
import com.elmerio.xicheclient.utils.DialogUtil;
import com.elmerio.xicheclient.utils.HttpUtil;
import com.elmerio.xicheclient.utils.IncludeShopCardsUtils;
import com.elmerio.xicheclient.utils.Mylogger;
import com.elmerio.xicheclient.utils.StringUtils;
import com.elmerio.xicheclient.utils.Utils;
import com.tencent.mm.sdk.modelpay.PayReq;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.WXAPIFactory;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONObject;

public class RechargeActivity extends BaseActivity implements View.OnClickListener, CompoundButton.OnCheckedChangeListener{
	@ViewInject(R.id.tv_shop_cardname)
	private TextView tv_shop_cardname;
	@ViewInject(R.id.tv_description_1)
	private TextView tv_description_1;
	@ViewInject(R.id.tv_description_2)
	private TextView tv_description_2;
	@ViewInject(R.id.tv_description_3)
	private TextView tv_description_3;
	@ViewInject(R.id.iv_buss_0)
	private ImageView iv_buss_0;
	@ViewInject(R.id.iv_buss_1)
	private ImageView iv_buss_1;
	@ViewInject(R.id.iv_buss_2)
	private ImageView iv_buss_2;
	@ViewInject(R.id.iv_buss_3)
	private ImageView iv_buss_3;
	@ViewInject(R.id.tv_buss_0)
	private TextView tv_buss_0;
	@ViewInject(R.id.tv_buss_1)
	private TextView tv_buss_1;
	@ViewInject(R.id.tv_buss_2)
	private TextView tv_buss_2;
	@ViewInject(R.id.tv_buss_3)
	private TextView tv_buss_3;
	@ViewInject(R.id.ll_buss_1)
	private LinearLayout ll_buss_1;
	@ViewInject(R.id.ll_buss_2)
	private LinearLayout ll_buss_2;
	@ViewInject(R.id.ll_buss_3)
	private LinearLayout ll_buss_3;
	@ViewInject(R.id.ll_coupon)
	private LinearLayout ll_coupon;

	@ViewInject(R.id.v_coupon)
	private View v_coupon;
	@ViewInject(R.id.tv_shop_name)
	private TextView tv_shop_name;
	@ViewInject(R.id.tv_business_name)
	private TextView tv_business_name;
	@ViewInject(R.id.tv_shop_cardtype)
	private TextView tv_shop_cardtype;
	@ViewInject(R.id.tv_shop_cardmoney)
	private TextView tv_shop_cardmoney;
	@ViewInject(R.id.tv_shop_coupons)
	private TextView tv_shop_coupons;
	@ViewInject(R.id.ll_buss_other)
	private LinearLayout ll_buss_other;
	@ViewInject(R.id.tv_shop_time)
	private TextView tv_shop_time;
	@ViewInject(R.id.tv_coupons)
	private TextView tv_coupons;
	@ViewInject(R.id.tv_orig_trade_sum)
	private TextView tv_orig_trade_sum;
	@ViewInject(R.id.tv_shop_pay)
	private TextView tv_shop_pay;
	@ViewInject(R.id.rl_coupons)
	private RelativeLayout rl_coupons;
	@ViewInject(R.id.rl_guarante)
	private RelativeLayout rl_guarante;
	@ViewInject(R.id.tv_guarante)
	private TextView tv_guarante;
	@ViewInject(R.id.tv_Guarante)
	private TextView tv_Guarante;
	@ViewInject(R.id.tv_trade_sum)
	private TextView tv_trade_sum;
	@ViewInject(R.id.rl_shop_pay)
	private RelativeLayout rl_shop_pay;
	@ViewInject(R.id.ll_buss_0)
	private LinearLayout ll_buss_0;
	@ViewInject(R.id.tv_top_title)
	private TextView tv_top_title;
	@ViewInject(R.id.layout_coupons)
	private RelativeLayout layout_coupons;
	@ViewInject(R.id.ck_guarante)
	private CheckBox ck_guarante;
	@ViewInject(R.id.ck_coupons)
	private CheckBox ck_coupons;
	/**
	 * One WeChat pay request object, created once in onCreate and refilled by sendPayReq for each
	 * payment.
	 */
	private PayReq req;
	private IWXAPI msgApi;
	/**
	 * Shown while a payment is in progress; the pay callbacks dismiss it on failure, and onResume
	 * dismisses it when the user comes back from a payment app.
	 */
	private Dialog dialogPay;
	private Dialog payWayDialog;
	private Shop shop;
	private ShopCard shopCard;
	private UserCard userCard;
	/**
	 * Made non-cancelable in onCreate so the user cannot leave it while getOrderSuccess is
	 * confirming the order.
	 */
	private Dialog waitDialog;
	/**
	 * Set once in onCreate to the app id followed by the current time in milliseconds, and sent as
	 * both device_data_id and device_request_id in every payment request from this screen.
	 */
	private String device_request_id;
	/**
	 * Filled from the server ratio as ratio × default recharge, capped at 30. It stays 0 until the
	 * ratio arrives or if the ratio is null.
	 */
	private float guarantee = 0f; // 保证金
	/**
	 * Set by a promotion match or by CouponMath and reset to 0 when a promotion match fails with
	 * resultCode 0. Both total views read it, but they take it off only while ck_coupons is
	 * checked.
	 */
	private float couponSum = 0f;//优惠券面值
	/**
	 * Set just before a payment is launched and read in onResume, so a success reported there is
	 * confirmed only for a payment started on this screen.
	 */
	private boolean payStarted = false;
	private String qrcode_id;
	private static final int DATACOUPON = 0;

	/**
	 * All of the user's coupons loaded by getCoupondata; new results are appended to this list.
	 */
	private List<Coupon> coupons = new ArrayList<Coupon>();
	/**
	 * The coupons that fit this shop and card, plus a promotion entry (promotion_type -1) added by
	 * matchPromotions. This is the list shown in ChoiceCouponActivity.
	 */
	private ArrayList<Coupon> bestCoupon = new ArrayList<Coupon>();
	/**
	 * Taken from the pay response, or from a trade log in getTradeAndUserCard; getOrderSuccess has
	 * nothing to check while it is null.
	 */
	private String order_id;
	/**
	 * Sent as coupon_id with the payment when ck_coupons is checked; it is null when the discount
	 * comes from a promotion or when no coupon is chosen.
	 */
	private String coupon_id;
	/**
	 * Handler message codes (DATACOUPON, SDK_PAY_FLAG, SDK_CHECK_FLAG, SHOP_CARD_GUARANTEE_RATIO)
	 * and activity request codes (REQUEST_COUPON, REQUEST_GUARANTEE) each have their own value.
	 */
	private static final int SDK_PAY_FLAG = 1;
	private static final int SDK_CHECK_FLAG = 2;
	private static final int REQUEST_COUPON = 3;  //请求优惠券activity
	private static final int SHOP_CARD_GUARANTEE_RATIO = 4;  //获取保证金比例
	private static final int REQUEST_GUARANTEE = 5;  //请求保障说明activity

	@SuppressLint("HandlerLeak")
	private Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case SDK_PAY_FLAG: {
				// msg.obj is the raw result string returned by PayTask.pay in pay(); PayResult
				// pulls the status out of it.
				PayResult payResult = new PayResult((String) msg.obj);
				String resultStatus = payResult.getResultStatus();
				// resultStatus 为“9000”代表支付成功
				if (TextUtils.equals(resultStatus, "9000")) {
					// On success the client does not trust the SDK alone: it shows the blocking
					// dialog and asks the server to confirm order_id.
					waitDialog.show();
					getOrderSuccess();
				} else {
					// “8000”代表支付结果确认中
					if (TextUtils.equals(resultStatus, "8000")) {
						Utils.showToastshort(RechargeActivity.this, "支付结果确认中");

					} else {
						// 其他值视为支付失败
						Utils.showToastshort(RechargeActivity.this, "支付失败");
					}
				}
				break;
			}
			case SDK_CHECK_FLAG: {
				Utils.showToastshort(RechargeActivity.this, "检查结果为：" + msg.obj);
				break;
			}
			case DATACOUPON: {
				// Narrows the loaded coupons to those that fit this shop and card. matchPromotions
				// is then called with a non-zero code, so if no promotion matches, the first
				// fitting coupon is preselected instead of clearing the discount.
				bestCoupon = IncludeShopCardsUtils.checkCoupon(shop, shopCard, coupons);
				matchPromotions(10);
				break;
			}
			case SHOP_CARD_GUARANTEE_RATIO:{
				// A null ratio means no guarantee fee; the cap below then keeps it at 0.
				if(msg.obj==null){
					guarantee = 0;
				}else{
					tv_Guarante.setText("支付"+((float) msg.obj)*100+"%购卡金额"+"如遇关店可赔付余额"+"90"+"%");
					// msg.obj is the ratio as a Float. Example: a ratio of 0.05 on a 200 recharge
					// gives 10, while a ratio of 0.2 gives 40, which the cap below cuts to 30.
					guarantee = shopCard.getDefault_recharge() * ((float) msg.obj);
				}
				if(guarantee >= 30){
					guarantee =30;
				}
				String strGuarante = "保障费<font color=\"#ff7300\">"+ StringUtils.isInt(guarantee,2)+"元</font>";
				tv_guarante.setText(Html.fromHtml(strGuarante));
				// The guarantee changes the totals even if the user has not touched the boxes, so
				// both views are redrawn here.
				showOrigTradesum(couponSum);
				showTradeSum(couponSum);
				break;
			}
			default:
				break;
			}
		};
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.recharge_activity);
		ViewUtils.inject(this);
		req = new PayReq();
		msgApi = WXAPIFactory.createWXAPI(RechargeActivity.this,
				ConstantWX.APP_ID);
		dialogPay = DialogUtil.getWaitDialog(this, "正在支付中");
		waitDialog = DialogUtil.getWaitDialog(this, "正在查询中");
		waitDialog.setCancelable(false);
		msgApi.registerApp(ConstantWX.APP_ID);
		// Fixed for the lifetime of this screen, so a retried payment from the same screen sends
		// the same id.
		device_request_id = ConstantVariable.appid
				+ System.currentTimeMillis();
		if (StringUtils.isBlank(qrcode_id)) {
			qrcode_id = StringUtils.getRandomString(10);
		}
		userCard = (UserCard) getIntent().getParcelableExtra("userCard");
		shop = getIntent().getParcelableExtra("shop");
		shopCard = getIntent().getParcelableExtra("shopCard");
		// Both extras are required, since the totals and all payment requests read shopCard;
		// without them the screen shows an error toast and closes.
		if (shop != null && shopCard != null ) {
			// Only NORMAL cards offer coupons. For other card types the coupon row is hidden and
			// no coupons are loaded, so bestCoupon stays empty.
			if ("NORMAL".equals(shopCard.getType_alias())){
				layout_coupons.setVisibility(View.VISIBLE);
				v_coupon.setVisibility(View.VISIBLE);
				getCoupondata();
				// Draws totals at once with couponSum and guarantee still at 0; the asynchronous
				// results redraw them later.
				showOrigTradesum(couponSum);
				showTradeSum(couponSum);
			}else {
				layout_coupons.setVisibility(View.GONE);
				v_coupon.setVisibility(View.GONE);
				showOrigTradesum(couponSum);
				showTradeSum(couponSum);
			}
			//设置保证金率
			guaranteedSums();
			initView();
		} else {
			Utils.showToastshort(this, "数据错误");
			onBackPressed();
		}

	}

	/**
	 * Wires the row taps and check-box listeners, then fills the fixed texts and the card details.
	 */
	private void initView() {
		// The pay row stays shown and keeps its @OnClick(payWay) binding: it is the only way to pay.
		rl_guarante.setOnClickListener(this);
		ck_guarante.setOnCheckedChangeListener(this);
		rl_coupons.setOnClickListener(this);
		ck_coupons.setOnCheckedChangeListener(this);
		tv_shop_pay.setText("更改");
		tv_top_title.setText("确认购买");
		tv_shop_name.setText(shop.getName());
		tv_business_name.setText("购卡");
		controlShopCardShow();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.rl_guarante:
			if(ck_guarante.isChecked()){
				ck_guarante.setChecked(false);
			}else{
				ck_guarante.setChecked(true);
			}
			break;
		case R.id.rl_coupons:
			if(ck_coupons.isEnabled()){
				if(ck_coupons.isChecked()){
					ck_coupons.setChecked(false);
				}else{
					ck_coupons.setChecked(true);
				}
			}
			break;
		}
	}

	@Override
	public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
		switch (buttonView.getId()){
			case R.id.ck_coupons:
				if(isChecked){
					showOrigTradesum(couponSum);
					showTradeSum(couponSum);
				}else{
					showOrigTradesum(couponSum);
					showTradeSum(couponSum);
				}
				break;
			case R.id.ck_guarante:
				if(isChecked){
					showOrigTradesum(couponSum);
					showTradeSum(couponSum);
				}else{
					showOrigTradesum(couponSum);
					showTradeSum(couponSum);
				}
				break;
		}
	}

	@OnClick(R.id.ll_coupon)
	private void coupons(View view) {
		if (bestCoupon!=null && !bestCoupon.isEmpty()) {
			Intent intent = new Intent(this, ChoiceCouponActivity.class);
			intent.putParcelableArrayListExtra("couponList", bestCoupon);
			startActivityForResult(intent, REQUEST_COUPON);
		}
	}

	@OnClick(R.id.rl_describe)
	private void describe(View view) {
		Intent intent = new Intent(this,GuaranteInfoActivity.class);
		intent.putExtra("url", "http://wx.shop-service.example/pages/capp_response_stop_shop");
		// The current fee goes as a string; OK from that screen checks ck_guarante and cancel
		// unchecks it.
		intent.putExtra("guarantee", guarantee+"");
		startActivityForResult(intent, REQUEST_GUARANTEE);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// This local list hides the field coupons. It holds only the chosen coupon, so CouponMath
		// sees a non-empty list and applies that coupon.
		List<Coupon> coupons = new ArrayList<Coupon>();
		if (requestCode == REQUEST_COUPON) {
			if (resultCode == RESULT_OK) {
				// RESULT_OK needs data carrying the chosen coupon under "coupon".
				Coupon coupon = data.getParcelableExtra("coupon");
				coupons.add(coupon);
				CouponMath(coupon, coupons);
			}else if(resultCode == RESULT_CANCELED){
				// Cancel runs the promotion match again with code 0. If no promotion matches, the
				// discount is cleared and the label reads either no coupons or not used.
				matchPromotions(0);
			}else if(resultCode == MimiApplication.RESULT_ON){

			}
		}else if(requestCode == REQUEST_GUARANTEE){
			if(resultCode == RESULT_OK){
				ck_guarante.setChecked(true);
				showOrigTradesum(couponSum);
				showTradeSum(couponSum);
			}else if(resultCode == RESULT_CANCELED){
				ck_guarante.setChecked(false);
				showOrigTradesum(couponSum);
				showTradeSum(couponSum);
			}else if(resultCode == MimiApplication.RESULT_ON){

			}
		}
	}

	/**
	 * Asks DPUtil for a promotion on this card using recharge plus default promotion as the total.
	 * On success the first promotion sets couponSum. resultCode matters only on failure: 0 clears
	 * the discount, and any other value preselects the first fitting coupon through CouponMath.
	 */
	public void matchPromotions(final int resultCode){
		float default_recharge = shopCard.getDefault_recharge();
		DPUtil.matchPromotions(this, 1,default_recharge+shopCard.getDefault_promotion(),
				shopCard.getDefault_promotion(), shopCard.getDefault_recharge(), 0, 0, shopCard.get_id(),
				new OnResultCallBack() {
					@Override
					public void onSuccess(Object object) {
						// Takes the first element of the returned list as the promotion to apply.
						Promotion promotion = (Promotion) ((List) object).get(0);
						couponSum =promotion.getValue();
						showOrigTradesum(couponSum);
						showTradeSum(couponSum);
						tv_coupons.setText(Html.fromHtml(promotion.getTitle()+ "<font color=\"#ff7300\">" + StringUtils.isInt(promotion.getValue(),2) + "元</font>"));
						// Adds the promotion to bestCoupon as a coupon of type -1, unless an entry
						// with the same title is already there, so the chooser can offer it and
						// CouponMath can price it.
						boolean isexist =false;
						for(Coupon coupon : bestCoupon){
							if(promotion.getTitle().equals(coupon.getTitle())){
								isexist = true;
							}
						}
						if(!isexist){
							Coupon coupon = new Coupon();
							coupon.setPromotion_type(-1);
							coupon.setValue(promotion.getValue());
							coupon.setTitle(promotion.getTitle());
							coupon.setSuitable_case(1);
							bestCoupon.add(coupon);
						}
						// A promotion has no coupon id, so a coupon chosen earlier is no longer
						// referenced once the promotion applies.
						coupon_id = null;
					}
					@Override
					public void onFailure(int error_code) {
						if(resultCode == 0){
							if(bestCoupon.isEmpty()){
								tv_coupons.setText("无可用优惠券");
								// A disabled box also stops the row tap in onClick from toggling
								// it.
								ck_coupons.setBackgroundResource(R.drawable.recharge_enabled);
								ck_coupons.setEnabled(false);
							}else{
								ck_coupons.setEnabled(true);
								tv_coupons.setText("未使用优惠券");
							}
							couponSum = 0;
							showOrigTradesum(couponSum);
							showTradeSum(couponSum);
							coupon_id =null;
						}else{
							if(bestCoupon.isEmpty()){
								ck_coupons.setBackgroundResource(R.drawable.recharge_enabled);
								ck_coupons.setEnabled(false);
								// With an empty list, CouponMath only sets the no-coupons label
								// and clears coupon_id.
								CouponMath(null,bestCoupon);
							}else{
								ck_coupons.setEnabled(true);
								CouponMath(bestCoupon.get(0),bestCoupon);
							}
						}
					}
				});
	}


	/**
	 * Loads the user's coupons whose promotion type is 1 or 2, the two coupon types CouponMath
	 * prices, with status 1 or 2. The result is handed to the handler as DATACOUPON.
	 */
	private void getCoupondata() {
		DaoCoupon daoCoupon = new DaoCoupon();
		int[] promotion_type = {1, 2};
		int[] status = {1, 2};
		daoCoupon.getCoupon(promotion_type, status, new OnResultCallBack() {
			@Override
			public void onSuccess(Object object) {
				List<Coupon> couponList = (List<Coupon>) object;
				if (couponList != null)
					coupons.addAll(couponList);
				// Sent even when the list is null, so filtering and the promotion match still run.
				// A failure sends nothing, and the coupon row keeps its starting text.
				handler.sendEmptyMessage(DATACOUPON);
			}

			@Override
			public void onFailure(int error_code) {
			}
		});
	}

	/**
	 * Prices the given coupon against the card's default recharge, stores couponSum and coupon_id,
	 * sets the label and redraws the totals. With a null coupon or an empty list, couponSum keeps
	 * its value and only the label and coupon_id change.
	 */
	private void CouponMath(Coupon coupon, List<Coupon> couponList) {
		String describe="";
		float sale;
		if (couponList.isEmpty()) {
			tv_coupons.setText("无可用优惠券");
			coupon_id = null;
		} else if (coupon != null) {
			coupon_id = coupon.get_id();
			switch (coupon.getPromotion_type()) {
			case 1:
				// Fixed-value coupon: for recharge 100 and value 20, sale = 100 − (100 − 20) = 20
				// and couponSum = 20.
				sale =  shopCard.getDefault_recharge()- (shopCard.getDefault_recharge() - coupon.getValue());
				couponSum = coupon.getValue();
				describe = "减价金额<font color=\"#ff7300\">"+ StringUtils.isInt(sale, 2)+ "元</font>";
				break;
			case 2:
				// Percent coupon: getDiscount is the percent paid. For recharge 100 and discount
				// 85, sale = 100 − 85 = 15. A max_value of −1 means no cap; a max_value of 10 cuts
				// the discount to 10.
				sale =  shopCard.getDefault_recharge() - shopCard.getDefault_recharge() * (coupon.getDiscount() / 100f);
				float max_value = coupon.getMax_value();
				if (max_value == -1) {
					couponSum = sale;
				} else {
					if (sale > max_value) {
						sale = max_value;
						couponSum = max_value;
					}else{
						couponSum = sale;
					}
				}
				describe = "减价金额<font color=\"#ff7300\">"+ StringUtils.isInt(sale, 2)+ "元</font>";
				break;
			case -1:
				// Promotion entry added by matchPromotions, priced like a fixed-value coupon but
				// labelled with its own title.
				sale =  shopCard.getDefault_recharge() - (shopCard.getDefault_recharge() - coupon.getValue());
				couponSum = coupon.getValue();
				describe = coupon.getTitle()+ "<font color=\"#ff7300\">"+ StringUtils.isInt(sale, 2)+ "元</font>";
				break;
			}
			tv_coupons.setText(Html.fromHtml(describe));
		} else {
			coupon_id = null;
			tv_coupons.setText("未使用优惠券");
		}
		showOrigTradesum(couponSum);
		showTradeSum(couponSum);
	}

	/**
	 * 合计金额
	 * 计算方法　= 卡加保证金金额　-　减价金额
	 * @param couponSum
	 */
	private void showOrigTradesum(float couponSum) {
		// The coupon is taken off only while ck_coupons is checked, and the guarantee is added
		// only while ck_guarante is checked. Example: recharge 100, coupon 20, guarantee 5, both
		// checked gives 85. When the coupon covers the whole recharge, the total shown is ￥0.01.
		String orig_trade_sum;
		if(ck_coupons.isChecked() && ck_guarante.isChecked()){
			if((shopCard.getDefault_recharge() - couponSum) <=0){
				orig_trade_sum = "合计:" + "<font color=\"#ff7300\">￥0.01</font>";
			}else{
				orig_trade_sum = "合计:" + "<font color=\"#ff7300\">￥"+ StringUtils.isInt(shopCard.getDefault_recharge() - couponSum + guarantee,2)+"</font>";
			}
		}else if(ck_coupons.isChecked()){
			if((shopCard.getDefault_recharge() - couponSum) <=0){
				orig_trade_sum = "合计:" + "<font color=\"#ff7300\">￥0.01</font>";
			}else{
				orig_trade_sum = "合计:" + "<font color=\"#ff7300\">￥"+ StringUtils.isInt(shopCard.getDefault_recharge() - couponSum,2) +"</font>";
			}
		}else if(ck_guarante.isChecked()){
			orig_trade_sum = "合计:" + "<font color=\"#ff7300\">￥"+ StringUtils.isInt(shopCard.getDefault_recharge()+guarantee,2)+"</font>";
		}else{
			orig_trade_sum = "合计:" + "<font color=\"#ff7300\">￥"+ StringUtils.isInt(shopCard.getDefault_recharge(),2) +"</font>";
		}
		tv_orig_trade_sum.setText(Html.fromHtml(orig_trade_sum));
	}

	/**
	 * 交易总额= 卡加保证金金额　-　减价金额
	 * @param couponSum
	 */
	private void showTradeSum(float couponSum) {
		// Shows the parts behind the total: recharge, minus couponSum when the coupon box is
		// checked, plus guarantee when its box is checked. With couponSum 0 there is never a minus
		// part, and in the no-discount and both-checked cases a guarantee of 0 adds no plus part.
		String tradeSum;
		if(couponSum == 0){
			if(guarantee ==0){
				tradeSum = "(￥" +StringUtils.isInt(shopCard.getDefault_recharge(),2) + ")";
			}else{
				if(ck_guarante.isChecked()){
					tradeSum = "(￥" +StringUtils.isInt(shopCard.getDefault_recharge(), 2) + "+￥" + StringUtils.isInt(guarantee,2)+")";
				}else{
					tradeSum = "(￥" +StringUtils.isInt(shopCard.getDefault_recharge(),2) +")";
				}
			}

		}else{
			if (ck_coupons.isChecked() && ck_guarante.isChecked()){
				if(guarantee ==0){
					tradeSum = "(￥" +StringUtils.isInt(shopCard.getDefault_recharge(), 2) + "-￥" + StringUtils.isInt(couponSum, 2) + ")";
				}else{
					tradeSum = "(￥" +StringUtils.isInt(shopCard.getDefault_recharge(), 2) + "-￥" + StringUtils.isInt(couponSum, 2) +"+￥" + StringUtils.isInt(guarantee, 2) + ")";
				}
			}else if(ck_coupons.isChecked()){
				tradeSum = "(￥" +StringUtils.isInt(shopCard.getDefault_recharge(), 2) + "-￥" + StringUtils.isInt(couponSum, 2) + ")";
			}else if(ck_guarante.isChecked()){
				tradeSum = "(￥" +StringUtils.isInt(shopCard.getDefault_recharge(), 2) + "+￥" + StringUtils.isInt(guarantee, 2) + ")";
			}else{
				tradeSum = "(￥" +StringUtils.isInt(shopCard.getDefault_recharge(), 2) +")";
			}
		}
		tv_trade_sum.setText(tradeSum);
	}

	private void controlShopCardShow() {
		// The card's name, time, description, business rows and icons are all laid out by
		// IncludeShopCardsUtils from shopCard.
		IncludeShopCardsUtils.showShopCards(this, shopCard, tv_shop_cardname, tv_shop_time, tv_description_1, tv_description_2,
				tv_shop_cardtype, tv_buss_0, tv_buss_1, tv_buss_2, tv_buss_3, tv_shop_cardmoney, ll_buss_1, ll_buss_2,
				ll_buss_3, ll_buss_other, ll_buss_0, iv_buss_0, iv_buss_1, iv_buss_2, iv_buss_3);

		List<CouponTemplate> coupon_templateList = shopCard.getCoupon_templates();
		// The coupon templates bundled with the card decide the coupon count shown in ll_coupon
		// and tv_description_3.
		IncludeShopCardsUtils.showCouuponCount(coupon_templateList, ll_coupon, tv_description_3, tv_shop_coupons);
	}

	@OnClick(R.id.rl_shop_pay)
	private void payWay(View arg0) {
		payWayDialog = DialogUtil.getPayDialog(RechargeActivity.this,
				new OnResultCallBack() {
					@Override
					public void onSuccess(Object object) {
						if ((int) object == 1) {
							checkShopCard(shopCard.get_id(),
									new OnResultCallBack() {
										@Override
										public void onSuccess(Object object) {
											// Set before launching so that onResume confirms the
											// order when the user comes back.
											payStarted = true;
											dialogPay.show();
											aliPay(shopCard.get_id(),
													shopCard.getDefault_recharge());
										}

										@Override
										public void onFailure(int error_code) {
										}
									});

						} else {
							checkShopCard(shopCard.get_id(),
									new OnResultCallBack() {

										@Override
										public void onSuccess(Object object) {
											payStarted = true;
											// payStarted is already set here, even when WeChat is
											// missing and no payment starts.
											if (!msgApi.isWXAppInstalled()) {
												Utils.showToastshort(
														RechargeActivity.this,
														"请安装微信");
												dialogPay.dismiss();
											} else {
												dialogPay.show();
												wxPay(shopCard.get_id(),
														shopCard.getDefault_recharge());
											}
										}

										@Override
										public void onFailure(int error_code) {
										}
									});
						}
					}
					@Override
					public void onFailure(int error_code) {
					}
				});
		payWayDialog.show();
	}

	@OnClick(R.id.ll_back)
	private void back(View view) {
		onBackPressed();
	}

	@Override
	public void onBackPressed() {
		super.onBackPressed();
		finish();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	private void checkShopCard(String shopCard_id,
			final OnResultCallBack callBack) {
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("shop_card_id", shopCard_id);
		HttpUtil.get(this, URLS.CAPP_CHECK_SHOP_CARD, params,
				new HttpRequestCallBack() {
					@Override
					public void onSuccess(Object o) {
						callBack.onSuccess(o);
					}

					@Override
					public void onFailure(int error_code, String error_message) {
						callBack.onFailure(error_code);
					}
				});
	}

	private void wxPay(String shop_card_id, float default_recharge) {
		// The request reflects the boxes at payment time. coupon_id is sent only while ck_coupons
		// is checked, and is_guaranteed is 1 or 0. trade_sum is always default promotion plus
		// recharge, and the discount and fee are given only through these flags.
		HashMap<String, String> params = new HashMap<String, String>();
		if(ck_coupons.isChecked()){  //是否选择优惠券
			params.put("coupon_id", coupon_id);
		}
		if(ck_guarante.isChecked()){  //是否选择保证金
			params.put("is_guaranteed","1");
		}else{
			params.put("is_guaranteed","0");
		}
		// A card with is_rechargeable 0 sends its promotion quantity; any other card sends its
		// promotion sum.
		if(shopCard.getIs_rechargeable() ==0){
			params.put("promotion_quantity", shopCard.getDefault_promotion_quantity()+"");
		}else {
			params.put("promotion_sum", shopCard.getDefault_promotion() + "");
		}
		params.put("trade_sum", (shopCard.getDefault_promotion() + default_recharge) + "");
		if (userCard != null) {
			params.put("user_card_id", userCard.get_id());
		}
		params.put("shop_card_id", shop_card_id);
		params.put("device_data_id", device_request_id);
		params.put("device_request_id", device_request_id);
		// On success the response holds order_id, kept for confirmation, and order_params, which
		// Gson maps onto OrderParams for the WeChat request.
		HttpUtil.get(this, URLS.CAPP_WXPAY, params, new HttpRequestCallBack() {
			@Override
			public void onSuccess(Object o) {
				try {
					JSONObject result = (JSONObject) o;
					JSONObject order_params = result
							.getJSONObject("order_params");
					order_id = result.getString("order_id");
					Gson gson = new Gson();
					OrderParams orderParams = gson.fromJson(
							order_params.toString(), OrderParams.class);
					Mylogger.v("payInfo", orderParams.toString());
					sendPayReq(orderParams);
				} catch (Exception e) {
					e.printStackTrace();
					if (dialogPay != null) {
						dialogPay.dismiss();
					}
				}
			}

			@Override
			public void onFailure(int error_code, String error_message) {
				if (dialogPay != null) {
					dialogPay.dismiss();
				}
				// For error code 40014, error_message is passed to getTradeAndUserCard as the
				// trade log id, so the existing order can be confirmed.
				if (error_code == 40014) {
					getTradeAndUserCard(error_message);
				}
			}
		});
	}

	private void aliPay(String shop_card_id, float default_recharge) {
		// Builds the same parameters as wxPay. Here order_params comes back as a string and goes
		// straight to the Alipay SDK through pay().
		HashMap<String, String> params = new HashMap<String, String>();
		if(ck_coupons.isChecked()){  //是否选择优惠券
			params.put("coupon_id", coupon_id);
		}
		if(ck_guarante.isChecked()){  //是否选择保证金
			params.put("is_guaranteed","1");
		}else{
			params.put("is_guaranteed","0");
		}
		if(shopCard.getIs_rechargeable() ==0){
			params.put("promotion_quantity", shopCard.getDefault_promotion_quantity()+"");
		}else {
			params.put("promotion_sum", shopCard.getDefault_promotion() + "");
		}
		params.put("trade_sum", (shopCard.getDefault_promotion() + default_recharge) + "");
		if (userCard != null) {
			params.put("user_card_id", userCard.get_id());
		}
		params.put("shop_card_id", shop_card_id);
		params.put("device_data_id", device_request_id);
		params.put("device_request_id", device_request_id);
		HttpUtil.get(this, URLS.CAPP_ALIPAY, params,
				new HttpRequestCallBack() {
					@Override
					public void onSuccess(Object o) {
						JSONObject result = (JSONObject) o;
						try {
							order_id = result.getString("order_id");
							String payInfo = result.getString("order_params");
							Mylogger.v("payInfo", payInfo);
							pay(payInfo);
						} catch (Exception e) {
							e.printStackTrace();
							if (dialogPay != null) {
								dialogPay.dismiss();
							}
						}
					}
					@Override
					public void onFailure(int error_code, String error_message) {
						if (error_code == 40014) {
							getTradeAndUserCard(error_message);
						}
						if (dialogPay != null) {
							dialogPay.dismiss();
						}
					}
				});

	}

	private void sendPayReq(OrderParams orderParams) {
		// Copies the server-signed fields into the reused request. The WeChat result is not
		// returned here; onResume reads it from MimiApplication.payStauts.
		req.appId = orderParams.getAppid();
		req.partnerId = orderParams.getPartnerid();
		req.prepayId = orderParams.getPrepayid();
		req.packageValue = orderParams.getPackages();
		req.nonceStr = orderParams.getNoncestr();
		req.timeStamp = String.valueOf(orderParams.getTimestamp());
		req.sign = orderParams.getSign();
		msgApi.registerApp(ConstantWX.APP_ID);
		msgApi.sendReq(req);
	}

	@Override
	protected void onResume() {
		// payStauts −100 means no WeChat result is pending, and 0 means success. payStarted is set
		// when a payment starts here and cleared once the success is handled, so the order is
		// checked once and the status reset.
		if (MimiApplication.payStauts != -100) {
			// A success with payStarted false leaves payStauts at 0.
			if (MimiApplication.payStauts == 0) {
				if (dialogPay != null) {
					dialogPay.dismiss();
				}
				if (payStarted) {
					payStarted = !payStarted;
					waitDialog.show();
					getOrderSuccess();
					MimiApplication.payStauts = -100;
				}
			} else {
				if (dialogPay != null) {
					dialogPay.dismiss();
					Utils.showToastshort(this, "支付失败");
				}
				MimiApplication.payStauts = -100;
			}
		} else {
			if (dialogPay != null) {
				dialogPay.dismiss();
			}
		}
		super.onResume();
		MobclickAgent.onResume(this);
	}

	/**
	 * 支付接口
	 */
	private void pay(final String payInfo) {

		Runnable payRunnable = new Runnable() {
			@Override
			public void run() {
				// 构造PayTask 对象
				PayTask alipay = new PayTask(RechargeActivity.this);
				// 调用支付接口，获取支付结果
				String result = alipay.pay(payInfo);
				Message msg = new Message();
				msg.what = SDK_PAY_FLAG;
				msg.obj = result;
				handler.sendMessage(msg);
			}
		};
		Thread payThread = new Thread(payRunnable);
		payThread.start();
	}

	private void getOrderSuccess() {
		// Without an order id there is nothing to confirm, so the wait dialog is just closed.
		if(order_id == null){
			waitDialog.dismiss();
		}else{
			DPUtil.getOrderSuccess(this, order_id, new OnResultCallBack() {
				@Override
				public void onSuccess(Object object) {
					try {
						MimiApplication.orderCheckCount = 0;
						JSONObject result = (JSONObject) object;
						Gson gson = new Gson();
						JSONObject tradeJson = result.getJSONObject("trade_log");
						// Both trade_log and user_card must be present; if either is missing, the
						// exception closes the dialog and no success screen opens.
						JSONObject usercardJson = result.getJSONObject("user_card");
						TradeLog tradeLog = gson.fromJson(tradeJson.toString(), TradeLog.class);
						UserCard userCard = gson.fromJson(usercardJson.toString(), UserCard.class);
						new DaoTradelog().saveTradeLog(tradeLog);
						new DaoUserCard().savUserCard(userCard);
						Mylogger.d("updateCoupon","ck_coupons:"+ck_coupons.isChecked());
						// The coupon is marked as used only if it was applied to this payment.
						if(ck_coupons.isChecked()){
							updateCoupon();
						}
						Intent intentOk = new Intent(RechargeActivity.this, TransactionOkActivity.class);
						intentOk.putExtra("type", 0);
						intentOk.putExtra("tradeLog", tradeLog);
						// Finishing before starting the success screen takes this screen off the
						// back stack.
						finish();
						startActivity(intentOk);
						waitDialog.dismiss();
						MimiApplication.orderCheckCount = 0;
					} catch (Exception e) {
						e.printStackTrace();
						waitDialog.dismiss();
					}

				}

				@Override
				public void onFailure(int error_code) {
					// Retries at once, with no delay, until the shared orderCheckCount reaches
					// payCount; a success or giving up resets it to 0.
					MimiApplication.orderCheckCount++;
					if (MimiApplication.orderCheckCount < MimiApplication.payCount) {
						getOrderSuccess();
					} else {
						Utils.showToastshort(RechargeActivity.this,
								"请稍后再次点击支付尝试");
						waitDialog.dismiss();
						MimiApplication.orderCheckCount = 0;
					}
				}
			});
		}
	}

	private void updateCoupon(){
		// Only a real coupon id is updated, so promotions and unchecked coupons are skipped. If
		// the local update fails, the coupons are fetched again from the server.
		if(!StringUtils.isBlank(coupon_id)){
			new DaoCoupon().update(coupon_id, new OnResultCallBack() {
				@Override
				public void onSuccess(Object object) {
					Mylogger.d("updateCoupon","ok");
				}
				@Override
				public void onFailure(int error_code) {
					pullHttpCoupons();
				}
			});
		}
	}
	private void pullHttpCoupons(){
		// The result is not used here; only a failure is reported, with a toast.
		DPUtil.getHttpCoupon(this, null, 0, 10, new OnResultCallBack() {
			@Override
			public void onSuccess(Object object) {
			}
			@Override
			public void onFailure(int error_code) {
				Utils.showToastshort(RechargeActivity.this,"请稍后再次尝试");
			}
		});
	}

	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}

	private void getTradeAndUserCard(String uuid) {
		// Looks up the trade log named by the server error, takes its order id, and then confirms
		// the order the same way as after a normal payment.
		DPUtil.getTradeLogDetail(this, uuid, new OnResultCallBack() {
			@Override
			public void onSuccess(Object object) {
				TradeLog tradeLog = (TradeLog) object;
				order_id = tradeLog.getOrder().get_id();
				Mylogger.d("order_id", "order_id:" + order_id);
				getOrderSuccess();
			}

			@Override
			public void onFailure(int error_code) {
			}
		});

	}

	private void guaranteedSums() {
		// The ratio, which may be null, is handed to the handler to set the guarantee. On failure
		// nothing is posted, so guarantee stays 0.
		DPUtil.guaranteedSum(this, new OnResultCallBack() {
			@Override
			public void onSuccess(Object object) {
				handler.obtainMessage(SHOP_CARD_GUARANTEE_RATIO, object).sendToTarget();
			}

			@Override
			public void onFailure(int error_code) {
			}
		});
	}

}
