/*
 * Runs the account screen: balance, user card and coupon counts, and a paged trade log list inside
 * a pull-to-refresh scroll view. Every network or DAO callback only posts a message code to the
 * handler, and handleMessage does the view updates. Shared state is tradeLogList, the two counts
 * and the last response strings, which let unchanged results be skipped. onResume and
 * onFragmentInteraction load the counts and the first page, pulling from the end calls onRefresh
 * to append a page, and a failed first load shows layout_fail, whose click runs the load again.
 */
package com.elmerio.xicheclient.ui.fragment;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshScrollView;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.elmerio.xicheclient.R;
import com.elmerio.xicheclient.bean.TradeLog;
import com.elmerio.xicheclient.dao.DaoCoupon;
import com.elmerio.xicheclient.dao.DaoTradelog;
import com.elmerio.xicheclient.dao.DaoUserCard;
import com.elmerio.xicheclient.inter.OnArrResultCallBack;
import com.elmerio.xicheclient.inter.OnResultCallBack;
import com.elmerio.xicheclient.ui.activity.CouponsActivity;
import com.elmerio.xicheclient.ui.activity.MainActivity;
import com.elmerio.xicheclient.ui.activity.MimiBalanceActivity;
import com.elmerio.xicheclient.ui.activity.UsercardsActivity;
import com.elmerio.xicheclient.ui.adapter.AccountFragmentAdapter;
import com.elmerio.xicheclient.utils.DPUtil;
import com.elmerio.xicheclient.utils.Utils;

import java.util.ArrayList;
import java.util.List;

public class AccountFragment extends Fragment implements MainActivity.OnFragmentInteractionListener,
        PullToRefreshBase.OnRefreshListener {

    @ViewInject(R.id.tv_balance)
    private TextView tv_balance;
    @ViewInject(R.id.lv_tradelogs)
    private ListView lv_tradelogs;
    @ViewInject(R.id.tv_log_newcard)
    private TextView tv_log_newcard;
    @ViewInject(R.id.rl_ico_norecord)
    private RelativeLayout rl_ico_norecord;
    @ViewInject(R.id.tv_coupon_count)
    private TextView tv_coupon_count;
    @ViewInject(R.id.tv_user_card_count)
    private TextView tv_user_card_count;
    @ViewInject(R.id.pull_sv)
    private PullToRefreshScrollView pull_sv;

    //进度//
    @ViewInject(R.id.layout_loading)
    private RelativeLayout layout_loading;
    @ViewInject(R.id.progressBar)
    private ProgressBar progressBar;
    @ViewInject(R.id.layout_fail)
    private RelativeLayout layout_fail;
    /**
     * Despite the name, this is the page size, and every trade log request uses it as its count.
     */
    private int pageNum = 30;
    private List<TradeLog> tradeLogList = new ArrayList<TradeLog>();

    private long coupCount = 0;
    private long userCardcount = 0;
    private AccountFragmentAdapter adapter;

    /**
     * The toString of the last accepted response of each kind; they start null, so the first
     * response always counts as new, and an identical later one is ignored.
     */
    private String tradeLogString;
    private String couponString;
    private String userCardString;
    private View rootView;


    /**
     * The handler runs on the thread that created the fragment, so callbacks can come from any
     * thread while view changes stay on this one.
     */
    @SuppressWarnings("unchecked")
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
            // Finishes any pull refresh, hides the loading layout and rebinds the list.
            case 0:
                pull_sv.onRefreshComplete();
                layout_loading.setVisibility(View.GONE);
                controlData();
                break;
            // A failed first load swaps the spinner for the retry layout.
            case -1:
                progressBar.setVisibility(View.GONE);
                layout_fail.setVisibility(View.VISIBLE);
                break;
            case 1:
            	
                break;
            // Posted when isCheckMoreTradeLogs fails, so the first page is loaded again through
            // DaoTradelog.
            case 2:
                getData(0, pageNum, false);
                break;
                
            case 4:
                tv_user_card_count.setText("" + userCardcount);
                break;
            case 5:
                tv_coupon_count.setText("" + coupCount);
                break;
            // Posted after the coupon list request succeeds, so the coupon count is read again.
            case 6:
                getCouponData("", -2);
                break;
            // Page-load failure keeps the current rows and only reports the failure.
            case -2:
                pull_sv.onRefreshComplete();
                Utils.showToastshort(getContext(), "加载失败");
                break;
            case -3:
                pull_sv.onRefreshComplete();
                Utils.showToastshort(getContext(), "刷新失败");
                break;
            }
        }
    };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

   
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // The inflated view and its injected fields are kept across view recreation, so the counts
        // and list survive.
        if (rootView == null) {
            rootView = inflater.inflate(R.layout.account_fragment, container, false);
            ViewUtils.inject(this, rootView);
        }
        // A view may only have one parent, so the cached root is detached from its old container
        // before it is returned.
        ViewGroup parent = (ViewGroup) rootView.getParent();
        if (parent != null) {
            parent.removeView(rootView);
        }
        init();
        return rootView;
    }

    private void init() {
        initcontrolView();
    }

    /**
     * 设置界面控件
     */
    private void initcontrolView() {
    	lv_tradelogs.setFocusable(false);
        tv_balance.setText("0.0");
        tv_coupon_count.setText("" + coupCount);
        tv_user_card_count.setText("" + userCardcount);

        // Only pulling past the bottom triggers onRefresh, which loads the next page.
        pull_sv.setMode(PullToRefreshBase.Mode.PULL_FROM_END);
        pull_sv.setOnRefreshListener(this);
    }

    /**
     * 控制数据
     */
    private void controlData() {
        // An empty result shows the no-record layout with a link whose click moves the main pager.
        if (!tradeLogList.isEmpty()) {
            rl_ico_norecord.setVisibility(View.GONE);
        }else{
        	String str="马上<font color=\"#06a863\">购买新卡</font>";
        	tv_log_newcard.setText(Html.fromHtml(str));
        	rl_ico_norecord.setVisibility(View.VISIBLE);
        }
        // The adapter is built once and later only given the new list, which may be a new object
        // after a replace.
        if (adapter == null) {
            adapter = new AccountFragmentAdapter(getActivity(), tradeLogList);
            lv_tradelogs.setAdapter(adapter);
        } else {
            adapter.refresh(tradeLogList);
        }
    }

    /**
     * 检查更多账单
     */
    private void isCheckMoreTradeLogs(Context context, int from, int count,
                                      long from_sec, long from_usec, long to_sec, long to_usec) {
        // Asks for trades from time zero up to the given end time, split into seconds and
        // microseconds.
        DPUtil.getMoreTradeLogs(context, from, count, from_sec, from_usec, to_sec, to_usec, new OnArrResultCallBack() {
            @Override
            public void onFailed(String result) {
                handler.sendEmptyMessage(2);
            }

            @Override
            public void onSuccess(Object objs, int from, int count, int rec_total) {
                List<TradeLog> tradeLogList2 = (ArrayList<TradeLog>) objs;
                // When the response text is unchanged nothing is posted, so the list and loading
                // state stay as they are.
                if (!objs.toString().equals(tradeLogString)) {
                    tradeLogString = objs.toString();
                    // A non-zero offset with rows already present appends the page, while offset 0
                    // or an empty list replaces the whole list.
                    if (from != 0 && tradeLogList != null && !tradeLogList.isEmpty()) {
                        if (tradeLogList2.isEmpty()) {
                            handler.sendEmptyMessage(1);
                        }
                        tradeLogList.addAll(tradeLogList2);
                    } else {
                        tradeLogList = tradeLogList2;
                    }
                    handler.sendEmptyMessage(0);
                }
            }
        });

    }

    /**
     * 获取账单
     */
    private void getData(int from, int count, final boolean isrefresh) {
        DaoTradelog daoTradeLog = new DaoTradelog();
        daoTradeLog.getTradeLogList(from, count, new OnArrResultCallBack() {
            @Override
            public void onFailed(String result) {
                // Failure codes depend on context: offset 0 means -3 after a pull refresh and -1
                // for a first load, and any later offset gives -2.
                if (from == 0) {
                	if(isrefresh){
                		handler.sendEmptyMessage(-3);
                	}else{
                		handler.sendEmptyMessage(-1);
                	}
                } else {
                	handler.sendEmptyMessage(-2);
                }
            }

            @Override
            public void onSuccess(Object objs, int from, int count, int rec_total) {
                List<TradeLog> tradeLogList2 = (ArrayList<TradeLog>) objs;
                if (!objs.toString().equals(tradeLogString)) {
                    tradeLogString = objs.toString();

                    if (from != 0 && tradeLogList != null && !tradeLogList.isEmpty()) {
                        tradeLogList.addAll(tradeLogList2);
                    } else {
                        tradeLogList = tradeLogList2;
                    }
                }
                if(tradeLogList2.isEmpty()){
                	handler.sendEmptyMessage(1);
                }
                // Unlike isCheckMoreTradeLogs, code 0 is posted even for an unchanged response, so
                // the pull indicator always completes.
                handler.sendEmptyMessage(0);

            }
        });
    }

    /**
     * 获取优惠券HTTP数据
     */
    private void getHttpDataCoupon(final String coupon_id, int status, final int from, final int count) {
        DPUtil.getCoupon(getContext(), coupon_id, status, from, count, new OnArrResultCallBack() {
            @Override
            public void onFailed(String result) {

            }

            @Override
            public void onSuccess(Object objs, int from, int count, int rec_total) {
                handler.sendEmptyMessage(6);
            }
        });
    }

    /**
     * 获取用户卡数量
     */
    public void getUserCardsData() {
        DaoUserCard daoUserCard = new DaoUserCard();
        daoUserCard.getUserCardCount(false, new OnResultCallBack() {
            @Override
            public void onFailure(int error_code) {

            }

            @Override
            public void onSuccess(Object object) {
                if (!object.toString().equals(userCardString)) {
                    userCardString = object.toString();
                    // Casting the Object to long unboxes it, so the callback has to deliver a
                    // Long.
                    userCardcount = (long) object;
                    handler.sendEmptyMessage(4);
                }

            }
        });
    }

    /**
     * 获取优惠券数量
     */
    private void getCouponData(final String coupon_id, int status) {
        final DaoCoupon daoCoupon = new DaoCoupon();
        daoCoupon.getCouponCount(status, new OnResultCallBack() {

            @Override
            public void onFailure(int error_code) {

            }

            @Override
            public void onSuccess(Object object) {
                if (!object.toString().equals(couponString)) {
                    couponString = object.toString();
                    coupCount = (long) object;
                    handler.sendEmptyMessage(5);
                }

            }
        });
    }

    @OnClick({R.id.layout_fail})
    public void fail(View view) {
        progressBar.setVisibility(View.VISIBLE);
        layout_fail.setVisibility(View.GONE);
        // The retry uses the same path as an outside request; the position argument is not read.
        onFragmentInteraction(2);
    }

    @Override
    public void onFragmentInteraction(int positon) {
        getUserCardsData();// 查询用户卡数量
        getCouponData("", -2);// 查询优惠券数量
        // The end time is split; for example, now = 5123 ms gives 5 seconds and 123000
        // microseconds.
        long now = System.currentTimeMillis();
        isCheckMoreTradeLogs(getContext(), 0, pageNum, 0, 0,
                now / 1000, (now % 1000) * 1000);
    }

    @Override
    public void onResume() {
        super.onResume();
        getUserCardsData();// 查询用户卡数量
        getCouponData("", -2);// 查询优惠券数量
        // Fetches up to 1000 coupons with status -1 from offset 0; only a success has an effect,
        // and it re-reads the coupon count through code 6.
        getHttpDataCoupon("", -1, 0, 1000);
        long now = System.currentTimeMillis();
        isCheckMoreTradeLogs(getContext(), 0, pageNum, 0, 0,
        		now / 1000, (now % 1000) * 1000);
    }

    @OnClick(R.id.rl_my_coupon)
    private void my_coupons(View view) {
        Utils.startActivity(getContext(), CouponsActivity.class);
    }

    @OnClick(R.id.rl_my_card)
    private void my_cardinfo(View view) {
        Utils.startActivity(getContext(), UsercardsActivity.class);
    }

    @OnClick(R.id.rl_mimi_balance)
    private void mimiBalance(View view) {
        Utils.startActivity(getContext(), MimiBalanceActivity.class);
    }

    @OnClick(R.id.tv_log_newcard)
    private void log_newcard(View view) {
        ViewPager vpPager = (ViewPager) getActivity().findViewById(R.id.vp_main);
        // Switches the main activity's pager to its second page.
        vpPager.setCurrentItem(1);

    }
    @Override
    public void onRefresh(PullToRefreshBase refreshView) {
    	// With rows present, the adapter's current count is used as the next offset; otherwise the
    	// request is the same as a first load, and a failure then shows the retry layout.
    	if(tradeLogList!=null&&!tradeLogList.isEmpty()){
    		getData(adapter.getCount(), pageNum, true);
    	}else{
    		getData(0, pageNum, false);
    	}
    }
}
