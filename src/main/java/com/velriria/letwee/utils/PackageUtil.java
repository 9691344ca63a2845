/*
 * Reads this app's own version name and version code from PackageManager, with a fallback when the
 * package lookup fails.
 */
package com.velriria.letwee.utils;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

/**
 * manifest.xml辅助工具
 * 
 */
public class PackageUtil {
	
	/**
	 * 获取版本名
	 * 
	 * @param context
	 * @return
	 */
	public static String getVersionName(Context context) {
		String versionName;
		try {
			PackageInfo pi = context.getPackageManager().getPackageInfo(
					context.getPackageName(), 0);
			// versionName is null when the manifest declares none.
			versionName = pi.versionName;
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
			// Fallback text meaning "latest version", returned in place of a real version name.
			versionName = "最新版本";// 无法获取版本号时，显示此信息
		}
		return versionName;
	}

	/**
	 * 获取版本号
	 * 
	 * @param context
	 * @return
	 */
	public static int getVersionCode(Context context) {
		// Stays 0 if the lookup throws NameNotFoundException.
		int versionCode = 0;
		try {
			PackageInfo pi = context.getPackageManager().getPackageInfo(
					context.getPackageName(), 0);
			versionCode = pi.versionCode;
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
		return versionCode;
	}
}
