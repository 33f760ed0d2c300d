/*
 * Wraps the "local_userinfo" SharedPreferences file in a process-wide singleton for user fields
 * and one draft case. getInstance must be called before any other method: the first call opens the
 * file with the given context, and every call replaces the shared editor. Each setter commits at
 * once, and the draft case is stored under six fixed keys, with its two lists turned into strings
 * by SystemUtils.
 */
package com.prilavia.baiheyisheng.fx.others;

import android.content.Context;
import android.content.SharedPreferences;

import com.prilavia.baiheyisheng.Bean.CaseBean;
import com.prilavia.baiheyisheng.utils.SystemUtils;

import java.io.IOException;

public class LocalUserInfo {

	public static final String PREFERENCE_NAME = "local_userinfo";
	private static SharedPreferences mSharedPreferences;
	private static LocalUserInfo mPreferenceUtils;
	/**
	 * Static and replaced on each getInstance call; all writers share it.
	 */
	private static SharedPreferences.Editor editor;

	private LocalUserInfo(Context cxt) {
		mSharedPreferences = cxt.getSharedPreferences(PREFERENCE_NAME,
				Context.MODE_PRIVATE);
	}

	/**
	 * 单例模式，获取instance实例
	 * 
	 */
	public static LocalUserInfo getInstance(Context cxt) {
		// The context is used only on the first call; later calls ignore it.
		if (mPreferenceUtils == null) {
			mPreferenceUtils = new LocalUserInfo(cxt);
		}
		editor = mSharedPreferences.edit();
		return mPreferenceUtils;
	}


	public void deleteAllUserInfo(){
		// RegistrationId is read before clearing and written back. SharedPreferences applies
		// clear() before the puts in the same commit, so the value survives; if it was absent,
		// putString with null removes the key.
		String registrationId = getUserInfo("RegistrationId");
		editor.clear();
		editor.putString("RegistrationId", registrationId);
		editor.commit();
	}
	 
	public void setUserInfo( String str_name , String str_value) {		
		editor.putString(str_name,str_value);
		editor.commit();
	}
	public void setUserInfo( String str_name , int int_value) {		
		editor.putInt(str_name,int_value);
		editor.commit();
	}
	
	public String getUserInfo( String str_name) {
		return mSharedPreferences.getString(str_name, null);
	}	
	public int getUserInfoInt( String str_name) {
		return mSharedPreferences.getInt(str_name, 0);
	}	
	public CaseBean getTempCase(){
		CaseBean caseBean = new CaseBean();
		try {
			// Missing keys read as "", which are passed to String2SceneList; a decoding exception
			// is printed and the bean is returned with only the fields set before it.
			caseBean.setTag(SystemUtils.String2SceneList(mSharedPreferences.getString("case_taglist_temp", "")));
			caseBean.setImage(SystemUtils.String2SceneList(mSharedPreferences.getString("case_imagelist_temp", "")));
			caseBean.setZhusu(mSharedPreferences.getString("case_zhusu_temp", ""));
			caseBean.setZhenduan(mSharedPreferences.getString("case_zhenduan_temp", ""));
			caseBean.setIs_help(mSharedPreferences.getInt("case_ishelp_temp", 0));
			caseBean.setIs_spread(mSharedPreferences.getInt("case_isspread_temp", 0));

		} catch (IOException e) {
			e.printStackTrace();
		} catch (ClassNotFoundException e) {
			e.printStackTrace();
		}

		return caseBean;
	}

	public void setTempCase( CaseBean caseBean ){
		try {
			// Both lists are converted before any put, so if a conversion throws, nothing is
			// written and commit is skipped.
			String tagliststr = SystemUtils.SceneList2String(caseBean.getTag());
			String imageliststr = SystemUtils.SceneList2String(caseBean.getImage());
			editor.putString("case_zhusu_temp", caseBean.getZhusu());
			editor.putString("case_zhenduan_temp", caseBean.getZhenduan());
			editor.putString("case_taglist_temp", tagliststr);
			editor.putString("case_imagelist_temp", imageliststr);
			editor.putInt("case_ishelp_temp", caseBean.getIs_help());
			editor.putInt("case_isspread_temp", caseBean.getIs_spread());
			editor.commit();
		} catch (IOException e) {
			e.printStackTrace();
		}

	}

	public void clearTempCase(){
		// Keys are set to empty values rather than removed, which match the defaults getTempCase
		// uses.
		editor.putString("case_zhusu_temp", "");
		editor.putString("case_zhenduan_temp", "");
		editor.putString("case_taglist_temp", "");
		editor.putString("case_imagelist_temp", "");
		editor.putInt("case_ishelp_temp", 0);
		editor.putInt("case_isspread_temp", 0);
		editor.commit();
	}
}
