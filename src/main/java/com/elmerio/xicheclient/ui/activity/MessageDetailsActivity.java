/*
 * Shows one message passed in the "message" Parcelable extra, which MessageActivity sends for type
 * "1" messages. It sets the title bar, hides the share button, labels the category and fills in
 * the title and content.
 */
package com.elmerio.xicheclient.ui.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.elmerio.xicheclient.R;
import com.elmerio.xicheclient.bean.Message;
import com.umeng.analytics.MobclickAgent;

public class MessageDetailsActivity extends BaseActivity{
	
	@ViewInject(R.id.tv_top_title)
	private TextView tv_top_title;
	
	@ViewInject(R.id.tv_top_share)
	private TextView tv_top_share;
	
	@ViewInject(R.id.tv_pay_crad)
	private TextView tv_pay_crad;
	
	@ViewInject(R.id.tv_message_title)
	private TextView tv_message_title;
	
	@ViewInject(R.id.tv_message_content)
	private TextView tv_message_content;
	
	private Message message;
	
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.message_details_activity);
		ViewUtils.inject(this);
		// Must be read before init, which dereferences it; without the extra, init would fail on
		// the null message.
		message=getIntent().getParcelableExtra("message");
		init();
		
	}
	
	private void init(){
		tv_top_title.setText("消息详情");
		tv_top_share.setVisibility(View.GONE);
		// Category "1" is labelled as a user message; every other value, including any unknown
		// one, is labelled as a system message.
		if (message.getCategory().equals("1")) {
			tv_pay_crad.setText("用户消息");
		}else {
			tv_pay_crad.setText("系统消息");
		}
		
		tv_message_title.setText(message.getTitle());
		tv_message_content.setText(message.getContent());
	}
	
	
	@OnClick(R.id.iv_top_back)
	private void back(View view){
		onBackPressed();
	}
	
	@Override
	public void onBackPressed() {
		super.onBackPressed();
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
