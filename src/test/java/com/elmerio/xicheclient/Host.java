package com.elmerio.xicheclient;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.elmerio.xicheclient.utils.Sputil;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

import server.XicheServer;

/** Plays the host's part under Robolectric: the replacement server, the settings, and the activity stack. */
public class Host {
	public final XicheServer server;
	public final List<ActivityController<? extends Activity>> stack = new ArrayList<>();
	public final List<Intent> external = new ArrayList<>();
	private final List<Intent> parents = new ArrayList<>();

	public Host(String location) {
		server = XicheServer.start(0);
		Sputil.put(RuntimeEnvironment.getApplication(), "defaulthost", "http://localhost:" + server.port());
		if (location == null) System.clearProperty("xiche.location");
		else System.setProperty("xiche.location", location);
		com.elmerio.xicheclient.ui.activity.MainActivity.latitude = com.elmerio.xicheclient.ui.activity.MainActivity.lontitude = "";
		com.elmerio.xicheclient.ui.activity.MainActivity.city = null;
	}

	/** Logs the seeded user in as PhoneActivity does after CAPP_MOBILE_LOGIN. */
	public Host login() {
		return login(XicheServer.SEED_PHONE);
	}

	/** Logs in the user with this phone or WeChat unionid. */
	public Host login(String who) {
		com.google.gson.JsonObject r = server.login(who);
		com.elmerio.xicheclient.cache.ACache cache = com.elmerio.xicheclient.application.MimiApplication.getCache();
		cache.put("access_token", r.get("access_token").getAsString(), r.get("expires_in").getAsInt() - 5 * 24 * 60 * 60);
		cache.put("access_token_OLD", r.get("access_token").getAsString());
		cache.put("appid", r.get("appid").getAsString());
		cache.put("appsecret", r.get("appsecret").getAsString());
		com.elmerio.xicheclient.constant.ConstantVariable.appid = r.get("appid").getAsString();
		com.elmerio.xicheclient.constant.ConstantVariable.appsecret = r.get("appsecret").getAsString();
		return this;
	}

	/** Starts the manifest's launcher activity, its permissions allowed as a user allows them in the system settings. */
	public Host launch() throws Exception {
		android.app.Application app = RuntimeEnvironment.getApplication();
		shadowOf(app).grantPermissions(app.getPackageManager().getPackageInfo(app.getPackageName(),
				android.content.pm.PackageManager.GET_PERMISSIONS).requestedPermissions);
		Intent i = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
		open(i, null);
		return settle();
	}

	public <T extends Activity> T start(Class<T> cls, Intent intent) {
		open((intent == null ? new Intent() : intent).setClass(RuntimeEnvironment.getApplication(), cls), null);
		settle();
		return cls.cast(top());
	}

	public Activity top() {
		return stack.isEmpty() ? null : stack.get(stack.size() - 1).get();
	}

	private void open(Intent intent, ShadowActivity.IntentForResult from) {
		ComponentName c = intent.getComponent();
		if (c == null) {
			external.add(intent);
			return;
		}
		try {
			ActivityInfo info = RuntimeEnvironment.getApplication().getPackageManager().getActivityInfo(c, 0);
			for (int k = 0; k < stack.size(); k++) {
				Activity a = stack.get(k).get();
				if (info.launchMode == ActivityInfo.LAUNCH_SINGLE_TASK && a.getClass().getName().equals(c.getClassName())) {
					for (int j = stack.size() - 1; j > k; j--) stack.get(j).get().finish();
					reap();
					stack.get(k).newIntent(intent).resume();
					return;
				}
			}
			if (!stack.isEmpty()) stack.get(stack.size() - 1).pause();
			@SuppressWarnings("unchecked")
			Class<? extends Activity> cls = (Class<? extends Activity>) Class.forName(c.getClassName());
			parents.add(from == null || from.requestCode < 0 ? null : from.intent);
			stack.add(Robolectric.buildActivity(cls, intent).setup());
		} catch (Exception e) {
			throw new RuntimeException(e);
		}
	}

	/** Removes finished activities, handing results back to their callers. */
	private boolean reap() {
		boolean changed = false;
		for (int k = stack.size() - 1; k >= 0; k--) {
			Activity a = stack.get(k).get();
			if (!a.isFinishing()) continue;
			ActivityController<? extends Activity> ctl = stack.remove(k);
			Intent req = parents.remove(k);
			ctl.pause().stop().destroy();
			if (req != null && k > 0) {
				ShadowActivity s = shadowOf(a);
				shadowOf(stack.get(k - 1).get()).receiveResult(req, s.getResultCode(), s.getResultIntent());
			}
			if (k == stack.size() && !stack.isEmpty()) stack.get(stack.size() - 1).resume();
			changed = true;
		}
		return changed;
	}

	/** Runs the main looper and the app's requests until nothing more happens. */
	public Host settle() {
		long quiet = 0;
		for (int n = 0; n < 400 && quiet < 4; n++) {
			shadowOf(Looper.getMainLooper()).idle();
			boolean changed = false;
			ShadowActivity.IntentForResult next;
			Activity top = top();
			while (top != null && (next = shadowOf(top).getNextStartedActivityForResult()) != null) {
				shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
				open(next.intent, next);
				changed = true;
			}
			changed |= reap();
			if (changed || com.lidroid.xutils.HttpUtils.pending() > 0) {
				quiet = 0;
			} else {
				quiet++;
			}
			try {
				Thread.sleep(changed ? 0 : 25);
			} catch (InterruptedException e) {
				throw new RuntimeException(e);
			}
		}
		return this;
	}

	/** The latest showing dialog of the top activity, or null. */
	private Dialog dialog() {
		List<Dialog> shown = ShadowDialog.getShownDialogs();
		for (int k = shown.size() - 1; k >= 0; k--) {
			android.content.Context c = shown.get(k).getContext();
			while (c instanceof android.content.ContextWrapper && !(c instanceof Activity)) c = ((android.content.ContextWrapper) c).getBaseContext();
			if (shown.get(k).isShowing() && c == top()) return shown.get(k);
		}
		return null;
	}

	/** The view with this id name in the showing dialog, else in the top activity. */
	public View view(String idName) {
		int id = RuntimeEnvironment.getApplication().getResources().getIdentifier(idName, "id",
				RuntimeEnvironment.getApplication().getPackageName());
		Dialog d = dialog();
		View v = d != null ? d.findViewById(id) : null;
		if (v == null) v = top().findViewById(id);
		if (v == null) throw new IllegalArgumentException("no view " + idName + " on " + top());
		return v;
	}

	public Host tap(String idName) {
		view(idName).performClick();
		return settle();
	}

	/** Picks item n (header rows count) of the list or grid with this id as a finger does: the row's own click
	 *  handler, else the list's item click. */
	public Host row(String idName, int n) {
		View v = view(idName);
		android.widget.AdapterView<?> av = (android.widget.AdapterView<?>) (v instanceof com.handmark.pulltorefresh.library.PullToRefreshBase
				? ((com.handmark.pulltorefresh.library.PullToRefreshBase<?>) v).getRefreshableView() : v);
		View item = av.getChildAt(n - av.getFirstVisiblePosition());
		if (item == null) item = av.getAdapter().getView(n, null, av);
		View own = clickable(item);
		if (own != null) own.performClick();
		else av.performItemClick(item, n, av.getItemIdAtPosition(n));
		return settle();
	}

	private static View clickable(View v) {
		if (v.hasOnClickListeners()) return v;
		for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
			View c = clickable(((ViewGroup) v).getChildAt(i));
			if (c != null) return c;
		}
		return null;
	}

	/** Taps the pay dialog's Alipay row with the stand-in set to paid; once the server holds the new order, and before
	 *  the app checks it, the payment service reports it paid. */
	public Host alipayPaid() throws Exception {
		String before = server.lastOrderId();
		com.alipay.sdk.app.PayTask.testPaid = true;
		try {
			view("layout_alipay").performClick();
			for (long end = System.currentTimeMillis() + 5000; Objects.equals(before, server.lastOrderId()) && System.currentTimeMillis() < end; ) {
				if (shadowOf(Looper.getMainLooper()).isIdle()) Thread.sleep(5);
				else shadowOf(Looper.getMainLooper()).runOneTask();
			}
			if (!Objects.equals(before, server.lastOrderId())) notifyPaid(server.lastOrderId());
			return settle();
		} finally {
			com.alipay.sdk.app.PayTask.testPaid = false;
		}
	}

	/** Settles until ok holds: the app reads and writes its tables on threads of its own. */
	public boolean until(java.util.function.BooleanSupplier ok) {
		for (int n = 0; n < 100 && !ok.getAsBoolean(); n++) settle();
		return ok.getAsBoolean();
	}

	/** What the app's worker threads (e.g. its database writes) give once it is not null; waits up to 3 s. */
	public static <T> T await(java.util.concurrent.Callable<T> c) throws Exception {
		T v = null;
		for (int k = 0; k < 150 && (v = c.call()) == null; k++) Thread.sleep(20);
		return v;
	}

	/** Calls the server's payment-notify handler as the payment service does when an order is paid; its answer. */
	public String notifyPaid(String orderId) throws Exception {
		try (java.io.InputStream in = new java.net.URL("http://localhost:" + server.port() + XicheServer.PAY_NOTIFY + "?order_id=" + orderId).openStream()) {
			return new String(in.readAllBytes(), "UTF-8");
		}
	}

	public Host type(String idName, String text) {
		((EditText) view(idName)).setText(text);
		return settle();
	}

	/** Shows the top MipcaActivityCapture's camera a 640x480 NV21 frame holding a QR code of text. */
	public Host scan(String text) {
		byte[] nv21 = new byte[640 * 480 * 3 / 2];
		java.util.Arrays.fill(nv21, (byte) 128);
		try {
			com.google.zxing.common.BitMatrix m = new com.google.zxing.qrcode.QRCodeWriter()
					.encode(text, com.google.zxing.BarcodeFormat.QR_CODE, 400, 400,
							java.util.Collections.singletonMap(com.google.zxing.EncodeHintType.CHARACTER_SET, "UTF-8"));
			for (int y = 0; y < 480; y++)
				for (int x = 0; x < 640; x++)
					nv21[y * 640 + x] = x >= 120 && x < 520 && y >= 40 && y < 440 && m.get(x - 120, y - 40) ? 0 : (byte) 255;
		} catch (com.google.zxing.WriterException e) {
			throw new RuntimeException(e);
		}
		((com.elmerio.xicheclient.ui.view.qrcode.MipcaActivityCapture) top()).onPreviewFrame(nv21, null);
		return settle();
	}

	public Host back() {
		top().onBackPressed();
		return settle();
	}

	/** Delivers a Getui broadcast as the push service does: 10001 with a payload, 10002 with a client id. */
	public Host push(int action, String data) {
		Intent i = new Intent("com.igexin.sdk.action.APPID_PLACEHOLDER").putExtra("action", action);
		if (action == 10002) i.putExtra("clientid", data);
		else i.putExtra("payload", data.getBytes()).putExtra("taskid", "t1").putExtra("messageid", "m1");
		RuntimeEnvironment.getApplication().sendBroadcast(i);
		return settle();
	}

	public String toast() {
		return ShadowToast.getTextOfLatestToast();
	}

	/** The texts shown on the top screen and its dialog. */
	public List<String> texts() {
		return texts(false);
	}

	/** onScreen: only those inside the window, not on other pages or scrolled away. */
	public List<String> texts(boolean onScreen) {
		List<String> out = new ArrayList<>();
		collect(top().getWindow().getDecorView(), out, onScreen);
		Dialog d = dialog();
		if (d != null) collect(d.getWindow().getDecorView(), out, onScreen);
		return out;
	}

	private static void collect(View v, List<String> out, boolean onScreen) {
		if (v.getVisibility() != View.VISIBLE || onScreen && v.isLaidOut() && !v.getGlobalVisibleRect(new android.graphics.Rect())) return;
		if (v instanceof TextView && ((TextView) v).getText().length() > 0) out.add(((TextView) v).getText().toString());
		if (v instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) collect(((ViewGroup) v).getChildAt(i), out, onScreen);
		}
	}

	public File shot(String name) throws Exception {
		View root = top().getWindow().getDecorView();
		Bitmap bm = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
		root.draw(new Canvas(bm));
		File f = new File("target/screens/" + name + ".png");
		f.getParentFile().mkdirs();
		try (FileOutputStream o = new FileOutputStream(f)) {
			bm.compress(Bitmap.CompressFormat.PNG, 100, o);
		}
		return f;
	}

	public void close() {
		server.stop();
		// the next test starts as a fresh process: no location setting, no database, no trade sync running
		System.clearProperty("xiche.location");
		com.elmerio.xicheclient.application.MimiApplication.cacheTradeLogStauts = false;
		try {
			if (com.elmerio.xicheclient.application.MimiApplication.getInstanceDb() != null) {
				com.elmerio.xicheclient.application.MimiApplication.getInstanceDb().close();
			}
			unset(com.elmerio.xicheclient.application.MimiApplication.class, "db");
			unset(org.xutils.x.Ext.class, "app");
		} catch (Exception e) {
			throw new RuntimeException(e);
		}
	}

	private static void unset(Class<?> c, String name) throws Exception {
		java.lang.reflect.Field f = c.getDeclaredField(name);
		f.setAccessible(true);
		f.set(null, null);
	}
}
