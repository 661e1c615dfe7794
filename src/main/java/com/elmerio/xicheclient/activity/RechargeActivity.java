/*
 * Shows a shop card for purchase, prices it with a promotion or the best matching coupon, pays for
 * it through Alipay or WeChat, and then confirms the order with the server. onCreate reads the
 * shop, the shop card and an optional user card from the intent. For NORMAL cards it starts a
 * promotion match and an asynchronous coupon fetch; when the fetch finishes, a handler message
 * ranks the coupons and matches promotions again. The fields coupon_id, device_request_id and
 * order_id carry state between the pricing, payment and order-query steps. Alipay results arrive
 * through the handler, while onResume reads the static stauts field. Both paths lead to
 * getOrderSuccess, which retries before it opens TransactionOkActivity.
 */
package com.elmerio.xicheclient.activity;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Html;
import android.text.TextUtils;
import android.view.View;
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
import com.elmerio.xicheclient.bean.Business;
import com.elmerio.xicheclient.bean.Car;
import com.elmerio.xicheclient.bean.CarType;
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
import com.elmerio.xicheclient.inter.HttpRequestCallBack;
import com.elmerio.xicheclient.inter.OnResultCallBack;
import com.elmerio.xicheclient.utils.DPUtil;
import com.elmerio.xicheclient.utils.DialogUtil;
import com.elmerio.xicheclient.utils.HttpUtil;
import com.elmerio.xicheclient.utils.Mylogger;
import com.elmerio.xicheclient.utils.StringUtils;
import com.elmerio.xicheclient.utils.Utils;
import com.tencent.mm.sdk.modelpay.PayReq;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.WXAPIFactory;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

/**
 * 开卡界面
 */
public class RechargeActivity extends BaseActivity {
	@ViewInject(R.id.tv_button)
	private TextView tv_button;
	@ViewInject(R.id.tv_top_title)
	private TextView tv_top_title;

	/**
	 * The shop-pay row and its label are filled in by initView, but the row itself is kept
	 * invisible.
	 */
	@ViewInject(R.id.tv_shop_pay)
	private TextView tv_shop_pay;
	@ViewInject(R.id.rl_shop_pay)
	private RelativeLayout rl_shop_pay;

	@ViewInject(R.id.tv_scancode_shop_name)
	private TextView tv_scancode_shop_name;
	@ViewInject(R.id.tv_scancode_business_typetype)
	private TextView tv_scancode_business_typetype;
	@ViewInject(R.id.tv_scancode_trade_sum)
	private TextView tv_scancode_trade_sum;

	/**
	 * These are the card header views: name, a type badge (次 for count cards, 储 for stored-value
	 * cards), the price with any bonus suffix, and the validity period, all filled by
	 * controlShopCardShow.
	 */
	@ViewInject(R.id.tv_shop_cardname)
	private TextView tv_shop_cardname;
	@ViewInject(R.id.tv_shop_cardtype)
	private TextView tv_shop_cardtype;
	@ViewInject(R.id.tv_shop_cardmoney)
	private TextView tv_shop_cardmoney;
	@ViewInject(R.id.tv_shop_time)
	private TextView tv_shop_time;

	/**
	 * layout_coupons and v_coupon are shown only for NORMAL cards. ll_other_coupon and
	 * v_other_coupon show a matched promotion and are hidden when the coupon fallback is used.
	 */
	@ViewInject(R.id.layout_coupons)
	private RelativeLayout layout_coupons;
	@ViewInject(R.id.tv_coupons)
	private TextView tv_coupons;
	@ViewInject(R.id.v_coupon)
	private View v_coupon;
	@ViewInject(R.id.tv_other_coupon)
	private TextView tv_other_coupon;
	@ViewInject(R.id.tv_other_value)
	private TextView tv_other_value;
	@ViewInject(R.id.v_other_coupon)
	private View v_other_coupon;
	@ViewInject(R.id.ll_other_coupon)
	private LinearLayout ll_other_coupon;

	/**
	 * Row 0 of the business list. It holds the first price tier on stored-value cards, the single
	 * business line on count cards, and the first business when no car type is supported.
	 */
	@ViewInject(R.id.tv_buss_0)
	private TextView tv_buss_0;
	@ViewInject(R.id.iv_buss_0)
	private ImageView iv_buss_0;
	@ViewInject(R.id.ll_buss_0)
	private LinearLayout ll_buss_0;

	@ViewInject(R.id.tv_buss_1)
	private TextView tv_buss_1;
	@ViewInject(R.id.iv_buss_1)
	private ImageView iv_buss_1;
	@ViewInject(R.id.ll_buss_1)
	private LinearLayout ll_buss_1;

	@ViewInject(R.id.tv_buss_2)
	private TextView tv_buss_2;
	@ViewInject(R.id.ll_buss_2)
	private LinearLayout ll_buss_2;

	@ViewInject(R.id.tv_buss_3)
	private TextView tv_buss_3;
	@ViewInject(R.id.ll_buss_3)
	private LinearLayout ll_buss_3;
	@ViewInject(R.id.ll_buss_other)
	private LinearLayout ll_buss_other;
	/**
	 * These two notice lines sit under the business rows. The first names the car types or
	 * businesses covered, and the second says whether other businesses may use the card balance.
	 */
	@ViewInject(R.id.tv_description_1)
	private TextView tv_description_1;
	@ViewInject(R.id.tv_description_2)
	private TextView tv_description_2;

	/**
	 * Payment result shared by every instance of this class. -100 means no pending result, 0 means
	 * success and any other value means failure, as read in onResume, which resets it to -100 once
	 * it has been handled.
	 */
	public static int stauts = -100;
	/**
	 * Handler message codes. Message 0 comes from getCoupondata and starts coupon ranking.
	 * SDK_PAY_FLAG carries the Alipay result string, and SDK_CHECK_FLAG shows msg.obj in a toast.
	 */
	private static final int SDK_PAY_FLAG = 1;
	private static final int SDK_CHECK_FLAG = 2;

	private Shop shop;
	private ShopCard shopCard;
	private UserCard userCard;
	/**
	 * dialog is shown while a payment request is running and dialogwait while the order is being
	 * queried. payDialog is the payment-method chooser, rebuilt on each confirm click.
	 */
	private Dialog dialog;
	private Dialog dialogwait;
	private Dialog payDialog;

	/**
	 * Starts null, so onCreate always fills it with a random 10-character string.
	 */
	private String qrcode_id;

	/**
	 * Id of the coupon currently applied to the price; null means no coupon. It is sent to the pay
	 * endpoints and marked as used after the order is confirmed.
	 */
	private String coupon_id;
	/**
	 * Built as appid plus the current milliseconds, and rebuilt after each success status so that
	 * later requests carry a fresh value. The pay calls send it as both device_data_id and
	 * device_request_id.
	 */
	private String device_request_id;
	private IWXAPI msgApi;
	/**
	 * A single PayReq reused for every WeChat payment; sendPayReq overwrites all of its fields
	 * before each send.
	 */
	PayReq req;
	/**
	 * Set from the pay response, or from a trade log after error 40014. While it is null,
	 * getOrderSuccess only closes the wait dialog.
	 */
	private String order_id;

	/**
	 * Limits the order-query attempts. With MimiApplication.orderCheckCount starting at 0, a
	 * failure retries while the incremented count stays below 3, so at most three queries run
	 * (counts 1, 2 and 3) before the user is asked to try later.
	 */
	private final int count = 3;// 错误的次数

	/**
	 * Set when a payment starts and flipped back in onResume once a success status triggers
	 * the order query.
	 */
	private boolean payStarted = false;// 是否请求查询

	/**
	 * Holds the intent to TransactionOkActivity that is built once the order is confirmed.
	 */
	private Intent intent;

	// 获取用户优惠卷
	private List<Coupon> coupons = new ArrayList<Coupon>();

	/**
	 * Request code used when ChoiceActivity is opened to pick a coupon.
	 */
	private static final int REQUEST_COUPON = 3;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_recharge);
		// Binds the @ViewInject fields and @OnClick methods. It must run after setContentView so
		// that the views exist.
		ViewUtils.inject(this);
		req = new PayReq();
		// The WeChat API object is created and registered with the app id before any pay request;
		// sendPayReq registers it again right before sending.
		msgApi = WXAPIFactory.createWXAPI(this, ConstantWX.APP_ID);
		// Both progress dialogs are built up front so that callbacks and onResume can dismiss them
		// at any time.
		dialog = DialogUtil.getWaitDialog(this, "正在支付中");
		dialogwait = DialogUtil.getWaitDialog(this, "正在查询中");
		// payStarted is false here, so the query dialog cannot be dismissed by the user.
		dialogwait.setCancelable(payStarted);
		msgApi.registerApp(ConstantWX.APP_ID);
		// 生成device_request_id
		device_request_id = ConstantVariable.appid + System.currentTimeMillis();
		if (StringUtils.isBlank(qrcode_id)) {
			qrcode_id = StringUtils.getRandomString(10);
		}

		// 获取用户充值卡
		userCard = getIntent().getParcelableExtra("userCard");

		// 门店信息
		shop = getIntent().getParcelableExtra("shop");
		// 获取商家充值卡
		shopCard = getIntent().getParcelableExtra("shopCard");
		// A missing shop or shopCard closes the screen through onBackPressed, which also calls
		// finish. The else branch keeps initView away from the missing data.
		if (shop == null || shopCard == null) {
			Utils.showToastshort(RechargeActivity.this, "数据错误");
			onBackPressed();
		} else {
			// A card with no businesses is rejected as well, because controlShopCardShow reads the
			// first business and copies the whole list.
			if (shopCard.getBusinesses() == null
					|| shopCard.getBusinesses().isEmpty()) {
				Utils.showToastshort(RechargeActivity.this, "数据错误");
				onBackPressed();
				return;
			}
			// NORMAL cards get coupon pricing. matchPromotions(10) runs at once while bestcoupon
			// is still empty, and getCoupondata later posts message 0, which ranks the coupons and
			// calls matchPromotions(10) again. Other cards show only default_recharge, rounded to
			// 2 places, and hide the coupon rows.
			if ("NORMAL".equals(shopCard.getType_alias())) {// 交易次卡
				layout_coupons.setVisibility(View.VISIBLE);
				v_coupon.setVisibility(View.VISIBLE);
				// 匹配优惠
				matchPromotions(10);
				// 获取优惠卷
				getCoupondata();
			} else {// 其他卡
				layout_coupons.setVisibility(View.GONE);
				v_coupon.setVisibility(View.GONE);
				tv_scancode_trade_sum.setText("¥"
						+ StringUtils.getRoundDouble(
								shopCard.getDefault_recharge(), 2));
			}
			initView();
		}

	}

	/**
	 * Sets the fixed header texts and hides the shop-pay row. The card-specific details are left
	 * to controlShopCardShow.
	 */
	private void initView() {
		rl_shop_pay.setVisibility(View.INVISIBLE);
		rl_shop_pay.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {

			}
		});

		tv_shop_pay.setText("更改");
		tv_top_title.setText("确认购买");
		tv_button.setText("确认购买");
		tv_scancode_shop_name.setText(shop.getName());
		tv_scancode_business_typetype.setText("购卡");

		controlShopCardShow();

	}

	/**
	 * Opens ChoiceActivity with the ranked bestcoupon list. When there are no ranked coupons the
	 * tap is ignored.
	 */
	@OnClick(R.id.tv_coupons)
	private void coupons(View v) {
		if (bestcoupon != null && !bestcoupon.isEmpty()) {// 有数据才跳转
			Intent intent = new Intent(this, ChoiceActivity.class);
			intent.putParcelableArrayListExtra("couponList", bestcoupon);
			startActivityForResult(intent, REQUEST_COUPON);
		}
	}

	/**
	 * RESULT_OK applies the chosen coupon through CouponMath with a one-element list, so the
	 * empty-list case there is skipped. RESULT_CANCELED reruns matchPromotions(0), whose failure
	 * path shows the undiscounted price. MimiApplication.RESULT_ON leaves the current price as it
	 * is.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		List<Coupon> coupons = new ArrayList<Coupon>();
		switch (requestCode) {
		case REQUEST_COUPON:
			if (resultCode == Activity.RESULT_OK) {// 选择的优惠卷
				Coupon coupon = data.getParcelableExtra("coupon");
				coupons.add(coupon);
				CouponMath(coupon, coupons);
			} else if (resultCode == Activity.RESULT_CANCELED) {
				// 无优惠
				matchPromotions(0);
			} else if (resultCode == MimiApplication.RESULT_ON) {// 重新获取
			}
			break;
		}
	}

	/**
	 * 匹配促销优惠
	 */
	public void matchPromotions(final int resultCode) {
		// Asks DPUtil for promotions on default_recharge plus default_promotion. On success the
		// first promotion's value is subtracted from default_recharge and coupon_id is cleared, so
		// the promotion replaces any coupon; for example, a recharge of 100 with a promotion of 15
		// shows 85, rounded to one decimal place. On failure, resultCode picks the fallback: 0
		// (coupon choice cancelled) shows the plain price, and any other value applies the
		// top-ranked coupon.
		final float default_recharge = shopCard.getDefault_recharge();
		DPUtil.matchPromotions(RechargeActivity.this, 1, default_recharge
				+ shopCard.getDefault_promotion(),
				shopCard.getDefault_promotion(),
				shopCard.getDefault_recharge(), 0, 0, shopCard.get_id(),
				new OnResultCallBack() {

					@Override
					public void onSuccess(Object object) {
						ll_other_coupon.setVisibility(View.VISIBLE);
						v_other_coupon.setVisibility(View.VISIBLE);
						@SuppressWarnings("unchecked")
						List<Promotion> promotionList = (List<Promotion>) object;
						// Takes only the first promotion in the returned list.
						Promotion promotion = promotionList.get(0);
						tv_other_coupon.setText(promotion.getTitle());
						tv_other_value.setText("-￥"
								+ promotion.getValue());
						tv_scancode_trade_sum.setText("¥"
								+ StringUtils.getRoundDouble(shopCard
										.getDefault_recharge()
										- promotion.getValue(), 1));

						// The coupon row tells apart having no usable coupon from having some that
						// were not applied.
						if (bestcoupon.isEmpty()) {
							tv_coupons.setText("无可用优惠券");
						} else {
							tv_coupons.setText("未使用优惠券");
						}
						coupon_id = null;
					}

					@Override
					public void onFailure(int error_code) {
						if (resultCode == 0) {// 从优惠卷选择页面返回
							if (bestcoupon.isEmpty()) {
								tv_coupons.setText("无可用优惠券");
							} else {
								tv_coupons.setText("未使用优惠券");
							}
							tv_scancode_trade_sum.setText("¥"
									+ StringUtils.getRoundDouble(
											shopCard.getDefault_recharge(), 2));
							coupon_id = null;
						} else {
							Mylogger.d("resultCode", "resultCode:"
								+ resultCode);
							// Hides the promotion rows and falls back to coupons. bestcoupon is
							// ordered from largest saving down, so its first entry gives the
							// lowest price, and an empty list shows the no-coupon text at full
							// price.
							ll_other_coupon.setVisibility(View.GONE);
							v_other_coupon.setVisibility(View.GONE);
							// 用最优惠的优惠卷算钱
							if (bestcoupon.isEmpty()) {
								CouponMath(null, bestcoupon);
							} else {
								CouponMath(bestcoupon.get(0), bestcoupon);
							}
						}

					}
				});
	}

	/**
	 * 获取用户优惠卷
	 */
	private void getCoupondata() {
		// Loads the user's coupons into coupons and then posts message 0, so that ranking and
		// promotion matching run on the main thread after the data arrives. A failure posts
		// nothing, so bestcoupon stays empty.
		Coupon coupon = new Coupon();
		coupon.getCoupon(new OnResultCallBack() {

			@SuppressWarnings("unchecked")
			@Override
			public void onSuccess(Object object) {
				List<Coupon> couponList = (List<Coupon>) object;
				if (couponList != null) {
					coupons.addAll(couponList);
				}
				handler.sendEmptyMessage(0);// 立即提醒优惠卷做操作
			}

			@Override
			public void onFailure(int error_code) {

			}
		});
	}

	/**
	 * Applicable coupons ordered from largest to smallest saving, filled by checkCoupon. An empty
	 * list means no coupon can be used.
	 */
	private ArrayList<Coupon> bestcoupon = new ArrayList<Coupon>();

	/**
	 * Created together with the activity on the main thread, so results posted from the Alipay
	 * worker thread update the UI here.
	 */
	private Handler handler = new Handler() {
		public void handleMessage(android.os.Message msg) {
			switch (msg.what) {
			case 0:
				checkCoupon();
				matchPromotions(10);
				break;
			case SDK_PAY_FLAG: {
				// msg.obj is the raw string returned by PayTask.pay, and PayResult parses the
				// status out of it.
				PayResult payResult = new PayResult((String) msg.obj);
				// 支付宝返回此次支付结果及加签，建议对支付宝签名信息拿签约时支付宝提供的公钥做验签
				payResult.getResult();
				String resultStatus = payResult.getResultStatus();

				// 判断resultStatus 为“9000”则代表支付成功，具体状态码代表含义可参考接口文档
				if (TextUtils.equals(resultStatus, "9000")) {
					// Success makes a new device_request_id and queries the order at once, without
					// waiting for onResume.
					device_request_id = ConstantVariable.appid
							+ System.currentTimeMillis();
					payDialog.dismiss();
					dialogwait.show();
					getOrderSuccess();
				} else {
					// 判断resultStatus 为非“9000”则代表可能支付失败
					// “8000”代表支付结果因为支付渠道原因或者系统原因还在等待支付结果确认，最终交易是否成功以服务端异步通知为准（小概率状态）

					if (TextUtils.equals(resultStatus, "8000")) {
						// A pending status leaves payDialog open and does not query the order.
						Utils.showToastshort(RechargeActivity.this, "支付结果确认中");

					} else {
						// 其他值就可以判断为支付失败，包括用户主动取消支付，或者系统返回的错误
						payDialog.dismiss();
					}
				}
				break;
			}
			case SDK_CHECK_FLAG: {
				Utils.showToastshort(RechargeActivity.this, "检查结果为：" + msg.obj);
				break;
			}
			default:
				break;
			}
		};
	};

	/**
	 * 筛选优惠卷
	 */
	private void checkCoupon() {

		// Keeps coupons that are not bound to a shop or are bound to this shop, and whose
		// least_price is no more than default_recharge, then ranks them by saving. A cash coupon
		// (type 1) saves its value. A discount coupon (type 2) saves recharge minus
		// recharge*discount/100, capped by max_value. For example, recharge 200 with discount 85
		// and max_value 20 gives 30, capped to 20, so a cash coupon worth 25 ranks above it.
		List<Coupon> checkCoupon = new ArrayList<Coupon>();
		for (Coupon coupon : coupons) {
			if (coupon.getPost_shop() != null
					&& !coupon.getPost_shop().get_id().equals(shop.get_id())) {// 优惠卷的使用范围
				continue;
			}
			if (shopCard.getDefault_recharge() >= coupon.getLeast_price()) {// 优惠卷的使用范围
				checkCoupon.add(coupon);
			}
		}
		if (!checkCoupon.isEmpty()) {// 有适用的优惠卷
			// A single match skips the ranking. bestcoupon is appended to here and is not cleared
			// first.
			if (checkCoupon.size() == 1) {
				bestcoupon.add(checkCoupon.get(0));
			} else {// 优惠卷排序
				// The map pairs each coupon with its saving. Coupons whose type is neither 1 nor 2
				// fall into neither list and so are left out of the ranking.
				Map<Coupon, Float> hashMap = new HashMap<Coupon, Float>();
				// 优惠券金额（体现在购买页面）用户尾款 discount 打折券 value 现金券
				HashMap<Coupon, Float> hashMapdiscount = new HashMap<Coupon, Float>();
				HashMap<Coupon, Float> hashMapvalue = new HashMap<Coupon, Float>();

				List<Coupon> listdiscount = new ArrayList<Coupon>();
				List<Coupon> listvalue = new ArrayList<Coupon>();
				for (Coupon coupon : checkCoupon) {
					switch (coupon.getPromotion_type()) {
					case 1:// 1 减免优惠卷
						listvalue.add(coupon);
						break;
					case 2:// 2 打折券
						listdiscount.add(coupon);
						break;
					}
				}
				// The three branches differ only in which kinds of coupon are present; each
				// computes savings the same way and merges them into hashMap.
				if (!listdiscount.isEmpty() && !listvalue.isEmpty()) {
					for (Coupon coupon : listdiscount) {
						float view_max_value = shopCard.getDefault_recharge()
								- (coupon.getDiscount() / 100.0F)
								* shopCard.getDefault_recharge();
						float max_value = coupon.getMax_value();
						// A max_value of -1 marks a discount coupon with no cap, so the full
						// computed saving is kept.
						if (max_value == -1) {
							hashMapdiscount.put(coupon, view_max_value);
						} else if (view_max_value > max_value) {// 取小值
							hashMapdiscount.put(coupon, max_value);
						} else {
							hashMapdiscount.put(coupon, view_max_value);
						}
					}
					for (Coupon coupon : listvalue) {
						hashMapvalue.put(coupon, coupon.getValue());
					}
					hashMap.putAll(hashMapvalue);
					hashMap.putAll(hashMapdiscount);
				} else if (!listdiscount.isEmpty()) {
					for (Coupon coupon : listdiscount) {
						float view_max_value = shopCard.getDefault_recharge()
								- (coupon.getDiscount() / 100.0F)
								* shopCard.getDefault_recharge();
						float max_value = coupon.getMax_value();
						if (max_value == -1) {
							hashMapdiscount.put(coupon, view_max_value);
						} else if (view_max_value > max_value) {// 取小值
							hashMapdiscount.put(coupon, max_value);
						} else {
							hashMapdiscount.put(coupon, view_max_value);
						}
					}
					hashMap.putAll(hashMapdiscount);
				} else {
					for (Coupon coupon : listvalue) {
						hashMapvalue.put(coupon, coupon.getValue());
					}
					hashMap.putAll(hashMapvalue);
				}

				// 比较需要清单
				List<Map.Entry<Coupon, Float>> list = new ArrayList<Map.Entry<Coupon, Float>>(
						hashMap.entrySet());
				// 比较价格
				Collections.sort(list,
						new Comparator<Map.Entry<Coupon, Float>>() {
							@Override
							public int compare(Map.Entry<Coupon, Float> o1,
									Map.Entry<Coupon, Float> o2) {
								// Sorts in descending order of saving, so the coupon that saves
								// most comes first. Entries with equal savings keep the HashMap's
								// iteration order, which is not defined.
								return (o2.getValue()).compareTo(o1.getValue());
							}
						});
				// 添加到排序的优惠卷
				for (Map.Entry<Coupon, Float> mapping : list) {
					bestcoupon.add(mapping.getKey());
				}
			}
		}
	}

	/**
	 * 计算真实金额
	 */
	private void CouponMath(Coupon coupon, List<Coupon> couponList) {
		// Sets coupon_id and the shown price for one coupon. An empty couponList means there is no
		// usable coupon, and a null coupon with a non-empty list means none was chosen; both keep
		// trade_sum at 0, so the full price shows. Type 1 subtracts the coupon's value, for
		// example 100 minus 10 shows 90 with a saving of 10. Type 2 subtracts the capped discount
		// saving, computed as in checkCoupon. Other types set coupon_id but subtract nothing.
		float sale = 0;
		float trade_sum = 0;
		if (couponList.isEmpty()) {
			tv_coupons.setText("无可用优惠券");
			coupon_id = null;
		} else if (coupon != null) {
			coupon_id = coupon.get_id();
			switch (coupon.getPromotion_type()) {
			case 1:
				// 1 减免优惠卷
				sale = shopCard.getDefault_recharge()
						- (shopCard.getDefault_recharge() - coupon.getValue());
				trade_sum = coupon.getValue();
				break;
			case 2:
				// 2 打折券
				float money = shopCard.getDefault_recharge()
						- (shopCard.getDefault_recharge() * (coupon
								.getDiscount() / 100.0F));
				float max_value = coupon.getMax_value();

				if (max_value == -1) {// 没有上限
					sale = money;
					trade_sum = money;
				} else if (money > max_value) {
					sale = max_value;// 超过上限按上限来
					trade_sum = max_value;
				} else {
					sale = money;
					trade_sum = money;
				}
				break;
			}
			// Marks the promotion row as unused, because a coupon now sets the price.
			tv_other_value.setText("未使用");
			tv_coupons.setText("减价金额￥"
					+ StringUtils.getRoundDouble(sale, 2));
		} else {
			coupon_id = null;
			tv_coupons.setText("未使用优惠券");
		}
		tv_scancode_trade_sum.setText("¥"
				+ StringUtils.getRoundDouble(shopCard.getDefault_recharge()
						- trade_sum, 2));
	}

	/**
	 * 输入商家卡控制
	 */
	private void controlShopCardShow() {
		// Shows the card name, validity, price and per-business usage lines. Cards with
		// is_rechargeable 0 are count cards, shown as one line from the first business with its
		// purchased plus bonus uses. All other cards are stored-value cards: car types with equal
		// prices are grouped into up to four rows, each showing how many uses default_recharge
		// buys. Businesses not covered by a shown row go into a "more" dialog.
		tv_shop_cardname.setText(shopCard.getName());
		// A unit other than year, month, season or day leaves the validity text unset.
		switch (shopCard.getExpires_in_unit().getUnit()) {
		case "year":
			tv_shop_time.setText("有效期："
					+ shopCard.getExpires_in_unit().getValue() + "年");
			break;
		case "month":
			tv_shop_time.setText("有效期："
					+ shopCard.getExpires_in_unit().getValue() + "个月");
			break;
		case "season":
			tv_shop_time.setText("有效期："
					+ shopCard.getExpires_in_unit().getValue() + "个季度");
			break;
		case "day":
			tv_shop_time.setText("有效期："
					+ shopCard.getExpires_in_unit().getValue() + "天");
			break;

		}
		tv_shop_cardname.setText(shopCard.getName());
		// Missing car-type entries are replaced with empty Car objects, so the price and support
		// checks below can call them without null checks.
		if (shopCard.getCar_types() == null) {
			shopCard.setCar_types(new CarType());
		}
		CarType carType = shopCard.getCar_types() == null ? new CarType()
				: shopCard.getCar_types();
		if (carType.getCar() == null) {
			carType.setCar(new Car());
		}
		if (carType.getSuv5() == null) {
			carType.setSuv5(new Car());
		}
		if (carType.getSuv7() == null) {
			carType.setSuv7(new Car());
		}
		if (carType.getMpv() == null) {
			carType.setMpv(new Car());
		}

		if (carType.getCar().getIs_support() == 1) {
		}
		if (carType.getSuv5().getIs_support() == 1) {
		}
		if (carType.getSuv7().getIs_support() == 1) {
		}
		if (carType.getMpv().getIs_support() == 1) {
		}
		List<CouponTemplate> coupon_templateList = shopCard.getCoupon_templates();

		// Bonus suffix added to the price. For example, 2 bonus uses and coupon templates
		// totalling 3 give (赠2次,3张优惠券).
		String ss = "";
		final float default_recharge = shopCard.getDefault_recharge();

		// 不可充值的次卡
		if (shopCard.getIs_rechargeable() == 0) {
			List<Business> businesses = new ArrayList<Business>();
			String small_card = "";

			// 购买业务类型 计次卡
			StringBuilder name = new StringBuilder();
			// name collects the supported car types and type the unsupported ones, each followed
			// by "/". The substring calls later strip the trailing slash.
			StringBuilder type = new StringBuilder();
			// 显示计次卡图标次卡
			tv_shop_cardtype.setText("次");
			tv_shop_cardtype.setBackgroundResource(R.drawable.shop_give);
			if (shopCard.getBusinesses() == null) {// 防止为空情况
				ll_buss_0.setVisibility(View.GONE);
			} else {
				businesses.addAll(shopCard.getBusinesses());
				Business business = businesses.get(0);
				if (carType.getCar() != null
						&& carType.getCar().getIs_support() == 1) {
					name.append("轿车");
					name.append("/");
				} else {
					type.append("轿车");
					type.append("/");
				}
				if (carType.getSuv5() != null
						&& carType.getSuv5().getIs_support() == 1) {
					name.append("紧凑SUV");
					name.append("/");
				} else {
					type.append("紧凑SUV");
					type.append("/");
				}
				if (carType.getSuv7() != null
						&& carType.getSuv7().getIs_support() == 1) {
					name.append("普通SUV");
					name.append("/");
				} else {
					type.append("普通SUV");
					type.append("/");
				}
				if (carType.getMpv() != null
						&& carType.getMpv().getIs_support() == 1) {
					name.append("MPV及更大");
					name.append("/");
				} else {
					type.append("MPV及更大");
					type.append("/");
				}
				// small_card is still empty at this point, so the else branch builds the line from
				// the first business name and its quantity plus the card's bonus quantity. For
				// example, 10 uses plus 2 bonus uses shows (12次).
				if (small_card.length() > 0) {
					small_card = "支持车型："
							+ name.substring(0, name.length() - 1).toString()
							+ "<font color=\"#ff7300\">("
							+ (business.getQuantity() + shopCard
									.getDefault_promotion_quantity()) + "次)</font>";
				} else {
					small_card = business.getName() + "："
							+ business.getName()
							+ "<font color=\"#ff7300\">("
							+ (business.getQuantity() + shopCard
									.getDefault_promotion_quantity()) + "次)</font>";
				}
				// With no supported car type the generic notice is shown; otherwise the
				// unsupported types are listed.
				if (StringUtils.isBlank(name.toString())) {
					tv_description_1.setText("1.该卡不支持所有洗车业务");
					iv_buss_0.setImageResource(R.drawable.ico_baoyang);
				} else {
					iv_buss_0.setImageResource(R.drawable.ico_suv);
					tv_description_1.setText("1.该卡不支持车型："
							+ type.substring(0, type.length() - 1).toString());
				}
				tv_description_2.setText("2.该卡为次卡,其它业务不可使用卡内余额");
			}
			// When there are both bonus uses and coupon templates, the suffix names both. With
			// only one kind it names that one. The coupon count is the sum of the template
			// quantities.
			if (shopCard.getDefault_promotion_quantity() != 0
					|| (coupon_templateList != null && !coupon_templateList
							.isEmpty())) {// 赠送次数不为0
				if (shopCard.getDefault_promotion_quantity() != 0
						&& coupon_templateList != null
						&& !coupon_templateList.isEmpty()) {
					int sum = 0;
					for (CouponTemplate couponTemplate : coupon_templateList) {
						sum = sum + couponTemplate.getQuantity();
					}
					ss = "(赠" + shopCard.getDefault_promotion_quantity() + "次,"
							+ sum + "张优惠券)";
				} else {
					if (shopCard.getDefault_promotion_quantity() != 0) {
						ss = "(赠" + shopCard.getDefault_promotion_quantity()
								+ "次)";
					}
					if (coupon_templateList != null
							&& !coupon_templateList.isEmpty()) {
						int sum = 0;
						for (CouponTemplate couponTemplate : coupon_templateList) {
							sum = sum + couponTemplate.getQuantity();
						}
						ss = "(赠" + sum + "张优惠券)";
					}
				}
			}
			tv_buss_0.setText(Html.fromHtml(small_card));
			String cardmoney = "售价:<font color=\"#ff7300\">￥"
					+ StringUtils.getRoundDouble(
							shopCard.getDefault_recharge(), 2) + ss
					+ "</font>";
			tv_shop_cardmoney.setText(Html.fromHtml(cardmoney));
			// Count cards use only row 0; every other row and the "more" link are hidden.
			ll_buss_0.setVisibility(shopCard.getBusinesses() == null ? View.GONE : View.VISIBLE);
			ll_buss_1.setVisibility(View.GONE);
			ll_buss_2.setVisibility(View.GONE);
			ll_buss_3.setVisibility(View.GONE);
			ll_buss_other.setVisibility(View.GONE);
		} else {
			// 储值卡
			tv_shop_cardtype.setText("储");
			tv_shop_cardtype.setBackgroundResource(R.drawable.shop_compensate);
			// Same suffix rules as for count cards, with the bonus money amount in place of bonus
			// uses.
			if (shopCard.getDefault_promotion() != 0
					|| (coupon_templateList != null && !coupon_templateList
							.isEmpty())) {
				// 赠送金额不为0或者优惠卷不为空
				if (shopCard.getDefault_promotion() != 0
						&& coupon_templateList != null
						&& !coupon_templateList.isEmpty()) {
					int sum = 0;
					for (CouponTemplate couponTemplate : coupon_templateList) {
						sum = sum + couponTemplate.getQuantity();
					}
					ss = "(赠￥" + shopCard.getDefault_promotion() + "," + sum
							+ "张优惠券)";
				} else {
					if (shopCard.getDefault_promotion() != 0) {
						ss = "(赠￥" + shopCard.getDefault_promotion() + ")";
					}
					if (coupon_templateList != null
							&& !coupon_templateList.isEmpty()) {
						int sum = 0;
						for (CouponTemplate couponTemplate : coupon_templateList) {
							sum = sum + couponTemplate.getQuantity();
						}
						ss = "(赠" + sum + "张优惠券)";
					}
				}
			}
			String cardmoney = "售价:<font color=\"#ff7300\">¥"
					+ StringUtils.getRoundDouble(
							shopCard.getDefault_recharge(), 2) + ss
					+ "</font>";
			tv_shop_cardmoney.setText(Html.fromHtml(cardmoney));

			// 比较价格大小
			String small_card = "", big_card = "", direction = "", biggest_card = "";
			Car car_0 = null, car_1 = null, car_2 = null, car_3 = null;
			// Groups car, suv5, suv7 and mpv into price tiers using exact float equality. Each
			// car_N is the Car whose price and support feed row N, and the labels come from the
			// grouping. For example, prices 30, 30, 40 and 40 with car and suv7 supported give the
			// rows 轿车/紧凑SUV and 普通SUV及更大.
			if (carType.getCar().getPrice() == carType.getSuv5().getPrice()) {
				// 轿车 = 紧凑SUV
				if (carType.getSuv5().getPrice() == carType.getSuv7()
						.getPrice()) {
					// 轿车 = 紧凑SUV = 普通SUV
					if (carType.getSuv7().getPrice() == carType.getMpv()
							.getPrice()) {
						// 四种车型价格相同
						small_card = "轿车/紧凑SUV";
						big_card = "普通SUV及更大";
						car_0 = carType.getCar();
						car_1 = carType.getMpv();
					} else {
						// MPV价格不同
						if (carType.getMpv().getIs_support() == 1) {
							small_card = "轿车/SUV";
							big_card = "MPV及更大";
							car_0 = carType.getCar();
							car_1 = carType.getMpv();
						} else {
							small_card = "轿车";
							big_card = "SUV";
							car_0 = carType.getCar();
							car_1 = carType.getSuv5();
						}
					}
				} else {
					// 普通SUV价格不同
					if (carType.getSuv7().getPrice() == carType.getMpv()
							.getPrice()) {
						if (carType.getCar().getIs_support() == 1) {
							if (carType.getSuv7().getIs_support() == 1) {
								small_card = "轿车/紧凑SUV";
								big_card = "普通SUV及更大";
								car_0 = carType.getCar();
								car_1 = carType.getSuv7();
							} else {
								small_card = "轿车";
								big_card = "紧凑SUV";
								car_0 = carType.getCar();
								car_1 = carType.getSuv5();
							}
						} else {
							// If neither car nor suv7 is supported, this branch assigns no row, so
							// every car_N stays null and isSupport stays false.
							if (carType.getSuv7().getIs_support() == 1) {
								small_card = "普通SUV";
								big_card = "MPV及更大";
								car_0 = carType.getSuv7();
								car_1 = carType.getMpv();
							}
						}
					} else {
						// 普通SUV与MPV价格不同
						small_card = "轿车/紧凑SUV";
						big_card = "普通SUV";
						direction = "MPV及更大";
						car_0 = carType.getCar();
						car_1 = carType.getSuv7();
						car_2 = carType.getMpv();
					}
				}
			} else {
				if (carType.getSuv5().getPrice() == carType.getSuv7()
						.getPrice()) {
					// 紧凑SUV = 普通SUV
					if (carType.getSuv7().getPrice() == carType.getMpv()
							.getPrice()) {
						if (carType.getCar().getIs_support() == 1) {// 可支持轿车
							small_card = "轿车";
							big_card = "SUV及更大";
							car_0 = carType.getCar();
							car_1 = carType.getMpv();

						} else {
							small_card = "SUV";
							big_card = "MPV及更大";
							car_0 = carType.getSuv7();
							car_1 = carType.getMpv();
						}

					} else {
						// MPV价格不同
						small_card = "轿车";
						big_card = "SUV";
						direction = "MPV及更大";
						car_0 = carType.getCar();
						car_1 = carType.getSuv5();
						car_2 = carType.getMpv();
					}
				} else {
					if (carType.getSuv7().getPrice() == carType.getMpv()
							.getPrice()) {
						// 普通SUV = MPV
						small_card = "轿车";
						big_card = "紧凑SUV";
						direction = "普通SUV及更大";
						car_0 = carType.getCar();
						car_1 = carType.getSuv5();
						car_2 = carType.getMpv();
					} else {
						// 四种车型价格各不相同
						small_card = "轿车";
						big_card = "紧凑SUV";
						direction = "普通SUV";
						biggest_card = "MPV及更大";
						car_0 = carType.getCar();
						car_1 = carType.getSuv5();
						car_2 = carType.getSuv7();
						car_3 = carType.getMpv();
					}
				}
			}
			// 设置可消费次数
			StringBuilder type = new StringBuilder();

			// A copy of all businesses. Those matched by a shown row's shop_business_id are
			// removed, so only uncovered businesses remain for the "more" list.
			final List<Business> allBusinesses = new ArrayList<Business>();
			allBusinesses.addAll(shopCard.getBusinesses());
			List<String> bussids = new ArrayList<String>();

			boolean isSupport = false;
			// Each supported row shows how many whole uses default_recharge covers, and a price of
			// 0 shows 不限 instead of dividing. For example, 300 at 35 per use gives (int) 8.57 = 8.
			if (car_0 != null && car_0.getIs_support() == 1) {
				isSupport = true;
				ll_buss_0.setVisibility(View.VISIBLE);
				String count = "";
				if (car_0.getPrice() == 0) {
					count = "不限";
				} else {
					count = "" + (int) (default_recharge / car_0.getPrice());
				}
				String buss = small_card
						+ ":"
						+ car_0.getPrice()
						+ "元/次,可以消费<font color=\"#ff7300\">"
						+ count
						+ "</font>次";
				tv_buss_0.setText(Html.fromHtml(buss));
				bussids.add(car_0.getShop_business_id());
				type.append(small_card + "/");
			} else {
				ll_buss_0.setVisibility(View.GONE);
			}
			if (car_1 != null && car_1.getIs_support() == 1) {
				isSupport = true;
				ll_buss_1.setVisibility(View.VISIBLE);
				String count = "";
				if (car_1.getPrice() == 0) {
					count = "不限";
				} else {
					count = "" + (int) (default_recharge / car_1.getPrice());
				}
				String buss = big_card
						+ ":"
						+ car_1.getPrice()
						+ "元/次,可以消费<font color=\"#ff7300\">"
						+ count
						+ "</font>次";
				tv_buss_1.setText(Html.fromHtml(buss));
				bussids.add(car_1.getShop_business_id());
				type.append(big_card + "/");
			} else {
				ll_buss_1.setVisibility(View.GONE);
			}
			if (car_2 != null && car_2.getIs_support() == 1) {
				isSupport = true;
				ll_buss_2.setVisibility(View.VISIBLE);
				String count = "";
				if (car_2.getPrice() == 0) {
					count = "不限";
				} else {
					count = "" + (int) (default_recharge / car_2.getPrice());
				}
				String buss = direction
						+ ":"
						+ car_2.getPrice()
						+ "元/次,可以消费<font color=\"#ff7300\">"
						+ count
						+ "</font>次";
				tv_buss_2.setText(Html.fromHtml(buss));
				bussids.add(car_2.getShop_business_id());
				type.append(direction + "/");
			} else {
				ll_buss_2.setVisibility(View.GONE);
			}
			if (car_3 != null && car_3.getIs_support() == 1) {
				isSupport = true;
				ll_buss_3.setVisibility(View.VISIBLE);
				String count = "";
				if (car_3.getPrice() == 0) {
					count = "不限";
				} else {
					count = "" + (int) (default_recharge / car_3.getPrice());
				}
				String buss = biggest_card
						+ ":"
						+ car_3.getPrice()
						+ "元/次,可以消费<font color=\"#ff7300\">"
						+ count
						+ "</font>次";
				tv_buss_3.setText(Html.fromHtml(buss));
				bussids.add(car_3.getShop_business_id());
				type.append(biggest_card + "/");
			} else {
				ll_buss_3.setVisibility(View.GONE);
			}
			// allBusinesses 全部业务，bussids支持的业务
			if (allBusinesses != null && !bussids.isEmpty()
					&& !allBusinesses.isEmpty()) {
				// After a removal, i-- makes sure the element that shifted into slot i is still
				// checked. The break stops comparing ids for the entry that was removed.
				for (int i = 0; i < allBusinesses.size(); i++) {
					for (int j = 0; j < bussids.size(); j++) {
						if (allBusinesses.get(i).get_id()
								.equals(bussids.get(j))) {
							allBusinesses.remove(i);
							i--;
							break;
						}
					}
				}
			}
			if (isSupport) {// 至少有一个支持的车型

				// If every business is covered by a shown row, the "more" link is hidden;
				// otherwise it opens a dialog listing the remaining businesses.
				if (allBusinesses.isEmpty()) {// 全部都是支持，查看更多隐藏
					ll_buss_other.setVisibility(View.GONE);
				} else {// 全部业务-支持的车型=不支持的车型
					ll_buss_other.setVisibility(View.VISIBLE);
					ll_buss_other.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							Dialog dialog = DialogUtil.getMoreBussinessDialog(
									RechargeActivity.this, allBusinesses,
									default_recharge);
							dialog.show();
						}
					});
					ll_buss_other.setVisibility(View.VISIBLE);
				}
				if (StringUtils.isBlank(type.toString())) {
					tv_description_1.setText("1.该卡不支持所有车型");
					Utils.showToastshort(RechargeActivity.this, type.toString());
				} else {
					tv_description_1.setText("1.该卡支持车型:"
							+ type.substring(0, type.length() - 1).toString());
				}
				// The options flag decides which balance notice is shown; this notice is set the
				// same way whether or not any car type is supported.
				if (shopCard.getOptions().is_permit_other_businesses()) {
					tv_description_2.setText("2.该卡为储值卡,其它业务也可使用卡内余额");
				} else {
					tv_description_2.setText("2.该卡为储值卡,其它业务不可使用卡内余额");
				}
			} else {// 所有车型没有一个支持的情况
				tv_description_1.setText("1.该卡不支持所有洗车业务");
				if (shopCard.getOptions().is_permit_other_businesses()) {
					tv_description_2.setText("2.该卡为储值卡,其它业务也可使用卡内余额");
				} else {
					tv_description_2.setText("2.该卡为储值卡,其它业务不可使用卡内余额");
				}
				// No car row is shown, so bussids is empty and nothing was removed; allBusinesses
				// is the full, non-empty list that onCreate checked. Up to two businesses are
				// listed directly. With more than two, the first two are shown and the "more"
				// dialog opens the rest, from index 2 onward.
				if (allBusinesses.size() > 2) {
					iv_buss_0.setImageResource(R.drawable.ico_baoyang);
					iv_buss_1.setImageResource(R.drawable.ico_baoyang);

					// 只取前两组
					ll_buss_other.setVisibility(View.VISIBLE);
					ll_buss_0.setVisibility(View.VISIBLE);
					ll_buss_1.setVisibility(View.VISIBLE);
					ll_buss_2.setVisibility(View.GONE);
					ll_buss_3.setVisibility(View.GONE);
					String count0 = "", count1 = "";
					if (allBusinesses.get(0).getPrice() == 0) {
						count0 = "不限";
					} else {
						count0 = (int) (default_recharge / allBusinesses
								.get(0).getPrice()) + "";
					}
					if (allBusinesses.get(1).getPrice() == 0) {
						count1 = "不限";
					} else {
						count1 = (int) (default_recharge / allBusinesses
								.get(1).getPrice()) + "";
					}
					String strbuss0 = allBusinesses.get(0).getName()
							+ ":"
							+ allBusinesses.get(0).getPrice()
							+ "元/次,可以消费<font color=\"#ff7300\">"
							+ count0
							+ "</font>次";
					String strbuss1 = allBusinesses.get(1).getName()
							+ ":"
							+ allBusinesses.get(1).getPrice()
							+ "元/次,可以消费<font color=\"#ff7300\">"
							+ count1
							+ "</font>次";
					// 只取前2组
					tv_buss_0.setText(Html.fromHtml(strbuss0));
					tv_buss_1.setText(Html.fromHtml(strbuss1));

					// 查看更多
					ll_buss_other.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							Dialog dialog = DialogUtil.getMoreBussinessDialog(
									RechargeActivity.this, allBusinesses.subList(
											2, allBusinesses.size()),
									default_recharge);
							dialog.show();
						}
					});

				} else {
					if (allBusinesses.size() == 2) {
						// 显示多少就是多少
						iv_buss_0.setImageResource(R.drawable.ico_baoyang);
						iv_buss_1.setImageResource(R.drawable.ico_baoyang);

						ll_buss_other.setVisibility(View.GONE);
						ll_buss_0.setVisibility(View.VISIBLE);
						ll_buss_1.setVisibility(View.VISIBLE);
						ll_buss_2.setVisibility(View.GONE);
						ll_buss_3.setVisibility(View.GONE);

						String count0 = "", count1 = "";
						if (allBusinesses.get(0).getPrice() == 0) {
							count0 = "不限";
						} else {
							count0 = (int) (default_recharge / allBusinesses
									.get(0).getPrice()) + "";
						}
						if (allBusinesses.get(1).getPrice() == 0) {
							count1 = "不限";
						} else {
							count1 = (int) (default_recharge / allBusinesses
									.get(1).getPrice()) + "";
						}
						String strbuss0 = allBusinesses.get(0).getName()
								+ ":"
								+ allBusinesses.get(0).getPrice()
								+ "元/次,可以消费<font color=\"#ff7300\">"
								+ count0 + "</font>次";
						String strbuss1 = allBusinesses.get(1).getName()
								+ ":"
								+ allBusinesses.get(1).getPrice()
								+ "元/次,可以消费<font color=\"#ff7300\">"
								+ count1 + "</font>次";
						tv_buss_0.setText(Html.fromHtml(strbuss0));
						tv_buss_1.setText(Html.fromHtml(strbuss1));

					} else {
						iv_buss_0.setImageResource(R.drawable.ico_baoyang);
						ll_buss_other.setVisibility(View.GONE);
						ll_buss_0.setVisibility(View.VISIBLE);
						ll_buss_1.setVisibility(View.GONE);
						ll_buss_2.setVisibility(View.GONE);
						ll_buss_3.setVisibility(View.GONE);
						String count0 = "";
						if (allBusinesses.get(0).getPrice() == 0) {
							count0 = "不限";
						} else {
							count0 = (int) (default_recharge / allBusinesses
									.get(0).getPrice()) + "";
						}
						String strbuss0 = allBusinesses.get(0).getName()
								+ ":"
								+ allBusinesses.get(0).getPrice()
								+ "元/次,可以消费<font color=\"#ff7300\">"
								+ count0 + "</font>次";
						tv_buss_0.setText(Html.fromHtml(strbuss0));
					}
				}
			}
		}
	}

	/**
	 * 确认购买
	 * 
	 * @param v
	 */
	@OnClick(R.id.confirmation_ok)
	private void confirmation_ok(View v) {

		// Opens the payment chooser. Its callback gives 1 for Alipay and any other value for
		// WeChat. Each path first checks the card with the server through checkShopCard and starts
		// payment only after that check succeeds; a failed check just closes the chooser.
		payDialog = DialogUtil.getPayDialog(RechargeActivity.this,
				new OnResultCallBack() {

					@Override
					public void onSuccess(Object object) {
						int type = (Integer) object;
						if (type == 1) {// 支付宝支付

							checkShopCard(shopCard.get_id(),
									new OnResultCallBack() {

										@Override
										public void onSuccess(Object object) {
											// Set so that onResume knows a payment was started
											// and queries the order after a success status.
											payStarted = true;
											dialog.show();
											payDialog.dismiss();
											checkAliPay(shopCard.get_id(),
													shopCard
															.getDefault_recharge(),
													coupon_id);
										}

										@Override
										public void onFailure(int error_code) {
											payDialog.dismiss();
										}
									});

						} else {// 微信支付
							checkShopCard(shopCard.get_id(),
									new OnResultCallBack() {

										@Override
										public void onSuccess(Object object) {
											payStarted = true;
											if (!msgApi.isWXAppInstalled()) {
												Utils.showToastshort(
														RechargeActivity.this,
														"请安装微信");
												dialog.dismiss();
											} else {
												dialog.show();
												payDialog.dismiss();
												wxPay(shopCard.get_id(),
														shopCard.getDefault_recharge(),
														coupon_id);
											}
										}

										@Override
										public void onFailure(int error_code) {
											payDialog.dismiss();
										}
									});
						}
					}

					@Override
					public void onFailure(int error_code) {

					}
				});
		payDialog.show();
	}

	/**
	 * 返回
	 * 
	 * @param v
	 */
	@OnClick(R.id.scancode_back)
	private void back(View v) {
		onBackPressed();
	}

	@Override
	public void onBackPressed() {
		// Ends the activity explicitly after the default back handling. The back button and
		// onCreate's data-error checks both use this.
		super.onBackPressed();
		finish();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	/**
	 * 检查购买的卡
	 * 
	 * @param shopCard_id
	 *            商家卡id
	 * @param callBack
	 */
	private void checkShopCard(String shopCard_id, final OnResultCallBack callBack) {
		// Passes the server's check of the card on to callBack; on failure only the error code is
		// forwarded.
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("shop_card_id", shopCard_id);
		HttpUtil.get(this, URLS.API_CHECK_SHOP_CARD, params,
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

	/**
	 * 微信支付
	 */
	private void wxPay(String shop_card_id, float default_recharge,
			String coupon_id) {
		// Builds the WeChat order request. Count cards send promotion_quantity, while stored-value
		// cards send promotion_sum only when it is non-zero. trade_sum is default_promotion plus
		// the given recharge, for example 20 + 100 = 120, whatever coupon applies; the coupon goes
		// separately as coupon_id. user_card_id is added when a user card was passed in.
		HashMap<String, String> params = new HashMap<String, String>();
		if (coupon_id != null) {
			params.put("coupon_id", coupon_id);
		}
		if (shopCard.getIs_rechargeable() == 0) {
			params.put("promotion_quantity",
					shopCard.getDefault_promotion_quantity() + "");
		} else {
			if (shopCard.getDefault_promotion() != 0) {
				params.put("promotion_sum", shopCard.getDefault_promotion()
						+ "");
			}
		}

		params.put("trade_sum",
				(shopCard.getDefault_promotion() + default_recharge) + "");
		if (userCard != null) {// 是续充是会传入此参数
			params.put("user_card_id", userCard.get_id());
		}
		params.put("shop_card_id", shop_card_id);
		params.put("device_data_id", device_request_id);
		params.put("device_request_id", device_request_id);
		HttpUtil.get(this, URLS.API_WXPAY, params, new HttpRequestCallBack() {

			@Override
			public void onSuccess(Object o) {
				// The response's order_params are parsed into OrderParams for the WeChat request,
				// and order_id is kept for the later query. Any parsing error closes the progress
				// dialog and shows 支付失败.
				try {
					JSONObject result = (JSONObject) o;
					JSONObject order_params = result
							.getJSONObject("order_params");
					order_id = result.getString("order_id");
					Gson gson = new Gson();
					OrderParams orderParams = gson.fromJson(
							order_params.toString(), OrderParams.class);
					sendPayReq(orderParams);
				} catch (Exception e) {
					e.printStackTrace();
					if (dialog != null) {
						dialog.dismiss();
					}
					Utils.showToastshort(RechargeActivity.this, "支付失败");
				}
			}

			@Override
			public void onFailure(int error_code, String error_message) {
				if (dialog != null)
					dialog.dismiss();
				// The error message is handed to getTradeAndUserCard, which loads the trade log it
				// refers to and queries that order.
				if (error_code == 40014) {// 订单错误
					getTradeAndUserCard(error_message);
				}
			}
		});
	}

	/**
	 * 支付宝支付接口
	 * 
	 * @param shop_card_id
	 * @param default_recharge
	 * @param coupon_id
	 */
	private void checkAliPay(String shop_card_id, float default_recharge,
			String coupon_id) {
		// Sends the same parameters as wxPay, but to the Alipay endpoint. The returned
		// order_params string is passed to pay unchanged.
		HashMap<String, String> params = new HashMap<String, String>();
		if (coupon_id != null) {
			params.put("coupon_id", coupon_id);
		}
		if (shopCard.getIs_rechargeable() == 0) {
			params.put("promotion_quantity", shopCard
					.getDefault_promotion_quantity() + "");
		} else {
			if (shopCard.getDefault_promotion() != 0) {
				params.put("promotion_sum", shopCard.getDefault_promotion()
						+ "");
			}
		}
		params.put("trade_sum",
				(shopCard.getDefault_promotion() + default_recharge) + "");
		if (userCard != null) {// 是续充是会传入此参数
			params.put("user_card_id", userCard.get_id());
		}
		params.put("shop_card_id", shop_card_id);
		params.put("device_data_id", device_request_id);
		params.put("device_request_id", device_request_id);
		HttpUtil.get(this, URLS.API_ALIPAY, params, new HttpRequestCallBack() {

			@Override
			public void onSuccess(Object o) {
				JSONObject result = (JSONObject) o;
				try {
					order_id = result.getString("order_id");
					String paukey = result.getString("order_params");
					pay(paukey);
				} catch (Exception e) {
					e.printStackTrace();
					if (payDialog != null) {
						payDialog.dismiss();
					}
					if (dialog != null) {
						dialog.dismiss();
					}
				}
			}

			@Override
			public void onFailure(int error_code, String error_message) {
				// Error 40014 leads to the same trade lookup as in wxPay; every failure closes the
				// progress dialog.
				if (error_code == 40014) {// 订单错误
					getTradeAndUserCard(error_message);
				}
				if (dialog != null) {
					dialog.dismiss();
				}
			}

		});
	}

	/**
	 * 微信支付
	 * 
	 * @param orderParams
	 */
	private void sendPayReq(OrderParams orderParams) {
		// Copies the fields of the server's order_params one for one into the reused PayReq,
		// turning the timestamp into a string. sendReq does not return the payment outcome; this
		// activity acts on outcomes in onResume through stauts.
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
		// Handles any payment result left in stauts before the base onResume runs. A value of 0
		// closes the dialogs and, if payStarted is set, queries the order with a new
		// device_request_id. Any other value closes the dialogs and shows 支付失败. Resetting stauts
		// to -100 stops the same result from being handled again on the next resume. With no
		// result, every progress dialog is simply closed.
		if (stauts != -100) {
			if (stauts == 0) {// 支付成功
				if (dialog != null) {
					dialog.dismiss();
				}
				if (payDialog != null) {
					payDialog.dismiss();
				}
				// payStarted is true only after a payment was started from this screen, so the order
				// query runs once per payment. It is flipped back before querying.
				if (payStarted) {// 微信支付回来去查询
					payStarted = !payStarted;

					device_request_id = ConstantVariable.appid
							+ System.currentTimeMillis();
					dialogwait.show();
					getOrderSuccess();
				}
			} else {// 支付失败
				if (dialog != null) {
					dialog.dismiss();
					Utils.showToastshort(RechargeActivity.this, "支付失败");
				}
				if (payDialog != null) {
					payDialog.dismiss();
				}
			}
			stauts = -100;
		} else {// ==-100 表示没有支付结果
			if (dialog != null) {
				dialog.dismiss();
			}
			if (payDialog != null) {
				payDialog.dismiss();
			}

		}
		super.onResume();
		// Umeng session tracking, paired with the call in onPause.
		MobclickAgent.onResume(this);
	}

	/**
	 * 支付
	 * 
	 * @param payInfo
	 */
	private void pay(final String payInfo) {
		// PayTask.pay blocks until the Alipay flow ends, so it runs on a new thread. The result
		// string returns to the main thread through handler as SDK_PAY_FLAG.
		Runnable payRunnable = new Runnable() {

			@Override
			public void run() {
				PayTask alipay = new PayTask(RechargeActivity.this);
				String result = alipay.pay(payInfo);

				Message msg = new Message();
				msg.what = SDK_PAY_FLAG;
				msg.obj = result;
				handler.sendMessage(msg);
			}
		};

		// 必须异步调用
		Thread payThread = new Thread(payRunnable);
		payThread.start();
	}

	/**
	 * 获取开卡信息
	 */
	private void getOrderSuccess() {
		// Queries the finished order. On success it saves the returned trade log and user card,
		// marks the coupon as used, closes this screen and opens TransactionOkActivity with type 0
		// and the trade log. On failure it calls itself again until count attempts have been made,
		// then shows a toast.
		if (order_id == null) {
			dialogwait.dismiss();
			return;
		}
		DPUtil.getOrderSuccess(RechargeActivity.this, order_id,
				new OnResultCallBack() {

					@Override
					public void onSuccess(Object object) {
						try {
							// The retry counter lives on MimiApplication rather than in this
							// activity. It is reset here and after the last failed attempt, so the
							// next query starts from zero.
							MimiApplication.orderCheckCount = 0;
							JSONObject result = (JSONObject) object;
							Gson gson = new Gson();

							JSONObject tradeJson = result
									.getJSONObject("trade_log");
							JSONObject usercardJson = result
									.getJSONObject("user_card");

							TradeLog tradeLog = gson.fromJson(
									tradeJson.toString(), TradeLog.class);
							// This local userCard hides the field of the same name; the field
							// keeps the card that was passed in.
							UserCard userCard = gson.fromJson(
									usercardJson.toString(), UserCard.class);
							new TradeLog().saveTradeLog(tradeLog);
							new UserCard().savUserCard(userCard);
							updateCoupon();// 代金卷等优惠劵嵌套
							intent = new Intent(RechargeActivity.this,
									TransactionOkActivity.class);
							intent.putExtra("type", 0);
							intent.putExtra("tradeLog", tradeLog);
							finish();
							startActivity(intent);
							dialogwait.dismiss();
						} catch (Exception e) {
							e.printStackTrace();
							dialogwait.dismiss();
						}
					}

					@Override
					public void onFailure(int error_code) {
						MimiApplication.orderCheckCount++;
						if (MimiApplication.orderCheckCount < count) {
							getOrderSuccess();
						} else {
							Utils.showToastshort(RechargeActivity.this,
									"请稍后再次尝试");
							dialogwait.dismiss();
							MimiApplication.orderCheckCount = 0;
						}
					}
				});
	}

	/**
	 * 使用优惠卷
	 */
	private void updateCoupon() {
		// Marks the applied coupon as used. If that fails, pullHttpCoupons asks the server for
		// coupons once. Nothing happens when there is no coupon_id.
		if (!StringUtils.isBlank(coupon_id)) {// 优惠卷使用
			Coupon coupon = new Coupon();
			coupon.update(coupon_id, new OnResultCallBack() {

				@Override
				public void onSuccess(Object object) {
					Mylogger.d("updateCoupon", "ok");
				}

				@Override
				public void onFailure(int error_code) {
					pullHttpCoupons();
				}
			});
		}
	}

	private void pullHttpCoupons() {// 所有优惠卷从网络拉取一次
		// Passes coupon_id, 0 and 10 to DPUtil.getHttpCoupon. Only a failure is reported to the
		// user, as a toast.
		DPUtil.getHttpCoupon(RechargeActivity.this, coupon_id, 0, 10,
				new OnResultCallBack() {

					@Override
					public void onSuccess(Object object) {

					}

					@Override
					public void onFailure(int error_code) {
						Utils.showToastshort(RechargeActivity.this, "请稍后再次尝试");
					}
				});

	}

	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}

	/**
	 * 获取新的交易记录
	 */
	private void getTradeAndUserCard(String error_message) {
		// Loads the trade log named by the 40014 error message, stores its order id in order_id,
		// and runs the same order query as after a normal payment. A failed lookup does nothing.
		DPUtil.getTradeLogDetail(RechargeActivity.this, error_message,
				new OnResultCallBack() {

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
}
