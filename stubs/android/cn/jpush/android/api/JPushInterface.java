/*
 * Stand-in for the JPush push SDK (no registry serves it, and its push service can't be had):
 * the two calls the app makes, doing nothing visible.
 */
package cn.jpush.android.api;

import android.content.Context;

public class JPushInterface {
    public static void setDebugMode(boolean debug) {
    }

    public static void init(Context context) {
    }
}
