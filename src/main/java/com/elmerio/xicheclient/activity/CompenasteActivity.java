/*
 * A form for requesting a refund on a shop card. It shows the shop name, the card balance and the
 * refund amount, then sends a reason and a contact number. The card must arrive as the usercard
 * extra; without it the screen toasts and closes before any view is filled. Submitting checks that
 * both fields are filled and that the number is well formed. It then posts them through guarantee,
 * and on success opens OpinionSuccessActivity and closes.
 */
package com.elmerio.xicheclient.activity;

import android.content.Context;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.elmerio.xicheclient.R;
import com.elmerio.xicheclient.bean.UserCard;
import com.elmerio.xicheclient.constant.URLS;
import com.elmerio.xicheclient.inter.HttpRequestCallBack;
import com.elmerio.xicheclient.inter.OnResultCallBack;
import com.elmerio.xicheclient.utils.HttpUtil;
import com.elmerio.xicheclient.utils.StringUtils;
import com.elmerio.xicheclient.utils.Utils;
import com.umeng.analytics.MobclickAgent;

import java.util.HashMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class CompenasteActivity extends BaseActivity {
    //商家名称
    @ViewInject(R.id.tv_compenaste_shop)
    private TextView tv_compenaste_shop;
    //退款金额
    @ViewInject(R.id.tv_compenaste_money)
    private TextView tv_compenaste_money;
    //剩余金额
    @ViewInject(R.id.tv_compenaste_balance)
    private TextView tv_compenaste_balance;
    //手机号码
    @ViewInject(R.id.et_compenaste_phone)
    private EditText et_compenaste_phone;
    //退卡原因
    @ViewInject(R.id.et_suggest)
    private EditText et_suggest;
    //底部提示
    @ViewInject(R.id.tv_hite)
    private TextView tv_hite;
    @ViewInject(R.id.tv_top_title)
    private TextView tv_top_title;
    //车店卡信息
    private UserCard userCard;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.compensate_activity);
        ViewUtils.inject(this);
        userCard = getIntent().getParcelableExtra("usercard");

        // Returning here keeps init and controlView from reading a null card.
        if (userCard == null) {
            Utils.showToastshort(this, "哎呀出问题了");
            finish();
            return;
        }
        init();
        controlView();
    }

    private void init() {
        tv_compenaste_shop.setText(userCard.getShop_card().getShop().getName());
        tv_compenaste_balance.setText("￥" + userCard.getBalance());
        // Shows 90% of the balance, capped at ￥500. A balance of 300 shows ￥270.0. A balance of
        // 600 gives 540, which is over the cap, so ￥500 is shown.
        if (((userCard.getBalance() * 90.0F) / 100.0F) > 500.0F) {
            tv_compenaste_money.setText("￥500");
        } else {
            tv_compenaste_money.setText("￥" + ((userCard.getBalance() * 90.0F) / 100.0F));
        }
        initcontrolView();
    }

    private void controlView() {
        et_suggest.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start,
                                          int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start,
                                      int before, int count) {
                // Recomputed on every edit as 100 minus the text length. For example, 30
                // characters typed shows 70.
                tv_hite.setText("还可输入" + (100 - s.length()) + "字");
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });
    }

    private void initcontrolView() {
        tv_top_title.setText("申请原因");
    }

    @OnClick(R.id.tv_compenaste_commit)
    private void commit(View view) {
        //获取退卡原因内容
        String suggest = et_suggest.getText().toString();
        //手机号码
        String compenaste_phone = et_compenaste_phone.getText().toString();

        // Neither field is trimmed, so a number with surrounding spaces fails the pattern below.
        if (StringUtils.isBlank(suggest)
                || StringUtils.isBlank(compenaste_phone)) {
            Utils.showToastshort(this, "请填写完整的信息");
        } else {
            String regExpmobile = "^1\\d{10}$";
            Pattern patternmobile = Pattern.compile(regExpmobile);
            Matcher mobileboolean = patternmobile.matcher(compenaste_phone);
            if (!mobileboolean.find()) {
                Utils.showToastshort(this, "请输入正确的手机号");
            } else {
                // The text is read from the fields again rather than taken from the locals; both
                // hold the same untrimmed values.
                guarantee(CompenasteActivity.this, userCard.get_id(), et_suggest.getText().toString(), et_compenaste_phone.getText().toString(), new OnResultCallBack() {
                    @Override
                    public void onSuccess(Object object) {
                        Utils.startActivity(CompenasteActivity.this, OpinionSuccessActivity.class);
                        Utils.showToastshort(CompenasteActivity.this, "提交成功");
                        finish();
                    }

                    @Override
                    public void onFailure(int error_code) {

                    }
                });
            }
        }
    }

    @OnClick(R.id.rl_ico_backarrow)
    private void back(View view) {
        onBackPressed();
    }

    @Override
    public void onBackPressed() {
        finish();
        super.onBackPressed();
    }

    @Override
    public void onResume() {
        super.onResume();
        MobclickAgent.onResume(this);
    }

    @Override
    public void onPause() {
        super.onPause();
        MobclickAgent.onPause(this);
    }

    /**
     * Sends the card id as a query parameter, and the reason and mobile in the POST body, to the
     * refund endpoint. Only success is passed on to callBack.
     */
    private void guarantee(Context context, String user_card_id, String reason, String mobile, final OnResultCallBack callBack) {
        HashMap<String, String> getParams = new HashMap<>();
        getParams.put("user_card_id", user_card_id);

        HashMap<String, Object> postParams = new HashMap<>();
        postParams.put("reason", reason);
        postParams.put("mobile", mobile);

        HttpUtil.post(context, URLS.API_GUARANTEE, getParams, postParams, new HttpRequestCallBack() {
            @Override
            public void onSuccess(Object o) {
                callBack.onSuccess(o);
            }

            @Override
            public void onFailure(int error_code, String error_message) {

            }
        });
    }
}
