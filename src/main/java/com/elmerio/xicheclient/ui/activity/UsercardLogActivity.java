/*
 * Shows the trade log of one card passed in the launch intent under "userCard". If that extra is
 * missing, onCreate finishes at once; otherwise the card becomes the only element of userCards and
 * its logs are read from the local store by the two-argument getdata. Both getdata variants append
 * results to tradeLogs and report through handler: message 0 hides the loading layout and binds
 * the list, and -1 shows the failure layout. The retry button uses the one-argument getdata, which
 * fetches from the server instead.
 */
package com.elmerio.xicheclient.ui.activity;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.elmerio.xicheclient.R;
import com.elmerio.xicheclient.bean.TradeLog;
import com.elmerio.xicheclient.bean.UserCard;
import com.elmerio.xicheclient.dao.DaoTradelog;
import com.elmerio.xicheclient.inter.OnResultCallBack;
import com.elmerio.xicheclient.ui.adapter.UserCardAndTradeLogAdapter;
import com.elmerio.xicheclient.utils.DPUtil;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.List;

public class UsercardLogActivity extends BaseActivity{

    @ViewInject(R.id.lv_card_log)
    private ListView lv_card_log;

    @ViewInject(R.id.tv_top_title)
    private TextView tv_top_title;

    @ViewInject(R.id.layout_loading)
    private RelativeLayout layout_loading;

    @ViewInject(R.id.layout_fail)
    private RelativeLayout layout_fail;
    @ViewInject(R.id.progressBar)
    private ProgressBar progressBar;

    /**
     * Holds at most the one card from the intent. initcontrolView and fail read its id from index
     * 0, so they rely on onCreate having added it.
     */
    private List<UserCard> userCards = new ArrayList<>();

    /**
     * Filled only by appending in the getdata callbacks, so each successful load adds to what
     * earlier loads put here.
     */
    private List<TradeLog> tradeLogs = new ArrayList<>();

    private UserCardAndTradeLogAdapter adapter;

    /**
     * Created while the activity is built on the main thread, so the data callbacks can post here
     * and the view changes run on that thread. Message 0 means the logs loaded and -1 means the
     * load failed.
     */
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
        setContentView(R.layout.usercard_tradelog_activity);
        ViewUtils.inject(this);
        UserCard usercard = (UserCard)getIntent().getParcelableExtra("userCard");
        if(usercard != null) {
            userCards.add(usercard);
            init();
         }else {
            finish();
        }
    }

    private void init() {
        initcontrolView();
    }

    private void initcontrolView() {
        tv_top_title.setText("交易记录");
        getdata(userCards.get(0).get_id(), true);
    }

    private void controlData(){
        // The adapter is built on the first successful load; later loads pass the same lists to
        // refresh.
        if(adapter == null){
            adapter = new UserCardAndTradeLogAdapter(this, userCards, tradeLogs);
            lv_card_log.setAdapter(adapter);
        }else{
            adapter.refresh(userCards, tradeLogs);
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

    /* 从服务器获取该洗车卡的交易记录 */
    private void getdata(String userCard_id){
        DPUtil.userCardtradelogs(this, userCard_id, new OnResultCallBack() {
            @Override
            public void onSuccess(Object object) {
                // A null result is treated as an empty log, so the list still shows instead of the
                // failure layout.
                List<TradeLog> tradeLogList = (List<TradeLog>)object;
                if(tradeLogList == null){
                    tradeLogList = new ArrayList<TradeLog>();
                }
                tradeLogs.addAll(tradeLogList);
                handler.sendEmptyMessage(0);
            }

            @Override
            public void onFailure(int error_code) {
                handler.sendEmptyMessage(-1);
            }
        });
    }
    /* 从本地读取该洗车卡的交易记录 */
    private void getdata(String userCard_id, boolean islocation){
        DaoTradelog daoTradeLog = new DaoTradelog();
        daoTradeLog.getTradeLogByUserCard(userCard_id, new OnResultCallBack() {
            @Override
            public void onSuccess(Object object) {
                List<TradeLog> tradeLogList = (List<TradeLog>)object;
                if(tradeLogList == null){
                    tradeLogList = new ArrayList<TradeLog>();
                }
                tradeLogs.addAll(tradeLogList);
                handler.sendEmptyMessage(0);
            }

            @Override
            public void onFailure(int error_code) {
                handler.sendEmptyMessage(-1);
            }
        });
    }


    @OnClick(R.id.bt_fail_refresh)
    public void fail(View view){
        // Restores the progress indicator and hides the failure layout before the request, because
        // message -1 hid the indicator.
        progressBar.setVisibility(View.VISIBLE);
        layout_fail.setVisibility(View.GONE);
        getdata(userCards.get(0).get_id());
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
}
