/*
 * Confirms paying for a business with a member card. onCreate takes the card, business, QR code id
 * and car-type flag from the intent, builds a request id and fills the view. Choosing a car type
 * in a dialog posts a CARTYPE message to handler, which updates the label and calls changeBusines;
 * that copies the matching tier's price, id and name into business and redraws the amount.
 * Confirming checks the balance locally, then sends the trade by HTTP; a successful response, or
 * error 40014, leads to TransactionOkActivity.
 */
package com.elmerio.xicheclient.ui.activity;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.elmerio.xicheclient.R;
import com.elmerio.xicheclient.bean.Business;
import com.elmerio.xicheclient.bean.CarType;
import com.elmerio.xicheclient.bean.Created;
import com.elmerio.xicheclient.bean.TradeLog;
import com.elmerio.xicheclient.bean.UserCard;
import com.elmerio.xicheclient.constant.ConstantVariable;
import com.elmerio.xicheclient.constant.URLS;
import com.elmerio.xicheclient.dao.DaoUserCard;
import com.elmerio.xicheclient.inter.HttpRequestCallBack;
import com.elmerio.xicheclient.inter.OnResultCallBack;
import com.elmerio.xicheclient.utils.DialogUtil;
import com.elmerio.xicheclient.utils.HttpUtil;
import com.elmerio.xicheclient.utils.Sputil;
import com.elmerio.xicheclient.utils.StringUtils;
import com.elmerio.xicheclient.utils.Utils;
import com.umeng.analytics.MobclickAgent;

import java.util.HashMap;

import org.json.JSONObject;

/**
 * 交易 - 确认交易
 */
public class TransactionActivity extends BaseActivity {
	@ViewInject(R.id.tv_top_title)
	private TextView tv_top_title;
	@ViewInject(R.id.tv_balance)
	private TextView tv_balance;
	@ViewInject(R.id.tv_card_name) // 现金卡名称
	private TextView tv_card_name;
	@ViewInject(R.id.tv_shop_name)
	private TextView tv_shop_name;
	@ViewInject(R.id.tv_businesstype)
	private TextView tv_businesstype;
	@ViewInject(R.id.tv_trade_sum)
	private TextView tv_trade_sum;
	@ViewInject(R.id.tv_button)
	private TextView tv_button;
	@ViewInject(R.id.view_cartype)
	private View view_cartype;
	@ViewInject(R.id.ll_cartype)
	private LinearLayout ll_cartype;
	@ViewInject(R.id.tv_cartype)
	private TextView tv_cartype;

	/**
	 * Both come from intent extras and are used without null checks; business is changed in place
	 * by changeBusines, and its values are what controlTrade sends.
	 */
	private UserCard userCard;
	private Business business;
	private Activity activity;
	private boolean isCarType;
	private String qrcode_id;
	/**
	 * Built once per activity instance, so repeated confirm taps on the same screen send the same
	 * id.
	 */
	private String device_request_id; // 客户端请求唯一标识
	private Context context;
	// 车型
	private static final int CARTYPE = 1;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.transaction_activity);
		ViewUtils.inject(this);
		qrcode_id = getIntent().getStringExtra("qrcode_id");
		// The app id followed by the current time in milliseconds.
		device_request_id = ConstantVariable.appid + System.currentTimeMillis();
		// A missing or blank QR code id is replaced by a random 10-character string, so the
		// parameter is never empty.
		if (StringUtils.isBlank(qrcode_id)) {
			qrcode_id = StringUtils.getRandomString(10);
		}
		activity = this;
		context = this;
		// Defaults to true, so the car-type row shows when the extra is absent.
		isCarType = getIntent().getBooleanExtra("isCarType", true);
		userCard = getIntent().getParcelableExtra("user_card");
		business = getIntent().getParcelableExtra("business");
		initView();
	}

	private void initView() {
		String ss = "";
		// A value of 0 marks a count card and shows remaining uses; any other value shows the
		// money balance.
		if (userCard.getShop_card().getIs_rechargeable() == 0) {
			ss = userCard.getBalance_quantity() + "次";
		} else {
			ss = "￥" + userCard.getBalance();
		}
		tv_balance.setText(ss); // 余额
		tv_card_name.setText(userCard.getShop_card().getName()); // 名称
		tv_button.setText("确认交易");
		tv_top_title.setText("确认交易");

		if (isCarType) {
			// 显示选择车型
			view_cartype.setVisibility(View.VISIBLE);
			ll_cartype.setVisibility(View.VISIBLE);
		} else {
			// 隐藏
			view_cartype.setVisibility(View.GONE);
			ll_cartype.setVisibility(View.GONE);
		}

		ll_cartype.setOnClickListener(new View.OnClickListener() {// 车型
					@Override
					public void onClick(View v) {
						showCartyle();
					}
				});
		// Only restores the label from the saved "cartype" preference; business keeps the price
		// from the intent until a type is picked in the dialog.
		showCarType();

		controlUserCardView();
	}

	private void showCartyle() {
		DialogUtil.setUpCarTypeDialog(activity, userCard,
				new OnResultCallBack() {

					@Override
					public void onSuccess(Object object) {
						// The dialog's result travels as msg.obj and is cast to String in handler;
						// a failure from the dialog is ignored.
						handler.obtainMessage(CARTYPE, object).sendToTarget();
					}

					@Override
					public void onFailure(int error_code) {

					}
				}).show();

	}

	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case CARTYPE:// 车型
				// The label changes only for the four known names, but changeBusines runs in every
				// case, even for null.
				String sseString = (String) msg.obj;
				if (sseString != null) {
					if (sseString.equals("轿车")) {// 轿车
						tv_cartype.setText(sseString);
					} else if (sseString.equals("紧凑SUV")) {
						tv_cartype.setText(sseString);
					} else if (sseString.equals("普通SUV")) {
						tv_cartype.setText(sseString);
					} else if (sseString.equals("MPV及更大")) {
						tv_cartype.setText(sseString);
					}
				}
				// 选择交易的洗车业务改变
				changeBusines();
				break;
			}
		}
	};

	/**
	 * 洗车业务改变
	 */
	private void changeBusines() {

		// The card's car_types and the tier picked below are dereferenced without checks.
		CarType car_types = userCard.getShop_card().getCar_types();
		String sseString = Sputil.getString(context, "cartype");
		// If the preference is missing or matches no tier, business is left as is, but the view is
		// still redrawn.
		if (sseString != null) {
			if (sseString.equals("轿车")) {// 轿车

				business.setPrice(car_types.getCar().getPrice());
				business.set_id(car_types.getCar().getShop_business_id());
				business.setName(car_types.getCar().getShop_business_name());

			} else if (sseString.equals("紧凑SUV")) {// 紧凑SUV

				business.setPrice(car_types.getSuv5().getPrice());
				business.set_id(car_types.getSuv5().getShop_business_id());
				business.setName(car_types.getSuv5().getShop_business_name());
			} else if (sseString.equals("普通SUV")) {// 普通SUV

				business.setPrice(car_types.getSuv7().getPrice());
				business.set_id(car_types.getSuv7().getShop_business_id());
				business.setName(car_types.getSuv7().getShop_business_name());

			} else if (sseString.equals("MPV及更大")) {// mpv

				business.setPrice(car_types.getMpv().getPrice());
				business.set_id(car_types.getMpv().getShop_business_id());
				business.setName(car_types.getMpv().getShop_business_name());

			}
		}

		controlUserCardView();
	}

	private void showCarType() {
		String sseString = Sputil.getString(context, "cartype");
		if (sseString != null) {
			if (sseString.equals("轿车")) {// 轿车

				tv_cartype.setText(sseString);

			} else if (sseString.equals("紧凑SUV")) {

				tv_cartype.setText(sseString);
			} else if (sseString.equals("普通SUV")) {

				tv_cartype.setText(sseString);
			} else if (sseString.equals("MPV及更大")) {

				tv_cartype.setText(sseString);
			}
		}
	}

	/**
	 * Redraws the shop name, business name and amount from the current userCard and business.
	 */
	private void controlUserCardView() {
		// 显示会员卡
		if (userCard.getShop_card() != null
				&& userCard.getShop_card().getShop() != null) {
			tv_shop_name.setText(userCard.getShop_card().getShop().getName());
		}
		tv_businesstype.setText(business.getName());
		// Count cards always show "1次", whatever the business price.
		if (userCard.getShop_card().getIs_rechargeable() == 1) {
			tv_trade_sum.setText("¥" + business.getPrice());
		} else {
			tv_trade_sum.setText(1 + "次");
		}
	}

	@OnClick({ R.id.ll_back })
	private void back(View view) {
		finish();
	}

	@OnClick({ R.id.tv_button })
	private void confirm_ok(View view) {
		controlTrade();
	}

	/**
	 * 确认交易
	 */
	private void controlTrade() {
		// Example: price 30 with balance 25 shows the toast and sends nothing; a count card is
		// blocked only when 0 or fewer uses remain.
		if (userCard.getShop_card().getIs_rechargeable() == 1) {
			if (business.getPrice() > userCard.getBalance()) {
				Utils.showToastshort(this, "余额不足");
				return;
			}
		} else {
			if (userCard.getBalance_quantity() <= 0) {
				Utils.showToastshort(this, "余额不足");
				return;
			}
		}

		String urlString = "";
		// A business whose description is "other_business" goes to the other trade endpoint.
		if ("other_business".equals(business.getDescription())) {
			urlString = URLS.CAPP_TRADE_OTHERS;
		} else {
			urlString = URLS.CAPP_TRADE;
		}
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("shop_id", userCard.getShop_card().getShop().get_id());
		params.put("qrcode_id", qrcode_id);
		params.put("business_id", business.get_id());
		params.put("user_card_id", userCard.get_id());
		// The business price is sent as trade_sum for count cards too.
		params.put("trade_sum", business.getPrice() + "");
		params.put("business_name", business.getName());
		params.put("device_request_id", device_request_id);
		// Dismissed in both callbacks, so the wait dialog never outlives the request.
		final Dialog dialog = DialogUtil.getWaitDialog(this, "交易中");
		dialog.show();
		HttpUtil.get(this, urlString, params,
				new HttpRequestCallBack() {

					@Override
					public void onSuccess(Object o) {
						dialog.dismiss();
						controlSuccess(o);
					}

					@Override
					public void onFailure(int error_code,
							String error_message) {
						DaoUserCard daoUserCard = new DaoUserCard();
						dialog.dismiss();
						// Only this error code goes on; every other failure just closes the dialog
						// with no message.
						if (error_code == 40014) {
							// Saves the local userCard as it was before the trade, not a copy from
							// the server.
							if (daoUserCard.updateUserCard(userCard)) {
								Intent intent = new Intent(
										TransactionActivity.this,
										TransactionOkActivity.class);
								intent.putExtra("type", 0);
								// This log is built on the device, with no order or shop card set,
								// so the success screen leaves the order number blank and does not
								// set the shop name.
								TradeLog tradeLog = new TradeLog();
								tradeLog.setSummary(business.getName());
								if (userCard.getShop_card()
										.getIs_rechargeable() == 1) {
									tradeLog.setTrade_sum(business.getPrice());
								} else {
									tradeLog.setQuantity_sum(1);
								}
								Created created = new Created();
								// Converted to seconds to match the getSec values used elsewhere.
								created.setSec(System.currentTimeMillis() / 1000);
								tradeLog.setCreated(created);
								intent.putExtra("tradeLog", tradeLog);
								startActivity(intent);
							}
						}
					}
				});
	}

	/**
	 * Expects a JSON string holding "user_card" and "trade_log" objects, and maps each with Gson.
	 */
	private void controlSuccess(Object o) {
		DaoUserCard daoUserCard = new DaoUserCard();
		try {
			Gson gson = new Gson();
			JSONObject jsonobj = new JSONObject(o.toString());
			UserCard uCard = gson
					.fromJson(jsonobj.getJSONObject("user_card").toString(),
							UserCard.class);
			TradeLog tradeLog = gson.fromJson(jsonobj
					.getJSONObject("trade_log").toString(), TradeLog.class);
			// Copies the card's shop card onto the trade log so the success screen can show the
			// shop name.
			tradeLog.setShop_card(uCard.getShop_card());
			// The success screen opens only if the card is saved; any parse error is printed and
			// the user stays on this screen.
			if (daoUserCard.updateUserCard(uCard)) {
				Intent intent = new Intent(this, TransactionOkActivity.class);
				intent.putExtra("type", 0);
				intent.putExtra("tradeLog", tradeLog);
				startActivity(intent);
			}

		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	public void onBackPressed() {
		super.onBackPressed();
	}

	@Override
	public void onResume() {
		super.onResume();
		MobclickAgent.onResume(this); // 友盟
	}

	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPause(this); // 友盟
	}
}
