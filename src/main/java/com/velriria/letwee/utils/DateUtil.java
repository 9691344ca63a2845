/*
 * Formats an elapsed time in milliseconds as a string with Chinese day, hour, minute and second
 * units, and formats the current time with a pattern the caller supplies.
 */
package com.velriria.letwee.utils;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class DateUtil {

	public static final String MMddHHmmss = "MMddHHmmss";
	
	public DateUtil() {
	}
	
	public static String formatDuration(long millis) {
		// Leftover milliseconds are dropped. For example, 3,725,500 ms gives 3725 s, then 62 min 5
		// s, then 1 h 2 min 5 s.
		long second = millis / 1000;
		long minute = 0; 
		long hour = 0;
		long day = 0;
		if(second>=60){
			minute = second / 60;
			second = second % 60;
		}
		if (minute >= 60) {
			hour = minute / 60;
			minute = minute % 60;
		}
		if (hour >= 24) {
			day = hour / 24;
			hour = hour % 24;
		}

		String str = "";
		// Output starts at the largest nonzero unit. Zero or negative input falls through to the
		// seconds-only branch.
		if (day > 0) {
			str = String.valueOf(day) + "天" + hour + "小时" + minute + "分" + second + "秒";
		} else if (hour > 0) {
			str = String.valueOf(hour) + "小时" + minute + "分" + second + "秒";
		} else if (minute > 0) {
			str = String.valueOf(minute) + "分" + second + "秒";
		} else {
			str = String.valueOf(second) + "秒";
		}
		return str;
	}
	
	/***
	 * 时间按照 可以传入的格式返回
	 * @param tType
	 * @return
	 */
	public static String getCurTime(String tType) {
		// A new formatter is built on each call, and a pattern that SimpleDateFormat rejects
		// throws IllegalArgumentException.
		SimpleDateFormat sf = new SimpleDateFormat(tType, Locale.getDefault());
		return sf.format(new Date());
	}
}
