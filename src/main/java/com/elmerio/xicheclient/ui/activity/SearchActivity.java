/*
 * Searches shops by keyword and shows them in a pull-up-to-load-more list. Pressing Enter in the
 * search box fetches the first pageNum (30) results, and pulling at the end of the list fetches
 * the next page from adapter.getCount(). getData calls DPUtil.searchShops with MainActivity's
 * static latitude and lontitude and a fixed city. Its callback replaces or extends shopList, then
 * posts a message code that handler renders on the main thread. shopList is shared between that
 * callback, controlData and the item click.
 */
package com.elmerio.xicheclient.ui.activity;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.bitmap.PauseOnScrollListener;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.elmerio.xicheclient.R;
import com.elmerio.xicheclient.application.MimiApplication;
import com.elmerio.xicheclient.bean.Shop;
import com.elmerio.xicheclient.inter.OnArrResultCallBack;
import com.elmerio.xicheclient.ui.adapter.MerchatAdapter;
import com.elmerio.xicheclient.utils.DPUtil;
import com.elmerio.xicheclient.utils.Utils;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.List;

/**
 * 商家搜索界面 界面
 */
public class SearchActivity extends BaseActivity implements AdapterView.OnItemClickListener, PullToRefreshBase.OnRefreshListener {

	// 刷新数据成功
	private final static int DATASUCCESS = 0;
	// 数据加载失败
	private final static int DATAFAILED = 1;
	// 刷新数据失败
	private final static int DATAREFRESH = 2;
	// 加载更多数据失败
	private final static int DATAMORE = 3;

	// 搜索的关键字
	private String keywords;

	@ViewInject(R.id.progressBar)
	private ProgressBar progressBar;

	// top搜索框
	@ViewInject(R.id.et_search)
	private EditText et_search;

	@ViewInject(R.id.rl_ico_nosearch)
	private RelativeLayout rl_ico_nosearch;

	// 网络加载失败
	@ViewInject(R.id.layout_fail)
	private RelativeLayout layout_fail;

	// 商家列表
	@ViewInject(R.id.lv_search_shop)
	private PullToRefreshListView lv_search_shop;

	private ListView listView;

	// 列表适配器
	private MerchatAdapter adapter;

	/**
	 * Page size asked for on every request, whether first page or load-more.
	 */
	private int pageNum = 30;

	// 商家列表
	List<Shop> shopList = null;

	// 默认城市
	private String city;

	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.search_shop_activity);
		ViewUtils.inject(this);
		init();
	}

	private void init() {
		progressBar.setVisibility(View.GONE);

		// PULL_FROM_END means only pulling up at the bottom fires onRefresh, which is used as
		// load-more.
		lv_search_shop.setMode(PullToRefreshBase.Mode.PULL_FROM_END);
		listView = lv_search_shop.getRefreshableView();
		// 列表滚动加载图片 优化
		listView.setOnScrollListener(new PauseOnScrollListener(MimiApplication.getInstanceBitmap(), false, true, null));
		// 列表点击监听
		lv_search_shop.setOnItemClickListener(this);
		// 上拉加载更多
		lv_search_shop.setOnRefreshListener(this);

		initcontrolView();
	}

	private void initcontrolView() {
		// City is fixed; no other code here changes it.
		city = "北京";

		// edittext 键盘enter搜索
		et_search.setOnEditorActionListener(new TextView.OnEditorActionListener() {
			public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
				// A null event comes from the soft keyboard's action button and searches at once;
				// for hardware keys only Enter's ACTION_DOWN searches, so the key-up does not send
				// a second request.
				if (event == null || event.getAction() == KeyEvent.ACTION_DOWN) {
					if (event == null || (event.getKeyCode() == KeyEvent.KEYCODE_ENTER)) {// 判断是否为enter键
						progressBar.setVisibility(View.VISIBLE);
						keywords = et_search.getText().toString().trim();
						// A new search always starts at offset 0 with isrefresh false, so its
						// result replaces shopList.
						getData(0, pageNum, false);
					}
				}
				// Returning false leaves the editor's default action handling in place.
				return false;
			}
		});
	}

	// 显示的数据
	private void controlData() {
		// 当搜索无结果时
		if (!shopList.isEmpty()) {
			// Relies on shopList being non-null, which holds because only onSuccess posts
			// DATASUCCESS, after assigning shopList.
			rl_ico_nosearch.setVisibility(View.GONE);
		} else {
			rl_ico_nosearch.setVisibility(View.VISIBLE);
		}

		if (adapter == null) {
			// 适配器
			adapter = new MerchatAdapter(this, shopList);
			lv_search_shop.setAdapter(adapter);
		} else {
			adapter.refresh(shopList);
		}
	}

	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case DATASUCCESS:// 网络连接成功
				// 下拉刷新下载完成
				lv_search_shop.onRefreshComplete();
				progressBar.setVisibility(View.GONE);
				layout_fail.setVisibility(View.GONE);
				controlData();
				break;
			case DATAFAILED:// 网络连接失败
				progressBar.setVisibility(View.GONE);
				// Only a failed first page shows the retry layout; other failures show a toast.
				layout_fail.setVisibility(View.VISIBLE);
				break;
			case DATAREFRESH:// 刷新失败
				progressBar.setVisibility(View.GONE);
				lv_search_shop.onRefreshComplete();
				Utils.showToastshort(SearchActivity.this, "刷新失败");

				break;
			case DATAMORE:// 加载更多失败
				progressBar.setVisibility(View.GONE);
				lv_search_shop.onRefreshComplete();
				Utils.showToastshort(SearchActivity.this, "加载失败");
				break;
			}

		}

	};

	// 当加载失败或者为网络连接时，点击
	@OnClick(R.id.layout_fail)
	public void fail(View v) {
		progressBar.setVisibility(View.VISIBLE);
		layout_fail.setVisibility(View.GONE);
		getData(0, pageNum, false);
	}

	@OnClick(R.id.iv_search_exit)
	private void exit(View v) {
		finish();
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// 监听事件
		Utils.startActivity(SearchActivity.this, ShopDetailActivity.class, "shopDetails", shopList.get(position - 1));
	}

	private void getData(final int from, int count, final boolean isrefresh) {
		DPUtil.searchShops(SearchActivity.this, MainActivity.latitude, MainActivity.lontitude, keywords, city, from, count, new OnArrResultCallBack() {

			@SuppressWarnings("unchecked")
			@Override
			public void onSuccess(Object object, int from, int count, int total_count) {
				ArrayList<Shop> shops = (ArrayList<Shop>) object;
				// Offset 0, or no list yet, replaces the list; otherwise the page is appended.
				// With 30 held and 12 returned from offset 30, the list grows to 42. An empty page
				// shows a toast but still posts DATASUCCESS.
				if ((from == 0) || (shopList == null) || shopList.isEmpty()) {
					shopList = shops;
				} else {
					if (shops.isEmpty()) {
						Utils.showToastshort(SearchActivity.this, "没有更多记录了");
					}
					shopList.addAll(shops);
				}
				handler.sendEmptyMessage(DATASUCCESS);

			}

			@Override
			public void onFailed(String msg) {
				// onFailed uses the outer from and isrefresh: offset 0 gives DATAREFRESH when
				// refreshing, else DATAFAILED; any other offset gives DATAMORE.
				if (from == 0) {
					if (isrefresh) {
						handler.sendEmptyMessage(DATAREFRESH);
					} else {
						handler.sendEmptyMessage(DATAFAILED);
					}
				} else {
					handler.sendEmptyMessage(DATAMORE);
				}

			}
		});
	}

	@Override
	public void onRefresh(PullToRefreshBase refreshView) {
		// Before any search there is no adapter, so the pull just ends. Otherwise the next page
		// starts at the current row count, for example 30 shops gives from = 30.
		if (adapter == null) {
			lv_search_shop.onRefreshComplete();
		} else {
			getData(adapter.getCount(), pageNum, true);
		}

	}

	@Override
	public void onResume() {
		super.onResume();
		MobclickAgent.onResume(this);
	}

	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}

}
