/*
 * Builds a drop-down popup with a group-chat row and a single-chat row. Each row reads the stored
 * "is_approved" int; only the value 2 opens the matching activity, and any other value shows
 * activitutils' dialog instead. Both rows dismiss the popup afterwards. showPopupWindow toggles
 * it, so a second call with the popup open hides it.
 */
package com.prilavia.baiheyisheng.widget;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;

import com.prilavia.baiheyisheng.R;
import com.prilavia.baiheyisheng.activity.ContactsActivity;
import com.prilavia.baiheyisheng.activity.GroupListActivity;
import com.prilavia.baiheyisheng.fx.others.LocalUserInfo;
import com.prilavia.baiheyisheng.utils.activitutils;

public class AddPopWindow  extends PopupWindow {

	private View conentView;

	@SuppressLint("InflateParams")
	public AddPopWindow(final Activity context) {
		LayoutInflater inflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		conentView = inflater.inflate(R.layout.popupwindow_add, null);
		setContentView(conentView);
		setWidth(ViewGroup.LayoutParams.WRAP_CONTENT);
		setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
		// Focusable together with outside-touchable, plus the background drawable set below, lets
		// a touch outside the popup dismiss it. On older Android versions that dismissal does not
		// work without a background.
		setFocusable(true);
		setOutsideTouchable(true);
		update();
		// A fully transparent colour gives the popup a background without any visible fill.
		ColorDrawable dw = new ColorDrawable(0x00000000);
		setBackgroundDrawable(dw);
		
		setAnimationStyle(R.style.AnimationPreview);//设置加载动画
		
		RelativeLayout re_groupChat=(RelativeLayout) conentView.findViewById(R.id.re_groupChat);
		RelativeLayout re_singleChat=(RelativeLayout) conentView.findViewById(R.id.re_singleChat);
		
		re_groupChat.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// For example, a stored value of 1 shows the dialog, while 2 starts
				// GroupListActivity.
				if(LocalUserInfo.getInstance(context).getUserInfoInt("is_approved")==2){
					context.startActivity(new Intent(context, GroupListActivity.class));
				}else{
					activitutils.ShowDialog(context);
				}
				// This runs in both branches, so the popup closes whether or not the activity
				// opened.
				dismiss();
			}
		});
		
		re_singleChat.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				if(LocalUserInfo.getInstance(context).getUserInfoInt("is_approved")==2){
					context.startActivity(new Intent(context, ContactsActivity.class));
				}else{
					activitutils.ShowDialog(context);
				}
				dismiss();
			}
		});

	}
	
	/**
	 * The popup is anchored below the parent's bottom-left corner with no offset.
	 */
	public void showPopupWindow(View parent) {
		if (!this.isShowing()) {
			this.showAsDropDown(parent,0,0);
		} else {
			this.dismiss();
		}
	}

}
