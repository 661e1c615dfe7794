/*
 * Binds a list of shops to rows showing name, promotion text, distance, address, thumbnail and the
 * cheapest business across the shop's cards. When the server sends no distance, getView computes
 * one from the shop's Baidu coordinates and the static user position in MainActivity. It then
 * writes the result back into the Shop, so later binds of that item reuse it. The
 * cheapest-business search keeps its results in two adapter fields that each getView resets before
 * scanning. refresh swaps in a new list and redraws.
 */
package com.elmerio.xicheclient.adapter;

import android.content.Context;
import android.text.Html;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.utils.DistanceUtil;
import com.elmerio.xicheclient.R;
import com.elmerio.xicheclient.activity.MainActivity;
import com.elmerio.xicheclient.application.MimiApplication;
import com.elmerio.xicheclient.bean.Business;
import com.elmerio.xicheclient.bean.Shop;
import com.elmerio.xicheclient.bean.ShopCard;
import com.elmerio.xicheclient.utils.StringUtils;

import java.util.List;

public class MerchatAdapter extends BaseAdapter {
	private List<Shop> list;
	private Context context;
	public MerchatAdapter(Context context, List<Shop> lists) {
		super();
		this.context = context;
		this.list = lists;
	}

	/**
	 * Stores the given reference, so the caller's list becomes the adapter's data.
	 */
	public void refresh(List<Shop> lists){
		this.list = lists;
		notifyDataSetChanged();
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
		ViewHolder viewHolder =null;
		if (convertView == null ) {
			viewHolder =new ViewHolder();
			convertView =LayoutInflater.from(context).inflate(R.layout.item_merchant, null);
			viewHolder.tv_merchat_name = (TextView) convertView.findViewById(R.id.tv_merchat_name);
			viewHolder.tv_merchant_discount = (TextView) convertView.findViewById(R.id.tv_merchant_discount);
			viewHolder.tv_merchant_distance = (TextView) convertView.findViewById(R.id.tv_merchant_distance);
			viewHolder.tv_merchant_discountname=(TextView) convertView.findViewById(R.id.tv_merchant_discountname);
			viewHolder.tv_merchant_distancename = (TextView) convertView.findViewById(R.id.tv_merchant_distancename);
			viewHolder.tv_merchant_count = (TextView) convertView.findViewById(R.id.tv_merchant_count);
			viewHolder.tv_merchant_location=(TextView)convertView.findViewById(R.id.tv_merchant_location);
			viewHolder.iv_merchat = (ImageView) convertView.findViewById(R.id.iv_merchat);
			viewHolder.iv_merchant_increase = (ImageView) convertView.findViewById(R.id.iv_merchant_increase);
			viewHolder.rl_merchant=(RelativeLayout)convertView.findViewById(R.id.rl_merchant);
			convertView.setTag(viewHolder);
		}else {
			viewHolder =(ViewHolder) convertView.getTag();
		}
		final Shop shop = list.get(position);
		//名字
		viewHolder.tv_merchat_name.setText(shop.getName());
		viewHolder.tv_merchant_discount.setText(shop.getSale_board());
		// A blank sale board hides the view instead of leaving an empty line.
		if (StringUtils.isBlank(shop.getSale_board())) {
			viewHolder.tv_merchant_discount.setVisibility(TextView.GONE);
		}else {
			viewHolder.tv_merchant_discount.setVisibility(TextView.VISIBLE);
		}
		// No distance from the server: compute it from the shop and user coordinates
		if(StringUtils.isBlank(shop.getDistance())||shop.getDistance().equals("-1")){
			if (shop.getLocation()==null) {
				viewHolder.tv_merchant_distance.setText("未获取位置");
			}else {
				// Stays null when any coordinate string fails to parse, because the exception is
				// swallowed; the shop's stored distance is then left as it was.
				Double ditance = null;
				try {
					LatLng pt1 = new LatLng(Double.valueOf(shop.getLocation().getBaidu_latitude()), Double.valueOf(shop.getLocation().getBaidu_longitude()));
					LatLng pt2 = new LatLng(Double.valueOf(MainActivity.latitude), Double.valueOf(MainActivity.lontitude));

					ditance = DistanceUtil.getDistance(pt1, pt2);
				} catch (Exception e) {}

				if(ditance!=null){
					if(ditance>1000.0){
						viewHolder.tv_merchant_distance.setText("未获取位置");
					}
					// Kept as whole meters, truncated by intValue, so 1234.9 becomes "1234"; the
					// formatting block below reads this value.
					shop.setDistance(ditance.intValue()+"");
				}
			}
		}
		// Values over 1,000,000 meters show the no-location text, and values over 1000 show
		// kilometers rounded to one decimal (2345 gives 2.345 before rounding). Anything else
		// shows meters with ".0m" appended, e.g. "850.0m".
		if(StringUtils.isBlank(shop.getDistance())||shop.getDistance().equals("-1")){
			viewHolder.tv_merchant_distance.setText("未获取位置");
		}else {
			if (Integer.valueOf(shop.getDistance()) > 1000) {
				if (Integer.valueOf(shop.getDistance()) > 1000000) {
                    viewHolder.tv_merchant_distance.setText("未获取位置");
                }else{
                    viewHolder.tv_merchant_distance.setText(StringUtils.getRoundDouble((Integer.valueOf(shop.getDistance()).intValue()/1000.0), 1)+"km");
                }
			}else{
				viewHolder.tv_merchant_distance.setText(shop.getDistance() + ".0m");
			}
		}
		// The region's brief and address are joined with no separator; with no region the text is
		// cleared so a recycled row does not show another shop's address.
		if (shop.getRegion()!=null) {
			viewHolder.tv_merchant_location.setText(shop.getRegion().getBrief()+shop.getRegion().getAddress());
		}else {
			viewHolder.tv_merchant_location.setText("");
		}
		// A null or empty thumbnail URL shows the default list image directly; otherwise the
		// shared bitmap loader shows that image while the URL loads.
		if (shop.getThumb()==null||shop.getThumb().length()<=0) {
			viewHolder.iv_merchat.setImageDrawable(context.getResources().getDrawable(R.drawable.img_listdefault));
		}else {
			MimiApplication.getInstanceBitmap().configDefaultLoadingImage(R.drawable.img_listdefault);
			MimiApplication.getInstanceBitmap().display(viewHolder.iv_merchat,shop.getThumb());
		}

		if (shop.getShop_cards()==null||shop.getShop_cards().isEmpty()) {
			viewHolder.rl_merchant.setVisibility(RelativeLayout.GONE);
		}else {
			// minmoney is seeded below from the first business of the first card with a business
			// list, so comparisons start from a real price.
			float minmoney=0;
			float money = 0;
			minShopCard=null;
			minbusiness=null;
			// The labels are reassigned for each card with the cheapest business found so far,
			// so the row shows the shop's cheapest business.
			for(ShopCard shopCard:shop.getShop_cards()){
				// A card without businesses hides the price row only while no cheapest business
				// has been found, so it cannot undo an earlier card's result.
				if (shopCard.getBusinesses()==null) {
					if (minbusiness==null) viewHolder.rl_merchant.setVisibility(RelativeLayout.GONE);
				}else {
					viewHolder.rl_merchant.setVisibility(RelativeLayout.VISIBLE);
					if (minbusiness==null) minmoney=shopCard.getBusinesses().get(0).getPrice();
					for(Business business:shopCard.getBusinesses()){
						money=business.getPrice();
						// With >=, a later business at an equal price replaces the earlier one;
						// two entries at 30.0 leave the second selected.
						if (minmoney>=money) {
							minmoney=money;
							minShopCard=shopCard;
							minbusiness=business;
						}
					}
					// The bonus marker shows when the chosen card has either a money bonus or a
					// count bonus.
					if (minShopCard.getDefault_promotion()==0&&minShopCard.getDefault_promotion_quantity()==0) {
						viewHolder.iv_merchant_increase.setVisibility(ImageView.GONE);
					}else {
						viewHolder.iv_merchant_increase.setVisibility(ImageView.VISIBLE);
					}
					// Rechargeable cards (flag 1) advertise a bonus amount in yuan, and others a
					// bonus number of uses; either is appended in orange to the card name through
					// an HTML font tag.
					if (minShopCard.getIs_rechargeable()==1) {
						if (minShopCard.getDefault_promotion()==0) {
							viewHolder.tv_merchant_discountname.setText(minShopCard.getName());
						}else {
							String rongyun = "<font color=\"#ff7300\">(增￥"+minShopCard.getDefault_promotion()+"元)</font>";
							viewHolder.tv_merchant_discountname.setText(TextUtils.concat(minShopCard.getName(), Html.fromHtml(rongyun)));
						}
					}else {
						if (minShopCard.getDefault_promotion_quantity()==0) {
							viewHolder.tv_merchant_discountname.setText(minShopCard.getName());
						}else {
							String rongyun = "<font color=\"#ff7300\">(增"+minShopCard.getDefault_promotion_quantity()+"次)</font>";
							viewHolder.tv_merchant_discountname.setText(TextUtils.concat(minShopCard.getName(), Html.fromHtml(rongyun)));
						}
					}
					// Runs of spaces are removed from the business name before the price is
					// appended.
					String busninessName = minbusiness.getName().replaceAll(" +", "");
					viewHolder.tv_merchant_distancename.setText(busninessName+"低至￥"+minbusiness.getPrice()+"元");
				}
			}
		}
		
		viewHolder.tv_merchant_count.setText("");
		return convertView;
	}

	/**
	 * Scratch state for the cheapest-card search, meaningful only within one getView call.
	 */
	ShopCard minShopCard=null;
	Business minbusiness=null;
	
	class ViewHolder{
		private TextView tv_merchat_name;
		private TextView tv_merchant_discount;
		private TextView tv_merchant_distance;
		private TextView tv_merchant_location;
		private ImageView iv_merchat;
		private ImageView iv_merchant_increase;
		private RelativeLayout rl_merchant;
		private TextView tv_merchant_discountname;
		private TextView tv_merchant_distancename;
		private TextView tv_merchant_count;
	}
}
