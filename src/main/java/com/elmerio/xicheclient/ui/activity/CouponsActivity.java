/*
 * Lists the user's usable coupons, with pull-to-refresh in both directions. A network fetch
 * through DPUtil.getCoupon runs first. On success the handler runs two DaoCoupon queries: a count
 * with status -3 that fills couponExpire, and a page of pageNum coupons that is the only result
 * reaching the list. Every callback reports through the handler as a message code, so all list and
 * view changes happen in handleMessage. controlData builds the adapter and footer once and later
 * only refreshes them; initView then chooses between the list, an empty notice and a link to
 * ExpireCouponActivity.
 */
package com.elmerio.xicheclient.ui.activity;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.elmerio.xicheclient.R;
import com.elmerio.xicheclient.bean.Coupon;
import com.elmerio.xicheclient.dao.DaoCoupon;
import com.elmerio.xicheclient.inter.OnArrResultCallBack;
import com.elmerio.xicheclient.inter.OnResultCallBack;
import com.elmerio.xicheclient.ui.adapter.CouponsAdapter;
import com.elmerio.xicheclient.utils.DPUtil;
import com.elmerio.xicheclient.utils.Utils;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.List;

/**
 * 优惠卷列表页
 * */
public class CouponsActivity extends BaseActivity implements PullToRefreshBase.OnRefreshListener2 {
	@ViewInject(R.id.lv_coupons)
	private PullToRefreshListView lv_coupons;
	@ViewInject(R.id.tv_nocoupon)
	private TextView tv_nocoupon;
	@ViewInject(R.id.iv_nocoupon)
	private ImageView iv_nocoupon;
	@ViewInject(R.id.layout_loading)
	private RelativeLayout layout_loading;

	@ViewInject(R.id.tv_top_title)
	private TextView tv_top_title;
	@ViewInject(R.id.tv_top_share)
	private TextView tv_top_share;
	@ViewInject(R.id.layout_fail)
	private RelativeLayout layout_fail;
	@ViewInject(R.id.progressBar)
	private ProgressBar progressBar;
	private CouponsAdapter adapter;
	private List<Coupon> couponList;
	/**
	 * Page size for each DB query. Pull-up passes the adapter's item count as the offset, so full
	 * pages are read at 0, 30, 60 and so on.
	 */
	private int pageNum = 30;
	/**
	 * Keeps its previous value when the count query fails, because onFailure does nothing.
	 */
	private long couponExpire = 0;
	private TextView textView;
	/**
	 * String form of the last DB page received, used to skip updating couponList when the same
	 * result comes back again.
	 */
	private String couponStrinig;

	private View footview;

	private ListView listView;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.coupons_activity);
		ViewUtils.inject(this);
		initcontrolView();

	}

	private void initcontrolView() {
		tv_top_title.setText("我的优惠券");
		tv_top_share.setVisibility(View.GONE);
		listView = lv_coupons.getRefreshableView();
		// The network fetch uses offset 0 and a size of 1000. The DB pages are read only after it
		// succeeds, through handler message 0.
		getHttpData("", -1, 0, 1000);
		lv_coupons.setOnRefreshListener(this);
		lv_coupons.setMode(PullToRefreshBase.Mode.BOTH);

	}

	// couponExpire 为0表示没有过期的优惠券；不为0时显示底部的查看过期券入口
	private void controlData() {

		// The adapter, the footer and its TextView are built only on the first call. initView
		// below uses textView, so it must run after this block.
		if (adapter == null) {
			adapter = new CouponsAdapter(CouponsActivity.this, couponList);
			lv_coupons.setAdapter(adapter);
			// 添加listview footview
			footview = View.inflate(this, R.layout.footerview, null);
			textView = (TextView) footview.findViewById(R.id.tv_addfooterview);
			textView.setTextColor(getResources().getColor(R.color.col_fe6f6f));
			textView.setTextSize(16);
			textView.setVisibility(View.GONE);
			// The footer text stays hidden until initView finds a nonzero couponExpire.
			listView.addFooterView(footview);
		} else {
			adapter.refresh(couponList);
		}
		initView();

	}

	private void initView() {
		// With a zero count, the empty notice shows only when the list is empty. With a nonzero
		// count, the footer text becomes the link to expired coupons, or the empty notice itself
		// becomes that link when the list is empty.
		if (couponExpire == 0) {
			if (!couponList.isEmpty()) {
				iv_nocoupon.setVisibility(View.GONE);
				tv_nocoupon.setVisibility(View.GONE);
			} else {
				tv_nocoupon.setText("没有可用的优惠券");
				tv_nocoupon.setVisibility(View.VISIBLE);
				iv_nocoupon.setVisibility(View.VISIBLE);

			}
		} else {
			textView.setVisibility(View.VISIBLE);
			if (!couponList.isEmpty()) {
				iv_nocoupon.setVisibility(View.GONE);
				tv_nocoupon.setVisibility(View.GONE);
				textView.setText("查看过期券>>");
				textView.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						Utils.startActivity(CouponsActivity.this, ExpireCouponActivity.class);
					}
				});
			} else {
				tv_nocoupon.setVisibility(View.VISIBLE);
				iv_nocoupon.setVisibility(View.VISIBLE);
				tv_nocoupon.setText("没有可用优惠券,查看过期券>>");
				tv_nocoupon.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						Utils.startActivity(CouponsActivity.this, ExpireCouponActivity.class);
					}
				});
			}
		}
	}

	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			// Codes: 0 means the network fetch succeeded, so reload from the DB; 1 means a DB page
			// arrived; -1 is a failed first load and shows the retry layout; -2 is a failed later
			// page; -3 is a failed refresh of the first page.
			switch (msg.what) {
			case 0:
				getDbData();
				// The count query is issued before the list query, so initView sees the new count
				// only if its callback has run by the time message 1 is handled.
				getDbData("", -2, 0, pageNum, false);
				break;
			case -2:
				lv_coupons.onRefreshComplete();
				Utils.showToastshort(CouponsActivity.this, "加载失败");
				break;
			case -3:
				lv_coupons.onRefreshComplete();
				Utils.showToastshort(CouponsActivity.this, "刷新失败");
				break;
			case 1:
				lv_coupons.onRefreshComplete();
				layout_loading.setVisibility(View.GONE);
				// Guarantees a non-null list for controlData and initView, which call isEmpty on
				// it.
				if (couponList == null) {
					couponList = new ArrayList<Coupon>();
				}
				controlData();
				break;
			case -1:
				progressBar.setVisibility(View.GONE);
				layout_fail.setVisibility(View.VISIBLE);
				break;
			}
		}
	};

	/**
	 * 获得过期优惠卷数量
	 */
	private void getDbData() {
		DaoCoupon daoCoupon = new DaoCoupon();
		daoCoupon.getCouponCount(-3, new OnResultCallBack() {

			@Override
			public void onSuccess(Object object) {
				couponExpire = (Long) object;
			}

			@Override
			public void onFailure(int error_code) {

			}
		});
	}

	private void getDbData(String coupon_id, int status, final int from, int pageNum, final boolean isrefresh) {
		DaoCoupon daoCoupon = new DaoCoupon();
		// The coupon_id and status arguments are not forwarded. The query always uses an empty id
		// and status -2, with the given offset and size.
		daoCoupon.getCouponList("", -2, from, pageNum, new OnArrResultCallBack() {

			@SuppressWarnings("unchecked")
			@Override
			public void onSuccess(Object o, int from, int count, int total) {
				ArrayList<Coupon> list = (ArrayList<Coupon>) o;
				// Equal string forms mean nothing changed, so couponList is kept. Message 1 is
				// still sent so the refresh indicator stops.
				if (o.toString().equals(couponStrinig)) {
				} else {
					couponStrinig = o.toString();
					// Here from is the callback's own parameter, not the requested offset. A
					// result at offset 0, or no list yet, replaces the list and any other result
					// appends; for example, a page at 30 is added after the first 30 items.
					if (from == 0 || couponList == null || couponList.isEmpty()) {
						couponList = list;
					} else {
						couponList.addAll(list);
					}
				}
				handler.sendEmptyMessage(1);
			}

			@Override
			public void onFailed(String msg) {
				// This from is the requested offset. A failed first page sends -3 (a toast) on a
				// refresh and -1 (the retry layout) otherwise; a failed later page sends -2.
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

	/**
	 * 网络获取数据
	 * */
	private void getHttpData(String coupon_id, int status, int from, int pageNum) {
		DPUtil.getCoupon(this, coupon_id, status, from, pageNum, new OnArrResultCallBack() {

			@Override
			public void onSuccess(Object o, int from, int count, int total) {
				// The callback's data is not read here; message 0 makes the handler query
				// DaoCoupon instead.
				handler.sendEmptyMessage(0);
			}

			@Override
			public void onFailed(String msg) {
				handler.sendEmptyMessage(-1);

			}
		});
	}

	@OnClick(R.id.layout_fail)
	public void fail(View view) {
		// Retry restores the spinner and repeats the same network fetch as onCreate.
		progressBar.setVisibility(View.VISIBLE);
		layout_fail.setVisibility(View.GONE);
		getHttpData("", -1, 0, 1000);
	}

	@Override
	public void onPullDownToRefresh(PullToRefreshBase refreshView) {
		getHttpData("", -1, 0, 1000);
		// Before any adapter exists this counts as a first load, so a failure shows the retry
		// layout instead of a toast.
		if (adapter == null) {
			getDbData("", -2, 0, pageNum, false);
		}else{
			// Reloads the first page from the DB.
			getDbData("", -2, 0, pageNum, true);
		}
	}

	@Override
	public void onPullUpToRefresh(PullToRefreshBase refreshView) {
		if (adapter == null) {
			getDbData("", -2, 0, pageNum, false);
		} else {
			// Continues from the number of items the adapter already holds.
			getDbData("", -2, adapter.getCount(), pageNum, true);
		}
	}

	@OnClick(R.id.tv_top_back)
	private void back(View view) {
		onBackPressed();
	}

	@Override
	public void onBackPressed() {
		super.onBackPressed();
	}

	public void onResume() {
		super.onResume();
		// Reloads the expired count and the first page each time the screen returns, for example
		// after coming back from ExpireCouponActivity.
		getDbData();
		getDbData("", -2, 0, pageNum, false);
		MobclickAgent.onResume(this); // 统计时长
	}

	public void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}
}
