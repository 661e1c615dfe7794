/*
 * Drives the coupon screens end to end under Robolectric against the local XicheServer. Each test
 * logs a user in through Host, clears the locally stored coupons and starts MainActivity. It then
 * taps, scans and navigates, checking screen text, toasts and the server's records. Helpers find
 * list rows by their text, gather coupon titles from an adapter into a sorted set so comparisons
 * ignore order, and look up the seeded user's server records by id. Pay tests set the static
 * PayTask.testPaid flag and mark orders paid on the server at chosen moments relative to the app's
 * order checks.
 */
package com.elmerio.xicheclient;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Adapter;
import android.widget.ListView;
import android.widget.TextView;

import com.alipay.sdk.app.PayTask;
import com.elmerio.xicheclient.application.MimiApplication;
import com.elmerio.xicheclient.bean.Coupon;
import com.elmerio.xicheclient.constant.ConstantWX;
import com.elmerio.xicheclient.ui.activity.CouponOkActivity;
import com.elmerio.xicheclient.ui.activity.CouponsActivity;
import com.elmerio.xicheclient.ui.activity.ExpireCouponActivity;
import com.elmerio.xicheclient.ui.activity.MainActivity;
import com.elmerio.xicheclient.ui.activity.ScanCouponsActivity;
import com.elmerio.xicheclient.ui.activity.ShopDetailActivity;
import com.elmerio.xicheclient.ui.activity.UseCouponsActivity;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.lidroid.xutils.HttpUtils;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.TreeSet;

import server.XicheServer;

@RunWith(RobolectricTestRunner.class)
public class CouponTest {
	/**
	 * Made by open, which every test calls directly or through payDialogForSaleCoupon; close
	 * relies on it being set.
	 */
	private Host host;

	@After
	public void close() {
		// The flag is static, so a paid setting left by one pay test would otherwise carry into
		// the next.
		PayTask.testPaid = false;
		host.close();
	}

	private void open(String phone) throws Exception {
		// Login runs before MainActivity starts, so the token and appid are already cached when
		// its first requests go out.
		host = new Host("39.9087,116.3975,北京市").login(phone);
		MimiApplication.getInstanceDb().delete(Coupon.class); // no coupons left from an earlier test
		host.start(MainActivity.class, null);
	}

	/** Scans a shop's QR code from the home tab and opens its coupons (sh01: the user has cards there, others: none). */
	private void shopCoupons(int scene) {
		// The scanned text is the WeChat host plus the path and "T" with the scene, e.g. scene
		// 1002 ends in "/unassigned_scene/T1002".
		host.tap("tv_sweep").scan(ConstantWX.WX_HOST + "/wx/wechat/unassigned_scene/T" + scene);
		if (scene == 1001) {
			host.tap("iv_usecoupons");
		} else {
			ListView ops = list("lv_operation"); // NoCardActivity: its third row
			// The position and the id passed are both 2; settle is needed because performItemClick
			// bypasses host.tap, which would settle itself.
			ops.performItemClick(ops.getChildAt(2), 2, 2);
			host.settle();
		}
		assertTrue(host.top() instanceof ScanCouponsActivity);
	}

	private ListView list(String id) {
		View v = host.view(id);
		// PullToRefreshListView wraps the real ListView; unwrapping it lets child and adapter
		// calls reach the rows.
		return v instanceof PullToRefreshListView ? ((PullToRefreshListView) v).getRefreshableView() : (ListView) v;
	}

	private void tapRow(String listId, String text) {
		ListView lv = list(listId);
		// Only laid-out children are searched, so a row scrolled out of view is not found and ends
		// in the AssertionError.
		for (int k = 0; k < lv.getChildCount(); k++) {
			View row = lv.getChildAt(k).findViewById(R.id.rl_coupon);
			// Matches when any TextView inside the row's rl_coupon view has exactly this text.
			if (row != null && texts(row).contains(text)) {
				row.performClick();
				host.settle();
				return;
			}
		}
		throw new AssertionError("no row " + text);
	}

	private static List<String> texts(View v) {
		List<String> out = new ArrayList<>();
		if (v instanceof TextView) out.add(((TextView) v).getText().toString());
		// Recurses depth first and, unlike Host.texts, also collects text from hidden views.
		if (v instanceof ViewGroup) for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) out.addAll(texts(((ViewGroup) v).getChildAt(i)));
		return out;
	}

	private static TreeSet<String> titles(Adapter a) {
		TreeSet<String> out = new TreeSet<>();
		// Items that are not Coupon are skipped, and equal titles collapse into one entry.
		for (int i = 0; i < a.getCount(); i++) if (a.getItem(i) instanceof Coupon) out.add(((Coupon) a.getItem(i)).getTitle());
		return out;
	}

	private String text(String id) {
		return ((TextView) host.view(id)).getText().toString();
	}

	private JsonObject record(String kind, String id) {
		for (JsonElement e : host.server.records(kind, XicheServer.SEED_PHONE))
			if (id.equals(e.getAsJsonObject().get("_id").getAsString())) return e.getAsJsonObject();
		return null;
	}

	/** From the home tab to the 9.9 wash coupon at its shop sh02, then its pay dialog. */
	private void payDialogForSaleCoupon() throws Exception {
		open(XicheServer.SEED_PHONE);
		shopCoupons(1002);
		tapRow("lv_scancoupons", "(仅限于天安门东快洗)");
		// For this sale coupon the action label differs from the free coupon's.
		assertEquals("支付并使用", text("tv_coupon_activity"));
		host.tap("rl_tr_coupons");
	}

	private static void awaitAnswers() throws InterruptedException {
		// Polls at most 500 times, every 10 ms, so about 5 s; on timeout it returns without
		// failing.
		for (int n = 0; n < 500 && HttpUtils.pending() > 0; n++) Thread.sleep(10);
	}

	@Test
	public void listShowsSeededCouponsAndExpiredOneBehindFooter() throws Exception {
		open(XicheServer.SEED_PHONE);
		host.tap("rl_coupon");
		assertTrue(host.top() instanceof CouponsActivity);
		ListView lv = list("lv_coupons");
		assertEquals(new TreeSet<>(Arrays.asList("满100减10元券", "免费洗车券", "9.9元特价洗车", "10元代金券")), titles(lv.getAdapter()));
		assertTrue(host.texts().toString(), host.texts().containsAll(Arrays.asList("现金券", "免费洗车券", "9.9元特价洗车")));
		// Scrolling to the last position brings the footer row into view, so host.view can find
		// it.
		lv.setSelection(lv.getCount() - 1);
		host.settle();
		assertEquals("查看过期券>>", text("tv_addfooterview"));
		host.tap("tv_addfooterview");
		assertTrue(host.top() instanceof ExpireCouponActivity);
		assertEquals(new TreeSet<>(Arrays.asList("8.5折购卡券")), titles(list("lv_coupons").getAdapter()));
		assertTrue(host.texts().toString(), host.texts().contains("85折"));
	}

	@Test
	public void offlineListShowsStoredCoupons() throws Exception {
		open(XicheServer.SEED_PHONE);
		// The server stops only after login and startup, so the four titles below must come from
		// coupons stored locally since open cleared them.
		host.server.stop();
		host.tap("rl_coupon");
		assertEquals("请检查网络", host.toast());
		assertEquals(4, titles(list("lv_coupons").getAdapter()).size());
	}

	@Test
	public void noCardShopCountsTheCouponsItLists() throws Exception {
		open(XicheServer.SEED_PHONE);
		shopCoupons(1002);
		assertEquals(new TreeSet<>(Arrays.asList("满100减10元券", "9.9元特价洗车", "10元代金券")), titles(list("lv_scancoupons").getAdapter()));
		host.back();
		// The count shown on the previous screen must equal the three coupons the list showed.
		assertTrue(host.texts().toString(), host.texts().contains("您有3张可用优惠券"));
	}

	@Test
	public void freeCouponIsUsedOnServerAndLocally() throws Exception {
		open(XicheServer.SEED_PHONE);
		shopCoupons(1001);
		tapRow("lv_scancoupons", "(仅限于国贸洗车中心)");
		assertEquals("使用", text("tv_coupon_activity"));
		host.tap("rl_tr_coupons");
		assertTrue(host.top() instanceof CouponOkActivity);
		assertTrue(host.texts().contains("免费洗车券"));
		// Status 10 marks the coupon used on the server; after the back press the home tab (item
		// 0) is current.
		assertEquals(10, record("coupons", "cp0002").get("status").getAsInt());
		host.back();
		assertTrue(host.top() instanceof MainActivity);
		assertEquals(0, MainActivity.vp_main.getCurrentItem());
		shopCoupons(1001);
		// Both the used free coupon and the sh02-only 9.9 coupon are now missing from this shop's
		// list.
		assertEquals(new TreeSet<>(Arrays.asList("满100减10元券", "10元代金券")), titles(list("lv_scancoupons").getAdapter()));
	}

	@Test
	public void saleCouponStaysUnpaidByDefault() throws Exception {
		payDialogForSaleCoupon();
		host.tap("layout_wx");
		// Reopening the dialog and choosing Alipay with testPaid false leaves the app on
		// UseCouponsActivity.
		assertEquals("请安装微信", host.toast());
		host.tap("rl_tr_coupons").tap("layout_alipay");
		assertTrue(host.top() instanceof UseCouponsActivity);
		JsonObject od = record("orders", host.server.lastOrderId());
		assertEquals("pending", od.get("status").getAsString());
		assertEquals(9.9f, od.get("sum").getAsFloat(), 0.001f);
		// The order stays pending at 9.9, and the coupon keeps status 1 rather than the 10 of a
		// used coupon.
		assertEquals(1, record("coupons", "cp0003").get("status").getAsInt());
	}

	@Test
	public void paidSaleCouponOpensOkScreen() throws Exception {
		payDialogForSaleCoupon();
		PayTask.testPaid = true;
		host.view("layout_alipay").performClick();
		// Waiting for the pending requests lets the new order reach the server before payOrder
		// marks it paid.
		awaitAnswers();
		host.server.payOrder(host.server.lastOrderId());
		host.settle();
		assertTrue(host.top() instanceof CouponOkActivity);
		String barcode = record("orders", host.server.lastOrderId()).get("barcode").getAsString();
		assertTrue(host.texts().toString(), host.texts().containsAll(Arrays.asList("9.9", "订单编号：" + barcode, "9.9元特价洗车")));
		assertEquals(10, record("coupons", "cp0003").get("status").getAsInt());
	}

	@Test
	public void paymentConfirmedAfterFirstCheckStillOpensOkScreen() throws Exception {
		payDialogForSaleCoupon();
		PayTask.testPaid = true;
		host.view("layout_alipay").performClick();
		awaitAnswers();
		for (int n = 0; n < 500 && HttpUtils.pending() == 0; n++) { // until the first order check is asked
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(10);
		}
		awaitAnswers(); // the server answers it: not paid yet
		host.server.payOrder(host.server.lastOrderId());
		host.settle();
		assertTrue(host.top() instanceof CouponOkActivity);
	}

	@Test
	public void afterChecksRunOutPayingAgainFindsTheSameOrder() throws Exception {
		payDialogForSaleCoupon();
		PayTask.testPaid = true;
		host.tap("layout_alipay");
		// No payOrder call yet, so every check answers unpaid and the app gives up with a toast.
		assertEquals("请稍后再次点击支付尝试", host.toast());
		assertTrue(host.top() instanceof UseCouponsActivity);
		String od = host.server.lastOrderId();
		host.server.payOrder(od);
		host.tap("rl_tr_coupons").tap("layout_alipay");
		// An unchanged lastOrderId shows that the second tap reused the first order instead of
		// creating a new one.
		assertEquals(od, host.server.lastOrderId());
		assertTrue(host.top() instanceof CouponOkActivity);
	}

	@Test
	public void couponsPerShop() throws Exception {
		open(XicheServer.SEED_PHONE);
		shopCoupons(1001);
		// The 9.9 coupon belongs to sh02, so shop sh01 does not offer it.
		assertFalse(titles(list("lv_scancoupons").getAdapter()).contains("9.9元特价洗车"));
		host.back().back().tap("rl_coupon");
		tapRow("lv_coupons", "(仅限于天安门东快洗)"); // sh01 is still the shop in use
		assertEquals("查看商户", text("tv_coupon_activity"));
		host.tap("rl_tr_coupons");
		assertTrue(host.top() instanceof ShopDetailActivity);
		assertTrue(host.texts().contains("天安门东快洗"));
		host.back().back();
		tapRow("lv_coupons", "减价券");
		// This coupon's action leads to the home screen's tab 1 instead of a shop.
		assertEquals("前往购卡", text("tv_coupon_activity"));
		host.tap("rl_tr_coupons");
		assertTrue(host.top() instanceof MainActivity);
		assertEquals(1, MainActivity.vp_main.getCurrentItem());
	}

	@Test
	public void newUserHasNoCoupons() throws Exception {
		// A phone the server has no seeded coupons for: both the wallet list and the shop scan
		// show their empty states.
		open("13900000009");
		host.tap("rb_wallet").tap("rl_my_coupon");
		assertTrue(host.texts().contains("没有可用的优惠券"));
		host.back().tap("rb_home");
		shopCoupons(1003);
		assertEquals("您还没有优惠券", text("tv_noscancoupon"));
	}
}
