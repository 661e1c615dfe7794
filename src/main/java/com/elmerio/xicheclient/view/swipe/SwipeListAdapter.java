/*
 * Turns a list of favorite shops into swipeable rows. getView reuses each row through a
 * ViewHolder, closes it, and fills in the shop's name, sale text, distance label, address,
 * thumbnail and its cheapest business across all cards. One shared swipe listener records open
 * rows in mUnClosedLayouts, so starting to open one row closes every other. Each row's delete
 * button asks for confirmation and calls the remove-favorite API. On success it calls Shop.delete,
 * removes the shop from the list, refreshes and notifies the OnDeleteCallBack.
 */
package com.elmerio.xicheclient.view.swipe;

import android.app.Dialog;
import android.content.Context;
import android.text.Html;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.utils.DistanceUtil;
import com.elmerio.xicheclient.R;
import com.elmerio.xicheclient.activity.MainActivity;
import com.elmerio.xicheclient.activity.ShopDetailActivity;
import com.elmerio.xicheclient.application.MimiApplication;
import com.elmerio.xicheclient.bean.Business;
import com.elmerio.xicheclient.bean.Shop;
import com.elmerio.xicheclient.bean.ShopCard;
import com.elmerio.xicheclient.constant.URLS;
import com.elmerio.xicheclient.inter.HttpRequestCallBack;
import com.elmerio.xicheclient.inter.OnResultCallBack;
import com.elmerio.xicheclient.utils.DialogUtil;
import com.elmerio.xicheclient.utils.HttpUtil;
import com.elmerio.xicheclient.utils.StringUtils;
import com.elmerio.xicheclient.utils.Utils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;

public class SwipeListAdapter extends BaseAdapter {
	private ArrayList<Shop> shops;
	HashSet<Integer> mRemoved = new HashSet<Integer>();
	/**
	 * Rows that are open or opening. The swipe listener adds and removes them, and closeAllLayout
	 * empties the set.
	 */
	HashSet<SwipeLayout> mUnClosedLayouts = new HashSet<SwipeLayout>();

	private LayoutInflater mInflater;
	private Context mContext;

	private OnDeleteCallBack callBack;

	/**
	 * Card and business with the lowest price, set by the search in getView. They are shared by
	 * all rows and never reset, so each row with cards overwrites them.
	 */
	ShopCard minShopCard = null;
	Business minbusiness = null;

	/**
	 * The list is kept by reference, so deleting a row also removes the shop from the caller's
	 * list.
	 */
	public SwipeListAdapter(Context mContext, ArrayList<Shop> shops, OnDeleteCallBack callBack) {
		this.mContext = mContext;
		this.shops = shops;
		this.callBack = callBack;
	}

	/**
	 * Replaces the list reference and redraws every row from it.
	 */
	public void refresh(ArrayList<Shop> shops) {
		this.shops = shops;
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		return shops.size();
	}

	@Override
	public Object getItem(int position) {
		return shops.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		ViewHolder viewHolder = null;
		// A recycled row already carries its ViewHolder as its tag, so no lookups are needed.
		if (null != convertView) {
			viewHolder = (ViewHolder) convertView.getTag();
		} else {
			viewHolder = new ViewHolder();
			// The inflated root must be a SwipeLayout, because the row is cast to one below.
			convertView = View.inflate(mContext, R.layout.item_favorite_shops,
					null);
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
			viewHolder.iv_merchant_increase = (ImageView) convertView
					.findViewById(R.id.iv_merchant_increase);
			viewHolder.iv_merchat = (ImageView) convertView
					.findViewById(R.id.iv_merchat);
			viewHolder.mButtonCall = (Button) convertView
					.findViewById(R.id.bt_call);
			viewHolder.mButtonDel = (Button) convertView
					.findViewById(R.id.bt_delete);
			viewHolder.tv_merchant_location = (TextView) convertView
					.findViewById(R.id.tv_merchant_location);
			viewHolder.rl_merchant = (RelativeLayout) convertView
					.findViewById(R.id.rl_merchant);
			convertView.setTag(viewHolder);
		}
		SwipeLayout view = (SwipeLayout) convertView;
		// A recycled row may still be open from an earlier position, so it is closed before reuse.
		view.close(false, false);
		view.getFrontView().setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Opens the shop detail screen, passing the shop for this position under the key
				// "shopDetails".
				Utils.startActivity(mContext, ShopDetailActivity.class,
						"shopDetails", shops.get(position));
			}
		});
		view.setSwipeListener(mSwipeListener);
		Shop s = shops.get(position);

		System.out.println("SwipeListAdapter.getView" + s.toString());
		viewHolder.tv_merchat_name.setText(s.getName());
		viewHolder.tv_merchant_discount.setText(s.getSale_board());
		if (StringUtils.isBlank(s.getSale_board())) {
			viewHolder.tv_merchant_discount.setVisibility(View.GONE);
		} else {
			viewHolder.tv_merchant_discount.setVisibility(View.VISIBLE);
		}

		// A blank or "-1" distance is recomputed from the shop's Baidu coordinates and
		// MainActivity's position. Any parse or lookup exception is swallowed, which leaves the
		// distance unchanged.
		if (StringUtils.isBlank(s.getDistance()) || s.getDistance().equals("-1")) {

			// 经纬度不为空，算距离
			if (null == s.getLocation()) {
				viewHolder.tv_merchant_distance.setText("未获取位置");
			} else {
				Double ditance = null;
				try {
					LatLng originLatLng = new LatLng(Double.valueOf(s.getLocation().getBaidu_latitude()), Double.valueOf(s.getLocation().getBaidu_longitude()));
					LatLng destLatLng = new LatLng(Double.valueOf(MainActivity.latitude), Double.valueOf(MainActivity.lontitude));
					ditance = DistanceUtil.getDistance(originLatLng, destLatLng);
				} catch (Exception e) {

				}

				if (null != ditance) {
					if (ditance > 1000) {
						viewHolder.tv_merchant_distance.setText("未获取位置");
					}
					// Stores whole metres, for example 2345.7 becomes "2345", so later binds of
					// this shop skip the calculation.
					s.setDistance(ditance.intValue() + "");
				}
			}
		}

		// From here getDistance must be blank, "-1" or an integer string, or Integer.valueOf throws.
		if (StringUtils.isBlank(s.getDistance()) || s.getDistance().equals("-1")) {
			viewHolder.tv_merchant_distance.setText("未获取位置");
		} else if (Integer.valueOf(s.getDistance()) > 1000) {
			if (Integer.valueOf(s.getDistance()) > 1000000) { // 当距离大于1000千米时
				viewHolder.tv_merchant_distance.setText("未获取位置");
			} else {
				// Between 1001 and 1000000 metres the value is shown in kilometres to one decimal;
				// "2345" is shown as getRoundDouble(2.345, 1) followed by "km".
				viewHolder.tv_merchant_distance.setText(StringUtils.getRoundDouble(Integer.valueOf(s.getDistance()) / 1000.0, 1) + "km");
			}
		} else {
			// Up to 1000 the integer metres get ".0m" appended, so "850" shows "850.0m".
			viewHolder.tv_merchant_distance.setText(s.getDistance() + ".0m");
		}

		if (s.getRegion() != null) {
			// The region's brief and address are joined with no separator.
			viewHolder.tv_merchant_location.setText(s.getRegion().getBrief()
					+ s.getRegion().getAddress());
		} else {
			viewHolder.tv_merchant_location.setText("");
		}
		if (s.getThumb() != null && s.getThumb().length() > 0) {
			// The default loading image is set on the shared bitmap loader before every display
			// call.
			MimiApplication.getInstanceBitmap().configDefaultLoadingImage(
					R.drawable.img_listdefault);
			MimiApplication.getInstanceBitmap().display(viewHolder.iv_merchat,
					s.getThumb());
		} else {
			viewHolder.iv_merchat.setImageDrawable(mContext.getResources()
					.getDrawable(R.drawable.img_listdefault));
		}
		if (null != s.getShop_cards() && !s.getShop_cards().isEmpty()) {
			viewHolder.rl_merchant.setVisibility(View.VISIBLE);
			// Starting at Float.MAX_VALUE lets the first price always become the minimum.
			float minmoney = Float.MAX_VALUE;
			for (ShopCard shopCard : s.getShop_cards()) {
				// One running minimum covers the businesses of every card.
				// With >=, a later business wins a tie.
				for (Business business : shopCard.getBusinesses()) {
					float money = business.getPrice();
					if (minmoney >= money) {
						minmoney = money;
						minShopCard = shopCard;
						minbusiness = business;
					}
				}
			}

			// The bonus icon is shown when the card has a nonzero money bonus or a nonzero count
			// bonus.
			if (minShopCard.getDefault_promotion() == 0
					&& minShopCard.getDefault_promotion_quantity() == 0) {
				viewHolder.iv_merchant_increase.setVisibility(View.GONE);
			} else {
				viewHolder.iv_merchant_increase.setVisibility(View.VISIBLE);
			}

			// A rechargeable card (value 1) shows its money bonus, and any other card shows its
			// count bonus, each as an orange suffix after the card name.
			if (minShopCard.getIs_rechargeable() == 1) {
				if (minShopCard.getDefault_promotion() == 0) {
					viewHolder.tv_merchant_discountname.setText(minShopCard
							.getName());
				} else {
					String s1 = "<font color=\"#ff7300\">(增￥"
							+ minShopCard.getDefault_promotion() + "元)</font>";
					// TextUtils.concat keeps the color span produced by Html.fromHtml.
					viewHolder.tv_merchant_discountname.setText(TextUtils.concat(minShopCard
							.getName(), Html.fromHtml(s1)));
				}
			} else {
				if (minShopCard.getDefault_promotion_quantity() == 0) {
					viewHolder.tv_merchant_discountname.setText(minShopCard
							.getName());
				} else {
					String s1 = "<font color=\"#ff7300\">(增"
							+ minShopCard.getDefault_promotion_quantity()
							+ "次)</font>";
					viewHolder.tv_merchant_discountname.setText(TextUtils.concat(minShopCard
							.getName(), Html.fromHtml(s1)));
				}
			}

			// Removes every run of spaces from the name, so "Full  Wash" becomes "FullWash".
			String string = minbusiness.getName().replaceAll(" +", "");
			viewHolder.tv_merchant_distancename.setText(string + "低至￥"
					+ minbusiness.getPrice() + "元");
		} else {
			viewHolder.rl_merchant.setVisibility(View.GONE);
		}
		viewHolder.tv_merchant_count.setText("");

		// Each bind attaches a new listener holding this position, which replaces the one from any
		// earlier position.
		viewHolder.mButtonDel.setOnClickListener(new MyOnClickListener(
				position));
		return view;
	}

	/**
	 * Runs the delete flow for the row position captured at bind time: confirm dialog, then wait
	 * dialog, then an HTTP GET with shop_id. A failed request only dismisses the wait dialog.
	 */
	private class MyOnClickListener implements
			android.view.View.OnClickListener {
		private int position;

		public MyOnClickListener(int position) {
			this.position = position;
		}

		@Override
		public void onClick(View v) {
			DialogUtil.getConfimDialog(mContext, "删除", "确定删除收藏的商铺吗",
					new OnResultCallBack() {

						@Override
						public void onSuccess(Object object) {
							final Dialog dialog = DialogUtil.getWaitDialog(
									mContext, "操作中");
							HashMap<String, String> params = new HashMap<String, String>();
							params.put(
									"shop_id",
									((Shop) getItem(position)).get_id());

							dialog.show();
							HttpUtil.get(
									mContext,
									URLS.API_DELETE_SHOP_FROM_FAVORITES,
									params, new HttpRequestCallBack() {
										@Override
										public void onSuccess(Object o) {
											// The id is read through getItem(position) before
											// shops.remove, because after removal that position
											// points at the next shop.
											new Shop()
													.delete(((Shop) getItem(position))
															.get_id());
											shops.remove(position);
											notifyDataSetChanged();
											// The owner is notified only after the list and
											// adapter are updated.
											callBack.onDeleteCallBack();
											dialog.dismiss();
										}

										@Override
										public void onFailure(int error_code,
												String error_message) {
											dialog.dismiss();
										}
									});
						}

						@Override
						public void onFailure(int error_code) {
						}
					}).show();
		}

	}

	/**
	 * Caches the row's child views so they are looked up once per inflated row.
	 */
	static class ViewHolder {
		private TextView tv_merchat_name;
		private TextView tv_merchant_discount;
		private TextView tv_merchant_distance;
		private TextView tv_merchant_discountname;
		private TextView tv_merchant_distancename;
		private TextView tv_merchant_count;
		private RelativeLayout rl_merchant;
		private ImageView iv_merchant_increase, iv_merchat;
		public Button mButtonDel;
		public Button mButtonCall;
		private TextView tv_merchant_location;

	}

	/**
	 * Called after a favorite is removed on the server and from the list.
	 */
	public interface OnDeleteCallBack {
		public void onDeleteCallBack();
	}

	/** @desc listener of listview */
	SwipeLayout.SwipeListener mSwipeListener = new SwipeLayout.SwipeListener() {

		@Override
		public void onStartOpen(SwipeLayout layout) {
			// Closes all other rows first, then registers this one, so the new row is not closed
			// by the clear.
			closeAllLayout();
			mUnClosedLayouts.add(layout);
		}

		@Override
		public void onStartClose(SwipeLayout layout) {
		}

		@Override
		public void onOpen(SwipeLayout layout) {
			// Adding again is harmless, because the set ignores duplicates.
			mUnClosedLayouts.add(layout);
		}

		@Override
		public void onClose(SwipeLayout layout) {
			mUnClosedLayouts.remove(layout);
		}
	};

	/**
	 * Number of rows the listener still counts as open or opening.
	 */
	public int getUnClosedCount() {
		return mUnClosedLayouts.size();
	}

	/** @desc close all opened layout */
	public void closeAllLayout() {
		if (mUnClosedLayouts.size() == 0)
			return;
		for (SwipeLayout sl : mUnClosedLayouts) {
			sl.close(true, false);
		}
		// The set is cleared after the loop, because changing a HashSet inside a for-each would
		// throw ConcurrentModificationException.
		mUnClosedLayouts.clear();
	}
}
