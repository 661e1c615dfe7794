/*
 * Binds one user-card list item from a UserCard. The shop card's is_rechargeable value picks
 * between two layouts: a count card (0) showing remaining uses per supported vehicle type, or a
 * stored-value card showing per-type prices and the money balance. Without supported vehicle
 * types, either layout falls back to rows built from the card's business list. It then sets the
 * merchant and card names and wires the card body and pay button to an operation dialog, whose
 * flag is true for voided (status 100) or expired cards. Finally it colours the footer by the
 * remaining validity measured against MimiApplication.day.
 */
package com.elmerio.xicheclient.utils;

import android.content.Context;
import android.text.Html;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.elmerio.xicheclient.R;
import com.elmerio.xicheclient.application.MimiApplication;
import com.elmerio.xicheclient.bean.Business;
import com.elmerio.xicheclient.bean.OperationDialog;
import com.elmerio.xicheclient.bean.ShopCard;
import com.elmerio.xicheclient.bean.UserCard;

import java.util.ArrayList;
import java.util.List;

/**
 * 加入用户卡工具
 */
public final class IncludeUserCradsUtil
{
	/**
	 * 设置单个子项
	 * 
	 * @param context
	 * @param view
	 * @param userCard
	 */
	public static void userCard(final Context context, View view, final UserCard userCard)
	{
		RelativeLayout rl_usercard = (RelativeLayout) view.findViewById(R.id.rl_usercard);
		TextView tv_home_cardtype = (TextView) view.findViewById(R.id.tv_home_cardtype);// 分为‘储’和‘次’
		LinearLayout ll_home_small = (LinearLayout) view.findViewById(R.id.ll_home_small);// 一个业务
		LinearLayout ll_home_big = (LinearLayout) view.findViewById(R.id.ll_home_big);// 两个业务
		TextView tv_home_cardmoney = (TextView) view.findViewById(R.id.tv_home_cardmoney);// 次卡和储值卡通用
		
		// 车辆分类
		ImageView iv_car_dont = (ImageView) view.findViewById(R.id.iv_car_dont);// car
		TextView tv_carprice = (TextView) view.findViewById(R.id.tv_carprice);// car余额
		ImageView iv_suv_dont = (ImageView) view.findViewById(R.id.iv_suv_dont);// suv
		TextView tv_suvprice = (TextView) view.findViewById(R.id.tv_suvprice);// suv余额
		ImageView iv_bigsuv_dont = (ImageView) view.findViewById(R.id.iv_bigsuv_dont);// big
		TextView tv_bigsuvprice = (TextView) view.findViewById(R.id.tv_bigsuvprice);// big
		ImageView iv_mvp_dont = (ImageView) view.findViewById(R.id.iv_mvp_dont);// mvp
		TextView tv_mvpprice = (TextView) view.findViewById(R.id.tv_mvpprice);// mvp
		// in_car holds the four vehicle-type rows and in_buess the business rows. Exactly one of
		// them is made visible, chosen by issupport.
		LinearLayout in_car = (LinearLayout) view.findViewById(R.id.in_car);	
		LinearLayout in_buess = (LinearLayout) view.findViewById(R.id.in_buess);
		final LinearLayout ll_more_busin = (LinearLayout) view.findViewById(R.id.ll_more_busin);//更多业务和车辆分割点
		final  TextView tv_home_cardname =(TextView) view.findViewById(R.id.tv_home_cardname);
		TextView tv_home_smallcard = (TextView) view.findViewById(R.id.tv_home_smallcard);//小
		TextView tv_home_bigcard = (TextView) view.findViewById(R.id.tv_home_bigcard);//大
		TextView tv_home_time = (TextView) view.findViewById(R.id.tv_home_time);// 次卡和储通用
		TextView tv_home_cardmerchant = (TextView) view.findViewById(R.id.tv_home_cardmerchant);
		TextView tv_item_type = (TextView) view.findViewById(R.id.tv_item_type);// 卡状态
		RelativeLayout rl_pay_bycard = (RelativeLayout) view.findViewById(R.id.rl_pay_bycard);// 卡内支付
		LinearLayout ll_bottom = (LinearLayout) view.findViewById(R.id.ll_bottom);
		
		ImageView iv_home_small = (ImageView) view.findViewById(R.id.iv_home_small);
		ImageView iv_home_big = (ImageView) view.findViewById(R.id.iv_home_big);
		String string = "";
		// shop_card is assumed non-null here, and its getShop() is dereferenced unconditionally
		// near the end of the method.
		final ShopCard shop_card = userCard.getShop_card();
		// The businesses are copied into a new list, so the stored-value branch can remove entries
		// and hand sublists to dialogs without changing the list held by the shop card.
		final ArrayList<Business> allBusinesses = new ArrayList<Business>();
		if (userCard.getShop_card().getBusinesses()!=null)
			allBusinesses.addAll(userCard.getShop_card().getBusinesses());
		// issupport turns true if any of the four vehicle types has is_support == 1. bussids
		// collects the shop_business_id of each supported type, for later removal from
		// allBusinesses.
		boolean issupport = false;
		ArrayList<String> bussids = new ArrayList<String>();
		// An is_rechargeable of 0 selects the count-card layout, and any other value selects the
		// stored-value layout.
		if (shop_card.getIs_rechargeable() == 0)
		{
			tv_home_cardtype.setText("次");
			tv_home_cardtype.setBackgroundResource(R.drawable.once_card);
			Business busines=null;
			// get(0) on an empty list throws IndexOutOfBoundsException, which is caught here and
			// leaves busines null.
			try
			{
				 busines = allBusinesses.get(0);
			} catch (Exception e)
			{
				e.printStackTrace();
			}
			if (busines!=null)
				tv_home_smallcard.setText(busines.getName());
			
			if (shop_card.getCar_types() != null)
			{
				// All four types follow one pattern: a supported type hides its marker image and
				// shows a count, and an unsupported or absent type shows the marker and the
				// not-supported text. On a count card every supported type shows the same
				// balance_quantity, e.g. a balance of 3 makes each read "3次".
				if (shop_card.getCar_types().getCar() != null && shop_card.getCar_types().getCar().getIs_support() == 1)
				{
					issupport = true;
					bussids.add(shop_card.getCar_types().getCar().getShop_business_id());
					iv_car_dont.setVisibility(View.GONE);
					tv_carprice.setText(userCard.getBalance_quantity() + "次");
				} else
				{
					iv_car_dont.setVisibility(View.VISIBLE);
					tv_carprice.setText("不支持");
				}
				if (shop_card.getCar_types().getSuv5() != null && shop_card.getCar_types().getSuv5().getIs_support() == 1)
				{
					issupport = true;
					bussids.add(shop_card.getCar_types().getSuv5().getShop_business_id());
					iv_suv_dont.setVisibility(View.GONE);
					tv_suvprice.setText(userCard.getBalance_quantity() + "次");
				} else
				{
					iv_suv_dont.setVisibility(View.VISIBLE);
					tv_suvprice.setText("不支持");
				}
				if (shop_card.getCar_types().getSuv7() != null && shop_card.getCar_types().getSuv7().getIs_support() == 1)
				{
					issupport = true;
					bussids.add(shop_card.getCar_types().getSuv7().getShop_business_id());
					iv_bigsuv_dont.setVisibility(View.GONE);
					tv_bigsuvprice.setText(userCard.getBalance_quantity() + "次");
				} else
				{
					iv_bigsuv_dont.setVisibility(View.VISIBLE);
					tv_bigsuvprice.setText("不支持");
				}

				if (shop_card.getCar_types().getMpv()!=null && shop_card.getCar_types().getMpv().getIs_support() == 1)
				{
					issupport = true;
					bussids.add(shop_card.getCar_types().getMpv().getShop_business_id());
					iv_mvp_dont.setVisibility(View.GONE);
					tv_mvpprice.setText(userCard.getBalance_quantity() + "次");
				} else
				{
					iv_mvp_dont.setVisibility(View.VISIBLE);
					tv_mvpprice.setText("不支持");
				}
			}			
			// With no supported vehicle type, the first business is shown in the small row with
			// the remaining count, e.g. "name:可以消费3次" with the 3 in orange.
			if (issupport)
			{
				in_buess.setVisibility(View.GONE);;
				in_car.setVisibility(View.VISIBLE);
			} else
			{
				in_buess.setVisibility(View.VISIBLE);
				in_car.setVisibility(View.GONE);
				
				Business busines2 = null;
				try
				{
					busines2 = allBusinesses.get(0);
				} catch (Exception e)
				{
					busines2 = null;
					e.printStackTrace();
				}
				if (busines2!=null)
				{
					ll_home_small.setVisibility(View.VISIBLE);
					tv_home_smallcard.setText(Html.fromHtml(busines2.getName()+":可以消费<font color=\"#ff7300\">"+userCard.getBalance_quantity()+"</font>次"));
				}else
				{
					ll_home_small.setVisibility(View.GONE);
					tv_home_smallcard.setText("");
				}
				ll_home_big.setVisibility(View.GONE);	
			}		
			if (userCard.getIs_guaranteed() == 1)
				string = "(享受关店赔付)";
			// For a balance of 3 on a guaranteed card, this builds "卡内剩余次数:3次 (享受关店赔付)" with the
			// count and suffix in orange. For a card that is not guaranteed, the orange suffix is
			// empty.
			string = "卡内剩余次数:<font color=\"#ff7300\">" + userCard.getBalance_quantity() + "</font>次 <font color=\"#ff7300\">"
					+ string + "</font>";
			ll_more_busin.setVisibility(View.GONE);	
			tv_home_cardmoney.setText(Html.fromHtml(string));
			// These run last in the count-card branch, so a count card always ends with the small
			// row visible and the big row hidden, whatever the fallback above set.
			ll_home_small.setVisibility(View.VISIBLE);
			ll_home_big.setVisibility(View.GONE);						
		} else
		{
			tv_home_cardtype.setText("储");
			tv_home_cardtype.setBackgroundResource(R.drawable.store_value);
			if (shop_card.getCar_types() != null)
			{
				// On a stored-value card, each supported type shows its own price per use instead
				// of a shared count, e.g. a price of 25 reads "25元/次".
				if (shop_card.getCar_types().getCar() != null && shop_card.getCar_types().getCar().getIs_support() == 1)
				{
					issupport = true;
					bussids.add(shop_card.getCar_types().getCar().getShop_business_id());
					iv_car_dont.setVisibility(View.GONE);
					tv_carprice.setText(shop_card.getCar_types().getCar().getPrice() + "元/次");
				} else
				{
					iv_car_dont.setVisibility(View.VISIBLE);
					tv_carprice.setText("不支持");
				}
				if (shop_card.getCar_types().getSuv5() != null && shop_card.getCar_types().getSuv5().getIs_support() == 1)
				{
					issupport = true;
					bussids.add(shop_card.getCar_types().getSuv5().getShop_business_id());
					iv_suv_dont.setVisibility(View.GONE);
					tv_suvprice.setText(shop_card.getCar_types().getSuv5().getPrice() + "元/次");
				} else
				{
					iv_suv_dont.setVisibility(View.VISIBLE);
					tv_suvprice.setText("不支持");
				}
				if (shop_card.getCar_types().getSuv7() != null && shop_card.getCar_types().getSuv7().getIs_support() == 1)
				{
					issupport = true;
					bussids.add(shop_card.getCar_types().getSuv7().getShop_business_id());
					iv_bigsuv_dont.setVisibility(View.GONE);
					tv_bigsuvprice.setText(shop_card.getCar_types().getSuv7().getPrice() + "元/次");
				} else
				{
					iv_bigsuv_dont.setVisibility(View.VISIBLE);
					tv_bigsuvprice.setText("不支持");
				}
				if (shop_card.getCar_types().getMpv() != null && shop_card.getCar_types().getMpv().getIs_support() == 1)
				{
					issupport = true;
					bussids.add(shop_card.getCar_types().getMpv().getShop_business_id());
					iv_mvp_dont.setVisibility(View.GONE);
					tv_mvpprice.setText(shop_card.getCar_types().getMpv().getPrice() + "元/次");
				} else
				{
					iv_mvp_dont.setVisibility(View.VISIBLE);
					tv_mvpprice.setText("不支持");
				}
			}		
			// This removes from allBusinesses every business whose _id matches a supported vehicle
			// type's shop_business_id, leaving only businesses the vehicle rows don't cover. After
			// a removal, i-- keeps the index on the element that shifted into slot i, and break
			// stops comparing the removed one. Example: [A,B,C] with bussids {B} removes B at i=1
			// and then checks C. Each get_id() must be non-null.
			if (!bussids.isEmpty()&&!allBusinesses.isEmpty())
			{
				for (int i = 0; i < allBusinesses.size(); i++)
				{
					for (int j = 0; j < bussids.size(); j++)
					{
						if (allBusinesses.get(i).get_id().equals(bussids.get(j)))
						{
							allBusinesses.remove(i);
							i--;
							break;
						}
					}
				}
			}					
			
			// When vehicle types are shown, every business left after the removal goes into the
			// "more" dialog, together with the card balance.
			if (issupport)
			{
				in_buess.setVisibility(View.GONE);;
				in_car.setVisibility(View.VISIBLE);		
				if (!allBusinesses.isEmpty())
				{
					ll_more_busin.setVisibility(View.VISIBLE);
					ll_more_busin.setOnClickListener(new View.OnClickListener()
					{
						@Override
						public void onClick(View v)
						{
							DialogUtil.getMoreBussinessDialog(context, allBusinesses,
									userCard.getBalance()).show();
						}
					});
				}else
				{
					ll_more_busin.setVisibility(View.GONE);		
				}
			}else
			{
				in_buess.setVisibility(View.VISIBLE);	
				in_car.setVisibility(View.GONE);
				iv_home_small.setImageResource(R.drawable.ico_baoyang);
				iv_home_big.setImageResource(R.drawable.ico_baoyang);	
				// Without vehicle types, the first two businesses appear inline, so only the
				// entries from index 2 onward are offered in the "more" dialog. subList(2, size)
				// is a view backed by allBusinesses.
				if (allBusinesses.size()>2)
				{
					ll_more_busin.setVisibility(View.VISIBLE);
					ll_more_busin.setOnClickListener(new View.OnClickListener()
					{
						@Override
						public void onClick(View v)
						{
							DialogUtil.getMoreBussinessDialog(context, allBusinesses.subList(2, allBusinesses.size()),
									userCard.getBalance()).show();
						}
					});
				}else
				{
					ll_more_busin.setVisibility(View.GONE);	
				}
				Business busines = null;
				Business busines2 = null;
				// A single business fills only the small row, and two or more fill both rows with
				// the first two entries. An empty list leaves both null, so both rows are hidden
				// below.
				if (!allBusinesses.isEmpty())
				{
					if (allBusinesses.size()==1)
					{
					try
					{
						busines = allBusinesses.get(0);
					}catch (Exception e)
					{
						e.printStackTrace();
					}
					}else if (allBusinesses.size()==2)
					{
						try
						{
							busines = allBusinesses.get(0);
						}catch (Exception e) 
						{
							e.printStackTrace();
						}
						try
						{
							busines2 = allBusinesses.get(1);
						}catch (Exception e) 
						{
							busines2 = null;
							e.printStackTrace();
						}
					}else 
					{
						try
						{
							busines = allBusinesses.get(0);
						}catch (Exception e) 
						{
							e.printStackTrace();
						}
						try
						{
							busines2 = allBusinesses.get(1);
						}catch (Exception e) 
						{
							busines2 = null;
							e.printStackTrace();
						}
					}
				}				
				if (busines!=null)
				{
					ll_home_small.setVisibility(View.VISIBLE);
					// The remaining uses are the balance divided by the price, truncated to int. A
					// zero balance gives "0" and a zero price gives the unlimited label "不限",
					// which avoids dividing by zero. Example: a balance of 100 at a price of 30
					// gives 3.
					String cardCount="0";
					if (userCard.getBalance()==0)
						cardCount="0";
					else if (busines.getPrice()==0)
						cardCount="不限";
					else 
						cardCount=(int)(userCard.getBalance()/busines.getPrice())+"";
					tv_home_smallcard.setText(Html.fromHtml(busines.getName()+":"+busines.getPrice()+"元/次,还可消费<font color=\"#ff7300\">"+cardCount+"</font>次"));
				}else
				{
					ll_home_small.setVisibility(View.GONE);
					tv_home_smallcard.setText("");
				}
				
				if (busines2!=null)
				{
					ll_home_big.setVisibility(View.VISIBLE);
					// The same count rule as the small row, applied to the second business.
					String cardCount="0";
					if (userCard.getBalance()==0)
						cardCount="0";
					else if (busines2.getPrice()==0)
						cardCount="不限";
					else 
						cardCount=(int)(userCard.getBalance()/busines2.getPrice())+"";
					tv_home_bigcard.setText(Html.fromHtml(busines2.getName()+":"+busines2.getPrice()+"元/次,还可消费<font color=\"#ff7300\">"+cardCount+"</font>次"));
				}else
				{
					ll_home_big.setVisibility(View.GONE);
					tv_home_bigcard.setText("");
				}
			}		
			
			if (userCard.getIs_guaranteed() == 1)
				string = "(享受关店赔付)";
			// The guarantee suffix sits inside the same orange font tag as the balance, which is
			// formatted with StringUtils.getRoundDouble to two places.
			tv_home_cardmoney.setText(Html.fromHtml("卡内余额:<font color=\"#ff7300\">￥" +StringUtils.getRoundDouble( userCard.getBalance(),2)+" "+ string
					+ "</font>"));
		}
		tv_home_cardmerchant.setText(shop_card.getShop().getName());
		tv_home_cardname.setText(shop_card.getName());
		// 状态 100: 已作废
		if (100 == userCard.getStatus())// 已作废
		{
			// A status of 100 takes precedence over the expiry check. The dialog lists are fetched
			// once here and captured by both listeners, so the card body and the pay button open
			// the same dialog.
			OperationDialog operationDialog = new OperationDialog(true, userCard);
			final List<String> listname = operationDialog.getListname();
			final List<UserCard> userCardList = operationDialog.getUserCardList();
			rl_usercard.setOnClickListener(new View.OnClickListener()
			{

				@Override
				public void onClick(View v)
				{
					DialogUtil.getOperationDialog(context, true, listname, userCardList).show();
				}
			});
			rl_pay_bycard.setOnClickListener(new View.OnClickListener()
			{
				@Override
				public void onClick(View v)
				{
					DialogUtil.getOperationDialog(context, true, listname, userCardList).show();
				}
			});
		} else if (userCard.getExpires() - System.currentTimeMillis() / 1000L > 0L)// 未过期
		{
			// expires is in seconds, like System.currentTimeMillis() / 1000L. A positive
			// difference means the card has not yet expired, so the dialog is built with the flag
			// false.
			OperationDialog operationDialog = new OperationDialog(false, userCard);
			final List<String> listname = operationDialog.getListname();
			final List<UserCard> userCardList = operationDialog.getUserCardList();
			rl_usercard.setOnClickListener(new View.OnClickListener()
			{
				@Override
				public void onClick(View v)
				{
					DialogUtil.getOperationDialog(context, false, listname, userCardList).show();
				}
			});
			rl_pay_bycard.setOnClickListener(new View.OnClickListener()
			{
				@Override
				public void onClick(View v)
				{
					DialogUtil.getOperationDialog(context, false, listname, userCardList).show();
				}
			});
		} else 
		{
			// An expiry at or before now gets the same flag true as a voided card.
			OperationDialog operationDialog = new OperationDialog(true, userCard);
			final List<String> listname = operationDialog.getListname();
			final List<UserCard> userCardList = operationDialog.getUserCardList();

			rl_usercard.setOnClickListener(new View.OnClickListener()
			{

				@Override
				public void onClick(View v)
				{
					DialogUtil.getOperationDialog(context, true, listname, userCardList).show();
				}
			});
			rl_pay_bycard.setOnClickListener(new View.OnClickListener()
			{
				@Override
				public void onClick(View v)
				{
					DialogUtil.getOperationDialog(context, true, listname, userCardList).show();
				}
			});	
		}

		if (100 == userCard.getStatus())
		{
			tv_home_cardtype.setBackgroundResource(R.drawable.shop_expires);
			tv_home_time.setText("已作废");
			ll_bottom.setBackgroundResource(R.drawable.home_mycard_grey);
			rl_pay_bycard.setBackgroundResource(R.drawable.button_grey_2);
		} else
		{
			// day holds the remaining seconds. It is compared against MimiApplication.day: above
			// it shows green, between 0 (exclusive) and that value shows yellow, and at or below 0
			// shows grey with "已过期".
			long day = userCard.getExpires() - System.currentTimeMillis() / 1000L;
			if (day > MimiApplication.day)
			{
				// One second is subtracted before converting to milliseconds, so an expiry that
				// falls exactly on a day boundary is displayed as the preceding date.
				tv_home_time.setText("有效期至" + DateUtil.getDay((userCard.getExpires() - 1L) * 1000L));
				ll_bottom.setBackgroundResource(R.drawable.home_mycard_green);
				rl_pay_bycard.setBackgroundResource(R.drawable.button_green_2);
			} else if (day > 0L && day <= MimiApplication.day)
			{
				
				tv_home_time.setText("有效期至" + DateUtil.getDay((userCard.getExpires() - 1L) * 1000L));
				ll_bottom.setBackgroundResource(R.drawable.home_mycard_yellow);
				rl_pay_bycard.setBackgroundResource(R.drawable.button_yellow);
			} else
			{
				// An expired card gets the same grey styling and shop_expires badge as a voided
				// one, differing only in the text.
				tv_home_cardtype.setBackgroundResource(R.drawable.shop_expires);
				tv_home_time.setText("已过期");
				ll_bottom.setBackgroundResource(R.drawable.home_mycard_grey);
				rl_pay_bycard.setBackgroundResource(R.drawable.button_grey_2);
			}
		}
	}
}
