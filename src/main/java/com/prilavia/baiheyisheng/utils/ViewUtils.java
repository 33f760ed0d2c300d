/*
 * Builds a ProgressDialog with a loading message and returns it unshown; the caller shows and
 * dismisses it.
 */
package com.prilavia.baiheyisheng.utils;

import android.app.ProgressDialog;
import android.content.Context;

public class ViewUtils {

	public static ProgressDialog getProgressDialog(Context context) {
		ProgressDialog dialog = new ProgressDialog(context);
		dialog.setMessage("加载中...");
		return dialog;
	}
}
