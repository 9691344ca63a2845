// Stand-in for UMeng push's PushAgent (com.umeng.message). No push service: enable() makes a
// device token itself, aliases are kept in memory, and a notification tap is delivered by the
// host (a test or run) through deliverNotificationClick, which is not part of the app's calls.
package com.umeng.message;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.umeng.message.entity.UMessage;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

public class PushAgent {
	private static PushAgent instance;

	private final Context context;
	private final Map<String, String> aliases = new HashMap<String, String>();
	private String deviceToken;
	private UmengNotificationClickHandler clickHandler;

	private PushAgent(Context context) {
		this.context = context;
	}

	/** One agent per application; a new application (e.g. the next test) gets a fresh one. */
	public static synchronized PushAgent getInstance(Context context) {
		Context app = context.getApplicationContext();
		if (instance == null || instance.context != app) {
			instance = new PushAgent(app);
		}
		return instance;
	}

	public void onAppStart() {
	}

	/** Registers this device (once) and reports its token to the callback on the main thread. */
	public void enable(final IUmengRegisterCallback callback) {
		if (deviceToken == null) {
			deviceToken = UUID.randomUUID().toString().replace("-", "");
		}
		final String token = deviceToken;
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				if (callback != null) {
					callback.onRegistered(token);
				}
			}
		});
	}

	public void setAlias(String alias, String type) {
		aliases.put(type, alias);
	}

	/** Removes the alias of that type only if it is the one given. */
	public void removeAlias(String alias, String type) {
		if (alias != null && alias.equals(aliases.get(type))) {
			aliases.remove(type);
		}
	}

	public void setNotificationClickHandler(UmengNotificationClickHandler handler) {
		clickHandler = handler;
	}

	/** Host side: the user tapped a notification carrying msg. Call on the main thread. */
	public void deliverNotificationClick(UMessage msg) {
		if (clickHandler != null) {
			clickHandler.dealWithCustomAction(context, msg);
		}
	}
}
