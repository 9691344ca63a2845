/*
 * Gives fragments built on ABaseFragment shared setup: onCreate caches the app singleton and its
 * request queue and records whether the user was logged in. Subclasses override viewClick,
 * refreshFromServer and actived. refreshForLoggin compares the recorded login flag with the app's
 * current one and, only when they differ, stores the new value and calls refreshFromServer, so
 * calling it again without a login change does nothing.
 */
package com.velriria.letwee.fragment;

import android.os.Bundle;
import android.view.View;

import com.galteto.ABaseFragment;
import com.velriria.letwee.activity.BaseFragmentActivity;
import com.velriria.letwee.activity.LoginActivity_;
import com.velriria.letwee.configs.LeTweeApp_;
import com.velriria.letwee.net.volley.MyRequestQueue;

public class BaseFragment extends ABaseFragment {

	protected final static int requestLogin = 0;

	protected LeTweeApp_ mApp;
	protected MyRequestQueue mQueue;
	/**
	 * Login state as of onCreate or the last refreshForLoggin change, compared against mApp to
	 * detect a login or logout.
	 */
	private boolean isLogin;

	protected BaseFragment frag;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		frag = this;
		mApp = (LeTweeApp_) LeTweeApp_.getInstance();
		mQueue = mApp.getMyRequestQueue();
		setIsLogin(mApp.isLogined());
	}

	public void toLogin() {
		LoginActivity_.intent(activity).start();
	}

	/**
	 * Shared listener that forwards every click to viewClick, so subclasses handle clicks by
	 * overriding that one method.
	 */
	protected ViewClickListener viewClickListener = new ViewClickListener();

	public void actived() {
	}

	private class ViewClickListener implements android.view.View.OnClickListener {

		@Override
		public void onClick(View v) {
			viewClick(v);
		}

	}

	protected void viewClick(View v) {
	}

	protected void nextActivity(Class<?> cls) {
		// The cast is unchecked, so the hosting activity must be a BaseFragmentActivity or this
		// throws ClassCastException.
		BaseFragmentActivity baseActivity = (BaseFragmentActivity) getActivity();
		baseActivity.nextActivity(cls);
	}

	protected void setIsLogin(boolean isLogin) {
		this.isLogin = isLogin;
	}

	protected void refreshForLoggin() {
		if (isLogin != mApp.isLogined()) {
			setIsLogin(mApp.isLogined());
			refreshFromServer();
		}
	}

	protected  void refreshFromServer() {

	}

}
