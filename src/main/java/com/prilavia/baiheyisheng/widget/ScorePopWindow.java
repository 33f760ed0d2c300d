/*
 * Builds a centred popup that shows two texts and closes itself 1.5 seconds after it appears.
 * showPopupWindow fills the texts, shows the popup, records startTime and starts a thread. That
 * thread sleeps, checks the shared startTime, and sends message 1 to the handler, which dismisses
 * the popup on the handler's thread. Calling showPopupWindow while the popup is showing dismisses
 * it instead.
 */
package com.prilavia.baiheyisheng.widget;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.os.Handler;
import android.os.Message;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.prilavia.baiheyisheng.R;

public class ScorePopWindow extends PopupWindow {
	
	/**
	 * Both texts are replaced on each show.
	 */
	TextView score_text1,score_text2;
	
	private View conentView;

	@SuppressLint("InflateParams")
	public ScorePopWindow(final Activity context) {
		LayoutInflater inflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		conentView = inflater.inflate(R.layout.popupwindow_score, null);
		setContentView(conentView);
		setWidth(ViewGroup.LayoutParams.WRAP_CONTENT);
		setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
		setFocusable(true);
		setOutsideTouchable(true);
		update();
		ColorDrawable dw = new ColorDrawable(0x00000000);
		setBackgroundDrawable(dw);
		
		setAnimationStyle(R.style.AnimationPreview);//设置加载动画
		
		score_text1=(TextView) conentView.findViewById(R.id.score_text1);
		score_text2=(TextView) conentView.findViewById(R.id.score_text2);
	}
	
	public void showPopupWindow(View parent, String text1, String text2) {
		if (!this.isShowing()) {
			score_text1.setText(text1);
			score_text2.setText(text2);
			
			showAtLocation(parent, Gravity.CENTER, 0, 0);
			  
			 // The waiting thread reads this shared timestamp to judge whether its own show is
			 // still the latest one.
			 startTime = System.currentTimeMillis();  
			MyThread mThread = new MyThread();  
	        mThread.start();
		} else {
			this.dismiss();
		}
	}
	// 1.5秒后自动关闭弹窗
	private class MyThread extends Thread{  
        @Override
        public void run(){  
            try { 
                Thread.sleep(1500);  
                long endTime = System.currentTimeMillis();  
                // Dismisses once 1500 ms have passed since the latest show, however late the
                // thread wakes. A later show moves startTime forward, so the older thread's
                // difference turns negative and it skips.
                if(conentView != null&&(endTime-startTime-1500)>=0){  
                	// Message 1 is the only message the handler acts on.
                	handler.sendEmptyMessage(1);  
                }  
        } catch (Exception e) {   
                e.printStackTrace();  
            }  
        }   
    } 
	
	long startTime;  
    /**
     * Built without a Looper argument, the handler is bound to the thread that constructs the
     * popup, so the dismiss runs there rather than on the sleeping thread.
     */
    Handler handler = new Handler(new Handler.Callback() {  

        @Override
        public boolean handleMessage(Message msg) {  
            if(msg.what == 1){  
                // If the user has already closed the popup, the message does nothing.
                if(ScorePopWindow.this.isShowing()){  
                	ScorePopWindow.this.dismiss();  
                }   
            }  
            // Returning false lets the Handler's own handleMessage run too, which is a no-op for a
            // plain Handler.
            return false;  
        }  
    });  

}
