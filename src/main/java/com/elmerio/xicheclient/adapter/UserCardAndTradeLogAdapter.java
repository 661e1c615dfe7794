/*
 * Drives a three-kind list: every user card row comes first, then a single header row, then one
 * row per trade log, with positions mapped onto the two lists by offset. getView picks a holder by
 * view type. It binds card rows through IncludeViewShowUtil and wires three buttons on them, and
 * it fills trade rows with a label, time, amount and shop name. The recharge button goes through
 * getShopCardInfo, which passes DPUtil's result to a callback that chooses between the shop page,
 * a toast or RechargeActivity. refresh swaps both lists and asks the list view to redraw.
 */
package com.elmerio.xicheclient.adapter;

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
import com.elmerio.xicheclient.activity.CompenasteActivity;
import com.elmerio.xicheclient.activity.RechargeActivity;
import com.elmerio.xicheclient.activity.ShopDetailActivity;
import com.elmerio.xicheclient.activity.TradeDetailsActivity;
import com.elmerio.xicheclient.bean.Shop;
import com.elmerio.xicheclient.bean.ShopCard;
import com.elmerio.xicheclient.bean.ShopCardShop;
import com.elmerio.xicheclient.bean.TradeLog;
import com.elmerio.xicheclient.bean.UserCard;
import com.elmerio.xicheclient.inter.OnResultCallBack;
import com.elmerio.xicheclient.utils.DPUtil;
import com.elmerio.xicheclient.utils.DateUtil;
import com.elmerio.xicheclient.utils.DialogUtil;
import com.elmerio.xicheclient.utils.IncludeViewShowUtil;
import com.elmerio.xicheclient.utils.Utils;

import java.util.List;

public class UserCardAndTradeLogAdapter extends BaseAdapter implements OnClickListener {
	/**
	 * These hold the same values 0, 1 and 2 that getItemViewType returns for card, header and
	 * trade rows, but the switches below compare against the literals.
	 */
	final int TYPE_1 = 0;
	final int TYPE_2 = 1;
	final int TYPE_3 = 2;
	/**
	 * The context this adapter was constructed with.
	 */
	private Context context;
	/**
	 * Neither list may be null, because getCount and the position methods call size or isEmpty on
	 * both without a check.
	 */
	private List<UserCard> userCardList;
	private List<TradeLog> tradeLogList;

    public UserCardAndTradeLogAdapter(Context context, List<UserCard> userCardList, List<TradeLog> tradeLogList) {
        this.context = context;
        this.userCardList = userCardList;
        this.tradeLogList = tradeLogList;
    }
    /**
     * Stores the given lists by reference. notifyDataSetChanged then makes the list re-query
     * getCount and rebind the visible rows.
     */
    public void refresh( List<UserCard> userCardList, List<TradeLog> tradeLogList){
    	this.userCardList=userCardList;
    	this.tradeLogList=tradeLogList;
    	notifyDataSetChanged();
    }

	// Cards first, then one header row, then the trade logs (header only when logs exist)
	@Override
	public int getCount() {
		if (tradeLogList.isEmpty()) {
			return userCardList.size();
		}
		return userCardList.size() + tradeLogList.size() + 1;
	}

	@Override
	public Object getItem(int position) {

		// With 2 cards and 3 logs, positions 0 and 1 return cards, position 2 is the header and
		// returns null, and positions 3 to 5 return logs 0 to 2 (position minus 2 minus 1).
		return position < userCardList.size() ? userCardList.get(position)
				: position == userCardList.size() ? null
						: tradeLogList.get(position - userCardList.size() - 1);
	}

	@Override
	public long getItemId(int position) {
		// For trade rows the id is the index into tradeLogList, which getView uses to fetch the
		// log. Card rows and the header return their own position, so ids repeat across sections:
		// log 0 and card 0 both give 0.
		return position < userCardList.size() ? position
				: position == userCardList.size() ? position
						: position - userCardList.size() - 1;
	}

	@Override
	public int getItemViewType(int position) {
		// 0 marks a card row, 1 the header row and 2 a trade row. These values must stay from 0 to
		// getViewTypeCount minus one, as BaseAdapter requires.
		return position < userCardList.size() ? 0
				: position == userCardList.size() ? 1 : 2;
	}

	@Override
	public int getViewTypeCount() {

		return 3;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// The type decides which holder is used, and the other two stay null for this row.
		int type = getItemViewType(position);
		ViewHolder1 holder1 = null;
		ViewHolder2 holder2 = null;
		ViewHolder3 holder3 = null;
		// The list keeps a separate recycling pool per view type, so a recycled view comes from a
		// row of the same type and its tag holds the matching holder.
		if (null != convertView) {
			switch (type) {
			case 0:
				try {
					holder1 = (ViewHolder1) convertView.getTag();
				} catch (Exception e) {
					holder1 = new ViewHolder1();
				}

				break;
			case 1:
				holder3 = (ViewHolder3) convertView.getTag();
				break;
			case 2:
				holder2 = (ViewHolder2) convertView.getTag();
				break;
			}
		} else {
			switch (type) {
			case 0:
				convertView = View
						.inflate(context, R.layout.item_home_context, null);
				holder1 = new ViewHolder1();
				holder1.ll_payment = (LinearLayout) convertView
						.findViewById(R.id.ll_payment);
				holder1.ll_share_card = (LinearLayout) convertView
						.findViewById(R.id.ll_share_card);
				holder1.ll_rechargeable = (LinearLayout) convertView
						.findViewById(R.id.ll_rechargeable);
				convertView.setTag(holder1);
				break;
			// The header shows a fixed layout, so its holder carries no views and only serves as
			// the tag.
			case 1:
				holder3 = new ViewHolder3();
				convertView = View
						.inflate(context, R.layout.item_home_text, null);
				convertView.setTag(holder3);
				break;
			case 2:
				convertView = View.inflate(context,
						R.layout.item_home_transaction, null);
				holder2 = new ViewHolder2();
				holder2.tr_ll = (RelativeLayout) convertView
						.findViewById(R.id.tr_ll);
				holder2.tv_buycard = (TextView) convertView
						.findViewById(R.id.tv_buycard);
				holder2.tv_buycard_time = (TextView) convertView
						.findViewById(R.id.tv_buycard_time);
				holder2.tv_buycard_money = (TextView) convertView
						.findViewById(R.id.tv_buycard_money);

				holder2.tv_buycard_shop = (TextView) convertView
						.findViewById(R.id.tv_buycard_shop);

				holder2.iv_home_transaction = (ImageView) convertView
						.findViewById(R.id.iv_home_transaction);
				convertView.setTag(holder2);
				break;
			}
		}
		TradeLog tradeLog;
		switch (type) {
		case 0:
			// userCard is final so the listeners below capture this row's card. Each bind replaces
			// all three listeners, so a recycled view never acts on an earlier card.
			final UserCard userCard = userCardList.get(position);
			IncludeViewShowUtil.userCard(context, convertView,
					userCardList.get(position));
			holder1.ll_share_card.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					Utils.showToastshort(context, "即将上线");
				}
			});

			holder1.ll_payment.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					// Only cards with is_guaranteed equal to 1 get the compensation-rules dialog.
					// Its onSuccess opens CompenasteActivity with the card under "usercard", and
					// onFailure does nothing. Any other card just gets a toast.
					if (userCard.getIs_guaranteed() == 1) {
						DialogUtil
								.getConfimDialog(
										context,
										"关店赔付的规则",
										"对于享受示例平台关店赔付担保的洗车卡，您可以申请担保退卡。如经示例平台核实，该洗车店已倒闭或无法持续经营，且洗车店主无力赔付，您可获得卡内余额的90%的现金退款(赔付上限为500元)。\n如您确定您的洗车卡满足以上情况，请填写申请退卡的原因并留下联系方式，示例平台客服会与您电话联系，我们将在申请日起10个工作日内完成。",
										new OnResultCallBack() {

											@Override
											public void onSuccess(Object object) {
												Utils.startActivity(context,
														CompenasteActivity.class,
														"usercard", userCard);
											}

											@Override
											public void onFailure(int error_code) {
											}
										}).show();
					} else {
						Utils.showToastshort(context, "该卡不支持关店赔付");
					}

				}
			});

			holder1.ll_rechargeable.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					// Comparing from the constant means a null type alias falls into the toast
					// branch instead of throwing. Only "NORMAL" cards fetch the current shop card
					// from the server.
					if ("NORMAL".equals(userCard.getShop_card().getType_alias())) {
						getShopCardInfo(
								userCard.getShop_card().get_id(),
								userCard.getShop_card().getShop().get_id(),
								new OnResultCallBack() {


									@Override
									public void onSuccess(Object object) {
										ShopCard shopCards = (ShopCard) object;
										// The fetched card's status is checked first, and 100
										// opens the shop detail page by shop id. Otherwise a card
										// with is_rechargeable 0 only gets a toast, and any other
										// card opens RechargeActivity.
										if (100 == shopCards.getStatus()) {
											Utils.startActivity(
													context,
													ShopDetailActivity.class,
													"shop_id",
													userCard.getShop_card()
															.getShop().get_id());
										} else if (userCard.getShop_card()
												.getIs_rechargeable() == 0) {
											Utils.showToastshort(context,
													"该卡为次卡不能续费只能重新购买");
										} else {

											ShopCardShop shopCardShop = userCard
													.getShop_card().getShop();
											// RechargeActivity is given a Shop built from the
											// card's ShopCardShop, with only id and name copied.
											// The freshly fetched ShopCard and the user's card go
											// in as separate extras.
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

									@Override
									public void onFailure(int error_code) {
										// Only error code 10013 shows a toast, and any other
										// failure ends silently.
										if (10013 == error_code) {
											Utils.showToastshort(context,
													"该卡不能续费");
										}
									}
								});

					} else {
						Utils.showToastshort(context, "该卡不能充值");
					}
				}
			});

			break;
		case 2:
			// For example, position 5 with 2 cards gives index 5 - 2 - 1 = 2 in tradeLogList.
			tradeLog = tradeLogList.get((int) getItemId(position));
			String typeString = "";
			// Only types 1, 2, 10, 20 and 101 set the icon. An unlisted type leaves the label empty.
			switch (tradeLog.getTrade_type()) {
			case 1:
				typeString = "充值";
				holder2.iv_home_transaction.setImageResource(R.drawable.ico_green);
				break;
			case 2:
				typeString = "由管理员充值";
				holder2.iv_home_transaction.setImageResource(R.drawable.ico_green);
				break;
			case 3:
				typeString = "提现";
				break;
			case 4:
				typeString = "现金收入";
				break;
			case 10:
				typeString = "交易";
				holder2.iv_home_transaction.setImageResource(R.drawable.ico_green);
				break;
			case 11:
				typeString = "现金交易";
				break;
			case 20:
				typeString = "商户消费";
				holder2.iv_home_transaction.setImageResource(R.drawable.ico_green);
				break;
			case 100:
				typeString = "退款";
				break;
			case 101:
				typeString = "撤销交易";
				holder2.iv_home_transaction.setImageResource(R.drawable.ico_red);
				break;
			case 200:
				typeString = "佣金";
				break;
			case 201:
				typeString = "奖励";
				break;

			}
			holder2.tv_buycard.setText(typeString);
			// getSec is multiplied by 1000L to turn seconds into milliseconds before formatting.
			// The L keeps the product in long arithmetic so large second counts cannot overflow
			// int.
			holder2.tv_buycard_time.setText(DateUtil.timeToString(tradeLog.getCreated().getSec()*1000L));
			if (tradeLog.getUser_card()!=null) {
				// A change that lowered balance_quantity by exactly 1 without ending below zero
				// shows as one use, e.g. 5 to 4 gives "1次". Any other change, or a log without a
				// user card, shows the absolute trade sum in yuan, so charges and refunds both
				// appear positive.
				if ((tradeLog.getUser_card().getBalance_quantity()-tradeLog.getUser_card().getBalance_quantity_after()) == 1&&tradeLog.getUser_card().getBalance_quantity_after()>=0) {
					holder2.tv_buycard_money.setText("1次");
				}
				else {
					holder2.tv_buycard_money.setText(Math.abs(tradeLog.getTrade_sum())+ "元");

				}
			}else {
				holder2.tv_buycard_money.setText(Math.abs(tradeLog.getTrade_sum())+ "元");

			}
			// The shop name sits three calls deep. Any exception along the chain, such as a
			// missing trade user or shop, is caught and blanks the field, so a recycled row never
			// keeps an old name.
			try {
				holder2.tv_buycard_shop.setText(tradeLog.getTrade_user().getShop().getName());
			} catch (Exception e) {
				e.printStackTrace();
				holder2.tv_buycard_shop.setText("");
			}

			// The listener captures this row's log and sends it as the "tradeLog" extra, so
			// TradeLog must be Serializable or Parcelable for putExtra to accept it.
			holder2.tr_ll.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					Intent intent = new Intent(context,
							TradeDetailsActivity.class);
					intent.putExtra("tradeLog", tradeLog);
					context.startActivity(intent);
				}
			});
			break;
		default:
			break;
		}
		return convertView;
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		default:
			break;
		}

	}

	/**
	 * Caches the three card-row buttons so a recycled card view skips findViewById.
	 */
	class ViewHolder1 {
		private LinearLayout ll_payment, ll_share_card, ll_rechargeable;
	}

	class ViewHolder2 {
		private RelativeLayout tr_ll;
		private TextView tv_buycard, tv_buycard_time, tv_buycard_money,
				tv_buycard_shop;
		private ImageView iv_home_transaction;
	}

	class ViewHolder3 {

	}

	/**
	 * Wraps DPUtil.getShopCard and passes its success object and failure code unchanged to the
	 * given callback.
	 */
	private void getShopCardInfo(String ShopCard_id, String shop_id,
            final OnResultCallBack callBack) {
        DPUtil.getShopCard(context, ShopCard_id,
                shop_id, new OnResultCallBack() {
					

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

}
