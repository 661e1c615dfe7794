/*
 * Lists trade records in rows that are recycled through a ViewHolder. Each bind maps the trade
 * type to a label and sometimes an icon, formats the creation time, and shows either a one-use
 * card deduction or the trade amount. It then fills the shop name and attaches a tap that opens
 * TradeDetailsActivity with the record. refresh swaps the backing list and redraws.
 */
package com.elmerio.xicheclient.ui.adapter;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.elmerio.xicheclient.R;
import com.elmerio.xicheclient.ui.activity.TradeDetailsActivity;
import com.elmerio.xicheclient.bean.TradeLog;
import com.elmerio.xicheclient.utils.DateUtil;

import java.util.List;

public class AccountFragmentAdapter extends BaseAdapter{
	
	private Context context;
	private List<TradeLog> list;
	
	public AccountFragmentAdapter(Context context,List<TradeLog> list){
		this.context=context;
		this.list=list;
	}
	/**
	 * Keeps the caller's list reference rather than a copy.
	 */
	public void refresh(List<TradeLog> list){
		this.list=list;
		notifyDataSetChanged();
	}
	/**
	 * 获取数据
	 */
	public List<TradeLog> getList(){
		return list;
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
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		
		if(convertView!=null){
			holder= (ViewHolder) convertView.getTag();
			
		}else{
			convertView=View.inflate(context, R.layout.item_home_transaction, null);
			holder=new ViewHolder();
			holder.tr_ll=(RelativeLayout) convertView.findViewById(R.id.tr_ll);
			holder.tv_buycard=(TextView) convertView.findViewById(R.id.tv_buycard);
			holder.tv_buycard_time=(TextView) convertView.findViewById(R.id.tv_buycard_time);
			holder.tv_buycard_money=(TextView) convertView.findViewById(R.id.tv_buycard_money);
			holder.tv_buycard_shop=(TextView) convertView.findViewById(R.id.tv_buycard_shop);
			holder.iv_home_transaction=(ImageView) convertView.findViewById(R.id.iv_home_transaction);
			// The layout's own image is kept so a recycled row can be reset before a type sets its
			// icon.
			holder.default_icon=holder.iv_home_transaction.getDrawable();
			convertView.setTag(holder);
		}
		final TradeLog tradeLog=list.get(position);
		String type="";
		// Reset first because only types 1, 10 and 101 set an icon; without this, a recycled row
		// would keep a green or red icon from an earlier trade.
		holder.iv_home_transaction.setImageDrawable(holder.default_icon);
		// Types not listed leave the label empty.
		switch (tradeLog.getTrade_type()) {
		//支付类型
			case 1: type="充值";holder.iv_home_transaction.setImageResource(R.drawable.ico_green);break;
			case 2: type="由管理员充值";break;
			case 3: type="提现";break;
			case 4: type="现金收入";break;
			case 10: type="交易";holder.iv_home_transaction.setImageResource(R.drawable.ico_green);break;
			case 11: type="现金交易";break;
			case 20: type="商户消费";break;
			case 100: type="退款";break;
			case 101: type="撤销交易";holder.iv_home_transaction.setImageResource(R.drawable.ico_red);break;		
			case 200: type="佣金";break;
			case 201: type="奖励";break;
			default:break;
		}
		holder.tv_buycard.setText(type);		
		// Created time is in seconds and is widened to milliseconds as a long, e.g. 1500 s becomes
		// 1500000 ms.
		holder.tv_buycard_time.setText(DateUtil.timeToString(tradeLog.getCreated().getSec()*1000L));
		if(tradeLog.getUser_card() != null){
			// A drop of exactly one in the card's balance quantity, ending at zero or more, counts
			// as one use: 5 to 4 shows "1次", while 5 to 3 or 0 to -1 falls back to the amount.
			if(tradeLog.getUser_card().getBalance_quantity() - tradeLog.getUser_card().getBalance_quantity_after() == 1 && tradeLog.getUser_card().getBalance_quantity_after()>=0){
				holder.tv_buycard_money.setText("1次");
			}else{
				// The sign is dropped, so a negative trade sum reads the same as a positive one.
				holder.tv_buycard_money.setText(Math.abs(tradeLog.getTrade_sum())+"元");
			}
		}else{
			holder.tv_buycard_money.setText(Math.abs(tradeLog.getTrade_sum())+"元");
		}
		
		// Any exception along the user-to-shop chain, such as a missing user or shop, leaves the
		// shop text empty.
		try{
			holder.tv_buycard_shop.setText(tradeLog.getTrade_user().getShop().getName());
		}catch(Exception e){
			e.printStackTrace();
			holder.tv_buycard_shop.setText("");
		}
		// Set on every bind because the listener captures this row's record; otherwise a recycled
		// row would open the previous record.
		holder.tr_ll.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				
				Intent intent = new Intent(context, TradeDetailsActivity.class);
				// putExtra with an object needs TradeLog to be Serializable or Parcelable.
				intent.putExtra("tradeLog", tradeLog);
				context.startActivity(intent);
				
			}
		});
		return convertView;
	}
	
	
	class ViewHolder{
		private RelativeLayout tr_ll;
		private TextView tv_buycard;
		private ImageView iv_home_transaction;
		private Drawable default_icon;
		private TextView tv_buycard_time;
		private TextView tv_buycard_money;
		private TextView tv_buycard_shop;
		
	}

}
