/*
 * Loads user cards from DaoUserCard with the flag true and shows them in a ListView. The DAO
 * callback never touches views: it posts either message 0 carrying the card list in msg.obj, or
 * message -1. handleMessage then hides the loading layout and fills the adapter, or swaps the
 * spinner for the retry layout. Tapping the retry layout shows the spinner again and repeats the
 * same query.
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
import com.elmerio.xicheclient.bean.UserCard;
import com.elmerio.xicheclient.dao.DaoUserCard;
import com.elmerio.xicheclient.inter.OnResultCallBack;
import com.elmerio.xicheclient.ui.adapter.ExpireUsercardsAdapter;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.List;

/**
 *  过期洗车卡列表
 */
public class ExpireUsercardsActivity extends BaseActivity {
	@ViewInject(R.id.tv_top_share)
	private TextView tv_top_share;
	@ViewInject(R.id.tv_top_title)
	private TextView tv_top_title;
	@ViewInject(R.id.lv_expire_usercards)
	private ListView lv_expire_usercards;
	@ViewInject(R.id.layout_fail)
	private RelativeLayout layout_fail;
	@ViewInject(R.id.layout_loading)
	private RelativeLayout layout_loading;
	@ViewInject(R.id.progressBar)
	private ProgressBar progressBar;
	
	/**
	 * Created on the first successful load and refreshed in place afterwards, for example after a
	 * retry.
	 */
	private ExpireUsercardsAdapter adapter;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.expire_usercards_activity);
		ViewUtils.inject(this);
		init();
	}

	private void init() {
		initcontrolView();
	}

	private void initcontrolView() {
		tv_top_title.setText("过期洗车卡");
		tv_top_share.setVisibility(View.INVISIBLE);
		// The query starts as soon as the header is set, still inside onCreate.
		getExpireUsercardsData();
	}

	/**
	 * 获取过期洗车卡数据
	 */
	private void getExpireUsercardsData() {
		DaoUserCard daoUserCard = new DaoUserCard();
		daoUserCard.getUserCards(true, new OnResultCallBack() {

			@SuppressWarnings("unchecked")
			@Override
			public void onSuccess(Object object) {
				List<UserCard> cardList;
				// A null result becomes an empty list, so the adapter always receives a list
				// object.
				if (object == null) {
					cardList = new ArrayList<UserCard>();
				} else {
					cardList = (ArrayList<UserCard>) object;
				}
				// The list travels in msg.obj, so the handler can use it without a field.
				handler.obtainMessage(0, cardList).sendToTarget();
			}

			@Override
			public void onFailure(int error_code) {
				handler.sendEmptyMessage(-1);
			}
		});
	}

	private Handler handler = new Handler() {
		@SuppressWarnings("unchecked")
		public void handleMessage(Message msg) {
			switch (msg.what) {
				case -1:
					// On failure only the spinner is hidden and the retry layout shown; the
					// loading layout itself is hidden only on success.
					progressBar.setVisibility(View.GONE);
					layout_fail.setVisibility(View.VISIBLE);
					break;
				case 0:
					layout_loading.setVisibility(View.GONE);
					List<UserCard> cardList = (List<UserCard>) msg.obj;
					controlData(cardList);
					break;
			}
		};
	};

	private void controlData(List<UserCard> cardList) {
		if (adapter == null) {
			adapter = new ExpireUsercardsAdapter(cardList, this);
			lv_expire_usercards.setAdapter(adapter);
		} else {
			adapter.refresh(cardList);
		}
	}

	@OnClick(R.id.layout_fail)
	private void fail(View view) {
		// Shows the spinner and hides the retry layout before querying again, reversing what
		// message -1 did.
		progressBar.setVisibility(View.VISIBLE);
		layout_fail.setVisibility(View.GONE);
		getExpireUsercardsData();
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
		MobclickAgent.onResume(this); // 统计时长
	}

	public void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}
}
