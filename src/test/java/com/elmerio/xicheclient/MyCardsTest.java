/*
 * Tests the my-cards screen of the seeded user: live cards with the expired ones behind a footer,
 * the card menu and its actions, a card's trade history, and the closed-shop compensation form
 * with its refund amounts. row waits until a list's adapter has enough rows and inflates the
 * wanted one; menu opens a card's dialog and reads back its labels, which pick then clicks by
 * label. claimForm reaches the compensation form for card 1, the money card, that the claim tests
 * start from; card 0 is the count card.
 */
package com.elmerio.xicheclient;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.elmerio.xicheclient.bean.UserCard;
import com.elmerio.xicheclient.ui.activity.CompenasteActivity;
import com.elmerio.xicheclient.ui.activity.ExpireUsercardsActivity;
import com.elmerio.xicheclient.ui.activity.MainActivity;
import com.elmerio.xicheclient.ui.activity.OpinionSuccessActivity;
import com.elmerio.xicheclient.ui.activity.ShopDetailActivity;
import com.elmerio.xicheclient.ui.activity.TradeDetailsActivity;
import com.elmerio.xicheclient.ui.activity.UsercardLogActivity;
import com.elmerio.xicheclient.ui.activity.UsercardsActivity;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import server.XicheServer;

/** My cards and the card menu, trade history and details, closed-shop compensation. */
@RunWith(RobolectricTestRunner.class)
public class MyCardsTest {
	private Host host;

	@After
	public void close() {
		host.close();
	}

	/**
	 * Ending on row 1 of lv_usercards makes sure both live cards have loaded before a test goes
	 * on.
	 */
	private void myCards() {
		host = new Host("39.9087,116.3975,北京市").login();
		host.start(MainActivity.class, null);
		host.tap("tv_mycard");
		assertTrue(host.top() instanceof UsercardsActivity);
		row("lv_usercards", 1);
	}

	private View row(String list, int pos) {
		ListView lv = (ListView) host.view(list);
		// The result of until is ignored; if the rows never come, getView fails instead.
		host.until(() -> lv.getAdapter() != null && lv.getAdapter().getCount() > pos);
		return lv.getAdapter().getView(pos, null, lv);
	}

	/** Opens the card menu of a card row (0 the count card, 1 the guaranteed money card); its labels. */
	private List<String> menu(String list, int pos) {
		// Clicking the row's rl_usercard opens the menu dialog, whose lv_dialog list is then read
		// row by row.
		row(list, pos).findViewById(R.id.rl_usercard).performClick();
		host.settle();
		List<String> out = new ArrayList<>();
		for (int i = 0; i < ((ListView) host.view("lv_dialog")).getCount(); i++)
			out.add(((TextView) row("lv_dialog", i).findViewById(R.id.tv_dialog_type)).getText().toString());
		return out;
	}

	private void pick(String label, List<String> menu) {
		// The label is looked up in a list read by menu, so pick must follow the menu call for the
		// same dialog.
		row("lv_dialog", menu.indexOf(label)).findViewById(R.id.ll_dialog).performClick();
		host.settle();
	}

	private void claimForm() {
		myCards();
		// ll_ok accepts the claim rules before the form opens.
		pick("申请关店赔付", menu("lv_usercards", 1));
		assertTrue(host.texts().contains("关店赔付的规则"));
		host.tap("ll_ok");
		assertTrue(host.top() instanceof CompenasteActivity);
	}

	@Test
	public void myCardsListsCardsAndExpiredBehindFooter() {
		myCards();
		List<String> t = host.texts();
		assertTrue(t.toString(), t.containsAll(Arrays.asList("国贸洗车十次卡", "国贸储值卡", "卡内剩余次数:8次 ")));
		assertFalse(t.contains("长安储值卡"));
		ListView lv = (ListView) host.view("lv_usercards");
		// The single footer holds the expired cards, at adapter position 2 after the two live
		// cards.
		assertEquals(1, lv.getFooterViewsCount());
		// the count card, drawn in a row recycled from the money card, keeps its own badge
		View recycled = lv.getAdapter().getView(0, row("lv_usercards", 1), lv);
		assertEquals("次", ((TextView) recycled.findViewById(R.id.tv_home_cardtype)).getText().toString());
		row("lv_usercards", 2).performClick();
		host.settle();
		assertTrue(host.top() instanceof ExpireUsercardsActivity);
		host.until(() -> host.texts().containsAll(Arrays.asList("长安储值卡", "已过期")));
		assertTrue(host.texts().containsAll(Arrays.asList("长安储值卡", "已过期")));
		List<String> m = menu("lv_expire_usercards", 0);
		assertEquals(Arrays.asList("查看商户", "交易记录"), m);
		pick("查看商户", m);
		assertTrue(host.top() instanceof ShopDetailActivity);
		assertEquals("sh02", host.top().getIntent().getStringExtra("shop_id"));
	}

	@Test
	public void liveCardMenuOffersEveryActionAndRefusesWhatTheCardLacks() {
		myCards();
		List<String> m = menu("lv_usercards", 0);
		// The count card's menu lacks 其他业务刷卡, and its claim entry is refused by toast.
		assertEquals(Arrays.asList("刷卡洗车", "旧卡续费", "查看商户", "交易记录", "申请关店赔付", "共享卡片"), m);
		pick("申请关店赔付", m);
		assertEquals("该卡不支持关店赔付", host.toast());
		m = menu("lv_usercards", 1);
		assertEquals(Arrays.asList("刷卡洗车", "其他业务刷卡", "旧卡续费", "查看商户", "交易记录", "申请关店赔付", "共享卡片"), m);
		pick("共享卡片", m);
		assertEquals("共享卡片功能即将上线", host.toast());
		assertTrue(host.top() instanceof UsercardsActivity);
	}

	@Test
	public void cardTradeListOpensTradeDetails() {
		myCards();
		pick("交易记录", menu("lv_usercards", 1));
		assertTrue(host.top() instanceof UsercardLogActivity);
		// Card 1 has four trades; row 2 shows 550 yuan and row 3 opens a trade whose details hide
		// rl_pay_bycard.
		assertEquals(4, ((ListView) host.view("lv_card_log")).getCount());
		assertEquals("550元", ((TextView) row("lv_card_log", 2).findViewById(R.id.tv_buycard_money)).getText().toString());
		row("lv_card_log", 3).findViewById(R.id.tr_ll).performClick();
		host.settle();
		assertTrue(host.top() instanceof TradeDetailsActivity);
		host.until(() -> host.texts().contains("国贸储值卡"));
		List<String> t = host.texts();
		assertTrue(t.toString(), t.containsAll(Arrays.asList("201600000003", "国贸洗车中心", "标准洗车(轿车)", "交易", "¥25.0", "国贸储值卡")));
		assertEquals(View.INVISIBLE, host.view("rl_pay_bycard").getVisibility());
	}

	@Test
	public void withNoCardsOffersANewCard() {
		// A user with another phone has no cards, so the no-card panel shows.
		host = new Host(null).login("13900000000");
		host.start(MainActivity.class, null);
		host.tap("tv_mycard");
		host.until(() -> host.view("rl_ico_nocard1").isShown());
		assertTrue(host.view("rl_ico_nocard1").isShown());
		host.tap("tv_paynewcard");
		assertTrue(host.top() instanceof MainActivity);
		// Buying a new card returns to MainActivity on page 1 of vp_main.
		assertEquals(1, ((ViewPager) host.view("vp_main")).getCurrentItem());
	}

	@Test
	public void compensationClaimReachesServer() {
		claimForm();
		// The balance 320.5 and a refund of 288.45, which is 320.5 × 0.9.
		assertTrue(host.texts().toString(), host.texts().containsAll(Arrays.asList("国贸洗车中心", "￥320.5", "￥288.45")));
		host.type("et_suggest", "洗车店已关门");
		// Six characters typed leave 94, so the field allows 100.
		assertEquals("还可输入94字", ((TextView) host.view("tv_hite")).getText().toString());
		host.type("et_compenaste_phone", "13900001111");
		host.tap("btn_commit");
		assertTrue(host.top() instanceof OpinionSuccessActivity);
		assertEquals("提交成功", host.toast());
		// The claim is stored under the seeded user with card id uc0001 and the phone typed.
		com.google.gson.JsonArray claims = host.server.records("claims", XicheServer.SEED_PHONE);
		assertEquals(1, claims.size());
		assertEquals("uc0001", claims.get(0).getAsJsonObject().get("user_card_id").getAsString());
		assertEquals("13900001111", claims.get(0).getAsJsonObject().get("mobile").getAsString());
		host.tap("btn_back");
		assertTrue(host.top() instanceof UsercardsActivity);
		// a second claim for the same card is refused by the server and the form stays
		pick("申请关店赔付", menu("lv_usercards", 1));
		host.tap("ll_ok");
		host.type("et_suggest", "再次申请");
		host.type("et_compenaste_phone", "13900001111");
		host.tap("btn_commit");
		assertEquals("担保退款已申请", host.toast());
		assertTrue(host.top() instanceof CompenasteActivity);
		assertEquals(1, host.server.records("claims", XicheServer.SEED_PHONE).size());
	}

	@Test
	public void claimWithMissingOrBadPhoneIsRefusedOnScreen() {
		claimForm();
		host.type("et_suggest", "洗车店已关门");
		host.tap("btn_commit");
		assertEquals("请填写完整的信息", host.toast());
		// Ten digits, eleven digits starting with 2, and twelve digits are each refused.
		for (String bad : new String[] {"1390000111", "23900001111", "139000011112"}) {
			host.type("et_compenaste_phone", bad);
			host.tap("btn_commit");
			assertEquals(bad, "请输入正确的手机号", host.toast());
		}
		assertTrue(host.top() instanceof CompenasteActivity);
		// No refused claim reaches the server.
		assertEquals(0, host.server.records("claims", XicheServer.SEED_PHONE).size());
	}

	@Test
	public void refundIsUsesLeftAtPricePerUseOrAtMost500() {
		myCards();
		UserCard count = (UserCard) ((ListView) host.view("lv_usercards")).getAdapter().getItem(0);
		host.start(CompenasteActivity.class, new Intent().putExtra("usercard", count));
		// Eight uses left on the count card give a refund of 133.33333, shown unrounded.
		assertTrue(host.texts().toString(), host.texts().containsAll(Arrays.asList("剩余8次数", "￥133.33333")));
		host.back();
		UserCard money = (UserCard) ((ListView) host.view("lv_usercards")).getAdapter().getItem(1);
		// The balance is raised on the adapter's own item, which the intent then carries; 1000
		// gives a refund capped at 500.
		money.setBalance(1000);
		host.start(CompenasteActivity.class, new Intent().putExtra("usercard", money));
		assertTrue(host.texts().toString(), host.texts().containsAll(Arrays.asList("￥1000.0", "￥500.0")));
	}
}
