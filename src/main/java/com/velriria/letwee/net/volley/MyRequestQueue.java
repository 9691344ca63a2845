package com.velriria.letwee.net.volley;

import android.content.Context;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.toolbox.BasicNetwork;
import com.android.volley.toolbox.HurlStack;
import com.android.volley.toolbox.NoCache;
import com.android.volley.toolbox.Volley;

/**
 * The app's request queue. Its requests go out one at a time, so their replies come in the order
 * of the requests (a refresh's pages keep the server's order). MyImageLoader has a queue of its own.
 */
public class MyRequestQueue {

	private static RequestQueue imageQueue;
	private static RequestQueue ordered;

	private final RequestQueue mQueue;

	public MyRequestQueue(Context context) {
		synchronized (MyRequestQueue.class) {
			if (ordered == null) {
				ordered = new RequestQueue(new NoCache(), new BasicNetwork(new HurlStack()), 1);
				ordered.start();
			}
			mQueue = ordered;
		}
	}

	static synchronized RequestQueue getImageQueue(Context context) {
		if (imageQueue == null) {
			imageQueue = Volley.newRequestQueue(context.getApplicationContext());
		}
		return imageQueue;
	}

	public <T> Request<T> add(Request<T> request) {
		return mQueue.add(request);
	}
}
