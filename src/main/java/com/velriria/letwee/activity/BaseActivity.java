/*
 * App-level activity base built on the generic one. onCreate records this instance as the
 * application's current activity, takes the shared request queue and the location helper from the
 * application, and stores the login state. setContentView sends clicks on any vBack view to
 * viewClick. refreshForLoggin compares the stored login state with the application's and calls the
 * refreshFromServer hook only when the two differ. onResume and onPause report sessions to Umeng
 * analytics.
 */
package com.velriria.letwee.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;

import com.galteto.ABaseActivity;
import com.velriria.letwee.R;
import com.velriria.letwee.configs.Keys;
import com.velriria.letwee.configs.LeTweeApp_;
import com.velriria.letwee.net.volley.MyRequestQueue;
import com.velriria.letwee.utils.BDLocUtil;
import com.velriria.letwee.utils.ToastUtil;
import com.velriria.letwee.vo.TaskDef;
import com.umeng.analytics.MobclickAgent;

import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EActivity;

@EActivity
public class BaseActivity extends ABaseActivity {

	/**
	 * Hides the inherited activity field; both fields are set to this same instance.
	 */
	protected Activity activity;

	protected LeTweeApp_ mApp;
	public MyRequestQueue mQueue;
	protected ToastUtil toastUtil;
	protected BDLocUtil bdLocUtil;
	private boolean isLogin;
	protected static final int requestTaskDescToLogin = 0;
	protected static final int requestTaskDetailsToLogin = 1;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// Must run first so the inherited screen metrics and the Toast exist before anything here
		// or in subclasses uses them.
		super.onCreate(savedInstanceState);

		activity = this;
		mApp = (LeTweeApp_) getApplication();
		mApp.curActivity = this;
		mQueue = mApp.getMyRequestQueue();
		toastUtil = new ToastUtil(this);
		setIsLogin(mApp.isLogined());
		bdLocUtil = mApp.getBDLocationUtil();
	}

	@Override
	public void setContentView(int layoutResID) {
		super.setContentView(layoutResID);
		// 技巧 给返回健添加单击事件
		View backBtn = findViewById(R.id.vBack);
		if (backBtn != null)
			backBtn.setOnClickListener(viewClickListener);
	}

	@Click
	void vBack() {
		onBackPressed();
	}

	/***
	 * 设置顶部标题<br>
	 * 设计中的统一标题设置方法实现
	 * 
	 * @param title
	 */
	protected void setCsmTitle(String title) {
	}

	/**
	 * 点击事件分发
	 * 
	 * @param v
	 */
	protected void viewClick(View v) {
		switch (v.getId()) {
		case R.id.vBack: // 返回
			finish();
			break;
		}
	}

	/**
	 * 下一页面的跳转
	 * 
	 * @param destination
	 *            目标活动
	 */
	public void nextActivity(Class<?> destination) {
		Intent intent = new Intent(this, destination);
		startActivity(intent);
	}

	/**
	 * 前往登录页面
	 */
	protected void toLogin() {
		LoginActivity_.intent(this).start();
	}

	/**
	 * 设置是否登录的标记
	 * 
	 * @param isLogin
	 */
	protected void setIsLogin(boolean isLogin) {
		this.isLogin = isLogin;
	}

	/**
	 * 刷新页面
	 */
	protected void refreshForLoggin() {
		// Example: the screen was created while logged out (false) and comes back from login with
		// the application now reporting true. The flag becomes true and data is reloaded once;
		// later calls do nothing until the state changes again.
		if (isLogin != mApp.isLogined()) {
			setIsLogin(mApp.isLogined());
			refreshFromServer();
		}
	}

	protected void refreshFromServer() {
	}

	private class ViewClickListener implements View.OnClickListener {

		@Override
		public void onClick(View view) {
			viewClick(view);
		}

	}

	protected ViewClickListener viewClickListener = new ViewClickListener();

	protected void setIconSize(View icon) {
		// The square side is a fifth of the screen width, so 1080 px gives 216 px; the view must
		// already have layout params.
		int ionSize = SCW / 5;
		ViewGroup.LayoutParams layoutParams = icon.getLayoutParams();
		layoutParams.width = ionSize;
		layoutParams.height = ionSize;
	}

	protected void toActivityTaskDetails(TaskDef taskDef) {
		TaskDetailsActivity_.intent(activity)
				.extra(Keys.exTaskDef, taskDef)
				.extra("isReadonly", true)
				.startForResult(
						requestTaskDescToLogin);
		activity.overridePendingTransition(R.anim.in_from_bottom,
				R.anim.out_from_top);
	}

	protected void onResume() {
		super.onResume();
		MobclickAgent.onResume(this);
	}

	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}
}
