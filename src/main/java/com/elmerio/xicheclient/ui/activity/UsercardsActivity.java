/*
 * Lists the user's cards and, when expired cards exist, offers a link to ExpireUsercardsActivity.
 * initcontrolView starts two independent DaoUserCard requests: a count of expired cards that only
 * sets expireCount, and the card list, whose success posts message 0 to handler. controlData then
 * sorts the list and picks one of two screens: an empty-state view with a buy link and a clickable
 * footer layout, or the list with an inflated footer view. The expired-card link appears only if
 * the count callback has stored a nonzero value before controlData runs, since nothing waits for
 * it.
 */
package com.elmerio.xicheclient.ui.activity;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Html;
import android.view.View;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.elmerio.xicheclient.R;
import com.elmerio.xicheclient.bean.UserCard;
import com.elmerio.xicheclient.dao.DaoUserCard;
import com.elmerio.xicheclient.inter.OnResultCallBack;
import com.elmerio.xicheclient.ui.adapter.UsercardsAdapter;
import com.elmerio.xicheclient.utils.Mylogger;
import com.elmerio.xicheclient.utils.Utils;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.List;

public class UsercardsActivity extends BaseActivity implements View.OnClickListener{

    @ViewInject(R.id.lv_usercards)
    private ListView lv_usercards;

    @ViewInject(R.id.tv_top_title)
    private TextView tv_top_title;

    @ViewInject(R.id.tv_top_share)
    private TextView tv_top_share;

    @ViewInject(R.id.tv_paynewcard)
    private TextView tv_paynewcard;

    @ViewInject(R.id.layout_loading)
    private RelativeLayout layout_loading;

    @ViewInject(R.id.layout_fail)
    private RelativeLayout layout_fail;

    @ViewInject(R.id.progressBar)
    private ProgressBar progressBar;

    @ViewInject(R.id.rl_ico_nocard1)
    private RelativeLayout rl_ico_nocard1;
    @ViewInject(R.id.rl_footview)
    private RelativeLayout rl_footview;

    /**
     * Null until the card-list callback runs; controlData is reached only through message 0, which
     * is sent after this is set.
     */
    private List<UserCard> cardList;

    private UsercardsAdapter adapter;

    /**
     * Stays 0 when the count request fails, and 0 hides the expired-card link.
     */
    private long expireCount = 0;

    private Handler handler = new Handler(){
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what){
                case 0:
                    layout_loading.setVisibility(View.GONE);
                    controlData();
                    break;
                case -1:
                    progressBar.setVisibility(View.GONE);
                    layout_fail.setVisibility(View.VISIBLE);
                    break;
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.usercards_activity);
        ViewUtils.inject(this);
        init();
    }


    private void init() {
        initcontrolView();
    }

    private void initcontrolView() {
        tv_top_title.setText("我的洗车卡");
        tv_top_share.setVisibility(View.INVISIBLE);
        getExpireUsercards();
        getUsercardsData();
    }

    private void controlData(){
        DaoUserCard daoUserCard = new DaoUserCard();
        // Sorting in place before either branch means the adapter always receives the sorted
        // order.
        daoUserCard.sortUserCard(cardList);

        // Inflated on every call but attached only in the non-empty branch, and only when expired
        // cards exist.
        View footview = View.inflate(this, R.layout.usercards_footview, null);
        Mylogger.v("isExpire", "expireCount:"+(expireCount != 0));
        boolean isExpire = expireCount != 0;
        if(cardList.isEmpty()){//如果用户没有洗车卡,显示没有卡的相应界面
            // Html.fromHtml renders the font tag, so only the buy part of the text appears in
            // green.
            String text = "马上<font color=\"#06a863\">购买新卡</font>";
            tv_paynewcard.setText(Html.fromHtml(text));
            rl_ico_nocard1.setVisibility(View.VISIBLE);
            if(isExpire){
                // With no current cards, this footer layout in the main layout stands in for the
                // list footer, and the activity's own onClick handles its taps.
                rl_footview.setVisibility(View.VISIBLE);
                rl_footview.setOnClickListener(this);
            }else{
                rl_footview.setVisibility(View.GONE);
            }

        }else{
            rl_ico_nocard1.setVisibility(View.GONE);
            if(adapter == null){
                adapter = new UsercardsAdapter(this, cardList);
                lv_usercards.setAdapter(adapter);
            }else{
                adapter.refresh(cardList);
            }
            if(isExpire){
                footview.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Utils.startActivity(UsercardsActivity.this, ExpireUsercardsActivity.class);
                    }
                });
                // Its tap opens the same screen as the footer layout in the empty-state branch.
                lv_usercards.addFooterView(footview);
            }
        }
    }

    @OnClick(R.id.rl_ico_backarrow)
    private void back(View v){
        onBackPressed();
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    private void getUsercardsData(){
        DaoUserCard daoUserCard = new DaoUserCard();
        daoUserCard.getUserCards(false, new OnResultCallBack() {
            @Override
            public void onSuccess(Object object) {
                // A null result becomes an empty list, so controlData shows the empty-state view.
                if(object == null) {
                    cardList = new ArrayList<>();
                } else {
                    cardList = (ArrayList<UserCard>)object;
                }
                handler.sendEmptyMessage(0);
            }

            @Override
            public void onFailure(int error_code) {
                handler.sendEmptyMessage(-1);
            }
        });
    }


    private void getExpireUsercards(){
        DaoUserCard daoUserCard = new DaoUserCard();
        daoUserCard.getUserCardCount(true, new OnResultCallBack() {
            @Override
            public void onSuccess(Object object) {
                // The result is unboxed from a Long into the field that controlData compares with
                // 0.
                expireCount = (Long)object;
            }

            @Override
            public void onFailure(int error_code) {}
        });
    }
    @OnClick(R.id.bt_fail_refresh)
    private void fail(View view){
        // Only the card list is requested again; expireCount keeps whatever the first count
        // request stored.
        progressBar.setVisibility(View.VISIBLE);
        layout_fail.setVisibility(View.GONE);
        getUsercardsData();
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

    @OnClick(R.id.tv_paynewcard)
    private void buynewcard(View view){
        // Opens MainActivity with the extra "shop" set to 1.
        Utils.startActivity(this, MainActivity.class, "shop", Integer.valueOf(1));
    }

    @Override
    public void onClick(View v) {
        // Only the footer layout from the empty-state branch registers this listener.
        switch (v.getId()){
            case R.id.rl_footview:{
                Utils.startActivity(this, ExpireUsercardsActivity.class);
                break;
            }
        }
    }
}
