/*
 * Activity styled as a dialog that shows an optional title and message, with an OK button and an
 * optional Cancel button. Callers pass the title, msg, cancel and hxid extras. OK returns
 * RESULT_OK with the hxid extra copied back, so a caller using startActivityForResult can tell
 * which id was confirmed. Cancel finishes without setting a result.
 */
package com.prilavia.baiheyisheng.fx;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.prilavia.baiheyisheng.R;
import com.prilavia.baiheyisheng.base.BaseActivity;
import com.prilavia.baiheyisheng.view.annotation.ViewInject;
import com.prilavia.baiheyisheng.view.annotation.ViewInjectUtils;

/**
 * 对话框样式的提示页：msg 只提示；title 加 cancel 时可取消，确定时把 hxid 原样返回
 */
public class FXAlertDialog extends BaseActivity implements View.OnClickListener {
	@ViewInject(R.id.fx_alert_title)
	private TextView fx_alert_title;
	@ViewInject(R.id.fx_alert_msg)
	private TextView fx_alert_msg;
	@ViewInject(R.id.fx_alert_btn_ok)
	private Button fx_alert_btn_ok;
	@ViewInject(R.id.fx_alert_btn_cancel)
	private Button fx_alert_btn_cancel;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.fx_alert_dialog);
		ViewInjectUtils.inject(this);
		String title = getIntent().getStringExtra("title");
		String msg = getIntent().getStringExtra("msg");
		// Without a title extra, the layout's own title text stays.
		if (title != null) {
			fx_alert_title.setText(title);
		}
		// The message view stays hidden unless a msg extra is given.
		if (msg != null) {
			fx_alert_msg.setText(msg);
			fx_alert_msg.setVisibility(View.VISIBLE);
		}
		// cancel defaults to false, so without it only the OK button is visible.
		if (getIntent().getBooleanExtra("cancel", false)) {
			fx_alert_btn_cancel.setVisibility(View.VISIBLE);
		}
		fx_alert_btn_ok.setOnClickListener(this);
		fx_alert_btn_cancel.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.fx_alert_btn_ok:
			// hxid is passed through unchanged and is null if the caller did not supply it.
			setResult(RESULT_OK, new Intent().putExtra("hxid", getIntent().getStringExtra("hxid")));
			finish();
			break;
		case R.id.fx_alert_btn_cancel:
			// With no setResult call, the caller receives Android's default RESULT_CANCELED.
			finish();
			break;
		}
	}
}
