/*
 * Binds a list of the user's wash cards to rows of a list view, colouring each row by how close
 * the card is to expiry and wiring its action buttons. getView reuses a recycled row through a
 * ViewHolder, delegates the basic card fields to IncludeViewShowUtil, then sets click listeners
 * for paying, sharing, closure compensation and renewal. The renewal path first fetches the card's
 * current shop-card record through getShopCardInfo and branches on the returned status and the
 * card's rechargeable flag. refresh swaps the backing list and must run on the UI thread, since it
 * triggers notifyDataSetChanged.
 */
package com.elmerio.xicheclient.adapter;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.elmerio.xicheclient.R;
import com.elmerio.xicheclient.ui.activity.CompenasteActivity;
import com.elmerio.xicheclient.ui.activity.RechargeActivity;
import com.elmerio.xicheclient.ui.activity.ShopDetailActivity;
import com.elmerio.xicheclient.application.MimiApplication;
import com.elmerio.xicheclient.bean.Shop;
import com.elmerio.xicheclient.bean.ShopCard;
import com.elmerio.xicheclient.bean.ShopCardShop;
import com.elmerio.xicheclient.bean.UserCard;
import com.elmerio.xicheclient.inter.OnResultCallBack;
import com.elmerio.xicheclient.utils.DPUtil;
import com.elmerio.xicheclient.utils.DialogUtil;
import com.elmerio.xicheclient.utils.IncludeViewShowUtil;
import com.elmerio.xicheclient.utils.Utils;

import java.util.ArrayList;
import java.util.List;

public class MyCardAdapter extends BaseAdapter {
	private Context context;
	/**
	 * Backing list; it must be non-null, because getCount and getView dereference it directly.
	 */
	private List<UserCard> list;

	public MyCardAdapter(Context context, List<UserCard> list) {
		this.context = context;
		this.list = list;
	}

	/**
	 * Replaces the list reference rather than copying it, so later changes to the caller's list
	 * show up on the next redraw.
	 */
	public void refresh(List<UserCard> list) {
		this.list = list;
		this.notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		return list.size();
	}

	@Override
	public Object getItem(int position) {
		return list.get(position);
	}

	@Override
	public long getItemId(int position) {
		// Uses the position as the id, so ids are stable only while the list order is unchanged.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		// A null convertView means no recycled row is available, so the layout is inflated once
		// and its child views are cached in a holder attached as the tag.
		if (convertView == null) {
			convertView = View.inflate(context, R.layout.item_home_context,
					null);
			holder = new ViewHolder();

			holder.ll_payment = (LinearLayout) convertView
					.findViewById(R.id.ll_payment);
			holder.ll_share_card = (LinearLayout) convertView
					.findViewById(R.id.ll_share_card);
			holder.ll_rechargeable = (LinearLayout) convertView
					.findViewById(R.id.ll_rechargeable);
			holder.ll_back = (LinearLayout) convertView
					.findViewById(R.id.ll_back);
			holder.rl_pay_bycard = (RelativeLayout) convertView
					.findViewById(R.id.rl_pay_bycard);
			holder.iv_ico_other = (ImageView) convertView
					.findViewById(R.id.iv_ico_other);
			holder.tv_item_type = (TextView) convertView
					.findViewById(R.id.tv_item_type);

			convertView.setTag(holder);
		} else {

			holder = (ViewHolder) convertView.getTag();
		}
		// The card is final so the anonymous listeners below can capture it; each rebind installs
		// new listeners bound to the current position's card.
		final UserCard userCard = list.get(position);
		// 显示卡片的基本信息
		IncludeViewShowUtil.userCard(context, convertView, userCard);
		// Parallel lists, index-aligned: each label has the card at the same index, except the
		// first label, which is paired with null.
		final List<String> listname = new ArrayList<String>();
		final List<UserCard> userCardList = new ArrayList<UserCard>();
		// 检测是否达到过期时间
		long day = userCard.getExpires() - System.currentTimeMillis() / 1000;

		// The expiry and the current time are both compared in seconds, so the threshold is
		// MimiApplication.day days of 86400 seconds each. With a multiplier of 3 the threshold is
		// 259200, so a card expiring in 4 days (day = 345600) is green, and one expiring in 2 days
		// (172800) is yellow.
		if (day > (1 * 24 * 60 * 60) * MimiApplication.day) {
			holder.ll_back.setBackgroundResource(R.drawable.home_mycard_green);
			holder.rl_pay_bycard
					.setBackgroundResource(R.drawable.button_green);
			listname.add("共享卡片");
			listname.add("刷卡交易");
			listname.add("旧卡续费");
			listname.add("查看商户");
			listname.add("交易记录");
			listname.add("申请关店赔付");
			userCardList.add(null);
			userCardList.add(userCard);
			userCardList.add(userCard);
			userCardList.add(userCard);
			userCardList.add(userCard);
			userCardList.add(userCard);
			holder.rl_pay_bycard.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					Dialog dialog = DialogUtil.getOperationDialog(context, false,
							listname, userCardList);
					dialog.show();
				}
			});

		} else if (day > 0
				&& day <= (1 * 24 * 60 * 60) * MimiApplication.day) {
			listname.add("共享卡片");
			listname.add("刷卡交易");
			listname.add("旧卡续费");
			listname.add("查看商户");
			listname.add("交易记录");
			listname.add("申请关店赔付");
			userCardList.add(null);
			userCardList.add(userCard);
			userCardList.add(userCard);
			userCardList.add(userCard);
			userCardList.add(userCard);
			userCardList.add(userCard);
			holder.ll_back.setBackgroundResource(R.drawable.home_mycard_yellow);
			holder.rl_pay_bycard
					.setBackgroundResource(R.drawable.button_yellow);
			holder.rl_pay_bycard.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {

					Dialog dialog = DialogUtil.getOperationDialog(context, false,
							listname, userCardList);
					dialog.show();
				}
			});

		} else {
			// Cards with day <= 0 get an empty listener, which replaces any listener a recycled
			// row still holds from another card.
			holder.rl_pay_bycard.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {

				}
			});
		}
		// 设置共享卡片按钮
		holder.ll_share_card.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				Utils.showToastshort(context, "即将上线");
			}
		});
		// 设置关店赔付按钮
		holder.ll_payment.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// Only a flag value of exactly 1 opens the rules dialog; its confirm callback
				// passes the card to the compensation screen under the key "usercard".
				if (userCard.getIs_guaranteed() == 1) {
					Dialog dialog = DialogUtil
							.getConfimDialog(
									context,
									"关店赔付的规则",
									"对于享受米米养车关店赔付担保的洗车卡，您可以申请担保退卡。如经米米养车核实，该洗车店已倒闭或无法持续经营，且洗车店主无力赔付，您可获得卡内余额的90%的现金退款(赔付上限为500元)。\n如您确定您的洗车卡满足以上情况，请填写申请退卡的原因并留下联系方式，米米养车客服会与您电话联系，我们将在申请日起10个工作日内完成。",
									new OnResultCallBack() {// 确定按钮
										@Override
										public void onSuccess(Object object) {
											Utils.startActivity(
													context,
													CompenasteActivity.class,
													"usercard", userCard);
										}

										@Override
										public void onFailure(int error_code) {
										}
									});
					dialog.show();
				} else {
					Utils.showToastshort(context, "该卡不支持关店赔付");
				}
			}
		});
		// 设置续卡按钮
		holder.ll_rechargeable.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// Only cards whose type alias is "NORMAL" trigger the network lookup; every other
				// alias just shows a toast.
				if ("NORMAL".equals(userCard.getShop_card().getType_alias())) {
					getShopCardInfo(userCard.getShop_card().get_id(), userCard
							.getShop_card().getShop().get_id(),
							new OnResultCallBack() {
								@Override
								public void onSuccess(Object object) {
									ShopCard shopCards = (ShopCard) object;
									// A status of 100 sends the user to the shop's detail screen
									// instead of recharging, using the shop id taken from the
									// user's card.
									if (100 == shopCards
											.getStatus()) {
										Utils.startActivity(context,
												ShopDetailActivity.class,
												"shop_id",
												userCard.getShop_card()
														.getShop().get_id());
									} else {
										// A rechargeable flag of 0 blocks renewal with a toast;
										// any other value continues to the recharge screen.
										if (userCard.getShop_card()
												.getIs_rechargeable() == 0) {
											Utils.showToastshort(context,
													"该卡为次卡不能续费只能重新购买");
										} else {
											// A fresh Shop is built holding only the id and name
											// copied from the card's embedded shop, and is passed
											// to RechargeActivity together with the fetched shop
											// card and the user card.
											ShopCardShop shopCardShop = userCard
													.getShop_card().getShop();
											Shop shop = new Shop();
											shop.set_id(shopCardShop.get_id());
											shop.setName(shopCardShop.getName());
											Intent intent = new Intent(
													context,
													RechargeActivity.class);
											intent.putExtra("shop", shop);
											intent.putExtra("shopCard",
													shopCards);
											intent.putExtra("userCard",
													userCard);
											context.startActivity(intent);
										}
									}
								}

								@Override
								public void onFailure(int error_code) {
								}
							});
				} else {
					Utils.showToastshort(context, "该卡不能充值");
				}
			}
		});
		// Set on every bind because the row layout is shared and this label must read as the
		// operations caption.
		holder.tv_item_type.setText("操 作");
		return convertView;
	}

	/**
	 * 获取洗车卡详情
	 */
	private void getShopCardInfo(String ShopCard_id, String shop_id,
			final OnResultCallBack callBack) {
		// Thin pass-through: forwards both the success object and the error code unchanged to the
		// caller's callback; failures in the renewal path are ignored by the caller.
		DPUtil.getShopCard(context, ShopCard_id, shop_id,
				new OnResultCallBack() {

					@Override
					public void onSuccess(Object object) {
						callBack.onSuccess(object);
					}

					@Override
					public void onFailure(int error_code) {
						callBack.onFailure(error_code);
					}
				});
	}

	/**
	 * Caches the row's child views so recycled rows skip repeated findViewById lookups.
	 */
	class ViewHolder {

		private LinearLayout ll_payment;// 关店赔付
		private LinearLayout ll_rechargeable, ll_share_card;
		private ImageView iv_ico_other;
		private RelativeLayout rl_pay_bycard;
		private LinearLayout ll_back;
		private TextView tv_item_type;
	}
}
