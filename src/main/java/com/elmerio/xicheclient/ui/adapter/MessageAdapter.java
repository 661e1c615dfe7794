/*
 * Inbox adapter using a view holder: the first bind of a row inflates item_message and caches its
 * four views in the row's tag, and later binds reuse them and only rewrite text and the unread
 * mark. refresh swaps in a whole new list and redraws.
 */
package com.elmerio.xicheclient.ui.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.elmerio.xicheclient.R;
import com.elmerio.xicheclient.bean.Message;
import com.elmerio.xicheclient.utils.DateUtil;

import java.util.ArrayList;

/**
 * Inbox rows: title, content, time and a mark while unread (is_read 0).
 */
public class MessageAdapter extends BaseAdapter {

	private Context context;
	private ArrayList<Message> list;

	public MessageAdapter(Context context, ArrayList<Message> list) {
		this.context = context;
		this.list = list;
	}

	public void refresh(ArrayList<Message> list) {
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
		ViewHolder holder;
		if (convertView == null) {
			holder = new ViewHolder();
			// Inflated with a null parent, so layout_* attributes on the row's root are not
			// applied and the list gives the row its own default params.
			convertView = LayoutInflater.from(context).inflate(R.layout.item_message, null);
			holder.tv_msg_title = (TextView) convertView.findViewById(R.id.tv_msg_title);
			holder.tv_msg_content = (TextView) convertView.findViewById(R.id.tv_msg_content);
			holder.tv_msg_time = (TextView) convertView.findViewById(R.id.tv_msg_time);
			holder.v_unread = convertView.findViewById(R.id.v_unread);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		Message message = list.get(position);
		holder.tv_msg_title.setText(message.getTitle());
		holder.tv_msg_content.setText(message.getContent());
		// created holds seconds; the long factor 1000L turns them into milliseconds as a long,
		// e.g. 1500000000 s into 1500000000000 ms, a value that would overflow an int. A missing
		// time shows an empty string.
		holder.tv_msg_time.setText(message.getCreated() == null ? "" : DateUtil.timeToString(message.getCreated().getSec() * 1000L));
		// INVISIBLE rather than GONE keeps the mark's space, so rows line up whether read or not;
		// any is_read other than 0 counts as read.
		holder.v_unread.setVisibility(message.getIs_read() == 0 ? View.VISIBLE : View.INVISIBLE);
		return convertView;
	}

	class ViewHolder {
		TextView tv_msg_title;
		TextView tv_msg_content;
		TextView tv_msg_time;
		View v_unread;
	}
}
