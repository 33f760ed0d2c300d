/*
 * Builds a dialog reporting that a case was sent. showDialog(int) fills in the doctor count, the
 * promotion text and the image before showing. showDialog() shows the dialog as it currently
 * stands. The button has no built-in action; callers attach one with setKnownBtn.
 */
package com.prilavia.baiheyisheng.widget;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.prilavia.baiheyisheng.R;

public class SendCaseSuccessDialog extends Dialog{

	private RelativeLayout dialog_sendcase_knownBtn;

	private TextView dialog_sendcase_doctorcount,dialog_sendcase_isTuiguang;

	private ImageView dialog_sendcase_img;

	public SendCaseSuccessDialog(Context context) {
		super(context, R.style.MQDialog);
		setContentView(R.layout.dialog_newcase_success);
		dialog_sendcase_knownBtn=(RelativeLayout) findViewById(R.id.dialog_sendcase_knownBtn);
		dialog_sendcase_doctorcount=(TextView) findViewById(R.id.dialog_sendcase_doctorcount);
		dialog_sendcase_isTuiguang = (TextView) findViewById(R.id.dialog_sendcase_isTuiguang);
		dialog_sendcase_img = (ImageView) findViewById(R.id.dialog_sendcase_img);
	}
	
	public void showDialog(int doctorCount){
		dialog_sendcase_doctorcount.setVisibility(View.VISIBLE);
		// For example, 5 becomes "5名医生".
		dialog_sendcase_doctorcount.setText(doctorCount+"名医生");
		dialog_sendcase_isTuiguang.setText(R.string.sendcase_callback_tuiguang);
		dialog_sendcase_img.setImageResource(R.mipmap.icon_pla_rel);
		show();
	}
	
	/**
	 * No view is changed here, so values set by an earlier showDialog(int) remain on screen.
	 */
	public void showDialog(){
		show();
	}
	
	/**
	 * Replaces any earlier listener; the dialog closes only if the listener dismisses it.
	 */
	public void setKnownBtn(View.OnClickListener listener){
		dialog_sendcase_knownBtn.setOnClickListener(listener);
	}

}
