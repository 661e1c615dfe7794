/*
 * Shows a three-page intro pager with a circle indicator, and the start button appears only on the
 * last page. Pressing the button saves "has_enter_guide" as true through Sputil, opens
 * LoginActivity with the leftOut animation and finishes this screen. The pager adapter serves the
 * same three inflated views held in views, adding them to and removing them from the container as
 * pages come and go.
 */
package com.elmerio.xicheclient.ui.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Parcelable;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.elmerio.xicheclient.R;
import com.elmerio.xicheclient.application.MimiApplication;
import com.elmerio.xicheclient.ui.view.TouchImageButton;
import com.elmerio.xicheclient.ui.view.viewpagerindicator.CirclePageIndicator;
import com.elmerio.xicheclient.utils.AnimUtil;
import com.elmerio.xicheclient.utils.Sputil;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;

/**
 * 引导页
 */
public class GuideUiActivity extends BaseActivity {

	private ViewPager viewpager;
	private ArrayList<View> views;
	private MyAdapter adapter;
	private CirclePageIndicator circlePageIndicator;
	private TouchImageButton btn_start;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.guideui_activity);
		initView();
		control();
	}

	private void initView() {
		viewpager = (ViewPager) findViewById(R.id.viewpager);
		circlePageIndicator = (CirclePageIndicator) findViewById(R.id.circlePageIndicator);
		btn_start = (TouchImageButton) findViewById(R.id.btn_start);
		// The dot radius is converted to pixels as 4 times density; for example, at density 3.0
		// the radius is 12 px.
		float density = getResources().getDisplayMetrics().density;
		circlePageIndicator.setRadius(4 * density);
		circlePageIndicator.setPageColor(getResources().getColor(R.color.transparent));
		circlePageIndicator.setFillColor(getResources().getColor(R.color.col_06a863));
		circlePageIndicator.setStrokeColor(getResources().getColor(R.color.col_06a863));
	}

	private void control() {
		views = new ArrayList<View>();
		View view1 = LayoutInflater.from(this).inflate(R.layout.imageview_item, null);
		ImageView imageView1 = (ImageView) view1.findViewById(R.id.imageView);
		MimiApplication.getImageLoader().displayImage("drawable://2130837961", imageView1);
		View view2 = LayoutInflater.from(this).inflate(R.layout.imageview_item, null);
		ImageView imageView2 = (ImageView) view2.findViewById(R.id.imageView);
		MimiApplication.getImageLoader().displayImage("drawable://2130837962", imageView2);
		View view3 = LayoutInflater.from(this).inflate(R.layout.imageview_item, null);
		ImageView imageView3 = (ImageView) view3.findViewById(R.id.imageView);
		MimiApplication.getImageLoader().displayImage("drawable://2130837963", imageView3);
		btn_start.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The flag is saved before LoginActivity starts; finish then removes the guide
				// from the back stack.
				Sputil.put(GuideUiActivity.this, "has_enter_guide", true);
				Intent intent = new Intent(GuideUiActivity.this, LoginActivity.class);
				startActivity(intent);
				AnimUtil.leftOut(GuideUiActivity.this);
				finish();
			}
		});
		// The order of this list is the page order, so index 2 is the last page that
		// onPageSelected checks for.
		views.add(view1);
		views.add(view2);
		views.add(view3);

		adapter = new MyAdapter();
		viewpager.setAdapter(adapter);
		circlePageIndicator.setViewPager(viewpager);

		// The listener is set on the indicator, which is attached to the pager through
		// setViewPager above and passes page changes on to it.
		circlePageIndicator.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {

			@Override
			public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
			}

			@Override
			public void onPageSelected(int position) {
				// The hard-coded 2 matches the three views added above. onPageSelected does not
				// fire for the initial page, so the button starts with whatever visibility the
				// layout gives it.
				if (position == 2) {
					btn_start.setVisibility(View.VISIBLE);
				} else {
					btn_start.setVisibility(View.GONE);
				}
			}

			@Override
			public void onPageScrollStateChanged(int state) {
			}
		});

	}

	/**
	 * Pages are the prebuilt views looked up by position. instantiateItem inserts the view at
	 * index 0 of the container and returns the view itself, so isViewFromObject can match by
	 * identity.
	 */
	public class MyAdapter extends PagerAdapter {

		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {
			container.removeView(views.get(position));
		}

		@Override
		public Object instantiateItem(ViewGroup container, int position) {
			container.addView(views.get(position), 0);
			return views.get(position);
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
		public Parcelable saveState() {
			// Returning null keeps no pager state across recreation.
			return null;
		}

		@Override
		public void restoreState(Parcelable state, ClassLoader loader) {

		}

		@Override
		public void startUpdate(View container) {
		}

		@Override
		public void finishUpdate(View container) {
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		MobclickAgent.onResume(this);
	}
	
	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}
}
