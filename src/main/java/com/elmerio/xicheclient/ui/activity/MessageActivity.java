/*
 * Shows the user's messages in a pull-to-refresh list that reads from a local store, which is
 * synced from the server. onCreate shows the first local page from DaoMessage, then asks DPUtil to
 * pull new messages; a sync that returns anything reloads page one locally. Every async callback
 * only posts a code to handler, and handleMessage picks the loading, empty, failure or list state
 * and ends the refresh spinner. Pulling down re-syncs, pulling up appends the next local page, and
 * a push containing "capp_new_message" re-syncs while the activity is resumed.
 */
package com.elmerio.xicheclient.ui.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.AdapterView;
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
import com.elmerio.xicheclient.bean.Message;
import com.elmerio.xicheclient.constant.URLS;
import com.elmerio.xicheclient.dao.DaoMessage;
import com.elmerio.xicheclient.inter.HttpRequestCallBack;
import com.elmerio.xicheclient.inter.OnArrResultCallBack;
import com.elmerio.xicheclient.inter.OnResultCallBack;
import com.elmerio.xicheclient.inter.PushMessageCallBack;
import com.elmerio.xicheclient.receiver.PushMessageReceiver;
import com.elmerio.xicheclient.ui.adapter.MessageAdapter;
import com.elmerio.xicheclient.utils.AnimUtil;
import com.elmerio.xicheclient.utils.DPUtil;
import com.elmerio.xicheclient.utils.HttpUtil;
import com.elmerio.xicheclient.utils.Mylogger;
import com.elmerio.xicheclient.utils.NotificationUtil;
import com.elmerio.xicheclient.utils.Utils;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.HashMap;

public class MessageActivity extends BaseActivity implements AdapterView.OnItemClickListener,PullToRefreshBase.OnRefreshListener2,PushMessageCallBack{
	
	@ViewInject(R.id.tv_top_title)
	private TextView tv_top_title;
	/**
	 * Created on the first list result in controlData and reused afterwards, so null means nothing
	 * has been shown yet.
	 */
	private MessageAdapter adapter;
	@ViewInject(R.id.lv_msg)
	private PullToRefreshListView lv_msg;
	
	private ListView listView;
	
	@ViewInject(R.id.progressBar)
	private ProgressBar progressBar;
	
	@ViewInject(R.id.layout_fail)
	private RelativeLayout layout_fail;
	
	@ViewInject(R.id.layout_loading)
	private RelativeLayout layout_loading;
	
	@ViewInject(R.id.rl_ico_nomessage)
	private RelativeLayout rl_ico_nomessage;
	
	/**
	 * Page size for local reads: each query asks for up to 30 rows starting at an offset.
	 */
	private int pageNum=30;
	/**
	 * Shared by the DAO callback, the click handler and controlData; stays null until the first
	 * local read succeeds.
	 */
	private ArrayList<Message> messageList=null;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.message_activity);
		ViewUtils.inject(this);
		initcontrolView();
		getLocalData(0,pageNum);
		getNetData();
	}
	/**
	 * 初始化控件
	 */
	private void initcontrolView(){
		tv_top_title.setText("消息管理");
		lv_msg.setOnRefreshListener(this);
		lv_msg.setOnItemClickListener(this);
		lv_msg.setMode(PullToRefreshBase.Mode.BOTH);
		listView=lv_msg.getRefreshableView();
	}
	
	/**
	 * 获得网络数据
	 */
	private void getNetData(){
		
		NotificationUtil.deleteById(1);
		DPUtil.updataMessage(this, new OnResultCallBack() {
			@Override
			public void onSuccess(Object object) {
				ArrayList<Message> upmessages=new ArrayList<Message>();
				// A null result is treated as no new messages.
				if (object!=null) {
					upmessages=(ArrayList<Message>) object;
				}
				
				// Only a non-empty sync reloads from offset 0; otherwise code 1 just stops the
				// spinner and leaves the list as it is.
				if (!upmessages.isEmpty()) {
					getLocalData(0, pageNum);
				}else {
					handler.sendEmptyMessage(1);
				}
				
			}

			@Override
			public void onFailure(int error_code) {
				// 10013 goes to the same empty-state code as an empty first page; any other code
				// shows the failure layout when nothing is listed.
				if (error_code==10013) {
					handler.sendEmptyMessage(-1);
				}else {
					handler.sendEmptyMessage(-3);
				}
				
			}
		});
	}
	/**
	 * 获取本地数据
	 */
	private void getLocalData(final int from,int count){
		final DaoMessage daoMessage=new DaoMessage();
		daoMessage.getMessages(from, count, new OnArrResultCallBack() {
			@Override
			public void onSuccess(Object o, int f,int c,int to) {
				ArrayList<Message> newMessage=(ArrayList<Message>) o;
				// Offset 0 replaces the list, so a reload after a sync drops earlier pages; a
				// later offset appends, e.g. from 30 adds rows 30 to 59 after the first 30.
				if (from==0 || messageList==null|| messageList.isEmpty()) {
					messageList=newMessage;
				}else {
					messageList.addAll(newMessage);
				}
				
				// An empty page means no messages at all when from is 0, and the end of the list
				// otherwise.
				if (newMessage.isEmpty()) {
					if (from==0) {
						handler.sendEmptyMessage(-1);
					}else {
						handler.sendEmptyMessage(-2);
					}
				}else {
					handler.sendEmptyMessage(0);
				}
				
			}
			@Override
			public void onFailed(String msg) {
				// Only "10013" is answered; it is reported as no more data.
				if ("10013".equals(msg)) {
					handler.sendEmptyMessage(-2);
				}
			}
		});
	}
	
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		// Positions on lv_msg count the pull-to-refresh header row, so position 1 is messageList
		// index 0.
		final Message message=messageList.get(position-1);
		DaoMessage daoMessage=new DaoMessage();
		// Unread messages are marked in the local store, in memory and on the server, then the
		// adapter redraws; read ones skip this.
		if (message.getIs_read()==0) {
			daoMessage.readMessageById(message.get_id());
			messageList.get(position-1).setIs_read(1);
			adapter.refresh(messageList);
			controlRead(message);
			
		}
		
		// Type "1" opens the in-app detail screen with the whole Message, and type "2" opens its
		// url in a WebView. Other types are only marked read.
		if (message.getType().equals("1")) {
			Intent intent=new Intent(this,MessageDetailsActivity.class);
			intent.putExtra("message", message);
			startActivity(intent);
			AnimUtil.leftOut(this);
		}else if (message.getType().equals("2")) {
			Intent intent=new Intent(this,WebViewActivity.class);
			intent.putExtra("url", message.getUrl());
			intent.putExtra("title", message.getTitle());
			startActivity(intent);
			AnimUtil.leftOut(this);
		}

	}
	
	/**
	 * 将消息置为已读
	 */
	private void controlRead(Message message){
		HashMap<String, String> params=new HashMap<String, String>();
		params.put("message_id", message.get_id());
		// Both callbacks ignore the reply, so the local copy stays marked read whatever the server
		// answers.
		HttpUtil.get(this, URLS.CAPP_MESSAGES_READ, params,  new HttpRequestCallBack() {
			@Override
			public void onSuccess(Object object) {
				
			}
			
			@Override
			public void onFailure(int error_code, String error_message) {
				
			}
		});
	}

	
	@Override
	public void onPullDownToRefresh(PullToRefreshBase refreshView) {
		getNetData();
	}
	@Override
	public void onPullUpToRefresh(PullToRefreshBase refreshView) {
		if (adapter==null) {
			getLocalData(0,pageNum);
		}else {
			// The adapter count is the offset of the next page, e.g. 30 rows shown gives from 30.
			getLocalData(adapter.getCount(),pageNum);
		}
	}
	
	@OnClick(R.id.layout_fail)
	public void fail(View view){
		// Retry reloads only the local store, not the server.
		progressBar.setVisibility(View.VISIBLE);
		layout_fail.setVisibility(View.GONE);
		getLocalData(0,pageNum);
	}
	
	
	/**
	 * Built while the activity is constructed, so handleMessage runs on the main thread and can
	 * touch the views whatever thread the callbacks use.
	 */
	private Handler handler= new Handler(){
		public void handleMessage(android.os.Message msg) {
			switch (msg.what) {
			case -1:
				lv_msg.onRefreshComplete();
				// The empty state is shown only when nothing is listed yet; a list already on
				// screen is kept.
				if (adapter == null || adapter.getCount() == 0) {
				layout_loading.setVisibility(View.VISIBLE);
				progressBar.setVisibility(View.GONE);
				layout_fail.setVisibility(View.GONE);
				// progressBar was hidden just above, so this takes the else branch and shows the
				// empty icon.
				if (progressBar.getVisibility()==View.VISIBLE) {
					rl_ico_nomessage.setVisibility(View.GONE);
				}else {
					rl_ico_nomessage.setVisibility(View.VISIBLE);
				}
				}
				break;
			case 0:
				lv_msg.onRefreshComplete();
				layout_loading.setVisibility(View.GONE);
				controlData();
				break;
			case 1:
				lv_msg.onRefreshComplete();
				break;
			case -2:
				lv_msg.onRefreshComplete();
				Utils.showToastshort(MessageActivity.this, "没有更多了");
				break;
			case -3:
				lv_msg.onRefreshComplete();
				if (adapter == null || adapter.getCount() == 0) {
					layout_loading.setVisibility(View.VISIBLE);
					rl_ico_nomessage.setVisibility(View.GONE);
					layout_fail.setVisibility(View.VISIBLE);
				}
				break;
			default:
				break;
			}
		};
	};
	
	/**
	 * Toggles the empty icon, then either creates the adapter or refreshes it with messageList;
	 * refresh is needed because an offset-0 read replaces the list object.
	 */
	private void controlData(){
		layout_loading.setVisibility(View.GONE);
		Mylogger.v("messageList", messageList.isEmpty()+"");
		if (messageList.isEmpty()) {
			rl_ico_nomessage.setVisibility(View.VISIBLE);
		}else {
			Mylogger.v("messageList", messageList.isEmpty()+"");
			rl_ico_nomessage.setVisibility(View.GONE);
		}
		
		if (adapter==null) {
			adapter=new MessageAdapter(this,messageList);
			listView.setAdapter(adapter);
		}else {
			adapter.refresh(messageList);
		}
	}
	
	
	@Override
	public void onPush(String result) {
		// Only pushes carrying "capp_new_message" trigger a sync.
		if (result.contains("capp_new_message")) {
			getNetData();
		}
	}
	
	@Override
	public void onResume() {
		// Registered only between onResume and onPause, so pushes are handled only while this
		// screen is in the foreground.
		PushMessageReceiver.setPushMessageReceiver(this);
		super.onResume();
		MobclickAgent.onResume(this);
	}
	@Override
	public void onPause() {
		PushMessageReceiver.setPushMessageReceiver(null);
		super.onPause();
		MobclickAgent.onPause(this);
	}
	
	@OnClick(R.id.iv_top_back)
	private void back(View view){
		onBackPressed();
	}
	
	@Override
	public void onBackPressed() {
		super.onBackPressed();
	}

	


}
