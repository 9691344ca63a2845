/*
 * Reads and writes string and boolean values in one private SharedPreferences file named by Name,
 * used for example as the device-ID and MAC cache. A null or empty key becomes "", so all such
 * keys share one entry.
 */
package com.velriria.letwee.utils;

import android.content.Context;
import android.content.SharedPreferences;

/***
 * 本地信息  缓存类
 *
 */
public class LocalDataUtil {

	/**
	 * Public and mutable, so changing it points later reads and writes at a different preferences
	 * file.
	 */
	public static String  Name = "LetweeLocalData";
	
	/***
	 * 保存String 数据 
	 * @param k  key值
	 * @param v	 value值
	 * @return	 是否保存成功 
	 */
	public static boolean saveDataStr(Context context, String k, String v) {
		String keyStr = android.text.TextUtils.isEmpty(k) ? "" : k;
		// A null or empty value is stored as "", which reads back the same as a missing key.
		String vlaueStr = android.text.TextUtils.isEmpty(v) ? "" : v;
		SharedPreferences sharedData = context.getSharedPreferences(Name, Context.MODE_PRIVATE);
		// commit writes synchronously and returns whether the write succeeded.
		boolean isSuc = sharedData.edit().putString(keyStr, vlaueStr).commit();
		return isSuc;
	}

	/***
	 * 保存数boolean 数据 
	 * @param k  key值
	 * @param v	 value值
	 * @return	 是否保存成功 
	 */
	public static boolean saveDataBool(Context context, String k, Boolean v) {
		String keyStr = android.text.TextUtils.isEmpty(k) ? "" : k;
		SharedPreferences sharedData = context.getSharedPreferences(Name, Context.MODE_PRIVATE);
		// putBoolean takes a primitive, so a null v throws NullPointerException when it is
		// unboxed.
		boolean isSuc = sharedData.edit().putBoolean(keyStr, v).commit();
		return isSuc;
	}
	
	
	/***
	 * 获取String 数据
	 * @param context
	 * @param k
	 * @return
	 */
	public static String getStrData(Context context, String k) {
		String keyStr = android.text.TextUtils.isEmpty(k) ? "" : k;
		SharedPreferences sharedData = context.getSharedPreferences(Name, Context.MODE_PRIVATE);
		// A missing key returns "", which callers such as DeviceUtil test to detect absence.
		return sharedData.getString(keyStr, "");
	} 
	
	public static Boolean getBoolData(Context context, String k) {
		String keyStr = android.text.TextUtils.isEmpty(k) ? "" : k;
		SharedPreferences sharedData = context.getSharedPreferences(Name, Context.MODE_PRIVATE);
		// A missing key returns false, which cannot be told apart from a stored false.
		return sharedData.getBoolean(keyStr, false);
	}
}
