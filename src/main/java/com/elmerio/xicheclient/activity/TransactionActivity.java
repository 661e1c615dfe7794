/*
 * Confirms a trade for a user card and a business passed in as intent extras, then sends it to the
 * server. initView fills shop, business, price, car-type and balance hints from the card, and
 * requests the other usable cards for the same business and shop. When they arrive, handler
 * message 1 decides whether switching cards is offered. Picking another card in the dialog
 * replaces userCard, copies that card's price for the business and redraws the view. The confirm
 * button checks the balance and calls the trade API; on success, or on error code 40014, it
 * updates the stored card and opens TransactionOkActivity.
 */
package com.elmerio.xicheclient.activity;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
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
import com.elmerio.xicheclient.inter.HttpRequestCallBack;
import com.elmerio.xicheclient.inter.OnResultCallBack;
import com.elmerio.xicheclient.utils.DialogUtil;
import com.elmerio.xicheclient.utils.HttpUtil;
import com.elmerio.xicheclient.utils.IncludeViewShowUtil;
import com.elmerio.xicheclient.utils.Mylogger;
import com.elmerio.xicheclient.utils.StringUtils;
import com.elmerio.xicheclient.utils.Utils;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONObject;

/**
 * 交易确认界面
 */
public class TransactionActivity extends BaseActivity {

	/* ---------- top ----------- */

	// top 标题栏
	@ViewInject(R.id.tv_top_title)
	private TextView tv_top_title;

	// top 返回
	@ViewInject(R.id.ll_back)
	private LinearLayout ll_back;

	/* ---------- top ----------- */

	/* ---------- tr ----------- */

	// 扫描到的商户名称控件
	@ViewInject(R.id.tv_scancode_shop_name)
	private TextView tv_scancode_shop_name;

	// 扫描到的业务控件
	@ViewInject(R.id.tv_scancode_business_typetype)
	private TextView tv_scancode_business_typetype;

	// 扫描到的价格
	@ViewInject(R.id.tv_scancode_trade_sum)
	private TextView tv_scancode_trade_sum;

	// item1
	@ViewInject(R.id.tv_item_type)
	private TextView tv_item_type;

	// 用户卡
	@ViewInject(R.id.include_usercard)
	private View include_usercard;

	// 其余用户卡
	@ViewInject(R.id.rl_pay_bycard)
	private RelativeLayout rl_pay_bycard;

	// 提示信息1
	@ViewInject(R.id.tv_description_1)
	private TextView tv_description_1;

	// 提示信息2
	@ViewInject(R.id.tv_description_2)
	private TextView tv_description_2;

	// 其余用户卡图标
	@ViewInject(R.id.iv_ico_other)
	private ImageView iv_ico_other;

	// 确认交易
	@ViewInject(R.id.tv_button)
	private TextView tv_button;

	// 背景布局
	@ViewInject(R.id.layout_usercard_bac)
	private RelativeLayout layout_usercard_bac;

	/* ---------- tr ----------- */

	private String qrcode_id;

	/**
	 * Built once in onCreate from the app id and the current time in millis, so every confirm tap
	 * on this screen sends the same value.
	 */
	private String device_request_id;// 设备请求ID

	/**
	 * Starts as the card from the intent and is replaced when another card is picked; all views
	 * and the trade request read it.
	 */
	private UserCard userCard;
	/**
	 * Null until the lookup succeeds, and stays null if it fails or returns null; handler case 1
	 * treats null like an empty list.
	 */
	private ArrayList<UserCard> useAbleUserCards;
	private String order_id;

	/**
	 * The intent business; its price is overwritten when a card is switched, so the price sent is
	 * the chosen card's price for this business.
	 */
	private Business business;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.transaction_activity);
		ViewUtils.inject(this);

		// 扫描码本身的ID
		qrcode_id = getIntent().getStringExtra("qrcode_id");
		// Made once per screen, not once per request.
		device_request_id = ConstantVariable.appid + System.currentTimeMillis();
		// A missing or blank qrcode extra is replaced by StringUtils.getRandomString(10), so the
		// request always carries a qrcode_id.
		if (StringUtils.isBlank(qrcode_id)) {
			qrcode_id = StringUtils.getRandomString(10);
		}

		// Both extras are dereferenced without null checks in initView and controlTrade, so
		// callers must supply them.
		userCard = getIntent().getParcelableExtra("user_card");
		business = getIntent().getParcelableExtra("business");
		initView();

	}

	/**
	 * 初始化界面
	 */
	private void initView() {
		tv_top_title.setText("确认交易");
		tv_button.setText("确认交易");
		tv_item_type.setText("更换");
		// 设置隐藏其余用户卡
		rl_pay_bycard.setVisibility(View.INVISIBLE);
		// Starts unclickable; handler case 1 enables it only when other cards are available.
		layout_usercard_bac.setClickable(false);
		// The view is drawn first, then the async lookup runs that may enable switching.
		controlUserCardView();
		controlUseAbleUserCard();
	}

	/**
	 * 转换可用的用户卡
	 */
	private void controlUseAbleUserCard() {
		// The lookup needs the shop id, so it is skipped when the card has no shop card or shop,
		// and switching then stays disabled.
		if (userCard.getShop_card() != null && userCard.getShop_card().getShop() != null) {
			Mylogger.d("userCards", "userCards:" + userCard.getShop_card().getShop().get_id());
			new UserCard().getUserCardsByBusinessAndShop(business.get_id(), userCard.getShop_card()
					.getShop().get_id(), new OnResultCallBack() {

				@Override
				public void onSuccess(Object object) {
					if (object != null) {
						useAbleUserCards = (ArrayList<UserCard>) object;
					}
					// Sent even when the result is null, so the handler still sets the switch
					// controls.
					handler.sendEmptyMessage(1);
				}

				@Override
				public void onFailure(int error_code) {
				}
			});
		}
	}

	private void controlUserCardView() {

		if (userCard.getShop_card() != null && userCard.getShop_card().getShop() != null) {
			tv_scancode_shop_name.setText(userCard.getShop_card().getShop().getName());
		}
		tv_scancode_business_typetype.setText(business.getName());

		// Rechargeable flag 1 shows the business price as money; any other flag shows one use.
		if (userCard.getShop_card().getIs_rechargeable() == 1) {
			tv_scancode_trade_sum.setText("¥" + business.getPrice());
		} else {
			tv_scancode_trade_sum.setText("1次");
		}

		IncludeViewShowUtil.userCard(this, include_usercard, userCard);

		// Collects the name of each unsupported car type followed by '/', then strips the last
		// slash. For example, if only the SUV7 and MPV entries lack support, the text built is
		// 普通SUV/MPV及更大/ and 普通SUV/MPV及更大 is shown. A missing CarType object counts as supporting
		// none.
		String unsupportcartype = "";
		CarType carType = userCard.getShop_card().getCar_types();
		if (carType == null) {
			carType = new CarType();
		}
		// A type counts as supported only when its entry exists and is_support is 1.
		if (!(carType.getCar() != null && carType.getCar().getIs_support() == 1)) {
			unsupportcartype += "轿车/";
		}
		if (!(carType.getSuv5() != null && carType.getSuv5().getIs_support() == 1)) {
			unsupportcartype += "紧凑SUV/";
		}
		if (!(carType.getSuv7() != null && carType.getSuv7().getIs_support() == 1)) {
			unsupportcartype += "普通SUV/";
		}
		if (!(carType.getMpv() != null && carType.getMpv().getIs_support() == 1)) {
			unsupportcartype += "MPV及更大/";
		}
		// An empty string means every type is supported.
		if (StringUtils.isBlank(unsupportcartype)) {
			tv_description_1.setText("1.该卡支持所有车型");
		} else {
			tv_description_1.setText("1.该卡不支持车型："
					+ unsupportcartype.substring(0, unsupportcartype.length() - 1));
		}

		// The second hint depends on whether other businesses are permitted and whether the card
		// is rechargeable; only the permitted-and-rechargeable case says the balance can be used
		// elsewhere.
		if (userCard.getShop_card().getOptions().is_permit_other_businesses()) {
			if (userCard.getShop_card().getIs_rechargeable() == 1) {
				tv_description_2.setText("2.该卡为储值卡,其它业务也可使用卡内余额");
			} else {
				tv_description_2.setText("2.该卡为次卡,其它业务不可使用卡内余额");
			}
		} else {
			if (userCard.getShop_card().getIs_rechargeable() == 1) {
				tv_description_2.setText("2.该卡为储值卡,其它业务不可使用卡内余额");
			} else {
				tv_description_2.setText("2.该卡次卡,其它业务不可使用卡内余额");
			}
		}
		iv_ico_other.setVisibility(View.GONE);
		ll_back.setClickable(true);
		// setOnClickListener makes a view clickable, so the current state is saved here and
		// restored after the listeners are set, keeping what handler case 1 decided.
		boolean usercardClickable = layout_usercard_bac.isClickable();
		rl_pay_bycard.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				controlUserCardSelete();
			}
		});
		layout_usercard_bac.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				controlUserCardSelete();
			}
		});
		layout_usercard_bac.setClickable(usercardClickable);
	}

	@OnClick(R.id.ll_back)
	private void back(View view) {
		finish();
	}

	private Handler handler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 1:
				// Switching is offered only when at least one usable card differs from the current
				// one: an empty list, or a single entry with the current card's id, hides the row.
				if (useAbleUserCards == null || useAbleUserCards.isEmpty()) {
					rl_pay_bycard.setVisibility(View.INVISIBLE);
					layout_usercard_bac.setClickable(false);
				} else {
					if (useAbleUserCards.size() == 1
							&& useAbleUserCards.get(0).get_id().equals(userCard.get_id())) {
						rl_pay_bycard.setVisibility(View.INVISIBLE);
						layout_usercard_bac.setClickable(false);
					} else {
						rl_pay_bycard.setVisibility(View.VISIBLE);
						layout_usercard_bac.setClickable(true);
					}
				}
				break;
			}
		}
	};

	@OnClick(R.id.tv_button)
	private void confirmation_ok(View view) {
		controlTrade();
	}

	private void controlTrade() {
		// Rechargeable cards need a balance of at least the price; count cards need at least one
		// remaining use. For example, price 30 with balance 25 stops here with a toast.
		if (userCard.getShop_card().getIs_rechargeable() == 1) {
			// 判断余额是否够使用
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
		String url;
		// A business whose description is "other_business" goes to the separate other-trade
		// endpoint.
		if ("other_business".equals(business.getDescription())) {
			url = URLS.API_TRADE_OTHERS;
		} else {
			url = URLS.API_TRADE;
		}
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("shop_id", userCard.getShop_card().getShop().get_id());
		params.put("qrcode_id", qrcode_id);
		params.put("business_id", business.get_id());
		params.put("user_card_id", userCard.get_id());
		// This is the price possibly replaced in controlUserCardSelete for the chosen card.
		params.put("trade_sum", business.getPrice() + "");
		params.put("business_name", business.getName());
		params.put("device_request_id", device_request_id);
		// Both callbacks dismiss the wait dialog before any further handling.
		final Dialog dialog = DialogUtil.getWaitDialog(this, "交易中");
		dialog.show();
		HttpUtil.get(this, url, params, new HttpRequestCallBack() {

			@Override
			public void onSuccess(Object o) {
				dialog.dismiss();
				controlSuccess(o);
			}

			@Override
			public void onFailure(int error_code, String error_message) {
				dialog.dismiss();
				// Error 40014 leads to the same result screen: the local card is updated and a
				// TradeLog is built locally, with the price for rechargeable cards or a quantity
				// of 1 otherwise. Any other error code only closes the dialog.
				if (error_code == 40014) {
					if (userCard.updateUserCard(userCard)) {// 先跟新成功
						Intent intent = new Intent(TransactionActivity.this,
								TransactionOkActivity.class);
						intent.putExtra("type", 0);
						TradeLog tradeLog = new TradeLog();
						tradeLog.setSummary(business.getName());
						if (userCard.getShop_card().getIs_rechargeable() == 1) {
							tradeLog.setTrade_sum(business.getPrice());
						} else {
							tradeLog.setQuantity_sum(1);
						}
						Created created = new Created();
						// Seconds, matching the getSec value that TransactionOkActivity formats.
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
	 * Expects a JSON body with user_card and trade_log objects; any parse failure is caught and
	 * printed, leaving the user on this screen.
	 */
	private void controlSuccess(Object o) {
		try {
			Gson gson = new Gson();
			JSONObject result = new JSONObject(o.toString());
			// This local userCard shadows the field; the field still holds the card shown here,
			// whose shop card is copied onto the log below.
			UserCard userCard = gson.fromJson(result.getJSONObject("user_card").toString(),
					UserCard.class);
			TradeLog tradeLog = gson.fromJson(result.getJSONObject("trade_log").toString(),
					TradeLog.class);
			// Attaching the shop card lets the result screen show the shop name and choose between
			// the money and count units.
			tradeLog.setShop_card(this.userCard.getShop_card());

			// The result screen opens only when updateUserCard returns true.
			if (userCard.updateUserCard(userCard)) {// 先跟新成功
				Intent intent = new Intent(this, TransactionOkActivity.class);
				intent.putExtra("type", 0);
				intent.putExtra("tradeLog", tradeLog);
				startActivity(intent);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * 选中用户卡
	 */
	private void controlUserCardSelete() {
		// useAbleUserCards comes from the lookup; the triggers are clickable only after handler
		// case 1 found other cards.
		DialogUtil.userCardSelectDialog(TransactionActivity.this, useAbleUserCards,
				new OnResultCallBack() {
					@Override
					public void onSuccess(Object object) {
						UserCard uc = (UserCard) object;
						ArrayList<Business> businesses = (ArrayList<Business>) uc.getShop_card()
								.getBusinesses();
						// The picked card is accepted only if its shop card lists the current
						// business by id. In that case its price for that business replaces the
						// current price and the view is redrawn. A card without that business
						// leaves the selection unchanged.
						for (int i = 0; i < businesses.size(); i++) {
							if (business.get_id().equals(businesses.get(i).get_id())) {
								userCard = uc;
								business.setPrice(businesses.get(i).getPrice());
								controlUserCardView();
								break;
							}
						}
					}

					@Override
					public void onFailure(int error_code) {
					}
				}).show();
	}

	@Override
	public void onBackPressed() {
		super.onBackPressed();
	}

	@Override
	public void onResume() {
		super.onResume();
		// Umeng session tracking is paired between onResume and onPause.
		MobclickAgent.onResume(this);
	}

	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}

}
