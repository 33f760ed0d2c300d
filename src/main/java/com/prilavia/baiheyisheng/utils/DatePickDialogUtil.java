/*
 * Opens a date picker seeded from a "yyyy年M月d日" string and writes the chosen date back to a
 * TextView in the same format. The constructor stores the activity and the initial text;
 * dateTimePicKDialog parses it, shows the dialog, and the listener writes the result.
 */
package com.prilavia.baiheyisheng.utils;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.widget.DatePicker;
import android.widget.TextView;

import java.util.Calendar;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * 日期选择对话框：从 initDateTime（如 "1990年1月1日"）开始，选好后以 "yyyy年M月d日" 写入 TextView
 */
public class DatePickDialogUtil {
	private Activity activity;
	private String initDateTime;

	public DatePickDialogUtil(Activity activity, String initDateTime) {
		this.activity = activity;
		this.initDateTime = initDateTime;
	}

	public void dateTimePicKDialog(final TextView inputDate) {
		Calendar calendar = Calendar.getInstance();
		// find() accepts the first match anywhere in the text. Null or non-matching text leaves
		// the calendar at today's date.
		Matcher m = Pattern.compile("(\\d{4})年(\\d{1,2})月(\\d{1,2})日").matcher(initDateTime == null ? "" : initDateTime);
		if (m.find()) {
			// Calendar months start at 0, so "1990年3月5日" sets month index 2.
			calendar.set(Integer.parseInt(m.group(1)), Integer.parseInt(m.group(2)) - 1, Integer.parseInt(m.group(3)));
		}
		DatePickerDialog dialog = new DatePickerDialog(activity, new DatePickerDialog.OnDateSetListener() {
			@Override
			public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
				// One is added back with no zero padding, so index 2, day 5, 1990 gives
				// "1990年3月5日".
				inputDate.setText(year + "年" + (monthOfYear + 1) + "月" + dayOfMonth + "日");
			}
		}, calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH), calendar.get(Calendar.DAY_OF_MONTH));
		dialog.show();
	}
}
