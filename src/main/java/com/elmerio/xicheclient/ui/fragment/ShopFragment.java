/*
 * Runs the shop list tab: it pages shops from DPUtil.getShop near the static MainActivity
 * coordinates and shows them in a pull-to-refresh list. onCreate starts location. The first page
 * loads through onFragmentInteraction, but only while the loading layout is still visible. Pulling
 * at the end of the list loads the next page, starting at the adapter's count. Callbacks post
 * codes to the handler: 0 merges the results into shopList and builds or refreshes the adapter,
 * and -1, -2 and -3 report failures. Tapping a row opens ShopDetailActivity with that shop.
 */
package com.elmerio.xicheclient.ui.fragment;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.bitmap.PauseOnScrollListener;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.elmerio.xicheclient.R;
import com.elmerio.xicheclient.application.MimiApplication;
import com.elmerio.xicheclient.bean.Shop;
import com.elmerio.xicheclient.inter.OnArrResultCallBack;
import com.elmerio.xicheclient.ui.activity.MainActivity;
import com.elmerio.xicheclient.ui.activity.ShopDetailActivity;
import com.elmerio.xicheclient.ui.adapter.MerchatAdapter;
import com.elmerio.xicheclient.utils.DPUtil;
import com.elmerio.xicheclient.utils.StringUtils;
import com.elmerio.xicheclient.utils.Utils;

import java.util.ArrayList;

/**
 * A simple {@link Fragment} subclass.
 */
public class ShopFragment extends Fragment implements MainActivity.OnFragmentInteractionListener, AdapterView.OnItemClickListener, PullToRefreshBase.OnRefreshListener {

    /**
     * Static, so the value carries over to later instances. Once it has reached 3, a new
     * instance's getLocation starts location once, the counter goes to 4, and it recurses no
     * further.
     */
    public static int locationAttempts = 0;
    @ViewInject(R.id.lv_merchant)
    private PullToRefreshListView lv_merchant;
    @ViewInject(R.id.layout_loading)
    private RelativeLayout layout_loading;
    @ViewInject(R.id.progressBar)
    private ProgressBar progressBar;
    @ViewInject(R.id.layout_fail)
    private RelativeLayout layout_fail;
    private View rootView;
    private ListView listView;
    private MerchatAdapter adapter;
    /**
     * Caps the location attempts. Inside getData, the name count refers to the parameter, not this
     * field.
     */
    private final int count = 3;//请求定位的次数
    /**
     * Null until the first success. A page from 0 replaces the list; any later page is appended to
     * it.
     */
    private ArrayList<Shop> shopList = null;

    /**
     * Page size, passed as count on every request.
     */
    private int pageNum = 30;

    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                // Success: stop the pull indicator, hide the loading layout, then bind the list.
                case 0:
                    lv_merchant.onRefreshComplete();
                    layout_loading.setVisibility(View.GONE);
                    controlData();
                    break;
                // The first page failed outside a pull. The spinner is hidden and the tappable
                // fail layout is shown, while layout_loading stays visible so a retry can still
                // load.
                case -1:
                    progressBar.setVisibility(View.GONE);
                    layout_fail.setVisibility(View.VISIBLE);
                    break;
                // -2 means a later page failed; -3 means the first page failed during a pull.
                case -2:
                    lv_merchant.onRefreshComplete();
                    Utils.showToastshort(getContext(), "加载失败");
                    break;
                case -3:
                    lv_merchant.onRefreshComplete();
                    Utils.showToastshort(getContext(), "刷新失败");
                    break;
                default:
                    break;
            }
        }
    };

    public ShopFragment() {
        // Required empty public constructor
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Starting location here gives the coordinates a chance to be set before the first getData
        // reads them.
        getLocation();

    }

    /**
     * The latitude is checked right after starting location, with no waiting. With locationAttempts
     * at 0 and latitude still blank, startLocation is called 3 times while it goes 1, 2, 3.
     */
    private void getLocation() {
        MimiApplication.startLocation();
        if (StringUtils.isBlank(MainActivity.latitude)) {
            locationAttempts++;
            if (locationAttempts < count) {
                getLocation();
            }
        } else {
            locationAttempts = count;
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        if (rootView == null) {
            rootView = inflater.inflate(R.layout.shop_fragment, container, false);
            ViewUtils.inject(this, rootView);
        }
        // 缓存的rootView需要判断是否已经被加过parent，
        // 如果有parent需要从parent删除，要不然会发生这个rootview已经有parent的错误。
        ViewGroup parent = (ViewGroup) rootView.getParent();
        if (parent != null) {
            parent.removeView(rootView);
        }
        return rootView;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        listView = lv_merchant.getRefreshableView();
        // PULL_FROM_END means only a pull at the bottom fires onRefresh, which continues from the
        // current count.
        lv_merchant.setMode(PullToRefreshBase.Mode.PULL_FROM_END);
        //控制滑动listview停止下载图片
        listView.setOnScrollListener(new PauseOnScrollListener(MimiApplication.getInstanceBitmap(), false, true, null));
        lv_merchant.setOnItemClickListener(this);
        lv_merchant.setOnRefreshListener(this);
    }

    @OnClick(R.id.layout_fail)
    public void fail(View view) {
        progressBar.setVisibility(View.VISIBLE);
        layout_fail.setVisibility(View.GONE);
        // This works because layout_loading is still visible after a -1 failure, so the first-page
        // request runs again.
        onFragmentInteraction(1);
    }

    @Override
    public void onFragmentInteraction(int positon) {
        // After the first success hides the loading layout, later tab switches do not reload the
        // list.
        if (layout_loading.getVisibility() == View.VISIBLE) {
            getData(0, pageNum, false);
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // One is subtracted from the list position before indexing shopList, so position 1 opens
        // the first shop.
        Utils.startActivity(getContext(), ShopDetailActivity.class, "shopDetails", shopList.get(position - 1));
    }


    @Override
    public void onRefresh(PullToRefreshBase refreshView) {
        if (adapter == null) {
            getData(0, pageNum, true);
        } else {
            // With 30 shops shown, the request asks for shops from 30, 30 at a time.
            getData(adapter.getCount(), pageNum, true);
        }
    }

    public void getData(final int from, int count, final boolean isrefresh) {
        DPUtil.getShop(getContext(), from, count, MainActivity.latitude, MainActivity.lontitude, new OnArrResultCallBack() {
            @Override
            public void onSuccess(Object o, int from, int count, int total) {
                ArrayList<Shop> list = (ArrayList<Shop>) o;
                // A page from 0, or a list that is null or empty, replaces shopList. An empty
                // later page shows the no-more-records toast but still posts 0.
                if (from == 0 || shopList == null || shopList.isEmpty()) {
                    shopList = list;
                } else {
                    if (list.isEmpty()) {
                        Utils.showToastshort(getContext(), "没有更多记录了");
                    }
                    shopList.addAll(list);//添加集合数据
                }
                handler.sendEmptyMessage(0);
            }

            @Override
            public void onFailed(String msg) {
                // Here from is getData's final parameter. From 0 with a pull gives -3, from 0
                // without a pull gives -1, and any later offset gives -2.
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

    private void controlData() {
        layout_loading.setVisibility(View.GONE);
        // The first bind creates the adapter over shopList; every later bind passes the same list
        // to refresh.
        if (adapter == null) {
            adapter = new MerchatAdapter(getActivity(), shopList);
            listView.setAdapter(adapter);
        } else {
            adapter.refresh(shopList);
        }
    }

}
