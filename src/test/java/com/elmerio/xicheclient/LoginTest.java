/*
 * Covers phone and WeChat login and the signed HTTP calls made through HttpUtil. Phone tests go
 * from LoginActivity to PhoneActivity, request a code and log in, checking the toasts, the cached
 * token and appid, and the server's user records. Other tests log in directly through Host and
 * then call HttpUtil with the shared callback, which stores a success payload or a failure code in
 * got.
 */
package com.elmerio.xicheclient;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.widget.Button;
import android.widget.EditText;

import com.elmerio.xicheclient.application.MimiApplication;
import com.elmerio.xicheclient.cache.ACache;
import com.elmerio.xicheclient.constant.ConstantVariable;
import com.elmerio.xicheclient.constant.URLS;
import com.elmerio.xicheclient.inter.HttpRequestCallBack;
import com.elmerio.xicheclient.ui.activity.LoginActivity;
import com.elmerio.xicheclient.ui.activity.MainActivity;
import com.elmerio.xicheclient.ui.activity.PhoneActivity;
import com.elmerio.xicheclient.utils.HttpUtil;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.HashMap;

import server.XicheServer;

@RunWith(RobolectricTestRunner.class)
public class LoginTest {
	private Host host;
	/**
	 * got[0] holds the success object and got[1] the failure code; each stays null until its
	 * callback runs.
	 */
	private final Object[] got = new Object[2];
	private final HttpRequestCallBack cb = new HttpRequestCallBack() {
		public void onSuccess(Object o) { got[0] = o; }
		public void onFailure(int code, String msg) { got[1] = code; }
	};

	@After
	public void close() {
		host.close();
	}

	private String text(String id) {
		EditText e = (EditText) host.view(id);
		// Falls back to the hint when the field is empty, so the tests can check the prompt a
		// blank field shows.
		return (e.getText().length() > 0 ? e.getText() : e.getHint()).toString();
	}

	private void toPhone(String phone) {
		host = new Host(null);
		host.start(LoginActivity.class, null);
		host.tap("tv_phonelogin");
		assertTrue(host.top() instanceof PhoneActivity);
		host.type("et_phoneloginmsg", phone).tap("bt_erification_code");
	}

	@Test
	public void phoneLoginOpensMain() {
		toPhone("13912345678");
		// After the request the code field holds a four-digit code, which the tests then read
		// back.
		assertTrue(text("et_erificationcode").matches("\\d{4}"));
		assertTrue(((Button) host.view("bt_erification_code")).getText().toString().startsWith("再次获取"));
		host.tap("bt_login_button");
		assertTrue(host.top() instanceof MainActivity);
		ACache c = MimiApplication.getCache();
		assertEquals(ConstantVariable.appid, c.getAsString("appid"));
		assertTrue(host.server.tokenValid(c.getAsString("access_token")));
		assertEquals("13912345678", host.server.user("13912345678").get("mobile").getAsString());
	}

	@Test
	public void wrongCodeRefused() {
		toPhone(XicheServer.SEED_PHONE);
		int code = Integer.parseInt(text("et_erificationcode"));
		// Adding one modulo 10000 and padding to four digits always gives a different four-digit
		// code, e.g. 9999 becomes 0000.
		host.type("et_erificationcode", String.format("%04d", (code + 1) % 10000)).tap("bt_login_button");
		assertEquals("请检查手机号码和验证码是否正确!", host.toast());
		assertTrue(host.top() instanceof PhoneActivity);
		host.type("et_erificationcode", String.format("%04d", code)).tap("bt_login_button");
		assertTrue(host.top() instanceof MainActivity);
	}

	@Test
	public void phoneInputChecks() {
		toPhone("");
		assertEquals("请输入您的手机号!", text("et_phoneloginmsg"));
		// Both numbers are refused: the first has 11 digits but starts with 2, and the second has
		// only 10 digits.
		host.type("et_phoneloginmsg", "23800138000").tap("bt_erification_code");
		assertEquals("请输入正确的手机号", host.toast());
		host.type("et_phoneloginmsg", "1380013800").tap("bt_login_button");
		assertEquals("请输入正确的手机号", host.toast());
		host.type("et_phoneloginmsg", XicheServer.SEED_PHONE).tap("bt_login_button");
		assertEquals("请输入验证码!", text("et_erificationcode"));
		host.type("et_erificationcode", "123").tap("bt_login_button");
		assertEquals("验证码错误!", host.toast());
		assertTrue(host.top() instanceof PhoneActivity);
		// No cached appid shows that none of the refused attempts logged in.
		assertEquals(null, MimiApplication.getCache().getAsString("appid"));
	}

	@Test
	public void networkFailures() {
		toPhone(XicheServer.SEED_PHONE);
		// The server stops after the code was sent, so both the next code request and the login
		// fail on the network.
		host.server.stop();
		host.tap("bt_erification_code");
		assertEquals("网络有点问题,再次尝试", host.toast());
		host.tap("bt_login_button");
		assertEquals("登录失败", host.toast());
		assertTrue(host.top() instanceof PhoneActivity);
	}

	@Test
	public void weixinLoginNeedsWeChat() {
		host = new Host(null);
		host.start(LoginActivity.class, null);
		host.tap("tv_weixinlogin");
		assertEquals("请安装微信", host.toast());
		assertTrue(host.top() instanceof LoginActivity);
	}

	@Test
	public void expiredTokenRefreshed() throws Exception {
		host = new Host(null).login();
		ACache c = MimiApplication.getCache();
		String old = c.getAsString("access_token");
		// An expiry of -1 makes the cached token already stale, so the request must fetch a new
		// one before it is sent.
		c.put("access_token", old, -1);
		HttpUtil.get(RuntimeEnvironment.getApplication(), URLS.CAPP_USER_INFO, null, cb);
		host.settle();
		assertEquals(XicheServer.SEED_PHONE, ((JSONObject) got[0]).getString("mobile"));
		String fresh = c.getAsString("access_token");
		assertNotEquals(old, fresh);
		// The refreshed token replaces both cache keys, and the server accepts it.
		assertEquals(fresh, c.getAsString("access_token_OLD"));
		assertTrue(host.server.tokenValid(fresh));
	}

	@Test
	public void signedPostReachesServer() {
		host = new Host(null).login();
		HashMap<String, Object> body = new HashMap<>();
		body.put("name", "张三");
		HttpUtil.post(RuntimeEnvironment.getApplication(), URLS.CAPP_UPDATE_USER_INFO, null, body, cb);
		host.settle();
		assertNotNull(got[0]);
		// The server's user record shows the new name, so the signed POST body reached it.
		assertEquals("张三", host.server.user(XicheServer.SEED_PHONE).get("name").getAsString());
	}

	@Test
	public void badSignatureRefused() {
		host = new Host(null).login();
		// A wrong appsecret makes the request signature wrong; the server refuses it with code
		// 10001, delivered through onFailure.
		ConstantVariable.appsecret = "wrong";
		HttpUtil.get(RuntimeEnvironment.getApplication(), URLS.CAPP_USER_INFO, null, cb);
		host.settle();
		assertEquals(10001, got[1]);
		assertEquals("signature不正确", host.toast());
	}
}
