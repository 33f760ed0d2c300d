/*
 * Registers a new account by phone. The user first requests an SMS code for a valid mobile number,
 * then submits phone, code, MD5-hashed password and name. On a "true" reply the returned profile
 * is saved and its credentials log into the Easemob chat SDK, which loads groups, conversations
 * and contact names. Friend details are fetched from the server only when that contact list is
 * non-empty. saveFriends then stores the contact list in memory and the database, opens
 * MainActivity and closes this screen, while the shared progress dialog stays open across the
 * whole chain.
 */
package com.prilavia.baiheyisheng.activity;

import android.annotation.SuppressLint;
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

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONException;
import com.alibaba.fastjson.JSONObject;
import com.prilavia.baiheyisheng.Bean.DoctorBean;
import com.prilavia.baiheyisheng.R;
import com.prilavia.baiheyisheng.base.BaseActivity;
import com.prilavia.baiheyisheng.base.MyAcpplication;
import com.prilavia.baiheyisheng.db.UserDao;
import com.prilavia.baiheyisheng.domain.User;
import com.prilavia.baiheyisheng.fx.others.LoadDataFromServer;
import com.prilavia.baiheyisheng.fx.others.LocalUserInfo;
import com.prilavia.baiheyisheng.utils.CommonUtils;
import com.prilavia.baiheyisheng.utils.DataUtils;
import com.prilavia.baiheyisheng.utils.HttpUtils;
import com.prilavia.baiheyisheng.utils.JsonExplainUtils;
import com.prilavia.baiheyisheng.utils.ViewUtils;
import com.prilavia.baiheyisheng.utils.activitutils;
import com.prilavia.baiheyisheng.utils.constant;
import com.prilavia.baiheyisheng.view.annotation.ViewInject;
import com.prilavia.baiheyisheng.view.annotation.ViewInjectUtils;
import com.prilavia.baiheyisheng.widget.TimeCount;
import com.prilavia.baiheyisheng.widget.TopBar;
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
 * 注册
 */
public class RegisterActivity extends BaseActivity implements View.OnClickListener {
	/**
	 * Shared by HttpRegister, HXlogin, processContactsAndGroups and saveFriends; touch-outside
	 * cancelling is turned off in onCreate so the user cannot close it partway through the chain.
	 */
	ProgressDialog dialog;
	/**
	 * Built in initView with 60000 ms in total and 1000 ms ticks, bound to the get-code button; it
	 * is started only after the server confirms the SMS was sent.
	 */
	private TimeCount time;// 验证码倒计时
	@ViewInject(R.id.top_bar)
	private TopBar topBar;
	@ViewInject(R.id.register_et_phone)// 手机号
	private EditText register_et_phone;
	@ViewInject(R.id.register_et_password)// 密码
	private EditText register_et_password;
	@ViewInject(R.id.register_et_code)// 验证码
	private EditText register_et_code;
	@ViewInject(R.id.register_btn_mingwen)// 明文
	private CheckBox register_btn_mingwen;
	@ViewInject(R.id.register_btn_getcode)// 获取验证码
	private Button register_btn_getcode;
	@ViewInject(R.id.register_btn_commit)// 注册按钮
	private Button register_btn_commit;
	@ViewInject(R.id.register_et_name)// 用户名姓名
	private EditText register_et_name;

	private String phone = "";// 手机号码
	/**
	 * Set only when a get-code click passes the mobile-number check. Registration is refused
	 * unless the submitted phone equals it, so editing the number after requesting a code forces a
	 * new request.
	 */
	private String codephone = ""; // 发送验证码的手机号
	private String password = ""; // 密码
	private String code = ""; // 验证码
	private String name = ""; // 注册用户名
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_register);
		// Must follow setContentView so the @ViewInject fields resolve against the inflated
		// layout; initView relies on them being set.
		ViewInjectUtils.inject(this);
		dialog = ViewUtils.getProgressDialog(this);
		dialog.setCanceledOnTouchOutside(false);
		initView();
	}

	private void initView() {
		topBar.setTitle("注册");
		topBar.getTitleleft_back().setOnClickListener(this);
		register_btn_mingwen.setOnClickListener(this);
		register_btn_getcode.setOnClickListener(this);
		register_btn_commit.setOnClickListener(this);

		time = new TimeCount(60000, 1000, register_btn_getcode);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.register_btn_getcode:// 获取验证码
			phone = register_et_phone.getText().toString().trim();
			// codephone is recorded before the request is sent, so it stays set even if the send
			// later fails.
			if (DataUtils.isMobileNO(phone)) {
				codephone = phone;
				sendSmsCode(phone, 1);
			} else {
				activitutils.MyToast(RegisterActivity.this, "您输入的手机号不正确...", false);
			}
			break;
		case R.id.register_btn_mingwen:// 明文
			// By the time the click listener runs, isChecked already holds the toggled state.
			// Checked shows the password as plain text with the matching icon; unchecked masks it
			// again.
			if (register_btn_mingwen.isChecked()) {
				register_btn_mingwen.setButtonDrawable(R.mipmap.register_mingwen_l);
				register_et_password.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
			} else {
				register_btn_mingwen.setButtonDrawable(R.mipmap.register_mingwen_m);
				register_et_password.setTransformationMethod(PasswordTransformationMethod.getInstance());
			}
			break;
		case R.id.register_btn_commit:// 注册按钮
			phone = register_et_phone.getText().toString().trim();
			password = register_et_password.getText().toString().trim();
			code = register_et_code.getText().toString().trim();
			name = register_et_name.getText().toString().trim();
			// Checks run in order: all four trimmed fields non-empty, then password length of at
			// least 6, then phone equal to codephone. For example, password "12345" stops at the
			// length check and no request is made.
			if (TextUtils.isEmpty(code) || TextUtils.isEmpty(password) || TextUtils.isEmpty(phone) || TextUtils.isEmpty(name)) {
				activitutils.MyToast(RegisterActivity.this, "请将信息输入完整", false);
			} else {
				if (password.length() < 6) {
					activitutils.MyToast(RegisterActivity.this, "为了您的账号安全，密码应不少于六位", false);
				} else {
					if (phone.equals(codephone)) {
						// Only the MD5 of the password is sent; the plain text is not put in the
						// request.
						HttpRegister(phone, code, DataUtils.stringToMD5(password),name);
					} else {
						activitutils.MyToast(RegisterActivity.this, "短信校验失败，请输入正确的校验码或者重新获取", false);
					}
				}
			}
			break;
		case R.id.bar_back_btn:
			finish();
			break;
		}
	}

	/**
	 * 发送验证码接口
	 */
	public void sendSmsCode(String phone, int status) {
		// Without an active network no dialog is shown; only a toast appears.
		if (HttpUtils.hasActiveNet(this)) { // 判断网络情况
			final ProgressDialog pd = activitutils.getProgressDialog(this);
			pd.setMessage("发送中...");
			pd.show();
			RequestParams params = new RequestParams(constant.INTERFACEURL + "sendsms");
			params.addBodyParameter("phone", phone);
			// status is sent as text; the only call here passes 1.
			params.addBodyParameter("status", status + "");
			// onFinished dismisses pd whichever of success, error or cancel ran, so none of those
			// branches dismiss it themselves.
			x.http().get(params, new Callback.CommonCallback<String>() {
				@Override
				public void onCancelled(Callback.CancelledException cex) {
					activitutils.MyToast(x.app(), "取消加载数据", false);
				}

				@Override
				public void onError(Throwable ex, boolean isOnCallback) {
					Toast.makeText(x.app(), ex.getMessage(), Toast.LENGTH_LONG).show();
				}

				@Override
				public void onFinished() {
					pd.dismiss();
				}

				@Override
				public void onSuccess(String result) {
					Log.d("LONGLONG", result);
					String state = JsonExplainUtils.josnstate(result);
					// This endpoint reports success as "ok", whereas the register and friend
					// endpoints use "true"; the countdown starts only on "ok".
					if (state.equals("ok")) {
						activitutils.MyToast(x.app(), "发送成功", false);// 验证码发送
						time.start();// 开始倒计时
					} else if (state.equals("error")) {
						String msg = JsonExplainUtils.JsonErrorMsg(result);
						activitutils.MyToast(x.app(), msg, false);
					} else if (state.equals("jsonerror")) {
						activitutils.MyToast(x.app(), "json解析失败", false);
					} else {
						activitutils.MyToast(x.app(), "网络异常", false);
					}
				}

			});
		} else {
			activitutils.MyToast(x.app(), "当前网络不可用...", false);
		}
	}

	/**
	 * 注册得到类似于登录得到的数据
	 */
	public void HttpRegister(String phone, String code, String pwd,String name) {
		if (HttpUtils.hasActiveNet(this)) { // 判断网络情况
			dialog.setMessage("正在注册...");
			dialog.show();
			// onFinished is left empty below: on success the dialog must stay open while the chat
			// login and contact loading continue, so each failure branch dismisses it itself.
			RequestParams params = new RequestParams(constant.INTERFACEURL + "register_new");
			params.addBodyParameter("phone", phone);
			params.addBodyParameter("code", code);
			params.addBodyParameter("password", pwd);
			params.addBodyParameter("name", name);
			// Sent along with the form, read from locally stored user info under the key
			// "RegistrationId".
			params.addBodyParameter("registration_id", LocalUserInfo.getInstance(this).getUserInfo("RegistrationId"));
			x.http().post(params, new Callback.CommonCallback<String>() {
				@Override
				public void onCancelled(Callback.CancelledException cex) {
					dialog.dismiss();
					activitutils.MyToast(x.app(), "取消加载数据", false);
				}

				@Override
				public void onError(Throwable ex, boolean isOnCallback) {
					dialog.dismiss();
					Toast.makeText(x.app(), ex.getMessage(), Toast.LENGTH_LONG).show();
				}

				@Override
				public void onFinished() {
				}

				@Override
				public void onSuccess(final String result) {
					String state = JsonExplainUtils.josnstate(result);
					// The typed phone is stored as the user name and the raw reply is saved before
					// HXlogin. A JSONException while parsing the reply closes the dialog and ends
					// the chain.
					if (state.equals("true")) {
						try {
							MyAcpplication.getInstance().setUserName(phone);
							CommonUtils.saveMyInfo(result, RegisterActivity.this);
							HXlogin((JSONObject) JSONObject.parse(result));
						} catch (JSONException e) {
							e.printStackTrace();
							dialog.dismiss();
							Toast.makeText(x.app(), "JSON解析失败", Toast.LENGTH_SHORT).show();
						}
					} else if (state.equals("error")) {
						dialog.dismiss();
						String msg = JsonExplainUtils.JsonErrorMsg(result);
						activitutils.MyToast(x.app(), msg, false);
					} else if (state.equals("jsonerror")) {
						activitutils.MyToast(x.app(), "json解析失败", false);
						dialog.dismiss();
					}
				}

			});
		} else {
			activitutils.MyToast(x.app(), "当前网络不可用...", false);
		}
	}

	/**
	 * 环信登录
	 */
	private void HXlogin(JSONObject json) {
		try {
			// The user object sits under the key "true" in the reply. Its phone becomes the chat
			// id and its password field the chat password, so the login uses the server's values
			// rather than the typed text.
			DoctorBean doctorBean = JSON.parseObject(json.getString("true"), DoctorBean.class);
			final String nick = doctorBean.getName();
			final String hxid = doctorBean.getPhone();
			final String password = doctorBean.getPassword();
			dialog.setMessage("正在登陆环信");
			// Dialog and toast changes inside these callbacks are wrapped in runOnUiThread.
			EMChatManager.getInstance().login(hxid, password, new EMCallBack() {
				@Override
				public void onSuccess() {
					// This replaces the user name set in HttpRegister with the chat id, and stores
					// the password that came from the server reply.
					MyAcpplication.getInstance().setUserName(hxid);
					// 注意：保存自己的环信id密码
					MyAcpplication.getInstance().setPassword(password);
					runOnUiThread(new Runnable() {
						public void run() {
							dialog.setMessage(getString(R.string.list_is_for));
						}
					});
					try {
						// A failed nick update is only logged; groups and conversations are still
						// loaded.
						boolean updatenick = EMChatManager.getInstance().updateCurrentUserNick(nick);
						if (!updatenick) {
							Log.e("LoginActivity", "update current user nick fail");
						}
						EMGroupManager.getInstance().loadAllGroups();
						EMChatManager.getInstance().loadAllConversations();
						// 从server获取好友列表
						final List<String> usernames = EMContactManager.getInstance().getContactUserNames();
						runOnUiThread(new Runnable() {
							@Override
							public void run() {
								processContactsAndGroups(hxid, usernames);
							}

						});
					} catch (Exception e) {
						// Any failure after a successful login logs out of the chat SDK before
						// reporting failure, so the half-loaded session is not kept.
						e.printStackTrace();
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
				public void onError(final int code, final String message) {
					runOnUiThread(new Runnable() {
						public void run() {
							Toast.makeText(RegisterActivity.this, message, Toast.LENGTH_SHORT).show();
							dialog.dismiss();
						}
					});
				}
			});

		} catch (JSONException e1) {
			// Reached when the "true" value cannot be mapped to DoctorBean; the dialog closes with
			// no message shown.
			dialog.dismiss();
			e1.printStackTrace();
		}
	}

	/**
	 * 联系人和群组
	 *
	 * @param hxid
	 * @param usernames 环信登录后从server获取的好友列表
	 */
	private void processContactsAndGroups(String hxid, List<String> usernames) {
		// A null or empty chat contact list skips the server call and calls saveFriends(null),
		// which still builds the two fixed entries and continues to MainActivity.
		if ((usernames != null) && (usernames.size() > 0)) {
			//从服务器获取联系人
			Map<String, String> map = new HashMap<>();
			// The server looks friends up by the chat id, which is the phone from the server
			// reply.
			map.put("phone", hxid);
			LoadDataFromServer task = new LoadDataFromServer(this, constant.INTERFACEURL + "get_friend", map);
			task.getData(new LoadDataFromServer.DataCallBack() {
				@Override
				public void onDataCallBack(JSONObject data) {
					try {
						Log.d("LONGLONG",data.toString());
						String state = JsonExplainUtils.josnstate(data.toString());
						if(state.equals("true")){
							// Friends arrive as an array under the key "true".
							JSONArray josnArray = data.getJSONArray("true");
							saveFriends(josnArray);
						}else if(state.equals("error")){
							dialog.dismiss();
							String msg = JsonExplainUtils.JsonErrorMsg(data.toString());
							activitutils.MyToast(RegisterActivity.this, msg, false);
						}else if(state.equals("jsonerror")){
							dialog.dismiss();
							activitutils.MyToast(RegisterActivity.this, "json解析失败", false);
						}
					} catch (JSONException e) {
						dialog.dismiss();
						Toast.makeText(RegisterActivity.this, "数据解析错误...", Toast.LENGTH_SHORT).show();
                            e.printStackTrace();
                        }
                    }
                });
		} else {
			saveFriends(null);
		}
	}

    /**
     * Each friend object becomes a User keyed by its phone, so a repeated phone keeps only the
     * last entry. An element that throws JSONException while being read is skipped and the rest
     * still load.
     */
    private void saveFriends(JSONArray josnArray) {
        Map<String, User> map = new HashMap<String, User>();
		if(josnArray != null){
			for (int i =0; i<josnArray.size();i++){
				JSONObject json = josnArray.getJSONObject(i);
				try {
					int id = json.getInteger("id");
					String phone = json.getString("phone");
					String name = json.getString("name");
					String school = json.getString("school");
					String avatar =  json.getString("picture");
					String hospital = json.getString("hospital");
					String keshi = json.getString("keshi");
					String zhicheng = json.getString("zhicheng");
					int tocao_count = json.getInteger("tocao_count");
					User user = new User();
					user.setUsername(phone+"");
					user.setAvatar(avatar);
					user.setId(id);
					user.setSchool(school);
					user.setPhone(phone);
					user.setName(name);
					user.setHospital(hospital);
					user.setKeshi(keshi);
					user.setZhicheng(zhicheng);
					user.setTocao_count(tocao_count);
					map.put(phone, user);
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		}
		// 添加user"申请与通知"
		User newFriends = new User();
		newFriends.setUsername("item_new_friends");
		String strChat = getResources().getString(R.string.Application_and_notify);
		newFriends.setNick(strChat);
		newFriends.setKeshi("");
		newFriends.setHospital("");
		newFriends.setHeader("");
		newFriends.setSchool("");
		newFriends.setName("");
		newFriends.setZhicheng("");
		newFriends.setTocao_count(0);
		newFriends.setAvatar("");
		map.put("item_new_friends", newFriends);
		// 添加"群聊"
		User groupUser = new User();
		String strGroup = getResources().getString(R.string.group_chat);
		groupUser.setUsername("item_groups");
		groupUser.setNick(strGroup);
		groupUser.setHeader("");
		groupUser.setKeshi("");
		groupUser.setHospital("");
		groupUser.setHeader("");
		groupUser.setSchool("");
		groupUser.setName("");
		groupUser.setZhicheng("");
		groupUser.setTocao_count(0);
		groupUser.setAvatar("");
		map.put("item_groups", groupUser);

		// 存入内存
		MyAcpplication.getInstance().setContactList(map);
		// 存入db
		UserDao dao = new UserDao(this);
		List<User> users = new ArrayList<>(map.values());
		dao.saveContactList(users);
		// 获取黑名单列表和群聊列表
		new Thread() {
			public void run() {
				try {
					List<String> blackList = EMContactManager.getInstance()
							.getBlackListUsernamesFromServer();
					EMContactManager.getInstance().saveBlackList(blackList);
					EMGroupManager.getInstance()
							.getGroupsFromServer();
				} catch (EaseMobException e) {
					e.printStackTrace();
				}
			};
		}.start();

		// 添加个人号为好友
		addContact("13800000000");
		// The dialog is dismissed only while the activity is not already finishing.
		if (!isFinishing()) {
			dialog.dismiss();
		}
		Bundle bundle = new Bundle();
		bundle.putBoolean("isRegister", true);
		// 进入主页面
		activitutils.changeview(RegisterActivity.this,
				MainActivity.class, bundle);
		// After MainActivity is started, an active LoginActivity is finished too, so back does not
		// return to either login or registration.
		if(LoginActivity.isActive){
			LoginActivity.instance.finish();
		}
		finish();
    }

	@SuppressLint("ShowToast")
	public void addContact(final String glufine_id) {
		// No request is made for a null or empty id, the user's own name, or an id already in the
		// contact list.
		if (glufine_id == null || glufine_id.equals(""))
			return;
		if (MyAcpplication.getInstance().getUserName().equals(glufine_id)) {
			return;
		}

		if (MyAcpplication.getInstance().getContactList().containsKey(glufine_id)) {
			// 已在好友列表中，无需添加
			return;
		}
		new Thread(new Runnable() {
			public void run() {
				try {
					/**
					 * 加好友的时候把自己的资料暂存环信，各项用66split88分隔作为reason
					 */
					String name = LocalUserInfo.getInstance(RegisterActivity.this).getUserInfo("name");
					String avatar = LocalUserInfo.getInstance(RegisterActivity.this).getUserInfo("avatar");
					String hospital = LocalUserInfo.getInstance(RegisterActivity.this).getUserInfo("hospital");
					String keshi = LocalUserInfo.getInstance(RegisterActivity.this).getUserInfo("keshi");
					String zhicheng = LocalUserInfo.getInstance(RegisterActivity.this).getUserInfo("zhicheng");
					long time = System.currentTimeMillis();
					String myreason_temp = "请求加你为好友";
					// The reason packs name, avatar, hospital, keshi, zhicheng, the current time
					// in ms and a fixed greeting, joined by the literal separator 66split88. Any
					// failure in this thread is dropped with no message.
					String reason = name +"66split88"+avatar+"66split88"+hospital+"66split88"+keshi+"66split88"+zhicheng+"66split88"+String.valueOf(time)+"66split88"+myreason_temp;
					EMContactManager.getInstance().addContact(glufine_id,reason);
				} catch (Exception e) {
				}
			}
		}).start();
	}
}
