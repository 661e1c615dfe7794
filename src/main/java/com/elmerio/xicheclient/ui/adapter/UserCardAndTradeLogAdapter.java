/*
 * Displays a single list with user cards first, then a header row, then trade log rows, all from
 * two lists held by reference. getCount, getItem, getItemId and getItemViewType share one position
 * rule: positions below the card count are cards, the position equal to it is the header, and
 * later positions map to trade logs. getView builds or reuses a row per view type, caching child
 * views in a holder tag, and fills trade rows from the TradeLog found through getItemId. refresh
 * swaps both lists and asks the list to redraw.
 */
package com.elmerio.xicheclient.ui.adapter;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.text.Html;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.elmerio.xicheclient.R;
import com.elmerio.xicheclient.bean.TradeLog;
import com.elmerio.xicheclient.bean.UserCard;
import com.elmerio.xicheclient.ui.activity.TradeDetailsActivity;
import com.elmerio.xicheclient.utils.DateUtil;
import com.elmerio.xicheclient.utils.IncludeUserCradsUtil;
import com.elmerio.xicheclient.utils.StringUtils;

import java.util.List;

public class UserCardAndTradeLogAdapter extends BaseAdapter{

	/**
	 * The context passed to this instance's constructor.
	 */
	private Context context;
	/**
	 * Both lists are the caller's objects, not copies, and every position calculation reads their
	 * current sizes, so changes made through refresh or by the caller show up on the next redraw.
	 */
	private List<UserCard> userCardList;
	private List<TradeLog> tradeLogList;
	
	/**
	 * The three type codes must stay within 0..2 because getViewTypeCount returns 3 and ListView
	 * requires every type to be below that count.
	 */
	final int TYPE_CARD=0;
	final int TYPE_HEADER=1;
	final int TYPE_TRADE_LOG=2;
	
	public UserCardAndTradeLogAdapter(Context context,List<UserCard> userCardList,List<TradeLog> tradeLogList){
		this.context=context;
		this.userCardList=userCardList;
		this.tradeLogList=tradeLogList;
	}
	public void refresh(List<UserCard> userCardList,List<TradeLog> tradeLogList){
		this.userCardList=userCardList;
		this.tradeLogList=tradeLogList;
		 notifyDataSetChanged();
		
	}
	
	@Override
	public int getCount() {
		int count=0;
		// With no trade logs the header row is dropped as well; for example 2 cards and 3 logs
		// give 2+3+1 = 6 rows, while 2 cards and 0 logs give 2.
		if(tradeLogList.isEmpty()){
			count=userCardList.size();
		}else{
			count=userCardList.size()+tradeLogList.size()+1;  
		}
		return count;
	}

	@Override
	public Object getItem(int position) {
		Object object=null;
		if(position<userCardList.size()){
			object= userCardList.get(position);
		}else if(position==userCardList.size()){
			object=null;
		}else{
			// Skips the cards and the header; with 2 cards, position 4 gives tradeLogList index
			// 4-2-1 = 1.
			object= tradeLogList.get(position-userCardList.size()-1);
		}
		return object;
	}

	@Override
	public long getItemId(int position) {
		long itemId=0;
		if(position<userCardList.size()){
			itemId= position;
		}else if(position==userCardList.size()){
			 itemId= position;
		}else{
			 // For trade rows the id is the index into tradeLogList rather than the list position,
			 // and getView depends on this to find the TradeLog for a row.
			 itemId= position-userCardList.size()-1;
		}
		return itemId;
	}
	
	@Override
	public int getItemViewType(int position) {
		if(position<userCardList.size()){
			return TYPE_CARD;
		}else if(position==userCardList.size()){
			return TYPE_HEADER;
		}else{
			return TYPE_TRADE_LOG;
		}
		
	}
	@Override
	public int getViewTypeCount() {
		return 3;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		CardHolder cardHolder =null;
		TradeLogHolder tradeLogHolder=null;
		HeaderHolder headerHolder=null;
		int type = getItemViewType(position);
		// Because getItemViewType separates the types, ListView passes back only a view of the
		// same type, so the tag is expected to be that type's holder.
		if(convertView!=null){
			switch (type) {
			case TYPE_CARD:
				// CardHolder holds no views, so a fresh one is enough when the tag is something
				// else.
				try {
					cardHolder=(CardHolder) convertView.getTag();
				} catch (Exception e) {
					cardHolder=new CardHolder();
				}
				break;
			case TYPE_HEADER:
				headerHolder=(HeaderHolder) convertView.getTag();
				break;
			case TYPE_TRADE_LOG:
				tradeLogHolder=(TradeLogHolder) convertView.getTag();
				break;

			}
		}else{
			switch (type) {
			case TYPE_CARD:
				cardHolder=new CardHolder();
				convertView = View.inflate(context, R.layout.home_context_item, null);
				convertView.setTag(cardHolder);
				break;
			case TYPE_HEADER:
				headerHolder=new HeaderHolder();
				convertView = View.inflate(context, R.layout.home_text_item, null);
				
				convertView.setTag(headerHolder);
				break;
			case TYPE_TRADE_LOG:
				convertView = View.inflate(context, R.layout.tradelogs_item, null);
				tradeLogHolder=new TradeLogHolder();
				tradeLogHolder.tr_ll = (RelativeLayout) convertView.findViewById(R.id.tr_ll);
				tradeLogHolder.tv_buycard = (TextView) convertView.findViewById(R.id.tv_buycard);
				tradeLogHolder.tv_buycard_time = (TextView) convertView.findViewById(R.id.tv_buycard_time);
				tradeLogHolder.tv_buycard_money = (TextView) convertView.findViewById(R.id.tv_buycard_money);
				tradeLogHolder.tv_buycard_shop = (TextView) convertView.findViewById(R.id.tv_buycard_shop);
				tradeLogHolder.iv_home_transaction = (ImageView) convertView.findViewById(R.id.iv_home_transaction);
				// Saved once at inflate time so later rows can go back to the layout's own icon.
				tradeLogHolder.default_icon = tradeLogHolder.iv_home_transaction.getDrawable();
				convertView.setTag(tradeLogHolder);
				break;

			}
		}
		switch (type) {
		case TYPE_CARD:
			// Card positions index userCardList directly, and the helper fills the whole card row
			// from that card.
			IncludeUserCradsUtil.userCard(context,convertView, userCardList.get(position));
			break;
		case TYPE_HEADER:
			break;
		case TYPE_TRADE_LOG:
			final TradeLog tradeLog = tradeLogList.get((int) getItemId(position));
			String tradeString="";
			// Unlisted trade types leave the text empty. Only types 1, 10, 11 and 101 change the
			// icon from the layout's default.
			tradeLogHolder.iv_home_transaction.setImageDrawable(tradeLogHolder.default_icon);
			switch (tradeLog.getTrade_type()) {
			case 1:
				tradeString="<font color=\"#ff7300\">充值</font>";
				tradeLogHolder.iv_home_transaction.setImageResource(R.drawable.ico_green);
				break;
			case 2:
				tradeString="由管理员充值";
				break;
			case 3:
				tradeString="提现";
				break;
			case 4:
				tradeString="现金收入";
				break;
			case 10:
				tradeString="<font color=\"#06a863\"> "+tradeLog.getSummary()+"</font>";
				tradeLogHolder.iv_home_transaction.setImageResource(R.drawable.ico_green);
				break;
			case 11:
				tradeString="<font color=\"#06a863\"> "+tradeLog.getSummary()+" </font>";
				tradeLogHolder.iv_home_transaction.setImageResource(R.drawable.ico_green);
				break;
			case 20:
				tradeString="商户消费";
				break;
			case 100:
				tradeString="退款";
				break;
			case 101:
				tradeString="<font color=\"#ff7300\">撤销交易</font>";
				tradeLogHolder.iv_home_transaction.setImageResource(R.drawable.ico_red);
				break;
			case 200:
				tradeString="佣金";
				break;
			case 201:
				tradeString="奖励";
				break;

			}
		
			// Html.fromHtml makes the font colour tags in some entries take effect; the plain
			// entries render unchanged.
			tradeLogHolder.tv_buycard.setText(Html.fromHtml(tradeString));
			// The created time is in seconds and is turned into milliseconds; the long literal
			// keeps the multiplication in long arithmetic.
			tradeLogHolder.tv_buycard_time.setText(DateUtil.timeToString(tradeLog.getCreated().getSec()*1000L));
			// Shows the single-use label when the card's remaining quantity dropped by exactly one
			// and is not negative, e.g. 5 to 4; a drop from 3 to 1, or no user card, shows the
			// absolute trade sum formatted with StringUtils.isInt instead.
			if(tradeLog.getUser_card()!=null&&tradeLog.getUser_card().getBalance_quantity()-tradeLog.getUser_card().getBalance_quantity_after()==1&&tradeLog.getUser_card().getBalance_quantity_after()>=0){
				tradeLogHolder.tv_buycard_money.setText("1次");
			}else{
				tradeLogHolder.tv_buycard_money.setText(StringUtils.isInt(Math.abs(tradeLog.getTrade_sum()), 2)+"元");
			}
			// A missing trade user or shop anywhere in the chain throws, and the row then shows an
			// empty shop name.
			try {
				tradeLogHolder.tv_buycard_shop.setText(tradeLog.getTrade_user().getShop().getName());
			} catch (Exception e) {
				e.printStackTrace();
				tradeLogHolder.tv_buycard_shop.setText("");
			}
			// The listener is replaced on every bind, so a recycled row opens the details screen
			// for the trade it currently shows.
			tradeLogHolder.tr_ll.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					Intent i = new Intent(context,TradeDetailsActivity.class);
					i.putExtra("tradeLog", tradeLog);
					context.startActivity(i);
				}
			});
			
			break;

		}
		
		return convertView;
	}
	
	class CardHolder {
		
	}
	class TradeLogHolder {
		private TextView tv_buycard, tv_buycard_time, tv_buycard_money, tv_buycard_shop;
		private RelativeLayout tr_ll;
		private ImageView iv_home_transaction;
		private Drawable default_icon;
	}
	class HeaderHolder {
		
	}

}
