/*
 * Wraps WifiManager in a process-wide singleton that lists scan results, reads the current
 * connection and MAC address, and switches Wi-Fi on or off. The scan and MAC lookups call OpenWifi
 * first, so they may turn Wi-Fi on. Signal levels are stored as strings from 0 to 99, and the IPv4
 * address is rebuilt from WifiInfo's int form.
 */
package com.velriria.letwee.utils;

import android.content.Context;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;

import com.velriria.letwee.vo.WifiConnectedItem;
import com.velriria.letwee.vo.WifiScanedItem;

import java.util.ArrayList;
import java.util.List;

public class WifiUtils {

	private WifiManager wifiManager;
	private Context context;
	private static WifiUtils instance;
	
	private WifiUtils(Context context) {
		wifiManager = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
		this.context = context;
	}
    
	public static WifiUtils getInstance(Context context) {
		// Later calls return the first instance and ignore their context; the first context is
		// held for the life of the process.
		if (instance == null) {
			instance = new WifiUtils(context);
		}
		return instance;
	}
	
	private static final String long2Ip(long i) {  
	    StringBuilder sb = new StringBuilder(15);  
	    // WifiInfo holds the first octet in the lowest byte, so it is printed first; e.g.
	    // 0x0101A8C0 gives 192.168.1.1.
	    long[] op = new long[] { 0xFF,0xFF00,0xFF0000,0xFF000000L };
	    for (int n = 0; n < op.length; n++) {  
	        // The int IP is sign-extended to long, but each mask stays within the low 32 bits, so
	        // the last octet still comes out between 0 and 255.
	        sb.append((op[n] & i) >> (n * 8));  
	        if (n < op.length - 1) {  
	            sb.append(".");  
	        }  
	    }  
	    return sb.toString();  
	}
	
	/**
	 * wifi扫描结果
	 * @return
	 */
	public List<WifiScanedItem> getScanResults() {
		OpenWifi();
		List<WifiScanedItem> retList = new ArrayList<WifiScanedItem>();
		// Returns results of the most recent scan; this method does not start a new scan.
		List<ScanResult> scanResults = wifiManager.getScanResults();
		if (scanResults != null) {
			for (ScanResult result : scanResults) {
				WifiScanedItem obj = new WifiScanedItem();
				obj.setSsid(result.SSID);
				obj.setBssid(result.BSSID);
				// calculateSignalLevel maps RSSI in dBm to 0–99, which is stored as a string.
				int signalStrength = WifiManager.calculateSignalLevel(result.level, 100);  
				obj.setSignalStrength(""+signalStrength);
				retList.add(obj);
			}
		}
		
		return retList;
	}
	
	/**
	 * wifi macaddr
	 * @return
	 */
	public String getMacAddr() {
		// Cached under "localMac"; once a non-empty MAC is stored, Wi-Fi is not touched here
		// again.
		String strMac = LocalDataUtil.getStrData(context, "localMac");
		if (TextUtils.isEmpty(strMac)) {
			OpenWifi();
			WifiInfo info = wifiManager.getConnectionInfo();
			if (info != null) {
				strMac = info.getMacAddress();
				// A null or empty MAC is saved as "", so the next call retries the lookup.
				LocalDataUtil.saveDataStr(context, "localMac", strMac);
			}
		}
		return strMac;
	}
	
	/**
	 * wifi连接状态
	 * @return
	 */
	public WifiConnectedItem getConnectWifiInfo() {
		WifiConnectedItem retObj = new WifiConnectedItem();
		WifiInfo info = wifiManager.getConnectionInfo();
		// With no connection the BSSID is null and an empty item is returned.
		if (info.getBSSID() != null) {
			retObj.setBssid(info.getBSSID());
			retObj.setSsid(info.getSSID());
			int signalStrength = WifiManager.calculateSignalLevel(info.getRssi(), 100);
			retObj.setSignalStrength(""+signalStrength);
			retObj.setIp(long2Ip(info.getIpAddress()));
		}
		return retObj;
	}
	
	/**
	 * 打开wifi
	 * @return
	 */
	public boolean OpenWifi() {
		// Returns true if Wi-Fi was already on, otherwise whatever setWifiEnabled reports; the
		// radio may still be starting.
		boolean bRet = true;
		if (!wifiManager.isWifiEnabled()) {
			bRet = wifiManager.setWifiEnabled(true);
		}
		return bRet;
	}
	
	/**
	 * wifi是否打开
	 * @return
	 */
	public boolean isWifiEnable() {
		return  wifiManager.isWifiEnabled();
	}
	
	/**
	 * 关闭wifi
	 * @return
	 */
	public boolean CloseWifi() {
		// Mirrors OpenWifi, returning true if Wi-Fi was already off.
		boolean bRet = true;
		if (wifiManager.isWifiEnabled()) {
			bRet = wifiManager.setWifiEnabled(false);
		}
		return bRet;
	}
}
