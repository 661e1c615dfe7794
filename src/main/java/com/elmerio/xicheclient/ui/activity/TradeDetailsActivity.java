/*
 * Shows the details of one trade record passed in the intent under "tradeLog", and closes at once
 * if none is given. init fills the fixed fields. For a trade made without a user card, it hides
 * the card panel and description and shows the amount directly. For a card trade, it looks the
 * card up through DaoUserCard; the callback posts code 0 or 1 to handler, so controlUserCard or
 * the failure toast runs on the handler's thread. Until that lookup succeeds, the amount field
 * stays empty.
 */
package com.elmerio.xicheclient.ui.activity;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Html;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.elmerio.xicheclient.R;
import com.elmerio.xicheclient.bean.TradeLog;
import com.elmerio.xicheclient.bean.UserCard;
import com.elmerio.xicheclient.dao.DaoUserCard;
import com.elmerio.xicheclient.inter.OnResultCallBack;
import com.elmerio.xicheclient.utils.DateUtil;
import com.elmerio.xicheclient.utils.IncludeUserCradsUtil;
import com.elmerio.xicheclient.utils.NotificationUtil;
import com.elmerio.xicheclient.utils.Utils;
import com.umeng.analytics.MobclickAgent;

/**
 * 交易流水-详情
 */
public class TradeDetailsActivity extends BaseActivity {
	@ViewInject(R.id.tv_top_title)
	private TextView tv_top_title;
	@ViewInject(R.id.include_usercard)
	private View include_usercard;
	@ViewInject(R.id.tv_order_barcode)
	private TextView tv_order_barcode;
	@ViewInject(R.id.tv_shop_name)
	private TextView tv_shop_name;
	@ViewInject(R.id.tv_business_name)
	private TextView tv_business_name;
	@ViewInject(R.id.tv_business_type)
	private TextView tv_business_type;
	@ViewInject(R.id.tv_tr_created)
	private TextView tv_tr_created;
	@ViewInject(R.id.tv_trade_sum)
	private TextView tv_trade_sum;
	@ViewInject(R.id.tv_describe)
	private TextView tv_describe;
	@ViewInject(R.id.rl_usercard)
	private RelativeLayout rl_usercard;
	@ViewInject(R.id.rl_pay_bycard)
	private RelativeLayout rl_pay_bycard;

	/**
	 * Set only by the DAO success callback and read by controlUserCard; stays null for trades
	 * without a card.
	 */
	private UserCard userCard;
	private TradeLog tradeLog;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.trade_details_activity);
		ViewUtils.inject(this);

		tradeLog = (TradeLog) getIntent().getParcelableExtra("tradeLog");
		// Runs before the null check, so notification 2 is cleared even when the screen closes
		// straight away.
		NotificationUtil.deleteById(2);
		// Every line in init dereferences tradeLog, so without it the screen cannot be filled.
		if (tradeLog == null) {
			finish();
		} else {
			init();
		}

	}

	private void init() {
		tv_top_title.setText("交易记录详情");
		// The chained getters expect the order and the trade user's shop to be present in the log.
		tv_order_barcode.setText(tradeLog.getOrder().getBarcode());
		tv_shop_name.setText(tradeLog.getTrade_user().getShop().getName());
		tv_business_name.setText(tradeLog.getSummary());
		// Any trade type not listed below keeps this empty string, so the type label shows blank.
		String typeString = "";
		switch (tradeLog.getTrade_type()) {
		case 1:// 充值

			typeString = "<font color=\"#ff7300\">充值</font>";
			break;
		case 10:// 交易

			typeString = "<font color=\"#06a863\">交易</font>";
			break;
		case 11:// 现金交易

			typeString = "<font color=\"#06a863\">现金交易</font>";
			break;
		case 4:// 现金收入

			typeString = "<font color=\"#06a863\">现金收入</font>";
			break;
		case 101:// 撤销交易
			typeString = "<font color=\"#ff7300\">撤销交易</font>";
			break;
		default:
			break;
		}
		// fromHtml turns the font tags into coloured text, orange or green by case.
		tv_business_type.setText(Html.fromHtml(typeString));
		// The log's created seconds are formatted with the given pattern.
		tv_tr_created.setText(DateUtil.interceptDateStrPhp(tradeLog
				.getCreated().getSec(), "yyyy-MM-dd HH:mm:ss"));

		if (tradeLog.getUser_card() == null) {// 非会员卡交易
			include_usercard.setVisibility(View.GONE);
			tv_describe.setVisibility(View.GONE);
			// Math.abs drops the sign, so a stored -25 is shown as ¥25.
			tv_trade_sum.setText("¥" + Math.abs(tradeLog.getTrade_sum()));
		} else {// 会员卡交易
			// On lookup failure only a toast appears; the amount and card panel are left unfilled.
			new DaoUserCard().getUserCardById(
					tradeLog.getUser_card().get_id(), new OnResultCallBack() {

						@Override
						public void onSuccess(Object object) {
							userCard = (UserCard) object;
							handler.sendEmptyMessage(0);
						}

						@Override
						public void onFailure(int error_code) {
							handler.sendEmptyMessage(1);
						}
					});
		}
	}

	/**
	 * Created in a field initializer, so it handles messages on the thread that built the
	 * activity; code 0 means the card was loaded, code 1 means the lookup failed.
	 */
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 0:
				controlUserCard();
				break;
			case 1:
				Utils.showToastshort(TradeDetailsActivity.this, "会员卡信息获取失败");
				break;
			default:
				break;
			}
		}
	};

	private void controlUserCard() {
		// A null result from the DAO leaves the screen unchanged.
		if (userCard != null) {
			// Rechargeable cards show the money amount; any other card shows a fixed "1次",
			// whatever the log holds.
			if (userCard.getShop_card().getIs_rechargeable() == 1) {
				tv_trade_sum
						.setText("¥" + Math.abs(tradeLog.getTrade_sum()));
			} else {
				tv_trade_sum.setText(1 + "次");
			}
			IncludeUserCradsUtil.userCard(TradeDetailsActivity.this,
					include_usercard, userCard);
			// The pay-by-card row is hidden, the card row stops taking clicks, and the pay row
			// gets a listener that does nothing.
			rl_pay_bycard.setVisibility(View.INVISIBLE);
			rl_usercard.setClickable(false);
			rl_pay_bycard.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
				}
			});
		}
	}

	@OnClick({ R.id.ll_back })
	private void back(View view) {
		this.finish();
	}

	@Override
	public void onResume() {
		super.onResume();
		// Analytics session tracking, paired with onPause below.
		MobclickAgent.onResume(this); // 友盟
	}

	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPause(this); // 友盟
	}

}
