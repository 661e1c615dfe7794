/*
 * Binds a list of Shop records to merchant rows showing the name, sale board text, distance,
 * region address, thumbnail and a summary of the cheapest business across the shop's cards. When a
 * shop has no usable distance string, getView computes one from the shop's Baidu coordinates and
 * MainActivity's static latitude and lontitude, then writes it back into the Shop so later binds
 * of that row reuse it. refresh swaps in a whole new list and triggers a redraw. The minShopCard
 * and minbusiness fields are shared across getView calls and are only meaningful during one row's
 * card scan.
 */
package com.elmerio.xicheclient.ui.adapter;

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
import com.elmerio.xicheclient.application.MimiApplication;
import com.elmerio.xicheclient.bean.Business;
import com.elmerio.xicheclient.bean.Shop;
import com.elmerio.xicheclient.bean.ShopCard;
import com.elmerio.xicheclient.ui.activity.MainActivity;
import com.elmerio.xicheclient.utils.StringUtils;

import java.util.List;

public class MerchatAdapter extends BaseAdapter {
	private Context context;
	private List<Shop> list;

	public MerchatAdapter(Context context, List<Shop> list) {
		this.context = context;
		this.list = list;
	}

	/**
	 * Keeps the caller's list object itself; later changes the caller makes to it show up after
	 * the next notifyDataSetChanged.
	 */
	public void refresh(List<Shop> list) {
		this.list = list;
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		// The list must be non-null; an empty list simply yields no rows.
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

	/**
	 * These are reset on each bind and end at the card and business with the lowest price across
	 * all of the shop's cards.
	 */
	ShopCard minShopCard = null;
	Business minbusiness = null;

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder viewHolder = null;
		if (convertView == null) {
			viewHolder = new ViewHolder();
			convertView = LayoutInflater.from(context).inflate(
					R.layout.merchant_item, null);
			viewHolder.tv_merchat_name = (TextView) convertView
					.findViewById(R.id.tv_merchat_name);
			viewHolder.tv_merchant_discount = (TextView) convertView
					.findViewById(R.id.tv_merchant_discount);
			viewHolder.tv_merchant_distance = (TextView) convertView
					.findViewById(R.id.tv_merchant_distance);
			viewHolder.tv_merchant_discountname = (TextView) convertView
					.findViewById(R.id.tv_merchant_discountname);
			viewHolder.tv_merchant_distancename = (TextView) convertView
					.findViewById(R.id.tv_merchant_distancename);
			viewHolder.tv_merchant_count = (TextView) convertView
					.findViewById(R.id.tv_merchant_count);
			viewHolder.tv_merchant_location = (TextView) convertView
					.findViewById(R.id.tv_merchant_location);
			viewHolder.iv_merchat = (ImageView) convertView
					.findViewById(R.id.iv_merchat);
			viewHolder.iv_merchant_increase = (ImageView) convertView
					.findViewById(R.id.iv_merchant_increase);
			viewHolder.rl_merchant = (RelativeLayout) convertView
					.findViewById(R.id.rl_merchant);
			convertView.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) convertView.getTag();
		}

		Shop bean = list.get(position);

		viewHolder.tv_merchat_name.setText(bean.getName());
		viewHolder.tv_merchant_discount.setText(bean.getSale_board());

		// Visibility is set in both branches because the row view may be recycled from a shop that
		// had a board.
		if (StringUtils.isBlank(bean.getSale_board())) {
			viewHolder.tv_merchant_discount.setVisibility(View.GONE);
		} else {
			viewHolder.tv_merchant_discount.setVisibility(View.VISIBLE);
		}
		// A blank value and "-1" both mean no distance; only then is one computed from
		// coordinates.
		if (StringUtils.isBlank(bean.getDistance())
				|| "-1".equals(bean.getDistance())) {
			if (bean.getLocation() == null) {
				viewHolder.tv_merchant_distance.setText("未获取位置");
			} else {
				Double ditance = null;
				// Parsing the shop's or the device's coordinate strings may throw; any failure
				// leaves ditance null, the stored distance unchanged, and the row falls through to
				// "未获取位置" below.
				try {
					LatLng p1 = new LatLng(Double.valueOf(bean
							.getLocation().getBaidu_latitude()),
							Double.valueOf(bean.getLocation()
									.getBaidu_longitude()));
					LatLng p2 = new LatLng(Double
							.valueOf(MainActivity.latitude),
							Double.valueOf(MainActivity.lontitude));
					ditance = DistanceUtil.getDistance(p1, p2);
				} catch (Exception e1) {
					e1.printStackTrace();
				}
				// Stores whole metres as a string, e.g. 1234.7 becomes "1234", so the band check
				// below can parse it with Integer.valueOf.
				if (ditance != null)
					bean.setDistance("" + ditance.intValue());
			}
		}
		// Three bands: above 1,000,000 m shows "未获取位置"; above 1000 m divides by 1000.0 and passes
		// it to StringUtils.getRoundDouble with 1 before "km", e.g. 2345 gives 2.345; otherwise
		// the metres get ".0m" appended, e.g. "850.0m".
		if (!StringUtils.isBlank(bean.getDistance()) && !"-1".equals(bean.getDistance())) {
			if (Integer.valueOf(bean.getDistance()) > 1000) {
				if (Integer.valueOf(bean.getDistance()) > 1000000) {
					viewHolder.tv_merchant_distance.setText("未获取位置");
				} else {
					viewHolder.tv_merchant_distance
							.setText(StringUtils.getRoundDouble(Integer
									.valueOf(bean.getDistance()) / 1000.0, 1)
									+ "km");
				}
			} else {
				viewHolder.tv_merchant_distance.setText(bean.getDistance()
						+ ".0m");
			}
		} else {
			viewHolder.tv_merchant_distance.setText("未获取位置");
		}
		if (bean.getRegion() != null) {
			// Only the first "北京" in the brief is removed before the street address is appended to
			// it.
			if (bean.getRegion().getBrief().contains("北京")) {
				String string = bean.getRegion().getBrief()
						.replaceFirst("北京", "");
				viewHolder.tv_merchant_location.setText(string
						+ bean.getRegion().getAddress());
			} else {
				viewHolder.tv_merchant_location.setText(bean.getRegion()
						.getBrief() + bean.getRegion().getAddress());
			}
		} else {
			viewHolder.tv_merchant_location.setText("");
		}

		// A non-empty thumb URL goes through the shared bitmap loader with img_listdefault as its
		// loading image; otherwise the default is set directly so a recycled row doesn't keep
		// another shop's picture.
		if (bean.getThumb() != null && bean.getThumb().length() > 0) {
			MimiApplication.getInstanceBitmap().configDefaultLoadingImage(
					R.drawable.img_listdefault);
			MimiApplication.getInstanceBitmap().display(viewHolder.iv_merchat,
					bean.getThumb());
		} else {
			viewHolder.iv_merchat.setImageDrawable(context.getResources()
					.getDrawable(R.drawable.img_listdefault));
		}
		// Every card that has businesses rewrites the same views with the cheapest business found
		// so far, so the row ends up showing the shop's cheapest business. The block is hidden
		// only when no card has businesses.
		if (bean.getShop_cards() != null && !bean.getShop_cards().isEmpty()) {
			minShopCard = null;
			minbusiness = null;
			// minmoney is seeded below from the first business of the first card that has any,
			// because a starting value of 0 would beat every positive price.
			float minmoney = 0;
			for (ShopCard shopCard : bean.getShop_cards()) {
				if (shopCard.getBusinesses() == null
						|| shopCard.getBusinesses().isEmpty()) {
					// An empty card hides the block only while no business has been chosen yet;
					// any later card with businesses shows it again.
					if (minbusiness == null)
						viewHolder.rl_merchant.setVisibility(View.GONE);
					continue;
				}
				viewHolder.rl_merchant.setVisibility(View.VISIBLE);
				if (minbusiness == null)
					minmoney = shopCard.getBusinesses().get(0).getPrice();
				for (Business business : shopCard.getBusinesses()) {
					float money = business.getPrice();
					// The >= comparison makes ties go to the later business, e.g. prices 30, 20,
					// 20 select the third one.
					if (minmoney >= money) {
						minmoney = money;
						minShopCard = shopCard;
						minbusiness = business;
					}
				}
				// The promotion icon shows when either the promotion amount or the promotion
				// quantity of the chosen card is non-zero.
				if (minShopCard.getDefault_promotion() == 0
						&& minShopCard.getDefault_promotion_quantity() == 0) {
					viewHolder.iv_merchant_increase.setVisibility(View.GONE);
				} else {
					viewHolder.iv_merchant_increase.setVisibility(View.VISIBLE);
				}
				// Cards with getIs_rechargeable() equal to 1 show their promotion as money
				// "(增￥…)", others as a count "(增…次)"; the suffix is appended in orange via
				// Html.fromHtml, and a zero value shows the card name alone.
				if (minShopCard.getIs_rechargeable() == 1) {
					if (minShopCard.getDefault_promotion() == 0) {
						viewHolder.tv_merchant_discountname.setText(minShopCard
								.getName());
					} else {
						String ziString = "<font color=\"#ff7300\">(增￥"
								+ minShopCard.getDefault_promotion()
								+ ")</font>";
						viewHolder.tv_merchant_discountname
								.setText(TextUtils.concat(minShopCard.getName(),
										Html.fromHtml(ziString)));
					}
				} else {
					if (minShopCard.getDefault_promotion_quantity() == 0) {
						viewHolder.tv_merchant_discountname.setText(minShopCard
								.getName());
					} else {
						String ziString = "<font color=\"#ff7300\">(增"
								+ minShopCard
										.getDefault_promotion_quantity()
								+ "次)</font>";
						viewHolder.tv_merchant_discountname
								.setText(TextUtils.concat(minShopCard.getName(),
										Html.fromHtml(ziString)));
					}
				}
				// Removes every run of spaces from the business name before "低至￥" and the price
				// formatted by StringUtils.isInt with 2.
				String replace = minbusiness.getName().replaceAll(" +", "");
				viewHolder.tv_merchant_distancename.setText(replace + "低至￥"
						+ StringUtils.isInt(minbusiness.getPrice(), 2) + "");
			}
		} else {
			viewHolder.rl_merchant.setVisibility(View.GONE);
		}
		// The count view is cleared on every bind.
		viewHolder.tv_merchant_count.setText("");
		return convertView;
	}

	class ViewHolder {
		private TextView tv_merchat_name;// 商家名称
		private TextView tv_merchant_discount;// 打折信息
		private TextView tv_merchant_distance;// 距离
		private TextView tv_merchant_discountname;// 打折卡信息
		private TextView tv_merchant_distancename;// 打折卡简介
		private TextView tv_merchant_count;// 次数比
		private TextView tv_merchant_location;// 位置
		private ImageView iv_merchat;// 商家图片
		private RelativeLayout rl_merchant;
		private ImageView iv_merchant_increase;
	}
}
