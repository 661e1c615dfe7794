/*
 * Shows a shop's businesses next to the user's cards for that shop and runs a trade for the one
 * the user picks. onCreate reads the business list, card list and shop from the Intent. initView
 * then either turns the screen into a buy-card prompt or fills the list adapter. The confirm
 * button passes the adapter's checked business-to-card map through the handler to controlTrade,
 * which checks the balance locally and sends an HTTP GET. On success, controlSuccess parses the
 * returned card and trade log, stores the card and opens the result screen. Tapping a list item
 * with a blank id loads the shop's "other business" and opens a separate screen for it.
 */
package com.elmerio.xicheclient.ui.activity;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.elmerio.xicheclient.R;
import com.elmerio.xicheclient.application.MimiApplication;
import com.elmerio.xicheclient.bean.Business;
import com.elmerio.xicheclient.bean.Created;
import com.elmerio.xicheclient.bean.TradeLog;
import com.elmerio.xicheclient.bean.UserCard;
import com.elmerio.xicheclient.cache.ACache;
import com.elmerio.xicheclient.constant.ConstantVariable;
import com.elmerio.xicheclient.constant.URLS;
import com.elmerio.xicheclient.dao.DaoUserCard;
import com.elmerio.xicheclient.inter.HttpRequestCallBack;
import com.elmerio.xicheclient.inter.OnResultCallBack;
import com.elmerio.xicheclient.ui.adapter.SelectBusinessAdapter;
import com.elmerio.xicheclient.utils.DPUtil;
import com.elmerio.xicheclient.utils.DialogUtil;
import com.elmerio.xicheclient.utils.HttpUtil;
import com.elmerio.xicheclient.utils.StringUtils;
import com.elmerio.xicheclient.utils.Utils;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

/**
 * @Description:选择业务
 */

public class SelectBusinessActivity extends BaseActivity implements AdapterView.OnItemClickListener {
    @ViewInject(R.id.tv_shopname)
    private TextView tv_shopname;
    @ViewInject(R.id.lv_selectbusiness)
    private ListView lv_selectbusiness;
    @ViewInject(R.id.tv_select)
    private TextView tv_select;
    @ViewInject(R.id.tv_prompt)
    private TextView tv_prompt;
    @ViewInject(R.id.view_top)
    private View view_top;
    @ViewInject(R.id.tv_top_title)
    private TextView tv_top_title;
    @ViewInject(R.id.bt_login_button)
    private Button bt_login_button;
    @ViewInject(R.id.iv_pos)
    private ImageView iv_pos;
    @ViewInject(R.id.iv_usecoupons)
    private ImageView iv_usecoupons;
    @ViewInject(R.id.iv_paynewcards)
    private ImageView iv_paynewcards;
    /**
     * Kept so the anonymous listeners and callbacks below can start activities, since inside them
     * this refers to the listener.
     */
    private Activity activity;
    private ArrayList<Business> businesses;
    private ArrayList<UserCard> userCards;
    private SelectBusinessAdapter adapter;
    /**
     * Sent as qrcode_id with every trade from this screen; onCreate fills it with a random
     * 10-character string when it is blank.
     */
    private String qrcode_id;
    private String shop_id, shop_name;
    /**
     * Set once in onCreate as the app id followed by the creation time in milliseconds, so every
     * trade request sent from this instance carries the same value.
     */
    private String device_request_id;
    /**
     * Message code posted by the confirm button and matched in the handler.
     */
    private final static int DATASUCCESS = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.select_business_activity);
        ViewUtils.inject(this);
        device_request_id = ConstantVariable.appid + System.currentTimeMillis();
        // A fresh instance starts with the field unset, so the random id is generated here on
        // creation.
        if (StringUtils.isBlank(qrcode_id))
            qrcode_id = StringUtils.getRandomString(10);
        // These extras may be absent; initView treats a null or empty business list as having
        // nothing to buy.
        businesses = getIntent().getParcelableArrayListExtra("businesses");
        userCards = getIntent().getParcelableArrayListExtra("userCards");
        shop_id = getIntent().getStringExtra("shop_id");
        shop_name = getIntent().getStringExtra("shop_name");
        // Must be assigned before initView, because the click listeners created there read it.
        activity = this;
        initView();
    }

    private void initView() {
        iv_pos.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(activity, MobilePOSActivity.class);
                intent.putExtra("shop_id", shop_id);
                intent.putExtra("shop_name", shop_name);
                startActivity(intent);
            }
        });
        iv_usecoupons.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Besides the Intent extra, the shop id is written to the shared cache under the
                // key shop_id, using the application's expiry time.
                ACache cache = MimiApplication.getCache();
                cache.put("shop_id", shop_id, MimiApplication.expiresTime);
                Intent intent = new Intent(activity, ScanCouponsActivity.class);
                intent.putExtra("shop_id", shop_id);
                startActivity(intent);
            }
        });
        iv_paynewcards.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Utils.startActivity(activity, ShopDetailActivity.class, "shop_id", shop_id);
            }
        });
        lv_selectbusiness.setFocusable(false);
        lv_selectbusiness.setOnItemClickListener(this);
        tv_shopname.setText(shop_name);
        tv_top_title.setText("选择业务");
        // With no businesses, the header, the heading and the list are hidden. The button becomes
        // a buy-card link and the low-balance prompt is shown; bt_tradelog tests the same
        // condition, so label and action stay in step.
        if (businesses == null || businesses.isEmpty()) {
            view_top.setVisibility(View.GONE);
            tv_select.setVisibility(View.GONE);
            bt_login_button.setText("前往购卡");
            lv_selectbusiness.setVisibility(View.GONE);
            tv_prompt.setText("您的余额不足,请前往该商户界面购卡");
        } else { // businesses != null
            bt_login_button.setText("确认交易");
            tv_prompt.setVisibility(View.GONE);
            // The adapter is null on the first call; refresh is only reached if initView runs
            // again on this instance.
            if (adapter == null) {
                adapter = new SelectBusinessAdapter(businesses, userCards, this);
                lv_selectbusiness.setAdapter(adapter);
            } else {
                adapter.refresh(businesses);
            }
        }
    }

    @OnClick(R.id.bt_login_button)
    private void bt_tradelog(View view) {
        if (businesses == null || businesses.isEmpty()) {//前往购卡
            Utils.startActivity(this, ShopDetailActivity.class, "shop_id", shop_id);
        } else { //交易
            // adapter is non-null here, because initView creates it whenever the list is
            // non-empty.
            if (adapter.isChecked()) {
                Map<Business, UserCard> businessUserCardMap = adapter
                        .checkedbusinessUserCardMap();
                // The trade is not started directly; it is queued to the handler, which picks the
                // business and card from the map.
                handler.obtainMessage(DATASUCCESS, businessUserCardMap)
                        .sendToTarget();
            } else {
                Utils.showToastshort(this, "请选择业务");
            }
        }
    }

    /**
     * For rechargeable cards (is_rechargeable == 1), the price is compared with the money balance:
     * a price of 30 against a balance of 25 shows the toast and stops. Other cards only need a
     * balance_quantity of at least 1, regardless of price.
     */
    private void controlTrade(final UserCard userCard, final Business business) {
        if (userCard.getShop_card().getIs_rechargeable() == 1) {
            if (business.getPrice() > userCard.getBalance()) {
                Utils.showToastshort(this, "余额不足");
                return;
            }
        } else {
            if (userCard.getBalance_quantity() <= 0) {
                Utils.showToastshort(this, "余额不足");
                return;
            }
        }
        // shop_id, qrcode_id, business_id, user_card_id, trade_sum, device_request_id
        String url = null;
        // A business whose description is "other_business" goes to the separate trade endpoint;
        // all others use CAPP_TRADE.
        if ("other_business".equals(business.getDescription())) {
            url = URLS.CAPP_TRADE_OTHERS;
        } else {
            url = URLS.CAPP_TRADE;
        }
        // The wait dialog is dismissed in both HTTP callbacks.
        final Dialog dialog = DialogUtil.getWaitDialog(this, "交易中");
        dialog.show();
        HashMap<String, String> params = new HashMap<String, String>();
        // The shop id sent is taken from the card's shop, not from the shop_id extra.
        params.put("shop_id", userCard.getShop_card().getShop().get_id());
        params.put("qrcode_id", qrcode_id);
        params.put("business_id", business.get_id());
        params.put("user_card_id", userCard.get_id());
        params.put("trade_sum", business.getPrice() + "");
        params.put("business_name", business.getName());
        params.put("device_request_id", device_request_id);
        HttpUtil.get(this, url, params, new HttpRequestCallBack() {

            @Override
            public void onSuccess(Object o) {
                dialog.dismiss();
                controlSuccess(o);
            }

            @Override
            public void onFailure(int error_code, String error_message) {
                DaoUserCard daoUserCard = new DaoUserCard();
                dialog.dismiss();
                if (error_code == 40014) {
                    // The result screen opens only when the DAO reports that the card was updated.
                    if (daoUserCard.updateUserCard(userCard)) {
                        Intent intent = new Intent(activity, TransactionOkActivity.class);
                        intent.putExtra("type", 0);
                        TradeLog tradeLog = new TradeLog();
                        tradeLog.setSummary(business.getName());
                        if (userCard.getShop_card().getIs_rechargeable() == 1) {
                            tradeLog.setTrade_sum(business.getPrice());
                        } else {
                            tradeLog.setQuantity_sum(1);
                        }
                        Created created = new Created();
                        created.setSec(System.currentTimeMillis() / 1000);
                        tradeLog.setCreated(created);
                        intent.putExtra("tradeLog", tradeLog);
                        startActivity(intent);
                    }
                }
            }
        });
    }

    /**
     * 交易成功
     *
     * @param o
     */
    private void controlSuccess(final Object o) {
        // The response text must be a JSON object with user_card and trade_log objects. A missing
        // key or a parse error is caught and printed, and no screen opens.
        DaoUserCard daoUserCard = new DaoUserCard();
        try {
            Gson gson = new Gson();
            JSONObject result = new JSONObject(o.toString());
            UserCard us = gson.fromJson(result.getJSONObject("user_card").toString(), UserCard.class);
            TradeLog tradeLog = gson.fromJson(result.getJSONObject("trade_log").toString(), TradeLog.class);
            // The trade log is given the shop_card from the returned card before it is handed to
            // the result screen.
            tradeLog.setShop_card(us.getShop_card());
            // As in the failure path, the result screen opens only if the local card update
            // returns true.
            if (daoUserCard.updateUserCard(us)) {
                Intent intent = new Intent(this, TransactionOkActivity.class);
                intent.putExtra("type", 0);
                intent.putExtra("tradeLog", tradeLog);
                startActivity(intent);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Goes through onBackPressed, which here only calls the superclass.
     */
    @OnClick(R.id.iv_back)
    private void back(View view) {
        this.onBackPressed();
    }


    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Paired with MobclickAgent.onPause below so the analytics library can measure time spent
        // on this screen.
        MobclickAgent.onResume(this);//统计时长
    }

    @Override
    public void onPause() {
        super.onPause();
        MobclickAgent.onPause(this);
    }

    @Override
    public void onItemClick(AdapterView<?> adapterview, View view, int i,
                            long l) {
        // Only items with a blank id are handled here; tapping any other item does nothing in this
        // method.
        Business business = (Business) adapter.getItem(i);
        if (StringUtils.isBlank(business.get_id())) {
            final Dialog dialog = DialogUtil.getWaitDialog(activity, "其它业务获取中");
            dialog.show();
            DPUtil.getOtherBusiness(activity, shop_id, new OnResultCallBack() {
                @Override
                public void onSuccess(Object object) {
                    // The callback result is cast to Business and passed on whole as the
                    // "business" extra.
                    Business otherBusiness = (Business) object;
                    Intent intent = new Intent(activity, OtherTransactionActivity.class);
                    intent.putExtra("business", otherBusiness);
                    startActivity(intent);
                    dialog.dismiss();
                }

                @Override
                public void onFailure(int error_code) {
                    dialog.dismiss();
                }
            });
        }
    }

    /**
     * Created with the no-argument constructor, so it runs handleMessage on the thread that builds
     * the activity, the UI thread.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {

                case DATASUCCESS: {
                    Map<Business, UserCard> businessUserCardMap = (Map) msg.obj;
                    Business business = new Business();
                    UserCard userCard = new UserCard();
                    // The loop keeps the last entry it visits, so one trade is sent per tap. When
                    // several pairs are checked, the map's iteration order decides which pair is
                    // used.
                    for (Business b : businessUserCardMap.keySet()) {
                        business = b;
                        userCard = businessUserCardMap.get(b);
                    }
                    controlTrade(userCard, business);
                    break;
                }
                default:
                    break;
            }
        }
    };

}
