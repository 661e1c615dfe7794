/*
 * Runs a mobile point-of-sale screen. The user builds an amount on an on-screen keypad, the screen
 * applies the highest-value coupon whose minimum price the amount meets, and a dialog then starts
 * an Alipay or WeChat payment. Keypad taps append to sb and rewrite ed_pos; its text watcher
 * re-parses trade_sum and re-picks betterCoupon and coupon_id, which pay_sum turns into the
 * displayed totals. Coupons come from DaoCoupon in onCreate and reach bestCoupons only through the
 * handler's DATASUCCESS message. A payment asks the server for an order and keeps order_id, hands
 * the returned parameters to the Alipay PayTask or the WeChat API, and confirms through
 * getOrderSuccess, either from the Alipay result message or from onResume reading
 * MimiApplication.payStauts. A confirmed order is saved as a TradeLog, the coupon is marked used
 * while the checkbox is on, and TransactionOkActivity replaces this screen.
 */
package com.elmerio.xicheclient.ui.activity;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.alipay.sdk.app.PayTask;
import com.google.gson.Gson;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.elmerio.xicheclient.R;
import com.elmerio.xicheclient.application.MimiApplication;
import com.elmerio.xicheclient.bean.Coupon;
import com.elmerio.xicheclient.bean.OrderParams;
import com.elmerio.xicheclient.bean.PayResult;
import com.elmerio.xicheclient.bean.TradeLog;
import com.elmerio.xicheclient.constant.ConstantVariable;
import com.elmerio.xicheclient.constant.ConstantWX;
import com.elmerio.xicheclient.dao.DaoCoupon;
import com.elmerio.xicheclient.dao.DaoTradelog;
import com.elmerio.xicheclient.inter.OnResultCallBack;
import com.elmerio.xicheclient.inter.OnResultPosCallBack;
import com.elmerio.xicheclient.utils.DPUtil;
import com.elmerio.xicheclient.utils.DialogUtil;
import com.elmerio.xicheclient.utils.Mylogger;
import com.elmerio.xicheclient.utils.StringUtils;
import com.elmerio.xicheclient.utils.Utils;
import com.tencent.mm.sdk.modelpay.PayReq;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.WXAPIFactory;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;

import org.json.JSONObject;

/**
 * @ClassName: MobilePOSActivity
 * @Description: 移动POS
 *
 */
public class MobilePOSActivity extends BaseActivity implements View.OnClickListener {


    @ViewInject(R.id.tv_top_title)
    private TextView tv_top_title;
    @ViewInject(R.id.tv_shopname)
    private TextView tv_shopname;

    /**
     * Display only. Focus is turned off in init, and each keypad change rewrites its text from sb.
     */
    @ViewInject(R.id.ed_pos)
    private EditText ed_pos;
    @ViewInject(R.id.rl_coupon_pos)
    private RelativeLayout rl_coupon_pos;//优惠区域

    @ViewInject(R.id.tv_pos_count)
    private TextView tv_pos_count;//有n张优惠券可用

    @ViewInject(R.id.tv_money)
    private TextView tv_money;//实付金额数

    @ViewInject(R.id.tv_pay_sum)
    private TextView tv_pay_sum;//实付金额

    @ViewInject(R.id.tv_pos_coupon)
    private TextView tv_pos_coupon;//使用优惠

    @ViewInject(R.id.btn_0)
    private Button btn_0;

    @ViewInject(R.id.btn_1)
    private Button btn_1;

    @ViewInject(R.id.btn_2)
    private Button btn_2;

    @ViewInject(R.id.btn_3)
    private Button btn_3;

    @ViewInject(R.id.btn_4)
    private Button btn_4;

    @ViewInject(R.id.btn_5)
    private Button btn_5;

    @ViewInject(R.id.btn_6)
    private Button btn_6;

    @ViewInject(R.id.btn_7)
    private Button btn_7;

    @ViewInject(R.id.btn_8)
    private Button btn_8;

    @ViewInject(R.id.btn_9)
    private Button btn_9;

    @ViewInject(R.id.btn_point)
    private Button btn_point;

    @ViewInject(R.id.btn_delete)
    private LinearLayout btn_delete;

    @ViewInject(R.id.rl_enter)
    private RelativeLayout rl_enter;//确认按钮
    /**
     * Its checked state decides both the displayed discount and whether coupon_id is sent with the
     * order and later marked used.
     */
    @ViewInject(R.id.ck_coupon_pos)
    private CheckBox ck_coupon_pos;//优惠区域复选框
    /**
     * Holds the keypad characters and is the one source of the typed amount. ed_pos(String) caps
     * it at 7 characters.
     */
    private StringBuilder sb = new StringBuilder();
    /**
     * Set when a payment is launched from the pay-way dialog. onResume queries the order only
     * while this is true and clears it first, so one return from the payment app triggers one
     * query.
     */
    private boolean payStarted = false;//交易网络请求flag
    /**
     * These are message codes for handler: SDK_PAY_FLAG carries the Alipay result string and
     * DATASUCCESS the coupon list. REQUEST_COUPON is the request code for the coupon picker.
     */
    private static final int SDK_PAY_FLAG = 1;
    private static final int SDK_CHECK_FLAG = 2;
    private static final int DATASUCCESS = 3;
    private static final int REQUEST_COUPON = 4;
    // 微信支付参数
    private PayReq req;
    private IWXAPI msgApi;
    /**
     * Last amount parsed from ed_pos, reset to 0 when the field is blank. The coupon filters and
     * the displayed totals all read it.
     */
    private float trade_sum = 0f;//交易金额
    /**
     * Id of the coupon chosen for the current amount, or null when none applies. It is sent to the
     * server only while ck_coupon_pos is checked, and updateCoupon uses it after success.
     */
    private String coupon_id;//所用优惠券id
    private Activity activity;
    /**
     * Built once in onCreate from ConstantVariable.appid and the current time in milliseconds.
     * Every order request from this screen instance therefore sends the same value, as both
     * device_data_id and device_request_id.
     */
    private String device_request_id;

    /**
     * Set from the server's order reply before the payment SDK is called. While it is null,
     * getOrderSuccess only closes waitDialog.
     */
    private String order_id;

    /**
     * Filled from the launching intent and compared with each coupon's post shop id in
     * checkCoupon.
     */
    private String shop_id = "";
    private String shop_name = "";
    /**
     * payDialog covers the time from choosing a pay way until the SDK or server answers.
     * waitDialog covers the order confirmation query.
     */
    private Dialog payDialog;
    private Dialog waitDialog;

    /**
     * Coupon whose value is subtracted in the displayed totals. It is picked automatically as the
     * highest-value eligible coupon, or set by the coupon picker.
     */
    private Coupon betterCoupon = null;

    /**
     * ViewUtils.inject must run before init, because init uses the injected view fields.
     * getCoupondata runs first, but its list is delivered through a handler message, so it is
     * applied only after onCreate returns and the views are wired.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.mobile_pos_activity);
        ViewUtils.inject(this);

        activity = this;
        req = new PayReq();
        msgApi = WXAPIFactory.createWXAPI(this, ConstantWX.APP_ID);
        //生成device_request_id
        device_request_id = ConstantVariable.appid + System.currentTimeMillis();
        // getStringExtra returns null when an extra is missing, which replaces the empty-string
        // defaults of shop_id and shop_name.
        Intent intent = getIntent();
        shop_id = intent.getStringExtra("shop_id");
        shop_name = intent.getStringExtra("shop_name");
        // waitDialog cannot be cancelled by the user, so it stays up until getOrderSuccess or its
        // failure path closes it.
        payDialog = DialogUtil.getWaitDialog(this, "正在支付中");
        waitDialog = DialogUtil.getWaitDialog(this, "正在查询中");
        waitDialog.setCancelable(false);
        getCoupondata();
        init();
    }


    /**
     * @Title: init
     * @Description: 初始化
     * @return void 返回类型
     */
    private void init() {
        // Wires the amount watcher, the coupon checkbox and the keypad. Every digit button and
        // both action rows share this activity's onClick.
        tv_shopname.setText(shop_name);
        // Without focus the field takes no typing, so its text changes only through sb.
        ed_pos.setFocusable(false);
        ed_pos.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start, int before,
                                      int count) {

            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count,
                                          int after) {

            }

            // Runs after each rewrite of ed_pos by the keypad, so the coupon choice and the totals
            // follow every digit.
            @Override
            public void afterTextChanged(Editable s) {
                if (ed_pos.getText().toString() != null && !StringUtils.isBlank(ed_pos.getText().toString())) {

                    try {
                        trade_sum = Float.parseFloat(ed_pos.getText().toString());
                        // Example: with 50 typed and coupons (least price 30, value 5), (least 40,
                        // value 10) and (least 100, value 20), the first two are kept. Sorting
                        // puts value 10 first, so it becomes betterCoupon.
                        ArrayList<Coupon> bestCoupon = new ArrayList<>();
                        for (Coupon coupon : bestCoupons) {
                            if (trade_sum >= coupon.getLeast_price()) {
                                bestCoupon.add(coupon);
                            }
                        }
                        bastCoupon(bestCoupon);
                        // After bastCoupon the first entry has the highest value. coupon_id and
                        // betterCoupon are both set before pay_sum redraws the totals.
                        if (!bestCoupon.isEmpty()) {
                            coupon_id = bestCoupon.get(0).get_id();
                            betterCoupon = bestCoupon.get(0);
                            pay_sum(bestCoupon.get(0));
                        } else {
                            betterCoupon = null;
                            pay_sum(null);
                        }

                    } catch (NumberFormatException e) {
                        // A lone "." from pressing the point key first does not parse and lands
                        // here. trade_sum keeps its previous value.
                        Utils.showToastshort(activity, "您输入的金额不对");
                    }
                } else {
                    // The field was emptied by deleting: the total is cleared, trade_sum goes to
                    // 0, and checkCoupon restores the coupon count line. betterCoupon and
                    // coupon_id keep their values.
                    tv_money.setText("");
                    trade_sum = 0f;
                    checkCoupon(trade_sum, couponList);
                }
            }
        });
        // Toggling only redraws the totals, subtracting betterCoupon's value when checked and a
        // coupon exists. Whether coupon_id is sent is read from the checkbox again at payment
        // time.
        ck_coupon_pos.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView,
                                         boolean isChecked) {
                String pay_sum;
                String money;
                if (isChecked) {

                    if (betterCoupon != null) {
                        pay_sum = "实付金额" + StringUtils.isInt(trade_sum - betterCoupon.getValue(), 2) + "元";
                        money = "￥" + StringUtils.isInt(trade_sum - betterCoupon.getValue(), 2);
                    } else {
                        money = "￥" + StringUtils.isInt(trade_sum, 2);
                        pay_sum = "实付金额" + StringUtils.isInt(trade_sum, 2) + "元";
                    }

                } else {
                    money = "￥" + StringUtils.isInt(trade_sum, 2);
                    pay_sum = "实付金额" + StringUtils.isInt(trade_sum, 2) + "元";
                }
                if (trade_sum <= 0) {
                    money = "";
                }
                tv_pay_sum.setText(pay_sum);
                tv_money.setText(money);
            }
        });

        // All of these go to onClick, which switches on the view id.
        rl_coupon_pos.setOnClickListener(this);

        btn_point.setOnClickListener(this);

        btn_delete.setOnClickListener(this);

        rl_enter.setOnClickListener(this);
        btn_9.setOnClickListener(this);
        btn_8.setOnClickListener(this);
        btn_7.setOnClickListener(this);
        btn_6.setOnClickListener(this);
        btn_5.setOnClickListener(this);
        btn_4.setOnClickListener(this);
        btn_3.setOnClickListener(this);
        btn_2.setOnClickListener(this);
        btn_1.setOnClickListener(this);
        btn_0.setOnClickListener(this);
        initcontrolView();
    }

    /**
     * @Title: initcontrolView
     * @Description: 初始化操作视图
     * @return void 返回类型
     */
    private void initcontrolView() {
        // 隐藏系统键盘
        Utils.hideSystemSoftInput(this, ed_pos);
        // Returning false leaves touch handling to the EditText itself; typing is still blocked by
        // the focus setting in init.
        ed_pos.setOnTouchListener(new View.OnTouchListener() {

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // 返回为true 不可编辑，false可编辑
                return false;
            }
        });
        tv_top_title.setText("移动POS");
    }



    /**
     * Digit and point keys append through ed_pos(String) and delete trims sb. The enter row
     * validates the amount and opens the pay-way dialog, and the coupon row may toggle the
     * checkbox.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_1:
                ed_pos("1");
                break;
            case R.id.btn_2:
                ed_pos("2");
                break;
            case R.id.btn_3:
                ed_pos("3");
                break;
            case R.id.btn_4:
                ed_pos("4");
                break;
            case R.id.btn_5:
                ed_pos("5");
                break;
            case R.id.btn_6:
                ed_pos("6");
                break;
            case R.id.btn_7:
                ed_pos("7");
                break;
            case R.id.btn_8:
                ed_pos("8");
                break;
            case R.id.btn_9:
                ed_pos("9");
                break;
            // Only one decimal point is accepted. The check is made against sb, so a point already
            // typed blocks another.
            case R.id.btn_point:
                if (!sb.toString().contains(".")) {
                    ed_pos(".");
                }
                break;
            case R.id.btn_0:
                ed_pos("0");
                break;
            // Deleting on an empty sb leaves it empty and rewrites the empty field.
            case R.id.btn_delete:
                if (sb.length() > 0) {
                    sb.deleteCharAt(sb.length() - 1);
                }
                ed_pos.setText(sb.toString());
                ed_pos.setSelection(sb.length());
                break;
            // The amount is parsed again here rather than read from trade_sum, so text that never
            // parsed cannot reach payWay.
            case R.id.rl_enter://发起交易
                if (ed_pos.getText().toString() != null && !StringUtils.isBlank(ed_pos.getText().toString())) {

                    try {
                        trade_sum = Float.parseFloat(ed_pos.getText().toString());
                        // Zero amounts such as "0" or "0." are refused before any dialog opens.
                        if (trade_sum <= 0) {
                            Utils.showToastshort(activity, "请重新输入金额");
                            return;
                        }
                        payWay(trade_sum);
                    } catch (NumberFormatException e) {
                        Utils.showToastshort(activity, "您输入的金额不对");
                    }
                } else {
                    Utils.showToastshort(activity, "请输入金额");
                }


                break;
            // The row toggles the checkbox only while the checkbox is disabled. When it is
            // enabled, tapping the row does nothing here.
            case R.id.rl_coupon_pos://优惠区域
                if (!ck_coupon_pos.isEnabled()) {
                    if (ck_coupon_pos.isChecked()) {
                        ck_coupon_pos.setChecked(false);
                    } else {
                        ck_coupon_pos.setChecked(true);
                    }
                }

                break;

            default:
                break;
        }
    }

    /**
     * @param view
     * @return void 返回类型
     * @Title: back
     * @Description: 返回
     */
    @OnClick({R.id.iv_title_return})
    private void back(View view) {
        onBackPressed();
    }

    /**
     * @param view
     * @return void 返回类型
     * @Title: rl_pos_choice
     * @Description: 抵扣选择
     */
    @OnClick({R.id.rl_group_choice})
    private void rl_pos_choice(View view) {
        // Without a positive amount the toast is shown and no coupon screen opens.
        if(trade_sum<=0){
            Utils.showToastshort(activity, "请输入金额");
            return;
        }
        // Nothing opens while no coupons for this shop have been loaded.
        if (bestCoupons == null || bestCoupons.isEmpty()) {
            return;
        }
        // Same least-price filter as the text watcher, without sorting. The picker receives only
        // coupons the current amount qualifies for; if none qualify, nothing opens.
        ArrayList<Coupon> bestCoupon = new ArrayList<>();
        for (Coupon coupon : bestCoupons) {
            if (trade_sum >= coupon.getLeast_price()) {
                bestCoupon.add(coupon);
            }
        }
        if (!bestCoupon.isEmpty()) {
            //跳转到选择优惠券界面
            Intent intent = new Intent(activity, ChoiceCouponActivity.class);
            intent.putParcelableArrayListExtra("couponList", bestCoupon);
            startActivityForResult(intent, REQUEST_COUPON);
        }
    }

    /**
     * Handles the coupon picker's reply for REQUEST_COUPON; other request codes fall through the
     * switch.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        switch (requestCode) {
            case REQUEST_COUPON:
                // RESULT_OK expects the chosen coupon in the "coupon" extra. pay_sum then sets
                // coupon_id from it.
                if (resultCode == Activity.RESULT_OK) {
                    tv_pos_count.setVisibility(View.GONE);
                    Coupon coupon = data.getParcelableExtra("coupon");
                    betterCoupon = coupon;
                    pay_sum(coupon);
                } else if (resultCode == Activity.RESULT_CANCELED) {
                    betterCoupon = null;
                    coupon_id = null;
                    tv_pos_count.setVisibility(View.VISIBLE);
                    tv_pos_coupon.setVisibility(View.GONE);
                    tv_pay_sum.setVisibility(View.GONE);
                    pay_sum(null);
                } else if (resultCode == MimiApplication.RESULT_ON) {

                }
                break;
        }
    }

    // 按面值从大到小排序
    private void bastCoupon(List<Coupon> coupons) {
        // Sorts the given list in place by getValue, highest first, so callers read the best
        // coupon at index 0.
        Collections.sort(coupons, new Comparator<Coupon>() {

            @Override
            public int compare(Coupon lhs, Coupon rhs) {
                return lhs.getValue() > rhs.getValue() ? -1 : 1;
            }

        });
    }

    /**
     * @param coupon
     * @return void 返回类型
     * @Title: pay_sum
     * @Description: 计算实付
     */
    private void pay_sum(Coupon coupon) {
        // Redraws the totals for a coupon or for none. With a coupon, the discount line is shown
        // and the value is subtracted only while the checkbox is checked. Example: amount 50 and
        // coupon value 10 give 40 when checked and 50 when unchecked.
        tv_pos_count.setVisibility(View.GONE);
        tv_pos_coupon.setVisibility(View.VISIBLE);
        tv_pay_sum.setVisibility(View.VISIBLE);
        String pos_coupon = "";
        String money;
        String pay_sum = "";
        // With no coupon, coupon_id is cleared, and checkCoupon switches back to the count line,
        // undoing the visibility set above.
        if (coupon == null) {
            coupon_id = null;
            money = "￥" + StringUtils.isInt(trade_sum, 2);
            checkCoupon(trade_sum, couponList);
        } else {
            coupon_id = coupon.get_id();
            if (ck_coupon_pos.isChecked()) {
                money = "￥" + StringUtils.isInt(trade_sum - coupon.getValue(), 2);
                pay_sum = "实付金额" + StringUtils.isInt(trade_sum - coupon.getValue(), 2) + "元";
            } else {
                money = "￥" + StringUtils.isInt(trade_sum, 2);
                pay_sum = "实付金额" + StringUtils.isInt(trade_sum, 2) + "元";
            }

            pos_coupon = "现金优惠" + StringUtils.isInt(coupon.getValue(), 2) + "元";
        }
        if (trade_sum <= 0) {
            money = "";
        }
        tv_money.setText(money);
        tv_pos_coupon.setText(pos_coupon);
        tv_pay_sum.setText(pay_sum);
    }

    /**
     * @param value
     * @return void 返回类型
     * @Title: ed_pos
     * @Description: 动态输入
     */
    private void ed_pos(String value) {


        // Whether or not sb already has a point, a key is appended only while sb holds fewer than
        // 7 characters, so "1234.56" accepts no more keys. Each append rewrites the field and
        // moves the cursor to its end, which fires the amount watcher.
        if (sb.toString().contains(".")) {
            if (sb.length() < 7) {
                sb.append(value);
                ed_pos.setText(sb.toString());
                ed_pos.setSelection(sb.length());
            }
        } else {
            if (sb.length() < 7) {
                sb.append(value);
                ed_pos.setText(sb.toString());
                ed_pos.setSelection(sb.length());
            }
        }
    }

    /**
     * Every coupon returned by DaoCoupon, replaced when the DATASUCCESS message arrives.
     */
    private List<Coupon> couponList = new ArrayList<>();
    /**
     * Coupons for this shop, computed from couponList when it arrives. Readers apply the
     * amount-dependent least-price filter themselves.
     */
    private ArrayList<Coupon> bestCoupons = new ArrayList<>();//可用最佳优惠券集

    /**
     * @param trade_sum
     * @return ArrayList<Coupon> 返回类型
     * @Title: checkCoupon
     * @Description: 优惠券分类
     */
    private ArrayList<Coupon> checkCoupon(float trade_sum, List<Coupon> couponList) {
        // Keeps coupons with no post shop or whose post shop id equals shop_id, and shows their
        // count in tv_pos_count while hiding the discount and total lines. shop_id must be
        // non-null whenever a coupon has a post shop, since equals is called on it. Only the
        // DATASUCCESS call keeps the returned list; the other calls use it to reset the views and
        // the count text.
        tv_pos_count.setVisibility(View.VISIBLE);
        tv_pos_coupon.setVisibility(View.GONE);
        tv_pay_sum.setVisibility(View.GONE);
        ArrayList<Coupon> bestCoupon = new ArrayList<Coupon>();
        for (Coupon coupon : couponList) {

            if (coupon.getPost_shop() == null || shop_id.equals(coupon.getPost_shop().get_id()))
                bestCoupon.add(coupon);
            else if (coupon.getPost_shop() == null
                    || shop_id.equals(coupon.getPost_shop().get_id()) && trade_sum >= coupon.getLeast_price()) {
                bestCoupon.add(coupon);
            }
        }
        tv_pos_count.setText("您有" + bestCoupon.size() + "张现金券,输入付款金额后可抵价");
        return bestCoupon;
    }

    /**
     * @return void 返回类型
     * @Title: getCoupondata
     * @Description: 优惠券数据
     */
    private void getCoupondata() {
        // 本地数据读取
        DaoCoupon daoCoupon = new DaoCoupon();
        // The type and status arrays are passed to DaoCoupon as its query filter.
        int[] promotion_type = {6};
        int[] status = {1, 2};
        daoCoupon.getCoupon(promotion_type, status,
                new OnResultCallBack() {

                    @Override
                    public void onSuccess(Object object) {

                        // A null result becomes an empty list, so the handler and checkCoupon
                        // never iterate a null.
                        List<Coupon> couponList = (List<Coupon>) object;
                        if (couponList == null) {
                            couponList = new ArrayList<Coupon>();
                        }
                        // Posting to handler applies the list on the main thread, whatever thread
                        // the DAO answers on.
                        handler.obtainMessage(DATASUCCESS, couponList).sendToTarget();

                    }

                    @Override
                    public void onFailure(int error_code) {
                    }
                });
    }


    /**
     * @param trade_sum
     * @return void 返回类型
     * @Title: payWay
     * @Description: 支付方式弹窗
     */
    private void payWay(final float trade_sum) {

        // Shows the pay-way dialog. Its callback receives an Integer: 1 selects Alipay, any other
        // value WeChat. Both paths request a server order with the same parameters, keep order_id,
        // and pass the order parameters to the matching SDK.
        Dialog payWayDialog = DialogUtil.getPayDialog(this, new OnResultCallBack() {

            @Override
            public void onSuccess(Object object) {
                // payDialog is shown before the branch, so each path that ends early must dismiss
                // it, as the catch blocks, failure handlers and the missing-WeChat check do.
                payDialog.show();
                int rt = (Integer) object;
                if (rt == 1) {//支付宝支付
                    // Set so that the order is queried on return.
                    payStarted = true;
                    HashMap<String, String> params = new HashMap<String, String>();
                    params.put("shop_id", shop_id);
                    // The amount is sent as Float text, so 12.5f becomes "12.5" and 20f becomes
                    // "20.0".
                    params.put("trade_sum", trade_sum + "");
                    params.put("device_data_id", device_request_id);
                    params.put("device_request_id", device_request_id);
                    // coupon_id is added only while the checkbox is checked. It can still be null
                    // then, and HashMap stores the null value.
                    if (ck_coupon_pos.isChecked()) {
                        params.put("coupon_id", coupon_id);
                    }
                    DPUtil.alipayPos(activity, params, new OnResultPosCallBack() {

                        @Override
                        public void onSuccess(Object object) {
                            try {
                                JSONObject result = (JSONObject) object;
                                // order_id is stored before pay runs, so the later confirmation
                                // query knows which order to ask about.
                                order_id = result.getString("order_id");
                                String payInfo = result.getString("order_params");
                                Mylogger.v("payInfo", payInfo);
                                pay(payInfo);
                            } catch (Exception e) {
                                e.printStackTrace();
                                if (payDialog != null) {
                                    payDialog.dismiss();
                                }
                            }
                        }

                        @Override
                        public void onFailure(int error_code, String error_message) {
                            // Error 40014 triggers a confirmation query for the current order_id.
                            // If none is set yet, getOrderSuccess only closes waitDialog.
                            if (error_code == 40014) {
                                getOrderSuccess();
                            }
                            if (payDialog != null) {
                                payDialog.dismiss();
                            }
                        }
                    });

                } else {//微信支付

                    payStarted = true;
                    // Without WeChat installed, no order is requested and the payment dialog is
                    // closed. payStarted has already been set by this point.
                    if (!msgApi.isWXAppInstalled()) {
                        Utils.showToastshort(activity, "请安装微信");
                        payDialog.dismiss();
                    } else {
                        HashMap<String, String> params = new HashMap<String, String>();
                        params.put("shop_id", shop_id);
                        params.put("trade_sum", trade_sum + "");
                        params.put("device_data_id", device_request_id);
                        params.put("device_request_id", device_request_id);
                        if (ck_coupon_pos.isChecked()) {
                            params.put("coupon_id", coupon_id);
                        }
                        DPUtil.wxpayPos(activity, params, new OnResultPosCallBack() {

                            @Override
                            public void onSuccess(Object object) {
                                try {
                                    JSONObject result = (JSONObject) object;
                                    // Here order_params is a JSON object, not the string used for
                                    // Alipay, and Gson maps it onto OrderParams.
                                    JSONObject order_params = result.getJSONObject("order_params");
                                    order_id = result.getString("order_id");
                                    Gson gson = new Gson();
                                    OrderParams orderParams = gson.fromJson(order_params.toString(), OrderParams.class);
                                    Mylogger.v("payInfo", orderParams.toString());
                                    sendPayReq(orderParams);
                                } catch (Exception e) {
                                    e.printStackTrace();
                                    if (payDialog != null) {
                                        payDialog.dismiss();
                                    }
                                }
                            }

                            @Override
                            public void onFailure(int error_code, String error_message) {
                                if (error_code == 40014) {
                                    getOrderSuccess();
                                }
                                if (payDialog != null) {
                                    payDialog.dismiss();
                                }
                            }
                        });
                    }
                }
            }

            // A failure from the pay-way dialog does nothing; payDialog has not been shown at that
            // point.
            @Override
            public void onFailure(int error_code) {
            }
        });
        payWayDialog.show();
    }

    /**
     * @param payInfo
     * @return void 返回类型
     * @Title: pay
     * @Description: 调用支付宝
     */
    private void pay(final String payInfo) {
        // PayTask.pay blocks until the Alipay flow ends, so it runs on its own thread. The raw
        // result string comes back to the main thread as an SDK_PAY_FLAG message.
        Runnable payRunnable = new Runnable() {

            @Override
            public void run() {
                PayTask alipay = new PayTask(activity);
                // 得到交易结果
                String result = alipay.pay(payInfo);

                Message msg = new Message();
                msg.what = SDK_PAY_FLAG;
                msg.obj = result;
                handler.sendMessage(msg);
            }
        };
        Thread payThread = new Thread(payRunnable);
        payThread.start();
    }

    /**
     * @param orderParams
     * @return void 返回类型
     * @Title: sendPayReq
     * @Description: 调用微信
     */
    private void sendPayReq(OrderParams orderParams) {
        // Copies the server's order parameters into the shared PayReq, turning the timestamp into
        // text. No result returns here; onResume reads the outcome from MimiApplication.payStauts.
        req.appId = orderParams.getAppid();
        req.partnerId = orderParams.getPartnerid();
        req.prepayId = orderParams.getPrepayid();
        req.packageValue = orderParams.getPackages();
        req.nonceStr = orderParams.getNoncestr();
        req.timeStamp = String.valueOf(orderParams.getTimestamp());
        req.sign = orderParams.getSign();
        // The app id is registered with WeChat before each request is sent.
        msgApi.registerApp(ConstantWX.APP_ID);
        msgApi.sendReq(req);
    }

    /**
     * Created during construction on the main thread, so its messages are handled there and may
     * update views.
     */
    private Handler handler = new Handler() {
        @SuppressWarnings("unchecked")
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case SDK_PAY_FLAG: {
                    // PayResult parses the Alipay result string, and only its resultStatus decides
                    // which branch runs.
                    PayResult payResult = new PayResult((String) msg.obj);
                    String resultStatus = payResult.getResultStatus();
                    // 判断resultStatus 为9000则代表支付成功
                    if (TextUtils.equals(resultStatus, "9000")) {
                        // On success the order is confirmed with the server under waitDialog.
                        // payDialog is closed by onResume, which dismisses it in every branch.
                        waitDialog.show();
                        getOrderSuccess();
                    } else if (TextUtils.equals(resultStatus, "8000")) {
                        Utils.showToastshort(activity, "支付结果确认中");
                    } else {
                        Utils.showToastshort(activity, "支付失败");
                    }
                }
                break;
                case SDK_CHECK_FLAG: {
                    Utils.showToastshort(activity, "检查结果为：" + msg.obj);
                }
                break;
                // Stores the coupon list and derives bestCoupons with amount 0, which also resets
                // the count line.
                case DATASUCCESS:
                    couponList = (List<Coupon>) msg.obj;
                    bestCoupons = checkCoupon(0f, couponList);
                    break;
                default:
                    break;
            }
        }
    };

    /**
     * Runs when returning from a payment app, reading MimiApplication.payStauts as shared state.
     * -100 only closes payDialog; 0 closes it and, if this screen started a payment, confirms the
     * order; any other value closes it with a failure toast. The failure case and the confirmed 0
     * case set the status back to -100; a 0 seen without payStarted is left as it is.
     */
    @Override
    protected void onResume() {

        if (MimiApplication.payStauts == -100) {
            if (payDialog != null) {
                payDialog.dismiss();
            }
        } else if (MimiApplication.payStauts == 0) {
            if (payDialog != null) {
                payDialog.dismiss();
            }
            if (payStarted) {
                // Inside this branch payStarted is true, so this sets it to false and a later
                // resume does not query again.
                payStarted = payStarted ? false : true;
                waitDialog.show();
                getOrderSuccess();
                MimiApplication.payStauts = -100;
            }
        } else {
            if (payDialog != null) {
                payDialog.dismiss();
                Utils.showToastshort(activity, "支付失败");
            }
            MimiApplication.payStauts = -100;
        }
        super.onResume();
        // Pairs with MobclickAgent.onPause in onPause for Umeng session tracking.
        MobclickAgent.onResume(activity);
    }


    /**
     * @return void 返回类型
     * @Title: getOrderSuccess
     * @Description: 支付成功后调用服务器
     */
    private void getOrderSuccess() {

        // Asks the server whether order_id was paid. On success it resets the shared retry count,
        // saves the trade_log reply locally as a TradeLog, marks the coupon used if the checkbox
        // is on, and replaces this screen with TransactionOkActivity.
        if (order_id == null) {
            waitDialog.dismiss();
            return;
        }
        DPUtil.getOrderSuccess(this, order_id, new OnResultCallBack() {

            @Override
            public void onSuccess(Object object) {

                try {
                    // Reset first, so the next order starts its retries from 0.
                    MimiApplication.orderCheckCount = 0;
                    JSONObject result = (JSONObject) object;
                    Gson gson = new Gson();
                    // A reply without a trade_log object throws and ends in the catch, which only
                    // closes waitDialog.
                    JSONObject tradeJson = result.getJSONObject("trade_log");
                    TradeLog tradeLog = gson.fromJson(tradeJson.toString(), TradeLog.class);
                    DaoTradelog daoTradelog = new DaoTradelog();
                    daoTradelog.saveTradeLog(tradeLog);
                    Intent intentOk = new Intent(activity, TransactionOkActivity.class);
                    intentOk.putExtra("type", 0);
                    intentOk.putExtra("tradeLog", tradeLog);
                    // The checkbox is read again here, so its current state decides whether
                    // coupon_id is marked used.
                    if (ck_coupon_pos.isChecked()) {
                        updateCoupon();
                    }
                    finish();
                    activity.startActivity(intentOk);
                    waitDialog.dismiss();
                } catch (Exception e) {
                    e.printStackTrace();
                    waitDialog.dismiss();
                }
            }

            @Override
            public void onFailure(int error_code) {
                // Calls itself again while MimiApplication.orderCheckCount stays below
                // MimiApplication.payCount. After that the user is asked to retry, the wait dialog
                // is closed and the count starts again at 0.
                MimiApplication.orderCheckCount++;
                // With payCount at 3, the first two failures retry at once and the third shows the
                // toast. The count is a static field in MimiApplication, so it is shared across
                // the app.
                if (MimiApplication.orderCheckCount < MimiApplication.payCount) {
                    getOrderSuccess();
                } else {
                    Utils.showToastshort(activity, "请稍后再次点击支付尝试");
                    waitDialog.dismiss();
                    MimiApplication.orderCheckCount = 0;
                }
            }
        });

    }

    /**
     * 更新优惠券
     */
    private void updateCoupon() {
        // Marks coupon_id used in the local DaoCoupon store; a blank id does nothing.
        if (StringUtils.isBlank(coupon_id)) {
            return;
        }
        DaoCoupon daoCoupon = new DaoCoupon();
        daoCoupon.update(coupon_id, new OnResultCallBack() {

            @Override
            public void onSuccess(Object object) {
                Mylogger.d("updateCoupon", "ok");
            }

            @Override
            public void onFailure(int error_code) {
                // If the local update fails, pullHttpCoupons asks the server instead.
                pullHttpCoupons();
            }
        });
    }


    /**
     * @return void 返回类型
     * @Title: pullHttpCoupons
     * @Description: 拉取优惠券数据
     */
    private void pullHttpCoupons() {
        // Requests coupons from the server for coupon_id with 0 and 10 as the remaining arguments.
        // A successful reply is not used here; a failure shows a retry toast.
        DPUtil.getHttpCoupon(this, coupon_id, 0, 10, new OnResultCallBack() {

            @Override
            public void onSuccess(Object object) {
            }

            @Override
            public void onFailure(int error_code) {
                Utils.showToastshort(activity, "请稍后再次尝试");
            }
        });
    }

    /**
     * Both finish and the default back handling end this screen, and no result is set for the
     * caller.
     */
    @Override
    public void onBackPressed() {
        finish();
        super.onBackPressed();
    }

    @Override
    public void onPause() {
        super.onPause();
        MobclickAgent.onPause(this);
    }
}
