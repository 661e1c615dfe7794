/*
 * Shows one coupon received through the intent and lets the user act on it: open the shop list or
 * a shop page, consume a free coupon directly, or buy a priced coupon through Alipay or WeChat.
 * Paying starts in pay_CouponMoney. The Alipay result returns through handler, and the WeChat
 * outcome is read from MimiApplication.payStauts in onResume. Both routes end in paySuccess, which
 * queries the order by order_id, saves the trade log, updates the local coupon and opens
 * CouponOkActivity. The dialogs dialogPay, dialogPayWay and dialogWaitData are fields shared by
 * these callbacks.
 */
package com.elmerio.xicheclient.ui.activity;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Html;
import android.text.TextUtils;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.alipay.sdk.app.PayTask;
import com.google.gson.Gson;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.elmerio.xicheclient.R;
import com.elmerio.xicheclient.application.MimiApplication;
import com.elmerio.xicheclient.bean.Coupon;
import com.elmerio.xicheclient.bean.OrderParams;
import com.elmerio.xicheclient.bean.PayResult;
import com.elmerio.xicheclient.bean.TradeLog;
import com.elmerio.xicheclient.constant.ConstantVariable;
import com.elmerio.xicheclient.constant.ConstantWX;
import com.elmerio.xicheclient.constant.URLS;
import com.elmerio.xicheclient.dao.DaoCoupon;
import com.elmerio.xicheclient.dao.DaoTradelog;
import com.elmerio.xicheclient.inter.HttpRequestCallBack;
import com.elmerio.xicheclient.inter.OnResultCallBack;
import com.elmerio.xicheclient.inter.OnResultPosCallBack;
import com.elmerio.xicheclient.receiver.PushMessageReceiver;
import com.elmerio.xicheclient.utils.DPUtil;
import com.elmerio.xicheclient.utils.DateUtil;
import com.elmerio.xicheclient.utils.DialogUtil;
import com.elmerio.xicheclient.utils.HttpUtil;
import com.elmerio.xicheclient.utils.Mylogger;
import com.elmerio.xicheclient.utils.StringUtils;
import com.elmerio.xicheclient.utils.Utils;
import com.tencent.mm.sdk.modelpay.PayReq;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.WXAPIFactory;
import com.umeng.analytics.MobclickAgent;

import java.util.HashMap;

import org.json.JSONObject;

/**
 * 
 * @ClassName: UseCouponsActivity
 * @Description: 使用优惠券
 *
 */
public class UseCouponsActivity extends BaseActivity {
	@ViewInject(R.id.tv_top_title)
	private TextView tv_top_title;
	/**
	 * Read from the "coupon" parcelable extra; onCreate finishes when it is null, so the other
	 * methods assume it is set.
	 */
	private Coupon coupon;
	@ViewInject(R.id.tv_explain)
	private TextView tv_explain;
	@ViewInject(R.id.tv_prompt)
	private TextView tv_prompt;
	@ViewInject(R.id.tv_coupons_money)
	private TextView tv_coupons_money;
	@ViewInject(R.id.tv_coupon_activity)
	private TextView tv_coupon_activity;
	@ViewInject(R.id.tv_shopname)
	private TextView tv_shopname;
	@ViewInject(R.id.tv_leastprice)
	private TextView tv_leastprice;
	private Activity activity;
	@ViewInject(R.id.ll_explain)
	private LinearLayout ll_explain;
	/**
	 * Built once per screen from ConstantVariable.appid plus the current time in milliseconds, and
	 * sent as both the device data id and the request id by aliPay and wxPay.
	 */
	private String device_request_id;
	private IWXAPI msgApi;
	private PayReq req;

	/**
	 * Message codes for handler; SDK_PAY_FLAG carries the raw result string from PayTask.pay.
	 */
	private static final int SDK_PAY_FLAG = 2;
	private static final int SDK_CHECK_FLAG = 3;
	/**
	 * Set from the order response of aliPay or wxPay; getOrderSuccess queries the order with it.
	 */
	private String order_id;
	private Dialog dialogPay;
	private Dialog dialogWaitData;
	/**
	 * Created only in pay_CouponMoney, so it is null until the first payment tap; onResume checks
	 * for null before dismissing it.
	 */
	private Dialog dialogPayWay;
	/**
	 * Set when WeChat is picked; onResume calls paySuccess only while this is true, then clears
	 * it, so a success status alone does not complete this screen.
	 */
	private boolean payStarted = false;
	/**
	 * Created with the activity on the main thread, so results that pay posts from its worker
	 * thread are handled where the dialogs can be touched.
	 */
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case SDK_PAY_FLAG: {
				PayResult payResult = new PayResult((String) msg.obj);
				String resultStatus = payResult.getResultStatus();
				// 判断resultStatus 为9000则代表支付成功
				if (TextUtils.equals(resultStatus, "9000")) {
					dialogPayWay.dismiss();
					dialogPay.show();
					paySuccess();
				} else if (TextUtils.equals(resultStatus, "8000")) {

					// This status leaves both dialogs open and only shows a toast; no order query
					// is started.
					Utils.showToastshort(UseCouponsActivity.this, "支付结果确认中");
				} else {
					// Any other status closes the method chooser without querying the order.
					dialogPayWay.dismiss();
				}
				break;
			}
			case SDK_CHECK_FLAG: {
				Utils.showToastshort(UseCouponsActivity.this, "检查结果为：" + msg.obj);
				break;
			}
			}
		};
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The WeChat API is created and registered with ConstantWX.APP_ID before any payment can
		// start; sendPayReq registers again before sending.
		req = new PayReq();
		msgApi = WXAPIFactory.createWXAPI(this, ConstantWX.APP_ID);
		msgApi.registerApp(ConstantWX.APP_ID);
		dialogPay = DialogUtil.getWaitDialog(this, "正在支付中");
		dialogWaitData = DialogUtil.getWaitDialog(this, "正在查询中");
		coupon = (Coupon) getIntent().getParcelableExtra("coupon");
		device_request_id = ConstantVariable.appid + System.currentTimeMillis();
		activity = this;
		// Without a coupon, no layout is set and no views are injected, so init must not run.
		if (coupon != null) {
			Mylogger.v("getParcelableExtra",
					"Sale_price:" + coupon.getSale_price());
			Mylogger.v("getParcelableExtra",
					"Sale_price:" + coupon.getConsume_code());
			setContentView(R.layout.use_coupons_activity);
			ViewUtils.inject(this);
			init();
		} else {
			this.finish();
		}
	}

	private void init() {
		tv_top_title.setText("我的优惠券");
		initcontrolView();
	}

	private void initcontrolView() {
		String cardmoney = "", substring = "";
		if (coupon.getGuide() != null && !coupon.getGuide().isEmpty()
				&& !"".equals(coupon.getGuide().get(0))) {
			// Each guide line is numbered and wrapped in breaks. For example, ["A","B"] becomes
			// "<br>1.A<br/><br>2.B<br/>", and cutting five characters leaves
			// "<br>1.A<br/><br>2.B".
			int i = 1;
			for (String s : coupon.getGuide()) {
				cardmoney += "<br>" + (i++) + "." + s + "<br/>";
			}
			// 去掉末尾的<br/>
			substring = cardmoney.substring(0, cardmoney.length() - 5);
		} else {
			// With no guide, or an empty first entry, the section is hidden and substring stays
			// "", so tv_explain gets empty text.
			ll_explain.setVisibility(View.GONE);
		}
		tv_explain.setText(Html.fromHtml(substring));
		// Suitable case 1 means all shops and 2 means one named shop; other values leave the
		// layout text unchanged.
		switch (coupon.getSuitable_case()) {
		case 1:
			tv_shopname.setText("适用于全部商户");
			break;
		case 2:
			tv_shopname.setText("请到" + coupon.getSuitable_shop().getName() + "店");
			break;

		default:
			break;
		}
		// Sets the action button label first, then fills the amount area according to the
		// promotion type.
		showActionText(coupon.getPromotion_type());
		String money;
		// 优惠劵种类 1 = 满减,2 = 折扣,3 = 免费贴膜,4 = 免费洗车,5 = 折扱卷,6 = 代金券,7 = 抵现劵
		switch (coupon.getPromotion_type()) {
		case 1:
			tv_prompt.setVisibility(View.GONE);
			tv_shopname.setVisibility(View.GONE);
			money = "￥" + coupon.getValue();
			// The fraction is dropped only when it is all zeros. For example, "￥5.0" becomes "￥5",
			// while "￥5.5" stays.
			String[] split = money.split("\\.");
			if (split.length > 1 && split[1].matches("0+")) {
				money = split[0];
			}
			tv_coupons_money.setText(money);
			// The threshold line appears only for a non-zero least price, combining the least
			// price with the coupon value.
			if (coupon.getLeast_price() != 0)
				tv_leastprice.setText("(满￥"
						+ StringUtils.isInt(coupon.getLeast_price(), 2) + "立减"
						+ StringUtils.isInt(coupon.getValue(), 2) + ")");
			break;

		case 2:

			tv_prompt.setVisibility(View.GONE);
			tv_shopname.setVisibility(View.GONE);
			// The discount text comes from DateUtil.getDiscount followed by "折".
			money = DateUtil.getDiscount(coupon.getDiscount()) + "折";
			if (money.contains(".")) {
				money = DateUtil.getDiscount(coupon.getDiscount()) + "折";
			}
			tv_coupons_money.setText(money);
			// A max value of -1 leaves the cap line out.
			if (coupon.getMax_value() != -1)
				tv_leastprice.setText("(最多折扣金额￥" + coupon.getMax_value() + ")");

			break;
		// Free items, types 3 and 4, show the coupon title instead of an amount and hide the
		// threshold line.
		case 3:
			tv_leastprice.setVisibility(View.GONE);
			tv_coupons_money.setText(coupon.getTitle());
			break;
		case 4:
			tv_leastprice.setVisibility(View.GONE);
			tv_coupons_money.setText(coupon.getTitle());
			break;
		// Shows the value with an all-zero fraction dropped, as in type 1, but keeps the prompt
		// and shop views visible.
		case 6:

			if (coupon.getLeast_price() != 0)
				tv_leastprice.setText("(满￥"
						+ StringUtils.isInt(coupon.getLeast_price(), 2) + "立减"
						+ StringUtils.isInt(coupon.getValue(), 2) + ")");
			tv_coupons_money.setText(coupon.getTitle());
			money = "￥" + coupon.getValue();
			String[] split2 = money.split("\\.");
			if (split2.length > 1 && split2[1].matches("0+")) {
				money = split2[0];
			}
			tv_coupons_money.setText(money);
			if (coupon.getLeast_price() != 0)
				tv_leastprice.setText("(满￥"
						+ StringUtils.isInt(coupon.getLeast_price(), 2) + "立减"
						+ StringUtils.isInt(coupon.getValue(), 2) + ")");
			break;
		// Type 7 hides the prompt, shop and threshold views and shows only the title.
		case 7:
			tv_prompt.setVisibility(View.GONE);
			tv_shopname.setVisibility(View.GONE);
			tv_leastprice.setVisibility(View.GONE);
			tv_coupons_money.setText(coupon.getTitle());

			break;

		default:
			break;
		}

	}

	/**
	 * 提示付款
	 */

	private void pay_CouponMoney() {
		// The chooser returns an Integer: 1 selects Alipay and any other value WeChat. Both routes
		// send the suitable shop's id, the sale price and the coupon id, so they rely on
		// coupon.getSuitable_shop() being present.
		dialogPayWay = DialogUtil.getPayDialog(UseCouponsActivity.this,
				new OnResultCallBack() {

					@Override
					public void onSuccess(Object object) {
						int rt = (Integer) object;
						// 支付宝支付
						if (rt == 1) {
							dialogPay.show();
							dialogPayWay.dismiss();
							aliPay(coupon.getSuitable_shop().get_id(),
									coupon.getSale_price(), coupon.get_id(),
									device_request_id, device_request_id);

						} else {
							// 微信支付
							payStarted = true;
							if (!msgApi.isWXAppInstalled()) {
								Utils.showToastshort(UseCouponsActivity.this,
										"请安装微信");
								// If WeChat is missing, the chooser stays open so another method
								// can be picked.
								dialogPay.dismiss();
							} else {
								dialogPay.show();
								dialogPayWay.dismiss();
								wxPay(coupon.getSuitable_shop().get_id(),
										coupon.getSale_price(), coupon.get_id(),
										device_request_id, device_request_id);
							}

						}
					}

					@Override
					public void onFailure(int error_code) {

					}
				});
		dialogPayWay.show();
	}

	/**
	 * 支付宝支付
	 */
	private void aliPay(String shop_id, float trade_sum, String coupon_id,
			String device_data_id, String device_request_id) {
		// The server creates the order and returns order_id plus an order_params string for the
		// Alipay SDK; a parse failure closes dialogPay.
		DPUtil.alipayPosPayForCoupon(this, shop_id, trade_sum, coupon_id,
				device_data_id, device_request_id, new OnResultPosCallBack() {

					@Override
					public void onSuccess(Object object) {
						JSONObject result = (JSONObject) object;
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
						// Error code 40014 takes the same path as a completed payment; dialogPay
						// is closed in every failure case.
						if (error_code == 40014) {
							paySuccess();
						}
						if (dialogPay != null) {
							dialogPay.dismiss();
						}
					}

				});
	}

	/**
	 * 微信支付
	 */
	private void wxPay(String shop_id, float trade_sum, String coupon_id,
			String device_data_id, String device_request_id) {
		DPUtil.wxpayPosPayForCoupon(this, shop_id, trade_sum, coupon_id,
				device_data_id, device_request_id, new OnResultPosCallBack() {

					@Override
					public void onSuccess(Object object) {
						try {
							JSONObject result = (JSONObject) object;
							order_id = result.getString("order_id");
							// Here order_params is a JSON object, which Gson maps into OrderParams
							// for sendPayReq.
							JSONObject order_params = result
									.getJSONObject("order_params");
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
						if (error_code == 40014) {
							paySuccess();
						}
						if (dialogPay != null) {
							dialogPay.dismiss();
						}
					}
				});
	}

	/**
	 * Copies the server-supplied signed fields into the reused req, with the timestamp turned into
	 * a string. No result comes back here; onResume checks MimiApplication.payStauts when the
	 * screen returns to the front.
	 */
	private void sendPayReq(OrderParams orderParams) {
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

	/**
	 * PayTask.pay blocks until the payment flow ends, so it runs on a new thread and posts its
	 * result to handler as SDK_PAY_FLAG.
	 */
	private void pay(final String payInfo) {
		Runnable payRunnable = new Runnable() {

			@Override
			public void run() {
				// 构造PayTask 对象
				PayTask alipay = new PayTask(UseCouponsActivity.this);
				// 调用支付接口，获取支付结果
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

	@Override
	protected void onResume() {
		super.onResume();
		MobclickAgent.onResume(this);
		// -100 means no payment result. 0 means success and anything else means failure. The value
		// is reset to -100 once the result is handled.
		if (MimiApplication.payStauts != -100) {
			if (MimiApplication.payStauts == 0) {
				if (dialogPay != null) {
					dialogPay.dismiss();
				}
				if (dialogPayWay != null) {

					dialogPayWay.dismiss();
				}

				// 当点击支付时请求，不能直接再其他页面『true』now 『false』nevel
				if (payStarted) {
					// Cleared so a later resume does not query the same order again. When
					// payStarted is false, a status of 0 is left unchanged.
					payStarted = !payStarted;
					paySuccess();
					MimiApplication.payStauts = -100;
				}
			} else {
				// The failure toast is shown only when dialogPay exists.
				if (dialogPay != null) {
					dialogPay.dismiss();
					Utils.showToastshort(this, "支付失败");
				}
				if (dialogPayWay != null) {
					dialogPayWay.dismiss();
				}
				MimiApplication.payStauts = -100;
			}
		} else {
			// With no result pending, every resume closes any open payment dialogs.
			if (dialogPay != null) {
				dialogPay.dismiss();
			}
			if (dialogPayWay != null) {
				dialogPayWay.dismiss();
			}
		}

	}

	/**
	 * Wired by ViewUtils.inject in onCreate; the action taken depends on the promotion type in
	 * showAction.
	 */
	@OnClick(R.id.rl_tr_coupons)
	private void rl_tr_coupons(View view) {
		showAction();
	}

	/**
	 * 支付成功，公用方法
	 */
	private void paySuccess() {
		// On a successful query, the local coupon is updated and CouponOkActivity gets the coupon,
		// isPayFor true and the saved TradeLog. A failed query adds nothing here, because
		// getOrderSuccess already shows a toast.
		getOrderSuccess(new OnResultCallBack() {
			@Override
			public void onSuccess(Object object) {
				updateCoupon();
				Intent intent = new Intent(activity, CouponOkActivity.class);
				intent.putExtra("isPayFor", true);
				intent.putExtra("coupon", coupon);
				intent.putExtra("tradeLog", (TradeLog) object);
				startActivity(intent);
			}

			@Override
			public void onFailure(int error_code) {
			}
		});
	}

	/**
	 * 不需要支付的优惠券，直接使用
	 */
	private void consumeCoupon(String coupon_id, String consume_code) {
		// Used for free coupons: sends the coupon id and consume code, then passes the server's
		// returned coupon, a local that hides the field, with isPayFor false. updateCoupon still
		// uses the field's id.
		HashMap<String, String> params = new HashMap<>();
		params.put("coupon_id", coupon_id);
		params.put("consume_code", consume_code);
		HttpUtil.get(this, URLS.CAPP_CONSUME_COUPON, params,
				new HttpRequestCallBack() {
					@Override
					public void onSuccess(Object o) {

						try {
							Gson gson = new Gson();
							JSONObject obj = (JSONObject) o;
							JSONObject cooupnObj = obj.getJSONObject("coupon");
							Coupon coupon = gson.fromJson(cooupnObj.toString(),
									Coupon.class);
							updateCoupon();
							Intent intent = new Intent(activity,
									CouponOkActivity.class);
							intent.putExtra("isPayFor", false);
							intent.putExtra("coupon", coupon);
							startActivity(intent);

						} catch (Exception e2) {
							e2.printStackTrace();
						}

					}

					@Override
					public void onFailure(int code, String msg) {
					}
				});

	}

	/**
	 * Each failure calls this again at once with the same callback. For example, with payCount 3,
	 * the first two failures retry and the third resets the count to 0 and shows a toast.
	 */
	private void getOrderSuccess(final OnResultCallBack callBack) {
		DPUtil.getOrderSuccess(this, order_id, new OnResultCallBack() {

			@Override
			public void onSuccess(Object object) {
				try {
					// MimiApplication.orderCheckCount counts failed order queries and is reset on
					// success. On failure the query repeats until the count reaches payCount, then
					// the user is asked to retry.
					MimiApplication.orderCheckCount = 0;
					JSONObject result = (JSONObject) object;
					Gson gson = new Gson();
					JSONObject trade_log = result.getJSONObject("trade_log");
					TradeLog tradeLog = gson.fromJson(trade_log.toString(),
							TradeLog.class);

					// The trade log is saved locally, this activity is finished and the wait
					// dialog closed before the callback receives the TradeLog.
					DaoTradelog dao = new DaoTradelog();

					dao.saveTradeLog(tradeLog);
					UseCouponsActivity.this.finish();
					dialogWaitData.dismiss();
					MimiApplication.orderCheckCount = 0;
					callBack.onSuccess(tradeLog);
				} catch (Exception e) {
					e.printStackTrace();
					dialogWaitData.dismiss();
				}
			}

			@Override
			public void onFailure(int error_code) {
				MimiApplication.orderCheckCount++;
				if (MimiApplication.orderCheckCount < MimiApplication.payCount) {
					getOrderSuccess(callBack);
				} else {
					MimiApplication.orderCheckCount = 0;
					Utils.showToastshort(activity, "请稍后再次点击支付尝试");
					dialogWaitData.dismiss();
				}
			}
		});
	}

	/**
	 * 更新Coupon
	 */
	private void updateCoupon() {

		// Skipped for a blank id. If the local update fails, the list is pulled from the server
		// instead.
		if (!StringUtils.isBlank(coupon.get_id())) {
			DaoCoupon daoCoupon = new DaoCoupon();
			daoCoupon.update(coupon.get_id(), new OnResultCallBack() {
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

	/**
	 * 从服务器拉取优惠券列表
	 */
	private void pullHttpCoupons() {
		// Passes null, 0 and 10 to DPUtil.getHttpCoupon; the result is ignored and only a failure
		// is reported, by a toast.
		DPUtil.getHttpCoupon(activity, null, 0, 10, new OnResultCallBack() {

			@Override
			public void onSuccess(Object object) {
			}

			@Override
			public void onFailure(int error_code) {
				Utils.showToastshort(activity, "请稍后再次尝试");
			}
		});

	}

	@OnClick(R.id.iv_top_left)
	private void back(View v) {
		onBackPressed();
	}

	@Override
	public void onBackPressed() {
		super.onBackPressed();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	@Override
	public void onPause() {
		// Clears the push receiver's listener while the screen is hidden; MobclickAgent.onPause
		// pairs with the call in onResume.
		PushMessageReceiver.setPushMessageReceiver(null);
		super.onPause();
		MobclickAgent.onPause(this);
	}

	/**
	 * Labels match what showAction does for the same coupon: for types 3 and 4, "支付并使用" leads to
	 * payment, "使用" to consumeCoupon and "查看商户" to SuitableCase. Change both methods together.
	 */
	private void showActionText(int promotion_type) {
		switch (promotion_type) {
		case 1:
			tv_coupon_activity.setText("前往购卡");
			break;
		case 2:
			tv_coupon_activity.setText("前往购卡");
			break;
		case 3:
			if (isUsableAtShop(coupon)) {
				if (coupon.getSale_price() > 0) {
					tv_coupon_activity.setText("支付并使用");
				} else {
					tv_coupon_activity.setText("使用");
				}
			} else {
				tv_coupon_activity.setText("查看商户");
			}
			tv_prompt.setText("用微信扫描店内的二维码使用该优惠券");
			break;
		case 4:
			if (isUsableAtShop(coupon)) {

				if (coupon.getSale_price() > 0) {
					tv_coupon_activity.setText("支付并使用");
				} else {
					tv_coupon_activity.setText("使用");
				}
			} else {
				tv_coupon_activity.setText("查看商户");
			}
			tv_prompt.setText("用微信扫描店内的二维码使用该优惠券");
			break;
		case 6:

			tv_coupon_activity.setText("查看商户");
			tv_prompt.setText("用微信扫描店内的二维码使用该优惠券");
			break;
		case 7:
			tv_coupon_activity.setText("查看商户");
			break;

		default:
			break;
		}
	}

	/**
	 * Only types 3 and 4 can pay or consume here, and only when isUsableAtShop agrees; every other
	 * type, including unknown ones, goes to SuitableCase.
	 */
	private void showAction() {
		// 优惠劵种类 1 = 满减,2 = 折扣,3 = 免费贴膜,4 = 免费洗车,5 = 折扱卷,6 = 代金券,7 = 抵现劵
		switch (coupon.getPromotion_type()) {
		case 1:
			SuitableCase();
			break;
		case 2:
			SuitableCase();
			break;
		case 3:
			if (isUsableAtShop(coupon)) {
				if (coupon.getSale_price() > 0) {
					pay_CouponMoney();
				} else {
					consumeCoupon(coupon.get_id(), coupon.getConsume_code());
				}
			} else {
				SuitableCase();
			}
			break;
		case 4:
			if (isUsableAtShop(coupon)) {
				if (coupon.getSale_price() > 0) {
					pay_CouponMoney();
				} else {
					consumeCoupon(coupon.get_id(), coupon.getConsume_code());
				}
			} else {
				SuitableCase();
			}
			break;
		case 6:
			SuitableCase();
			break;
		case 7:
			SuitableCase();
			break;

		default:
			SuitableCase();
			break;
		}
	}

	/**
	 * Case 1 opens MainActivity with "shop" set to 1, case 2 opens ShopDetailActivity for the
	 * suitable shop's id, and other values do nothing.
	 */
	private void SuitableCase() {
		switch (coupon.getSuitable_case()) {
		case 1:
			Utils.startActivity(this, MainActivity.class, "shop", 1);
			break;
		case 2:
			Utils.startActivity(this, ShopDetailActivity.class, "shop_id",
					coupon.getSuitable_shop().get_id());
			break;

		default:
			break;
		}
	}

	// 判断优惠券是否是该商户优惠券
	private boolean isUsableAtShop(Coupon myCoupon) {
		// Compares against the "shop_id" cached in MimiApplication. With no cached shop, only
		// suitable case 1 passes. With one cached, case 1 passes and case 2 passes only on
		// matching ids; for example, cached "s1" and a coupon for "s2" give false.
		boolean flag = true;
		String shop_id = MimiApplication.getCache().getAsString("shop_id");
		// 判断特例，当未选择商店时；
		if (StringUtils.isBlank(shop_id)) {
			if (myCoupon.getSuitable_case() != 1) {
				flag = false;
			} else {
				flag = true;
			}

		} else {
			// 判断一般情况
			// 设置商户限制
			if (myCoupon.getSuitable_case() == 1) {
				flag = true;

			}
			// 设置指定商家
			else if (myCoupon.getSuitable_case() == 2) {
				if (!shop_id.equals(myCoupon.getSuitable_shop().get_id()))
					flag = false;
			}
			// 以上均不满足情况，flag=false
			else {
				flag = false;
			}
		}
		return flag;
	}

}
