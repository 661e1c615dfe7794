/*
 * Lets the user describe a custom transaction by name and price, then passes it on to
 * TransactionActivity. The UserCard and Business objects arrive as parcelable extras in onCreate.
 * On confirm, the typed name and parsed price are written into that Business, which is tagged with
 * the description "other_business". It is then forwarded with the card and isCarType set to false.
 * This screen stays in the back stack after forwarding.
 */
package com.elmerio.xicheclient.ui.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.elmerio.xicheclient.R;
import com.elmerio.xicheclient.bean.Business;
import com.elmerio.xicheclient.bean.UserCard;
import com.elmerio.xicheclient.utils.StringUtils;
import com.elmerio.xicheclient.utils.Utils;
import com.umeng.analytics.MobclickAgent;

public class OtherTransactionActivity extends BaseActivity {
	@ViewInject(R.id.tv_top_title)
	private TextView tv_top_title;
	@ViewInject(R.id.et_business_name)
	private EditText et_business_name;
	@ViewInject(R.id.et_business_price)
	private EditText et_business_price;
	@ViewInject(R.id.tv_button)
	private TextView tv_button;
	@ViewInject(R.id.tv_top_share)
	private TextView tv_top_share;

	private UserCard userCard;
	private Business business;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.other_transaction_activity);
		ViewUtils.inject(this);
		userCard = getIntent().getParcelableExtra("user_card");
		// The caller must supply "business", because confirmation calls its setters directly.
		business = getIntent().getParcelableExtra("business");
		init();
	}

	/**
	 * 
	 * @Description 初始化数据
	 * @return void
	 */
	private void init() {
		initcontrolView();
	}

	/**
	 * 
	 * @Description 初始化控件
	 * @return void
	 */
	private void initcontrolView() {
		tv_top_title.setText("其它业务");
		tv_button.setText("确认交易");
		tv_top_share.setVisibility(View.GONE);
	}

	/**
	 * 
	 * @Description 确认交易
	 * @param view
	 * @return void
	 */
	@OnClick(R.id.tv_buy)
	private void confirmation_ok(View view) {

		String name = et_business_name.getText().toString().trim();
		String prices = et_business_price.getText().toString().trim();

		// Name is checked before price, so only the first missing field is reported.
		if (StringUtils.isBlank(name)) {
			Utils.showToastshort(this, "请输入业务名称");
		} else if (StringUtils.isBlank(prices)) {
			Utils.showToastshort(this, "请输入业务价格");
		} else {
			float price;
			try {
				// Float.valueOf accepts text such as "12.5" or "1e3" (1000.0), and text like "abc"
				// throws, which leads to the error toast and an early return.
				price = Float.valueOf(prices);
			} catch (Exception e) {
				Utils.showToastshort(this, "请输入业务价格有误");
				return;
			}
			// The Business object received from the caller is changed in place before it is
			// forwarded.
			business.setDescription("other_business");
			business.setName(name);
			business.setPrice(price);
			Intent intent = new Intent(this, TransactionActivity.class);
			// false tells TransactionActivity that this is not a car-type transaction.
			intent.putExtra("isCarType", false);
			intent.putExtra("business", business);
			intent.putExtra("user_card", userCard);
			startActivity(intent);
		}

	}

	/**
	 * 
	 * @Description 返回
	 * @param view
	 * @return void
	 */
	@OnClick(R.id.rl_ico_backarrow)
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
}
