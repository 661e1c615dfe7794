/*
 * Shows rows that pair a fixed title and icon, chosen by position, with a content string taken
 * from the list. The list alone sets the row count, and refresh replaces it and redraws.
 */
package com.elmerio.xicheclient.ui.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.elmerio.xicheclient.R;

import java.util.List;

public class NoCardAdapter extends BaseAdapter {

	private List<String> contents;
	private Context context;
	/**
	 * images and title are indexed in parallel with contents, e.g. position 0 pairs ico_pos_big
	 * with "移动POS"; both hold three entries, so contents longer than three throws
	 * ArrayIndexOutOfBoundsException when position 3 is bound.
	 */
	private int[] images = { R.drawable.ico_pos_big,
			R.drawable.ico_buycard_big, R.drawable.ico_coupons_convert_big };
	private String[] title = { "移动POS", "购买洗车卡", "可用优惠券" };

	public NoCardAdapter(List<String> contents, Context context) {
		this.contents = contents;
		this.context = context;
	}

	public void refresh(List<String> contents) {
		this.contents = contents;
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		// The count follows contents, not the fixed arrays, so the caller must keep contents at
		// three entries or fewer.
		return contents.size();
	}

	@Override
	public Object getItem(int position) {
		return contents.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = LayoutInflater.from(context).inflate(
					R.layout.no_card_itme, null);
			holder.iv_nocard = (ImageView) convertView
					.findViewById(R.id.iv_nocard);
			holder.tv_nocard_title = (TextView) convertView
					.findViewById(R.id.tv_nocard_title);
			holder.tv_nocard_content = (TextView) convertView
					.findViewById(R.id.tv_nocard_content);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		String string = contents.get(position);
		// Title and icon come from the position, the content text from the list entry at that
		// position.
		holder.tv_nocard_title.setText(title[position]);
		holder.iv_nocard.setImageResource(images[position]);
		holder.tv_nocard_content.setText(string);

		return convertView;
	}

	private class ViewHolder {
		private TextView tv_nocard_title;
		private TextView tv_nocard_content;
		private ImageView iv_nocard;
	}

}
