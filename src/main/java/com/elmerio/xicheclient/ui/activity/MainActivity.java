/*
 * Hosts four tab fragments in a ViewPager, driven by four bottom icons. Tapping an icon jumps to a
 * page. When a scroll settles, controlTitle updates the icon selection, title, search bar and
 * message icon, and the page's fragment is told through OnFragmentInteractionListener. The unread
 * message count is fetched from DaoMessage and posted through a Handler, which toggles the
 * new-message badge. The static pager and location fields are public so other classes can reach
 * them.
 */
package com.elmerio.xicheclient.ui.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.igexin.sdk.PushManager;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.elmerio.xicheclient.R;
import com.elmerio.xicheclient.application.MimiApplication;
import com.elmerio.xicheclient.cache.ACache;
import com.elmerio.xicheclient.dao.DaoMessage;
import com.elmerio.xicheclient.inter.OnResultCallBack;
import com.elmerio.xicheclient.ui.adapter.FragmentAdapter;
import com.elmerio.xicheclient.ui.fragment.AccountFragment;
import com.elmerio.xicheclient.ui.fragment.HomeFragment;
import com.elmerio.xicheclient.ui.fragment.InstalledFragment;
import com.elmerio.xicheclient.ui.fragment.ShopFragment;
import com.elmerio.xicheclient.utils.StringUtils;
import com.elmerio.xicheclient.utils.Utils;
import com.umeng.analytics.MobclickAgent;

public class MainActivity extends FragmentActivity implements
		ViewPager.OnPageChangeListener, View.OnClickListener {
	private FragmentManager fm;
	@ViewInject(R.id.vp_main)
	public static ViewPager vp_main;
	@ViewInject(R.id.rb_home)
	private ImageView rb_home;
	@ViewInject(R.id.rb_merchant)
	private ImageView rb_merchant;
	@ViewInject(R.id.rb_wallet)
	private ImageView rb_wallet;
	@ViewInject(R.id.rb_mine)
	private ImageView rb_mine;
	/**
	 * Empty until assigned. The search button forwards whatever values these fields hold at that
	 * moment.
	 */
	public static String latitude = "", lontitude = "";
	public static String city;
	@ViewInject(R.id.tv_title)
	private TextView tv_title;
	@ViewInject(R.id.view_bottom)
	private View view_bottom;
	@ViewInject(R.id.ll_search)
	public LinearLayout ll_search;
	@ViewInject(R.id.iv_new_message)
	private ImageView iv_new_message;
	@ViewInject(R.id.rl_ico_message)
	public RelativeLayout rl_ico_message;

	private FragmentAdapter adapter;
	private long newMessageCnt;
	/**
	 * Created on the main thread, so handleMessage runs there and can touch iv_new_message even
	 * when the count arrives from another thread.
	 */
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			// What 8 is the only message sent, from getMessageCount. It applies newMessageCnt to
			// the badge.
			case 8:
				if (newMessageCnt > 0)
					iv_new_message.setVisibility(View.VISIBLE);
				else
					iv_new_message.setVisibility(View.GONE);
				break;
			default:
				break;
			}
		};
	};
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		if (savedInstanceState != null) {
			String FRAGMENTS_TAG = "android:support:fragments";
			// Dropping the saved fragment state stops the support library from restoring old
			// fragment instances alongside the fresh ones that init adds.
			savedInstanceState.remove(FRAGMENTS_TAG);
		}
		super.onCreate(savedInstanceState);
		setContentView(R.layout.main_activity);
		ViewUtils.inject(this);
		init();
	}

	private void init() {
		PushManager.getInstance().initialize(MimiApplication.getInstance());

		fm = getSupportFragmentManager();

		adapter = new FragmentAdapter(fm);
		vp_main.setAdapter(adapter);
		// The order of addTab fixes the page indices 0 to 3 that controlTitle, onClick and
		// onNewIntent rely on.
		adapter.addTab(new HomeFragment());
		adapter.addTab(new ShopFragment());
		adapter.addTab(new AccountFragment());
		adapter.addTab(new InstalledFragment());
		vp_main.setOnPageChangeListener(this);
		// A limit of 4 covers every other page, so no tab fragment is torn down while swiping.
		vp_main.setOffscreenPageLimit(4);
		// Sets the header and selection for page 0 before any scroll event arrives.
		controlTitle(0);
		rb_home.setOnClickListener(this);
		rb_merchant.setOnClickListener(this);
		rb_wallet.setOnClickListener(this);
		rb_mine.setOnClickListener(this);
		onPageSelected(0);
		pageSelected();

	}

	private void pageSelected() {
	}

	public interface OnFragmentInteractionListener {
		public void onFragmentInteraction(int currentPage);
	}

	/**
	 * Only page 0 refreshes the unread count. Indices outside 0 to 3 change nothing.
	 */
	private void controlTitle(int page) {
		switch (page) {
		case 0:
			getMessageCount();
			rb_home.setSelected(true);
			rb_merchant.setSelected(false);
			rb_wallet.setSelected(false);
			rb_mine.setSelected(false);
			tv_title.setText("首页");
			ll_search.setVisibility(View.GONE);
			rl_ico_message.setVisibility(View.VISIBLE);
			view_bottom.setVisibility(View.GONE);
			break;
		case 1:
			rb_home.setSelected(false);
			rb_merchant.setSelected(true);
			rb_wallet.setSelected(false);
			rb_mine.setSelected(false);
			view_bottom.setVisibility(View.VISIBLE);
			tv_title.setText("商户");
			ll_search.setVisibility(View.VISIBLE);
			rl_ico_message.setVisibility(View.GONE);
			break;
		case 2:
			rb_home.setSelected(false);
			rb_merchant.setSelected(false);
			rb_wallet.setSelected(true);
			rb_mine.setSelected(false);
			view_bottom.setVisibility(View.GONE);
			tv_title.setText("钱包");
			rl_ico_message.setVisibility(View.GONE);
			ll_search.setVisibility(View.GONE);
			break;
		case 3:
			rb_home.setSelected(false);
			rb_merchant.setSelected(false);
			rb_wallet.setSelected(false);
			rb_mine.setSelected(true);
			view_bottom.setVisibility(View.VISIBLE);
			tv_title.setText("设置");
			ll_search.setVisibility(View.GONE);
			rl_ico_message.setVisibility(View.GONE);
			break;
		default:
			break;
		}
	}

	@Override
	public void onPageScrolled(int position, float positionOffset,
			int positionOffsetPixels) {
		// a settled page (no offset) counts as the selected page
		if (positionOffset == 0.0) {
			controlTitle(position);
			// The cast requires every tab fragment to implement OnFragmentInteractionListener. A
			// fragment that does not would throw ClassCastException here.
			OnFragmentInteractionListener card = (OnFragmentInteractionListener) adapter
					.getItem(position);

			card.onFragmentInteraction(position);
		}
	}

	@Override
	public void onPageSelected(int position) {

	}

	@Override
	public void onPageScrollStateChanged(int state) {
	}

	@Override
	public void onClick(View v) {
		// An unrecognised view id falls back to page 0.
		int item = 0;
		switch (v.getId()) {
		case R.id.rb_home:
			item = 0;
			break;
		case R.id.rb_merchant:
			item = 1;
			break;
		case R.id.rb_wallet:
			item = 2;
			break;
		case R.id.rb_mine:
			item = 3;
			break;
		}
		vp_main.setCurrentItem(item, false);
	}

	@OnClick(value = { R.id.rl_ico_message })
	private void ico_message(View view) {
		Utils.startActivity(this, MessageActivity.class);
	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		// Each extra carries a page index, and -1 means it is absent. If both are present, home is
		// applied last and wins.
		int shop = intent.getIntExtra("shop", -1);
		int home = intent.getIntExtra("home", -1);
		if (shop != -1)
			vp_main.setCurrentItem(shop, false);
		if (home != -1)
			vp_main.setCurrentItem(home, false);
	}

	@OnClick(R.id.ll_search)
	private void search(View view) {
		Intent intent = new Intent(this, SearchActivity.class);
		intent.putExtra("latitude", latitude);
		intent.putExtra("lontitude", lontitude);
		startActivity(intent);
	}

	@Override
	public void onBackPressed() {
		ACache cache = ACache.get(this);
		if (StringUtils.isBlank(cache.getAsString("backtime"))) {
			// The first press stores a marker that lives 2 seconds. A second press while it is
			// still cached finishes the activity. After it expires, getAsString yields blank
			// again.
			cache.put("backtime", "back", 2);
			Utils.showToastshort(this, "再按一次退出米米养车");
		} else {
			finish();
		}
	}

	@Override
	protected void onResume() {
		getMessageCount();
		MimiApplication.addMainActivity(this);
		super.onResume();
		MobclickAgent.onResume(this);
	}

	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}

	public void getMessageCount() {
		new DaoMessage().getUnReadCnt(new OnResultCallBack() {

			@Override
			public void onSuccess(Object object) {
				// The DAO is expected to deliver a Long. The view update is handed to the handler
				// rather than done in this callback.
				newMessageCnt = (Long) object;
				handler.sendEmptyMessage(8);
			}

			@Override
			public void onFailure(int error_code) {

			}
		});
	}
}
