/*
 * Shows one series name per row in the item_simple_text layout; refresh swaps the whole list and
 * redraws, and row positions double as item ids.
 */
package com.elmerio.xicheclient.ui.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.elmerio.xicheclient.R;
import com.elmerio.xicheclient.bean.AutoSerie;

import java.util.ArrayList;

/**
 * Series of the picked brand; SelectAutoActivity handles the row taps.
 */
public class AutoSeriesAdapter extends BaseAdapter {

	private Context context;
	private ArrayList<AutoSerie> list;

	public AutoSeriesAdapter(Context context, ArrayList<AutoSerie> list) {
		this.context = context;
		this.list = list;
	}

	/**
	 * The new list replaces the old reference instead of being merged; it must be non-null, since
	 * getCount reads its size.
	 */
	public void refresh(ArrayList<AutoSerie> list) {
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
		// Recycled rows are reused as they come and only their text is rewritten, so every row
		// shares one layout.
		if (convertView == null) {
			convertView = View.inflate(context, R.layout.item_simple_text, null);
		}
		((TextView) convertView.findViewById(R.id.tv_name)).setText(list.get(position).getSeries_name());
		return convertView;
	}
}
