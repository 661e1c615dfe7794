package com.elmerio.xicheclient.ui.adapter;

import android.content.Context;
import android.content.Intent;
import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.elmerio.xicheclient.ui.activity.WebViewActivity;
import com.elmerio.xicheclient.utils.StringUtils;

import java.util.List;

/**
 * Looping banner pager: views holds [copy of last, banners..., copy of first] while url and title
 * hold one entry per banner. A tap opens the banner's page in WebViewActivity.
 */
public class HomeFragmentAdapter extends PagerAdapter {

	private List<ImageView> views;
	private List<String> url;
	private List<String> title;
	private Context context;

	public HomeFragmentAdapter(List<ImageView> views, List<String> url, List<String> title, Context context) {
		this.views = views;
		this.url = url;
		this.title = title;
		this.context = context;
	}

	@Override
	public int getCount() {
		return views.size();
	}

	@Override
	public boolean isViewFromObject(View arg0, Object arg1) {
		return arg0 == arg1;
	}

	@Override
	public void destroyItem(ViewGroup container, int position, Object object) {
		container.removeView(views.get(position));
	}

	@Override
	public Object instantiateItem(ViewGroup container, final int position) {
		ImageView view = views.get(position);
		view.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The default page has no banner. Position 0 is the last banner, 1 the first.
				if (url.isEmpty()) {
					return;
				}
				int i = (position + url.size() - 1) % url.size();
				if (!StringUtils.isBlank(url.get(i))) {
					Intent intent = new Intent(context, WebViewActivity.class);
					intent.putExtra("url", url.get(i));
					intent.putExtra("title", title.get(i));
					context.startActivity(intent);
				}
			}
		});
		container.addView(view, 0);
		return view;
	}
}
