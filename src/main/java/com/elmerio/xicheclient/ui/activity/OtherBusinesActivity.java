/*
 * Lists the user's other cards, loaded through DaoUserCard, or offers to buy a new card when there
 * are none. The DAO callback packs its result into a Message for the Handler: what 0 carries the
 * card list and what -1 marks a failure. handleMessage then updates the views on the thread that
 * created the Handler. A failure shows a retry layout whose tap starts the load again.
 */
package com.elmerio.xicheclient.ui.activity;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Html;
import android.view.LayoutInflater;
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
import com.elmerio.xicheclient.ui.adapter.OtherBusinesCardAdapter;
import com.elmerio.xicheclient.utils.Utils;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;

public class OtherBusinesActivity extends BaseActivity {
	@ViewInject(R.id.tv_top_title)
	private TextView tv_top_title;
	@ViewInject(R.id.tv_top_share)
	private TextView tv_top_share;
	@ViewInject(R.id.tv_paynewcard)
	private TextView tv_paynewcard;
	@ViewInject(R.id.progressBar)
	private ProgressBar progressBar;
	@ViewInject(R.id.lv_other_usercards)
	private ListView lv_other_usercards;
	private OtherBusinesCardAdapter adapter;

	@ViewInject(R.id.layout_loading)
	private RelativeLayout layout_loading;
	@ViewInject(R.id.rl_ico_nocard1)
	private RelativeLayout rl_ico_nocard1;
	@ViewInject(R.id.layout_fail)
	private RelativeLayout layout_fail;
	/**
	 * Created when the activity is built, so messages are handled on that thread, which owns the
	 * views.
	 */
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case -1:
				// A failure hides only the spinner and keeps layout_loading visible, which holds
				// the retry view.
				progressBar.setVisibility(View.GONE);
				layout_fail.setVisibility(View.VISIBLE);
				break;
			case 0:
				// A success removes the whole loading layer before the list or empty state is
				// shown.
				layout_loading.setVisibility(View.GONE);
				@SuppressWarnings("unchecked")
				ArrayList<UserCard> cardList = (ArrayList<UserCard>) msg.obj;
				controlData(cardList);
				break;
			}
		};
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.otherbusinescard_activity);
		ViewUtils.inject(this);
		init();
	}

	/**
	 * 
	 * @Description 初始化数据
	 * @return void
	 */
	private void init() {
		initcontrolView();
	}

	/**
	 * 
	 * @Description 返回
	 * @param view
	 * @return void
	 */
	@OnClick(R.id.rl_ico_backarrow)
	private void back(View view) {
		onBackPressed();
	}

	@Override
	public void onBackPressed() {
		super.onBackPressed();
	}

	/**
	 * 
	 * @Description 控制布局
	 * @return void
	 */
	private void initcontrolView() {
		tv_top_title.setText("选择洗车卡");
		// INVISIBLE hides the share view but keeps its space in the top bar.
		tv_top_share.setVisibility(View.INVISIBLE);
		getUsercardsData();
	}

	/**
	 * 
	 * @Description 获取用车卡数据
	 * @return void
	 */
	private void getUsercardsData() {
		DaoUserCard daoUserCard = new DaoUserCard();
		daoUserCard.getOtherUserCards(new OnResultCallBack() {

			@Override
			public void onSuccess(Object object) {
				ArrayList<UserCard> cardList;
				// A null result is treated as no cards, which leads to the "buy a new card" state
				// in controlData.
				if (object == null) {
					cardList = new ArrayList<UserCard>();
				} else {
					cardList = (ArrayList<UserCard>) object;
				}
				// Hands the list to the Handler as what 0 so that controlData runs on the
				// Handler's thread.
				handler.obtainMessage(0, cardList).sendToTarget();
			}

			@Override
			public void onFailure(int error_code) {
				handler.sendEmptyMessage(-1);
			}
		});
	}

	/**
	 * 
	 * @Description 控制数据
	 * @param cardList
	 * @return void
	 */
	private void controlData(ArrayList<UserCard> cardList) {
		if (cardList.isEmpty()) {
			// An HTML span colours the link text; Html.fromHtml turns it into styled text.
			String text = "马上<font color=\"#06a863\">购买新卡</font>";
			tv_paynewcard.setText(Html.fromHtml(text));
			rl_ico_nocard1.setVisibility(View.VISIBLE);
		} else {
			rl_ico_nocard1.setVisibility(View.GONE);
			// The first non-empty result creates the adapter, and later ones refresh it with the
			// new list.
			if (adapter == null) {
				adapter = new OtherBusinesCardAdapter(cardList, this);
				lv_other_usercards.setAdapter(adapter);
			} else {
				adapter.refresh(cardList);
			}
			// A footer view is inflated and appended below the card rows.
			View footview = LayoutInflater.from(this).inflate(
					R.layout.shop_footerview, null);
			lv_other_usercards.addFooterView(footview);
		}
	}

	/**
	 * 
	 * @Description 点击重试
	 * @param view
	 * @return void
	 */

	@OnClick(R.id.layout_fail)
	private void fail(View view) {
		// Brings the spinner back and hides the retry view before loading again; the loading layer
		// is still visible because only a success hides it.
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

	/**
	 * 
	 * @Description 购买新卡
	 * @param view
	 * @return void
	 */
	@OnClick(R.id.tv_paynewcard)
	private void buynewcard(View view) {
		// Opens MainActivity with the extra "shop" set to 1.
		Utils.startActivity(this, MainActivity.class, "shop", 1);
	}
}
