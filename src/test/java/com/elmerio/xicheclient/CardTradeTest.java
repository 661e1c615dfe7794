/*
 * Robolectric tests that drive the app's screens through a Host helper against an in-process
 * XicheServer: logging in, tapping views by id name, typing, scanning codes, and reading toasts.
 * Each test checks the screen it reaches and the server's records for the seeded phone number,
 * such as card balances and trade logs; one also checks the local database. home() creates a fresh
 * host for each test, and close() disposes of it afterwards. The expected balances all fit a
 * seeded card balance of 320.5: 320.5 - 25 = 295.5, 320.5 - 18.5 = 302, 320.5 - 18 = 302.5, and
 * 320.5 - 120 = 200.5.
 */
package com.elmerio.xicheclient;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.elmerio.xicheclient.application.MimiApplication;
import com.elmerio.xicheclient.bean.Business;
import com.elmerio.xicheclient.bean.TradeLog;
import com.elmerio.xicheclient.bean.UserCard;
import com.elmerio.xicheclient.constant.ConstantWX;
import com.elmerio.xicheclient.ui.activity.CarWashActivity;
import com.elmerio.xicheclient.ui.activity.MainActivity;
import com.elmerio.xicheclient.ui.activity.NoCardActivity;
import com.elmerio.xicheclient.ui.activity.SelectBusinessActivity;
import com.elmerio.xicheclient.ui.activity.ShopDetailActivity;
import com.elmerio.xicheclient.ui.activity.TransactionActivity;
import com.elmerio.xicheclient.ui.activity.TransactionOkActivity;
import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import server.XicheServer;

/** Wash with a card, pay another business with a card, scan a shop's QR code. */
@RunWith(RobolectricTestRunner.class)
public class CardTradeTest {
	/**
	 * Every test calls home() first, so close() always has a host to dispose of.
	 */
	private Host host;

	@After
	public void close() {
		host.close();
	}

	private Host home() {
		host = new Host(null).login();
		host.start(MainActivity.class, null);
		return host;
	}

	/** Clicks the row of list whose text matches (its view idName, or the row itself). */
	private void row(String list, String text, String idName) {
		// Rows are matched by Business name or by the UserCard's shop card name; null items are
		// skipped. The row view is built fresh with getView, and a child view is found by
		// resolving idName against the top activity's package; with no idName, the row itself is
		// clicked.
		ListView lv = (ListView) host.view(list);
		for (int i = 0; i < lv.getAdapter().getCount(); i++) {
			Object item = lv.getAdapter().getItem(i);
			if (item == null) continue;
			String name = item instanceof Business ? ((Business) item).getName() : ((UserCard) item).getShop_card().getName();
			if (!text.equals(name)) continue;
			View v = lv.getAdapter().getView(i, null, lv);
			if (idName == null) lv.performItemClick(v, i, i);
			else v.findViewById(host.top().getResources().getIdentifier(idName, "id", host.top().getPackageName())).performClick();
			// The test settles after each click, so the next step sees the screen that the click
			// led to.
			host.settle();
			return;
		}
		// If the list does not contain the name, the test fails and reports which list it
		// searched.
		throw new AssertionError(text + " not in " + list);
	}

	private JsonObject card(String id) {
		// This returns null when no card has that _id, so balance() would then fail with a
		// NullPointerException.
		for (Object o : host.server.records("user_cards", XicheServer.SEED_PHONE))
			if (id.equals(((JsonObject) o).get("_id").getAsString())) return (JsonObject) o;
		return null;
	}

	private float balance(String id) {
		return card(id).get("balance").getAsFloat();
	}

	private int trades() {
		return host.server.records("trade_logs", XicheServer.SEED_PHONE).size();
	}

	@Test
	public void washLowersBalanceOnServerAndLocally() throws Exception {
		home().tap("tv_carwash");
		((AdapterView<?>) host.view("gridView")).performItemClick(null, 0, 0);
		host.settle();
		assertTrue(host.top() instanceof CarWashActivity);
		row("lv_carwashcards", "国贸储值卡", "rl_choice");
		assertTrue(host.texts().toString(), host.texts().contains("标准洗车(轿车)"));
		host.tap("tv_button");
		assertTrue(host.top() instanceof TransactionOkActivity);
		// 320.5 - 25 = 295.5; the same value must also reach the local UserCard row.
		assertEquals(295.5f, balance("uc0001"), 0.001);
		assertEquals(295.5f, MimiApplication.getInstanceDb().findById(UserCard.class, "uc0001").getBalance(), 0.001);
	}

	@Test
	public void transactionRefusesTypeTheCardLacksAndShortBalance() {
		home();
		UserCard uc = new Gson().fromJson(card("uc0001"), UserCard.class);
		// A balance of 20 is below the price of 25 set below, so buying must be refused.
		uc.setBalance(20);
		Business b = new Business();
		b.set_id("sh01b1");
		b.setName("标准洗车(轿车)");
		b.setPrice(25);
		int before = trades();
		host.start(TransactionActivity.class, new Intent().putExtra("user_card", uc).putExtra("business", b));
		host.tap("ll_cartype");
		((AdapterView<?>) host.view("gridView")).performItemClick(null, 3, 3);
		host.settle();
		assertEquals("该卡不支持MPV及更大", host.toast());
		host.tap("tv_button");
		assertEquals("余额不足", host.toast());
		assertTrue(host.top() instanceof TransactionActivity);
		// An unchanged trade count shows that neither refusal posted a trade to the server.
		assertEquals(before, trades());
	}

	@Test
	public void otherBusinessWithTypedNameAndPrice() {
		home().tap("tv_other_business");
		row("lv_other_usercards", "国贸储值卡", "rl_choice");
		// The checks run in order: an empty name, then an empty price, then a non-numeric price
		// ("18.5元"), and finally a valid 18.5.
		row("lv_business", "其它", null);
		host.tap("tv_buy");
		assertEquals("请输入业务名称", host.toast());
		host.type("et_business_name", "补胎#2").tap("tv_buy");
		assertEquals("请输入业务价格", host.toast());
		host.type("et_business_price", "18.5元").tap("tv_buy");
		assertEquals("请输入业务价格有误", host.toast());
		host.type("et_business_price", "18.5").tap("tv_buy").tap("tv_button");
		assertTrue(host.top() instanceof TransactionOkActivity);
		assertEquals(302f, balance("uc0001"), 0.001);
		JsonArray logs = host.server.records("trade_logs", XicheServer.SEED_PHONE);
		JsonObject last = logs.get(logs.size() - 1).getAsJsonObject();
		assertEquals("补胎#2", last.get("summary").getAsString());
		// The trade's summary is the typed name, and it is booked to business sh01b9.
		assertEquals("sh01b9", last.getAsJsonObject("shop_business").get("_id").getAsString());
	}

	@Test
	public void otherBusinessOfTheCard() {
		home().tap("tv_other_business");
		// Clicking this child of the card's row, instead of rl_choice, leads to the card's own
		// business list.
		row("lv_other_usercards", "国贸储值卡", "ll_otherbusinescards");
		row("lv_business", "精致打蜡", null);
		host.tap("tv_button");
		assertTrue(host.top() instanceof TransactionOkActivity);
		assertEquals(200.5f, balance("uc0001"), 0.001);
	}

	@Test
	public void scanShopCodePickBusinessAndTrade() {
		home().tap("tv_sweep");
		// A scene code without a bound business opens the business picker, which refuses to
		// continue until a business is chosen.
		host.scan(ConstantWX.WX_HOST + "/wx/wechat/unassigned_scene/T1001");
		assertTrue(host.top() instanceof SelectBusinessActivity);
		host.tap("bt_login_button");
		assertEquals("请选择业务", host.toast());
		row("lv_selectbusiness", "精致打蜡", "rl_business");
		host.tap("bt_login_button");
		assertTrue(host.top() instanceof TransactionOkActivity);
		assertEquals(200.5f, balance("uc0001"), 0.001);
		// the wallet lists the new trade first, and its row opens it
		host.back().tap("rb_wallet");
		ListView lv = (ListView) host.view("lv_tradelogs");
		View v = lv.getAdapter().getView(0, null, lv);
		assertEquals("120.0元", ((TextView) v.findViewById(R.id.tv_buycard_money)).getText().toString());
		assertEquals("国贸洗车中心", ((TextView) v.findViewById(R.id.tv_buycard_shop)).getText().toString());
		v.findViewById(R.id.tr_ll).performClick();
		host.settle();
		JsonArray logs = host.server.records("trade_logs", XicheServer.SEED_PHONE);
		assertEquals(logs.get(logs.size() - 1).getAsJsonObject().get("uuid").getAsString(),
				((TradeLog) host.top().getIntent().getParcelableExtra("tradeLog")).getUuid());
	}

	@Test
	public void scanPickBusinessByItsBox() {
		home().tap("tv_sweep").scan(ConstantWX.WX_HOST + "/wx/wechat/unassigned_scene/T1001");
		// Ticking the row's checkbox selects the business just as tapping the row does.
		row("lv_selectbusiness", "精致打蜡", "ck_business");
		host.tap("bt_login_button");
		assertTrue(host.top() instanceof TransactionOkActivity);
	}

	@Test
	public void scanShortText() {
		home().tap("tv_sweep");
		// Text that is neither a URL nor a known code leaves the user on the main screen with a
		// failure toast.
		host.scan("XC01");
		assertTrue(host.top() instanceof MainActivity);
		assertEquals("二维码解析失败,请再次重试", host.toast());
	}

	@Test
	public void scanTradeCodes() {
		home().tap("tv_sweep");
		// The trade parameters come from the query; trade_sum 18 takes the balance from 320.5 to
		// 302.5.
		host.scan(ConstantWX.WX_HOST + ConstantWX.WX_TRADE_OTHER + "?shop_id=sh01&business_id=sh01b9&business_name=补胎&trade_sum=18&qrcode_id=q7");
		host.tap("tv_button");
		assertTrue(host.top() instanceof TransactionOkActivity);
		assertEquals(302.5f, balance("uc0001"), 0.001);
		host.start(MainActivity.class, null);
		host.tap("tv_sweep").scan(host.server.tradeQr("sh04", "sh04b1", false));
		// A trade code for shop sh04, where the user holds no card, opens NoCardActivity instead
		// of a payment screen.
		assertTrue(host.top() instanceof NoCardActivity);
	}

	@Test
	public void scanCodesTheServerResolves() {
		// A code in neither of the app's own forms is looked up on the server: a known one opens
		// the shop page, and an unknown one leaves the user on the main screen with a toast.
		home().tap("tv_sweep").scan("http://wx.shop-service.example/q/XC02");
		assertTrue(host.top() instanceof ShopDetailActivity);
		host.start(MainActivity.class, null);
		host.tap("tv_sweep").scan("http://example.com/unknown-code");
		assertTrue(host.top() instanceof MainActivity);
		assertEquals("请打开微信扫码完成操作", host.toast());
	}
}
