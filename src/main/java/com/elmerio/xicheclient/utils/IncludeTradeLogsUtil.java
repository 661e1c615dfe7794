/*
 * Binds one trade-record row to a TradeLog. It finds the row's child views and uses the trade type
 * to pick the label text, highlight colour and icon. It fills the day, month and time from the
 * creation timestamp. The price line shows either a one-use count or the trade amount, and the
 * shop name appears when it can be reached. Tapping the row opens TradeDetailsActivity with the
 * log attached under the extra key "tradeLog".
 */
package com.elmerio.xicheclient.utils;

import android.content.Context;
import android.content.Intent;
import android.text.Html;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.elmerio.xicheclient.R;
import com.elmerio.xicheclient.bean.TradeLog;
import com.elmerio.xicheclient.ui.activity.TradeDetailsActivity;

/**
 * 交易记录工具类
 */
public class IncludeTradeLogsUtil
{

	/**
	 * The view must contain every id looked up below. The tradeLog and its getCreated() must be
	 * non-null, because the time line always reads the timestamp, whatever the trade type.
	 */
	public static void tradeLogs(final Context context, View view, final TradeLog tradeLog)
	{
		LinearLayout rl_tradeLog = (LinearLayout) view.findViewById(R.id.rl_tradeLog);
		ImageView iv_tradelog = (ImageView) view.findViewById(R.id.iv_tradelog);
		TextView tv_tradeday = (TextView) view.findViewById(R.id.tv_tradeday);
		TextView tv_tradeprice = (TextView) view.findViewById(R.id.tv_tradeprice);
		TextView tv_tradetime = (TextView) view.findViewById(R.id.tv_tradetime);
		TextView tv_tradeshopname = (TextView) view.findViewById(R.id.tv_tradeshopname);
		TextView tv_trademonth = (TextView) view.findViewById(R.id.tv_trademonth);
		
		// All three start empty, so a trade type that sets nothing renders blank text through
		// Html.fromHtml rather than failing.
		String string = "";
		String tradeday = "";
		String trademonth="";
		
		// Only types 1, 10, 11 and 101 set the coloured day, month and icon: 1 and 101 in orange,
		// 10 and 11 in green. The other cases set only a plain label and leave the ImageView
		// showing whatever image it already had. Unlisted types fall to default, which leaves the
		// label empty.
		switch (tradeLog.getTrade_type())
		{
			case 1:
				// getSec() is multiplied by 1000L to get the milliseconds DateUtil expects. The
				// long literal forces long arithmetic, so a seconds value such as 1,500,000,000
				// does not overflow int when scaled.
				tradeday = "<font color=\"#ff7300\">" + DateUtil.getDays(tradeLog.getCreated().getSec() * 1000L) + "</font>";
				 trademonth="<font color=\"#ff7300\">" +  DateUtil.getMonth(tradeLog.getCreated().getSec() * 1000L) + "月</font>";
				iv_tradelog.setImageResource(R.drawable.ico_detail_red);
				string = "<font color=\"#ff7300\">充值</font>";
				break;
			case 2:
				string = "由管理员充值";
				break;
			case 3:
				string = "提现";
				break;
			case 4:
				string = "现金收入";
				break;
			case 10:
				trademonth="<font color=\"#06a863\">" +  DateUtil.getMonth(tradeLog.getCreated().getSec() * 1000L) + "月</font>";
				tradeday = "<font color=\"#06a863\">" + DateUtil.getDays(tradeLog.getCreated().getSec() * 1000L) + "</font>";
				string = "<font color=\"#06a863\"> " + tradeLog.getSummary() + " </font>";
				iv_tradelog.setImageResource(R.drawable.ico_detail_green);
				break;
			case 11:
				trademonth="<font color=\"#06a863\">" +  DateUtil.getMonth(tradeLog.getCreated().getSec() * 1000L) + "月</font>";
				tradeday = "<font color=\"#06a863\">" + DateUtil.getDays(tradeLog.getCreated().getSec() * 1000L) + "</font>";
				string = "<font color=\"#06a863\"> " + tradeLog.getSummary() + " </font>";
				iv_tradelog.setImageResource(R.drawable.ico_detail_green);
				break;
			case 20:
				string = "商户消费";
				break;
			case 100:
				string = "退款";
				break;
			case 101:
				trademonth="<font color=\"#ff7300\">" +  DateUtil.getMonth(tradeLog.getCreated().getSec() * 1000L) + "月</font>";
				tradeday = "<font color=\"#ff7300\">" + DateUtil.getDays(tradeLog.getCreated().getSec() * 1000L) + "</font>";
				string = "<font color=\"#ff7300\">撤销交易</font>";
				iv_tradelog.setImageResource(R.drawable.ico_detail_red);
				break;
			case 200:
				string = "佣金";
				break;
			case 201:
				string = "奖励";
				break;
			default:
				break;
		}
		
		tv_tradeday.setText(Html.fromHtml(tradeday));
		tv_trademonth.setText(Html.fromHtml(trademonth));
		tv_tradetime.setText(DateUtil.getHms(tradeLog.getCreated().getSec() * 1000L));
		// A count-card use is shown as "1次" when the card's quantity dropped by exactly one and
		// the remainder is non-negative, e.g. 5 before and 4 after. Otherwise the trade sum is
		// shown by magnitude, so -30 displays as 30 followed by 元.
		if (tradeLog.getUser_card()!=null&&tradeLog.getUser_card().getBalance_quantity()-tradeLog.getUser_card().getBalance_quantity_after()==1&&tradeLog.getUser_card().getBalance_quantity_after()>=0 )
			tv_tradeprice.setText(Html.fromHtml(string+" 1次"));
		else
			tv_tradeprice.setText(Html.fromHtml(string+" "+Math.abs(tradeLog.getTrade_sum())+"元"));
		// Any exception anywhere in the user, shop and name chain, such as a missing trade user or
		// shop, is caught and leaves the shop name blank.
		try
		{
			tv_tradeshopname.setText(tradeLog.getTrade_user().getShop().getName());
		} catch (Exception e)
		{
			e.printStackTrace();
			tv_tradeshopname.setText("");
		}
		// The listener captures the final context and tradeLog. putExtra compiling with a TradeLog
		// means TradeLog is Serializable or Parcelable.
		rl_tradeLog.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				Intent intent = new Intent(context, TradeDetailsActivity.class);
				intent.putExtra("tradeLog", tradeLog);
				context.startActivity(intent);
			}
		});
	}
}
