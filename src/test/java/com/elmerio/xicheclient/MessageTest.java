/*
 * Tests the message list and its read state, and how pushed payloads are handled: new-message,
 * trade-log, coupon-used, client-id and user-info events. Messages are checked both on screen and
 * in the server's records, while pushed rows are looked up in the app's local database, which the
 * app fills on a thread of its own, so stored polls for them. Notifications are read by id from
 * Robolectric's shadow NotificationManager: 1 for messages and coupons, 2 for trade logs. main
 * clears stored messages before login so unread state comes only from the server.
 */
package com.elmerio.xicheclient;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.ListView;

import com.elmerio.xicheclient.application.MimiApplication;
import com.elmerio.xicheclient.bean.Coupon;
import com.elmerio.xicheclient.bean.Message;
import com.elmerio.xicheclient.bean.TradeLog;
import com.elmerio.xicheclient.constant.ConstantVariable;
import com.elmerio.xicheclient.ui.activity.MainActivity;
import com.elmerio.xicheclient.ui.activity.MessageActivity;
import com.elmerio.xicheclient.ui.activity.MessageDetailsActivity;
import com.elmerio.xicheclient.ui.activity.TradeDetailsActivity;
import com.elmerio.xicheclient.ui.activity.WebViewActivity;
import com.elmerio.xicheclient.utils.Sputil;
import com.google.gson.JsonElement;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNotificationManager;


import server.XicheServer;

@RunWith(RobolectricTestRunner.class)
public class MessageTest {
	/**
	 * Assigned by each test before anything can fail, since close calls it after every test.
	 */
	private Host host;

	@After
	public void close() {
		host.close();
	}

	private Host main() throws Exception {
		// Clearing stored messages first makes the unread dot and the list depend on this run's
		// server data, not on rows left by an earlier test.
		MimiApplication.getInstanceDb().delete(Message.class);
		host = new Host("39.9087,116.3975,北京市").login();
		host.start(MainActivity.class, null);
		return host;
	}

	/** Waits for a row that the app writes on a thread of its own. */
	private static <T> T stored(Class<T> cls, String id) throws Exception {
		T row = null;
		// Polls up to 100 times at 20 ms, about two seconds, and returns null if the row never
		// appears, so callers assert non-null.
		for (int n = 0; n < 100 && (row = MimiApplication.getInstanceDb().findById(cls, id)) == null; n++) Thread.sleep(20);
		return row;
	}

	private void shows(String text) {
		assertTrue(host.texts().toString(), host.until(() -> host.texts().contains(text)));
	}

	private boolean visible(String id, int visibility) {
		return host.until(() -> host.view(id).getVisibility() == visibility);
	}

	private int isRead(String id) {
		// Reads the server-side is_read flag of the seeded user's message; an unknown id fails the
		// test naming that id.
		for (JsonElement m : host.server.records("messages", XicheServer.SEED_PHONE))
			if (id.equals(m.getAsJsonObject().get("_id").getAsString())) return m.getAsJsonObject().get("is_read").getAsInt();
		throw new AssertionError(id);
	}

	private void row(int index) {
		ListView lv = ((PullToRefreshListView) host.view("lv_msg")).getRefreshableView();
		// index + 1 skips the pull header row of the refreshable list.
		lv.performItemClick(null, index + 1, 0);
		host.settle();
	}

	private static ShadowNotificationManager notes() {
		return shadowOf((NotificationManager) RuntimeEnvironment.getApplication().getSystemService(Context.NOTIFICATION_SERVICE));
	}

	@Test
	public void listShowsMessagesAndReadingClearsUnread() throws Exception {
		main().tap("rl_ico_message");
		assertTrue(host.top() instanceof MessageActivity);
		shows("洗车卡即将到期");
		shows("系统维护通知");
		host.back();
		// After the list has loaded once, the seeded unread message lights the dot on return.
		assertTrue(visible("iv_new_message", View.VISIBLE));
		host.tap("rl_ico_message");
		shows("洗车卡即将到期");
		assertEquals(0, isRead("ms0001"));
		// Opening message 0 must flip its server flag from 0 to 1 and open its details; message 1
		// opens a WebViewActivity titled with the message title instead.
		row(0);
		assertEquals(1, isRead("ms0001"));
		assertTrue(host.top() instanceof MessageDetailsActivity);
		assertTrue(host.texts().toString(), host.texts().contains("您的国贸洗车十次卡还剩8次，请在有效期内使用。"));
		host.back();
		row(1);
		assertTrue(host.top() instanceof WebViewActivity);
		assertEquals("系统维护通知", host.top().getIntent().getStringExtra("title"));
		host.back();
		host.back();
		assertTrue(host.top() instanceof MainActivity);
		// Once the message is read, the dot clears on return.
		assertTrue(visible("iv_new_message", View.GONE));
	}

	@Test
	public void failedRefreshShowsFailPanelThenRetryShowsEmptyPanel() throws Exception {
		main();
		// The unreachable host is set after MainActivity has loaded, so only the message screen's
		// requests fail.
		Sputil.put(RuntimeEnvironment.getApplication(), "defaulthost", "http://localhost:1");
		host.tap("rl_ico_message");
		assertTrue(visible("progressBar", View.GONE));
		((PullToRefreshListView) host.view("lv_msg")).setRefreshing(true);
		host.settle();
		assertEquals(View.VISIBLE, host.view("layout_fail").getVisibility());
		assertEquals(View.GONE, host.view("rl_ico_nomessage").getVisibility());
		host.tap("layout_fail");
		assertTrue(visible("rl_ico_nomessage", View.VISIBLE));
		assertEquals(View.GONE, host.view("layout_fail").getVisibility());
	}

	@Test
	public void newMessagePushNotifiesWhenListClosedAndRefreshesOpenList() throws Exception {
		main();
		// The message is added on the server before the push, since the push carries only its id
		// and title.
		String id = host.server.addMessage(XicheServer.SEED_PHONE, "新优惠", "周末洗车八折");
		// Push type 10001 carries a JSON event, e naming the event and eid the record id; type
		// 10002 carries a bare client id.
		host.push(10001, "{\"e\":\"capp_new_message\",\"eid\":\"" + id + "\",\"params\":{\"title\":\"新优惠\"}}");
		// With the list closed, the push raises notification 1, whose tap opens MessageActivity,
		// and the message is saved locally.
		Notification n = notes().getNotification(1);
		assertNotNull(n);
		assertEquals("新优惠", shadowOf(n).getContentText());
		assertEquals(MessageActivity.class.getName(), shadowOf(n.contentIntent).getSavedIntent().getComponent().getClassName());
		assertNotNull(stored(Message.class, id));

		host.tap("rl_ico_message");
		// Opening the list cancels notification 1; a later push while it is open refreshes the
		// list and raises no notification.
		assertNull(notes().getNotification(1));
		String id2 = host.server.addMessage(XicheServer.SEED_PHONE, "再来一条", "内容");
		host.push(10001, "{\"e\":\"capp_new_message\",\"eid\":\"" + id2 + "\",\"params\":{\"title\":\"再来一条\"}}");
		shows("再来一条");
		assertNull(notes().getNotification(1));
	}

	@Test
	public void tradeLogPushStoresLogAndNotifies() throws Exception {
		host = new Host(null).login();
		// Deleting the trade log first means the push alone must store it, fetched by this uuid.
		String uuid = "00000000-0000-0000-0000-000000000003";
		MimiApplication.getInstanceDb().deleteById(TradeLog.class, uuid);
		host.push(10001, "{\"e\":\"capp_new_trade_log\",\"eid\":\"" + uuid + "\"}");
		assertEquals("标准洗车(轿车)", stored(TradeLog.class, uuid).getSummary());
		Notification n = notes().getNotification(2);
		// The notification text joins the summary and the amount in yuan.
		assertEquals("标准洗车(轿车)   25.0元", shadowOf(n).getContentText());
		Intent i = shadowOf(n.contentIntent).getSavedIntent();
		// Starting the notification's saved intent checks it opens that log's details.
		host.start(TradeDetailsActivity.class, i);
		assertTrue(host.texts().toString(), host.texts().contains("标准洗车(轿车)"));
	}

	@Test
	public void couponUsedPushNotifiesAndDropsCouponServerNoLongerHolds() throws Exception {
		main();
		// cp0005 must be stored locally before its push, so its later absence proves the push
		// removed it.
		assertNotNull(stored(Coupon.class, "cp0005"));
		host.push(10001, "{\"e\":\"capp_coupon_used\",\"eid\":\"cp0002\"}");
		assertEquals("您有一张优惠券已使用", shadowOf(notes().getNotification(1)).getContentText());
		// A coupon the server still holds keeps its local row after the push; cp0005, which the
		// server no longer holds, is deleted locally.
		assertNotNull(MimiApplication.getInstanceDb().findById(Coupon.class, "cp0002"));
		host.push(10001, "{\"e\":\"capp_coupon_used\",\"eid\":\"cp0005\"}");
		assertNull(MimiApplication.getInstanceDb().findById(Coupon.class, "cp0005"));
	}

	@Test
	public void clientIdAndUserInfoPushes() {
		host = new Host(null).login();
		host.push(10002, "cid-42");
		assertEquals("cid-42", ConstantVariable.cid);
		// Clearing the user makes the assertion below prove the push reloaded it from the server.
		ConstantVariable.user = null;
		host.push(10001, "{\"e\":\"capp_userinfo_update\"}");
		assertEquals(XicheServer.SEED_PHONE, ConstantVariable.user.getMobile());
	}
}
