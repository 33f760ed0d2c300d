/*
 * Stand-in for UMeng's share SDK class PlatformConfig (the share service can't be had): takes the
 * keys the app configures for each platform; with no platform to reach, they are not used.
 */
package com.umeng.socialize;

public class PlatformConfig {
    public static void setWeixin(String appId, String appSecret) {
    }

    public static void setSinaWeibo(String appKey, String appSecret) {
    }

    public static void setQQZone(String appId, String appKey) {
    }
}
