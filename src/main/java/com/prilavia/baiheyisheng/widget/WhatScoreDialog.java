/*
 * Builds a dialog that shows a fixed explanatory layout and closes when its button is pressed;
 * showDialog just shows it.
 */
package com.prilavia.baiheyisheng.widget;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.widget.RelativeLayout;

import com.prilavia.baiheyisheng.R;

public class WhatScoreDialog extends Dialog{

	private RelativeLayout dialog_whatscore_knownBtn;
	
	public WhatScoreDialog(Context context) {
		super(context, R.style.MQDialog);
		setContentView(R.layout.dialog_whatscore);
		dialog_whatscore_knownBtn=(RelativeLayout) findViewById(R.id.dialog_whatscore_knownBtn);
		// The button only dismisses the dialog, so this listener is complete and needs no caller
		// setup.
		dialog_whatscore_knownBtn.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				WhatScoreDialog.this.dismiss();
			}
		});
	}

	public void showDialog(){
		this.show();
	}
	
}
