/*
 * Moves a header view from its current parent into a ListView as a non-selectable header row, so
 * it scrolls away with the list. If the list has no adapter, it gets an empty one, so only the
 * header row is shown.
 */
package com.elmerio.xicheclient.ui.view.stickyheader;

import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

/**
 * 头部视图移入ListView作为不可点击的首行，随列表滚动
 */
public class StikkyHeader {

	StikkyHeader(ListView listView, View header) {
		// A view can have only one parent, so it is detached first.
		ViewGroup parent = (ViewGroup) header.getParent();
		if (parent != null) {
			parent.removeView(header);
		}
		ViewGroup.LayoutParams lp = header.getLayoutParams();
		// Rows of a ListView need AbsListView layout params; the header keeps its old height, or
		// WRAP_CONTENT when it had no params.
		header.setLayoutParams(new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT,
				lp == null ? AbsListView.LayoutParams.WRAP_CONTENT : lp.height));
		listView.addHeaderView(header, null, false);
		// 列表没有适配器时不显示头部（如商户无卡时）
		if (listView.getAdapter() == null) {
			listView.setAdapter(new ArrayAdapter<Object>(listView.getContext(), 0));
		}
	}
}
