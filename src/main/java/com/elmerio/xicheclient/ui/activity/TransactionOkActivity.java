/*
 * Shows the result of a trade from the intent extras "type" (default 0) and "tradeLog".
 * initcontrolView reports the log's uuid, then fills the fields only when type is 0 and a log is
 * present. Every exit path goes through onBackPressed: the OK button, the system back key and
 * onPause. That means the screen closes whenever it loses the foreground.
 */
package com.elmerio.xicheclient.ui.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.elmerio.xicheclient.R;
import com.elmerio.xicheclient.application.MimiApplication;
import com.elmerio.xicheclient.bean.TradeLog;
import com.elmerio.xicheclient.utils.DPUtil;
import com.elmerio.xicheclient.utils.DateUtil;
import com.umeng.analytics.MobclickAgent;

/**
 * 交易 - 成功界面
 */
public class TransactionOkActivity extends BaseActivity {

	@ViewInject(R.id.tv_top_title)
	private TextView tv_top_title;
	@ViewInject(R.id.tv_tr_order_id)
	private TextView tv_tr_order_id;
	@ViewInject(R.id.tv_tr_shop)
	private TextView tv_tr_shop;
	@ViewInject(R.id.tv_tr_shop_time)
	private TextView tv_tr_shop_time;
	@ViewInject(R.id.tv_tr_shop_type)
	private TextView tv_tr_shop_type;
	@ViewInject(R.id.tv_tr_shop_money)
	private TextView tv_tr_shop_money;
	@ViewInject(R.id.tv_top_share)
	private TextView tv_top_share;

	@ViewInject(R.id.tv_trade_sum_type) // 交易金额单位
	private TextView tv_trade_sum_type;
	private int type; // 0 交易
	private TradeLog tradeLog;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.transaction_ok_activity);
		ViewUtils.inject(this);
		type = getIntent().getIntExtra("type", 0);
		tradeLog = getIntent().getParcelableExtra("tradeLog");
		init();
	}

	private void init() {
		initcontrolView();
	}

	private void initcontrolView() {
		if (tradeLog != null) {
			// Runs for any non-null log, before the type check.
			DPUtil.iGetUiSaveTradeLog(this, tradeLog.getUuid());// 成功
		}
		tv_top_title.setText("交易成功");
		tv_top_share.setVisibility(View.INVISIBLE);
		if (type == 0 && tradeLog != null) {
			// Logs built on the device carry no order, so the order line is left empty.
			if (tradeLog.getOrder() == null) {
				tv_tr_order_id.setText("");
			} else {
				tv_tr_order_id.setText("订单编号: "
						+ tradeLog.getOrder().getBarcode());
			}
			tv_tr_shop_type.setText("交易项目: " + tradeLog.getSummary());
			tv_tr_shop_time.setText(DateUtil.interceptDateStrPhp(
					tradeLog.getCreated().getSec(), "yyyy-MM-dd HH:mm:ss"));
			// Without a shop card, the shop name view keeps its layout text.
			if (tradeLog.getShop_card() != null) {
				tv_tr_shop.setText(tradeLog.getShop_card().getShop().getName());
			}

			// Shows "1 次" only when the card's balance dropped by exactly one and stays at 0 or
			// above; for example 5 to 4 qualifies, while 5 to 3 or no card falls through to the
			// money amount in 元.
			if (tradeLog.getUser_card() != null
					&& tradeLog.getUser_card()
							.getBalance_quantity()
							- tradeLog.getUser_card()
									.getBalance_quantity_after() == 1
					&& tradeLog.getUser_card()
							.getBalance_quantity_after() >= 0) {
				tv_tr_shop_money.setText(1 + "");
				tv_trade_sum_type.setText("次");
			} else {
				// Math.abs shows a stored -30 as 30.
				tv_tr_shop_money.setText(Math.abs(tradeLog.getTrade_sum())
						+ "");
				tv_trade_sum_type.setText("元");
			}
		}
	}

	@OnClick({ R.id.tv_top_ok })
	private void back_ok(View view) {
		onBackPressed();

	}

	@OnClick({ R.id.ll_back })
	private void back(View view) {
		finish();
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
		// Calling onBackPressed here closes the screen as soon as it is paused.
		onBackPressed();
	}

	@Override
	public void onBackPressed() {
		// Called before finishing on every exit path.
		MimiApplication.viewActivityFinish();
		this.finish();
		super.onBackPressed();

	}

}
