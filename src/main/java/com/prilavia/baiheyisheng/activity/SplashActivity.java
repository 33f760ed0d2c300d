/*
 * Shows a fading splash screen, then routes to the login screen or the main screen. onCreate turns
 * on analytics encryption, creates the temp picture directory and fades the view in, and onStart
 * decides the route. On the first run, marked by the "isFristOpen1.1" flag being 0, all stored
 * user info is wiped and the login screen opens at once. Otherwise a background thread checks the
 * chat SDK's login state, loads groups and conversations when logged in, and holds the splash for
 * at least sleepTime milliseconds before moving on.
 */
package com.prilavia.baiheyisheng.activity;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.animation.AlphaAnimation;

import com.prilavia.baiheyisheng.DemoHXSDKHelper;
import com.prilavia.baiheyisheng.R;
import com.prilavia.baiheyisheng.base.BaseActivity;
import com.prilavia.baiheyisheng.fx.others.LocalUserInfo;
import com.prilavia.baiheyisheng.utils.activitutils;
import com.easemob.chat.EMChatManager;
import com.easemob.chat.EMGroupManager;
import com.easemob.exceptions.EaseMobException;
import com.umeng.analytics.MobclickAgent;

import java.io.File;

/**
 * 启动页
 * 
 */
public class SplashActivity extends BaseActivity {

	/**
	 * Minimum splash time in milliseconds, counted from the start of conversation loading.
	 */
	private static final int sleepTime = 2000;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		View view = View.inflate(this, R.layout.activity_splash, null);
		setContentView(view);
		MobclickAgent.enableEncrypt(true);  
		initFile();// 加载图片目录的初始化
		// 渐变展示启动屏
		AlphaAnimation aa = new AlphaAnimation(0.3f, 1.0f);
		aa.setDuration(1500);
		view.startAnimation(aa);
	}
	
	@Override
	protected void onStart() {
		super.onStart();
		// 第一次打开时清空用户信息，直接跳转至登录页面
				if (LocalUserInfo.getInstance(this).getUserInfoInt("isFristOpen1.1")==0) {
					LocalUserInfo.getInstance(SplashActivity.this).deleteAllUserInfo();
					// Setting the flag to 1 makes the wipe happen only on a start that finds the
					// flag at 0.
					LocalUserInfo.getInstance(SplashActivity.this).setUserInfo("isFristOpen1.1", 1);
					startActivity(new Intent(SplashActivity.this, LoginActivity.class));
					SplashActivity.this.finish();
				} else {
					new Thread(new Runnable() {
						@Override
						public void run() {
							if (DemoHXSDKHelper.getInstance().isLogined()) {
								try {
									long start = System.currentTimeMillis();
									// 调用sdk的群，获取所有的信息时，开启线程异步调用
									new Thread() {
										public void run() {
											try {
												EMGroupManager.getInstance()
														.getGroupsFromServer();
											} catch (EaseMobException e) {
												e.printStackTrace();
											}
										};
									}.start();
									EMChatManager.getInstance()
											.loadAllConversations();
									long costTime = System.currentTimeMillis()
											- start;
									// 等待sleeptime时长
									if (sleepTime - costTime > 0) {
										try {
											Thread.sleep(sleepTime - costTime);
										} catch (InterruptedException e) {
											e.printStackTrace();
										}
									}
									// 进入主页面
									activitutils.changeview(SplashActivity.this,
											MainActivity.class, null);
									finish();
								} catch (Exception e) {
									// 登陆失败
									e.printStackTrace();
									Log.d("LONGLONG", "登陆失败");
									activitutils.changeview(SplashActivity.this,
											LoginActivity.class, null);
									finish();
								}
							} else {
								try {
									// With no login, the full 2000 ms pass before the login screen
									// opens.
									Thread.sleep(sleepTime);
								} catch (InterruptedException e) {
								}
								Log.d("LONGLONG", "没有登陆状态");
								startActivity(new Intent(SplashActivity.this,
										LoginActivity.class));
								finish();
							}

						}
					}).start();

				}
	}

	/**
	 * 获取版本号
	 * 
	 * @return 版本名
	 */
	private String getVersion()
	{
		PackageManager pm = this.getPackageManager();
		String versionName;
		try
		{
			// 得到包对象
			PackageInfo packinfo = pm.getPackageInfo(getPackageName(), 0);
			// 得到版本号
			versionName = packinfo.versionName;
		} catch (PackageManager.NameNotFoundException e)
		{
			e.printStackTrace();
			// Fallback text returned when the app's own package info can't be found.
			versionName = "版本号错误";
		}
		return versionName;
	}
	/**
	 * 加载文件
	 */
	@SuppressLint("SdCardPath")
	public void initFile() {
		// Created only if absent; mkdirs also builds any missing parent folders.
		File filesPath = new File("/sdcard/PrilaViaYiSheng_Temp");
		if (!filesPath.exists()) {
			filesPath.mkdirs();
		}
	}
}
