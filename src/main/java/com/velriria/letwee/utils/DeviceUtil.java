/*
 * Returns a device identifier, trying in order the value cached in LocalDataUtil, the telephony
 * device ID and the Wi-Fi MAC address. Any non-blank result is cached, so later calls skip the
 * system services. Reaching the MAC fallback may switch Wi-Fi on.
 */
package com.velriria.letwee.utils;

import android.content.Context;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.telephony.TelephonyManager;

import com.velriria.letwee.constants.ServerParameters;

public class DeviceUtil {
	
	/**方法描述：获取IMEI码，取不到时用MAC地址 */
	public static String GetDeviceId(Context context) {
		String cacheDeviceId = LocalDataUtil.getStrData(context, ServerParameters.DEVICE_ID);
		// getStrData returns "" for a missing key, so "" is the cache-miss signal.
		if("".equals(cacheDeviceId)){//先读缓存
			//首先读取IMEI码
			TelephonyManager telephonyManager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
			try {
				cacheDeviceId = telephonyManager.getDeviceId();//获取智能设备唯一编号
			} catch (SecurityException e) {
				cacheDeviceId = null; // no phone-state permission: the MAC address below is used
			}
			// A blank or refused telephony ID leads here; tryOpenMAC may turn Wi-Fi on before the
			// MAC address is read.
			if (cacheDeviceId == null || cacheDeviceId.trim().length() == 0) {
				WifiManager wm = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
				tryOpenMAC(wm);
				WifiInfo info = wm.getConnectionInfo();
				cacheDeviceId = info.getMacAddress();//获取网卡mac地址
			}
			if (cacheDeviceId == null || cacheDeviceId.trim().length() == 0) {
				// Nothing is cached when both sources are blank, so the next call queries the
				// device again.
				cacheDeviceId = "";
			} else {//写缓存
				LocalDataUtil.saveDataStr(context, ServerParameters.DEVICE_ID, cacheDeviceId);	
			}
		}
		return cacheDeviceId;
	}
	
	/** 方法描述：尝试开启MAC地址 */
	private static boolean tryOpenMAC(WifiManager wm) {
		boolean rightNow = false;
		// Wi-Fi is enabled when it is reported off, and enabled again if its state is neither
		// enabled nor enabling; GetDeviceId ignores the returned flag.
		if (!wm.isWifiEnabled()) {
			rightNow = wm.setWifiEnabled(true);
		}
		int state = wm.getWifiState();
		if (state != WifiManager.WIFI_STATE_ENABLED && state != WifiManager.WIFI_STATE_ENABLING) {
			wm.setWifiEnabled(true);
			rightNow = true;
		}
		return rightNow;
	}
}
