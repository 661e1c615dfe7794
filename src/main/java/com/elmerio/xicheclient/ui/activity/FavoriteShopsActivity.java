/*
 * Shows the user's favorite shops in a swipe list. Each resume, delete callback or reload click
 * runs getData, which reads shops through DaoShop and then calls getShopNet on every path. Both
 * sources store their result in the shared shops field and post to handler. Message 1 renders the
 * list through controlData. Message 0 shows the fail layout, but only while no adapter exists yet.
 * The adapter is built on the first non-empty render and refreshed after that, so later results
 * replace the list in place.
 */
package com.elmerio.xicheclient.ui.activity;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.elmerio.xicheclient.R;
import com.elmerio.xicheclient.bean.Shop;
import com.elmerio.xicheclient.dao.DaoShop;
import com.elmerio.xicheclient.inter.OnArrResultCallBack;
import com.elmerio.xicheclient.ui.view.swipe.SwipeListAdapter;
import com.elmerio.xicheclient.utils.DPUtil;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;

/**
 * 我的收藏夹
 */
public class FavoriteShopsActivity extends BaseActivity implements SwipeListAdapter.OnDeleteCallBack {

	@ViewInject(R.id.rl_ico_nocollect)
	private RelativeLayout rl_ico_nocollect;
	@ViewInject(R.id.tv_top_title)
	private TextView tv_top_title;
	@ViewInject(R.id.lv_fragment_shops)
	private ListView lv_favorite_shop;
	@ViewInject(R.id.progressBar)
	private ProgressBar progressBar;
	@ViewInject(R.id.layout_loading)
	private RelativeLayout layout_loading;
	@ViewInject(R.id.layout_fail)
	private RelativeLayout layout_fail;
	/**
	 * Written by both the local and the network callbacks; controlData reads whatever list this
	 * field holds when the message is handled.
	 */
	private ArrayList<Shop> shops;
	/**
	 * Stays null until the first non-empty result is rendered; handler case 0 uses that null to
	 * tell whether anything has been shown yet.
	 */
	private SwipeListAdapter adapter;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.favoriteshops_activity);
		ViewUtils.inject(this);
		init();
	}

	private void init() {
		initcontrolView();
	}

	private void initcontrolView() {
		tv_top_title.setText("我的收藏");
		lv_favorite_shop.setOnScrollListener(new AbsListView.OnScrollListener() {

			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
				// Only a finger-driven scroll start calls closeAllLayout; fling and idle state
				// changes leave the adapter alone.
				if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_TOUCH_SCROLL) {
					adapter.closeAllLayout();
				}
			}

			@Override
			public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
			}
		});
	}

	/**
	 * 获取收藏夹数据
	 */
	public void getData() {

		DaoShop daoshop = new DaoShop();
		// 本地获取收藏店铺
		daoshop.getShops(new OnArrResultCallBack() {
			@Override
			public void onSuccess(Object result, int from, int count, int total) {
				// With local shops present, message 1 shows them at once while the network request
				// is still pending; with an empty local list, nothing is posted until the network
				// answers.
				shops = (ArrayList<Shop>) result;
				if(shops.isEmpty()){
					getShopNet();
				}else{
					getShopNet();
					handler.sendEmptyMessage(1);
				}
				
			}
			@Override
			public void onFailed(String msg) {
				// A failed local read goes straight to the network path, so the screen then
				// depends only on the DPUtil outcome.
				getShopNet();
			}
		});
	}
	public void getShopNet(){
		DPUtil.getFavoriteShop(this, new OnArrResultCallBack() {

			@Override
			public void onSuccess(Object result, int from, int count, int total) {
				// The network list replaces whatever the local read stored, as a whole.
				shops = (ArrayList<Shop>) result;
				handler.sendEmptyMessage(1);
			}

			@Override
			public void onFailed(String msg) {
				// On network failure the handler changes views only when adapter is null, so shops
				// already on screen stay visible.
				handler.sendEmptyMessage(0);
			}
		});
	}
	/**
	 * 控制 数据展示
	 */
	private void controlData() {
        // Both a null and an empty list show the no-favorites icon and hide the loading, fail and
        // list views.
        if(shops==null||shops.isEmpty()){
        	layout_loading.setVisibility(View.GONE);
        	layout_fail.setVisibility(View.GONE);
        	lv_favorite_shop.setVisibility(View.GONE);
        	rl_ico_nocollect.setVisibility(View.VISIBLE);
        }else{
        	rl_ico_nocollect.setVisibility(View.GONE);
        	lv_favorite_shop.setVisibility(View.VISIBLE);
        	layout_loading.setVisibility(View.GONE);
        	// The first non-empty result creates the adapter with this activity as its delete
        	// callback; later results go to refresh, so the list keeps the same adapter.
        	if (adapter == null) {
				adapter = new SwipeListAdapter(this, shops, this);
				lv_favorite_shop.setAdapter(adapter);
			} else {
				adapter.refresh(shops);
			}
        }
	}

	/**
	 * Created while the activity is constructed on the main thread, so messages posted from the
	 * data callbacks are handled there and can touch views.
	 */
	private Handler handler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 0:
				if (adapter == null) {
					progressBar.setVisibility(View.GONE);
					layout_loading.setVisibility(View.VISIBLE);
					lv_favorite_shop.setVisibility(View.GONE);
					layout_fail.setVisibility(View.VISIBLE);
				}
				break;

			case 1:
				controlData();
				break;
			}
		}
		
	};

	/**
	 * 重新加载数据
	 * 
	 * @param view
	 */
	@OnClick(R.id.bt_reload)
	private void retray(View view) {
		// Resets the screen to the loading state before refetching, so the fail and empty layouts
		// do not linger during the retry.
		progressBar.setVisibility(View.VISIBLE);
		layout_loading.setVisibility(View.VISIBLE);
		layout_fail.setVisibility(View.GONE);
		rl_ico_nocollect.setVisibility(View.GONE);
		lv_favorite_shop.setVisibility(View.GONE);
		getData();
	}

	/**
	 * 退出页面
	 * 
	 * @param view
	 */
	@OnClick(R.id.ll_btn_back)
	private void back(View view) {
		onBackPressed();
	}
	@Override
	public void onBackPressed() {
		super.onBackPressed();
	}
	
	@Override
	public void onResume() {
		// Reloads on every resume, so returning from another screen refreshes the favorites; the
		// fetch starts before super.onResume.
		getData();
		super.onResume();
		MobclickAgent.onResume(this);
	}
	
	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}

	@Override
	public void onDeleteCallBack() {
		// After a delete, the whole list is fetched again rather than only the one row being
		// removed.
		getData();
	}

}
