/*
 * Shows car brands in a letter-indexed list with a grid of hot brands above it, and slides in a
 * panel of the chosen brand's series; tapping a series opens the model screen. Loading starts in
 * onCreate: the brand request's callback stores the list and posts to mHandler, which on the main
 * thread builds the hot-brand grid, sorts the brands and builds the letter index before binding
 * MyAdapter and the side bar. MyAdapter, the side bar and the pinned header all share mSections,
 * mPositions and mIndexer, with list positions offset by one for the hot-brand header view.
 * Picking a brand in either list sets currentBrand, highlights it and fetches its series into the
 * panel. Starting to scroll the brand list, or pressing back, hides the panel.
 */
package com.elmerio.xicheclient.ui.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.SectionIndexer;
import android.widget.TextView;

import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.elmerio.xicheclient.R;
import com.elmerio.xicheclient.application.MimiApplication;
import com.elmerio.xicheclient.bean.AutoBrand;
import com.elmerio.xicheclient.bean.AutoSerie;
import com.elmerio.xicheclient.inter.OnResultCallBack;
import com.elmerio.xicheclient.ui.adapter.AutoSeriesAdapter;
import com.elmerio.xicheclient.ui.view.GridViewInScrollView;
import com.elmerio.xicheclient.ui.view.PinnedHeaderListView;
import com.elmerio.xicheclient.ui.view.sidebar.CharacterParser;
import com.elmerio.xicheclient.ui.view.sidebar.SideBar;
import com.elmerio.xicheclient.utils.AnimUtil;
import com.elmerio.xicheclient.utils.DPUtil;
import com.elmerio.xicheclient.utils.DialogUtil;
import com.elmerio.xicheclient.utils.Utils;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 选择爱车类型
 * 
 */
public class SelectAutoActivity extends BaseActivity {

	/**
	 * Assigned to the instance being created in onCreate, giving static access to this screen.
	 */
	public static Activity selectAutoActivity;

	private PinnedHeaderListView lv_car;// 显示汽车列表
	private RelativeLayout layout_main;// 主布局
	private RelativeLayout layout_loading;// 加载布局
	private RelativeLayout layout_fail;// 失败布局
	private ProgressBar progressBar;

	private TextView tv_top_title;

	private View hotAutoView;
	private GridViewInScrollView gv_auto_brand;

	/**
	 * Brand letters matching this pattern get their own section; all others are grouped under "#".
	 */
	private static final String FORMAT = "^[a-z,A-Z].*$";
	private ArrayList<AutoBrand> autoBrands;// 所有品牌
	private ArrayList<AutoBrand> hotAutoBrands;// 热门品牌
	private CharacterParser characterParser;// 将字符转换成拼音

	private List<String> mSections;// 存放存在的汉语拼音首字母
	private Map<String, List<Object>> mMap;// 存放每个首字母对应的品牌
	private List<Integer> mPositions;// 首字母/汉字在listView中位置
	private Map<String, Integer> mIndexer;// 存放首字母和listView位置

	private TextView dialog;
	private SideBar sidrbar;
	private String[] models;

	private AutoSeriesAdapter autoSeriesAdapter;
	private ListView lv_car_model;// 显示汽车型号
	/**
	 * Set only when the slide animations end, so it is still false while the panel is sliding in.
	 */
	private boolean isShowModel = false;// 当前是否展示车系列表
	private ArrayList<String> model;
	private MyAdapter adapter;

	private ArrayList<AutoSerie> autoSeries;

	/**
	 * Brand picked in either list; the series request uses its id, MyAdapter highlights the row
	 * with the same id, and a touch scroll of the list clears it.
	 */
	private AutoBrand currentBrand;

	private MyGridAdapter gridAdapter;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.select_auto_activity);
		selectAutoActivity = this;

		// Injection runs after setContentView so the layout's views, such as the back button bound
		// to back(), exist.
		ViewUtils.inject(this);

		initView();

		controlView();

		getAutoBrandData();

	}

	private void initView() {
		models = getResources().getStringArray(R.array.cars);
		characterParser = new CharacterParser();

		tv_top_title = (TextView) findViewById(R.id.tv_top_title);
		tv_top_title.setText("选择车型");
		layout_main = (RelativeLayout) findViewById(R.id.layout_main);
		layout_loading = (RelativeLayout) findViewById(R.id.layout_loading);
		layout_fail = (RelativeLayout) findViewById(R.id.layout_fail);
		progressBar = (ProgressBar) findViewById(R.id.progressBar);

		lv_car_model = (ListView) findViewById(R.id.lv_car_model);
		lv_car = (PinnedHeaderListView) findViewById(R.id.lv_car);
		dialog = (TextView) findViewById(R.id.dialog);
		sidrbar = (SideBar) findViewById(R.id.sidrbar);

		// The hot-brand grid becomes the list's header view, which is why list positions here are
		// one more than indexes into autoBrands; it is added before pinyincontrol sets the
		// adapter.
		hotAutoView = View.inflate(this, R.layout.headview_hot_auto_brand, null);
		gv_auto_brand = (GridViewInScrollView) hotAutoView.findViewById(R.id.gv_auto_brand);
		lv_car.addHeaderView(hotAutoView);

		// Retrying hides the failure view, shows the spinner and repeats the brand request; the
		// loading layout stays visible, as case 3 left it.
		layout_fail.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				layout_fail.setVisibility(View.GONE);
				progressBar.setVisibility(View.VISIBLE);
				getAutoBrandData();
			}
		});
	}

	private void controlView() {
		lv_car_model.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// The series list has no header view, so the click position indexes autoSeries
				// directly.
				AutoSerie autoSerie = autoSeries.get(position);
				Intent intent = new Intent(SelectAutoActivity.this, AutoModelsActivity.class);
				intent.putExtra("autoSerie", autoSerie);
				intent.putExtra("autoBrand", currentBrand);
				startActivity(intent);
			}
		});
	}

	// 获取汽车品牌
	public void getAutoBrandData() {
		// Both callbacks only post a message (2 on success, 3 on failure), so all view changes
		// happen in mHandler on the main thread that created it.
		DPUtil.getAutoBrand(this, new OnResultCallBack() {

			@Override
			public void onSuccess(Object object) {
				autoBrands = (ArrayList<AutoBrand>) object;
				mHandler.sendEmptyMessage(2);
			}

			@Override
			public void onFailure(int error_code) {
				mHandler.sendEmptyMessage(3);
			}
		});
	}

	private void controlAutoBrand() {

		// Hot brands are collected in the order received, before the sort below, so the grid keeps
		// that order.
		hotAutoBrands = new ArrayList<AutoBrand>();
		for (int i = 0; i < autoBrands.size(); i++) {
			if (autoBrands.get(i).getIs_hot_brand() == 1) {
				hotAutoBrands.add(autoBrands.get(i));
			}
		}
		// Message 5 is queued now but handled only after this method returns, followed by message
		// 0.
		mHandler.sendEmptyMessage(5);

		// Ascending by getSort. The index built below takes each section's start as the running
		// total of section sizes, so it assumes brands with the same letter are adjacent in this
		// order.
		Collections.sort(autoBrands, new Comparator<AutoBrand>() {
			@Override
			public int compare(AutoBrand lhs, AutoBrand rhs) {
				return lhs.getSort() > rhs.getSort() ? 1 : (lhs.getSort() < rhs.getSort() ? -1 : 0);
			}
		});

		// 初始化数据
		mSections = new ArrayList<String>();
		mMap = new HashMap<String, List<Object>>();
		mPositions = new ArrayList<Integer>();
		mIndexer = new HashMap<String, Integer>();

		for (int i = 0; i < autoBrands.size(); i++) {
			// 获取品牌首字母
			String firstName = autoBrands.get(i).getBrand_letter();
			// The whole letter string, compared case-sensitively, is the section key, and sections
			// appear in the order their first brand occurs in the sorted list.
			if (firstName.matches(FORMAT)) {
				if (mSections.contains(firstName)) {
					mMap.get(firstName).add(autoBrands.get(i));
				} else {
					mSections.add(firstName);
					List<Object> list = new ArrayList<Object>();
					list.add(autoBrands.get(i));
					mMap.put(firstName, list);
				}
			} else {
				if (mSections.contains("#")) {
					mMap.get("#").add(autoBrands.get(i));
				} else {
					mSections.add("#");
					List<Object> list = new ArrayList<Object>();
					list.add(autoBrands.get(i));
					mMap.put("#", list);
				}
			}
		}

		int position = 0;
		for (int i = 0; i < mSections.size(); i++) {
			mIndexer.put(mSections.get(i), position);// 存入map中，key为首字母字符串，value为首字母在listview中位置
			mPositions.add(position);// 首字母在listview中位置，存入list中
			// With sections A (3 brands), B (2) and # (1), A starts at 0, B at 3 and # at 5, so
			// mPositions is [0, 3, 5].
			position += mMap.get(mSections.get(i)).size();// 计算下一个首字母在listview的位置
		}

		mHandler.sendEmptyMessage(0);
	}

	private void controlHotAutoBrands() {
		// With no hot brands the grid gets no adapter and stays empty.
		if (hotAutoBrands == null || hotAutoBrands.isEmpty()) {
			return;
		}

		gv_auto_brand.setAdapter(new MyGridAdapter());
				
		gv_auto_brand.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

				// Grid positions index hotAutoBrands directly, since the grid has no header; the
				// panel slides in only if not already showing, and message 1 then redraws the
				// highlight and loads the series.
				currentBrand = hotAutoBrands.get(position);

				if (!isShowModel) {
					showCarModel();
				}

				mHandler.sendEmptyMessage(1);
			}
		});
	}

	private void getAutoSeries() {

		// A fresh empty list is handed to the adapter before the request, so no series of the
		// previous brand show while loading, and the panel stays empty if the request fails.
		autoSeries = new ArrayList<AutoSerie>();
		controlAutoSeries();
		// This local dialog shadows the side-bar letter field of the same name.
		final Dialog dialog = DialogUtil.getWaitDialog(this, "加载中");
		dialog.show();
		DPUtil.getAutoSeries(this, currentBrand.get_id(), new OnResultCallBack() {

			@Override
			public void onSuccess(Object object) {
				// The wait dialog is dismissed on both outcomes. The list is emptied when a brand
				// is picked; on failure it keeps what the local copy gave.
				dialog.dismiss();
				autoSeries = (ArrayList<AutoSerie>) object;
				mHandler.sendEmptyMessage(4);
			}

			@Override
			public void onFailure(int error_code) {
				dialog.dismiss();
			}
		});
	}

	private void controlAutoSeries() {
		// The first call binds a new adapter to the series list; later calls pass the current list
		// to its refresh.
		if (autoSeriesAdapter == null) {
			autoSeriesAdapter = new AutoSeriesAdapter(this, autoSeries);
			lv_car_model.setAdapter(autoSeriesAdapter);
		} else {
			autoSeriesAdapter.refresh(autoSeries);
		}
	}

	private void pinyincontrol() {

		sidrbar.setTextView(dialog);

		// 侧边栏滚动条字母改变时，让Listview选中对应的字母项
		sidrbar.setOnTouchingLetterChangedListener(new SideBar.OnTouchingLetterChangedListener() {
			public void onTouchingLetterChanged(String s) {
				// Letters with no brands are ignored; the +1 skips the hot-brand header row.
				if (mIndexer.get(s) != null) {
					lv_car.setSelection(mIndexer.get(s) + 1);
				}
			}
		});

		lv_car.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

				// A click on the header row gives index -1, and the resulting exception is caught
				// and ignored, so nothing happens.
				try {
					// 列表带有头部视图，位置需减1
					currentBrand = autoBrands.get(position - 1);

					if (!isShowModel) {
						showCarModel();
					}

					mHandler.sendEmptyMessage(1);
				} catch (Exception e) {
				}

			}
		});

		// MyAdapter is also the scroll listener, so scrolling both can hide the series panel and
		// updates the pinned letter header.
		adapter = new MyAdapter();
		lv_car.setAdapter(adapter);
		lv_car.setOnScrollListener(adapter);
		lv_car.setPinnedHeaderView(LayoutInflater.from(this).inflate(R.layout.item_car_head, lv_car, false));
	}

	/**
	 * 拼音排序适配器
	 * 
	 * 
	 */
	private class MyAdapter extends BaseAdapter implements SectionIndexer, PinnedHeaderListView.PinnedHeaderAdapter,
			AbsListView.OnScrollListener {
		@Override
		public int getCount() {
			return autoBrands.size();
		}

		@Override
		public Object getItem(int position) {
			return autoBrands.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder viewHolder;
			if (convertView == null) {
				viewHolder = new ViewHolder();
				convertView = LayoutInflater.from(SelectAutoActivity.this).inflate(R.layout.item_car, null);
				viewHolder.carname = (TextView) convertView.findViewById(R.id.tv_name);
				viewHolder.catalog = (TextView) convertView.findViewById(R.id.catalog);
				convertView.setTag(viewHolder);
			} else {
				viewHolder = (ViewHolder) convertView.getTag();
			}

			final AutoBrand etData = autoBrands.get(position);

			// getSectionForPosition expects list positions counted with the header, hence +1; a
			// title shows only on the first row of a section. With starts [0, 3, 5], row 3 maps to
			// section 1, which starts at 3, so it shows "B"; row 4 maps to section 1 too but hides
			// it.
			int section = getSectionForPosition(position + 1);
			if (getPositionForSection(section) == position) {
				viewHolder.catalog.setVisibility(View.VISIBLE);
				viewHolder.catalog.setText("" + mSections.get(section));
			} else {
				viewHolder.catalog.setVisibility(View.GONE);
			}
			viewHolder.carname.setText(etData.getBrand_name());

			// Matching by id lets notifyDataSetChanged after a selection or a clear move the
			// highlight colour.
			if (currentBrand != null && currentBrand.get_id().equals(etData.get_id())) {
				viewHolder.carname.setTextColor(getResources().getColor(R.color.col_06c15a));
			} else {
				viewHolder.carname.setTextColor(getResources().getColor(R.color.col_32));
			}

			return convertView;
		}

		@Override
		public Object[] getSections() {
			return mSections.toArray();// 返回首字母数组对象

		}

		@Override
		public int getPositionForSection(int section) {
			// Out-of-range sections give -1, which getPinnedHeaderState relies on when there is no
			// next section.
			if (section < 0 || section >= mSections.size()) {
				return -1;
			}
			return mPositions.get(section);// 返回首字母对应的listview中位置
		}

		@Override
		public int getSectionForPosition(int position) {
			// Takes a list position counted with the header: 0 (the header) and positions past the
			// last brand give -1.
			if (position < 1 || position - 1 >= getCount()) {
				return -1;
			}
			position--;// listview的position从1开始

			// 二分查找获取该位置对应的首字母在mSections中的位置
			int index = Arrays.binarySearch(mPositions.toArray(), position);

			// "If the index is positive or zero, then the key is found. "
			// if found return the index of the key.
			// "If the index is negative, then the key is not found and "
			// " the insertion point is (-index-1)."
			// eg:binarySearch({1, 2, 4, 5}, 3) = -3, thus the insertion point
			// is (3-1) = 2;
			if (index < 0) {
				// 找到对应索引的绝对值，减去2，取得首字母在mSections中的位置
				index = -index - 2;
			}
			// Binary search works because section starts strictly increase. Example with starts
			// [0, 3, 5] and list position 5: 4 is searched, the call returns -3, and -(-3) - 2 =
			// 1, the second section; position 4 searches 3, found at index 1.
			return index;
		}

		@Override
		public void onScrollStateChanged(AbsListView view, int scrollState) {

			// Only the start of a finger-driven scroll hides an open panel; the selection is
			// cleared and the list redrawn to drop the highlight.
			if (isShowModel && scrollState == SCROLL_STATE_TOUCH_SCROLL) {
				hideCarModel();
				currentBrand = null;
				adapter.notifyDataSetChanged();
			}
		}

		@Override
		public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
			// firstVisibleItem counts the header row, matching the list-position convention of
			// getPinnedHeaderState.
			if (view instanceof PinnedHeaderListView) {
				((PinnedHeaderListView) view).configureHeaderView(firstVisibleItem);
			}

		}

		@Override
		public int getPinnedHeaderState(int position) {
			position--;// listview的position从1开始

			// List position 0 is the hot-brand header, which gets no pinned letter.
			if (position < 0) {
				return PINNED_HEADER_GONE;
			}

			if (mLocationPosition != -1 && mLocationPosition == position) {
				return PINNED_HEADER_GONE;
			}

			mLocationPosition = -1;
			int realPosition = position;
			int section = getSectionForPosition(realPosition + 1);// 获取当前position所在首字母位置
			int nextSectionPosition = getPositionForSection(section + 1);// 获取下一个首字母所在的position
			// The last row of a section reports PUSHED_UP so the next title can push the pinned
			// header up. With starts [0, 3, 5], list position 3 is brand 2 in section 0, the next
			// start is 3, and 2 == 3 - 1; in the last section the next start is -1, so it stays
			// VISIBLE.
			if (nextSectionPosition != -1 && realPosition == nextSectionPosition - 1) {
				return PINNED_HEADER_PUSHED_UP;
			} else {
				return PINNED_HEADER_VISIBLE;
			}
		}

		@Override
		public void configurePinnedHeader(View header, int position, int alpha) {
			int realPosition = position;
			// position is treated as a list position counted with the header, as
			// getSectionForPosition expects, and the title is that section's letter.
			int section = getSectionForPosition(realPosition);

			String title = (String) getSections()[section];
			((TextView) header.findViewById(R.id.catalog)).setText(title);
		}

		class ViewHolder {
			TextView catalog;
			TextView carname;
		}
	}

	public void showCarModel() {

		// The panel becomes visible and isShowModel true only when the slide-in ends.
		Animation animation = AnimationUtils.loadAnimation(this, R.anim.right_in_6);
		animation.setAnimationListener(new Animation.AnimationListener() {
			@Override
			public void onAnimationStart(Animation animation) {
			}

			@Override
			public void onAnimationRepeat(Animation animation) {
			}

			@Override
			public void onAnimationEnd(Animation animation) {
				isShowModel = true;
				lv_car_model.setVisibility(View.VISIBLE);
			}
		});
		lv_car_model.startAnimation(animation);
	}

	public void hideCarModel() {
		// The panel is made visible first so the slide-out is drawn, then set INVISIBLE at the
		// end, which keeps its layout space.
		lv_car_model.setVisibility(View.VISIBLE);
		Animation animation = AnimationUtils.loadAnimation(this, R.anim.right_out_6);
		lv_car_model.startAnimation(animation);

		animation.setAnimationListener(new Animation.AnimationListener() {

			@Override
			public void onAnimationStart(Animation animation) {
			}

			@Override
			public void onAnimationRepeat(Animation animation) {
			}

			@Override
			public void onAnimationEnd(Animation animation) {
				isShowModel = false;
				lv_car_model.setVisibility(View.INVISIBLE);
			}
		});
	}

	/**
	 * Message codes: 0 binds the letter list and side bar, 1 refreshes the highlight and loads the
	 * chosen brand's series, 2 shows the loaded brands, 3 shows the failure view, 4 refreshes the
	 * series panel, 5 fills the hot-brand grid.
	 */
	private Handler mHandler = new Handler() {
		@Override
		@SuppressLint("NewApi")
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 0:// 控制汉字拼音
				pinyincontrol();
				break;
			case 1:
				adapter.notifyDataSetChanged();
				getAutoSeries();
				break;
			case 2:
				layout_loading.setVisibility(View.GONE);
				layout_main.setVisibility(View.VISIBLE);
				// controlAutoBrand runs here on the main thread and queues messages 5 and 0.
				controlAutoBrand();
				break;
			case 3:
				layout_loading.setVisibility(View.VISIBLE);
				layout_main.setVisibility(View.GONE);
				layout_fail.setVisibility(View.VISIBLE);
				progressBar.setVisibility(View.GONE);
				break;
			case 4:
				controlAutoSeries();
				break;
			case 5:
				controlHotAutoBrands();
				break;
			}
		}
	};
	private int mLocationPosition = -1;

	@OnClick(R.id.iv_back)
	private void back(View v) {
		onBackPressed();
	}

	@Override
	public void onBackPressed() {
		// Back first closes a visible series panel; only when it is hidden does the screen finish
		// with the slide-out transition.
		if (lv_car_model.getVisibility() == View.VISIBLE) {
			hideCarModel();
		} else {
			finish();
			AnimUtil.rightOut(this);
		}
	}

	@Override
	public void onResume() {
		super.onResume();
		// Page sessions are reported to Umeng analytics on resume and pause.
		MobclickAgent.onResume(this);
	}

	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}

	private class MyGridAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			// Set as the grid adapter only once hotAutoBrands has at least one entry.
			return hotAutoBrands.size();
		}

		@Override
		public Object getItem(int position) {
			return hotAutoBrands.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {

			ViewHolder viewHolder;
			if (convertView == null) {
				viewHolder = new ViewHolder();
				convertView = LayoutInflater.from(SelectAutoActivity.this).inflate(R.layout.item_auto_brand, null);
				viewHolder.iv_auto_brand_logo = (ImageView) convertView.findViewById(R.id.iv_auto_brand_logo);
				viewHolder.tv_auto_brand_name = (TextView) convertView.findViewById(R.id.tv_auto_brand_name);
				viewHolder.layout_item = (RelativeLayout) convertView.findViewById(R.id.layout_item);

				convertView.setTag(viewHolder);
			} else {
				viewHolder = (ViewHolder) convertView.getTag();
			}

			RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) viewHolder.layout_item.getLayoutParams();
			// Each cell is a quarter of the width from Utils.getSecreenWidth, with a height of
			// four fifths of that in integer arithmetic; 1080 gives 270 by 216.
			params.width = Utils.getSecreenWidth(SelectAutoActivity.this) / 4;
			params.height = (int) (params.width * 4 / 5);
			viewHolder.layout_item.setLayoutParams(params);

			AutoBrand autoBrand = hotAutoBrands.get(position);
			// The logo is loaded from its brand_logo value by the application's bitmap loader.
			MimiApplication.getInstanceBitmap().display(viewHolder.iv_auto_brand_logo, autoBrand.getBrand_logo());
			viewHolder.tv_auto_brand_name.setText(autoBrand.getBrand_name());
			return convertView;
		}

		class ViewHolder {
			ImageView iv_auto_brand_logo;
			TextView tv_auto_brand_name;
			RelativeLayout layout_item;
		}
	}
}
