/*
 * Collects the app's server addresses and fixed keys. Every URL is built from mainurl, which comes
 * from the system property "prilavia.server" or falls back to a default. The endpoint base, the
 * image folders, the web pages and the APK link are all that base plus a fixed path. Next come an
 * SD-card temp folder, a default chat group id, and string keys for special contact-list items and
 * a message attribute.
 */
package com.prilavia.baiheyisheng.utils;

import android.os.Environment;

/**
 * Every derived field is computed once, when the class is initialised, in declaration order.
 * Assigning a new mainurl later does not change INTERFACEURL or the other URLs built from it.
 */
public class constant {
    ///////////////////baiheyisheng

    /**
     * 主URL
     */
    public static String mainurl = System.getProperty("prilavia.server", "http://www.app-server.example");

    /**
     * 最先执行的和总接口
     */
    public static String INTERFACEURL = mainurl+"/jyly/app_app.php/jiekou/";
    //APK下载地址
    public static final String APK_DOWNLOAD = mainurl+"/download/bhys.apk";

    /**
     * 便于查看服务器返回大图片,末尾加m_****.png，则变为真实大图
     */
    public static String bigpic = mainurl+"/jyly/app_app/uploads/m_";
    /**
     * 真实大图
     */
    public static String Realpic = mainurl+"/jyly/app_app/uploads/";

    /**
     * 发现页面图片地址
     */
    public static String Findpic = mainurl+"/jyly/admin/uploads/";

    /**
     * 搜索页面的图片地址
     */
    public static String Bannerpic = mainurl+"/jyly/yulonghui/uploads/";

    /**
     * 手机客户端聊天的默认群id
     */
    public static String groupid = "128053153617674828";
    /**
     * testurl
     */
    public static String webviewurl = "" + mainurl;


    /**
     * Names with the "m_" prefix are the small versions, and the same names without it are the
     * full images. For example, "m_chestcard.png" becomes Realpic + "m_chestcard.png".
     */
    public static final String VOCATIONAL1_SIMPLE_SMALLPIC = Realpic + "m_vocational_1.png";
    public static final String VOCATIONAL2_SIMPLE_SMALLPIC = Realpic + "m_vocational_2.png";
    public static final String VOCATIONAL1_SIMPLE_BIGPIC = Realpic + "vocational_1.png";
    public static final String VOCATIONAL2_SIMPLE_BIGPIC = Realpic + "vocational_2.png";
    public static final String CHESTCARD_SIMPLE_SMALLPIC = Realpic + "m_chestcard.png";
    public static final String CHESTCARD_SIMPLE_BIGPIC = Realpic + "chestcard.png";

    /**
     * 关于百合页面
     */
    public static final String ABOUT_PRILAVIA = mainurl + "/jyly/app_app.php/about/about";


    /**
     * 百合日报链接
     */
    public static final String PRILAVIA_RIBAO = mainurl + "/jyly/app_app.php/faxian/news_list.html";
    /**
     * 百合客户案例
     */
    public static final String PRILAVIA_CASE = mainurl + "/jyly/app_app.php/faxian/share_case/id/";

    /**
     * 提现规则
     */
    public static final String REDBAG_TIXIAN = mainurl + "/jyly/app_app.php/faxian/tixian_rule";

        /**
     * SD卡临时目录
     */
    public final static String SD_CARD_SAVEPATH = Environment
            .getExternalStorageDirectory()
            + "/PrilaViaYiSheng_Temp"
            + "/";


    // constants
    public static final String NEW_FRIENDS_USERNAME = "item_new_friends";
    /**
     * Fixed usernames that mark special rows, alongside NEW_FRIENDS_USERNAME.
     */
    public static final String GROUP_USERNAME = "item_groups";
    public static final String CHAT_ROOM = "item_chatroom";
    public static final String CHAT_ROBOT = "item_robots";
    public static final String ACCOUNT_REMOVED = "account_removed";

    /**
     * Name of the message attribute that holds a robot message's type.
     */
    public static final String MESSAGE_ATTR_ROBOT_MSGTYPE = "msgtype";
}
