/*
 * Robolectric tests that drive the profile screens end to end through a Host talking to an
 * XicheServer, then check both what the screens show and what the server stored for the user. Most
 * tests start with toEdit, which logs in, opens the main screen, enters the profile and switches
 * it into edit mode. The helpers read a view's text, fetch the server's record for a phone, wait
 * for a list adapter, and click a list row and then settle. The Media provider supplies the single
 * picture the image picker lists, and close releases the Host after every test.
 */
package com.elmerio.xicheclient;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.TextView;

import com.elmerio.xicheclient.application.MimiApplication;
import com.elmerio.xicheclient.ui.activity.AutoModelsActivity;
import com.elmerio.xicheclient.ui.activity.BindPhoneActivity;
import com.elmerio.xicheclient.ui.activity.LoginActivity;
import com.elmerio.xicheclient.ui.activity.MainActivity;
import com.elmerio.xicheclient.ui.activity.SelectAutoActivity;
import com.elmerio.xicheclient.ui.activity.UserDetailsActivity;
import com.elmerio.xicheclient.ui.view.multiImageSelector.MultiImageSelectorActivity;
import com.elmerio.xicheclient.utils.Sputil;
import com.google.gson.JsonObject;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.URL;

import server.XicheServer;

@RunWith(RobolectricTestRunner.class)
public class ProfileTest {
	/**
	 * Each test assigns this before anything else, because close dereferences it after every test.
	 */
	private Host host;

	@After
	public void close() {
		host.close();
	}

	/** The device's image store, holding one picture. */
	public static class Media extends ContentProvider {
		/**
		 * Static so the test can set the file path before Robolectric creates the provider.
		 */
		static String path;
		public boolean onCreate() { return true; }
		/**
		 * Ignores the URI, projection, selection and sort order: whatever is asked, the cursor
		 * holds exactly one row whose _data column is path, so a picker reading it sees one image.
		 */
		public Cursor query(Uri u, String[] p, String s, String[] a, String o) {
			MatrixCursor c = new MatrixCursor(new String[] {"_data"});
			c.addRow(new Object[] {path});
			return c;
		}
		/**
		 * The type and write methods do nothing and return null or 0; the tests only read from
		 * this provider.
		 */
		public String getType(Uri u) { return null; }
		public Uri insert(Uri u, ContentValues v) { return null; }
		public int delete(Uri u, String s, String[] a) { return 0; }
		public int update(Uri u, ContentValues v, String s, String[] a) { return 0; }
	}

	/**
	 * Reads the text of the view host.view finds for that id; EditText is a TextView, so edit
	 * fields work too.
	 */
	private String text(String id) {
		return ((TextView) host.view(id)).getText().toString();
	}

	/**
	 * The user's record as the server holds it, so assertions check what was saved rather than
	 * what the screen shows.
	 */
	private JsonObject me(String phone) {
		return host.server.user(phone);
	}

	/** The list with this id, once the app's database threads have filled it. */
	private AdapterView<?> filled(String id) {
		// Settles at most 40 times while the adapter is still null, then returns the view whether
		// or not it was filled, so a timeout shows up as a failed count assertion.
		for (int i = 0; i < 40 && ((AdapterView<?>) host.view(id)).getAdapter() == null; i++) host.settle();
		return (AdapterView<?>) host.view(id);
	}

	/**
	 * Clicks the row at position with a null view and id 0, then settles so any screen the click
	 * opens or closes is in place before the next check.
	 */
	private void pick(String id, int position) {
		AdapterView<?> v = (AdapterView<?>) host.view(id);
		v.performItemClick(null, position, 0);
		host.settle();
	}

	/** Home -> profile -> edit mode, as the user who logs in with who. */
	private void toEdit(String who) {
		host = new Host(null).login(who);
		host.start(MainActivity.class, null);
		host.tap("rl_user");
		// Edit mode is confirmed by the plate field being shown; read-only mode hides it, which
		// later tests use to tell the two modes apart.
		assertTrue(host.top() instanceof UserDetailsActivity);
		host.tap("tv_top_right_title");
		assertTrue(host.view("et_auto_license_number").isShown());
	}

	@Test
	public void nameAndPlateSavedAndShownAgain() {
		toEdit(XicheServer.SEED_PHONE);
		host.type("et_name", "李四").tap("layout_province");
		// The province picker opens as a dialog; the second cell of its grid holds the province
		// the later checks expect, 粤.
		GridView g = (GridView) ShadowDialog.getLatestDialog().findViewById(R.id.gv_pro);
		g.getChildAt(1).findViewById(R.id.btn_text).performClick();
		// Tapping include_sex flips the sex, which the server stores as 1 and the screen shows as
		// 女; bt_login_button is the finish button on this screen.
		host.settle().type("et_auto_license_number", "B54321").tap("include_sex").tap("bt_login_button"); // 完成
		JsonObject u = me(XicheServer.SEED_PHONE);
		assertEquals("李四", u.get("name").getAsString());
		assertEquals(1, u.get("sex").getAsInt());
		// The stored plate string joins the province picked above with the typed number: 粤 +
		// B54321.
		assertEquals("粤B54321", u.getAsJsonObject("auto_license").get("string").getAsString());
		assertEquals("女", text("tv_sex"));
		// Back on the home screen the new name must appear, then the profile is opened again to
		// see the saved values in read-only mode.
		host.back();
		assertTrue(host.texts().contains("李四"));
		host.tap("rl_user");
		assertEquals("李四", text("et_name"));
		assertEquals("粤B54321", text("tv_province_show"));
		assertFalse(host.view("et_auto_license_number").isShown());
	}

	@Test
	public void plateMustHaveSixCharacters() {
		toEdit(XicheServer.SEED_PHONE);
		// B5432 has five characters and B543210 has seven; each must be refused with a toast while
		// the screen stays in edit mode.
		for (String bad : new String[] {"B5432", "B543210"}) {
			host.type("et_auto_license_number", bad).tap("tv_top_left_title");
			assertEquals("您输入的车牌号位数不对", host.toast());
			assertTrue(host.view("et_auto_license_number").isShown());
		}
		// The refused entries never reached the server, which still holds the seeded number.
		assertEquals("A12345", me(XicheServer.SEED_PHONE).getAsJsonObject("auto_license").get("number").getAsString());
		// This eight-character entry has six non-space characters and is accepted, so spaces are
		// expected not to count; the shown plate keeps them, with the unchanged province 京.
		host.type("et_auto_license_number", "B 5432 1").tap("tv_top_left_title");
		assertFalse(host.view("et_auto_license_number").isShown());
		assertEquals("京B 5432 1", text("tv_province_show"));
	}

	@Test
	public void backWithChangesAsksToSave() {
		toEdit(XicheServer.SEED_PHONE);
		// Back with an unsaved change brings up a save prompt instead of leaving edit mode.
		host.type("et_name", "李四").back();
		assertTrue(host.texts().contains("用户信息已发生变化,是否保存？"));
		// Cancel discards the edit: both the field and the server keep the seeded name 张先生.
		host.tap("ll_cancel");
		assertEquals("张先生", text("et_name"));
		assertEquals("张先生", me(XicheServer.SEED_PHONE).get("name").getAsString());
		// OK in the same prompt saves the change before leaving edit mode.
		host.tap("tv_top_right_title").type("et_email", "li@example.com").back().tap("ll_ok");
		assertEquals("li@example.com", me(XicheServer.SEED_PHONE).get("email").getAsString());
		assertEquals("li@example.com", text("et_email"));
		// With no change since entering edit mode, back leaves edit mode directly without asking.
		host.tap("tv_top_right_title").back();
		assertFalse(host.view("et_auto_license_number").isShown());
	}

	@Test
	public void serverDownKeepsProfileAndLogin() {
		toEdit(XicheServer.SEED_PHONE);
		// With the server stopped, saving fails and the screen stays in edit mode.
		host.server.stop();
		host.type("et_name", "李四").tap("tv_top_left_title");
		assertTrue(host.view("et_auto_license_number").isShown());
		// Cancelling the prompt restores the name; logging out while the server is down keeps the
		// user on the profile with the access token still cached.
		host.back().tap("ll_cancel");
		assertEquals("张先生", text("et_name"));
		host.tap("bt_lgoin_out").tap("ll_ok");
		assertTrue(host.top() instanceof UserDetailsActivity);
		assertNotNull(MimiApplication.getCache().getAsString("access_token"));
	}

	@Test
	public void pickedCarFillsBrandAndModel() {
		toEdit(XicheServer.SEED_PHONE);
		// Choosing a car goes from the brand list to the series list and then the models screen;
		// picking a model returns straight to the profile.
		host.tap("layout_car");
		assertTrue(host.top() instanceof SelectAutoActivity);
		pick("lv_car", 2);
		pick("lv_car_model", 1);
		assertTrue(host.top() instanceof AutoModelsActivity);
		pick("lv_auto_models", 0);
		assertTrue(host.top() instanceof UserDetailsActivity);
		// The label joins brand and model with a dash; the server stores them as two fields once
		// the profile is saved.
		assertEquals("宝马-宝马X5 2016款 xDrive35i", text("tv_car_mes"));
		host.tap("tv_top_left_title");
		JsonObject u = me(XicheServer.SEED_PHONE);
		assertEquals("宝马", u.get("auto_brand").getAsString());
		assertEquals("宝马X5 2016款 xDrive35i", u.get("auto_model").getAsString());
		// With the server stopped the lists must come from what the app stored while fetching
		// above: five brands, and two series for the brand at row 2.
		host.server.stop();
		host.tap("tv_top_right_title").tap("layout_car");
		assertEquals(5, filled("lv_car").getAdapter().getCount());
		pick("lv_car", 2);
		assertEquals(2, filled("lv_car_model").getAdapter().getCount());
		// a brand whose series were never fetched lists none, not the last brand's
		pick("lv_car", 1);
		assertEquals(0, filled("lv_car_model").getAdapter().getCount());
	}

	@Test
	public void pickedAvatarUploaded() throws Exception {
		// Writes a 64 by 64 red PNG into the cache directory so the picker has a real file to
		// decode and upload.
		File f = new File(RuntimeEnvironment.getApplication().getCacheDir(), "pic.png");
		Bitmap bm = Bitmap.createBitmap(64, 64, Bitmap.Config.ARGB_8888);
		bm.eraseColor(Color.RED);
		try (FileOutputStream o = new FileOutputStream(f)) {
			bm.compress(Bitmap.CompressFormat.PNG, 100, o);
		}
		// The path must be set before the provider is registered under the authority media and
		// queried.
		Media.path = f.getPath();
		Robolectric.setupContentProvider(Media.class, "media");
		toEdit(XicheServer.SEED_PHONE);
		host.tap("layout_head");
		assertTrue(host.top() instanceof MultiImageSelectorActivity);
		// Row 0 is the only image Media lists.
		pick("gv_images", 0);
		assertTrue(host.top() instanceof UserDetailsActivity);
		host.tap("tv_top_left_title");
		String url = me(XicheServer.SEED_PHONE).get("avatar").getAsString();
		// The avatar URL must point at this server's port under /uploads/avatar, and fetching it
		// must return a non-empty body, so the file itself was uploaded.
		assertTrue(url, url.startsWith("http://localhost:" + host.server.port() + "/uploads/avatar"));
		try (InputStream in = new URL(url).openStream()) {
			assertTrue(in.readAllBytes().length > 0);
		}
	}

	@Test
	public void bindPhone() {
		// wxunion0002 is a seeded user with no phone, shown as 点击绑定 and stored with an empty
		// mobile.
		toEdit("wxunion0002");
		assertEquals("点击绑定", text("tv_phonenumber"));
		host.tap("layout_phone");
		assertTrue(host.top() instanceof BindPhoneActivity);
		// Submitting with an empty phone field puts the prompt into the field's hint rather than a
		// toast.
		host.tap("bt_login_button");
		assertEquals("请输入您的手机号!", ((EditText) host.view("et_phoneloginmsg")).getHint().toString());
		// A ten-digit number starting with 2 is rejected before any code is requested.
		host.type("et_phoneloginmsg", "2391234567").tap("bt_erification_code");
		assertEquals("请输入正确的手机号", host.toast());
		// With a valid phone but no code, the code field's hint asks for the code.
		host.type("et_phoneloginmsg", XicheServer.SEED_PHONE).tap("bt_login_button");
		assertEquals("请输入验证码!", ((EditText) host.view("et_erificationcode")).getHint().toString());
		host.type("et_phoneloginmsg", "13912345678").tap("bt_erification_code");
		// After a code is requested it appears in the code field, so the test reads the four
		// digits from there.
		String code = text("et_erificationcode");
		assertTrue(code.matches("\\d{4}"));
		// Adds one modulo 10000 and pads to four digits, giving a code that is always wrong: 0412
		// becomes 0413 and 9999 becomes 0000.
		host.type("et_erificationcode", String.format("%04d", (Integer.parseInt(code) + 1) % 10000)).tap("bt_login_button");
		assertTrue(host.top() instanceof BindPhoneActivity);
		// A wrong code leaves the user on the bind screen and the server's mobile still empty.
		assertEquals("", me("wxunion0002").get("mobile").getAsString());
		host.type("et_erificationcode", code).tap("bt_login_button");
		assertTrue(host.top() instanceof UserDetailsActivity);
		assertEquals("绑定成功", host.toast());
		assertEquals("13912345678", text("tv_phonenumber"));
		assertEquals("13912345678", me("wxunion0002").get("mobile").getAsString());
	}

	@Test
	public void weixinBindingNotYet() {
		toEdit(XicheServer.SEED_PHONE);
		// This option only reports through a toast that binding is not available yet.
		host.tap("layout_wx");
		assertEquals("绑定微信即将上线", host.toast());
	}

	@Test
	public void logoutEndsToken() {
		host = new Host(null).login();
		String token = MimiApplication.getCache().getAsString("access_token");
		host.start(MainActivity.class, null);
		// A stored preference that must survive a cancelled logout.
		Sputil.put(RuntimeEnvironment.getApplication(), "cartype", "轿车");
		host.tap("rl_user").tap("bt_lgoin_out");
		assertTrue(host.texts().contains("确定要退出登录吗？"));
		host.tap("ll_cancel");
		// Cancelling the confirmation leaves the token valid on the server.
		assertTrue(host.server.tokenValid(token));
		assertEquals("轿车", Sputil.getString(RuntimeEnvironment.getApplication(), "cartype"));
		host.tap("bt_lgoin_out").tap("ll_ok");
		assertTrue(host.top() instanceof LoginActivity);
		// Confirming must leave only the login screen on the stack, invalidate the token on the
		// server and remove it from the cache.
		assertEquals(1, host.stack.size());
		assertFalse(host.server.tokenValid(token));
		assertNull(MimiApplication.getCache().getAsString("access_token"));
	}
}
