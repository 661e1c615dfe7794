/*
 * Shows one help title per row from the list given to the constructor; with no refresh method,
 * that list reference is kept for the adapter's lifetime.
 */
package com.elmerio.xicheclient.ui.adapter;

import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.elmerio.xicheclient.R;
import com.elmerio.xicheclient.bean.HelpDetail;
import com.elmerio.xicheclient.ui.activity.HelpDetailActivity;

import java.util.ArrayList;

/**
 * Help questions; a tap opens HelpDetailActivity with the entry as "helpDetail".
 */
public class HelpAdapter extends BaseAdapter {

	private Context context;
	private ArrayList<HelpDetail> list;

	public HelpAdapter(Context context, ArrayList<HelpDetail> list) {
		this.context = context;
		this.list = list;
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
			convertView = View.inflate(context, R.layout.item_simple_text, null);
		}
		// Final so the click listener captures the entry of this bind; the listener is set again
		// on every bind, so a recycled row opens the entry it now shows, not the one it first
		// held.
		final HelpDetail helpDetail = list.get(position);
		((TextView) convertView.findViewById(R.id.tv_name)).setText(helpDetail.getTitle());
		convertView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(context, HelpDetailActivity.class);
				intent.putExtra("helpDetail", helpDetail);
				// Started from the context passed to the constructor.
				context.startActivity(intent);
			}
		});
		return convertView;
	}
}
