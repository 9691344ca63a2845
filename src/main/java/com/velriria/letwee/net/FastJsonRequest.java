package com.velriria.letwee.net;

import com.alibaba.fastjson.JSON;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.NetworkResponse;
import com.android.volley.ParseError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.toolbox.HttpHeaderParser;

import java.util.Map;

/**
 * POSTs params as a form to url and parses the JSON reply into a clazz with fastjson.
 */
public class FastJsonRequest<T> extends Request<T> {

	private final Class<T> clazz;
	private final Map<String, String> params;
	private final Response.Listener<T> listener;

	public FastJsonRequest(String url, Class<T> clazz, Map<String, String> params,
			Response.Listener<T> listener, Response.ErrorListener errorListener) {
		super(Method.POST, url, errorListener);
		this.clazz = clazz;
		this.params = params;
		this.listener = listener;
		// Replies change with the server's state, and a repeated POST (take, submit, withdraw)
		// would act twice, so nothing is cached or retried.
		setShouldCache(false);
		setRetryPolicy(new DefaultRetryPolicy(ServerManager.TIMEOUT_MS, 0, 1f));
	}

	@Override
	protected Map<String, String> getParams() {
		return params;
	}

	@Override
	protected Response<T> parseNetworkResponse(NetworkResponse response) {
		try {
			String json = new String(response.data,
					HttpHeaderParser.parseCharset(response.headers, "UTF-8"));
			T obj = JSON.parseObject(json, clazz);
			if (obj == null) {
				return Response.error(new ParseError(response));
			}
			return Response.success(obj, HttpHeaderParser.parseCacheHeaders(response));
		} catch (Exception e) {
			return Response.error(new ParseError(e));
		}
	}

	@Override
	protected void deliverResponse(T response) {
		listener.onResponse(response);
	}
}
