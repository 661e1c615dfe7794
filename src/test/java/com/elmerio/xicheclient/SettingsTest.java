/*
 * Robolectric tests of the entries reached from the rb_mine tab: feedback, the version check,
 * help, and several other screens opened by tapping or by starting them directly. settings logs
 * in, opens the main screen, switches to that tab and taps one entry, and category opens the
 * feedback category list and clicks one row. Each test assigns host, which close releases
 * afterwards.
 */
package com.elmerio.xicheclient;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.view.View;
import android.webkit.WebView;
import android.widget.ListView;
import android.widget.TextView;

import com.elmerio.xicheclient.ui.activity.AboutActivity;
import com.elmerio.xicheclient.ui.activity.HelpActivity;
import com.elmerio.xicheclient.ui.activity.HelpDetailActivity;
import com.elmerio.xicheclient.ui.activity.MainActivity;
import com.elmerio.xicheclient.ui.activity.MimiBalanceActivity;
import com.elmerio.xicheclient.ui.activity.OpinionActivity;
import com.elmerio.xicheclient.ui.activity.OpinionSuccessActivity;
import com.elmerio.xicheclient.ui.activity.OrderDetailActivity;
import com.elmerio.xicheclient.ui.activity.OrderInfoActivity;
import com.elmerio.xicheclient.ui.activity.SelectAutoActivity;
import com.elmerio.xicheclient.ui.activity.ShowOrderInfoActivity;
import com.elmerio.xicheclient.ui.activity.VersionActivity;
import com.elmerio.xicheclient.ui.activity.WebViewActivity;
import com.elmerio.xicheclient.ui.view.multiImageSelector.MultiImageSelectorActivity;
import com.elmerio.xicheclient.utils.Sputil;
import com.google.gson.JsonObject;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.Arrays;

import server.XicheServer;

@RunWith(RobolectricTestRunner.class)
public class SettingsTest {
	private Host host;

	@After
	public void close() {
		host.close();
	}

	/**
	 * A null entry leaves the test on the tab itself.
	 */
	private void settings(String entry) {
		host = new Host(null).login();
		host.start(MainActivity.class, null);
		host.tap("rb_mine");
		if (entry != null) host.tap(entry);
	}

	private void category(int k) {
		host.tap("tv_title");
		ListView list = (ListView) host.view("keyListView");
		// Clicks the k-th visible row with k as both position and id, then settles so the chosen
		// category is applied.
		list.performItemClick(list.getChildAt(k), k, k);
		host.settle();
	}

	@Test
	public void feedbackWithPictureReachesServer() throws Exception {
		settings("layout_suggest");
		assertTrue(host.top() instanceof OpinionActivity);
		category(2);
		// The counter shows 93 left because all seven characters, both spaces included, count
		// against a limit of 100, yet the server later stores the trimmed text.
		host.type("et_suggest", " 洗得不干净 ").type("et_connect", "13912345678");
		assertEquals("还可输入93字", ((TextView) host.view("tv_hite")).getText().toString());
		host.view("iv_pic").performClick();
		host.settle();
		// The picker's result is set and the picker finished directly, returning a 20 by 20 PNG
		// path under select_result as if the user had chosen it.
		Activity picker = host.top();
		assertTrue(picker instanceof MultiImageSelectorActivity);
		File pic = new File(RuntimeEnvironment.getApplication().getCacheDir(), "p.png");
		try (FileOutputStream o = new FileOutputStream(pic)) {
			Bitmap.createBitmap(20, 20, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, o);
		}
		picker.setResult(Activity.RESULT_OK, new Intent().putStringArrayListExtra("select_result",
				new ArrayList<>(Arrays.asList(pic.getPath()))));
		picker.finish();
		host.settle().tap("btn_commit");
		assertTrue(host.top() instanceof OpinionSuccessActivity);
		JsonObject op = host.server.records("opinions", XicheServer.SEED_PHONE).get(0).getAsJsonObject();
		// Category row 2 is stored as BUG反馈, and the picture ends up under /uploads/opinions.
		assertEquals("BUG反馈", op.get("title").getAsString());
		assertEquals("洗得不干净", op.get("content").getAsString());
		assertEquals("13912345678", op.get("mobile").getAsString());
		assertTrue(op.get("image").getAsString().contains("/uploads/opinions"));
		// btn_back on the success screen returns to the main screen.
		host.tap("btn_back");
		assertTrue(host.top() instanceof MainActivity);
	}

	@Test
	public void feedbackChecksStayOnScreen() {
		settings("layout_suggest");
		host.type("et_suggest", "好");
		// The checks run in order: category first, then a valid phone, then non-blank text; each
		// one leaves the user on the form with a toast.
		host.tap("btn_commit");
		assertEquals("请选择您的意见类别", host.toast());
		category(0);
		host.type("et_connect", "2391234567");
		host.tap("btn_commit");
		assertEquals("请输入正确的手机号", host.toast());
		// Clearing the phone makes it optional, so only the spaces-only text is rejected.
		host.type("et_connect", "").type("et_suggest", "   ");
		host.tap("btn_commit");
		assertEquals("请输入您的意见", host.toast());
		// With every field valid but the server stopped, submitting fails and the form stays open.
		host.server.stop();
		host.type("et_suggest", "好").tap("btn_commit");
		assertEquals("提交失败", host.toast());
		assertTrue(host.top() instanceof OpinionActivity);
	}

	@Test
	public void versionShowsUpToDateAndClearsPendingUpdate() {
		// A stored pending update with version 9.9 makes the tab show that version and the point
		// indicator before anything is checked.
		Sputil.put(RuntimeEnvironment.getApplication(), "versioninfo", "{\"version\":\"9.9\",\"updateLog\":\"新功能\"}");
		settings(null);
		assertEquals("最新版本V9.9", ((TextView) host.view("tv_version_hite")).getText().toString());
		assertEquals(View.VISIBLE, host.view("iv_point_hite").getVisibility());
		host.tap("layout_version");
		assertTrue(host.top() instanceof VersionActivity);
		// Opening the version screen finds the app up to date, clears the stored update info to an
		// empty string and hides the update log.
		assertEquals("已是最新版本", host.toast());
		assertEquals("", Sputil.getString(RuntimeEnvironment.getApplication(), "versioninfo"));
		assertEquals(View.GONE, host.view("layout_update_log").getVisibility());
		assertEquals("检查更新", ((TextView) host.view("button")).getText().toString());
		host.tap("rl_ico_backarrow");
		// On return, the tab's text and indicator show the cleared state.
		assertEquals("已是最新版本", ((TextView) host.view("tv_version_hite")).getText().toString());
		assertEquals(View.GONE, host.view("iv_point_hite").getVisibility());
	}

	@Test
	public void helpOpensItsPage() {
		settings("layout_help");
		assertTrue(host.top() instanceof WebViewActivity);
		assertEquals("帮助中心", ((TextView) host.view("tv_top_title")).getText().toString());
		// The help entry opens a WebView screen titled 帮助中心 that loads the normal-problem page.
		assertEquals("http://help.example/pages/normal_problem", shadowOf((WebView) host.view("wb_help")).getLastLoadedUrl());
		host.tap("rl_ico_backarrow");
		assertTrue(host.top() instanceof MainActivity);
	}

	@Test
	public void otherScreensOpen() {
		// Each step only checks that a screen opens; back returns to the previous one before the
		// next step.
		settings("layout_about");
		assertTrue(host.top() instanceof AboutActivity);
		assertTrue(host.texts().contains("关于我们"));
		host.back().tap("rb_wallet").tap("rl_mimi_balance");
		assertTrue(host.top() instanceof MimiBalanceActivity);
		host.back();
		// HelpActivity is started directly, and the view for its first row is clicked.
		host.start(HelpActivity.class, null);
		ListView help = (ListView) host.view("listView");
		help.getAdapter().getView(0, null, help).performClick();
		host.settle();
		assertTrue(host.top() instanceof HelpDetailActivity);
		host.back();
		// start returns the started activity, so its button can be clicked straight away.
		host.start(OrderInfoActivity.class, null).findViewById(R.id.bt_login_button).performClick();
		host.settle();
		assertTrue(host.top() instanceof OrderDetailActivity);
		// From the order screen, the two time fields open the order info screen and the car
		// picker.
		host.back().tap("tv_open_time");
		assertTrue(host.top() instanceof ShowOrderInfoActivity);
		host.back().tap("tv_open_time1");
		assertTrue(host.top() instanceof SelectAutoActivity);
	}
}
