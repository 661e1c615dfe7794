/*
 * Binds four parallel lists to operation rows: a name, a description text, an image value and an
 * id per row. The row count comes from operateNameList, so the other three lists must be at least
 * as long. refresh replaces all four lists together before redrawing, which keeps them aligned.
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
import com.elmerio.xicheclient.application.MimiApplication;

import java.util.List;

public class OperateAdapter extends BaseAdapter {
	private List<String> operateNameList;
	private List<String> operateList;
	private List<String> imageUrlList;
	private List<Integer> operateId;
	private Context context;

	public OperateAdapter(List<String> operateNameList, List<String> operateList, List<String> imageUrlList, List<Integer> operateId, Context context) {
		this.operateNameList = operateNameList;
		this.operateList = operateList;
		this.imageUrlList = imageUrlList;
		this.operateId = operateId;
		this.context = context;
	}

	/**
	 * All four lists should be passed with matching lengths, because getView indexes each of them
	 * with the same position.
	 */
	public void refresh(List<String> operateNameList, List<String> operateList, List<String> imageUrlList, List<Integer> operateId) {
		this.operateNameList = operateNameList;
		this.operateList = operateList;
		this.imageUrlList = imageUrlList;
		this.operateId = operateId;
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		// Only the name list is measured, and a shorter companion list makes getView throw
		// IndexOutOfBoundsException.
		return operateNameList.size();
	}

	@Override
	public Object getItem(int position) {
		return operateNameList.get(position);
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
			convertView = LayoutInflater.from(context).inflate(R.layout.scancode_item, null);
			holder.iv_operate = (ImageView) convertView.findViewById(R.id.iv_operate);
			holder.tv_operatename = (TextView) convertView.findViewById(R.id.tv_operatename);
			holder.tv_operate = (TextView) convertView.findViewById(R.id.tv_operate);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		// The same position is read from every list, so entry i of each list describes the same
		// operation.
		String s = operateNameList.get(position);
		String operate = operateList.get(position);
		String imageUrl = imageUrlList.get(position);
		Integer integer = operateId.get(position);
		// built-in operations carry a drawable id, others an image URL
		switch (integer) {
		case 0:
			holder.iv_operate.setImageResource(Integer.parseInt(imageUrl));
			break;
		case 1:
			holder.iv_operate.setImageResource(Integer.parseInt(imageUrl));
			break;
		case 2:
			holder.iv_operate.setImageResource(Integer.parseInt(imageUrl));
			break;
		case 3:
			holder.iv_operate.setImageResource(Integer.parseInt(imageUrl));
			break;
		case 5:
			holder.iv_operate.setImageResource(Integer.parseInt(imageUrl));
			break;

		default:
			MimiApplication.getInstanceBitmap().display(holder.iv_operate, imageUrl);
			break;
		}
		// Both texts are set on every bind, so a recycled row never keeps another operation's
		// labels.
		holder.tv_operate.setText(operate);
		holder.tv_operatename.setText(s);

		return convertView;
	}

	class ViewHolder {
		private ImageView iv_operate;
		private TextView tv_operatename;
		private TextView tv_operate;
	}

}
