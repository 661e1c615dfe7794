/*
 * Robolectric tests of finding and using car-wash shops: search, the shop page and its cards, the
 * call and map intents, and favourites kept both on the server and in DaoShop's local table. Most
 * tests log in with the BEIJING location and check distances such as 5.9km. names reads the shop
 * and card names from a list, search types a word and sends Enter, await polls a condition, and
 * openShop puts the main screen beneath a shop page.
 */
package com.elmerio.xicheclient;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.elmerio.xicheclient.bean.Shop;
import com.elmerio.xicheclient.bean.ShopCard;
import com.elmerio.xicheclient.dao.DaoShop;
import com.elmerio.xicheclient.ui.activity.FavoriteShopsActivity;
import com.elmerio.xicheclient.ui.activity.MainActivity;
import com.elmerio.xicheclient.ui.activity.RechargeActivity;
import com.elmerio.xicheclient.ui.activity.SearchActivity;
import com.elmerio.xicheclient.ui.activity.ShopDetailActivity;
import com.elmerio.xicheclient.ui.view.swipe.SwipeLayout;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.function.BooleanSupplier;

import server.XicheServer;

@RunWith(RobolectricTestRunner.class)
public class ShopsTest {
	private static final String BEIJING = "39.9087,116.3975,北京市";
	private Host host;

	@After
	public void close() {
		host.close();
	}

	/** Names of the shops or cards a list shows. */
	private static List<String> names(View list) {
		// A PullToRefreshListView wraps the ListView that holds the items, so it is unwrapped
		// first.
		ListView lv = list instanceof PullToRefreshListView ? ((PullToRefreshListView) list).getRefreshableView() : (ListView) list;
		List<String> out = new ArrayList<>();
		for (int k = 0; k < lv.getCount(); k++) {
			// Only Shop and ShopCard items are collected, so header and footer rows whose items
			// are of other types add nothing.
			Object o = lv.getItemAtPosition(k);
			if (o instanceof Shop) out.add(((Shop) o).getName());
			if (o instanceof ShopCard) out.add(((ShopCard) o).getName());
		}
		return out;
	}

	private void search(String word) {
		host.type("et_search", word);
		// Sends only the key-down of Enter, which is enough for the screen to run the search.
		host.view("et_search").dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_ENTER));
		host.settle();
	}

	/** Waits for the local table, which DaoShop writes on its own thread. */
	private static void await(BooleanSupplier c) throws InterruptedException {
		// Polls every 20 ms up to 100 times, about two seconds, and returns quietly on timeout so
		// the next assertion reports the failure.
		for (int k = 0; k < 100 && !c.getAsBoolean(); k++) Thread.sleep(20);
	}

	private ShopDetailActivity openShop(String id) {
		// The main screen is started first so it lies beneath the shop page and back returns to
		// it.
		host.start(MainActivity.class, null);
		return host.start(ShopDetailActivity.class, new Intent().putExtra("shop_id", id));
	}

	@Test
	public void searchFindsShopsByNameOrAddressNearestFirst() {
		host = new Host(BEIJING).login();
		host.start(MainActivity.class, null);
		host.tap("rb_merchant").tap("ll_search");
		assertTrue(host.top() instanceof SearchActivity);
		// A word that matches nothing shows the no-result panel and an empty list.
		search("火星");
		assertEquals(View.VISIBLE, host.view("rl_ico_nosearch").getVisibility());
		assertEquals(0, names(host.view("lv_search_shop")).size());
		search("朝阳");
		// 朝阳 matches both shops, nearest first; forcing a refresh on this full result then loads
		// nothing more, the toast says so and the count stays 2.
		assertEquals(Arrays.asList("国贸洗车中心", "望京精洗店"), names(host.view("lv_search_shop")));
		((PullToRefreshListView) host.view("lv_search_shop")).setRefreshing(false);
		host.settle();
		assertEquals("没有更多记录了", host.toast());
		assertEquals(2, names(host.view("lv_search_shop")).size());
		// the soft keyboard's search key
		host.type("et_search", "国贸");
		((TextView) host.view("et_search")).onEditorAction(EditorInfo.IME_ACTION_SEARCH);
		host.settle();
		assertEquals(View.GONE, host.view("rl_ico_nosearch").getVisibility());
		// Position 1 is the first shop, because position 0 of the wrapped list is its header.
		assertEquals(Arrays.asList("国贸洗车中心"), names(host.view("lv_search_shop")));
		((PullToRefreshListView) host.view("lv_search_shop")).getRefreshableView().performItemClick(null, 1, 1);
		host.settle();
		assertTrue(host.top() instanceof ShopDetailActivity);
		assertTrue(host.texts().contains("国贸洗车中心"));
	}

	@Test
	public void shopPageListsItsCards() {
		host = new Host(BEIJING).login();
		host.start(MainActivity.class, null);
		host.tap("rb_merchant");
		ListView shops = ((PullToRefreshListView) host.view("lv_merchant")).getRefreshableView();
		// names skips the header, so the index is shifted by one to get the list position.
		int row = names(shops).indexOf("国贸洗车中心") + 1;
		shops.performItemClick(null, row, row);
		host.settle();
		assertTrue(host.top() instanceof ShopDetailActivity);
		List<String> texts = host.texts();
		// The page shows name, address, distance and 1/2; the toString message lists every text
		// when this fails.
		assertTrue(texts.toString(), texts.containsAll(Arrays.asList("国贸洗车中心", "朝阳建国门外大街1号", "5.9km", "1/2")));
		assertEquals(Arrays.asList("国贸储值卡", "国贸洗车十次卡", "开业促销卡"), names(host.view("lv_shop_details")));
		assertEquals(View.GONE, host.view("rl_shopnocard").getVisibility());
		host.tap("rl_shop_pay");
		assertTrue(host.top() instanceof RechargeActivity);
	}

	@Test
	public void shopWithoutCardsShowsNoCardPanel() {
		host = new Host(BEIJING).login();
		// sh04 has no cards, so the no-card panel is shown and the card list is empty.
		openShop("sh04");
		assertTrue(host.texts().contains("望京精洗店"));
		assertEquals(View.VISIBLE, host.view("rl_shopnocard").getVisibility());
		assertEquals(0, names(host.view("lv_shop_details")).size());
	}

	@Test
	public void callAndMapBranches() {
		host = new Host(BEIJING).login();
		openShop("sh01");
		host.tap("iv_phone");
		// Without CALL_PHONE the first tap only requests the permission; that intent is removed,
		// so the later indexes start at the call.
		assertEquals("android.content.pm.action.REQUEST_PERMISSIONS", host.external.remove(0).getAction());
		shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CALL_PHONE);
		host.tap("iv_phone");
		assertEquals(Intent.ACTION_CALL, host.external.get(0).getAction());
		assertEquals("tel:13900000001", host.external.get(0).getDataString());
		// The map asks for confirmation first; with no map app installed it sends a geo: URI with
		// the shop's coordinates.
		host.tap("layout_shop_code");
		assertTrue(host.texts().contains("确定要打开地图定位吗？"));
		host.tap("ll_ok");
		assertEquals("geo:39.9151,116.4660", host.external.get(1).getDataString());
		PackageInfo map = new PackageInfo();
		map.packageName = "com.baidu.BaiduMap";
		// With this map package installed, the intent is aimed at that package and asks for
		// walking directions.
		shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(map);
		host.tap("layout_shop_code").tap("ll_ok");
		assertEquals("com.baidu.BaiduMap", host.external.get(2).getPackage());
		assertTrue(host.external.get(2).getDataString().contains("mode=walking"));
		host.close();
		// The coordinates are static on MainActivity and outlive the first Host, so they are
		// cleared before logging in without a location.
		MainActivity.latitude = MainActivity.lontitude = "";
		host = new Host(null).login();
		openShop("sh01");
		assertTrue(host.texts().contains("未获取位置"));
		host.tap("layout_shop_code").tap("ll_ok");
		// Without a location the page says so and the map request is refused with a toast, leaving
		// no external intent.
		assertEquals("未获取位置,不能打开地图", host.toast());
		assertTrue(host.external.isEmpty());
	}

	@Test
	public void heartFavoursAndUnfavours() throws Exception {
		host = new Host(BEIJING).login();
		final DaoShop dao = new DaoShop();
		openShop("sh02");
		// Favouriting records the shop on the server and, on DaoShop's own thread, in the local
		// table with its cards; the icon switches to the filled heart.
		host.tap("rl_favorite_shop");
		await(() -> dao.getShopById("sh02") != null);
		assertEquals(R.drawable.ico_collectioned, shadowOf(((ImageView) host.view("iv_favorite_shop")).getDrawable()).getCreatedFromResId());
		assertEquals("sh02", host.server.records("favorites", XicheServer.SEED_PHONE).get(0).getAsJsonObject().get("shop_id").getAsString());
		assertEquals("长安储值卡", dao.getShopById("sh02").getShop_cards().get(0).getName());
		host.back();
		openShop("sh02");
		// Tapping again on a fresh page removes the favourite from the server and from the local
		// table.
		host.tap("rl_favorite_shop");
		assertEquals(0, host.server.records("favorites", XicheServer.SEED_PHONE).size());
		assertNull(dao.getShopById("sh02"));
	}

	@Test
	public void favouritesListOpensAndDeletes() throws Exception {
		host = new Host(BEIJING).login();
		final DaoShop dao = new DaoShop();
		openShop("sh01");
		host.tap("rl_favorite_shop");
		await(() -> dao.getShopById("sh01") != null);
		host.back();
		host.tap("rb_mine").tap("layout_collection");
		assertTrue(host.top() instanceof FavoriteShopsActivity);
		// The favourites list shows the shop with its distance, cheapest wash and card bonus.
		assertEquals(Arrays.asList("国贸洗车中心"), names(host.view("lv_fragment_shops")));
		assertTrue(host.texts().containsAll(Arrays.asList("5.9km", "标准洗车(轿车)低至￥20.0", "国贸洗车十次卡(增2次)")));
		// Tapping the row's front view opens the shop; opening the swipe exposes delete, which
		// asks for confirmation.
		SwipeLayout row = (SwipeLayout) ((ListView) host.view("lv_fragment_shops")).getChildAt(0);
		row.getFrontView().performClick();
		host.settle();
		assertTrue(host.top() instanceof ShopDetailActivity);
		host.back();
		row.open();
		row.findViewById(R.id.bt_delete).performClick();
		assertTrue(host.texts().contains("确定删除收藏的商铺吗"));
		host.tap("ll_ok");
		// Deletion finishes asynchronously, so the test waits for the empty panel before checking
		// that the server and the local table are both clear.
		await(() -> host.view("rl_ico_nocollect").getVisibility() == View.VISIBLE);
		assertEquals(View.VISIBLE, host.view("rl_ico_nocollect").getVisibility());
		assertEquals(0, host.server.records("favorites", XicheServer.SEED_PHONE).size());
		assertNull(dao.getShopById("sh01"));
	}
}
