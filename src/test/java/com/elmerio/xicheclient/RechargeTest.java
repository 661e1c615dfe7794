/*
 * Robolectric tests of buying and renewing shop cards on the recharge screen, where payment
 * outcomes are driven through the PayTask flag and Host helpers. Each one checks the results in
 * the server's order and card records and in the app's local database. Before every test, open
 * resets the order-check counter and the local tables, logs in with a Beijing location and starts
 * the main screen. buy opens a shop and taps one card's pay button, menu opens a card's menu on
 * the my-cards screen and taps one item, and find and order look up the seeded user's server
 * records by id.
 */
package com.elmerio.xicheclient;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.alipay.sdk.app.PayTask;
import com.elmerio.xicheclient.application.MimiApplication;
import com.elmerio.xicheclient.bean.TradeLog;
import com.elmerio.xicheclient.bean.UserCard;
import com.elmerio.xicheclient.ui.activity.MainActivity;
import com.elmerio.xicheclient.ui.activity.RechargeActivity;
import com.elmerio.xicheclient.ui.activity.ShopDetailActivity;
import com.elmerio.xicheclient.ui.activity.TransactionOkActivity;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.util.Arrays;

import server.XicheServer;

/** Buying a shop card (sh01: sc11 money card 500+50, sc13 promotion card; sh02: sc21 with a 20 promotion), renewing one. */
@RunWith(RobolectricTestRunner.class)
public class RechargeTest {
	private Host host;

	@Before
	public void open() throws Exception {
		MimiApplication.orderCheckCount = 0; // a fresh install: order-check count 0, empty local tables (the database outlives a test)
		MimiApplication.getInstanceDb().dropDb();
		host = new Host("39.9087,116.3975,北京市").login();
		host.start(MainActivity.class, null);
	}

	@After
	public void close() {
		host.close();
	}

	/** Opens the shop and taps 购买 on its k-th card. */
	private void buy(String shopId, int k) {
		host.start(ShopDetailActivity.class, new Intent().putExtra("shop_id", shopId));
		ListView lv = (ListView) host.view("lv_shop_details");
		// Row views are built straight from the adapter, so the card index is offset by the header
		// count to reach the k-th card; clicking its pay button must open the recharge screen.
		lv.getAdapter().getView(k + lv.getHeaderViewsCount(), null, lv).findViewById(R.id.rl_shop_pay).performClick();
		host.settle();
		assertTrue(host.top() instanceof RechargeActivity);
		assertTrue(host.view("rl_shop_pay").isShown());
	}

	/** On the my-cards screen: the card's menu, then one of its items. */
	private void menu(String card, String item) {
		// Every row whose card name matches is clicked, not just the first; rows without a name
		// view are skipped.
		ListView lv = (ListView) host.view("lv_usercards");
		for (int k = 0; k < lv.getAdapter().getCount(); k++) {
			View row = lv.getAdapter().getView(k, null, lv);
			TextView name = row.findViewById(R.id.tv_home_cardname);
			if (name != null && card.contentEquals(name.getText())) row.findViewById(R.id.rl_usercard).performClick();
		}
		// The menu is the latest dialog shown; its rows are matched by label and the matching
		// row's container is clicked.
		ListView m = (ListView) ShadowDialog.getLatestDialog().findViewById(R.id.lv_dialog);
		for (int k = 0; k < m.getCount(); k++) {
			View row = m.getAdapter().getView(k, null, m);
			if (item.contentEquals(((TextView) row.findViewById(R.id.tv_dialog_type)).getText())) row.findViewById(R.id.ll_dialog).performClick();
		}
		host.settle();
	}

	private JsonObject find(String kind, String id) {
		// Scans the seeded user's records of that kind and returns the one whose _id matches, or
		// null when none does.
		for (JsonElement e : host.server.records(kind, XicheServer.SEED_PHONE)) if (id.equals(e.getAsJsonObject().get("_id").getAsString())) return e.getAsJsonObject();
		return null;
	}

	/**
	 * The order the server created last, looked up among the seeded user's orders.
	 */
	private JsonObject order() {
		return find("orders", host.server.lastOrderId());
	}

	@Test
	public void unpaidEndsInFailureWithNoCard() {
		buy("sh01", 0);
		// Without the layout_wx app installed, the app refuses before any order is created.
		host.tap("rl_shop_pay").tap("layout_wx");
		assertEquals("请安装微信", host.toast());
		assertNull(host.server.lastOrderId());
		// The Alipay path does create an order, which stays pending when payment fails, and the
		// user keeps the three cards they had.
		host.tap("rl_shop_pay").tap("layout_alipay");
		assertEquals("支付失败", host.toast());
		assertTrue(host.top() instanceof RechargeActivity);
		assertEquals("pending", order().get("status").getAsString());
		assertEquals(3, host.server.records("user_cards", XicheServer.SEED_PHONE).size());
	}

	@Test
	public void paidOpensSuccessAndSavesTheCard() throws Exception {
		buy("sh01", 0);
		// The card costs 500 and adds 50, so the success screen and the new card's server balance
		// both show 550.
		host.tap("rl_shop_pay").alipayPaid();
		assertTrue(host.top() instanceof TransactionOkActivity);
		assertTrue(host.texts().containsAll(Arrays.asList("交易项目: 购卡", "550.0")));
		JsonObject od = order();
		String card = od.get("result_card").getAsString(), log = od.get("log_uuid").getAsString();
		assertEquals(550f, find("user_cards", card).get("balance").getAsFloat(), 0);
		// The local copies of the card and its trade log are written asynchronously, so Host.await
		// polls until findById returns them.
		assertNotNull(Host.await(() -> MimiApplication.getInstanceDb().findById(UserCard.class, card)));
		assertNotNull(Host.await(() -> MimiApplication.getInstanceDb().findById(TradeLog.class, log)));
		host.tap("tv_top_ok");
		assertTrue(host.top() instanceof MainActivity);
		assertTrue(host.texts().toString(), host.texts().contains("3张"));
	}

	@Test
	public void couponAndGuaranteeMakeTheSumTheServerCharges() {
		buy("sh01", 0);
		host.tap("ll_coupon");
		ListView lv = (ListView) host.view("lv_coupons");
		// Picks the first coupon in the list and then closes the coupon panel.
		lv.performItemClick(lv.getChildAt(0), 0, 0);
		host.settle().tap("rl_coupons");
		assertTrue(host.texts().contains("合计:￥490"));
		// Confirming the guarantee description adds the 25.0 fee, 490 + 25 = 515; cancelling it
		// takes the total back to 490.
		host.tap("rl_describe");
		assertTrue(host.texts().contains("本次购卡仅需支付保障费25.0元即可享受关店赔付保障"));
		host.tap("bt_login_button");
		assertTrue(host.texts().contains("合计:￥515"));
		host.tap("rl_describe").tap("bt_cancel");
		assertTrue(host.texts().contains("合计:￥490"));
		// Ticking the guarantee directly before paying must send the same 515, with the chosen
		// coupon's id, to the server.
		host.tap("rl_guarante").tap("rl_shop_pay").tap("layout_alipay");
		assertEquals(515f, order().get("sum").getAsFloat(), 0);
		assertEquals("cp0001", order().get("coupon_id").getAsString());
	}

	@Test
	public void promotionTakesOffItsValueWithoutACoupon() {
		// The first card of sh02 carries a 20 promotion, so the total 280 is its price less 20 and
		// no coupon id is sent.
		buy("sh02", 0);
		assertTrue(host.texts().contains("新用户购卡立减20元"));
		host.tap("rl_coupons");
		assertTrue(host.texts().contains("合计:￥280"));
		host.tap("rl_shop_pay").tap("layout_alipay");
		assertEquals(280f, order().get("sum").getAsFloat(), 0);
		assertFalse(order().has("coupon_id"));
	}

	@Test
	public void orderStillUnpaidAfterThreeChecksIsResumedOn40014() throws Exception {
		buy("sh01", 0);
		// testPaid makes the Alipay call report success while the server still has the order
		// pending; finally resets this static flag so no later test inherits it.
		PayTask.testPaid = true;
		try {
			host.tap("rl_shop_pay").tap("layout_alipay");
		} finally {
			PayTask.testPaid = false;
		}
		// When the checks keep finding the order unpaid, the app asks the user to try again later
		// and stays on the recharge screen.
		assertEquals("请稍后再次点击支付尝试", host.toast());
		assertTrue(host.top() instanceof RechargeActivity);
		// Once the server marks the order paid, paying again opens the success screen; the single
		// order shows the retry reuses the existing order instead of creating another.
		host.notifyPaid(host.server.lastOrderId());
		host.tap("rl_shop_pay").tap("layout_alipay");
		assertTrue(host.top() instanceof TransactionOkActivity);
		assertEquals(1, host.server.records("orders", XicheServer.SEED_PHONE).size());
	}

	@Test
	public void renewingFromTheCardMenuTopsUpTheSameCard() throws Exception {
		host.tap("tv_mycard");
		// A count card cannot be renewed, while a stored-value card opens the recharge screen for
		// itself.
		menu("国贸洗车十次卡", "旧卡续费");
		assertEquals("该卡为次卡不能续费只能重新购买", host.toast());
		menu("国贸储值卡", "旧卡续费");
		assertTrue(host.top() instanceof RechargeActivity);
		host.tap("rl_shop_pay").alipayPaid();
		assertTrue(host.top() instanceof TransactionOkActivity);
		// Renewal tops up uc0001 to 870.5 without adding a card; the local copy is awaited with a
		// lambda that yields null until its balance matches.
		assertEquals(870.5f, find("user_cards", "uc0001").get("balance").getAsFloat(), 0);
		assertEquals(3, host.server.records("user_cards", XicheServer.SEED_PHONE).size());
		assertNotNull(Host.await(() -> MimiApplication.getInstanceDb().findById(UserCard.class, "uc0001").getBalance() == 870.5f ? 1 : null));
	}

	@Test
	public void promotionCardIsBoughtOnceAndNotRenewed() throws Exception {
		// Row 2 of sh01 is the promotion card 开业促销卡; once it is bought, renewing it is refused.
		buy("sh01", 2);
		host.tap("rl_shop_pay").alipayPaid().tap("tv_top_ok").tap("tv_mycard");
		menu("开业促销卡", "旧卡续费");
		assertEquals("促销卡不能充值", host.toast());
		host.back();
		// A second purchase is refused with a toast and leaves only the first order.
		buy("sh01", 2);
		host.tap("rl_shop_pay").tap("layout_alipay");
		assertEquals("用户已购买促销活动洗车卡", host.toast());
		assertEquals(1, host.server.records("orders", XicheServer.SEED_PHONE).size());
	}
}
