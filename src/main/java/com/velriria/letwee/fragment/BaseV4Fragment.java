/*
 * Shared base for support-library fragments. onCreate caches the app singleton and its request
 * queue and snapshots the login flag together with the uid. refreshComplete compares that
 * snapshot, plus a list-changed flag set through setIsListDiff, against the app's current state.
 * On any difference it calls the overridable refreshFromNetwork once, then re-snapshots the login
 * state and clears the flag.
 */
package com.velriria.letwee.fragment;

import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;

import com.galteto.ABaseV4Fragment;
import com.velriria.letwee.activity.BaseFragmentActivity;
import com.velriria.letwee.activity.LoginActivity_;
import com.velriria.letwee.configs.LeTweeApp_;
import com.velriria.letwee.net.volley.MyRequestQueue;

public class BaseV4Fragment extends ABaseV4Fragment {

	protected final static int requestLogin = 0;

	protected LeTweeApp_ mApp;
	protected MyRequestQueue mQueue;

	private boolean isLogin;
	private String uid;
	private boolean isListDiff;
	protected BaseV4Fragment frag;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		frag = this;
		mApp = (LeTweeApp_) LeTweeApp_.getInstance();
		mQueue = mApp.getMyRequestQueue();
		setIsLogin(mApp.isLogined());
	}

	public void toLogin() {
		LoginActivity_.intent(fragActivity).start();
	}

	public void actived() {
	}

	protected void nextActivity(Class<?> cls) {
		BaseFragmentActivity baseActivity = (BaseFragmentActivity) getActivity();
		baseActivity.nextActivity(cls);
	}

	protected void setIsLogin(boolean isLogin) {
		this.isLogin = isLogin;
		// The uid is taken in the same step as the flag, so refreshComplete can tell an account
		// switch from a plain login or logout.
		this.uid = mApp.getUid();
	}

	protected void setIsListDiff(boolean isRefresh) {
		this.isListDiff = isRefresh;
	}

	protected void refreshComplete() {
		// True when the login state or the logged-in account differs from the recorded one.
		boolean isLoginDiff = (isLogin ^ mApp.isLogined()) || !uid.equals(mApp.getUid());
		// Even when both conditions hold, refreshFromNetwork runs only once. The snapshot and flag
		// are reset only after it has been called.
		if (isLoginDiff || isListDiff) {
			refreshFromNetwork();
			if (isLoginDiff) {
				setIsLogin(mApp.isLogined());
			}
			if (isListDiff) {
				isListDiff = false;
			}
		}
	}

	protected void refreshFromNetwork() {
	}

	protected void setIconSize(View v) {
		// The square's side is one sixth of SCW, e.g. 720 gives 120, written into the view's
		// existing layout params for both width and height.
		int vSize = SCW / 6;
		ViewGroup.LayoutParams layoutParams = v.getLayoutParams();
		layoutParams.width = vSize;
		layoutParams.height = vSize;
	}
}
