package com.velriria.update;

import android.app.Activity;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.velriria.letwee.configs.LeTweeApp_;
import com.velriria.letwee.net.FastJsonRequest;
import com.velriria.letwee.net.ServerManager;
import com.velriria.letwee.utils.DebugUtil;
import com.velriria.letwee.utils.PackageUtil;
import com.velriria.letwee.vo.GetNewestVersionResponse;

/**
 * Created with the activity that checks: asks the server for the newest version and, when its
 * version code is above the installed one, opens UpdateActivity with the download url. A failed
 * check is only logged.
 */
public class UpdateCheckUtil {

	private final Activity activity;

	public UpdateCheckUtil(Activity activity) {
		this.activity = activity;
		FastJsonRequest<GetNewestVersionResponse> request = new FastJsonRequest<GetNewestVersionResponse>(
				ServerManager.getNewestVersionURL,
				GetNewestVersionResponse.class,
				ServerManager.getNewestVersion(),
				new Response.Listener<GetNewestVersionResponse>() {
					@Override
					public void onResponse(GetNewestVersionResponse response) {
						if (!response.isSuccessful()) {
							DebugUtil.DebugE(response.getMsg());
						} else if (response.getVersionCode() > PackageUtil.getVersionCode(UpdateCheckUtil.this.activity)) {
							UpdateActivity_.intent(UpdateCheckUtil.this.activity).url(response.getUrl()).start();
						}
					}
				}, new Response.ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError error) {
						DebugUtil.DebugE("update check failed: " + error);
					}
				});
		LeTweeApp_.getInstance().getMyRequestQueue().add(request);
	}
}
