/*
 * Shows one dialog row per business with its name, its price per use, and how many uses the
 * recharge amount given at construction would cover. The count is highlighted in orange through an
 * HTML font tag.
 */
package com.elmerio.xicheclient.adapter;

import android.content.Context;
import android.text.Html;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.elmerio.xicheclient.R;
import com.elmerio.xicheclient.bean.Business;

import java.util.List;

public class MoreBussiesAdapter extends BaseAdapter {

	private Context context;
	private List<Business> list;
	/**
	 * Amount divided by each business price to get the number of uses.
	 */
	private float default_recharge;

	public MoreBussiesAdapter(Context context, List<Business> list,
			float default_recharge) {
		super();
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
		ViewHolder holder = null;
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = View.inflate(context, R.layout.item_dialog_morebussiness, null);
			holder.tv_morebussines = (TextView) convertView.findViewById(R.id.tv_morebussines);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		Business business = list.get(position);
		holder.tv_morebussines.setVisibility(View.VISIBLE);
		String consumNum;
		// A zero price shows the unlimited text instead of a quotient. Otherwise the int cast
		// truncates, e.g. a recharge of 100 at price 30 gives 3.33, shown as 3.
		if (business.getPrice() == 0) {
			consumNum = "不限";
		} else {
			consumNum = (int) (default_recharge / business.getPrice()) + "";
		}
		String bussines = business.getName() + ":" + business.getPrice() + "元/次,可以消费<font color=\"#ff7300\">"+consumNum+"</font>次";
		holder.tv_morebussines.setText(Html.fromHtml(bussines));
		return convertView;
	}

	class ViewHolder {
		private TextView tv_morebussines;
	}
}
