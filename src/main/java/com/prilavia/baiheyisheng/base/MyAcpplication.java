/*
 * Sets up process-wide state when the app starts: a static Context and singleton instance, two
 * image loaders, the chat helper, push and customer-service SDKs, and share-platform credentials.
 * onCreate sets these up in a fixed order, while an instance initializer block registers the share
 * credentials as soon as the object is constructed. The remaining methods are thin wrappers that
 * read and write contacts, top users, the logged-in id and the password, and call logout, all
 * through the static DemoHXSDKHelper.
 */
package com.prilavia.baiheyisheng.base;

import android.app.Application;
import android.content.Context;

import cn.jpush.android.api.JPushInterface;

import com.prilavia.baiheyisheng.DemoHXSDKHelper;
import com.prilavia.baiheyisheng.R;
import com.prilavia.baiheyisheng.domain.TopUser;
import com.prilavia.baiheyisheng.domain.User;
import com.easemob.EMCallBack;
import com.meiqia.core.MQManager;
import com.meiqia.core.callback.OnInitCallBackOn;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.umeng.socialize.PlatformConfig;

import java.util.Map;

import org.xutils.x;

/**
 * 应用Application 管理类：用于数据初始化、全局Context获取等
 */
public class MyAcpplication extends Application {
	public static Context applicationContext;//全局的context
    private static MyAcpplication instance;
    public static String currentUserNick = "";
	/**
	 * The helper is created when the class loads, before onCreate, but it only receives a context
	 * through onInit inside onCreate.
	 */
	public static DemoHXSDKHelper hxSDKHelper = new DemoHXSDKHelper();
	public final String PREF_USERNAME = "username";
		
    @Override
    public void onCreate() {
		super.onCreate();
		applicationContext = this;
		// The Universal Image Loader defaults cache images in memory and on disk and show
		// comment_img_loading while a picture loads.
		DisplayImageOptions displayImageOptions = new DisplayImageOptions.Builder()
				.cacheInMemory(true)//内存缓存
				.showImageOnLoading(R.mipmap.comment_img_loading)
				.cacheOnDisk(true)//磁盘缓存
				.build();
		ImageLoaderConfiguration config = new ImageLoaderConfiguration.Builder(applicationContext).defaultDisplayImageOptions(displayImageOptions).build();
		ImageLoader.getInstance().init(config);

		// getInstance returns null until this assignment has run.
		instance = this;
		hxSDKHelper.onInit(applicationContext);
		//xutils初始化
		x.Ext.init(this);
		// Debug logging stays off because it slows xUtils down; the x.image() binds in the
		// adapters depend on this init.
		x.Ext.setDebug(false); // 是否输出debug日志, 开启debug会影响性能。
		//极光推送关闭debug模式
		JPushInterface.setDebugMode(false);

		//极光推送初始化
		JPushInterface.init(this);

		
		// Both the success and the failure callbacks are empty, so the outcome of this init is not
		// acted on.
		MQManager.init(applicationContext, "YOUR_MEIQIA_APP_KEY", new OnInitCallBackOn() {

			@Override
			public void onSuccess() {

			}

			@Override
			public void onFailure(int code, String message) {

			}
		});
	}

	{
		// 第三方分享平台配置
		PlatformConfig.setWeixin("YOUR_WEIXIN_APP_ID", "YOUR_WEIXIN_APP_SECRET");
        // This is part of an instance initializer, which runs during construction before onCreate
        // and registers the WeChat, Sina Weibo and QQ credentials with the share SDK.
        PlatformConfig.setSinaWeibo("YOUR_SINA_APP_KEY",
                "YOUR_SINA_APP_SECRET");
        PlatformConfig.setQQZone("YOUR_QQ_APP_ID", "YOUR_QQ_APP_KEY");
	}

    /**
     * Returns the instance stored in onCreate, or null if it is called before that.
     */
    public static MyAcpplication getInstance() {
        return instance;
    }
    
    
    /**
	 * 获取内存中好友userList
	 * 
	 * @return
	 */
	public Map<String, User> getContactList() {
		// Reads go through the same static helper that setContactList writes to, so all callers
		// share one in-memory contact store.
		return hxSDKHelper.getContactList();
	}
	public Map<String, User> getContactListNewsFriend() {
		return hxSDKHelper.getContactListNewsFriend();
	}
	public Map<String, TopUser> getTopUserList(){
		return hxSDKHelper.getTopUserList();
	}

	/**
	 * 设置好友user list到内存中
	 * 
	 * @param contactList
	 */
	public void setContactList(Map<String, User> contactList) {
		hxSDKHelper.setContactList(contactList);
	}
	public void setTopUserList(Map<String, TopUser> topUserList){
		hxSDKHelper.setTopUserList(topUserList);
	}



	/**
	 * 获取当前登陆用户名
	 * 
	 * @return
	 */
	public String getUserName() {
		// The logged-in user name is the helper's HX id.
		return hxSDKHelper.getHXId();
	}

	/**
	 * 获取密码
	 * 
	 * @return
	 */
	public String getPassword() {
		return hxSDKHelper.getPassword();
	}

	/**
	 * 设置用户名
	 * 
	 * @param username
	 */
	public void setUserName(String username) {
		hxSDKHelper.setHXId(username);
	}

	/**
	 * 设置密码
	 * 
	 * @param pwd
	 */
	public void setPassword(String pwd) {
		hxSDKHelper.setPassword(pwd);
	}

	/**
	 * 退出登录
	 */
	public void logout(final EMCallBack emCallBack) {
		hxSDKHelper.logout(emCallBack);
	}
}
