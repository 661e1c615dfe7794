/*
 * Signs the user in with a mobile number and a code sent by SMS. One button requests the code with
 * a GET, and the other posts the number, the code and device details to the login endpoint. Both
 * requests check the number against the same 11-digit pattern and pick the host the same way, from
 * the saved "defaulthost" preference or URLS.DEFAULT_HOST. Both carry a DateUtil.phpTime timestamp
 * and a SHA-1 signature over a fixed prefix plus the query values. A successful login stores the
 * token, appid and appsecret in the application ACache and in ConstantVariable, then moves on to
 * MainActivity.
 */
package com.elmerio.xicheclient.ui.activity;

import android.app.Dialog;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.elmerio.xicheclient.R;
import com.elmerio.xicheclient.application.MimiApplication;
import com.elmerio.xicheclient.cache.ACache;
import com.elmerio.xicheclient.constant.ConstantVariable;
import com.elmerio.xicheclient.constant.URLS;
import com.elmerio.xicheclient.utils.DateUtil;
import com.elmerio.xicheclient.utils.DecriptUtil;
import com.elmerio.xicheclient.utils.DialogUtil;
import com.elmerio.xicheclient.utils.Mylogger;
import com.elmerio.xicheclient.utils.Sputil;
import com.elmerio.xicheclient.utils.StringUtils;
import com.elmerio.xicheclient.utils.TimeCountUtil;
import com.elmerio.xicheclient.utils.Utils;
import com.umeng.analytics.MobclickAgent;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 手机登陆
 */
public class PhoneActivity extends BaseActivity {

	@ViewInject(R.id.et_phoneloginmsg)
	private EditText et_phoneloginmsg;// 手机号码

	@ViewInject(R.id.et_erificationcode)
	private EditText et_erificationcode;// 验证码

	@ViewInject(R.id.bt_login_button)
	private Button bt_login_button;// 登陆

	@ViewInject(R.id.bt_erification_code)
	private Button bt_erification_code;// 获取验证码

	/**
	 * One client serves both the login and the code request; init creates it, so it is null until
	 * onCreate has run.
	 */
	private HttpUtils httpUtils;

	/**
	 * Wait dialog used only by login; the code request builds its own local dialog each time.
	 */
	private Dialog dialog;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.phone_activity);
		// Injection fills the @ViewInject fields and binds the @OnClick methods; init uses
		// bt_login_button, so it has to come after this call.
		ViewUtils.inject(this);
		init();
	}

	private void init() {
		httpUtils = new HttpUtils();
		dialog = DialogUtil.getWaitDialog(this, "正在登录");
		bt_login_button.setText("验证并登陆");
	}

	@OnClick(R.id.bt_login_button)
	private void login_button(View v) {
		String mobile = et_phoneloginmsg.getText().toString().trim();
		String verifycode = et_erificationcode.getText().toString().trim();
		// A blank number gets a recoloured hint instead of a toast, and nothing is sent.
		if (StringUtils.isBlank(mobile)) {
			et_phoneloginmsg.setHint("请输入您的手机号!");
			et_phoneloginmsg.setHintTextColor(getResources().getColor(R.color.col_ff7300));
			return;
		}
		// 正则判断手机号
		String regExpmobile = "^1\\d{10}$";
		// The anchored pattern makes find() a whole-string match: 13800000000 (11 digits, leading
		// 1) passes, while 1380000000 (10 digits) or 23800000000 fails.
		Pattern patternmobile = Pattern.compile(regExpmobile);
		Matcher mobileboolean = patternmobile.matcher(mobile);
		if (!mobileboolean.find()) {
			Utils.showToastshort(PhoneActivity.this, "请输入正确的手机号");
			return;
		}
		if (StringUtils.isBlank(verifycode)) {
			et_erificationcode.setHint("请输入验证码!");
			et_erificationcode.setHintTextColor(getResources().getColor(R.color.col_ff7300));
			return;
		}
		// 正则判断验证码
		String regExpcode = "^\\d{4}$";
		// The code must be exactly four digits: "0123" passes, "123" or "12a4" shows the toast.
		Pattern patterncode = Pattern.compile(regExpcode);
		Matcher codeboolean = patterncode.matcher(verifycode);
		if (!codeboolean.find()) {
			Utils.showToastshort(PhoneActivity.this, "验证码错误!");
			return;
		}
		// The dialog is shown only after every check passes, so the early returns leave it hidden;
		// each callback branch below dismisses it.
		dialog.show();
		String timestamp = DateUtil.phpTime(System.currentTimeMillis());
		String unique_id = Utils.getDeviceId(this);
		String androidId = Utils.getAndroidId(this);
		int versionCode = Utils.getVersionCode();
		String imeiStatus = Utils.getImeiStatus(this);
		String deviceName = Utils.getDeviceName();
		// The signature covers mobile, timestamp, device id and code in this order behind a fixed
		// prefix, and the same values go in the query string, so order and values must match what
		// the server recomputes.
		String signature = DecriptUtil.SHA_1("SIGNATURE_SALT_PLACEHOLDER" + mobile + timestamp + unique_id + verifycode);
		String url = (StringUtils.isBlank(Sputil.getString(this, "defaulthost"))?URLS.DEFAULT_HOST:Sputil.getString(this, "defaulthost")) + URLS.CAPP_MOBILE_LOGIN + "?unique_id=" + unique_id + "&mobile=" + mobile + "&verifycode=" + verifycode + "&timestamp=" + timestamp + "&signature="
				+ signature;
		System.out.println("PhoneActivity.lgoin_button");
		// Device details travel as bracketed form fields in the POST body, apart from the signed
		// query values.
		RequestParams parms = new RequestParams();
		parms.addBodyParameter("device[device_name]", deviceName);
		parms.addBodyParameter("device[device_imei]", imeiStatus);
		parms.addBodyParameter("device[system_version]", versionCode + "");
		parms.addBodyParameter("device[android_id]", androidId);
		parms.addBodyParameter("device[device_type]", "android");
		parms.addBodyParameter("device[unique_id]", unique_id);
		httpUtils.send(HttpRequest.HttpMethod.POST, url, parms, new RequestCallBack<String>() {

			@Override
			public void onSuccess(ResponseInfo<String> responseInfo) {
				try {
					System.out.println("PhoneActivity.onSuccess");
					JSONObject result = new JSONObject(responseInfo.result);
					// Only "rt" equal to 1 counts as success; any other value is reported as a
					// wrong number or code.
					int code = result.getInt("rt");
					if (1 == code) {
						ACache aCache = MimiApplication.getCache();
						String appid = result.getString("appid");
						String appsecret = result.getString("appsecret");
						String access_token = result.getString("access_token");
						// The token is cached for expires_in minus five days (3600*24*5 = 432000
						// s): for example, 2592000 s (30 days) becomes 2160000 s (25 days).
						aCache.put("access_token", access_token, result.getInt("expires_in") - 3600 * 24 * 5);//token有效期,提前5天失效
						// A second copy is kept under its own key with no lifetime.
						aCache.put("access_token_OLD", access_token);//APP原token,用来登陆
						aCache.put("appid", appid);
						aCache.put("appsecret", appsecret);
						// The static copies let other code read the credentials without going
						// through the cache.
						ConstantVariable.appid = appid;
						ConstantVariable.appsecret = appsecret;
						// Finishing after starting MainActivity keeps this screen out of the back
						// stack.
						Utils.startActivity(PhoneActivity.this, MainActivity.class);
						finish();
						dialog.dismiss();
					} else {
						// Both fields are read only for their presence; if either is missing,
						// JSONException sends the flow to the generic failure toast below.
						result.getInt("error_code");
						result.getString("error_message");
						Utils.showToastshort(PhoneActivity.this, "请检查手机号码和验证码是否正确!");
						dialog.dismiss();
					}
				} catch (JSONException e) {
					// Reached on unparsable JSON or any missing field, including appid, appsecret,
					// access_token or expires_in on the success path.
					Utils.showToastshort(PhoneActivity.this, "手机登录失败");
					e.printStackTrace();
					dialog.dismiss();
				}
			}

			@Override
			public void onFailure(HttpException error, String msg) {
				Utils.showToastshort(PhoneActivity.this, "登录失败");
				dialog.dismiss();
			}
		});
	}

	@OnClick(R.id.bt_erification_code)
	private void bt_erification_code(View v) {
		// A new local dialog is built on every tap, before validation; it shades the field of the
		// same name and is shown only once the number passes.
		final Dialog dialog = DialogUtil.getWaitDialog(this, "获取中");
		final String mobile = et_phoneloginmsg.getText().toString().trim();
		if (StringUtils.isBlank(mobile)) {
			et_phoneloginmsg.setHint("请输入您的手机号!");
			et_phoneloginmsg.setHintTextColor(getResources().getColor(R.color.col_ff7300));
			return;
		}
		// 正则判断手机号
		String regExp = "^1\\d{10}$";
		Pattern pattern = Pattern.compile(regExp);
		Matcher m = pattern.matcher(mobile);
		if (!m.find()) {
			Utils.showToastshort(PhoneActivity.this, "请输入正确的手机号");
			return;
		}
		String timestamp = DateUtil.phpTime(System.currentTimeMillis());
		// The code request signs just the prefix, mobile and timestamp.
		String signature = DecriptUtil.SHA_1("SIGNATURE_SALT_PLACEHOLDER" + mobile + timestamp);
		String url = (StringUtils.isBlank(Sputil.getString(this, "defaulthost"))?URLS.DEFAULT_HOST:Sputil.getString(this, "defaulthost")) + URLS.CAPP_SEND_MOBILE_VERIFYCODE + "?mobile=" + mobile + "&timestamp=" + timestamp + "&signature=" + signature;

		dialog.show();
		Mylogger.d("url", url);
		httpUtils.send(HttpRequest.HttpMethod.GET, url, new RequestCallBack<String>() {

			@Override
			public void onSuccess(ResponseInfo<String> responseInfo) {
				System.out.println("PhoneActivity.onSuccess");
				try {
					JSONObject result = new JSONObject(responseInfo.result);
					int code = result.getInt("rt");
					if (1 == code) {
						dialog.dismiss();
						
						// On success the code button goes to TimeCountUtil for a 60000 ms
						// countdown in 1000 ms ticks.
						TimeCountUtil timecount = new TimeCountUtil(60000, 1000, bt_erification_code, PhoneActivity.this);//倒计时60秒
						timecount.start();
						
						try {
							// If the response carries "code", it is copied into the code field;
							// when it is absent, the exception is swallowed and the user types the
							// code.
							String codes = result.getString("code");
							et_erificationcode.setText(codes + "");
						} catch (Exception e) {
							e.printStackTrace();
						}
					} else {
						dialog.dismiss();
						Utils.showToastshort(PhoneActivity.this, "获取验证码失败");
					}
				} catch (JSONException e) {
					dialog.dismiss();
					Utils.showToastshort(PhoneActivity.this, "获取验证码失败");
					e.printStackTrace();
				}
			}

			@Override
			public void onFailure(HttpException error, String msg) {
				dialog.dismiss();
				Utils.showToastshort(PhoneActivity.this, "网络有点问题,再次尝试");
			}
		});

	}

	@OnClick(R.id.iv_sendservice_back)
	private void back(View v) {
		onBackPressed();
	}

	@Override
	public void onBackPressed() {
		// Back always opens LoginActivity and finishes this screen.
		Utils.startActivity(PhoneActivity.this, LoginActivity.class);
		finish();
		super.onBackPressed();
	}

	@Override
	public void onResume() {
		super.onResume();
		// Umeng session tracking, paired with MobclickAgent.onPause in onPause.
		MobclickAgent.onResume(this);
	}

	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}

}
