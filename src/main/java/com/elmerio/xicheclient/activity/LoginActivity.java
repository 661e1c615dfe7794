package com.elmerio.xicheclient.activity;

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
import com.lidroid.xutils.view.annotation.event.OnLongClick;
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
import com.elmerio.xicheclient.utils.Utils;
import com.tencent.mm.sdk.modelmsg.SendAuth;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.WXAPIFactory;
import com.umeng.analytics.MobclickAgent;

import org.json.JSONObject;

/**
 * @Description 登录
 */
public class LoginActivity extends BaseActivity {
    @ViewInject(R.id.iv_logo)
    private ImageView iv_logo;
    public static String code = "";
    private IWXAPI api;
    private Dialog dialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.login_activity);
        ViewUtils.inject(this);
        init();
    }

    private void init() {
        api = WXAPIFactory.createWXAPI(this, ConstantWX.APP_ID, true);
        api.registerApp(ConstantWX.APP_ID);
        dialog = DialogUtil.getWaitDialog(this, "正在登录");
    }

    @OnClick(R.id.phonelogin)
    private void phonelogin(View view) {
        Utils.startActivity(this, PhoneActivity.class);
        finish();
    }

    @OnClick(R.id.weixinlogin)
    private void weixinlogin(View view) {
        dialog.show();
        if (!api.isWXAppInstalled()) {
            Utils.showToastshort(this, "请安装微信");
            dialog.dismiss();
        } else {
            final SendAuth.Req req = new SendAuth.Req();
            req.scope = "snsapi_userinfo";
            req.state = "wechat_sdk_demo";
            if(!api.sendReq(req)){
                dialog.dismiss();
                Utils.showToastshort(LoginActivity.this,"登录失败");
            }
        }
    }
    @OnLongClick(R.id.weixinlogin)
    private boolean login(View view){
        return false;
    }

    @Override
    protected void onResume() {

        if (code!=null&&!code.equals("")){
            if (code.equals("fail")){
                code = "";
                if (dialog!=null){
                    dialog.dismiss();
                    Utils.showToastshort(LoginActivity.this,"授权失败!");
                }
            }else{
                MimiApplication.getInstanceHttp().send(HttpRequest.HttpMethod.GET, "https://api.weixin.qq.com/sns/oauth2/access_token?" +
                        "appid=" + ConstantWX.APP_ID +
                        "&secret=" + ConstantWX.APPSECRET +
                        "&code=" + code +
                        "&grant_type=authorization_code", new RequestCallBack<String>() {
                    @Override
                    public void onSuccess(ResponseInfo<String> responseInfo) {
                        try {
                            JSONObject ob = new JSONObject(responseInfo.result);
                            final String access_token = ob.getString("access_token");
                            final String openid = ob.getString("openid");
                            MimiApplication.getInstanceHttp().send(HttpRequest.HttpMethod.GET, "https://api.weixin.qq.com/sns/userinfo?" +
                                    "access_token=" + access_token +
                                    "&openid=" + openid, new RequestCallBack<String>() {
                                @Override
                                public void onSuccess(ResponseInfo<String> responseInfo) {
                                    LoginActivity.code = "";
                                    concleWxMes(responseInfo.result);
                                }
                                @Override
                                public void onFailure(HttpException error, String msg) {
                                    if (dialog!=null){
                                        LoginActivity.code  = "";
                                        Utils.showToastshort(LoginActivity.this,"请检查网络！");
                                        dialog.dismiss();
                                    }
                                }
                            });
                        } catch (Exception e) {
                            if (dialog!=null){
                                dialog.dismiss();
                                LoginActivity.code  = "";
                                e.printStackTrace();
                                Utils.showToastshort(LoginActivity.this, "授权失败！");
                            }
                        }
                    }
                    @Override
                    public void onFailure(HttpException error, String msg) {
                        if (dialog!=null){
                            LoginActivity.code  = "";
                            Utils.showToastshort(LoginActivity.this,"请检查网络！");
                            dialog.dismiss();
                        }
                    }
                });
            }
        } else {
            if (dialog!=null){
                dialog.dismiss();
            }
        }

        super.onResume();
        MobclickAgent.onResume(this);
    }

    public void concleWxMes(String mes) {
        try {
            JSONObject object = new JSONObject(mes);
            String unionid = object.getString("unionid");//传到后台
            String img = object.getString("headimgurl");
            String name = object.getString("nickname");
            String openid = object.getString("openid");
            int sex = object.getInt("sex");
            login(unionid, openid, img, name, sex + "");
            Mylogger.d("object", object.toString());
        } catch (Exception e) {
            Utils.showToastshort(LoginActivity.this, "授权失败！");
            if (dialog != null) {
                dialog.dismiss();
            }
            e.printStackTrace();
        }
    }

    private void login(String unionid,String openid,String img,String name,String sex) {
        HttpUtils httpUtils = new HttpUtils();
        String timestamp = DateUtil.phpTime(System.currentTimeMillis());
        String unique_id = Utils.getDeviceId(this);
        String signature = DecriptUtil.SHA_1("mimixiche" + timestamp + unionid + unique_id);
        String url = URLS.DEFAULT_HOST + URLS.API_WX_LOGIN +
                "?unique_id=" + Utils.getDeviceId(this) +
                "&unionid=" + unionid +
                "&timestamp=" + timestamp +
                "&signature=" + signature;
        System.out.println("LoginActivity.login:"+url);
        RequestParams requestParams = new RequestParams();
        requestParams.addBodyParameter("wechat_login[unionid]",unionid);
        requestParams.addBodyParameter("wechat_login[openid]",openid);
        requestParams.addBodyParameter("wechat_login[headimgurl]",img);
        requestParams.addBodyParameter("wechat_login[nickname]",name);
        requestParams.addBodyParameter("wechat_login[sex]",sex);
        requestParams.addBodyParameter("device[unique_id]",unique_id);
        requestParams.addBodyParameter("device[device_type]", "Android");
        requestParams.addBodyParameter("device[device_name]", Utils.getDeviceName());
        requestParams.addBodyParameter("device[device_imei]",  Utils.getImeiStatus(this));
        requestParams.addBodyParameter("device[system_version]", Utils.getOS());
        requestParams.addBodyParameter("device[android_id]", Utils.getAndroidId(this));
        httpUtils.send(HttpRequest.HttpMethod.POST, url, requestParams, new RequestCallBack<Object>() {
            @Override
            public void onSuccess(ResponseInfo<Object> responseInfo) {
                try {
                    JSONObject result = new JSONObject(responseInfo.result.toString());
                    if (result.getInt("rt") == 1) {
                        ACache cache = MimiApplication.getCache();
                        String appid = result.getString("appid");
                        String appsecret = result.getString("appsecret");
                        String access_token = result.getString("access_token");
                        int expires_in = result.getInt("expires_in");
                        cache.put("access_token", access_token, expires_in - 5 * 24 * 60 * 60);//精度为秒；
                        cache.put("access_token_OLD", access_token);
                        cache.put("appid",appid);
                        cache.put("appsecret", appsecret);
                        ConstantVariable.appid = appid;
                        ConstantVariable.appsecret = appsecret;
                        dialog.dismiss();
                        Utils.startActivity(LoginActivity.this,MainActivity.class);
                        finish();
                    } else {
                        int error_code = result.getInt("error_code");
                        String error_message = result.getString("error_message");
                        Utils.showToastshort(LoginActivity.this,""+error_message);
                    }
                }catch (Exception e){
                    Utils.showToastshort(LoginActivity.this,"登录失败");
                }
                dialog.dismiss();
            }
            @Override
            public void onFailure(HttpException error, String msg) {
                Utils.showToastshort(LoginActivity.this,"登录失败");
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
