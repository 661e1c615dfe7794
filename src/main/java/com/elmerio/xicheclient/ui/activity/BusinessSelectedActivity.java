/*
 * Shows the businesses passed in by the calling screen and opens a transaction screen for the one
 * tapped. onCreate reads the intent extras, then controlView builds the list. When type is 1,
 * controlView also picks a card from user_cards for each business and stores it in
 * businessUserCard at the same index. When type is 0 and the card's options allow it, an extra
 * "其它" row is appended. onItemClick either fetches that extra business from the server and opens
 * OtherTransactionActivity, or opens TransactionActivity with the business and its card.
 */
package com.elmerio.xicheclient.ui.activity;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.elmerio.xicheclient.R;
import com.elmerio.xicheclient.bean.Business;
import com.elmerio.xicheclient.bean.UserCard;
import com.elmerio.xicheclient.inter.OnResultCallBack;
import com.elmerio.xicheclient.ui.adapter.BusinessAdapter;
import com.elmerio.xicheclient.utils.DPUtil;
import com.elmerio.xicheclient.utils.DialogUtil;
import com.elmerio.xicheclient.utils.StringUtils;
import com.elmerio.xicheclient.utils.Utils;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;

public class BusinessSelectedActivity extends BaseActivity implements
		AdapterView.OnItemClickListener {
	@ViewInject(R.id.tv_top_title)
	private TextView tv_top_title;
	@ViewInject(R.id.lv_business)
	private ListView lv_business;
	private ArrayList<Business> businesses;
	private BusinessAdapter adapter;
	private int type;//1：需为每个业务从卡列表中挑选合适的卡
	private UserCard user_card;
	//卡列表
	private ArrayList<UserCard> user_cards;
	/**
	 * Card chosen for each business in type 1 mode, indexed like businesses; an entry is null when
	 * no card fits, and onItemClick reports that as insufficient balance.
	 */
	private ArrayList<UserCard> businessUserCard;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.selecte_business_activity);
		ViewUtils.inject(this);
		type = getIntent().getIntExtra("type", 0);
		businesses = getIntent().getParcelableArrayListExtra("businesses");
		user_card = getIntent().getParcelableExtra("user_card");
		user_cards = getIntent().getParcelableArrayListExtra("user_cards");
		initView();
		controlView();
	}

	private void initView() {
		tv_top_title.setText("选择业务");
		lv_business.setOnItemClickListener(this);
	}

	private void controlView() {

		if (businesses != null) {
			//为每个业务找到一个合适的卡
			if (type == 1) {
				businessUserCard = new ArrayList<UserCard>();
				// For each business, every card whose shop card lists a business with the same id
				// is considered; the card's own business entry, carrying that card's price,
				// replaces the one in businesses.
				for (int i = 0;i< businesses.size();i++) {
					Business business = businesses.get(i);
					UserCard userCard = null;
					for (int j = 0;j<user_cards.size();j++) {
						ArrayList<Business> userCardBusiness = (ArrayList<Business>) user_cards.get(j).getShop_card()
								.getBusinesses();
						boolean has = false;
						Business selBusiness = null;
						if (userCardBusiness!=null) {
							for (int b = 0;b < userCardBusiness.size();b++) {
								if (business.get_id().equals(userCardBusiness.get(b).get_id())) {
									has = true;
									selBusiness =userCardBusiness.get(b);
									break;
								}
							}
						}
						if (has) {
							// A count-based card (is_rechargeable 0) with uses left wins at once
							// and ends the scan for this business, even over a cheaper balance
							// card chosen earlier.
							if (user_cards.get(j).getShop_card().getIs_rechargeable() == 0
									&& user_cards.get(j).getBalance_quantity() > 0) {
								userCard = user_cards.get(j);
								businesses.set(i, selBusiness);
								break;
							}
							// Otherwise a card qualifies only if its balance covers the price, and
							// the cheapest qualifying card wins. businesses.get(i) already holds
							// the price from the card chosen before, so cards pricing 30 and then
							// 25 end with the second card at 25.
							if (user_cards.get(j).getBalance() >= selBusiness.getPrice()) {
								if (userCard == null) {
									userCard = user_cards.get(j);
									businesses.set(i, selBusiness);
								}else {
									//判断两个卡谁的业务价格更低
									if (selBusiness.getPrice() < businesses.get(i).getPrice()) {
										userCard = user_cards.get(j);
										businesses.set(i, selBusiness);
									}
								}
							}
						}
					}
					// Added even when null, so positions stay aligned with businesses.
					businessUserCard.add(i, userCard);
				}
			}
			// The extra row is only appended when type is 0, so in type 1 every list position
			// matches an index in businessUserCard.
			if (type == 0&&user_card.getShop_card().getOptions().is_permit_other_businesses()) {
				//添加“其他”业务
				Business business = new Business();
				business.setName("其它");
				businesses.add(business);
			}
			if (adapter == null) {
				adapter = new BusinessAdapter(BusinessSelectedActivity.this,
						businesses,user_card);
				lv_business.setAdapter(adapter);
			} else {
				adapter.refresh(businesses,user_card);
			}
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		Business business = (Business) adapter.getItem(position);
		// The appended 其它 row has no id set, so a blank id routes to the server lookup by the
		// card's shop id.
		if (StringUtils.isBlank(business.get_id())) {
			//其它业务需要从接口获取
			final Dialog dialog = DialogUtil
					.getWaitDialog(BusinessSelectedActivity.this, "其它业务获取中");
			dialog.show();
			DPUtil.getOtherBusiness(BusinessSelectedActivity.this, user_card
					.getShop_card().getShop().get_id(),
					new OnResultCallBack() {
						@Override
						public void onSuccess(Object object) {
							Business business = (Business) object;
							Intent intent = new Intent(BusinessSelectedActivity.this,
									OtherTransactionActivity.class);
							intent.putExtra("business", business);
							intent.putExtra("user_card", user_card);
							startActivity(intent);
							dialog.dismiss();
						}
						@Override
						public void onFailure(int error_code) {
							dialog.dismiss();
						}
					});
		}else {
			if (type == 1) {
					// In type 1 the card comes from the per-business choice rather than from the
					// intent extra.
					user_card =businessUserCard.get(position);
				
			}

			if (user_card == null) {
				Utils.showToastshort(this,"卡内余额不足");
				return;
			}

			Intent intent = new Intent(this, TransactionActivity.class);
			intent.putExtra("business", business);
			intent.putExtra("isCarType", false);
			intent.putExtra("user_card", user_card);
			startActivity(intent);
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
}
