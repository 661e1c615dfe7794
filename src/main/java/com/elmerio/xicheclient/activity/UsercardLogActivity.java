/*
 * Shows the trade log of one user card passed in the intent as "userCard". The card is kept as the
 * only element of userCards and its id is sent to DPUtil.userCardtradelogs. On success the logs
 * are added to tradeLogs, and message 0 makes the handler give both lists to the adapter. Message
 * -1 shows a failure layout; tapping it repeats the request for the same card.
 */
package com.elmerio.xicheclient.activity;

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
import com.elmerio.xicheclient.adapter.UserCardAndTradeLogAdapter;
import com.elmerio.xicheclient.bean.TradeLog;
import com.elmerio.xicheclient.bean.UserCard;
import com.elmerio.xicheclient.inter.OnResultCallBack;
import com.elmerio.xicheclient.utils.DPUtil;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.List;

public class UsercardLogActivity extends BaseActivity {
    @ViewInject(R.id.tv_top_title)
    private TextView tv_top_title;
    @ViewInject(R.id.lv_card_log)
    private ListView lv_card_log;
    @ViewInject(R.id.layout_fail)
    private RelativeLayout layout_fail;
    @ViewInject(R.id.layout_loading)
    private RelativeLayout layout_loading;
    @ViewInject(R.id.progressBar)
    private ProgressBar progressBar;

    private UserCardAndTradeLogAdapter adapter;

    /**
     * Holds exactly one card after onCreate, so index 0 is always the card from the intent.
     */
    private List<UserCard> userCards = new ArrayList<UserCard>();

    /**
     * Grows by addAll on each successful load and is never cleared in this class.
     */
    private List<TradeLog> tradeLogs = new ArrayList<TradeLog>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.usercard_tradelog_activity);
        ViewUtils.inject(this);
        // Without the extra the activity finishes; the layout is already set and injected by then,
        // but no request is sent.
        UserCard usercard = getIntent().getParcelableExtra("userCard");
        if (usercard != null) {
            userCards.add(usercard);
            init();
        } else {
            finish();
        }

    }

    private void init() {
        initcontrolView();
    }

    private void initcontrolView() {
        tv_top_title.setText("交易记录");
        getdata(userCards.get(0).get_id());

    }

    private void controlData() {
        if (adapter == null) {
            // The adapter receives the same list objects that getdata fills; later calls pass them
            // to refresh.
            adapter = new UserCardAndTradeLogAdapter(this, userCards, tradeLogs);
            lv_card_log.setAdapter(adapter);
        } else {
            adapter.refresh(userCards, tradeLogs);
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

    private void getdata(String userCard_id) {
        DPUtil.userCardtradelogs(this, userCard_id, new OnResultCallBack() {
            @Override
            public void onSuccess(Object object) {
                List<TradeLog> tradeLogList = (List<TradeLog>) object;
                // A null result is treated as no logs, so nothing is added and message 0 is still
                // posted.
                if (tradeLogList == null) {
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

    private Handler handler = new Handler() {
        public void handleMessage(Message msg) {
            // Message 0 hides the loading layout and fills the list; -1 hides the progress bar and
            // shows the failure layout.
            switch (msg.what) {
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


    @OnClick(R.id.layout_fail)
    public void fail(View view) {
        // Retries with the same card id after restoring the spinner.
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
