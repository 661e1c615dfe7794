/*
 * Lists the user's cards from DaoUserCard in a ListView, with loading, failure and empty states.
 * getdata posts message 0 on success or -1 on failure to the handler. The handler swaps the state
 * views and calls controlData, which shows an empty-state link or fills the adapter. Tapping the
 * failure layout retries, and the buy link opens MainActivity with "shop" set to 1.
 */
package com.elmerio.xicheclient.activity;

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
import com.elmerio.xicheclient.ui.activity.BaseActivity;
import com.elmerio.xicheclient.ui.activity.MainActivity;
import com.elmerio.xicheclient.adapter.MyCardAdapter;
import com.elmerio.xicheclient.bean.UserCard;
import com.elmerio.xicheclient.dao.DaoUserCard;
import com.elmerio.xicheclient.inter.OnResultCallBack;
import com.elmerio.xicheclient.utils.Utils;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.List;

public class UserCardActivity extends BaseActivity {
    @ViewInject(R.id.tv_top_title)
    private TextView tv_top_title;
    @ViewInject(R.id.tv_top_share)
    private TextView tv_top_share;
    @ViewInject(R.id.lv_my_cards)
    private ListView lv_my_cards;
    @ViewInject(R.id.tv_paynewcard)
    private TextView tv_paynewcard;
    @ViewInject(R.id.rl_ico_nocard1)
    private RelativeLayout rl_ico_nocard1;
    @ViewInject(R.id.layout_fail)
    private RelativeLayout layout_fail;
    @ViewInject(R.id.layout_loading)
    private RelativeLayout layout_loading;
    @ViewInject(R.id.progressBar)
    private ProgressBar progressBar;

    private MyCardAdapter adapter;
    /**
     * Replaced on each successful load, and a null result becomes an empty list, so controlData
     * never sees null after a load.
     */
    private List<UserCard> cardList;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.my_cards_activity);
        ViewUtils.inject(this);
        init();

    }

    private void init() {
        initcontrolView();
    }

    private void initcontrolView() {
        tv_top_title.setText("我的洗车卡");
        tv_top_share.setVisibility(View.INVISIBLE);
        getdata(0, 0);
    }

    private void controlData() {
        // An empty list shows the no-card panel with an Html-styled buy-new-card link; a non-empty
        // list hides that panel.
        if (cardList.isEmpty()) {
            String str = "马上<font color=\"#06a863\">购买新卡</font>";
            tv_paynewcard.setText(Html.fromHtml(str));
            rl_ico_nocard1.setVisibility(View.VISIBLE);
        } else {
            rl_ico_nocard1.setVisibility(View.GONE);
        }

        // The adapter is built once and reused; later loads pass the new list to refresh instead
        // of creating another adapter.
        if (adapter == null) {
            adapter = new MyCardAdapter(this, cardList);
            lv_my_cards.setAdapter(adapter);
        } else {
            adapter.refresh(cardList);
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


    private void getdata(int from, int count) {
        DaoUserCard userCard = new DaoUserCard();
        // The callback only stores the result and posts a message, leaving all view changes to the
        // handler, which runs on the thread that created the activity.
        userCard.getUserCards(false, new OnResultCallBack() {
            @Override
            public void onSuccess(Object object) {
                if (object == null) {
                    cardList = new ArrayList<UserCard>();
                } else {
                    cardList = (ArrayList<UserCard>) object;
                }
                handler.sendEmptyMessage(0);
            }

            @Override
            public void onFailure(int error_code) {
                handler.sendEmptyMessage(-1);
            }
        });
    }

    /**
     * Message 0 hides the loading layout and renders the list; -1 hides only the progress bar and
     * shows the failure layout.
     */
    private Handler handler = new Handler() {
        public void handleMessage(Message msg) {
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
        // Undoes the -1 state before reloading, so the spinner shows again while the request runs.
        progressBar.setVisibility(View.VISIBLE);
        layout_fail.setVisibility(View.GONE);
        getdata(0, 0);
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
    private void buynewcard(View view) {
        Utils.startActivity(this, MainActivity.class, "shop", 1);
    }

}
