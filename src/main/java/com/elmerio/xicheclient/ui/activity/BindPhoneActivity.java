/*
 * Lets the user bind a mobile number. A signed GET asks the server for a verification code, then
 * the number and code are sent to the bind endpoint through HttpUtil. On a successful bind the
 * activity returns RESULT_OK with the number in the "mobile" extra and finishes. Both actions
 * first check the number against the same 11-digit pattern. Views are injected by ViewUtils in
 * onCreate before init sets them up, and Umeng analytics is told of each resume and pause.
 */
package com.elmerio.xicheclient.ui.activity;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.elmerio.xicheclient.R;
import com.elmerio.xicheclient.constant.URLS;
import com.elmerio.xicheclient.inter.HttpRequestCallBack;
import com.elmerio.xicheclient.ui.view.TouchButton;
import com.elmerio.xicheclient.utils.DateUtil;
import com.elmerio.xicheclient.utils.DecriptUtil;
import com.elmerio.xicheclient.utils.DialogUtil;
import com.elmerio.xicheclient.utils.HttpUtil;
import com.elmerio.xicheclient.utils.Sputil;
import com.elmerio.xicheclient.utils.StringUtils;
import com.elmerio.xicheclient.utils.TimeCountUtil;
import com.elmerio.xicheclient.utils.Utils;
import com.umeng.analytics.MobclickAgent;

import java.util.HashMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONException;
import org.json.JSONObject;

public class BindPhoneActivity extends BaseActivity {

    @ViewInject(R.id.tv_top_title)
    private TextView tv_top_title;

    @ViewInject(R.id.et_phoneloginmsg)
    private EditText et_phoneloginmsg;

    @ViewInject(R.id.et_erificationcode)
    private EditText et_erificationcode;

    @ViewInject(R.id.bt_erification_code)
    private Button bt_erification_code;

    @ViewInject(R.id.bt_login_button)
    private TouchButton bt_login_button;


    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {

            }
        }

        ;
    };

    private final static int TIME_SS = 1;
    /**
     * Wait dialog for binding, created in init; the code request uses its own local dialog.
     */
    private Dialog dialog;
    /**
     * Client used only for the verification code request; the bind request goes through HttpUtil
     * instead.
     */
    private HttpUtils httpUtils;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.bind_phone_activity);
        // Must run before init, which sets text on the injected views.
        ViewUtils.inject(this);
        init();
    }

    private void init() {
        bt_login_button.setText("绑定手机");
        tv_top_title.setText("绑定手机号");
        httpUtils = new HttpUtils();
        dialog = DialogUtil.getWaitDialog(this, "正在绑定");
    }


    @OnClick(R.id.bt_login_button)
    private void login_button(View view) {
        final String mobile = et_phoneloginmsg.getText().toString().trim();
        String verifycode = et_erificationcode.getText().toString().trim();
        // Checks run in order: blank number, number format, blank code. The first failure marks
        // that field's hint or shows a toast, and nothing is sent.
        if (StringUtils.isBlank(mobile)) {
            et_phoneloginmsg.setHint("请输入您的手机号!");
            et_phoneloginmsg.setHintTextColor(getResources().getColor(R.color.col_ff7300));
            return;
        }

        // Requires a 1 followed by exactly 10 digits, so "13800000000" passes while a 10-digit
        // number or one starting with 2 fails; the anchors make find() match the whole string.
        String regExpmobile = "^1\\d{10}$";
        Pattern patternmobile = Pattern.compile(regExpmobile);
        Matcher mobileboolean = patternmobile.matcher(mobile);
        if (!mobileboolean.find()) {
            Utils.showToastshort(BindPhoneActivity.this, "请输入正确的手机号");
            return;
        }
        if (StringUtils.isBlank(verifycode)) {
            et_erificationcode.setHint("请输入验证码!");
            et_erificationcode.setHintTextColor(getResources().getColor(R.color.col_ff7300));
            return;
        }
        // Shown only after validation, and dismissed in both callbacks.
        dialog.show();

        HashMap<String, String> params = new HashMap<>();
        params.put("mobile", mobile);
        params.put("verifycode", verifycode);

        HttpUtil.get(this, URLS.CAPP_BIND_MOBILE, params, new HttpRequestCallBack() {
            @Override
            public void onSuccess(Object o) {
                // Returns the number to the calling activity through setResult before finishing.
                dialog.dismiss();
                Intent data = new Intent();
                data.putExtra("mobile", mobile);
                setResult(RESULT_OK, data);
                finish();

            }

            @Override
            public void onFailure(int error_code, String error_message) {
                // Failure only closes the dialog, and the screen stays open for another attempt.
                dialog.dismiss();
            }
        });
    }

    /**
     * 获取验证码
     */
    @OnClick(R.id.bt_erification_code)
    private void bt_erification_code(View view) {
        // This local dialog hides the field of the same name; it is created before validation but
        // shown only once the number passes.
        final Dialog dialog = DialogUtil.getWaitDialog(this, "获取中");
        final String mobile = et_phoneloginmsg.getText().toString().trim();
        if (StringUtils.isBlank(mobile)) {
            et_phoneloginmsg.setHint("请输入您的手机号!");
            et_phoneloginmsg.setHintTextColor(getResources().getColor(R.color.col_ff7300));
            return;
        }
        String regExp = "^1\\d{10}$";
        Pattern pattern = Pattern.compile(regExp);
        Matcher m = pattern.matcher(mobile);
        if (!m.find()) {
            Utils.showToastshort(BindPhoneActivity.this, "请输入正确的手机号");
            return;
        }
        // The same timestamp is used in the signature input and sent as a query parameter.
        final String timestamp = DateUtil.phpTime(System.currentTimeMillis());
        // The signature input is a fixed prefix, then the number, then the timestamp, in that
        // order, passed through DecriptUtil.SHA_1.
        String signature = "SIGNATURE_SALT_PLACEHOLDER" + mobile + timestamp;
        signature = DecriptUtil.SHA_1(signature);
        // The host is the "defaulthost" preference when it is non-blank, else URLS.DEFAULT_HOST;
        // the number is appended unencoded, and the digit-only check has already passed.
        String url = (StringUtils.isBlank(Sputil.getString(this, "defaulthost")) ? URLS.DEFAULT_HOST : Sputil.getString(this, "defaulthost")) + URLS.CAPP_SEND_MOBILE_VERIFYCODE + "?mobile=" + mobile + "&timestamp=" + timestamp + "&signature=" + signature;
        dialog.show();
        httpUtils.send(HttpRequest.HttpMethod.GET, url, new RequestCallBack<String>() {
            @Override
            public void onSuccess(ResponseInfo<String> responseInfo) {
                System.out.println("PhoneActivity.onSuccess" + responseInfo.result);
                JSONObject result = null;
                try {
                    result = new JSONObject(responseInfo.result);
                    // An rt of 1 counts as success; any other value, or a body that is not JSON,
                    // shows a failure toast.
                    int code = result.getInt("rt");
                    if (1 == code) {
                        dialog.dismiss();
                        // Starts a countdown on the code button with 60000 ms in total and 1000 ms
                        // steps.
                        TimeCountUtil timeCountUtil = new TimeCountUtil(60000, 1000, bt_erification_code, BindPhoneActivity.this);
                        timeCountUtil.start();
                        try {
                            // If the response carries a "code" field, it is filled into the code
                            // box; a missing field is only logged.
                            String codes = result.getString("code");
                            et_erificationcode.setText("" + codes);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }


                    } else {
                        dialog.dismiss();

                        Utils.showToastshort(BindPhoneActivity.this, "获取验证码失败");
                    }
                } catch (JSONException e) {
                    dialog.dismiss();
                    Utils.showToastshort(BindPhoneActivity.this, "获取验证码失败");
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure(HttpException error, String msg) {
                // Network errors close the dialog and ask the user to try again.
                dialog.dismiss();
                Utils.showToastshort(BindPhoneActivity.this, "网络有点问题,再次尝试");
            }
        });
    }
    @OnClick(R.id.ll_activity_top_back)
    private void back(View view){
        onBackPressed();
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }


    @Override
    public void onResume() {
        super.onResume();
        // Paired with MobclickAgent.onPause below, so analytics records each session on this
        // screen.
        MobclickAgent.onResume(this);
    }

    @Override
    public void onPause() {
        super.onPause();
        MobclickAgent.onPause(this);
    }
}
