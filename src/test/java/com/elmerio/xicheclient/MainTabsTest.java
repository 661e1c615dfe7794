/*
 * Drives MainActivity under Robolectric through a Host helper that logs in the seeded user against
 * the test server, then checks each tab's texts, list rows and the screens its entries start.
 * Every test builds its own Host, through main or directly, and close dereferences it after each
 * test, so a test must assign host before anything can fail. Helpers look views up by id name
 * through the host and walk list adapters directly, inflating rows with getView rather than
 * relying on what the list has laid out. The location string given to Host drives the distance
 * texts, the shop order and the city label.
 */
package com.elmerio.xicheclient;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.elmerio.xicheclient.bean.Shop;
import com.elmerio.xicheclient.bean.TradeLog;
import com.elmerio.xicheclient.ui.activity.AboutActivity;
import com.elmerio.xicheclient.ui.activity.CarWashActivity;
import com.elmerio.xicheclient.ui.activity.FavoriteShopsActivity;
import com.elmerio.xicheclient.ui.activity.MainActivity;
import com.elmerio.xicheclient.ui.activity.MessageActivity;
import com.elmerio.xicheclient.ui.activity.OpinionActivity;
import com.elmerio.xicheclient.ui.activity.SearchActivity;
import com.elmerio.xicheclient.ui.activity.ShopDetailActivity;
import com.elmerio.xicheclient.ui.activity.TradeDetailsActivity;
import com.elmerio.xicheclient.ui.activity.UserDetailsActivity;
import com.elmerio.xicheclient.ui.activity.VersionActivity;
import com.elmerio.xicheclient.ui.activity.WebViewActivity;
import com.elmerio.xicheclient.utils.Sputil;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

/** MainActivity and its four tabs against the replacement server: home, shops, wallet trade list, settings. */
@RunWith(RobolectricTestRunner.class)
public class MainTabsTest {
	/**
	 * Latitude, longitude and city in the comma form Host takes; the shop distances and order, the
	 * settings city label and the 40.0 latitude handed to the search screen all come from it.
	 */
	private static final String WANGJING = "40.0,116.47,北京市";
	private Host host;

	@After
	public void close() {
		host.close();
	}

	/**
	 * Logs in first and only then starts MainActivity with no intent, so the home tab opens on the
	 * seeded user's data; a null location gives the no-location case.
	 */
	private Host main(String location) {
		host = new Host(location).login();
		host.start(MainActivity.class, null);
		return host;
	}

	private String text(String id) {
		return ((TextView) host.view(id)).getText().toString();
	}

	/**
	 * The pull-to-refresh widget wraps the real ListView, whose adapter counts the pull header as
	 * position 0, so the first shop sits at position 1.
	 */
	private ListView shopList() {
		return ((PullToRefreshListView) host.view("lv_merchant")).getRefreshableView();
	}

	/** Names and distance texts of the listed shops (the list's first row is the pull header). */
	private List<String> shops() {
		List<String> out = new ArrayList<>();
		ListView lv = shopList();
		// Starting at 1 skips the header, and non-Shop items are skipped too; each row is inflated
		// fresh so its distance text exists even when the list hasn't laid that row out.
		for (int k = 1; k < lv.getAdapter().getCount(); k++) {
			if (!(lv.getAdapter().getItem(k) instanceof Shop)) continue;
			View row = lv.getAdapter().getView(k, null, lv);
			out.add(((Shop) lv.getAdapter().getItem(k)).getName() + " " + ((TextView) row.findViewById(R.id.tv_merchant_distance)).getText());
		}
		return out;
	}

	/** Time passes and the screen is drawn, so a pager's smooth scroll ends on its page. */
	private void scrolled() {
		// Advancing the main looper by a second lets the pager's scroll animation run out.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		View root = host.top().getWindow().getDecorView();
		// Drawing the decor view into an offscreen bitmap of the window's size gives the pager a
		// draw pass; settle then runs whatever that pass queued.
		root.draw(new Canvas(Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888)));
		host.settle();
	}

	@Test
	public void homeShowsTheSeededUsersCardsCouponsAndBanners() {
		main(WANGJING);
		assertEquals("首页", text("tv_title"));
		assertEquals("张先生", text("tv_username"));
		// money card 320.5 (shown in whole yuan) + count card 8; the expired card is left out
		assertEquals("洗车卡余额：￥320+8次", text("tv_user_balance"));
		assertEquals("2张", text("tv_home_hint"));
		assertEquals("优惠券：4张查看", text("tv_coupon"));
		// two banners in a looping pager: a copy on each side
		assertEquals(4, ((ViewPager) host.view("vp_home_banner")).getAdapter().getCount());
	}

	@Test
	public void shopsTabListsSeededShopsNearestFirst() {
		main(WANGJING).tap("rb_merchant");
		assertEquals("商户", text("tv_title"));
		assertEquals(View.GONE, host.view("layout_loading").getVisibility());
		// Nearest first from the 40.0,116.47 location: distances under a kilometre read in metres,
		// the rest in kilometres with one decimal.
		assertEquals("[望京精洗店 915.0m, 国贸洗车中心 9.4km, 天安门东快洗 11.5km, 中关村汽车美容 13.2km]", shops().toString());
		// a shop's row offers its cheapest business over all its cards
		assertTrue(host.texts().containsAll(java.util.Arrays.asList("标准洗车(轿车)低至￥20", "国贸洗车十次卡(增2次)")));
		((PullToRefreshListView) host.view("lv_merchant")).setRefreshing(false);
		host.settle();
		assertEquals("没有更多记录了", host.toast());
		assertEquals(4, shops().size());
		ListView lv = shopList();
		// Child 1 and position 1 are the first shop because the header occupies 0; the click must
		// carry that Shop to ShopDetailActivity in the shopDetails extra.
		lv.performItemClick(lv.getChildAt(1), 1, 1);
		host.settle();
		assertTrue(host.top() instanceof ShopDetailActivity);
		assertEquals("望京精洗店", ((Shop) host.top().getIntent().getParcelableExtra("shopDetails")).getName());
	}

	@Test
	public void walletListsTheTradesTheServerHolds() {
		main(WANGJING);
		// the wallet page's first sync, at the start, fills the page before its tab is chosen
		ListView lv = (ListView) host.view("lv_tradelogs");
		// The expected row count comes from the server's own trade_logs for the seeded phone, so
		// the assertion follows whatever the seed holds.
		int n = host.server.records("trade_logs", server.XicheServer.SEED_PHONE).size();
		// Waits for the asynchronous sync to give the adapter exactly that many rows before the
		// tab is tapped.
		assertTrue(host.until(() -> lv.getAdapter() != null && lv.getAdapter().getCount() == n));
		host.tap("rb_wallet");
		assertEquals("钱包", text("tv_title"));
		assertEquals("2", text("tv_user_card_count"));
		assertEquals("4", text("tv_coupon_count"));
		assertEquals(View.GONE, host.view("rl_ico_norecord").getVisibility());
		assertEquals(n, lv.getAdapter().getCount());
		// Row 0 must be a trade charged in uses rather than money, shown as 1次, at the 国贸 shop.
		View row = lv.getAdapter().getView(0, null, lv);
		assertEquals("交易", ((TextView) row.findViewById(R.id.tv_buycard)).getText().toString());
		assertEquals("1次", ((TextView) row.findViewById(R.id.tv_buycard_money)).getText().toString());
		assertEquals("国贸洗车中心", ((TextView) row.findViewById(R.id.tv_buycard_shop)).getText().toString());
		// The click target is the row's tr_ll layout, not the list item; the TradeLog parcelable
		// it passes is identified by its order's barcode.
		row.findViewById(R.id.tr_ll).performClick();
		host.settle();
		assertTrue(host.top() instanceof TradeDetailsActivity);
		assertEquals("201600000004", ((TradeLog) host.top().getIntent().getParcelableExtra("tradeLog")).getOrder().getBarcode());
		// The details screen fills its texts later, so the check waits; the failure message lists
		// the texts that did show.
		assertTrue(host.texts().toString(), host.until(() -> host.texts().containsAll(java.util.Arrays.asList("1次", "国贸洗车十次卡"))));
	}

	@Test
	public void settingsTabShowsUserCityVersionAndOpensItsEntries() {
		main(WANGJING).tap("rb_mine");
		assertEquals("设置", text("tv_title"));
		assertEquals("张先生", text("tv_user_name"));
		assertEquals("大众帕萨特", text("tv_user_car"));
		assertEquals("北京市", text("tv_user_location"));
		assertEquals("V1.0", text("tv_version"));
		assertEquals("已是最新版本", text("tv_version_hite"));
		// ids and screens are parallel arrays: tapping ids[k] must open screens[k], and ids[k] is
		// the failure message so a mismatch names the entry.
		String[] ids = {"layout_user", "layout_information", "layout_collection", "layout_help", "layout_suggest", "layout_about", "layout_version"};
		Class<?>[] screens = {UserDetailsActivity.class, MessageActivity.class, FavoriteShopsActivity.class, WebViewActivity.class,
				OpinionActivity.class, AboutActivity.class, VersionActivity.class};
		for (int k = 0; k < ids.length; k++) {
			host.tap(ids[k]);
			assertEquals(ids[k], screens[k], host.top().getClass());
			// Going back after each entry returns to MainActivity, so the next tap finds its view
			// on the settings tab.
			host.back();
		}
		assertTrue(host.top() instanceof MainActivity);
	}

	@Test
	public void withoutLocationShopsComeUnsortedAndCityIsUnknown() {
		main(null).tap("rb_merchant");
		// With no location, shops keep the server's order and every distance reads the no-location
		// text.
		assertEquals("[国贸洗车中心 未获取位置, 天安门东快洗 未获取位置, 中关村汽车美容 未获取位置, 望京精洗店 未获取位置]", shops().toString());
		host.tap("rb_mine");
		assertEquals("位置获取失败", text("tv_user_location"));
	}

	@Test
	public void unreachableServerShowsEmptyWalletAndShopsRetryPanel() {
		host = new Host(WANGJING).login();
		// Keeps the working host address so it can be restored before the retry.
		String good = Sputil.getString(RuntimeEnvironment.getApplication(), "defaulthost");
		// Written after login and before start, so login reaches the server while every request
		// MainActivity makes fails.
		Sputil.put(RuntimeEnvironment.getApplication(), "defaulthost", "http://localhost:1");
		host.start(MainActivity.class, null);
		// Without card data the balance reads zero, in a format unlike the seeded one.
		assertEquals("洗车卡余额：0￥", text("tv_user_balance"));
		host.tap("rb_wallet");
		assertEquals(View.VISIBLE, host.view("rl_ico_norecord").getVisibility());
		assertEquals("马上购买新卡", text("tv_log_newcard"));
		// The empty wallet's buy-a-card link switches the pager to the shops tab; scrolled lets
		// that smooth scroll land before the title is read.
		host.tap("tv_log_newcard");
		scrolled();
		assertEquals("商户", text("tv_title"));
		assertEquals("请检查网络", host.toast());
		assertEquals(View.VISIBLE, host.view("layout_fail").getVisibility());
		// Restoring the host before tapping the fail panel lets the retry load all four shops.
		Sputil.put(RuntimeEnvironment.getApplication(), "defaulthost", good);
		host.tap("layout_fail");
		assertEquals(View.GONE, host.view("layout_loading").getVisibility());
		assertEquals(4, shops().size());
	}

	@Test
	public void mainScreenMessageDotCarTypeNewIntentAndDoubleBack() {
		main(WANGJING);
		// Before the message screen has opened, no unread dot shows even though the seed holds an
		// unread message.
		assertEquals(View.GONE, host.view("iv_new_message").getVisibility());
		host.tap("rl_ico_message");
		assertTrue(host.top() instanceof MessageActivity);
		host.back();
		// the seeded unread message is now known
		assertEquals(View.VISIBLE, host.view("iv_new_message").getVisibility());
		// no car type yet: washing asks for one, remembers it and shows its icon
		host.tap("tv_carwash");
		GridView grid = (GridView) host.view("gridView");
		// Picking grid item 0 stores 轿车 as the car type in shared preferences and goes on to
		// CarWashActivity.
		grid.performItemClick(grid.getAdapter().getView(0, null, grid), 0, 0);
		host.settle();
		assertTrue(host.top() instanceof CarWashActivity);
		assertEquals("轿车", Sputil.getString(RuntimeEnvironment.getApplication(), "cartype"));
		host.back();
		// The icon is identified by the drawable resource it was created from.
		assertEquals(R.drawable.pic_saloon, shadowOf(((ImageView) host.view("iv_cartype")).getDrawable()).getCreatedFromResId());
		// another screen asks for the shops tab
		host.start(MainActivity.class, new Intent().putExtra("shop", 1));
		// Starting MainActivity again with the extra shop=1 must select the shops tab.
		assertEquals("商户", text("tv_title"));
		host.tap("ll_search");
		assertTrue(host.top() instanceof SearchActivity);
		// The search screen gets the latitude as a string extra taken from the location.
		assertEquals("40.0", host.top().getIntent().getStringExtra("latitude"));
		host.back();
		// The first back on the main screen only toasts and stays; the second, right after,
		// finishes it and leaves no activity on top.
		host.back();
		assertEquals("再按一次退出米米养车", host.toast());
		assertTrue(host.top() instanceof MainActivity);
		host.back();
		assertNull(host.top());
	}
}
