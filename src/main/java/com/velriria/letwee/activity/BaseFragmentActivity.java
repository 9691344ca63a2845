/*
 * FragmentActivity version of the app activity base. onCreate runs the generic setup, records this
 * instance as the application's current activity and takes the shared request queue.
 * setContentView sends clicks on a vBack view to viewClick, which finishes the activity;
 * subclasses override viewClick and call super to handle their own ids. onResume and onPause
 * report sessions to Umeng analytics.
 */
package com.velriria.letwee.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.galteto.ABaseFragmentActivity;
import com.velriria.letwee.R;
import com.velriria.letwee.configs.LeTweeApp_;
import com.velriria.letwee.net.volley.MyRequestQueue;
import com.velriria.letwee.utils.ToastUtil;
import com.umeng.analytics.MobclickAgent;

/**
 * FragmentActivity 基类
 * 
 */
public class BaseFragmentActivity extends ABaseFragmentActivity {
	protected Activity activity;
	protected LeTweeApp_ mApp;
	public MyRequestQueue mQueue;
	protected ToastUtil toastUtil;

	protected static final int requestTaskDescToLogin = 0;
	protected static final int requestTaskDetailsToLogin = 1;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		activity = this;
		mApp = (LeTweeApp_) getApplication();
		// Replaces whatever activity the application recorded before, so the most recently created
		// activity is the one kept.
		mApp.curActivity = this;
		mQueue = mApp.getMyRequestQueue();
	}

	@Override
	public void setContentView(int layoutResID) {
		super.setContentView(layoutResID);
		// 技巧 给返回健添加单击事件
		View backBtn = findViewById(R.id.vBack);
		if (backBtn != null)
			backBtn.setOnClickListener(viewClickListener);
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
	 * Sends every click to viewClick so that subclasses handle all ids in one switch.
	 */
	private class ViewClickListener implements View.OnClickListener {

		@Override
		public void onClick(View view) {
			viewClick(view);
		}

	}

	/**
	 * Created during construction, before onCreate, so it is ready when setContentView attaches
	 * it.
	 */
	protected ViewClickListener viewClickListener = new ViewClickListener();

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
