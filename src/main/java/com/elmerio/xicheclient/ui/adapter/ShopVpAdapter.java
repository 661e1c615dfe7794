/*
 * Hands out prebuilt ImageViews by position: instantiateItem adds the view for a position to the
 * container and returns it as the page key, and destroyItem removes it again.
 */
package com.elmerio.xicheclient.ui.adapter;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import java.util.ArrayList;
import java.util.List;

/**
 * Shop picture pager; views already holds the looping pages built by ShopDetailActivity.
 */
public class ShopVpAdapter extends PagerAdapter {

	private List<ImageView> views;

	public ShopVpAdapter(List<ImageView> views, Context context, ArrayList<String> pictures) {
		this.views = views;
	}

	@Override
	public int getCount() {
		return views.size();
	}

	@Override
	public boolean isViewFromObject(View arg0, Object arg1) {
		// Holds because instantiateItem returns the view itself as the key.
		return arg0 == arg1;
	}

	@Override
	public void destroyItem(ViewGroup container, int position, Object object) {
		container.removeView(views.get(position));
	}

	@Override
	public Object instantiateItem(ViewGroup container, int position) {
		container.addView(views.get(position), 0);
		return views.get(position);
	}
}
