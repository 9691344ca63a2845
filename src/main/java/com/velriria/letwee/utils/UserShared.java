/*
 * Stores and reads user strings in a private SharedPreferences file separate from LocalDataUtil's.
 */
package com.velriria.letwee.utils;

import android.content.Context;
import android.content.SharedPreferences;

public class UserShared {
	// 用户数据的私有存储
	public static String getData (Context context, String key) {
		String val;
		// A null context and a missing key both give "".
		if (context == null) {
			val = "";
		} else {
			SharedPreferences remember = context.getSharedPreferences("LeTwee_user", Context.MODE_PRIVATE);
			val = remember.getString(key, null);
			if (val == null) {
				val = "";
			}
		}
		return val;
	}

	public static void setData(Context context, String key, String val) {
		// Any null argument skips the write silently; commit writes synchronously.
		if (context != null && key != null && val != null) {
			SharedPreferences remember = context.getSharedPreferences("LeTwee_user", Context.MODE_PRIVATE);
			SharedPreferences.Editor e = remember.edit();
			e.putString(key, val);
			e.commit();
		}
	}
}
