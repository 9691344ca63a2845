/*
 * Hosts the app's four bottom tabs and swaps their fragments. A tab tap goes through viewClick to
 * bottomClickHanlder, which highlights the button and broadcasts Keys.actionMain with a fragment
 * id. MainBroadcast receives that broadcast, hides the current fragment and adds or shows the
 * chosen one. Notification actions reach initStateByAction through UMengBroadcast, either as a
 * live broadcast or as an extra on the launching intent that onStart re-sends. Back presses and
 * finish need two calls within two seconds to close the activity.
 */
package com.velriria.letwee.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.FragmentTransaction;
import android.util.Log;
import android.view.View;
import android.widget.ImageButton;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.velriria.letwee.R;
import com.velriria.letwee.configs.Keys;
import com.velriria.letwee.configs.LeTweeApp;
import com.velriria.letwee.fragment.BaseV4Fragment;
import com.velriria.letwee.fragment.LeQuanFragment;
import com.velriria.letwee.fragment.LeQuanFragment_;
import com.velriria.letwee.fragment.LoginFragment;
import com.velriria.letwee.fragment.TaskDescFragment;
import com.velriria.letwee.fragment.TaskDescFragment_;
import com.velriria.letwee.fragment.TasksFragment;
import com.velriria.letwee.fragment.TasksFragment_;
import com.velriria.letwee.fragment.UserInfoFragment;
import com.velriria.letwee.net.FastJsonRequest;
import com.velriria.letwee.net.ServerManager;
import com.velriria.letwee.utils.ToastUtil;
import com.velriria.letwee.vo.LoginByDeviceIdResponse;
import com.velriria.letwee.vo.TaskDef;
import com.velriria.letwee.constants.FragmentConsts;
import com.velriria.letwee.constants.NotificationActions;
import com.velriria.update.UpdateCheckUtil;
import com.umeng.message.IUmengRegisterCallback;
import com.umeng.message.PushAgent;

import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.OnActivityResult;

@EActivity
public class MainActivity extends BaseFragmentActivity {
    
	private static final String TAG = "pushtag";
	
	/**
	 * The fragment on screen; it is null until the first broadcast picks one, and it is hidden
	 * before each switch.
	 */
	private BaseV4Fragment fragCurrent;
	/**
	 * One instance per tab lives as long as the activity and is reused, so switching tabs hides
	 * and shows fragments rather than recreating them.
	 */
	private final TaskDescFragment fragTaskDesc  = new TaskDescFragment_();

	private final TasksFragment fragTasks = new TasksFragment_();
	private final UserInfoFragment fragUserInfo = new UserInfoFragment();
	private final LeQuanFragment fragLeQuan = new LeQuanFragment_();
	/**
	 * Shown in place of the tasks tab while no user is logged in.
	 */
	private final LoginFragment loginFragment = new LoginFragment();

	private MainBroadcast mainBroadcast;
	private final UMengBroadcast umengBroadcast = new UMengBroadcast();
	private ToastUtil toastUtil;

	private ImageButton homeBtn;
	private ImageButton taskHistoryBtn;
	private ImageButton rankBtn;
	private ImageButton userBtn;
	private PushAgent mPushAgent;
	
	/**
	 * Set by the first finish call and cleared 2000 ms later through handler; a second call inside
	 * that window really closes the activity.
	 */
	private boolean isExit;
    private final Handler handler = new Handler();
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
        new UpdateCheckUtil(this);
        setContentView(R.layout.activity_main);
        
        setUMengPush();
        
		toastUtil = new ToastUtil(this);
		homeBtn = (ImageButton) findViewById(R.id.homeBtn);
		homeBtn.setOnClickListener(viewClickListener);
		taskHistoryBtn = (ImageButton) findViewById(R.id.taskHistoryBtn);
		taskHistoryBtn.setOnClickListener(viewClickListener);
		rankBtn = (ImageButton) findViewById(R.id.rankBtn);
		rankBtn.setOnClickListener(viewClickListener);
		userBtn = (ImageButton) findViewById(R.id.userBtn);
		userBtn.setOnClickListener(viewClickListener);
		
		// Both receivers are registered here and unregistered in onDestroy. initStateByAction must
		// run after registration, because its tab switch travels as a broadcast to mainBroadcast.
		registerBroadcast();
		registerNotificationReceiver();
		
		// With no action, this opens the user tab if the app object records it as the current
		// fragment, and the home tab otherwise.
		initStateByAction(null);
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		unregisterReceiver(mainBroadcast);
		unregisterReceiver(umengBroadcast);
	}
	
	@Override
	protected void onStart() {
		super.onStart();
		
		// A notification action may arrive as an extra on the intent that started the activity; it
		// is re-sent as a broadcast so it follows the same path as a live notification.
		String action = getIntent().getStringExtra(NotificationActions.ACTION_KEY);
		Log.i(TAG, "action======" + action);
		if(action!=null){
			Intent notificationIntent = new Intent(
					NotificationActions.BROADCAST_ACTION);
			notificationIntent.putExtra(NotificationActions.ACTION_KEY, action);
			sendBroadcast(notificationIntent);
			// Removing the extra stops the same action from being replayed on each later onStart.
			getIntent().removeExtra(NotificationActions.ACTION_KEY);
		}
	}
	
	private void registerNotificationReceiver() {
		IntentFilter intentFilter4Notification = new IntentFilter();
		intentFilter4Notification.addAction(NotificationActions.BROADCAST_ACTION);
		registerReceiver(umengBroadcast, intentFilter4Notification);
	}
	
	/**
	 * Maps a notification action to a tab: NEW_TASK_PUBLISHED goes to home and TASK_CHANGED goes
	 * to task history. Otherwise the stored currentFragment may select the user tab, and anything
	 * else falls back to home; a null action takes this fallback path.
	 */
	private void initStateByAction(String action) {
		if (NotificationActions.NEW_TASK_PUBLISHED.equals(action)) {
			viewClick(findViewById(R.id.homeBtn));
		} else if (NotificationActions.TASK_CHANGED.equals(action)) {
			viewClick(findViewById(R.id.taskHistoryBtn));
		} else if (FragmentConsts.FragmentIdUserInfo == LeTweeApp.getInstance().currentFragment) {
			viewClick(findViewById(R.id.userBtn));
		} else {
			viewClick(findViewById(R.id.homeBtn));
		}
	}
	
	private void registerBroadcast() {
		mainBroadcast = new MainBroadcast();
		IntentFilter intentFilter = new IntentFilter();
		intentFilter.addAction(Keys.actionMain);
		registerReceiver(mainBroadcast, intentFilter);
	}
	
	/**
	 * Gets the push agent, reports the app start and enables push; the callback only logs the
	 * registration id.
	 */
	private void setUMengPush() {
		mPushAgent = PushAgent.getInstance(this);
		mPushAgent.onAppStart();
		mPushAgent.enable(new IUmengRegisterCallback() {
			@Override
			public void onRegistered(String registrationId) {
				Log.i(TAG, "enabled success======" + registrationId);
			}
		});
	}

	/**
	 * 使用deviceid登录
	 */
	private void loginByDeviceId() {
		String url = ServerManager.loginByDeviceIdURL;
		FastJsonRequest<LoginByDeviceIdResponse> loginByDeviceIdRequest = new FastJsonRequest<LoginByDeviceIdResponse>(
				url, LoginByDeviceIdResponse.class,
				ServerManager.loginByDeviceId(this),
				new Response.Listener<LoginByDeviceIdResponse>() {
					@Override
					public void onResponse(LoginByDeviceIdResponse response) {
						toastUtil.cancel();
						if (response.isSuccessful()) {
							LeTweeApp.getInstance().setAccessToken(
									response.getAccessToken());
							LeTweeApp.getInstance().setUserName(
									response.getUserName());
							LeTweeApp.getInstance().setUid(response.getUid());
						}
					}
				}, new Response.ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError arg0) {
						toastUtil.cancel();
					}
				});
		mQueue.add(loginByDeviceIdRequest);
		toastUtil.showBusy();
	}
	
	@Override
	protected void viewClick(View v) {
		super.viewClick(v);
		switch (v.getId()) {
		case R.id.homeBtn:
		case R.id.taskHistoryBtn:
		case R.id.rankBtn:
		case R.id.userBtn:
			bottomClickHanlder(v);
			break;
		default:
			break;
		}
	}
	
	/**
	 * Highlights the pressed button and sends a Keys.actionMain broadcast carrying a "fragmentid"
	 * extra; the fragment switch itself happens later, in MainBroadcast.
	 */
	private void bottomClickHanlder(View v) {
		bottomBtnStateChange(v.getId());

		Intent intent = new Intent(Keys.actionMain);
		switch (v.getId()) {
		case R.id.homeBtn:
			intent.putExtra("fragmentid", FragmentConsts.FragmentIdTaskDesc);
			break;
		case R.id.taskHistoryBtn:
			intent.putExtra("fragmentid", FragmentConsts.FragmentIdTasks);
			break;
		case R.id.rankBtn:
			intent.putExtra("fragmentid", FragmentConsts.FragmentIdRankingList);
			break;
		case R.id.userBtn:
			intent.putExtra("fragmentid", FragmentConsts.FragmentIdUserInfo);
			break;
		default:
			intent.putExtra("fragmentid", FragmentConsts.FragmentIdError);
			break;
		}
		
		sendBroadcast(intent);
	}
	
	@Override
	public void onBackPressed() {
		// While the LeQuan tab is visible, back is passed to that fragment; otherwise it goes to
		// finish and its double-press rule.
		if (fragLeQuan.isVisible()) {
			fragLeQuan.onBackPress();
		} else {
			finish();
		}
	} 
	
	@Override
	public void finish() {
		// The first call only shows a toast and arms the two-second window. For example, presses
		// 1.5 s apart close the activity, while presses 2.5 s apart just show the toast twice.
		if (!isExit) {
			toastShort("请再点击一次退出");
            isExit = true;
            handler.postDelayed(
                    new Runnable() {
                        public void run() {
                            isExit = false;
                        }
                    }, 2000);
		} else {
			super.finish();
		}
	};

	/**
	 * Exactly the button whose id matches ends selected; an unknown id clears all four.
	 */
	private void bottomBtnStateChange(int btnId) {
		homeBtn.setSelected(R.id.homeBtn == btnId);
		taskHistoryBtn.setSelected(R.id.taskHistoryBtn == btnId);
		rankBtn.setSelected(R.id.rankBtn == btnId);
		userBtn.setSelected(R.id.userBtn == btnId);
	}

	@OnActivityResult(Keys.reqToDetails)
	void onResult(int resultCode, @OnActivityResult.Extra TaskDef taskDef) {
		// Only RESULT_OK forwards the returned taskDef; other results are dropped.
		if (resultCode == RESULT_OK) {// taskDesc send
												// requestCode
			fragTaskDesc.onResult(taskDef);
		}
	}

	@OnActivityResult(Keys.reqIng)
	void onResultIng(int resultCode) {
		// Every result code is forwarded, leaving the decision to the tasks fragment.
		fragTasks.onResult(resultCode);
	}

	@Override
	protected void onRestart() {
		super.onRestart();
		// Replays onHiddenChanged(false) on the current fragment when the activity restarts, as if
		// the fragment had just been shown.
		fragCurrent.onHiddenChanged(false);
	}

	private class MainBroadcast extends BroadcastReceiver {

		@Override
		public void onReceive(Context context, Intent intent) {
			FragmentTransaction transaction = getSupportFragmentManager()
					.beginTransaction();
			if (fragCurrent != null) {
				transaction.hide(fragCurrent);
			}

			// A missing extra yields FragmentIdError, which falls to the default case and keeps
			// the previous fragment.
			int fragmentid = intent.getIntExtra("fragmentid", FragmentConsts.FragmentIdError);
			switch (fragmentid) {
			case FragmentConsts.FragmentIdTaskDesc:
				fragCurrent = fragTaskDesc;
				homeBtn.setSelected(true);
				taskHistoryBtn.setSelected(false);
				rankBtn.setSelected(false);
				userBtn.setSelected(false);
				break;
			case FragmentConsts.FragmentIdTasks:
				// Task history requires a login; without one, the tab shows loginFragment instead.
				if (LeTweeApp.getInstance().isLogined())
					fragCurrent = fragTasks;
				else
					fragCurrent = loginFragment;
				homeBtn.setSelected(false);
				taskHistoryBtn.setSelected(true);
				rankBtn.setSelected(false);
				userBtn.setSelected(false);
				break;
			case FragmentConsts.FragmentIdRankingList:
				fragCurrent = fragLeQuan;
				homeBtn.setSelected(false);
				taskHistoryBtn.setSelected(false);
				rankBtn.setSelected(true);
				userBtn.setSelected(false);
				break;
			case FragmentConsts.FragmentIdUserInfo:
				fragCurrent = fragUserInfo;
				homeBtn.setSelected(false);
				taskHistoryBtn.setSelected(false);
				rankBtn.setSelected(false);
				userBtn.setSelected(true);
				break;
			default:
				break;
			}

			// Each fragment is added to fragmentContent once, on first use, and only shown after
			// that.
			if (!fragCurrent.isAdded()) {
				transaction.add(R.id.fragmentContent, fragCurrent);
			} else {
				transaction.show(fragCurrent);
			}
			// commitAllowingStateLoss lets the switch go through even if the broadcast arrives
			// after the activity state was saved, where commit would throw.
			transaction.commitAllowingStateLoss();
		}
	}

	private final class UMengBroadcast extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getStringExtra(NotificationActions.ACTION_KEY);
			Log.i(TAG, "recieve action======" + action);
			// Routes a live notification action through the same tab choice that onCreate uses.
			initStateByAction(action);
		}
	}
}
