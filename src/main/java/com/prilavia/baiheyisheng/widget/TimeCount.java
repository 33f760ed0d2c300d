/*
 * Drives a button during a countdown: each tick disables the button and shows the remaining
 * seconds, and the finish restores the retry text and clickability.
 */
package com.prilavia.baiheyisheng.widget;

import android.os.CountDownTimer;
import android.widget.Button;

public class TimeCount extends CountDownTimer {
	private Button checking;
	
	public TimeCount(long millisInFuture, long countDownInterval, Button button) {
		super(millisInFuture, countDownInterval);// 参数依次为总时长,和计时的时间间隔  
		this.checking=button;
	}
	
	@Override
	public void onTick(long millisUntilFinished) {
		checking.setClickable(false);
		// Integer division drops the fraction, so 59800 ms shows "59秒".
		checking.setText(millisUntilFinished / 1000 + "秒");
	}
	
	@Override
	public void onFinish() {
		checking.setText("重新获取");
		checking.setClickable(true);
	}
}
