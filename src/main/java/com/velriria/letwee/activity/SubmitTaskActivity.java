/*
 * Lets a user check in to a task and abandon it from the task screen. Check-in starts a location
 * lookup whose listener builds the request through createCheckInRequest. The button stays
 * unclickable until the server answers, then either switches to an already-checked-in notice or
 * becomes tappable again. Abandoning opens a bottom popup whose confirm button posts the abandon
 * request; on success the activity sets a result, broadcasts a list change and closes.
 */
package com.velriria.letwee.activity;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.Button;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.baidu.location.BDLocationListener;
import com.velriria.letwee.R;
import com.velriria.letwee.bdlocationlistener.TaskActionBDLocationListener;
import com.velriria.letwee.configs.Keys;
import com.velriria.letwee.net.FastJsonRequest;
import com.velriria.letwee.net.ServerManager;
import com.velriria.letwee.utils.DebugUtil;
import com.velriria.letwee.utils.ToastUtil;
import com.velriria.letwee.vo.DeviceInfo;
import com.velriria.letwee.vo.ServerResponse;
import com.velriria.letwee.vo.WifiConnectedItem;
import com.velriria.letwee.vo.WifiScanedItem;

import java.util.List;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.ViewById;

@SuppressLint("InflateParams")
@EActivity(R.layout.activity_submit_task)
public class SubmitTaskActivity extends OperateTaskActivity {

	@ViewById Button vCheckIn;
	
	@AfterViews
	protected void initSubmit() {
		// A task that is already checked in gets the checked-in look on load, and the button is
		// shown only when the task definition asks for check-in.
		if( task.getHasCheckIn())
			setHasCheckIn();
		vCheckIn.setVisibility( task.getTaskDef().getNeedCheckIn() ? View.VISIBLE	: View.GONE);
	}

	/**
	 * Replaces the click handler, so later taps only show the already-checked-in toast and start
	 * no new lookup. Clickable is set back to true so that toast can still appear.
	 */
	private void setHasCheckIn() {
		vCheckIn.setClickable(true);
		vCheckIn.setTextColor( getResources().getColor( R.color.gray));
		vCheckIn.setOnClickListener( new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				toastShort( "已经签到！！！");
			}
		});
	}
	
	// 签到
	@Click void vCheckIn(){
		// Blocks repeat taps while the location lookup and request are in flight. The failure
		// paths in createCheckInRequest turn it back on.
		vCheckIn.setClickable(false);
		// The anonymous listener only supplies the request; the device and Wi-Fi data it is handed
		// go straight into createCheckInRequest.
		BDLocationListener checkIn = new TaskActionBDLocationListener( this) {
			@Override protected FastJsonRequest<ServerResponse> createFastJsonRequest(DeviceInfo deviceInfo, WifiConnectedItem connectedItem, List<WifiScanedItem> scanedList) {
				return createCheckInRequest(deviceInfo, connectedItem, scanedList);
			}
		};
		mApp.getBDLocationUtil().start( checkIn );
	}

	// 放弃任务 
	@Click void vGiveUp() {
		abandonTask();
	}
	
	private void abandonTask() {
		final View contentView = iLayInflater.inflate( R.layout.pop_give_up, null);
		// Full width and half of SCH in height, e.g. 1920 gives 960. The last true makes the popup
		// focusable so it can receive key events.
		final PopupWindow mPopup = new PopupWindow( contentView, LayoutParams.MATCH_PARENT, SCH >> 1, true);
		mPopup.setAnimationStyle( R.style.anim_pop);
		mPopup.setFocusable( true);
		mPopup.setOutsideTouchable( false);
		
		TextView tvPopTitle = (TextView) contentView.findViewById( R.id.tvPopTitle);
		tvPopTitle.setText( strTitle );
		
		// Dismisses before sending, so the confirm button is gone and cannot queue a second
		// abandon request.
		contentView.findViewById(R.id.sure).setOnClickListener( new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				mPopup.dismiss();
				giveUpTask();
			}
			
			private void giveUpTask() {
				String url = ServerManager.abandonTask;
				FastJsonRequest<ServerResponse> abandonRequest = new FastJsonRequest<ServerResponse>( url, ServerResponse.class, ServerManager.getAbandonTaskParamMap( task.getId()), 
						new Response.Listener<ServerResponse>() {
							@Override	public void onResponse(ServerResponse response) {
								if( response.isSuccessful() ){
									ToastUtil.showLongToast( activity,  "放弃任务成功");
									// The result code tells the caller the task was abandoned, and
									// the broadcast lets list screens update before this activity
									// closes.
									setResult( Keys.retIngAbandon);
									Intent intent = new Intent( Keys.actiongTask).putExtra( Keys.exListDiff, Keys.indexDiff);
									sendBroadcast( intent);
									finish();
									} 
								else { 
									ToastUtil.showLongToast( activity,  "放弃任务失败" + response.getMsg());
									DebugUtil.DebugE(response.getMsg() );
									} 
							}	
						}, new Response.ErrorListener() {
							@Override public void onErrorResponse(VolleyError arg0) {
								// Clears the busy indicator that was shown after the request was
								// queued, then reports the failure.
								toastUtil.cancel();
								ToastUtil.showLongToast( activity, "放弃任务失败");
							} 
						});
				mQueue.add( abandonRequest );
				toastUtil.showBusy();
			}
		});
		contentView.findViewById(R.id.popDismiss).setOnClickListener( new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				mPopup.dismiss();
			}
		});
		contentView.setFocusable( true);
		contentView.setFocusableInTouchMode( true);
		// Back dismisses the popup; returning false leaves the event unconsumed so other handlers
		// still see it.
		contentView.setOnKeyListener( new View.OnKeyListener() {
			@Override
			public boolean onKey(View v, int keyCode, KeyEvent event) {
				if (keyCode == KeyEvent.KEYCODE_BACK) {
					mPopup.dismiss();
				}
				return false;
			}
		});
		mPopup.showAtLocation( getWindow().getDecorView(), Gravity.BOTTOM, 0, 0);
	}
	
	private FastJsonRequest<ServerResponse> createCheckInRequest( DeviceInfo deviceInfo, WifiConnectedItem wifiConnected, List<WifiScanedItem>wifisScaned) {
		String url = ServerManager.checkInDataURL;
		return new FastJsonRequest<ServerResponse>( url, ServerResponse.class, 
				ServerManager.checkIn( task.getId(), wifiConnected, deviceInfo, wifisScaned ),
				new Response.Listener<ServerResponse>() {
					@Override public void onResponse(ServerResponse response) {
						// On success the button switches to the checked-in state. On a refused or
						// failed request it becomes clickable again for a retry.
						if( response.isSuccessful() ){
							ToastUtil.showLongToast( activity, "签到成功");
							setHasCheckIn();
						} else {
							ToastUtil.showLongToast( activity,  "签到失败," + response.getMsg() );
							DebugUtil.DebugE( response.getMsg()  );
							vCheckIn.setClickable( true);
						}
					}
				}, new Response.ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError arg0) {
						toastUtil.cancel();
						ToastUtil.showLongToast( activity, "签到失败");
						vCheckIn.setClickable( true);
					}
				});
	}


	
}
