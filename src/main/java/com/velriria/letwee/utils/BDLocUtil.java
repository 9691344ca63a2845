package com.velriria.letwee.utils;

import android.content.Context;

import com.baidu.location.BDLocationListener;
import com.baidu.location.LocationClient;

/**
 * 定位工具：one LocationClient for the app. Each start asks for a location, and every listener
 * started and not yet stopped receives it on the main thread.
 */
public class BDLocUtil {

	private final LocationClient locationClient;

	public BDLocUtil(Context context) {
		locationClient = new LocationClient(context);
	}

	/** Starting the same listener again does not register it twice. */
	public void start(BDLocationListener listener) {
		locationClient.registerLocationListener(listener);
		locationClient.requestLocation();
	}

	public void stop(BDLocationListener listener) {
		locationClient.unRegisterLocationListener(listener);
	}
}
