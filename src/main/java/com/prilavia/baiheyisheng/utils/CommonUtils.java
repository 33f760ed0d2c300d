/*
 * Helpers to cache the current doctor's profile locally and to check for external storage.
 * saveMyInfo copies each field of the response into LocalUserInfo, where other screens read it
 * back, for example the phone used by ContactDoctorFragment.
 */
package com.prilavia.baiheyisheng.utils;

import android.content.Context;
import android.os.Environment;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.prilavia.baiheyisheng.fx.others.LocalUserInfo;

public class CommonUtils {

	/**
	 * 把接口返回的医生资料（"true" 中的对象）存入 LocalUserInfo，头像为 picture，空值存为 ""
	 */
	public static void saveMyInfo(String json, Context context) {
		// The json must hold an object under the key "true", the shape of a successful response.
		JSONObject doctor = JSON.parseObject(json).getJSONObject("true");
		LocalUserInfo info = LocalUserInfo.getInstance(context);
		// Number fields use getIntValue, which gives 0 for a missing key; text fields go through
		// text(), so missing ones are stored as "".
		info.setUserInfo("id", doctor.getIntValue("id"));
		info.setUserInfo("name", text(doctor, "name"));
		// The server's picture field is stored under the key avatar.
		info.setUserInfo("avatar", text(doctor, "picture"));
		info.setUserInfo("phone", text(doctor, "phone"));
		info.setUserInfo("hospital", text(doctor, "hospital"));
		info.setUserInfo("hospital_id", doctor.getIntValue("hospital_id"));
		info.setUserInfo("keshi", text(doctor, "keshi"));
		info.setUserInfo("keshi_id", doctor.getIntValue("keshi_id"));
		info.setUserInfo("zhicheng", text(doctor, "zhicheng"));
		info.setUserInfo("school", text(doctor, "school"));
		info.setUserInfo("school_id", doctor.getIntValue("school_id"));
		info.setUserInfo("school_year", doctor.getIntValue("school_year"));
		info.setUserInfo("credits", doctor.getIntValue("credits"));
		info.setUserInfo("is_approved", doctor.getIntValue("is_approved"));
	}

	private static String text(JSONObject json, String key) {
		String value = json.getString(key);
		return value == null ? "" : value;
	}

	/**
	 * 是否有 SD 卡
	 */
	public static boolean isExitsSdcard() {
		// True only for MEDIA_MOUNTED; storage mounted read-only reports a different state and
		// gives false.
		return Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState());
	}
}
