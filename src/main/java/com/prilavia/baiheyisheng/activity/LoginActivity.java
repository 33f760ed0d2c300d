/*
 * Drives the whole login sequence. A button click checks the two fields, then posts phone and the
 * MD5 of the password to the login endpoint. On a "true" state it saves the profile and logs into
 * the chat SDK with the phone and password returned by the server. After the chat login it reads
 * the SDK's contact names: with none it skips the server, otherwise get_friend supplies the
 * profiles. saveFriends writes these and two fixed entries to memory and the database, fetches the
 * blacklist and groups in the background and opens MainActivity. The progress dialog stays up
 * across all steps and is dismissed on each failure path.
 */
package com.prilavia.baiheyisheng.activity;

import android.app.ProgressDialog;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.prilavia.baiheyisheng.Bean.DoctorBean;
import com.prilavia.baiheyisheng.R;
import com.prilavia.baiheyisheng.base.BaseActivity;
import com.prilavia.baiheyisheng.base.MyAcpplication;
import com.prilavia.baiheyisheng.db.UserDao;
import com.prilavia.baiheyisheng.domain.User;
import com.prilavia.baiheyisheng.fx.others.LoadDataFromServer;
import com.prilavia.baiheyisheng.utils.CommonUtils;
import com.prilavia.baiheyisheng.utils.DataUtils;
import com.prilavia.baiheyisheng.utils.HttpUtils;
import com.prilavia.baiheyisheng.utils.JsonExplainUtils;
import com.prilavia.baiheyisheng.utils.ViewUtils;
import com.prilavia.baiheyisheng.utils.activitutils;
import com.prilavia.baiheyisheng.utils.constant;
import com.prilavia.baiheyisheng.view.annotation.ViewInject;
import com.prilavia.baiheyisheng.view.annotation.ViewInjectUtils;
import com.easemob.EMCallBack;
import com.easemob.chat.EMChatManager;
import com.easemob.chat.EMContactManager;
import com.easemob.chat.EMGroupManager;
import com.easemob.exceptions.EaseMobException;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.xutils.common.Callback;
import org.xutils.http.RequestParams;
import org.xutils.x;

/**
 * 登录：手机号和密码（MD5）交给 login 接口，之后和注册成功后一样保存资料、登录环信、获取好友，进入主页面
 */
public class LoginActivity extends BaseActivity implements View.OnClickListener {
	/**
	 * Static, so it reflects the lifecycle of the latest instance only: set in onCreate and
	 * cleared in onDestroy.
	 */
	public static boolean isActive;
	/**
	 * Set in onCreate to the most recently created login screen.
	 */
	public static LoginActivity instance;
	/**
	 * One dialog shared by every step; only its message changes between server login and chat
	 * login.
	 */
	ProgressDialog dialog;
	/**
	 * These fields are filled by ViewInjectUtils.inject in onCreate and are null before that call.
	 */
	@ViewInject(R.id.login_et_phone)
	private EditText login_et_phone;
	@ViewInject(R.id.login_et_password)
	private EditText login_et_password;
	@ViewInject(R.id.login_btn_login)
	private Button login_btn_login;
	@ViewInject(R.id.login_tv_register)
	private TextView login_tv_register;
	@ViewInject(R.id.login_tv_forget)
	private TextView login_tv_forget;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_login);
		ViewInjectUtils.inject(this);
		instance = this;
		isActive = true;
		dialog = ViewUtils.getProgressDialog(this);
		dialog.setCanceledOnTouchOutside(false);
		login_btn_login.setOnClickListener(this);
		login_tv_register.setOnClickListener(this);
		login_tv_forget.setOnClickListener(this);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		isActive = false;
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.login_btn_login:
			String phone = login_et_phone.getText().toString().trim();
			// Both fields are trimmed, so input made only of whitespace counts as empty.
			String password = login_et_password.getText().toString().trim();
			if (TextUtils.isEmpty(phone) || TextUtils.isEmpty(password)) {
				activitutils.MyToast(this, "请输入手机号和密码", false);
			} else {
				// Only the phone and the MD5 of the password are sent as body parameters.
				HttpLogin(phone, DataUtils.stringToMD5(password));
			}
			break;
		case R.id.login_tv_register:
			activitutils.changeview(this, RegisterActivity.class, null);
			break;
		case R.id.login_tv_forget:
			activitutils.changeview(this, ForgetPwdActivity.class, null);
			break;
		}
	}

	public void HttpLogin(String phone, String pwd) {
		// Checked before the dialog is shown, so no dialog appears while offline.
		if (!HttpUtils.hasActiveNet(this)) {
			activitutils.MyToast(x.app(), "当前网络不可用...", false);
			return;
		}
		dialog.setMessage("正在登录...");
		dialog.show();
		RequestParams params = new RequestParams(constant.INTERFACEURL + "login");
		params.addBodyParameter("phone", phone);
		params.addBodyParameter("password", pwd);
		x.http().post(params, new Callback.CommonCallback<String>() {
			@Override
			public void onSuccess(String result) {
				// josnstate yields the response's state word; "true" is the success case and
				// toastState handles every other state.
				String state = JsonExplainUtils.josnstate(result);
				if (state.equals("true")) {
					CommonUtils.saveMyInfo(result, LoginActivity.this);
					// The "true" member is parsed again into a DoctorBean, whose phone and
					// password drive the chat login; the dialog stays open for that step.
					HXlogin(JSON.parseObject(JSON.parseObject(result).getString("true"), DoctorBean.class));
				} else {
					dialog.dismiss();
					toastState(state, result);
				}
			}

			@Override
			public void onError(Throwable ex, boolean isOnCallback) {
				// A network or server failure closes the dialog and shows the exception's message.
				dialog.dismiss();
				Toast.makeText(x.app(), ex.getMessage(), Toast.LENGTH_LONG).show();
			}

			@Override
			public void onCancelled(CancelledException cex) {
				dialog.dismiss();
				activitutils.MyToast(x.app(), "取消加载数据", false);
			}

			@Override
			public void onFinished() {
			}
		});
	}

	/**
	 * 环信登录，成功后获取好友列表
	 */
	private void HXlogin(DoctorBean doctorBean) {
		// Read into finals before the asynchronous login because the callback below uses them.
		final String nick = doctorBean.getName();
		final String hxid = doctorBean.getPhone();
		final String password = doctorBean.getPassword();
		dialog.setMessage("正在登陆环信");
		EMChatManager.getInstance().login(hxid, password, new EMCallBack() {
			@Override
			public void onSuccess() {
				// The account is stored only after the chat login succeeds.
				MyAcpplication.getInstance().setUserName(hxid);
				MyAcpplication.getInstance().setPassword(password);
				EMChatManager.getInstance().updateCurrentUserNick(nick);
				EMGroupManager.getInstance().loadAllGroups();
				EMChatManager.getInstance().loadAllConversations();
				try {
					// getContactUserNames can throw EaseMobException; that path logs out again, so
					// no credentials are kept for a half-finished login.
					final List<String> usernames = EMContactManager.getInstance().getContactUserNames();
					runOnUiThread(new Runnable() {
						public void run() {
							// loadFriends touches the dialog and starts activities, so it is
							// posted to the UI thread.
							loadFriends(hxid, usernames);
						}
					});
				} catch (final EaseMobException e) {
					runOnUiThread(new Runnable() {
						public void run() {
							dialog.dismiss();
							MyAcpplication.getInstance().logout(null);
							Toast.makeText(getApplicationContext(), R.string.login_failure_failed, Toast.LENGTH_SHORT).show();
						}
					});
				}
			}

			@Override
			public void onProgress(int progress, String status) {
			}

			@Override
			public void onError(int code, final String message) {
				runOnUiThread(new Runnable() {
					public void run() {
						dialog.dismiss();
						// Shows the SDK's own message; chat credentials have not been stored on
						// this path.
						Toast.makeText(LoginActivity.this, message, Toast.LENGTH_SHORT).show();
					}
				});
			}
		});
	}

	private void loadFriends(String hxid, List<String> usernames) {
		// With no SDK contacts the server is not asked, but an empty array still goes through
		// saveFriends, so the two fixed entries are created and MainActivity opens.
		if (usernames == null || usernames.isEmpty()) {
			saveFriends(new JSONArray());
			return;
		}
		Map<String, String> map = new HashMap<>();
		// The server looks up friends by the chat id, which is the phone.
		map.put("phone", hxid);
		new LoadDataFromServer(this, constant.INTERFACEURL + "get_friend", map).getData(new LoadDataFromServer.DataCallBack() {
			@Override
			public void onDataCallBack(JSONObject data) {
				// data is turned back into text so that the same state parser serves both
				// responses.
				String state = JsonExplainUtils.josnstate(data.toString());
				if (state.equals("true")) {
					// Friend profiles come from the server's "true" array, not from the SDK names;
					// the names only decide whether the server is asked.
					saveFriends(data.getJSONArray("true"));
				} else {
					dialog.dismiss();
					toastState(state, data.toString());
				}
			}
		});
	}

	private void toastState(String state, String result) {
		// "error" carries a server message, "jsonerror" means parsing failed, and any other state
		// is reported as a network problem.
		if (state.equals("error")) {
			activitutils.MyToast(x.app(), JsonExplainUtils.JsonErrorMsg(result), false);
		} else if (state.equals("jsonerror")) {
			activitutils.MyToast(x.app(), "json解析失败", false);
		} else {
			activitutils.MyToast(x.app(), "网络异常", false);
		}
	}

	/**
	 * 好友存入内存和数据库，加上"申请与通知"和"群聊"两项，进入主页面
	 */
	private void saveFriends(JSONArray friends) {
		Map<String, User> map = new HashMap<String, User>();
		// Each friend is keyed by phone, so a later entry with the same phone replaces an earlier
		// one; getIntValue yields 0 for a missing id or count.
		for (int i = 0; i < friends.size(); i++) {
			JSONObject json = friends.getJSONObject(i);
			User user = new User();
			user.setUsername(json.getString("phone"));
			user.setAvatar(json.getString("picture"));
			user.setId(json.getIntValue("id"));
			user.setSchool(json.getString("school"));
			user.setPhone(json.getString("phone"));
			user.setName(json.getString("name"));
			user.setHospital(json.getString("hospital"));
			user.setKeshi(json.getString("keshi"));
			user.setZhicheng(json.getString("zhicheng"));
			user.setTocao_count(json.getIntValue("tocao_count"));
			map.put(user.getPhone(), user);
		}
		// The fixed keys are put after the friends, so they replace any friend stored under the
		// same key.
		map.put("item_new_friends", pseudoUser("item_new_friends", getString(R.string.Application_and_notify)));
		map.put("item_groups", pseudoUser("item_groups", getString(R.string.group_chat)));
		// Memory and database both receive the full map, including the two pseudo-entries.
		MyAcpplication.getInstance().setContactList(map);
		new UserDao(this).saveContactList(new ArrayList<>(map.values()));
		// 黑名单和群聊列表
		new Thread() {
			public void run() {
				try {
					EMContactManager.getInstance().saveBlackList(EMContactManager.getInstance().getBlackListUsernamesFromServer());
					EMGroupManager.getInstance().getGroupsFromServer();
				} catch (EaseMobException e) {
					e.printStackTrace();
				}
			}
		}.start();
		// Skipped once the activity is finishing.
		if (!isFinishing()) {
			dialog.dismiss();
		}
		// Calling finish after starting MainActivity removes the login screen from the back stack.
		activitutils.changeview(this, MainActivity.class, null);
		finish();
	}

	/**
	 * Builds an entry that is not a real friend: every text field is empty rather than null, and
	 * the label goes into nick.
	 */
	private User pseudoUser(String username, String nick) {
		User user = new User();
		user.setUsername(username);
		user.setNick(nick);
		user.setHeader("");
		user.setKeshi("");
		user.setHospital("");
		user.setSchool("");
		user.setName("");
		user.setZhicheng("");
		user.setAvatar("");
		return user;
	}
}
