/*
 * Shows the result of a finished trade, using a type flag and an optional TradeLog extra. Only
 * type 0 with a TradeLog fills the order, shop, item, time and amount fields; otherwise only the
 * title is set. The back-ok button and pausing both go through onBackPressed, which calls
 * MimiApplication.viewActivityFinish and then finishes. The other back button just finishes.
 */
package com.elmerio.xicheclient.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.elmerio.xicheclient.R;
import com.elmerio.xicheclient.application.MimiApplication;
import com.elmerio.xicheclient.bean.TradeLog;
import com.elmerio.xicheclient.utils.DateUtil;
import com.umeng.analytics.MobclickAgent;

/**
 * 交易成功界面
 */
public class TransactionOkActivity extends BaseActivity {

	/**
	 * Defaults to 0 when the extra is absent, so the success display is the default.
	 */
	private int type = 0;// 0为成功界面

	/* ---------- top ----------- */

	// top 订单号
	@ViewInject(R.id.tv_tr_order_id)
	private TextView tv_tr_order_id;

	// top 商户名称
	@ViewInject(R.id.tv_tr_shop)
	private TextView tv_tr_shop;

	// top 业务类型
	@ViewInject(R.id.tv_tr_shop_type)
	private TextView tv_tr_shop_type;

	// top 交易金额
	@ViewInject(R.id.tv_tr_shop_money)
	private TextView tv_tr_shop_money;

	// top 交易金额单位
	@ViewInject(R.id.tv_trade_sum_type)
	private TextView tv_trade_sum_type;

	// top 交易时间
	@ViewInject(R.id.tv_tr_shop_time)
	private TextView tv_tr_shop_time;

	// top 标题栏
	@ViewInject(R.id.tv_top_title)
	private TextView tv_top_title;

	// top 分享
	@ViewInject(R.id.tv_top_share)
	private TextView tv_top_share;

	/* ---------- top ----------- */

	private TradeLog tradeLog;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.transaction_ok_activity);
		ViewUtils.inject(this);
		type = getIntent().getIntExtra("type", 0);
		// For type 0 the "tradeLog" extra's summary and created time are shown when it is given.
		tradeLog = getIntent().getParcelableExtra("tradeLog");
		init();
	}

	private void init() {
		initcontrolView();
	}

	private void initcontrolView() {

		tv_top_title.setText("交易成功");
		tv_top_share.setVisibility(View.INVISIBLE);

		if (type == 0 && tradeLog != null) {
			// A log without an order shows an empty order line instead of failing.
			if (tradeLog.getOrder() == null) {
				tv_tr_order_id.setText("");
			} else {
				tv_tr_order_id.setText("订单编号: " + tradeLog.getOrder().getBarcode());
			}
			tv_tr_shop_type.setText("交易项目: " + tradeLog.getSummary());
			tv_tr_shop_time.setText(DateUtil.interceptDateStrPhp(tradeLog.getCreated().getSec(),
					"yyyy-MM-dd HH:mm:ss"));
			// The shop name needs a shop card, which TransactionActivity attaches on its success
			// path.
			if (tradeLog.getShop_card() != null) {
				tv_tr_shop.setText(tradeLog.getShop_card().getShop().getName());
			}

			// Only a shop card with rechargeable flag 0 shows a use count in 次; a missing shop
			// card, or any other flag, shows money in 元.
			if (tradeLog.getShop_card() != null
					&& tradeLog.getShop_card().getIs_rechargeable() == 0) {
				tv_tr_shop_money.setText("" + Math.abs(tradeLog.getQuantity_sum()));
				tv_trade_sum_type.setText("次");
			} else {
				tv_tr_shop_money.setText("" + Math.abs(tradeLog.getTrade_sum()));
				tv_trade_sum_type.setText("元");
			}
		}
	}

	@OnClick(R.id.ll_back_ok)
	private void back_ok(View view) {
		this.onBackPressed();
	}

	@OnClick(R.id.ll_back)
	private void back(View view) {
		finish();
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
		// Pausing triggers the back handling, so this screen closes when it leaves the foreground.
		this.onBackPressed();
	}

	@Override
	public void onBackPressed() {
		// The application-level call runs before this activity's own finish.
		MimiApplication.viewActivityFinish();
		finish();
		super.onBackPressed();
	}

}
