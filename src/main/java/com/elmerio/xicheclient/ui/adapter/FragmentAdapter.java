/*
 * Pager adapter over a growing list of tab fragments: addTab appends and notifies the pager, so
 * tab order is the order of addTab calls and getItem(i) returns the i-th fragment added.
 */
package com.elmerio.xicheclient.ui.adapter;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import java.util.ArrayList;
import java.util.List;

/**
 * Tabs of MainActivity. getItem returns the same fragment instance that was added.
 */
public class FragmentAdapter extends FragmentPagerAdapter {

	private List<Fragment> fragments = new ArrayList<Fragment>();

	public FragmentAdapter(FragmentManager fm) {
		super(fm);
	}

	public void addTab(Fragment fragment) {
		fragments.add(fragment);
		notifyDataSetChanged();
	}

	@Override
	public Fragment getItem(int position) {
		return fragments.get(position);
	}

	@Override
	public int getCount() {
		return fragments.size();
	}
}
