/*
 * Lists a card's businesses one line each: the name, the price per use, and how many uses the
 * default_recharge amount covers at that price. The line is built as HTML so the count appears in
 * orange.
 */
package com.elmerio.xicheclient.ui.adapter;

import android.content.Context;
import android.text.Html;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.elmerio.xicheclient.R;
import com.elmerio.xicheclient.bean.Business;
import com.elmerio.xicheclient.utils.StringUtils;

import java.util.List;

public class MoreBussiesAdapter extends BaseAdapter {

	private Context context;
	private List<Business> list;
	private float default_recharge;

	public MoreBussiesAdapter(Context context, List<Business> list,
							  float default_recharge) {
		this.context = context;
		this.list = list;
		this.default_recharge = default_recharge;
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
		// A recycled row already holds its ViewHolder in the tag, so only fresh rows are inflated.
		if (convertView != null) {
			holder = (ViewHolder) convertView.getTag();
		} else {
			holder = new ViewHolder();
			convertView = View.inflate(context, R.layout.morebussiness_item,
					null);
			holder.tv_morebussines = (TextView) convertView
					.findViewById(R.id.tv_morebussines);

			convertView.setTag(holder);
		}

		Business business = list.get(position);
		holder.tv_morebussines.setVisibility(View.VISIBLE);
		String count = "";
		// A zero price shows "不限", which also avoids dividing by zero; otherwise the count is the
		// truncated quotient, e.g. 100 / 30 = 3.33 gives "3".
		if (business.getPrice() == 0) {
			count = "不限";
		} else {
			count = "" + (int) (default_recharge / business.getPrice());
		}
		String bussines = business.getName() + ":"
				+ StringUtils.isInt(business.getPrice(), 2) + "元/次,可以消费<font color=\"#ff7300\">"+count+
				"</font>次";

		holder.tv_morebussines.setText(Html.fromHtml(bussines));
		return convertView;
	}

	class ViewHolder {
		private TextView tv_morebussines;
	}
}
