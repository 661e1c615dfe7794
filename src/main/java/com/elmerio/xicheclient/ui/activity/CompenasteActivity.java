/*
 * Lets a card holder apply for compensation on a wash card and shows how much the card is worth.
 * onCreate takes the card from the "usercard" extra, init fills in the shop name, balance and
 * computed amount, and controlView hooks a character counter to the reason field. commit checks
 * that the reason and phone are filled in and that the phone looks like a mobile number. guarantee
 * then posts them to the compensation endpoint; on success the user goes to OpinionSuccessActivity
 * and this screen closes.
 */
package com.elmerio.xicheclient.ui.activity;

import android.content.Context;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.elmerio.xicheclient.R;
import com.elmerio.xicheclient.bean.Business;
import com.elmerio.xicheclient.bean.ShopCard;
import com.elmerio.xicheclient.bean.UserCard;
import com.elmerio.xicheclient.constant.URLS;
import com.elmerio.xicheclient.inter.HttpRequestCallBack;
import com.elmerio.xicheclient.inter.OnResultCallBack;
import com.elmerio.xicheclient.utils.HttpUtil;
import com.elmerio.xicheclient.utils.StringUtils;
import com.elmerio.xicheclient.utils.Utils;
import com.umeng.analytics.MobclickAgent;

import java.util.HashMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * 请求赔偿
 * 
 * 
 */
public class CompenasteActivity extends BaseActivity {

	@ViewInject(R.id.tv_top_title)
	private TextView tv_top_title;
	@ViewInject(R.id.tv_compenaste_shop)
	private TextView tv_compenaste_shop;
	@ViewInject(R.id.tv_compenaste_money)
	private TextView tv_compenaste_money;
	@ViewInject(R.id.tv_compenaste_balance)
	private TextView tv_compenaste_balance;
	@ViewInject(R.id.et_suggest)
	private EditText et_suggest;
	@ViewInject(R.id.tv_hite)
	private TextView tv_hite;
	@ViewInject(R.id.et_compenaste_phone)
	private EditText et_compenaste_phone;
	private UserCard userCard;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.payment_activity);
		ViewUtils.inject(this);
		userCard = getIntent().getParcelableExtra("usercard");
		// Without a card nothing can be shown, so the screen closes and returns before init reads
		// it.
		if (userCard == null) {
			Utils.showToastshort(CompenasteActivity.this, "哎呀出问题了");
			finish();
			return;
		}
		init();
		controlView();
	}

	private void init() {

		ShopCard shop_card = userCard.getShop_card();
		// 显示洗车店的名字
		tv_compenaste_shop.setText(shop_card.getShop().getName());

		float default_recharge = shop_card.getDefault_recharge();

		// Count-based card: the value is the remaining uses times the per-use price.
		if (shop_card.getIs_rechargeable() == 0) {
			if (userCard.getBalance_quantity() <= 0) {
				tv_compenaste_balance.setText("￥0");
				tv_compenaste_money.setText("￥0");
			} else {
				tv_compenaste_balance.setText("剩余"
						+ userCard.getBalance_quantity() + "次数");
				int quantity = shop_card.getDefault_promotion_quantity();
				Business business = shop_card.getBusinesses().get(0);
				// The per-use price is the default recharge spread over the first business's
				// quantity plus the promotional uses. For example, 100 over 8 + 2 uses gives 10,
				// so 3 uses left show ￥30.0.
				float price = default_recharge
						/ (business.getQuantity() + quantity);
				tv_compenaste_money.setText("￥"
						+ userCard.getBalance_quantity() * price);
			}

		} else {
			// 非计次卡 余额小于0时不能赔偿

			if (userCard.getBalance() < 0) {
				tv_compenaste_balance.setText("￥0");
				tv_compenaste_money.setText("￥0");
			} else {

				// The value is 90% of the balance, capped at 500 and rounded to two places. A
				// balance of 300 shows 270 after rounding, and 600 gives 540, which is shown as
				// 500.0.
				tv_compenaste_balance.setText("￥" + userCard.getBalance());
				// 如果余额不小于一次充值的费用
				if (userCard.getBalance() >= default_recharge) {
					// 可用余额90%大于500 则显示为500
					if (((userCard.getBalance() * 90) / 100) > 500) {
						tv_compenaste_money.setText("￥500.0");
					} else {
						tv_compenaste_money
								.setText("￥"
										+ StringUtils.getRoundDouble(
												((userCard.getBalance() * 90) / 100),
												2));
					}
					// 余额小于一次充值的费用
				} else {
					// 可用余额90%大于500 则显示为500
					if (((userCard.getBalance() * 90) / 100) >= 500) {
						tv_compenaste_money.setText("￥500.0");
					} else {
						tv_compenaste_money
								.setText("￥"
										+ StringUtils.getRoundDouble(
												((userCard.getBalance() * 90) / 100),
												2));
					}
				}

			}

		}

		initcontrolView();
	}

	private void controlView() {

		et_suggest.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {

				// Shows 100 minus the current length as the count of characters left.
				tv_hite.setText("还可输入" + (100 - s.length()) + "字");
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {

			}

			@Override
			public void afterTextChanged(Editable s) {

			}
		});

	}

	private void initcontrolView() {
		tv_top_title.setText("申请原因");
	}

	/**
	 * 提交申请
	 * 
	 * @param view
	 */
	@OnClick({ R.id.btn_commit })
	private void commit(View view) {
		String suggest = et_suggest.getText().toString();
		String compenaste_phone = et_compenaste_phone.getText().toString();
		if (StringUtils.isBlank(suggest) || StringUtils.isBlank(compenaste_phone)) {
			Utils.showToastshort(CompenasteActivity.this, "请填写完整的信息");
		} else {

			// Accepts exactly 11 digits starting with 1; the ^ and $ anchors make find() check the
			// whole string.
			String regExpmobile = "^1\\d{10}$";
			Pattern patternmobile = Pattern.compile(regExpmobile);
			Matcher mobileboolean = patternmobile
					.matcher(compenaste_phone);
			if (!mobileboolean.find()) {
				Utils.showToastshort(CompenasteActivity.this, "请输入正确的手机号");
			} else {
				// 添加提交请求
				guarantee(
						CompenasteActivity.this,
						userCard.get_id(),
						et_suggest.getText().toString(),
						et_compenaste_phone.getText().toString(),
						new OnResultCallBack() {

							@Override
							public void onSuccess(Object object) {
								// 到提交成功的页面
								Utils.startActivity(CompenasteActivity.this,
										OpinionSuccessActivity.class);
								Utils.showToastshort(CompenasteActivity.this,
										"提交成功");
								finish();

							}

							@Override
							public void onFailure(int error_code) {

							}
						});
			}

		}
	}

	@OnClick({ R.id.iv_top_back })
	private void back(View view) {
		onBackPressed();
	}

	@Override
	public void onBackPressed() {

		super.onBackPressed();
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
	}

	/**
	 * 赔偿接口
	 * 
	 * @param context
	 * @param user_card_id
	 * @param reason
	 * @param callBack
	 */
	private void guarantee(Context context, String user_card_id,
			String reason, String mobile, final OnResultCallBack callBack) {
		// The card id goes in the query parameters and the reason and phone go in the POST body to
		// URLS.CAPP_GUARANTEE. Results pass straight to callBack, and the error message is
		// dropped.
		HashMap<String, String> getParams = new HashMap<String, String>();
		getParams.put("user_card_id", user_card_id);
		HashMap<String, Object> postParams = new HashMap<String, Object>();
		postParams.put("reason", reason);
		postParams.put("mobile", mobile);

		HttpUtil.post(context, URLS.CAPP_GUARANTEE, getParams, postParams,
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

}
