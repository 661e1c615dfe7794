package com.elmerio.xicheclient.ui.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.elmerio.xicheclient.R;
import com.elmerio.xicheclient.bean.UserCard;
import com.elmerio.xicheclient.utils.IncludeUserCradsUtil;

import java.util.List;

/**
 * Expired or voided cards; each row is drawn by IncludeUserCradsUtil, which also opens the card menu.
 */
public class ExpireUsercardsAdapter extends BaseAdapter {

	private Context context;
	private List<UserCard> list;

	public ExpireUsercardsAdapter(List<UserCard> list, Context context) {
		this.context = context;
		this.list = list;
	}

	public void refresh(List<UserCard> list) {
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
		if (convertView == null) {
			convertView = View.inflate(context, R.layout.include_usercard, null);
		}
		IncludeUserCradsUtil.userCard(context, convertView, list.get(position));
		return convertView;
	}
}
