/* Stand-in for the EaseMob chat SDK's date helper: a short text for when something happened. */
package com.easemob.util;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class DateUtils {
    public static String getTimestampString(Date date) {
        long ago = System.currentTimeMillis() - date.getTime();
        if (ago < 60000) return "刚刚";
        if (ago < 3600000) return ago / 60000 + "分钟前";
        if (ago < 86400000) return new SimpleDateFormat("HH:mm", Locale.CHINA).format(date);
        return new SimpleDateFormat("yyyy年M月d日 HH:mm", Locale.CHINA).format(date);
    }
}
