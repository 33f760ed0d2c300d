/*
 * Keeps the chat login state and the in-memory contact maps, and turns contact events into stored
 * invite records. The account id and password live in a private SharedPreferences file. onInit
 * registers the contact listener and logs back in when both values are stored. getContactList
 * loads lazily from UserDao and is cleared when the account changes or on logout. Each request or
 * answer is saved through InviteMessgeDao and raises the unread count of the new-friends entry.
 */
package com.prilavia.baiheyisheng;

import android.content.Context;
import android.content.SharedPreferences;

import com.easemob.EMCallBack;
import com.easemob.chat.EMChatManager;
import com.easemob.chat.EMContactListener;
import com.easemob.chat.EMContactManager;
import com.easemob.chat.EMGroupManager;
import com.prilavia.baiheyisheng.Bean.DoctorBean;
import com.prilavia.baiheyisheng.db.InviteMessgeDao;
import com.prilavia.baiheyisheng.db.UserDao;
import com.prilavia.baiheyisheng.domain.InviteMessage;
import com.prilavia.baiheyisheng.domain.InviteMessage.InviteMesageStatus;
import com.prilavia.baiheyisheng.domain.TopUser;
import com.prilavia.baiheyisheng.domain.User;
import com.prilavia.baiheyisheng.utils.JsonExplainUtils;
import com.prilavia.baiheyisheng.utils.constant;

import org.xutils.http.RequestParams;
import org.xutils.x;

import java.util.HashMap;
import java.util.Map;

/**
 * 环信帮助类：保存环信账号密码、内存中的好友列表，监听好友申请并存入数据库
 */
public class DemoHXSDKHelper {
	private static final String PREF_NAME = "hx_account";
	private static DemoHXSDKHelper instance;
	private Context appContext;
	private Map<String, User> contactList;
	private Map<String, TopUser> topUserList;

	/**
	 * The most recently constructed helper becomes the singleton; getInstance returns null until
	 * one is built.
	 */
	public DemoHXSDKHelper() {
		instance = this;
	}

	public static DemoHXSDKHelper getInstance() {
		return instance;
	}

	public void onInit(Context context) {
		appContext = context;
		EMContactManager.getInstance().setContactListener(new MyContactListener());
		// 已登录过的账号自动登录环信
		if (isLogined()) {
			// Login runs asynchronously and its errors are ignored, so a failed auto-login leaves
			// the stored credentials in place.
			EMChatManager.getInstance().login(getHXId(), getPassword(), new EMCallBack() {
				@Override
				public void onSuccess() {
					// Groups are loaded only after a successful login.
					EMGroupManager.getInstance().loadAllGroups();
				}

				@Override
				public void onError(int code, String message) {
				}

				@Override
				public void onProgress(int progress, String status) {
				}
			});
		}
	}

	/** 登录后到退出前为true */
	public boolean isLogined() {
		return getHXId() != null && getPassword() != null;
	}

	private SharedPreferences prefs() {
		// Needs appContext, so calling any accessor before onInit throws a NullPointerException.
		return appContext.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE);
	}

	public String getHXId() {
		return prefs().getString("username", null);
	}

	public void setHXId(String hxId) {
		// 换了账号，好友列表重新读取
		if (hxId == null || !hxId.equals(getHXId())) {
			contactList = null;
		}
		// commit writes synchronously; putString with null removes the key, which is what makes
		// isLogined false after logout.
		prefs().edit().putString("username", hxId).commit();
	}

	public String getPassword() {
		return prefs().getString("pwd", null);
	}

	public void setPassword(String password) {
		prefs().edit().putString("pwd", password).commit();
	}

	public Map<String, User> getContactList() {
		if (contactList == null) {
			// Without an account an empty map is cached instead of querying the database; the live
			// map is returned, so callers' puts change the cache.
			contactList = getHXId() == null ? new HashMap<String, User>() : new UserDao(appContext).getContactList();
		}
		return contactList;
	}

	/** "申请与通知"项和好友在同一个表里 */
	public Map<String, User> getContactListNewsFriend() {
		return getContactList();
	}

	public void setContactList(Map<String, User> contactList) {
		this.contactList = contactList;
	}

	public Map<String, TopUser> getTopUserList() {
		if (topUserList == null) {
			// Top users are not loaded from storage here; the map starts empty each session and
			// after logout.
			topUserList = new HashMap<String, TopUser>();
		}
		return topUserList;
	}

	public void setTopUserList(Map<String, TopUser> topUserList) {
		this.topUserList = topUserList;
	}

	public void logout(EMCallBack callback) {
		// The chat SDK is signed out before the stored id and password are cleared, so isLogined
		// turns false and the next onInit skips auto-login.
		EMChatManager.getInstance().logout();
		setHXId(null);
		setPassword(null);
		contactList = null;
		topUserList = null;
		// callback.onSuccess runs synchronously on the caller's thread; onError is not called on
		// this path.
		if (callback != null) {
			callback.onSuccess();
		}
	}

	/** 保存好友申请或答复（同一个人只留最新的一条），"申请与通知"未读数加一 */
	private void saveInvite(String from, String reason, InviteMesageStatus status) {
		InviteMessgeDao dao = new InviteMessgeDao(appContext);
		dao.deleteMessage(from);
		InviteMessage msg = new InviteMessage();
		msg.setFrom(from);
		msg.setTime(System.currentTimeMillis());
		// A null reason is stored as empty text.
		msg.setReason(reason == null ? "" : reason);
		msg.setStatus(status);
		dao.saveMessage(msg);
		// When this entry is absent from the contact map, the record is still stored but no unread
		// count changes.
		User newFriends = getContactList().get(constant.NEW_FRIENDS_USERNAME);
		if (newFriends != null) {
			newFriends.setUnreadMsgCount(newFriends.getUnreadMsgCount() + 1);
		}
	}

	/** 按环信id从服务器取医生资料（在后台线程调用），取不到为null */
	public DoctorBean getDoctorInfo(String hxid) {
		try {
			// The doctor is looked up by hxid sent as a body parameter; getSync blocks the calling
			// thread until the response arrives.
			RequestParams params = new RequestParams(constant.INTERFACEURL + "get_doctor_info_by_phone");
			params.addBodyParameter("hxid", hxid);
			String result = x.http().getSync(params, String.class);
			// Only a "true" state is parsed; every other state, and any Throwable caught below,
			// falls through to null.
			if (JsonExplainUtils.josnstate(result).equals("true")) {
				return JsonExplainUtils.getDoctorInfo(result);
			}
		} catch (Throwable e) {
			e.printStackTrace();
		}
		return null;
	}

	/** 答复和申请一样存对方的资料：名字、头像、医院、科室、职称、答复时间、备注，用66split88分隔 */
	private void saveAnswer(String from, DoctorBean doctor, String remark, InviteMesageStatus status) {
		// Example: name A, picture p, hospital H, keshi K and zhicheng Z give
		// A66split88p66split88H66split88K66split88Z66split88<millis>66split88remark. A null field
		// appears as the text null, and a null doctor gives a null reason, which saveInvite stores
		// as empty text.
		String reason = doctor == null ? null : doctor.getName() + "66split88" + doctor.getPicture() + "66split88"
				+ doctor.getHospital() + "66split88" + doctor.getKeshi() + "66split88" + doctor.getZhicheng()
				+ "66split88" + System.currentTimeMillis() + "66split88" + remark;
		saveInvite(from, reason, status);
	}

	private class MyContactListener implements EMContactListener {
		@Override
		public void onContactInvited(String username, String reason) {
			// An incoming request's reason is stored as sent; it is not rebuilt from doctor
			// fields.
			saveInvite(username, reason, InviteMesageStatus.BEINVITEED);
		}

		@Override
		public void onContactAgreed(String username) {
			// 对方同意后成为好友，资料从服务器取
			DoctorBean doctor = getDoctorInfo(username);
			saveAnswer(username, doctor, "同意了您的请求", InviteMesageStatus.BEAGREED);
			User user = new User();
			user.setUsername(username);
			// The chat id doubles as the phone, matching LoginActivity, which keys friends by
			// phone.
			user.setPhone(username);
			// Without server data the contact is still saved, carrying only username and phone.
			if (doctor != null) {
				user.setId(doctor.getId());
				user.setAvatar(doctor.getPicture());
				user.setName(doctor.getName());
				user.setSchool(doctor.getSchool());
				user.setHospital(doctor.getHospital());
				user.setKeshi(doctor.getKeshi());
				user.setZhicheng(doctor.getZhicheng());
				user.setTocao_count(doctor.getTocao_count());
			}
			// Added to both the cached map and the database, so the new friend shows without a
			// reload.
			getContactList().put(username, user);
			new UserDao(appContext).saveContact(user);
		}

		@Override
		public void onContactRefused(String username) {
			// A refusal is recorded as an invite message but adds no contact.
			saveAnswer(username, getDoctorInfo(username), "忽略了您的请求", InviteMesageStatus.BEREFUSED);
		}
	}
}
