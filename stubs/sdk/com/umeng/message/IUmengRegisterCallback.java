// Stand-in for UMeng push's IUmengRegisterCallback (com.umeng.message).
package com.umeng.message;

public interface IUmengRegisterCallback {
	/** Called on the main thread with the device token PushAgent.enable registered. */
	void onRegistered(String deviceToken);
}
