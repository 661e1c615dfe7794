/*
 * Shows one coupon passed in the intent under "coupon". For promotion types other than 1 and 2 it
 * also shows a QR code and polls the server until the coupon is used. onCreate picks the layout
 * and a branch of initcontrolView by promotion type, and the number of strings passed in, not
 * their contents, picks that branch. Only the QR branch sets needCheckCouponUsed, which gates
 * getCouponById; the handler and onPush both re-enter that method, and onDestroy clears the flag
 * to end the loop.
 */
package com.elmerio.xicheclient.activity;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Html;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.elmerio.xicheclient.R;
import com.elmerio.xicheclient.bean.Coupon;
import com.elmerio.xicheclient.constant.URLS;
import com.elmerio.xicheclient.inter.HttpRequestCallBack;
import com.elmerio.xicheclient.inter.PushMessageCallBack;
import com.elmerio.xicheclient.receiver.PushMessageReceiver;
import com.elmerio.xicheclient.utils.AnimUtil;
import com.elmerio.xicheclient.utils.BitmapUtils;
import com.elmerio.xicheclient.utils.DateUtil;
import com.elmerio.xicheclient.utils.HttpUtil;
import com.elmerio.xicheclient.utils.Utils;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class UseCouponsActivity extends BaseActivity implements PushMessageCallBack {
    @ViewInject(R.id.tv_top_title)
    private TextView tv_top_title;
    @ViewInject(R.id.iv_coupons_2code)
    private ImageView iv_coupons_2code;
    @ViewInject(R.id.tv_use_shop_discount)
    private TextView tv_use_shop_discount;
    @ViewInject(R.id.tv_use_shop1)
    private TextView tv_use_shop1;
    @ViewInject(R.id.tv_coupons_money1)
    private TextView tv_coupons_money1;

    @ViewInject(R.id.tv_use_miamoney)
    private TextView tv_use_miamoney;
    @ViewInject(R.id.tv_use_miamoney1)
    private TextView tv_use_miamoney1;
    @ViewInject(R.id.tv_use_limit)
    private TextView tv_use_limit;

    @ViewInject(R.id.tv_use_noshop1)
    private TextView tv_use_noshop1;
    @ViewInject(R.id.tv_use_maxmoney1)
    private TextView tv_use_maxmoney1;

    @ViewInject(R.id.ll_tishi)
    private LinearLayout ll_tishi;
    @ViewInject(R.id.ll_tishi1)
    private LinearLayout ll_tishi1;

    /**
     * Set true only by the QR branch of initcontrolView and false in onDestroy, and read on every
     * getCouponById call, so a delayed retry that arrives after destroy sends no request.
     */
    private boolean needCheckCouponUsed;

    private Coupon coupon;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        coupon = getIntent().getParcelableExtra("coupon");

        // With no coupon extra the activity finishes before any layout is set, so no injected view
        // is touched.
        if (coupon != null) {
            // Types 1 and 2 share use_coupons_activity2 and any other value uses
            // use_coupons_activity1; inject must follow setContentView so the @ViewInject fields
            // bind to views in the chosen layout.
            switch (coupon.getPromotion_type()) {
                case 1:
                    setContentView(R.layout.use_coupons_activity2);
                    ViewUtils.inject(this);
                    init(1);
                    break;
                case 2:
                    setContentView(R.layout.use_coupons_activity2);
                    ViewUtils.inject(this);
                    init(2);
                    break;

                default:
                    setContentView(R.layout.use_coupons_activity1);
                    ViewUtils.inject(this);
                    init(3);
                    break;
            }

        } else {
            finish();
        }
    }

    /**
     * 初始化页面 type为类型
     */
    private void init(int tpye) {
        tv_top_title.setText("我的优惠券");
        // Turns the type into a vararg count: promotion type 5 reaches init(3), then
        // initcontrolView("", "", ""), whose length 3 falls into that method's default QR branch.
        switch (tpye) {
            case 1:
                initcontrolView("");
                break;
            case 2:
                initcontrolView("", "");
                break;
            default:
                initcontrolView("", "", "");
                break;
        }

    }

    /**
     * Branches on stringExtra.length: 1 shows a money coupon, 2 a discount coupon, and any other
     * count shows the QR code with its usage guide and starts polling.
     */
    private void initcontrolView(String... stringExtra) {

        // Suitable cases 2 and 3 need a non-null post shop; any value other than 1 to 3 leaves the
        // scope note empty.
        String size = "";
        switch (coupon.getSuitable_case()) {
            case 1:
                size = "(适用于所有商户)";
                break;
            case 2:
                size = "(仅限于" + coupon.getPost_shop().getName() + ")";
                break;
            case 3:
                size = "(可用于" + coupon.getPost_shop().getName() + ")";
                break;
        }
        switch (stringExtra.length) {
            default:
                // The QR code is drawn 192 dp square, converted to pixels; if building the bitmap
                // fails, the error is only logged and the image view is left unchanged.
                String url =
                        "http://wx.example/wx/qrcode/regonize?type=use_coupon&coupon_id=" + coupon.get_id() + "&consume_code=" + coupon.getConsume_code();
                Bitmap bitmap = null;
                try {
                    bitmap = BitmapUtils.Create2DCode(url, null, Utils.dip2px(this, 192f), Utils.dip2px(this, 192f));
                } catch (Exception e) {
                    e.printStackTrace();
                }

                if (bitmap != null) {
                    iv_coupons_2code.setImageBitmap(bitmap);
                }
                String str = "";
                String substring = "";

                // The guide counts as present only when the list is non-null, non-empty and its
                // first entry is not empty; otherwise the tips layout is hidden and an empty
                // string is rendered.
                if (coupon.getGuide() != null && !coupon.getGuide().isEmpty()
                        && !"".equals(coupon.getGuide().get(0))) {
                    int i = 1;
                    for (String string : coupon.getGuide()) {
                        str += "<BR>" + (i++) + "." + string + "<br/>";
                    }
                    // Every entry ends with the five characters "<br/>", so cutting five removes
                    // only the last one: guide ["a","b"] builds "<BR>1.a<br/><BR>2.b<br/>" and
                    // becomes "<BR>1.a<br/><BR>2.b".
                    substring = str.substring(0, str.length() - 5);
                } else {
                    ll_tishi1.setVisibility(View.GONE);
                }
                tv_use_miamoney.setText(Html.fromHtml(substring));
                // Must be set before the first call, because getCouponById sends nothing while the
                // flag is false.
                needCheckCouponUsed = true;
                getCouponById();
                break;
            case 1:
                tv_use_shop_discount.setText(size);
                String money = "￥" + coupon.getValue();
                // "￥12.0" splits into ["￥12","0"] and shows "￥12"; "￥12.5" is kept as is because
                // its fraction is not all zeros.
                String[] nums = money.split("\\.");
                if (nums.length > 1) {
                    if (nums[1].matches("0+")) {
                        money = nums[0];
                    }
                }
                tv_coupons_money1.setText(money);
                // A least price of 0 shows no limit; otherwise the price is truncated to int, so
                // 49.9 is shown as 49.
                if (coupon.getLeast_price() != 0) {
                    tv_use_limit.setText("(满￥" + (int) coupon.getLeast_price() + "可用)");
                }
                String str1 = "";
                String substring1 = "";
                if (coupon.getGuide() != null && !coupon.getGuide().isEmpty()
                        && !"".equals(coupon.getGuide().get(0))) {
                    int i = 1;
                    for (String string : coupon.getGuide()) {
                        str1 += "<br>" + (i++) + "." + string + "<br/>";
                    }
                    substring1 = str1.substring(0, str1.length() - 5);
                } else {
                    ll_tishi.setVisibility(View.GONE);
                }
                tv_use_miamoney1.setText(Html.fromHtml(substring1));
                break;
            case 2:
                tv_use_shop_discount.setText(size);
                String money1 = DateUtil.getDiscount(coupon.getDiscount()) + "折";
                if (money1.contains(".")) {
                    money1 = DateUtil.getDiscount(coupon.getDiscount()) + "折";
                }
                tv_coupons_money1.setText(money1);
                // A max value of -1 shows no cap text; any other value, 0 included, is displayed.
                if (coupon.getMax_value() != -1) {
                    tv_use_limit.setText("(最多折扣金额￥" + coupon.getMax_value() + ")");
                }
                String str2 = "";
                String substring2 = "";
                if (coupon.getGuide() != null && !coupon.getGuide().isEmpty()
                        && !"".equals(coupon.getGuide().get(0))) {
                    int i = 1;
                    for (String string : coupon.getGuide()) {
                        str2 += "<BR>" + (i++) + "." + string + "<br/>";
                    }
                    substring2 = str2.substring(0, str2.length() - 5);
                } else {
                    ll_tishi.setVisibility(View.GONE);
                }
                tv_use_miamoney1.setText(Html.fromHtml(substring2));
                break;


        }
    }

    @OnClick(R.id.iv_top_back)
    private void back(View view) {
        onBackPressed();
    }

    @Override
    public void onBackPressed() {
        finish();
        super.onBackPressed();
    }


    @OnClick(R.id.rl_tr_coupons)
    private void rl_tr_coupons(View view) {
        // Suitable case 2 opens the post shop's detail screen by shop id; every other case opens
        // MainActivity with "shop" set to 1.
        switch (coupon.getSuitable_case()) {
            case 2:
                Utils.startActivity(this, ShopDetailActivity.class, "shop_id", coupon.getPost_shop().get_id());
                break;

            default:
                Utils.startActivity(this, MainActivity.class, "shop", 1);
                break;
        }

    }


    /**
     * Only message 1 is handled, and it re-runs getCouponById on the thread that created the
     * activity.
     */
    Handler handler = new Handler() {
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 1:
                    getCouponById();
                    break;
            }
        }
    };

    /**
     * Polls while needCheckCouponUsed is true. Every reply that is not "used", and every parse
     * error, schedules another check in 6 s, and so does a network failure.
     */
    private synchronized void getCouponById() {
        if (needCheckCouponUsed) {
            HashMap<String, String> params = new HashMap<String, String>();
            // Asks for a single coupon by id, at offset 0 with count 1, so only the first list
            // element is checked.
            params.put("coupon_id", coupon.get_id());
            params.put("from", "0");
            params.put("count", "1");
            HttpUtil.get(this, URLS.API_COUPONS, params, new HttpRequestCallBack() {
                public void onSuccess(Object object) {
                    try {
                        Gson gson = new Gson();
                        JSONObject result = (JSONObject) object;
                        JSONArray couponJson = result.getJSONArray("coupons");
                        List<Coupon> couponList = gson.fromJson(couponJson.toString(), new TypeToken<ArrayList<Coupon>>() {
                        }.getType());
                        // Status 10 counts as used: a new Coupon is given the fetched one through
                        // saveCoupon, the used screen opens and this activity finishes. A null or
                        // empty list is treated as not used and schedules another check.
                        if (couponList != null && !couponList.isEmpty() && couponList.get(0).getStatus() == 10) {
                            Coupon coupon1 = new Coupon();
                            coupon1.saveCoupon(couponList.get(0));
                            Intent intent = new Intent(UseCouponsActivity.this, CouponUsedActivity.class);
                            startActivity(intent);
                            AnimUtil.leftOut(UseCouponsActivity.this);
                            finish();
                        } else {
                            handler.sendEmptyMessageDelayed(1, 6000);
                        }
                    } catch (Exception e) {
                        handler.sendEmptyMessageDelayed(1, 6000);
                        e.printStackTrace();
                    }
                }

                public void onFailure(int error_code, String error_message) {
                    handler.sendEmptyMessageDelayed(1, 6000);
                }
            });
        }
    }

    @Override
    public void onPush(String message) {
        // A matching push only shortens the wait. When e is "capp_coupon_used" and eid equals this
        // coupon's id, the coupon is checked at once. Malformed JSON or missing keys are only
        // logged, and for types 1 and 2 the flag is false, so no request is sent.
        try {
            JSONObject result = new JSONObject(message);
            String e = result.getString("e");
            if ("capp_coupon_used".equals(e)) {
                String eid = result.getString("eid");
                if (coupon.get_id().equals(eid)) {
                    getCouponById();
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void onDestroy() {
        // Messages already queued on the handler still run after this, but getCouponById then
        // returns without sending a request.
        needCheckCouponUsed = false;
        super.onDestroy();
    }

    @Override
    public void onResume() {
        // onPause sets the callback back to null, so this activity receives pushes only while it
        // is resumed.
        PushMessageReceiver.setPushMessageReceiver(this);
        super.onResume();
        MobclickAgent.onResume(this);
    }

    @Override
    public void onPause() {
        PushMessageReceiver.setPushMessageReceiver(null);
        super.onPause();
        MobclickAgent.onPause(this);
    }

}
