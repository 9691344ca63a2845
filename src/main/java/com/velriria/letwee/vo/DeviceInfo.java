/*
 * Plain holder with one getter and setter per field; nothing is validated or converted, and any
 * field stays null until set.
 */
package com.velriria.letwee.vo;

/**
 * The device and its location, sent with every task action.
 */
public class DeviceInfo {

	private String deviceId;
	/**
	 * Latitude and longitude are kept as text, so any number formatting is up to whoever fills
	 * them.
	 */
	private String latitude;
	private String longitude;
	private String mac;

	public String getDeviceId() {
		return deviceId;
	}

	public void setDeviceId(String deviceId) {
		this.deviceId = deviceId;
	}

	public String getLatitude() {
		return latitude;
	}

	public void setLatitude(String latitude) {
		this.latitude = latitude;
	}

	public String getLongitude() {
		return longitude;
	}

	public void setLongitude(String longitude) {
		this.longitude = longitude;
	}

	public String getMac() {
		return mac;
	}

	public void setMac(String mac) {
		this.mac = mac;
	}
}
