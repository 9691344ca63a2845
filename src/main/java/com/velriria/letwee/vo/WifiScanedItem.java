/*
 * Plain holder for one scanned network; every field is text, stored as given, and stays null until
 * set.
 */
package com.velriria.letwee.vo;

/**
 * One network from the last Wi-Fi scan.
 */
public class WifiScanedItem {

	private String ssid;
	private String bssid;
	/**
	 * Strength is kept as text, so compare numerically only after parsing it.
	 */
	private String signalStrength;

	public String getSsid() {
		return ssid;
	}

	public void setSsid(String ssid) {
		this.ssid = ssid;
	}

	public String getBssid() {
		return bssid;
	}

	public void setBssid(String bssid) {
		this.bssid = bssid;
	}

	public String getSignalStrength() {
		return signalStrength;
	}

	public void setSignalStrength(String signalStrength) {
		this.signalStrength = signalStrength;
	}
}
