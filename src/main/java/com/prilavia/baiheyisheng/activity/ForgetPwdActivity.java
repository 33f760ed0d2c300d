/*
 * Lets a user reset their password by phone: a mobile number that passes DataUtils.isMobileNO
 * triggers a GET to the sendsms endpoint with status 2, and a later submit posts the phone, the
 * typed SMS code and the MD5 of the new password to get_new_password. The two steps share state
 * through fields: codephone remembers the number the code was requested for, and submit goes ahead
 * only while the phone field still matches it. A successful SMS request starts the TimeCount tied
 * to the get-code button, and a successful reset closes the screen.
 */
package com.prilavia.baiheyisheng.activity;

import android.app.ProgressDialog;
import android.os.Bundle;
import android.text.TextUtils;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.Toast;

import com.prilavia.baiheyisheng.R;
import com.prilavia.baiheyisheng.base.BaseActivity;
import com.prilavia.baiheyisheng.utils.DataUtils;
import com.prilavia.baiheyisheng.utils.HttpUtils;
import com.prilavia.baiheyisheng.utils.JsonExplainUtils;
import com.prilavia.baiheyisheng.utils.activitutils;
import com.prilavia.baiheyisheng.utils.constant;
import com.prilavia.baiheyisheng.view.annotation.ViewInject;
import com.prilavia.baiheyisheng.view.annotation.ViewInjectUtils;
import com.prilavia.baiheyisheng.widget.TimeCount;
import com.prilavia.baiheyisheng.widget.TopBar;

import org.xutils.common.Callback;
import org.xutils.http.RequestParams;
import org.xutils.x;

/**
 * Forget password activity: resets the password of an account via an SMS code.
 */
public class ForgetPwdActivity extends BaseActivity implements View.OnClickListener {

	@ViewInject(R.id.top_bar)
	private TopBar topBar;
	// 手机号码
	@ViewInject(R.id.forget_et_phone)
	private EditText forget_et_phone;
	// 密码
	@ViewInject(R.id.forget_et_password)
	private EditText forget_et_password;
	// 验证码
	@ViewInject(R.id.forget_et_code)
	private EditText forget_et_code;
	// 验证码获取按钮
	@ViewInject(R.id.forget_btn_getcode)
	private Button forget_btn_getcode;
	// 明文密码按钮
	@ViewInject(R.id.forget_btn_mingwen)
	private CheckBox forget_btn_mingwen;

	@ViewInject(R.id.forget_btn_commit)
	private Button forget_btn_commit;

	// 进度条
	ProgressDialog dialog;
	private TimeCount time;
	private String phone = "";
	/**
	 * Number the last SMS code was requested for. It starts empty, so a submit before any request
	 * always fails the match in onClick, because the phone field must be non-empty to reach that
	 * check.
	 */
	private String codephone="";
	private String password = "";
	private String code = "";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_forgetpwd);
		ViewInjectUtils.inject(this);
		// Created once and shared by every HttpForget call. Each call sets its message and style
		// again before showing it.
		dialog = new ProgressDialog(this);
		dialog.setCanceledOnTouchOutside(false);
		initView();
	}

	private void initView() {
		topBar.setTitle("忘记密码");
		topBar.getTitleleft_back().setOnClickListener(this);
		forget_btn_mingwen.setOnClickListener(this);
		forget_btn_getcode.setOnClickListener(this);
		forget_btn_commit.setOnClickListener(this);
		// Arguments are 60 000 ms and 1 000 ms plus the get-code button. The timer is started only
		// from the success branch of sendSmsCode.
		time = new TimeCount(1000 * 60, 1000, forget_btn_getcode);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.forget_btn_getcode:
			phone = forget_et_phone.getText().toString().trim();
			if (DataUtils.isMobileNO(phone)) {
				// Recorded as soon as the number passes the format check, before the request is
				// sent or answered.
				codephone=phone;
				sendSmsCode(phone, 2);
			} else {
				activitutils.MyToast(this, "您输入的手机号不正确...", false);
			}
			break;
		case R.id.forget_btn_mingwen:
			// Checked shows the password as plain text via HideReturnsTransformationMethod.
			// Unchecked masks it again, and the drawable is swapped to match.
			if (forget_btn_mingwen.isChecked()) {
				forget_btn_mingwen.setButtonDrawable(R.mipmap.register_mingwen_l);
				forget_et_password.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
			} else {
				forget_btn_mingwen.setButtonDrawable(R.mipmap.register_mingwen_m);
				forget_et_password.setTransformationMethod(PasswordTransformationMethod.getInstance());
			}
			break;
		case R.id.forget_btn_commit:
			phone = forget_et_phone.getText().toString().trim();
			password = forget_et_password.getText().toString().trim();
			code = forget_et_code.getText().toString().trim();
			// The checks run in this order: any empty trimmed field, then a length under six (for
			// example "12345" is 5 and is rejected), then the phone match. Only after all three
			// pass is the password hashed with stringToMD5, so the server receives the hash, not
			// the typed text.
			if (TextUtils.isEmpty(code) || TextUtils.isEmpty(password) || TextUtils.isEmpty(phone)) {
				activitutils.MyToast(this, "请将信息输入完整", false);
			} else {
				if(password.length()<6){
					activitutils.MyToast(this, "为了您的账号安全，密码应不少于六位", false);
				}else{
					// Stops a code requested for one number from being submitted with a different
					// number typed in afterwards.
					if(phone.equals(codephone)){
						HttpForget(phone, code, DataUtils.stringToMD5(password));
					}else{
						activitutils.MyToast(this, "短信校验失败，请输入正确的校验码或者重新获取", false);
					}
				}
			}
			break;
		case R.id.bar_back_btn:
			finish();
			break;
		default:
			break;
		}
	}
	
	/**
	 * 发送短信验证码
	 */
	public void sendSmsCode(String phone, int status) {
		if (HttpUtils.hasActiveNet(this)) {
			final ProgressDialog pd = activitutils.getProgressDialog(this);
			pd.setMessage("发送中...");
			pd.show();
			RequestParams params = new RequestParams(constant.INTERFACEURL + "sendsms");
			params.addBodyParameter("phone", phone);
			params.addBodyParameter("status", status + "");
			x.http().get(params, new Callback.CommonCallback<String>() {
				@Override
				public void onSuccess(String result) {
					Log.d("LONGLONG", result);
					// The reply is reduced to a state string by JsonExplainUtils. Only "ok" starts
					// the timer. "error" shows the server's message, "jsonerror" reports a parse
					// failure, and anything else is shown as a network problem.
					String state = JsonExplainUtils.josnstate(result);
					if (state.equals("ok")) {
						activitutils.MyToast(x.app(), "发送成功", false);
						time.start();
					} else if (state.equals("error")) {
						String msg = JsonExplainUtils.JsonErrorMsg(result);
						activitutils.MyToast(x.app(), msg, false);
					} else if (state.equals("jsonerror")) {
						activitutils.MyToast(x.app(), "json解析失败", false);
					} else {
						activitutils.MyToast(x.app(), "网络异常", false);
					}
				}

				@Override
				public void onError(Throwable ex, boolean isOnCallback) {
					Toast.makeText(x.app(), ex.getMessage(), Toast.LENGTH_LONG).show();
				}

				@Override
				public void onCancelled(Callback.CancelledException cex) {
					activitutils.MyToast(x.app(), "取消加载数据", false);
				}

				@Override
				public void onFinished() {
					// Runs after success, error or cancel, so the sending dialog is closed on
					// every outcome.
					pd.dismiss();
				}
			});
		} else {
			activitutils.MyToast(x.app(), "当前网络不可用...", false);
		}
	}

	/**
	 * 提交找回密码请求
	 */
	public void HttpForget(String phone, String code, String pwd) {
		if (HttpUtils.hasActiveNet(this)) {
			dialog.setMessage("正在提交请求...");
			dialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
			dialog.show();
			// 提交找回密码信息
			RequestParams params = new RequestParams(constant.INTERFACEURL + "get_new_password");
			params.addBodyParameter("phone", phone);
			params.addBodyParameter("code", code);
			params.addBodyParameter("password", pwd);
			x.http().post(params, new Callback.CommonCallback<String>() {
				@Override
				public void onSuccess(String result) {
					Log.d("LONGLONG", result);
					String state = JsonExplainUtils.josnstate(result);
					// This endpoint signals success with "true", not the "ok" used by sendsms. Any
					// other state matches no branch and relies on onFinished to close the dialog.
					if (state.equals("true")) {
						// The dialog is closed before finish() so it is not left showing over an
						// activity that is going away.
						dialog.dismiss();
						activitutils.MyToast(ForgetPwdActivity.this, "找回密码成功，现在您可以使用新密码登录啦！", true);
						finish();
					} else if (state.equals("error")) {
						dialog.dismiss();
						String msg = JsonExplainUtils.JsonErrorMsg(result);
						activitutils.MyToast(x.app(), msg, false);
					} else if (state.equals("jsonerror")) {
						activitutils.MyToast(x.app(), "json解析失败", false);
						dialog.dismiss();
					}
				}

				@Override
				public void onError(Throwable ex, boolean isOnCallback) {
					Toast.makeText(x.app(), ex.getMessage(), Toast.LENGTH_LONG).show();
				}

				@Override
				public void onCancelled(Callback.CancelledException cex) {
					activitutils.MyToast(x.app(), "取消加载数据", false);
				}

				@Override
				public void onFinished() {
					// Also covers the error and cancel paths and unmatched states. Dismissing a
					// dialog that is already closed does nothing.
					dialog.dismiss();
				}
			});
		} else {
			activitutils.MyToast(x.app(), "当前网络不可用...", false);
		}
	}
}
