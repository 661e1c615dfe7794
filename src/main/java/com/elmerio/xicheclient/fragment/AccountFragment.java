/*
 * Drives the account tab: a balance label, counts of coupons and user cards, and a paged,
 * pull-to-load list of trade logs. Requests go through DPUtil, Coupon and UserCard callbacks,
 * which leave all view changes to one Handler by posting integer codes. Counts and the string form
 * of the last response of each kind are kept in fields, so a re-created view shows cached values
 * and identical responses skip redraws. onResume, the tab callback, the retry button and the pull
 * gesture all feed the same getData overloads.
 */
package com.elmerio.xicheclient.fragment;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.elmerio.xicheclient.R;
import com.elmerio.xicheclient.activity.CouponsActivity;
import com.elmerio.xicheclient.activity.MainActivity;
import com.elmerio.xicheclient.activity.MimiBalanceActivity;
import com.elmerio.xicheclient.activity.UserCardActivity;
import com.elmerio.xicheclient.adapter.AccountFragmentAdapter;
import com.elmerio.xicheclient.bean.Coupon;
import com.elmerio.xicheclient.bean.TradeLog;
import com.elmerio.xicheclient.bean.UserCard;
import com.elmerio.xicheclient.inter.OnArrResultCallBack;
import com.elmerio.xicheclient.inter.OnResultCallBack;
import com.elmerio.xicheclient.utils.DPUtil;
import com.elmerio.xicheclient.utils.Utils;
import com.elmerio.xicheclient.view.stickyheader.StikkyHeader;

import java.util.ArrayList;
import java.util.List;

//此Fragment为我的-账户界面
public class AccountFragment extends Fragment implements
        MainActivity.OnFragmentInteractionListener, PullToRefreshBase.OnRefreshListener {
    private View rootView;
    //余额
    @ViewInject(R.id.tv_balance)
    private TextView tv_balance;
    //优惠券数量
    @ViewInject(R.id.tv_coupon_count)
    private TextView tv_coupon_count;
    //用户卡数量
    @ViewInject(R.id.tv_user_card_count)
    private TextView tv_user_card_count;
    //交易记录展示
    @ViewInject(R.id.lv_transaction_records)
    private PullToRefreshListView lv_transaction_records;
    private AccountFragmentAdapter adapter;
    /**
     * Number of trade log records requested per call, which is also the page size for
     * pull-to-load.
     */
    private int pageNum = 10;
    private StikkyHeader build = null;
    private List<TradeLog> tradeLogList = new ArrayList<>();
    @ViewInject(R.id.rl_ico_norecord)
    private RelativeLayout rl_ico_norecord;
    @ViewInject(R.id.layout_loading)
    private RelativeLayout layout_loading;
    @ViewInject(R.id.layout_fail)
    private RelativeLayout layout_fail;
    @ViewInject(R.id.progressBar)
    private ProgressBar progressBar;
    /**
     * These cached counts survive view re-creation because initcontrolView writes them back into
     * the labels.
     */
    private long coupCount = 0;
    private long userCardcount = 0;
    private List<UserCard> cardList;
    /**
     * String forms of the last coupon count, trade log list and card count received. A new
     * response equal to the stored one is ignored.
     */
    private String couponString;
    private String tradeLogString;
    private String userCardString;
    public AccountFragment() {
        // Required empty public constructor
    }
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        if (rootView == null) {
            rootView = inflater.inflate(R.layout.fragment_account,
                    container, false);
            ViewUtils.inject(this, rootView);
        }
        ViewGroup parent = (ViewGroup) rootView.getParent();
        // The inflated view is kept and reused, so a reused view may still sit in its old
        // container. It is removed first because a View can have only one parent, and adding it
        // again would throw.
        if (parent != null) {
            parent.removeView(rootView);
        }
        init();
        return rootView;
    }
    //初始化方法,
    private void init() {
        initcontrolView();
    }
    //初始化界面控件
    private void initcontrolView() {
        tv_balance.setText("0.0");
        tv_coupon_count.setText(coupCount + "");
        tv_user_card_count.setText(userCardcount + "");
        // With PULL_FROM_END, only pulling up past the last row fires onRefresh, so onRefresh acts
        // as load-more.
        lv_transaction_records.setMode(PullToRefreshBase.Mode.PULL_FROM_END);
        lv_transaction_records.setOnRefreshListener(this);
    }

    //处理数据
    private void controlData() {
        // Shows the empty-state icon when no trade logs are held. The adapter is created once and
        // is refreshed with the current list afterwards.
        if (!tradeLogList.isEmpty()) {
            rl_ico_norecord.setVisibility(View.GONE);
        } else {
            rl_ico_norecord.setVisibility(View.VISIBLE);
        }
        if (adapter == null) {
            adapter = new AccountFragmentAdapter(getActivity(), tradeLogList);
            lv_transaction_records.setAdapter(adapter);
        } else {
            adapter.refresh(tradeLogList);
        }
    }


    /**
     * Retry after a failed first load: the failure layout is hidden and the tab callback runs
     * again. That callback reloads trade logs because layout_loading stays visible until a page
     * arrives.
     */
    @OnClick(R.id.layout_fail)
    public void fail(View view) {
        progressBar.setVisibility(View.VISIBLE);
        layout_fail.setVisibility(View.GONE);
        onFragmentInteraction(2);
    }


    @Override
    public void onFragmentInteraction(int positon) {
        // layout_loading is hidden only when a trade log page arrives, so the first page is
        // re-requested only while none has loaded.
        if(layout_loading.getVisibility()==View.VISIBLE){
            long now = System.currentTimeMillis();
            // The upper time bound is split into seconds and microseconds. For now = 5123 ms this
            // passes to_sec 5 and to_usec 123000.
            getData(0, pageNum, false, 0, 0, now / 1000, (now % 1000) * 1000);
        }
        getData("", -2);
        getUserCardsData();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Each resume refreshes both counts and fetches the coupon list, whose success triggers
        // another coupon count refresh. It then reloads the first page of trade logs up to the
        // current time.
        getUserCardsData();
        getData("", -2);
        getHttpData("", -1, 0, 1000);
        long now = System.currentTimeMillis();
        getData(0, pageNum, false, 0, 0, now / 1000, (now % 1000) * 1000);
    }

    /**
     * The no-argument constructor binds this Handler to the Looper of the thread that creates the
     * fragment. Codes: 0 shows loaded logs; 4 and 5 write cached counts; 6 re-reads the coupon
     * count; -2 and -3 end the pull with a toast; -1 swaps the spinner for the retry layout.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 0:
                    lv_transaction_records.onRefreshComplete();
                    layout_loading.setVisibility(View.GONE);
                    controlData();
                    break;
                case 4:
                    tv_user_card_count.setText(userCardcount + "");
                    break;
                case 5:
                    tv_coupon_count.setText(coupCount + "");
                    break;
                case 6:
                    getData("", -2);
                    break;
                case -2:
                    lv_transaction_records.onRefreshComplete();
                    Utils.showToastshort(getContext(), "加载失败");
                    break;
                case -3:
                    lv_transaction_records.onRefreshComplete();
                    Utils.showToastshort(getContext(), "刷新失败");
                    break;
                case -1:
                    progressBar.setVisibility(View.GONE);
                    layout_fail.setVisibility(View.VISIBLE);
                    break;
            }
        }
    };

    private void getHttpData(String coupon_id, int status, int from, int pageNum) {
        // The returned coupons are not read. A successful fetch only posts 6 so the coupon count
        // is fetched again, and failures are silent.
        DPUtil.getCoupon(getContext(), coupon_id, status, from, pageNum, new OnArrResultCallBack() {
            @Override
            public void onSuccess(Object object, int from, int count, int total) {
                handler.sendEmptyMessage(6);
            }

            @Override
            public void onFailed(String msg) {
            }
        });
    }

    private void getData() {
        DPUtil.getUserCards(true, getContext(), new OnResultCallBack() {
            @Override
            public void onSuccess(Object object) {
                // A null list is treated as empty, which gives a count of 0.
                cardList = (List<UserCard>) object;
                if (cardList == null) {
                    cardList = new ArrayList<>();
                }
                userCardcount = cardList.size();
                handler.sendEmptyMessage(4);
            }

            @Override
            public void onFailure(int error_code) {

            }
        });
    }

    public void getUserCardsData() {
        UserCard userCard = new UserCard();
        userCard.getUserCardCount(false, new OnResultCallBack() {
            @Override
            public void onSuccess(Object object) {
                // An unchanged count, judged by its string form, causes no UI update. The cast
                // unboxes, so the result must be a Long.
                if (!object.toString().equals(userCardString)) {
                    userCardString = object.toString();
                    userCardcount = (long) object;
                    handler.sendEmptyMessage(4);
                }
            }

            @Override
            public void onFailure(int error_code) {
            }
        });
    }

    //刷新优惠券
    private void getData(String coupon_id, int status) {
        Coupon coupon = new Coupon();

        // Uses the same dedupe as the card count: only a changed count is stored and posted as 5.
        coupon.getCouponCount(status, new OnResultCallBack() {
            @Override
            public void onSuccess(Object object) {
                if(!object.toString().equals(couponString)){
                    couponString=object.toString();
                    coupCount = (long) object;
                    handler.sendEmptyMessage(5);
                }
            }

            @Override
            public void onFailure(int error_code) {
            }
        });
    }

    private void getData(int from, int count, final boolean isrefresh, long from_sec, long from_usec, long to_sec, long to_usec) {
        DPUtil.getTradeLogs(getContext(), from, count, from_sec, from_usec, to_sec, to_usec, new OnArrResultCallBack() {
            @Override
            public void onSuccess(Object object, int from, int count, int total) {
                ArrayList<TradeLog> list= (ArrayList<TradeLog>) object;
                // An identical response leaves tradeLogList untouched. A page from offset 0, or
                // any page while the list is empty, replaces the list. Later pages are appended,
                // and an empty later page shows a no-more-records toast.
                if(!object.toString().equals(tradeLogString)) {
                    tradeLogString=object.toString();
                    if (from == 0 || tradeLogList == null || tradeLogList.isEmpty()) {
                        tradeLogList=list;
                    } else {
                        if (list.isEmpty()) {
                            Utils.showToastshort(getContext(),"没有更多记录了");
                        }
                        tradeLogList.addAll(list);
                    }
                }
                // Posted even when nothing changed, so the pull indicator always stops and the
                // loading layout hides.
                handler.sendEmptyMessage(0);
            }

            @Override
            public void onFailed(String msg) {
                // The failure code depends on the request. A first page from a pull gives -3, any
                // other first page gives -1 (the retry layout), and any later offset gives -2.
                if (from == 0) {
                    if (isrefresh) {
                        handler.sendEmptyMessage(-3);
                    } else {
                        handler.sendEmptyMessage(-1);
                    }
                } else {
                    handler.sendEmptyMessage(-2);
                }
            }
        });
    }


    @OnClick(R.id.my_coupons)
    private void my_coupons(View view) {
        Utils.startActivity(getContext(), CouponsActivity.class);
    }
    @OnClick(R.id.my_cardinfo)
    private void my_cardinfo(View view) {
        Utils.startActivity(getContext(), UserCardActivity.class);
    }

    @OnClick(R.id.mimi_balance)
    private void mimiBalance(View view) {
        Utils.startActivity(getContext(), MimiBalanceActivity.class);
    }

    @Override
    public void onRefresh(PullToRefreshBase refreshView) {
        // With rows shown, the next page starts at the adapter's count, and the creation time of
        // its first row is the upper time bound. For example, 10 rows shown gives from 10, count
        // 10 and isrefresh true.
        if (tradeLogList == null || tradeLogList.isEmpty()) {
            long now = System.currentTimeMillis();
            getData(0, pageNum, false, 0, 0, now / 1000, (now % 1000) * 1000);
        } else {
            long tosec = ((TradeLog) adapter.getList().get(0)).getCreated().getSec();
            long tousec = ((TradeLog) adapter.getList().get(0)).getCreated().getUsec();
            getData(adapter.getCount(), pageNum, true, 0, 0, tosec, tousec);
        }
    }
}
