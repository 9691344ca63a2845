// Stand-in for UMeng push's UmengNotificationClickHandler (com.umeng.message): told when the user
// taps a notification; the host delivers the tap through PushAgent.deliverNotificationClick.
package com.umeng.message;

import android.content.Context;

import com.umeng.message.entity.UMessage;

public class UmengNotificationClickHandler {
	/** Subclasses act on msg.custom; the base has nothing to do. */
	public void dealWithCustomAction(Context context, UMessage msg) {
	}
}
