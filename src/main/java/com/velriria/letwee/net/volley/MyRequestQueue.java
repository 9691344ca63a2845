package com.velriria.letwee.net.volley;

import android.content.Context;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.toolbox.Volley;

/**
 * The app's request queue. One Volley queue serves both the requests and MyImageLoader.
 */
public class MyRequestQueue {

	private static RequestQueue queue;

	private final RequestQueue mQueue;

	public MyRequestQueue(Context context) {
		mQueue = getQueue(context);
	}

	static synchronized RequestQueue getQueue(Context context) {
		if (queue == null) {
			queue = Volley.newRequestQueue(context.getApplicationContext());
		}
		return queue;
	}

	public <T> Request<T> add(Request<T> request) {
		return mQueue.add(request);
	}
}
