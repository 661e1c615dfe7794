/*
 * Starts the older activities under activity/ directly by intent, after logging in and opening
 * MainActivity, and checks each one's title and first list row. ChoiceActivity is handed the first
 * seeded coupon, parsed from the server's JSON into the Coupon bean with Gson, and
 * CouponUsedActivity's confirm button must lead back to it.
 */
package com.elmerio.xicheclient;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.elmerio.xicheclient.activity.ChoiceActivity;
import com.elmerio.xicheclient.activity.CouponUsedActivity;
import com.elmerio.xicheclient.activity.UserCardActivity;
import com.elmerio.xicheclient.bean.Coupon;
import com.elmerio.xicheclient.ui.activity.MainActivity;
import com.google.gson.Gson;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;

import server.XicheServer;

/** The old screens of activity/ (no route leads to them) open when started by an intent. */
@RunWith(RobolectricTestRunner.class)
public class OldScreensTest {
	/**
	 * Assigned before any assertion, since close calls it after the test.
	 */
	private Host host;

	@After
	public void close() {
		host.close();
	}

	private String text(String idName) {
		return ((TextView) host.view(idName)).getText().toString();
	}

	@Test
	public void oldScreensOpen() {
		host = new Host(null).login();
		host.start(MainActivity.class, null);
		host.start(UserCardActivity.class, null);
		assertEquals("我的洗车卡", text("tv_top_title"));
		ListView lv = (ListView) host.view("lv_my_cards");
		assertEquals(2, lv.getAdapter().getCount()); // the live cards, not the expired one
		// The row is searched with the id of the view host finds by the name tv_item_type.
		assertEquals("操 作", ((TextView) lv.getAdapter().getView(0, null, lv).findViewById(host.view("tv_item_type").getId())).getText().toString());

		ArrayList<Coupon> coupons = new ArrayList<>();
		// Only the first seeded coupon is passed, so the list has one row.
		coupons.add(new Gson().fromJson(host.server.records("coupons", XicheServer.SEED_PHONE).get(0), Coupon.class));
		host.start(ChoiceActivity.class, new Intent().putParcelableArrayListExtra("couponList", coupons));
		assertEquals("我的优惠券", text("tv_top_title"));
		lv = (ListView) host.view("lv_coupons");
		assertTrue(((TextView) lv.getAdapter().getView(0, null, lv).findViewById(host.view("tv_item_coupons_time").getId())).getText().toString().startsWith("有效期至"));

		host.start(CouponUsedActivity.class, null);
		assertEquals("使用成功", text("tv_top_title"));
		// Confirming returns to ChoiceActivity, started just before.
		host.tap("bt_sure");
		assertTrue(host.top() instanceof ChoiceActivity);
	}
}
