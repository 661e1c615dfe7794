/*
 * Drives a resend button as a countdown: while ticking, the button is unclickable and grey and
 * shows the seconds left, and on finish it becomes green and clickable again. Callers must use the
 * constructor that supplies the button.
 */
package com.elmerio.xicheclient.utils;

import android.app.Activity;
import android.os.CountDownTimer;
import android.widget.Button;

import com.elmerio.xicheclient.R;

public final class TimeCountUtil extends CountDownTimer{
	private Button  btn;
	private Activity mActivity;
	
	public TimeCountUtil(long millisInFuture, long countDownInterval) {
		super(millisInFuture, countDownInterval);
	}
	
	public TimeCountUtil(long millisInFuture, long countDownInterval,Button btn,Activity mActivity) {
		super(millisInFuture, countDownInterval);
	    this.btn=btn;
	    this.mActivity=mActivity;
	}

	@Override
	public void onTick(long millisUntilFinished) {//计时过程
		btn.setClickable(false);//防止重复点击
		// Integer division truncates, so 59,500 ms left shows as 59s.
		btn.setText("再次获取"+millisUntilFinished / 1000+"s");
		btn.setBackgroundResource(R.drawable.bt_phonelogin_grey);
	}

	@Override
	public void onFinish() {//计时完毕的方法
		btn.setText("重新获取");
		//重新给Button设置文字
		btn.setClickable(true);//重新获得点击
		btn.setBackgroundResource(R.drawable.button_big_green);
	}
}
