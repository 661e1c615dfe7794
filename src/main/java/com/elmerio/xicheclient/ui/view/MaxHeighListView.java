/*
 * List capped in height once setListViewHeight gives a positive limit; with zero or less it
 * measures as a plain ListView.
 */
package com.elmerio.xicheclient.ui.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ListView;

/**
 * 限制最大高度的ListView
 */
public class MaxHeighListView extends ListView {

	private int maxHeight;

	public MaxHeighListView(Context context) {
		super(context);
	}

	public MaxHeighListView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setListViewHeight(int height) {
		maxHeight = height;
		requestLayout();
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		if (maxHeight > 0) {
			// AT_MOST lets a short list stay shorter than the cap, e.g. a 300 px cap with 120 px
			// of rows gives 120 px.
			heightMeasureSpec = MeasureSpec.makeMeasureSpec(maxHeight, MeasureSpec.AT_MOST);
		}
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
	}
}
