/*
 * Tests the mobile POS payment flow: scanning a shop's QR code from home, typing an amount on the
 * keypad and paying, with the coupon and order checked on the server and the trade log and coupon
 * in local storage. open resets the order-check count and drops the local database before each
 * login. order finds the server's order by the id of the last order created, so it reflects the
 * latest payment attempt.
 */
package com.elmerio.xicheclient;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.widget.ListView;
import android.widget.TextView;

import com.elmerio.xicheclient.application.MimiApplication;
import com.elmerio.xicheclient.bean.Coupon;
import com.elmerio.xicheclient.bean.TradeLog;
import com.elmerio.xicheclient.ui.activity.MainActivity;
import com.elmerio.xicheclient.ui.activity.MobilePOSActivity;
import com.elmerio.xicheclient.ui.activity.NoCardActivity;
import com.elmerio.xicheclient.ui.activity.TransactionOkActivity;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;

import server.XicheServer;

/** Paying a shop without a card (at sh01 with the local cash coupon cp0004: 10 off from 50). */
@RunWith(RobolectricTestRunner.class)
public class MobilePosTest {
	private Host host;

	@Before
	public void open() throws Exception {
		MimiApplication.orderCheckCount = 0; // a fresh install: order-check count 0, empty local tables (the database outlives a test)
		MimiApplication.getInstanceDb().dropDb();
		host = new Host("39.9087,116.3975,北京市").login();
		host.start(MainActivity.class, null);
	}

	/** Home -> 扫码交易 -> the shop's QR code (scene 1004: no card there -> NoCardActivity; 1001 -> SelectBusinessActivity) -> POS. */
	private void pos(String scene) {
		// NoCardActivity's first operation row leads to the POS; the other route taps iv_pos.
		host.tap("tv_sweep").scan("http://wx.shop-service.example/wx/wechat/unassigned_scene/T" + scene);
		if (host.top() instanceof NoCardActivity) {
			ListView lv = (ListView) host.view("lv_operation");
			lv.performItemClick(lv.getChildAt(0), 0, 0);
			host.settle();
		} else {
			host.tap("iv_pos");
		}
		assertTrue(host.top() instanceof MobilePOSActivity);
	}

	@After
	public void close() {
		host.close();
	}

	/** Taps the keypad: digits, '.' and '<' (delete). */
	private void keys(String s) {
		// Each char maps to a button id: '.' to btn_point, '<' to btn_delete, anything else to
		// btn_ plus the char.
		for (char c : s.toCharArray()) host.tap(c == '.' ? "btn_point" : c == '<' ? "btn_delete" : "btn_" + c);
	}

	private JsonObject order() {
		// Matches against lastOrderId, so it returns null until an order exists.
		for (JsonElement e : host.server.records("orders", XicheServer.SEED_PHONE)) if (e.getAsJsonObject().get("_id").getAsString().equals(host.server.lastOrderId())) return e.getAsJsonObject();
		return null;
	}

	@Test
	public void amountChecksThenUnpaid() {
		pos("1004");
		host.tap("rl_enter");
		assertEquals("请输入金额", host.toast());
		// A lone point is refused as malformed; deleting it and typing 0 gives a zero amount,
		// refused with a different toast.
		keys(".");
		host.tap("rl_enter");
		assertEquals("您输入的金额不对", host.toast());
		keys("<0");
		host.tap("rl_enter");
		assertEquals("请重新输入金额", host.toast());
		// After '<' removes the 0, typing 12.3.45678 leaves 12.3456: the second point is dropped
		// and digits past four decimals are refused.
		keys("<12.3.45678");
		assertEquals("12.3456", ((TextView) host.view("ed_pos")).getText().toString());
		// Each enter tap opens the payment choice; neither choice completes here, so the order
		// created stays pending.
		host.tap("rl_enter").tap("layout_wx");
		assertEquals("请安装微信", host.toast());
		host.tap("rl_enter").tap("layout_alipay");
		assertEquals("支付失败", host.toast());
		assertTrue(host.top() instanceof MobilePOSActivity);
		assertEquals("pending", order().get("status").getAsString());
	}

	@Test
	public void paidWithACashCouponOpensSuccess() throws Exception {
		pos("1001");
		// 60 with the 10-off cash coupon leaves 50 to pay.
		keys("60");
		host.tap("rl_group_choice");
		ListView lv = (ListView) host.view("lv_coupons");
		lv.performItemClick(lv.getChildAt(0), 0, 0);
		host.settle().tap("ck_coupon_pos");
		assertTrue(host.texts().contains("实付金额50元"));
		host.tap("rl_enter").alipayPaid();
		assertTrue(host.top() instanceof TransactionOkActivity);
		assertTrue(host.texts().containsAll(Arrays.asList("交易项目: 扫码付款", "50.0")));
		JsonObject od = order();
		assertEquals("cp0004", od.get("coupon_id").getAsString());
		for (JsonElement e : host.server.records("coupons", XicheServer.SEED_PHONE))
			if (e.getAsJsonObject().get("_id").getAsString().equals("cp0004")) assertEquals(10, e.getAsJsonObject().get("status").getAsInt());
		String log = od.get("log_uuid").getAsString();
		// Both checks wait, because the app stores them on its own thread; the coupon check maps a
		// limit of 0 to 1 and anything else to null, so await keeps trying until the local limit
		// reaches 0.
		assertNotNull(Host.await(() -> MimiApplication.getInstanceDb().findById(TradeLog.class, log)));
		assertNotNull(Host.await(() -> MimiApplication.getInstanceDb().findById(Coupon.class, "cp0004").getLimit() == 0 ? 1 : null));
	}
}
