/*
 * Builds a title-bar view by inflating top_bar into itself and looking up its buttons and text
 * views. Both constructors run the same init. The views are exposed through getters so that each
 * screen can attach its own listeners and set visibility; setTitle is the only method that changes
 * the bar itself.
 */
package com.prilavia.baiheyisheng.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.prilavia.baiheyisheng.R;

public class TopBar extends LinearLayout implements View.OnClickListener {

	private Button bt_back;
	private ImageButton bt_rwm;
	private ImageButton ibt_mainadd;

	private ImageButton ibt_groupSetting;

	/**
     * 评论发布button
     */
    private Button btn_comment_send;
    private ImageButton bt_share;
	/**
	 * 创建群按钮
	 */
	private Button bar_btn_createGroup;
	/**
	 * 分享群按钮
	 */
	private Button bar_btn_share;
	private ImageButton ibt_addmember;

	private TextView tv_titlename;

	/**
	 * 题目右侧文字
	 */
	private TextView tv_title_right;
	/**
	 * 新评论ImageButton
	 */
	private ImageButton comment_new_btn;

	public TopBar(Context context) {
		super(context);
		init(context);
	}

	public TopBar(Context context, AttributeSet attrs) {
		super(context,attrs);
		init(context);
	}

	/**
	 * Does nothing; the bar's views get their listeners from callers through the getters.
	 */
	@Override
	public void onClick(View v) {
	}

	private void init(Context context) {
		// Passing this as the root attaches the layout's children directly to this LinearLayout.
		LayoutInflater.from(context).inflate(R.layout.top_bar, this);
		// Every lookup depends on the inflate above, so init must run before any getter is used.
		bt_back = (Button) findViewById(R.id.bar_back_btn);
		bt_rwm = (ImageButton) findViewById(R.id.bar_rwm_btn);

		bt_share=(ImageButton) findViewById(R.id.ibt_share);

		tv_titlename = (TextView) findViewById(R.id.tv_toptitle_name);

		ibt_addmember = (ImageButton) findViewById(R.id.ibt_addmember);

		bar_btn_createGroup = (Button) findViewById(R.id.bar_btn_createGroup);
		bar_btn_share=(Button) findViewById(R.id.bar_btn_share);
		ibt_groupSetting = (ImageButton) findViewById(R.id.ibt_groupSetting);
        btn_comment_send = (Button) findViewById(R.id.btn_comment_send);
        tv_title_right=(TextView) findViewById(R.id.tv_title_right);
        comment_new_btn = (ImageButton) findViewById(R.id.comment_new_btn);

	}

    /**
     * 设置标题
     * @param text 标题名
     */
	public void setTitle(String text) {
		tv_titlename.setText(text);
		// Setting the title also makes it visible, so a title view hidden in the layout appears
		// once a title is given.
		tv_titlename.setVisibility(View.VISIBLE);
	}
    public TextView getTv_title_right() {
        return tv_title_right;
    }

	public Button getBar_btn_createGroup() {
		return bar_btn_createGroup;
	}

	/**
	 * Returns the bar_back_btn button.
	 */
	public Button getTitleleft_back() {
		return bt_back;
	}

	public ImageButton getIbt_groupSetting() {
		return ibt_groupSetting;
	}

    public ImageButton getComment_new_btn() {
        return comment_new_btn;
    }

	public ImageButton getTitleleft_rwm() {
		return bt_rwm;
	}

	/**
	 * Returns the ibt_addmember button.
	 */
	public ImageButton getTitleRight_Add() {
		return ibt_addmember;
	}

    public Button getComment_sendBtn(){
        return btn_comment_send;
    }

	public Button getBar_btn_share() {
		return bar_btn_share;
	}
}
