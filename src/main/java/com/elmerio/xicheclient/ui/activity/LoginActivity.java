/*
 * Runs the login screen, offering phone login or WeChat login. WeChat login starts when the button
 * sends an authorization request to the installed WeChat app. When the activity resumes, a code
 * left in the static code field is exchanged for an access token and openid, and the token is used
 * to fetch the user profile. concleWxMes parses the profile and login posts it, together with
 * device details, to the app's own server. On success the returned credentials are cached and
 * MainActivity opens. One wait dialog spans the whole chain, and each failure branch dismisses it
 * with a toast.
 */
package com.elmerio.xicheclient.ui.activity;

import android.app.Dialog;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;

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
import com.elmerio.xicheclient.constant.ConstantWX;
import com.elmerio.xicheclient.constant.URLS;
import com.elmerio.xicheclient.utils.DateUtil;
import com.elmerio.xicheclient.utils.DecriptUtil;
import com.elmerio.xicheclient.utils.DialogUtil;
import com.elmerio.xicheclient.utils.Mylogger;
import com.elmerio.xicheclient.utils.Sputil;
import com.elmerio.xicheclient.utils.StringUtils;
import com.elmerio.xicheclient.utils.Utils;
import com.tencent.mm.sdk.modelmsg.SendAuth;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.WXAPIFactory;
import com.umeng.analytics.MobclickAgent;

import org.json.JSONObject;

public class LoginActivity extends BaseActivity {

	/**
	 * Empty means no authorization is pending, "fail" means authorization did not succeed, and any
	 * other value is treated as a code to exchange. Each branch in onResume resets it to "" once
	 * handled, so a later resume does not repeat the exchange.
	 */
	public static String code = "";
	private IWXAPI api;
	@ViewInject(R.id.iv_logo)
	private ImageView iv_logo;
	private Dialog dialog;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.login_activity);
		ViewUtils.inject(this);
		init();
	}

	private void init() {
		// The API handle is created and registered with the app id once, and weixinlogin uses it
		// for both the install check and sendReq.
		api = WXAPIFactory.createWXAPI(this, ConstantWX.APP_ID, true);
		api.registerApp(ConstantWX.APP_ID);
		// The dialog is created once here, shown in weixinlogin and dismissed by whichever step
		// ends the login chain.
		dialog = DialogUtil.getWaitDialog(this, "正在登录");

	}

	@OnClick(R.id.tv_phonelogin)
	private void phonelogin(View view) {
		Utils.startActivity(this, PhoneActivity.class);
		// Finishing means that pressing back from the phone screen does not return here.
		finish();
	}

	@OnClick(R.id.tv_weixinlogin)
	private void weixinlogin(View view) {
		dialog.show();
		if (!api.isWXAppInstalled()) {
			Utils.showToastshort(this, "请安装微信");
			dialog.dismiss();
		} else {
			SendAuth.Req req = new SendAuth.Req();
			req.scope = "snsapi_userinfo";
			req.state = "wechat_sdk_demo";
			// A false return means the request was not dispatched. Otherwise the dialog stays up
			// until the result comes back through onResume.
			if (!api.sendReq(req)) {
				dialog.dismiss();
				Utils.showToastshort(this, "登录失败");
			}
		}
	}

	@Override
	protected void onResume() {
		// code is set by the WeChat callback activity after authorization
		if (code == null || code.equals("")) {
			if (dialog != null)
				dialog.dismiss();
		} else if (code.equals("fail")) {
			// Resetting to empty makes the next resume fall into the first branch instead of
			// showing this failure again.
			code = "";
			if (dialog != null)
				dialog.dismiss();
		} else {
			// First step: the code is exchanged for access_token and openid, and the nested
			// request below needs both.
			MimiApplication.getInstanceHttp().send(HttpRequest.HttpMethod.GET,
					"https://api.weixin.qq.com/sns/oauth2/access_token?"
							+ "appid=" + ConstantWX.APP_ID + "&secret="
							+ ConstantWX.APPSECRET + "&code=" + code
							+ "&grant_type=authorization_code",
					new RequestCallBack<String>() {
						@Override
						public void onSuccess(ResponseInfo<String> responseInfo) {
							try {
								// getString throws if a key is absent, for example when WeChat
								// answers with an error object, and the catch below handles that.
								JSONObject ob = new JSONObject(
										responseInfo.result);
								String access_token = ob
										.getString("access_token");
								String openid = ob.getString("openid");

								MimiApplication.getInstanceHttp()
										.send(HttpRequest.HttpMethod.GET,
												"https://api.weixin.qq.com/sns/userinfo?access_token="
														+ access_token
														+ "&openid=" + openid,
												new RequestCallBack<String>() {

													@Override
													public void onSuccess(
															ResponseInfo<String> responseInfo) {
														// The code is cleared before parsing, so it is never
														// reused even if concleWxMes fails.
														code = "";
														concleWxMes(responseInfo.result);

													}

													@Override
													public void onFailure(
															HttpException error,
															String msg) {
														if (dialog != null) {
															code = "";
															Utils.showToastshort(
																	LoginActivity.this,
																	"请检查网络！");
															dialog.dismiss();
														}
													}
												});
							} catch (Exception e) {
								if (dialog != null) {
									dialog.dismiss();
									code = "";
									e.printStackTrace();
									Utils.showToastshort(LoginActivity.this,
											"登录失败！");
								}
							}
						}

						@Override
						public void onFailure(HttpException error, String msg) {
							if (dialog != null) {
								code = "";
								Utils.showToastshort(LoginActivity.this,
										"请检查网络！");
								dialog.dismiss();
							}
						}
					});
		}
		super.onResume();
		MobclickAgent.onResume(this);
	}

	/**
	 * Reads five profile fields. Any missing field, or a non-integer sex, throws and ends in the
	 * failure toast. sex is passed on as text, so 1 becomes "1".
	 */
	public void concleWxMes(String mes) {
		try {
			JSONObject object = new JSONObject(mes);

			String unionid = object.getString("unionid");
			String img = object.getString("headimgurl");
			String name = object.getString("nickname");
			String openid = object.getString("openid");
			int sex = object.getInt("sex");

			login(unionid, openid, img, name, sex + "");

			Mylogger.d("object", object.toString());

		} catch (Exception e) {
			Utils.showToastshort(this, "登录失败！");
			if (dialog != null)
				dialog.dismiss();
			e.printStackTrace();
		}

	}

	private void login(String unionid, String openid, String img, String name,
			String sex) {
		HttpUtils httpUtils = new HttpUtils();

		// The signature is SHA-1 of a fixed prefix followed by timestamp, unionid and device id.
		// The same timestamp, unionid and device id are also sent in the query string beside it.
		String timestamp = DateUtil.phpTime(System.currentTimeMillis());
		String unique_id = Utils.getDeviceId(this);
		String signature = DecriptUtil.SHA_1("mimixiche" + timestamp + unionid
				+ unique_id);

		// The host saved under the "defaulthost" preference is used. When that value is blank,
		// URLS.DEFAULT_HOST is used instead.
		String url = (StringUtils.isBlank(Sputil.getString(this, "defaulthost")) ? URLS.DEFAULT_HOST
				: Sputil.getString(this, "defaulthost"))
				+ URLS.CAPP_WX_LOGIN
				+ "?unique_id="
				+ Utils.getDeviceId(this)
				+ "&unionid="
				+ unionid
				+ "&timestamp="
				+ timestamp
				+ "&signature=" + signature;
		System.out.println("LoginActivity.login:" + url);
		RequestParams requestParams = new RequestParams();
		// The body uses bracketed keys that group the fields under wechat_login[...] and
		// device[...].
		requestParams.addBodyParameter("wechat_login[unionid]", unionid);
		requestParams.addBodyParameter("wechat_login[openid]", openid);
		requestParams.addBodyParameter("wechat_login[headimgurl]", img);
		requestParams.addBodyParameter("wechat_login[nickname]", name);
		requestParams.addBodyParameter("wechat_login[sex]", sex);
		requestParams.addBodyParameter("device[unique_id]", unique_id);
		requestParams.addBodyParameter("device[device_type]", "Android");
		requestParams.addBodyParameter("device[device_name]",
				Utils.getDeviceName());
		requestParams.addBodyParameter("device[device_imei]",
				Utils.getImeiStatus(this));
		requestParams.addBodyParameter("device[system_version]", Utils.getOS());
		requestParams.addBodyParameter("device[android_id]",
				Utils.getAndroidId(this));
		httpUtils.send(HttpRequest.HttpMethod.POST, url, requestParams,
				new RequestCallBack<Object>() {

					@Override
					public void onSuccess(ResponseInfo<Object> responseInfo) {
						try {
							JSONObject result = new JSONObject(
									responseInfo.result.toString());
							if (result.getInt("rt") == 1) {
								ACache cache = MimiApplication.getCache();
								String appid = result.getString("appid");
								String appsecret = result
										.getString("appsecret");
								String access_token = result.getString("access_token");
								// The token is cached for expires_in minus five days (432000 s).
								// For example, expires_in 2592000 gives 2160000 s, or 25 days. The
								// copy stored without a time limit stays after the timed entry
								// lapses.
								cache.put("access_token", access_token, result.getInt("expires_in") - 5*24*60*60);
								cache.put("access_token_OLD", access_token);
								cache.put("appid",appid);
								cache.put("appsecret",appsecret);
								// Static copies of appid and appsecret give other code in-memory
								// access without reading the cache.
								ConstantVariable.appid = appid;
								ConstantVariable.appsecret = appsecret;
								dialog.dismiss();
								Utils.startActivity(LoginActivity.this,
										MainActivity.class);
								finish();
							} else {
								String error_message = result
										.getString("error_message");
								Utils.showToastshort(LoginActivity.this, ""
										+ error_message);
							}
						} catch (Exception e) {
							Utils.showToastshort(LoginActivity.this, "登录失败");
						}

						// This runs after both the success branch and the catch, so the dialog is
						// dismissed on every path through onSuccess.
						dialog.dismiss();
					}

					@Override
					public void onFailure(HttpException error, String msg) {
						Utils.showToastshort(LoginActivity.this, "登录失败");
						dialog.dismiss();
					}
				});
	}


	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}

}
