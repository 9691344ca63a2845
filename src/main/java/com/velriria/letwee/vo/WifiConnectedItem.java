package com.velriria.letwee.vo;

/**
 * The Wi-Fi network the device is connected to; all fields stay null when there is none.
 */
public class WifiConnectedItem {

	private String bssid;
	private String ssid;
	private String signalStrength;
	private String ip;

	public String getBssid() {
		return bssid;
	}

	public void setBssid(String bssid) {
		this.bssid = bssid;
	}

	public String getSsid() {
		return ssid;
	}

	public void setSsid(String ssid) {
		this.ssid = ssid;
	}

	public String getSignalStrength() {
		return signalStrength;
	}

	public void setSignalStrength(String signalStrength) {
		this.signalStrength = signalStrength;
	}

	public String getIp() {
		return ip;
	}

	public void setIp(String ip) {
		this.ip = ip;
	}
}
