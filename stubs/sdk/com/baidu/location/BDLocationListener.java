// Stand-in for the Baidu location SDK's BDLocationListener (com.baidu.location).
package com.baidu.location;

public interface BDLocationListener {
	/** Called on the main thread with each result the LocationClient delivers. */
	void onReceiveLocation(BDLocation location);
}
