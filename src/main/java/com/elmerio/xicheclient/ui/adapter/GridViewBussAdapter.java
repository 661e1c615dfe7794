/*
 * Feeds a fixed four-cell grid of vehicle-type tiles from two parallel arrays: the label at a
 * position and the Car at the same index. Each cell is sized as a square from the screen width. A
 * tile whose Car is present with getIs_support() equal to 1 gets the darker text colour and the
 * full image; every other tile gets the grey colour and the "_u" image variant. Cells are recycled
 * through a ViewHolder kept in the view tag, and each position sets its own separator lines.
 */
package com.elmerio.xicheclient.ui.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.elmerio.xicheclient.R;
import com.elmerio.xicheclient.bean.Car;
import com.elmerio.xicheclient.utils.Utils;

public class GridViewBussAdapter extends BaseAdapter {
	private Context context;
	private String[] names;
	private Car[] cars;

	public GridViewBussAdapter(Context context, String[] names, Car[] cars) {
		this.names = names;
		this.context = context;
		this.cars = cars;
	}

	@Override
	public int getCount() {
		// The count is fixed at 4 whatever the array lengths, so names and cars must each hold at
		// least four entries or getView throws ArrayIndexOutOfBoundsException.
		return 4;
	}

	@Override
	public Object getItem(int position) {
		// No item object or stable id is exposed, so callers of this adapter work from the
		// position alone.
		return null;
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder viewHolder = null;
		// Inflating and finding child views happen only for a fresh cell; a recycled cell already
		// carries its holder in the tag.
		if (convertView == null) {
			viewHolder = new ViewHolder();
			convertView = LayoutInflater.from(context).inflate(
					R.layout.carype_item, null);
			viewHolder.rl_buss = (RelativeLayout) convertView
					.findViewById(R.id.rl_buss);
			viewHolder.iv_cartype = (ImageView) convertView
					.findViewById(R.id.iv_cartype);
			viewHolder.tv_cartype = (TextView) convertView
					.findViewById(R.id.tv_cartype);
			viewHolder.view_top = convertView.findViewById(R.id.view_top);
			viewHolder.view_bottom = convertView.findViewById(R.id.view_bottom);
			viewHolder.view_left = convertView.findViewById(R.id.view_left);
			viewHolder.view_right = convertView.findViewById(R.id.view_right);
			convertView.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) convertView.getTag();
		}
		int width = Utils.getSecreenWidth(context);
		// Each side is two fifths of the screen width in integer arithmetic, e.g. a
		// 1080-pixel-wide screen gives 1080 * 2 / 5 = 432 pixels square; it is reapplied on every
		// bind.
		AbsListView.LayoutParams params = new AbsListView.LayoutParams(
				width * 2 / 5, width * 2 / 5);
		viewHolder.rl_buss.setLayoutParams(params);

		viewHolder.tv_cartype.setText(names[position]);
		viewHolder.tv_cartype.setVisibility(View.VISIBLE);
		// A null Car counts as unsupported; the null check must come first so getIs_support() is
		// never called on null.
		if (cars[position] != null && cars[position].getIs_support() == 1) {
			viewHolder.tv_cartype.setTextColor(context.getResources().getColor(
					R.color.col_484848));
			// -1 leaves the image untouched for unknown names
			int id = -1;
			// Two-step mapping: label to index, then index to drawable. Several labels share a
			// drawable, e.g. "轿车/紧凑SUV" and "紧凑SUV" both end at suv5_big, and "普通SUV及更大" shares
			// mpv_big with "MPV及更大".
			switch (names[position]) {
			case "轿车":
				id = 0;
				break;

			case "紧凑SUV":
				id = 1;
				break;
			case "普通SUV":
				id = 2;
				break;

			case "MPV及更大":
				id = 3;
				break;
			case "轿车/紧凑SUV":
				id = 4;
				break;

			case "SUV":
				id = 5;
				break;
			case "普通SUV及更大":
				id = 6;
				break;

			case "其它业务":
				id = 7;
				break;
			}
			switch (id) {
			case 0:// 轿车
				viewHolder.iv_cartype.setImageResource(R.drawable.jiaoche_big);
				break;
			case 1:// 紧凑SUV
				viewHolder.iv_cartype.setImageResource(R.drawable.suv5_big);
				break;
			case 2:// 普通SUV
				viewHolder.iv_cartype.setImageResource(R.drawable.suv7_big);
				break;
			case 3:// MPV及更大
				viewHolder.iv_cartype.setImageResource(R.drawable.mpv_big);
				break;
			case 4:// 轿车/紧凑SUV
				viewHolder.iv_cartype.setImageResource(R.drawable.suv5_big);

				break;
			case 5:// SUV
				viewHolder.iv_cartype.setImageResource(R.drawable.suv7_big);
				break;
			case 6:// 普通SUV及更大
				viewHolder.iv_cartype.setImageResource(R.drawable.mpv_big);

				break;
			case 7:// 其它业务
				viewHolder.iv_cartype.setImageResource(R.drawable.ico_chooseother);

			}
		} else {
			viewHolder.tv_cartype.setTextColor(context.getResources().getColor(
					R.color.col_868686));
			// The unsupported branch maps labels straight to "_u" drawables, except "其它业务", which
			// gets the same ico_chooseother image in both branches. An unknown label here also
			// leaves the recycled cell's previous image in place.
			switch (names[position]) {
			case "轿车":
				viewHolder.iv_cartype.setImageResource(R.drawable.jiaoche_big_u);
				break;

			case "紧凑SUV":
				viewHolder.iv_cartype.setImageResource(R.drawable.suv5_big_u);
				break;

			case "普通SUV":
				viewHolder.iv_cartype.setImageResource(R.drawable.suv7_big_u);
				break;

			case "MPV及更大":
				viewHolder.iv_cartype.setImageResource(R.drawable.mpv_big_u);
				break;
			case "轿车/紧凑SUV":
				viewHolder.iv_cartype.setImageResource(R.drawable.suv5_big_u);
				break;
			case "SUV":
				viewHolder.iv_cartype.setImageResource(R.drawable.suv7_big_u);
				break;
			case "普通SUV及更大":
				viewHolder.iv_cartype.setImageResource(R.drawable.mpv_big_u);
				break;

			case "其它业务":
				viewHolder.iv_cartype.setImageResource(R.drawable.ico_chooseother);

			}
		}
		// Every case sets all four separators explicitly, because a recycled cell may still carry
		// another position's settings. Top and left are hidden in all four cases; only position 0
		// shows both bottom and right, 1 only bottom, 2 only right, 3 none.
		switch (position) {
		case 0:
			viewHolder.view_top.setVisibility(View.GONE);
			viewHolder.view_bottom.setVisibility(View.VISIBLE);
			viewHolder.view_left.setVisibility(View.GONE);
			viewHolder.view_right.setVisibility(View.VISIBLE);
			break;
		case 1:
			viewHolder.view_top.setVisibility(View.GONE);
			viewHolder.view_bottom.setVisibility(View.VISIBLE);
			viewHolder.view_left.setVisibility(View.GONE);
			viewHolder.view_right.setVisibility(View.GONE);
			break;
		case 2:
			viewHolder.view_top.setVisibility(View.GONE);
			viewHolder.view_bottom.setVisibility(View.GONE);
			viewHolder.view_left.setVisibility(View.GONE);
			viewHolder.view_right.setVisibility(View.VISIBLE);
			break;
		case 3:
			viewHolder.view_top.setVisibility(View.GONE);
			viewHolder.view_bottom.setVisibility(View.GONE);
			viewHolder.view_left.setVisibility(View.GONE);
			viewHolder.view_right.setVisibility(View.GONE);
			break;
		}

		return convertView;
	}

	/**
	 * Cached in the view tag so a recycled cell skips the findViewById lookups.
	 */
	class ViewHolder {

		ImageView iv_cartype;
		TextView tv_cartype;
		RelativeLayout rl_buss;
		View view_top;
		View view_bottom;
		View view_left;
		View view_right;
	}

}
