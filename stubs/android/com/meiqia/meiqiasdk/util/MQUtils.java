/*
 * Stand-in for the Meiqia customer-service SDK class MQUtils: screen measures from the display.
 */
package com.meiqia.meiqiasdk.util;

import android.content.Context;

public class MQUtils {
    public static int getScreenHeight(Context context) {
        return context.getResources().getDisplayMetrics().heightPixels;
    }

    public static int getStatusBarHeight(Context context) {
        int id = context.getResources().getIdentifier("status_bar_height", "dimen", "android");
        return id > 0 ? context.getResources().getDimensionPixelSize(id) : 0;
    }
}
