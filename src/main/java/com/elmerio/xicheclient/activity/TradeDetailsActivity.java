/*
 * Shows the details of one trade record that arrives as a parcelable TradeLog extra. onCreate
 * clears a notification, then closes the screen if the extra is missing; otherwise it fills the
 * order, shop, summary and time fields from the log. It then looks up the card by the id stored on
 * the log. The success callback stores the card and posts message 0 to the handler, which runs
 * controlUserCard to show the amount and the card view. The amount is therefore filled only after
 * that lookup succeeds, and stays empty if it fails.
 */
package com.elmerio.xicheclient.activity;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.elmerio.xicheclient.R;
import com.elmerio.xicheclient.bean.TradeLog;
import com.elmerio.xicheclient.bean.UserCard;
import com.elmerio.xicheclient.inter.OnResultCallBack;
import com.elmerio.xicheclient.utils.DateUtil;
import com.elmerio.xicheclient.utils.IncludeViewShowUtil;
import com.elmerio.xicheclient.utils.NotificationUtil;
import com.umeng.analytics.MobclickAgent;

/**
 * 交易记录详情的界面
 */
public class TradeDetailsActivity extends BaseActivity {
	/* ---------- top ----------- */

	// top 标题栏
	@ViewInject(R.id.tv_top_title)
	private TextView tv_top_title;

	// top 返回
	@ViewInject(R.id.ll_back)
	private LinearLayout ll_back;

	/* ---------- tr ----------- */

	// 订单编号
	@ViewInject(R.id.tv_order_barcode)
	private TextView tv_order_barcode;

	// 商户名称
	@ViewInject(R.id.tv_shop_name)
	private TextView tv_shop_name;

	// 业务类型
	@ViewInject(R.id.tv_business_type)
	private TextView tv_business_type;

	// 交易时间
	@ViewInject(R.id.tv_tr_created)
	private TextView tv_tr_created;

	// 交易额
	@ViewInject(R.id.tv_trade_sum)
	private TextView tv_trade_sum;

	// 用户卡
	@ViewInject(R.id.include_usercard)
	private View include_usercard;

	// 其余用户卡
	@ViewInject(R.id.rl_pay_bycard)
	private RelativeLayout rl_pay_bycard;

	// 其余用户卡图标
	@ViewInject(R.id.iv_ico_other)
	private ImageView iv_ico_other;

	// 背景布局
	@ViewInject(R.id.layout_usercard_bac)
	private RelativeLayout layout_usercard_bac;

	/**
	 * Set in onCreate from the intent; init and controlUserCard both read it without checks, so it
	 * must be non-null before either runs.
	 */
	private TradeLog tradeLog;
	/**
	 * Filled only by the lookup callback in init, then read on the handler side.
	 */
	private UserCard userCard;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.trade_details);
		ViewUtils.inject(this);
		tradeLog = getIntent().getParcelableExtra("tradeLog");
		// Notification id 2 is removed before the null check, so it is cleared even when the
		// screen closes at once.
		NotificationUtil.deleteById(2);
		// Without a TradeLog nothing can be shown, so the screen finishes instead of calling init.
		if (tradeLog == null) {
			finish();
		} else {
			init();
		}
	}

	private void init() {

		tv_top_title.setText("交易记录详情");

		tv_order_barcode.setText(tradeLog.getOrder().getBarcode());
		tv_shop_name.setText(tradeLog.getTrade_user().getShop().getName());
		tv_business_type.setText(tradeLog.getSummary());
		// The created value is in seconds (TransactionActivity builds it as millis / 1000),
		// formatted here as a full date-time string.
		tv_tr_created.setText(DateUtil.interceptDateStrPhp(tradeLog.getCreated().getSec(),
				"yyyy-MM-dd HH:mm:ss"));

		// The lookup result arrives in a callback, so the card is handed to the views through the
		// handler rather than applied here.
		new UserCard().getUserCardById(tradeLog.getUser_card().get_id(),
				new OnResultCallBack() {

					@Override
					public void onSuccess(Object object) {
						userCard = (UserCard) object;
						// Message 0 is the only case the handler reacts to.
						handler.sendEmptyMessage(0);
					}

					@Override
					public void onFailure(int error_code) {
					}
				});
	}

	private void controlUserCard() {
		// Guards against the handler running before a card was stored.
		if (userCard == null) {
			return;
		}
		// Rechargeable cards (flag 1) show the trade sum as money with its sign dropped by
		// Math.abs, so a negative debit shows as a positive amount; any other flag shows a single
		// use.
		if (userCard.getShop_card().getIs_rechargeable() == 1) {
			tv_trade_sum.setText("¥" + Math.abs(tradeLog.getTrade_sum()));
		} else {
			tv_trade_sum.setText("1次");
		}
		IncludeViewShowUtil.userCard(this, include_usercard, userCard);

		// The other-card row is hidden and the card background made unclickable, so the record
		// view offers no card switching.
		rl_pay_bycard.setVisibility(android.view.View.INVISIBLE);
		iv_ico_other.setVisibility(android.view.View.GONE);
		layout_usercard_bac.setClickable(false);

		rl_pay_bycard.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
			}
		});
		// Back is wired both here and through the @OnClick method below; either path finishes the
		// screen.
		ll_back.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});

	}

	@OnClick(R.id.ll_back)
	private void back(View view) {
		finish();
	}

	/**
	 * Created on the main thread during construction, so handleMessage, and with it
	 * controlUserCard, runs on the UI thread.
	 */
	private Handler handler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 0:
				controlUserCard();
				break;
			}
		}
	};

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
