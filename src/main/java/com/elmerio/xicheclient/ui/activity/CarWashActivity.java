/*
 * Lists the user's wash cards filtered by car type and offers a dialog to change the type. Every
 * load goes through handler. showUsercardsData posts CARTYPE with the type saved under "cartype",
 * and the car type dialog posts CARTYPE with the type picked. The CARTYPE case shows the loading
 * view, updates the caption and calls getUsercardsData, which posts DATASUCCESS with a card list
 * or DATAFAIL. controlData then shows either the list or a prompt to buy a new card. Nothing is
 * loaded while no car type is saved.
 */
package com.elmerio.xicheclient.ui.activity;

import android.app.Dialog;
import android.content.Context;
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
import com.elmerio.xicheclient.ui.adapter.CarWashAdapter;
import com.elmerio.xicheclient.utils.DialogUtil;
import com.elmerio.xicheclient.utils.Sputil;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;

/***
 * 洗车页面
 * 
 */
public class CarWashActivity extends BaseActivity {

	/**
	 * Message codes for handler: CARTYPE carries the car type string and DATASUCCESS carries the
	 * card list.
	 */
	private static final int DATASUCCESS = 0;
	private static final int DATAFAIL = 1;
	private static final int CARTYPE = 2;

	private Context context;
	@ViewInject(R.id.tv_top_title)
	private TextView tv_top_title;
	@ViewInject(R.id.tv_top_share)
	private TextView tv_top_share;
	@ViewInject(R.id.tv_change_cartype)
	private TextView tv_change_cartype;

	@ViewInject(R.id.lv_carwashcards)
	private ListView lv_carwashcards;
	@ViewInject(R.id.layout_loading)
	private RelativeLayout layout_loading;
	@ViewInject(R.id.progressBar)
	private ProgressBar progressBar;
	@ViewInject(R.id.layout_fail)
	private RelativeLayout layout_fail;

	@ViewInject(R.id.tv_showcartype)
	private TextView tv_showcartype;

	@ViewInject(R.id.rl_ico_nocard1)
	private RelativeLayout rl_ico_nocard1;
	@ViewInject(R.id.tv_paynewcard)
	private TextView tv_paynewcard;
	private CarWashAdapter adapter;

	private Dialog dialog;

	/**
	 * Built on the main thread, so these cases run there; the async callbacks post messages here
	 * instead of touching views themselves.
	 */
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(android.os.Message msg) {
			switch (msg.what) {
			case DATASUCCESS:
				layout_loading.setVisibility(View.GONE);

				@SuppressWarnings("unchecked")
				ArrayList<UserCard> cardList = (ArrayList<UserCard>) msg.obj;
				controlData(cardList);
				break;
			case DATAFAIL:
				progressBar.setVisibility(View.GONE);
				layout_fail.setVisibility(View.VISIBLE);
				break;
			case CARTYPE:
				lv_carwashcards.setVisibility(View.GONE);
				layout_loading.setVisibility(View.VISIBLE);
				progressBar.setVisibility(View.VISIBLE);

				String cartype = (String) msg.obj;

				// Only the four known types update the caption; any other non-null value keeps the
				// old caption but still drives the fetch.
				if (cartype != null) {
					if (cartype.equals("轿车")) {
						showcartype(cartype);

					} else if (cartype.equals("紧凑SUV")) {
						showcartype(cartype);
					} else if (cartype.equals("普通SUV")) {
						showcartype(cartype);
					} else if (cartype.equals("MPV及更大")) {
						showcartype(cartype);
					}

				}
				// Called even when cartype is null, so the fetch is left to decide how to handle a
				// missing type.
				getUsercardsData(cartype);
				break;

			default:
				break;
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.carwashcard_activity);
		ViewUtils.inject(this);
		context = this;
		initCarType();
		init();
	}

	private void init() {
		initcontrolView();
	}

	/**
	 * 初始化弹出框
	 */
	private void initCarType() {
		// Rebuilt on every onResume, replacing the dialog held in the dialog field.
		dialog = DialogUtil.setUpCarTypeDialog(context,
				new OnResultCallBack() {

					@Override
					public void onSuccess(Object object) {

						handler.obtainMessage(CARTYPE, object).sendToTarget();
					}

					@Override
					public void onFailure(int error_code) {
					}
				});
	}

	private void initcontrolView() {
		tv_change_cartype.setVisibility(View.VISIBLE);
		tv_top_title.setText("选择洗车卡");
		tv_top_share.setVisibility(View.INVISIBLE);
		String cartype = Sputil.getString(this, "cartype");

		if (cartype != null) {
			showcartype(cartype);
		}
		showUsercardsData();
	}

	/**
	 * 选择车型
	 * 
	 * @param view
	 */
	@OnClick({ R.id.tv_change_cartype })
	private void changeCarType(View view) {
		dialog.show();
	}

	/**
	 * 显示车型
	 * 
	 * @param cartype
	 */
	private void showcartype(String cartype) {
		// The type is wrapped in a green font tag and rendered through Html.fromHtml; for "轿车"
		// only that word is shown in green.
		String showcartype = "您当前的车型为<font color=\"#06a863\">" + cartype
				+ "</font>,系统为您自定筛选下列洗车卡";
		tv_showcartype.setText(Html.fromHtml(showcartype));
	}

	/**
	 * 获取卡列表
	 * 
	 * @param cartype
	 */
	private void getUsercardsData(String cartype) {

		DaoUserCard daoUserCard = new DaoUserCard();
		daoUserCard.getCarTypeUserCards(cartype, new OnResultCallBack() {
			@Override
			public void onSuccess(Object object) {
				// A null result becomes an empty list, so controlData shows the buy-new-card
				// prompt instead of calling isEmpty on null.
				ArrayList<UserCard> cardList = null;
				if (object == null) {
					cardList = new ArrayList<UserCard>();
				} else {
					cardList = (ArrayList<UserCard>) object;
				}

				handler.obtainMessage(DATASUCCESS, cardList).sendToTarget();

			}

			@Override
			public void onFailure(int error_code) {

				handler.sendEmptyMessage(DATAFAIL);
			}
		});
	}

	/**
	 * 设置数据
	 * 
	 * @param cardList
	 */
	private void controlData(final ArrayList<UserCard> cardList) {

		// Scrolls back to the top each time a new result arrives.
		lv_carwashcards.setSelection(0);
		if (cardList.isEmpty()) {
			String text = "马上<font color=\"#06a863\">购买新卡</font>";
			tv_paynewcard.setText(Html.fromHtml(text));
			rl_ico_nocard1.setVisibility(View.VISIBLE);
			lv_carwashcards.setVisibility(View.GONE);
		} else {
			lv_carwashcards.setVisibility(View.VISIBLE);
			rl_ico_nocard1.setVisibility(View.GONE);
			if (adapter == null) {
				adapter = new CarWashAdapter(cardList, this);
				lv_carwashcards.setAdapter(adapter);
			} else {
				adapter.refresh(cardList);
			}
			// 添加一个footview
			if (lv_carwashcards.getFooterViewsCount() == 0) {
				View footview = LayoutInflater.from(this).inflate(
						R.layout.shop_footerview, null);
				lv_carwashcards.addFooterView(footview);
			}
		}

	}

	/**
	 * 重新请求
	 * 
	 * @param view
	 */
	@OnClick(R.id.layout_fail)
	private void fail(View view) {

		// Retry restores the spinner and reloads from the saved car type; if no type is saved,
		// nothing is posted and the spinner stays visible.
		progressBar.setVisibility(View.VISIBLE);
		layout_fail.setVisibility(View.GONE);
		showUsercardsData();
	}

	/**
	 * 显示页面
	 */
	private void showUsercardsData() {
		String cartype = Sputil.getString(this, "cartype");
		if (cartype != null) {
			handler.obtainMessage(CARTYPE, cartype).sendToTarget();
		}
	}

	@OnClick({ R.id.iv_top_back })
	private void back(View view) {
		onBackPressed();
	}

	@Override
	public void onBackPressed() {
		super.onBackPressed();
	}

	@Override
	public void onResume() {
		// Rebuilds the dialog and reloads, so a car type saved while away is picked up when the
		// user returns.
		initCarType();
		showUsercardsData();
		super.onResume();
		MobclickAgent.onResume(this);
	}

	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}
}
