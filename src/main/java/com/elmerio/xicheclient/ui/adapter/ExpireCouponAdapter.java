/*
 * Renders coupons in the expired-coupon layout with the same ViewHolder recycling and per-type
 * rules as the active list, but adds no tap handler to the row. Discount amounts always pass
 * through DateUtil.getDiscount. Goods, pickup and service coupons get no shop-scope note. Every
 * type other than cash and price-cut uses the money view's inflated pixel size. The constructor
 * takes the list first, and getlist hands back the list being shown.
 */
package com.elmerio.xicheclient.ui.adapter;

import android.content.Context;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.elmerio.xicheclient.R;
import com.elmerio.xicheclient.bean.Coupon;
import com.elmerio.xicheclient.utils.DateUtil;

import java.util.List;

public class ExpireCouponAdapter extends BaseAdapter {
	private List<Coupon> list;
	private Context context;

	public ExpireCouponAdapter(List<Coupon> list, Context context) {
		this.list = list;
		this.context = context;
	}
	public List<Coupon> getlist(){
		return list;
	}
	/**
	 * Replaces the list reference and redraws; the list is not copied.
	 */
	public void refresh(List<Coupon> list) {
		this.list = list;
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
		ViewHolder viewHolder;
		if (convertView == null) {
			viewHolder = new ViewHolder();
			convertView = LayoutInflater.from(context).inflate(
					R.layout.item_expire_coupons, null);

			viewHolder.tv_item_coupons_type = (TextView) convertView
					.findViewById(R.id.tv_item_coupons_type);
			viewHolder.tv_item_coupons_name = (TextView) convertView
					.findViewById(R.id.tv_item_coupons_name);
			viewHolder.tv_item_coupons_money = (TextView) convertView
					.findViewById(R.id.tv_item_coupons_money);
			viewHolder.tv_item_coupons_count = (TextView) convertView
					.findViewById(R.id.tv_item_coupons_count);
			viewHolder.tv_item_coupons_time = (TextView) convertView
					.findViewById(R.id.tv_item_coupons_time);
			viewHolder.rl_coupon=(RelativeLayout)convertView.findViewById(R.id.rl_coupon);
			// Cached in pixels at inflation so later binds can undo the 46 sp size that cash and
			// price-cut coupons set.
			viewHolder.money_text_size = viewHolder.tv_item_coupons_money.getTextSize();
			convertView.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) convertView.getTag();
		}

		Coupon coupon = list.get(position);
		String type = "";
		String name = "";
		String money = "";
		String []split;
		switch (coupon.getPromotion_type()) {
		case 6:
		case 1:
			type = coupon.getPromotion_type() == 6 ? "现金券" : "减价券";
			viewHolder.tv_item_coupons_money.setGravity(Gravity.RIGHT);
			viewHolder.tv_item_coupons_count.setVisibility(View.VISIBLE);
			// Scaled-pixel size, set explicitly because a recycled row may hold the cached size
			// from another type.
			viewHolder.tv_item_coupons_money.setTextSize(46f);
			// 金额设置
			money = "￥" + coupon.getValue();
			split = money.split("\\.");
			// The fraction is dropped only when it is all zeros. For example "￥20.0" becomes "￥20"
			// and "￥20.5" stays.
			if (split.length > 1 && split[1].matches("0+")) {
				money = split[0];
			}
			
			// 1 is every shop, 2 only the post shop, 3 usable at it; any other value leaves the
			// note empty. Cases 2 and 3 read the post shop's name.
			switch (coupon.getSuitable_case()) {
			case 1:
				
				name = "(适用于所有商户)";
				
				break;
			case 2:
				name = "(仅限于" + coupon.getPost_shop().getName() + ")";
				break;
			case 3:
				name = "(可用于" + coupon.getPost_shop().getName() + ")";
				break;

			default:
				break;
			}
			break;
		case 2:
			type = "折扣券";
			viewHolder.tv_item_coupons_money.setGravity(Gravity.CENTER);
			viewHolder.tv_item_coupons_money.setTextSize(TypedValue.COMPLEX_UNIT_PX, viewHolder.money_text_size);
			// Unlike the active list, the discount goes through DateUtil.getDiscount whatever the
			// raw value looks like.
			money =DateUtil.getDiscount(coupon.getDiscount()) + "折";
			viewHolder.tv_item_coupons_count.setVisibility(View.GONE);
			if(	money.contains(".")){
				money = DateUtil.getDiscount(coupon.getDiscount()) + "折";
				
			}
	
			switch (coupon.getSuitable_case()) {
			case 1:
				
				name = "(适用于所有商户)";
				
				break;
			case 2:
				name = "(仅限于" + coupon.getPost_shop().getName() + ")";
				break;
			case 3:
				name = "(可用于" + coupon.getPost_shop().getName() + ")";
				break;

			default:
				break;
			}
			break;
		case 7:
		case 3:
			type = coupon.getPromotion_type() == 7 ? "接车券" : "实物券";
			viewHolder.tv_item_coupons_money.setGravity(Gravity.CENTER);
			// The pixel unit matches getTextSize, so a row last used for a cash coupon returns to
			// its layout size.
			viewHolder.tv_item_coupons_money.setTextSize(TypedValue.COMPLEX_UNIT_PX, viewHolder.money_text_size);
			viewHolder.tv_item_coupons_count.setVisibility(View.GONE);
			// No suitable-case switch here, so the shop-scope note stays empty for goods and
			// pickup coupons.
			money = coupon.getTitle();
			break;
		case 4:
			type = "服务券";
			viewHolder.tv_item_coupons_money.setGravity(Gravity.CENTER);
			viewHolder.tv_item_coupons_money.setTextSize(TypedValue.COMPLEX_UNIT_PX, viewHolder.money_text_size);
			viewHolder.tv_item_coupons_count.setVisibility(View.GONE);
			// Business name when present, otherwise the title; service coupons also get no
			// shop-scope note.
			if (coupon.getShop_business() == null) {
				money = coupon.getTitle();
			} else {
				money = coupon.getShop_business().getName();
			}
			break;
	
		}
		// 类型
		viewHolder.tv_item_coupons_type.setText(type);
		// 名字
		viewHolder.tv_item_coupons_name.setText(name);
		// 卷额
		viewHolder.tv_item_coupons_money.setText(money);
		// 卷额所需条件
		if(coupon.getLeast_price()==0.0f){
			viewHolder.tv_item_coupons_count.setText("");
			
		}else{
			// The cast cuts the fraction, e.g. 49.9 shows "(满49可用)"; a least price of exactly 0
			// clears the text instead.
			viewHolder.tv_item_coupons_count.setText("(满"+(int)coupon.getLeast_price()+"可用)");
		}
		// 时间
		viewHolder.tv_item_coupons_time.setText("有效期至"
				+ DateUtil.getDay((coupon.getExpires().getSec() - 1) * 1000L));
		
	

		return convertView;
	}

	class ViewHolder {
		private TextView tv_item_coupons_type;
		private TextView tv_item_coupons_name;
		private TextView tv_item_coupons_money;
		private TextView tv_item_coupons_count;
		private TextView tv_item_coupons_time;
		private RelativeLayout rl_coupon;
		private float money_text_size;
	}

}
