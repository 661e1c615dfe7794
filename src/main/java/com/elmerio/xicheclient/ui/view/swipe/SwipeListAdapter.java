/*
 * Binds a list of Shop records to swipeable list rows, filling in each row's name, sale board,
 * distance, address, thumbnail and cheapest card price. Every row is a SwipeLayout that shares one
 * swipe listener. That listener tracks opened rows in mUnClosedLayouts, so starting to open one
 * row first closes the others. The delete button asks for confirmation and sends a
 * remove-from-favorites request. On success it deletes the shop from the local DAO, drops it from
 * the backing list, refreshes the list and notifies the OnDeleteCallBack.
 */
package com.elmerio.xicheclient.ui.view.swipe;

import android.app.Dialog;
import android.content.Context;
import android.text.Html;
import android.text.TextUtils;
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
import com.elmerio.xicheclient.application.MimiApplication;
import com.elmerio.xicheclient.bean.Business;
import com.elmerio.xicheclient.bean.Shop;
import com.elmerio.xicheclient.bean.ShopCard;
import com.elmerio.xicheclient.constant.URLS;
import com.elmerio.xicheclient.dao.DaoShop;
import com.elmerio.xicheclient.inter.HttpRequestCallBack;
import com.elmerio.xicheclient.inter.OnResultCallBack;
import com.elmerio.xicheclient.ui.activity.MainActivity;
import com.elmerio.xicheclient.ui.activity.ShopDetailActivity;
import com.elmerio.xicheclient.utils.DialogUtil;
import com.elmerio.xicheclient.utils.HttpUtil;
import com.elmerio.xicheclient.utils.StringUtils;
import com.elmerio.xicheclient.utils.Utils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;

public class SwipeListAdapter extends BaseAdapter {

	/**
	 * Held by reference, not copied, so the delete path's remove also shrinks the list the caller
	 * passed in; must be non-null because getCount calls size on it.
	 */
	private ArrayList<Shop> shops;
	private Context mContext;
	private OnDeleteCallBack callBack;

	/**
	 * Rows that are open or opening: onOpen and onStartOpen add to it, and onClose and
	 * closeAllLayout remove from it. Because it is a set, adding the same layout twice keeps one
	 * entry.
	 */
	HashSet<SwipeLayout> mUnClosedLayouts = new HashSet<SwipeLayout>();

	public SwipeListAdapter(Context context, ArrayList<Shop> shops, OnDeleteCallBack callBack) {
		mContext = context;
		this.shops = shops;
		this.callBack = callBack;
	}

	/**
	 * Swaps the backing list reference wholesale and redraws; the old list is no longer touched.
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

	/**
	 * Shared by all getView calls but reset before each row's card scan, so after binding they
	 * describe only the row just bound.
	 */
	ShopCard minShopCard = null;
	Business minbusiness = null;

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		ViewHolder viewHolder;
		if (convertView != null) {
			viewHolder = (ViewHolder) convertView.getTag();
		} else {
			viewHolder = new ViewHolder();
			// The cast below requires the root of favorite_shops_item to be a SwipeLayout.
			convertView = View.inflate(mContext, R.layout.favorite_shops_item, null);
			viewHolder.tv_merchat_name = (TextView) convertView.findViewById(R.id.tv_merchat_name);
			viewHolder.tv_merchant_discount = (TextView) convertView.findViewById(R.id.tv_merchant_discount);
			viewHolder.tv_merchant_distance = (TextView) convertView.findViewById(R.id.tv_merchant_distance);
			viewHolder.tv_merchant_discountname = (TextView) convertView.findViewById(R.id.tv_merchant_discountname);
			viewHolder.tv_merchant_distancename = (TextView) convertView.findViewById(R.id.tv_merchant_distancename);
			viewHolder.tv_merchant_count = (TextView) convertView.findViewById(R.id.tv_merchant_count);
			viewHolder.iv_merchant_increase = (ImageView) convertView.findViewById(R.id.iv_merchant_increase);
			viewHolder.iv_merchat = (ImageView) convertView.findViewById(R.id.iv_merchat);
			viewHolder.mButtonCall = (Button) convertView.findViewById(R.id.bt_call);
			viewHolder.mButtonDel = (Button) convertView.findViewById(R.id.bt_delete);
			viewHolder.tv_merchant_location = (TextView) convertView.findViewById(R.id.tv_merchant_location);
			viewHolder.rl_merchant = (RelativeLayout) convertView.findViewById(R.id.rl_merchant);
			convertView.setTag(viewHolder);
		}

		SwipeLayout view = (SwipeLayout) convertView;
		// A recycled view may still be open from the position it showed before, so it is closed
		// before being rebound.
		view.close(false, false);
		// The listener captures position and reads shops at click time, so it opens whatever shop
		// sits at that index then.
		view.getFrontView().setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {

				Utils.startActivity(mContext, ShopDetailActivity.class, "shopDetails", shops.get(position));
			}
		});

		// Every row gets the same listener, which makes open-row tracking adapter-wide rather than
		// per row.
		view.setSwipeListener(mSwipeListener);

		Shop shop = shops.get(position);
		viewHolder.tv_merchat_name.setText(shop.getName());
		viewHolder.tv_merchant_discount.setText(shop.getSale_board());
		if (StringUtils.isBlank(shop.getSale_board())) {
			viewHolder.tv_merchant_discount.setVisibility(View.GONE);
		} else {
			viewHolder.tv_merchant_discount.setVisibility(View.VISIBLE);
		}
		// With no usable distance, it is computed from the shop's Baidu coordinates and
		// MainActivity's static position. Any parse or construction failure is caught and leaves
		// the distance unset. The result is truncated to whole meters and stored on the shop, so
		// the next bind skips this work.
		if (StringUtils.isBlank(shop.getDistance()) || "-1".equals(shop.getDistance())) {
			if (shop.getLocation() == null) {
				viewHolder.tv_merchant_distance.setText("未获取位置");
			} else {
				Double ditance = null;
				try {
					LatLng latLng = new LatLng(Double.valueOf(shop.getLocation().getBaidu_latitude()), Double.valueOf(shop.getLocation().getBaidu_longitude()));

					LatLng latLng1 = new LatLng(Double.valueOf(MainActivity.latitude), Double.valueOf(MainActivity.lontitude));

					ditance = DistanceUtil.getDistance(latLng, latLng1);
				} catch (Exception e) {
					e.printStackTrace();
				}

				if (ditance != null) {
					shop.setDistance(ditance.intValue() + "");
				}
			}
		}
		// The distance string must be an integer here. For example, 850 shows as "850.0m", and
		// exactly 1000 also stays in meters because the test is strict. 2345 shows as
		// getRoundDouble(2.345, 1) plus "km". Anything above 1,000,000 is shown as no location.
		if (StringUtils.isBlank(shop.getDistance()) || "-1".equals(shop.getDistance())) {
			viewHolder.tv_merchant_distance.setText("未获取位置");
		} else {
			if (Integer.valueOf(shop.getDistance()) > 1000) {
				if (Integer.valueOf(shop.getDistance()) > 1000000) {
					viewHolder.tv_merchant_distance.setText("未获取位置");
				} else {

					viewHolder.tv_merchant_distance.setText(StringUtils.getRoundDouble((Integer.valueOf(shop.getDistance()) / 1000.0), 1) + "km");
				}
			} else {
				viewHolder.tv_merchant_distance.setText(shop.getDistance() + ".0m");
			}
		}
		// A brief such as "北京朝阳" loses its first "北京" and becomes "朝阳" before the address is
		// appended; other briefs are used whole.
		if (shop.getRegion() != null) {
			if (shop.getRegion().getBrief().contains("北京")) {
				String strLocation = shop.getRegion().getBrief().replaceFirst("北京", "");

				viewHolder.tv_merchant_location.setText(strLocation + shop.getRegion().getAddress());
			} else {
				viewHolder.tv_merchant_location.setText(shop.getRegion().getBrief() + shop.getRegion().getAddress());
			}

		} else {
			viewHolder.tv_merchant_location.setText("");
		}

		// The default loading image is set on the shared bitmap loader before each display call; a
		// null or empty thumb shows the placeholder directly.
		if (shop.getThumb() != null && shop.getThumb().length() > 0) {
			MimiApplication.getInstanceBitmap().configDefaultLoadingImage(R.drawable.img_listdefault);
			MimiApplication.getInstanceBitmap().display(viewHolder.iv_merchat, shop.getThumb());
		} else {
			viewHolder.iv_merchat.setImageDrawable(mContext.getResources().getDrawable(R.drawable.img_listdefault));
		}
		if (shop.getShop_cards() == null  || shop.getShop_cards().isEmpty()) {
			viewHolder.rl_merchant.setVisibility(View.GONE);
		} else {
			minShopCard = null;
			minbusiness = null;
			// The price row is made visible as soon as any card has businesses.
			for (ShopCard shopCard : shop.getShop_cards()) {
				if (shopCard.getBusinesses() != null && !shopCard.getBusinesses().isEmpty()) {
					viewHolder.rl_merchant.setVisibility(View.VISIBLE);
					// Each card's scan starts at the cheapest price found so far, so minShopCard
					// and minbusiness hold the cheapest business across all cards.
					// Because of >=, ties go to the later business: prices 30, 25, 25 pick the
					// second 25.
					float min = minbusiness == null ? shopCard.getBusinesses().get(0).getPrice() : minbusiness.getPrice();
					for (Business business : shopCard.getBusinesses()) {
						if (min >= business.getPrice()) {
							min = business.getPrice();
							minShopCard = shopCard;
							minbusiness = business;
						}
					}
					// This block and the texts below run once per card that has businesses, so
					// each pass overwrites the row. What is left reflects the cheapest card and
					// business found after the last such card. The bonus icon shows when either
					// the money or the count promotion is non-zero.
					if (minShopCard.getDefault_promotion() == 0 && minShopCard.getDefault_promotion_quantity() == 0) {
						viewHolder.iv_merchant_increase.setVisibility(View.GONE);
					} else {
						viewHolder.iv_merchant_increase.setVisibility(View.VISIBLE);
					}
					// Cards with rechargeable flag 1 append a money bonus such as "(增￥N)" in
					// orange. Other cards append a count bonus "(增N次)". Each bonus is shown only
					// when its own value is non-zero.
					if (minShopCard.getIs_rechargeable() == 1) {
						if (minShopCard.getDefault_promotion() == 0) {
							viewHolder.tv_merchant_discountname.setText(minShopCard.getName());
						} else {
							String give = "<font color=\"#ff7300\">" + "(增￥" + minShopCard.getDefault_promotion() + ")</font>";

							viewHolder.tv_merchant_discountname.setText(TextUtils.concat(minShopCard.getName(), Html.fromHtml(give)));
						}

					} else {
						if (minShopCard.getDefault_promotion_quantity() == 0) {
							viewHolder.tv_merchant_discountname.setText(minShopCard.getName());
						} else {
							String give = "<font color=\"#ff7300\">" + "(增" + minShopCard.getDefault_promotion_quantity() + "次)</font>";
							viewHolder.tv_merchant_discountname.setText(TextUtils.concat(minShopCard.getName(), Html.fromHtml(give)));
						}
					}
					// All runs of spaces are removed, so "Wash  A" becomes "WashA". The float
					// price prints with a decimal, for example "低至￥25.0".
					String replace = minbusiness.getName().replaceAll(" +", "");
					viewHolder.tv_merchant_distancename.setText(replace + "低至￥" + minbusiness.getPrice() + "");
				}else{
					// A card without businesses hides the row only if no earlier card set a
					// minimum; a later card can still make it visible again.
					if (minShopCard == null) viewHolder.rl_merchant.setVisibility(View.GONE);
				}
			}
		}
		viewHolder.tv_merchant_count.setText("");

		// A fresh listener is built on every bind so it carries the position this view now shows.
		viewHolder.mButtonDel.setOnClickListener(new MyOnClickListener(position));
		return view;
	}

	SwipeLayout.SwipeListener mSwipeListener = new SwipeLayout.SwipeListener() {

		@Override
		public void onClose(SwipeLayout layout) {
			mUnClosedLayouts.remove(layout);
		}

		@Override
		public void onOpen(SwipeLayout layout) {
			mUnClosedLayouts.add(layout);
		}

		@Override
		public void onStartClose(SwipeLayout layout) {
		}

		// All tracked rows are closed and the set cleared before this one is added, so afterwards
		// the set holds only the row being opened.
		@Override
		public void onStartOpen(SwipeLayout layout) {
			closeAllLayout();
			mUnClosedLayouts.add(layout);
		}

	};

	public int getUnClosedCount() {
		return mUnClosedLayouts.size();
	}

	/**
	 * The set is cleared here after the loop, so it is empty on return whether or not the close
	 * calls report back through onClose.
	 */
	public void closeAllLayout() {
		if (mUnClosedLayouts.size() == 0)
			return;
		for (SwipeLayout l : mUnClosedLayouts)
			l.close(true, false);
		mUnClosedLayouts.clear();
	}

	private class MyOnClickListener implements android.view.View.OnClickListener {
		private int position;

		public MyOnClickListener(int position) {
			this.position = position;
		}

		@Override
		public void onClick(View v) {
			// Confirming runs onSuccess; cancelling reaches the empty onFailure and changes
			// nothing.
			DialogUtil.getConfimDialog(mContext, "删除", "确定删除收藏的商铺吗", new OnResultCallBack() {

				@Override
				public void onSuccess(Object object) {

					final Dialog dialog = DialogUtil.getWaitDialog(mContext, "操作中");

					HashMap<String, String> params = new HashMap<String, String>();
					params.put("shop_id", ((Shop) getItem(position)).get_id());

					dialog.show();
					// On failure only the wait dialog is dismissed, and the list and local store
					// stay as they were.
					HttpUtil.get(mContext, URLS.CAPP_DELETE_SHOP_FROM_FAVORITES, params, new HttpRequestCallBack() {

						@Override
						public void onSuccess(Object result) {

							DaoShop daoShop = new DaoShop();
							// This must run before shops.remove, because getItem(position) has to
							// still return the shop being deleted.
							daoShop.delete(((Shop) getItem(position)).get_id());

							// Removes by the position captured at bind time, which assumes the
							// list has not been reordered or shortened since.
							shops.remove(position);
							notifyDataSetChanged();
							callBack.onDeleteCallBack();
							dialog.dismiss();
						}

						@Override
						public void onFailure(int errorCode, String errorMsg) {
							dialog.dismiss();
						}
					});

				}

				@Override
				public void onFailure(int errorCode) {

				}
			}).show();
		}
	}

	static class ViewHolder {
		private TextView tv_merchat_name;
		private TextView tv_merchant_discount;
		private TextView tv_merchant_distance;
		private TextView tv_merchant_discountname;
		private TextView tv_merchant_distancename;
		private TextView tv_merchant_location;
		private TextView tv_merchant_count;
		private ImageView iv_merchat;
		private ImageView iv_merchant_increase;
		private RelativeLayout rl_merchant;
		public Button mButtonCall;
		public Button mButtonDel;
	}

	/**
	 * Called only after a successful server delete, once the row has been removed and the list
	 * redrawn.
	 */
	public interface OnDeleteCallBack {
		void onDeleteCallBack();
	}
}
