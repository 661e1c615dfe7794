/*
 * A fluent builder: stickTo takes the list, setHeader takes the view, and build moves the view
 * into the list at once. setHeader must be called before build, because the constructor reads the
 * header's parent and layout params.
 */
package com.elmerio.xicheclient.ui.view.stickyheader;

import android.view.View;
import android.widget.ListView;

/**
 * 让头部视图随ListView一起滚动
 */
public class StikkyHeaderBuilder {

	private final ListView listView;
	private View header;

	private StikkyHeaderBuilder(ListView listView) {
		this.listView = listView;
	}

	public static StikkyHeaderBuilder stickTo(ListView listView) {
		return new StikkyHeaderBuilder(listView);
	}

	public StikkyHeaderBuilder setHeader(View header) {
		this.header = header;
		return this;
	}

	public StikkyHeader build() {
		return new StikkyHeader(listView, header);
	}
}
