/*
 * Fills a fixed four-cell grid of vehicle categories. Each cell shows a label from names and an
 * icon chosen by the exact label text. The icon is drawn normally or dimmed depending on the Car
 * at the same index. Cells are squares sized from the screen width, and four divider views per
 * cell are switched by position so lines appear only between the cells of a two-by-two grid.
 */
package com.elmerio.xicheclient.adapter;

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

	/**
	 * Per-cell labels; the text is both displayed and used as the key that picks the icon.
	 */
	private String[] names;
	/**
	 * Per-cell support data; a null entry is treated the same as an unsupported one.
	 */
	private Car[] cars;
	private Context context;

	public GridViewBussAdapter(Context context, String[] names, Car[] cars) {
		super();
		this.context = context;
		this.names = names;
		this.cars = cars;
	}

	@Override
	public int getCount() {
		// Fixed at four regardless of array length, so getView reads indices 0 to 3 of both names
		// and cars, and both arrays need at least four entries.
		return 4;
	}

	@Override
	public Object getItem(int position) {
		return null;
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// Stays -1 when the label matches none of the eight known texts; then no case of the
		// second switch runs and no icon is set.
		int val = -1;
		ViewHolder viewHolder = null;
		if (convertView == null) {
			viewHolder = new ViewHolder();
			convertView = LayoutInflater.from(context).inflate(
					R.layout.item_business_main, null);
			viewHolder.layout_buss = (RelativeLayout) convertView
					.findViewById(R.id.layout_buss);
			viewHolder.imageView = (ImageView) convertView
					.findViewById(R.id.imageView);
			viewHolder.tv_main = (TextView) convertView
					.findViewById(R.id.tv_main);
			viewHolder.view_top = (View) convertView.findViewById(R.id.view_top);
			viewHolder.view_bottom = (View) convertView.findViewById(R.id.view_bottom);
			viewHolder.view_left = (View) convertView.findViewById(R.id.view_left);
			viewHolder.view_right = (View) convertView.findViewById(R.id.view_right);
			convertView.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) convertView.getTag();
		}
		// On a 1080-pixel-wide screen each cell is 1080 * 2 / 5 = 432 pixels square, with integer
		// division dropping any remainder.
		int width = Utils.getSecreenWidth(context);
		AbsListView.LayoutParams params = new AbsListView.LayoutParams(width * 2 / 5,
				width * 2 / 5);
		viewHolder.layout_buss.setLayoutParams(params);
		viewHolder.tv_main.setText(names[position]);
		viewHolder.tv_main.setVisibility(View.VISIBLE);
		// Supported cells get the darker text color and the full icon, while all others get the
		// grey color and the _u variant; the last category uses the same icon in both states.
		if (cars[position] != null && cars[position].getIs_support() == 1) {
			viewHolder.tv_main.setTextColor(context.getResources().getColor(
					R.color.col_484848));
			// The label is mapped to an index, and the index then picks the drawable; several
			// labels share one, e.g. the second and fifth labels both give suv5_big.
			switch (names[position]){
			case "轿车": val = 0; break;
			case "紧凑SUV": val = 1; break;
			case "普通SUV": val = 2; break;
			case "MPV及更大": val = 3; break;
			case "轿车/紧凑SUV": val = 4; break;
			case "SUV": val = 5; break;
			case "普通SUV及更大": val = 6; break;
			case "其它业务": val = 7; break;
			}
			switch (val) {
			case 0:
				viewHolder.imageView
						.setImageResource(R.drawable.jiaoche_big);
				break;
			case 1:
				viewHolder.imageView
						.setImageResource(R.drawable.suv5_big);
				break;
			case 2:
				viewHolder.imageView
						.setImageResource(R.drawable.suv7_big);
				break;
			case 3:
				viewHolder.imageView
						.setImageResource(R.drawable.mpv_big);
				break;
			case 4:
				viewHolder.imageView
						.setImageResource(R.drawable.suv5_big);
				break;
			case 5:
				viewHolder.imageView
						.setImageResource(R.drawable.suv7_big);
				break;
			case 6:
				viewHolder.imageView
						.setImageResource(R.drawable.mpv_big);
				break;
			case 7:
				viewHolder.imageView
						.setImageResource(R.drawable.ico_chooseother);
				break;
			}
		} else {
			viewHolder.tv_main.setTextColor(context.getResources().getColor(
					R.color.col_868686));

			switch (names[position]) {
			case "轿车":
				viewHolder.imageView
						.setImageResource(R.drawable.jiaoche_big_u);
				break;
			case "紧凑SUV":
				viewHolder.imageView
						.setImageResource(R.drawable.suv5_big_u);
				break;
			case "普通SUV":
				viewHolder.imageView
						.setImageResource(R.drawable.suv7_big_u);
				break;
			case "MPV及更大":
				viewHolder.imageView
						.setImageResource(R.drawable.mpv_big_u);
				break;
			case "轿车/紧凑SUV":
				viewHolder.imageView
						.setImageResource(R.drawable.suv5_big_u);
				break;
			case "SUV":
				viewHolder.imageView
						.setImageResource(R.drawable.suv7_big_u);
				break;
			case "普通SUV及更大":
				viewHolder.imageView
						.setImageResource(R.drawable.mpv_big_u);
				break;
			case "其它业务":
				viewHolder.imageView
						.setImageResource(R.drawable.ico_chooseother);
				break;
			}
		}
		// Dividers for a two-by-two grid: cell 0 shows bottom and right, cell 1 only bottom, cell
		// 2 only right, cell 3 none. Every case sets all four views because a recycled view may
		// still carry another position's settings.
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
	 * Holds the child views found once at inflation, so rebinding skips findViewById.
	 */
	class ViewHolder {
		RelativeLayout layout_buss;
		ImageView imageView;
		TextView tv_main;
		View view_top;
		View view_bottom;
		View view_left;
		View view_right;
	}
}
