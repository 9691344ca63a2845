/*
 * Shows one task definition with its icon, HTML notes, counts and a progress bar, and lets the
 * user take an instance of it. Taking requires a login; once logged in, a location lookup runs and
 * its listener sends the take request with device, location and Wi-Fi data. A successful take
 * adjusts the mine and remaining counts locally, redraws the changeable views, returns the updated
 * definition as the result and broadcasts a list change. refreshFromServer replaces the whole
 * definition and re-renders every view from it.
 */
package com.velriria.letwee.activity;

import android.content.Intent;
import android.support.annotation.DrawableRes;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.WindowManager;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.ImageLoader;
import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.velriria.letwee.R;
import com.velriria.letwee.configs.Keys;
import com.velriria.letwee.net.FastJsonRequest;
import com.velriria.letwee.net.ServerManager;
import com.velriria.letwee.net.volley.MyImageLoader;
import com.velriria.letwee.utils.DeviceUtil;
import com.velriria.letwee.utils.ToastUtil;
import com.velriria.letwee.utils.WifiUtils;
import com.velriria.letwee.vo.DeviceInfo;
import com.velriria.letwee.vo.ServerResponse;
import com.velriria.letwee.vo.TaskDef;
import com.velriria.letwee.vo.TaskDefResponse;
import com.velriria.letwee.vo.WifiConnectedItem;
import com.velriria.letwee.vo.WifiScanedItem;

import java.util.List;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.Extra;
import org.androidannotations.annotations.OnActivityResult;
import org.androidannotations.annotations.ViewById;

@EActivity(R.layout.activity_task_details)
public class TaskDetailsActivity extends BaseActivity {
	
	@Extra TaskDef taskDef;
	/**
	 * When true, taskDefLayout is hidden after the views are filled.
	 */
	@Extra Boolean isReadonly = false;
	@ViewById ImageView icon;
	@ViewById TextView tvTitle, tvDescription, tvPeriod, tvTotal, tvProgress, tvMine, tvTaskRemainder;
	@ViewById WebView browser;
	@ViewById View layBrowser, vPbBG, vReceive, taskDefLayout;
	@DrawableRes int ic_launcher = R.drawable.ic_launcher;

	/**
	 * Background drawables for the receive button: green while the user holds no instance, orange
	 * once they hold one.
	 */
	int resReceiveGreen = R.drawable.selector_corner_green_receive_task,
			resReceiveOrange = R.drawable.selector_corner_orange_receive_task;

	@Click void retract() { onBackPressed(); }

	// 领取任务 
	@Click void vReceive() {
		// Without a login this opens the login screen for a result. That result arrives at the
		// reqDetailsToLoggin handler below, which refreshes rather than starting the take.
		if( mApp.isLogined()) 
			mApp.getBDLocationUtil().start( new ReceiveTaskBDLocationListener() );
		else 
			LoginActivity_.intent(activity).extra( Keys.exReqCode, Keys.reqDetailsToLoggin).startForResult( Keys.reqDetailsToLoggin );
	}
	
	@AfterViews void init() {
		setWidgetAppearence();
		setViewContent();
		setDisplaySize();
		if( isReadonly)
		taskDefLayout.setVisibility( View.GONE);
	}
	
	/**
	 * Stretches this window to SCW by SCH.
	 */
	protected void setDisplaySize() {
		WindowManager m = getWindowManager();
		m.getDefaultDisplay();
		WindowManager.LayoutParams p = getWindow().getAttributes(); // 获取对话框当前的参数值
		p.width = SCW;
		p.height = SCH;
		getWindow().setAttributes(p); // 设置生效
	}
	
	/**
	 * Fills the fixed fields once. The counts that change on a take live in setChangeableView so
	 * they can be redrawn alone.
	 */
	void setViewContent(){
		setImageSrc();
		setBrowser();
		tvTitle.setText( taskDef.getName() );
		tvDescription.setText( taskDef.getOwnerName() );
		tvPeriod.setText( taskDef.getTimeLimit() );
		tvTotal.setText( taskDef.getTotalInstanceCount() );
		setChangeableView();
	}
	protected void setChangeableView() {
		tvTaskRemainder.setText( taskDef.getRemainingInstanceCount() );
		setBtnsAppearance();
		setProgress();
	}
	
	/**
	 * 修改进度条宽度
	 */
	protected void setProgress(){
		// The filled share is taken over remaining. For example, total 10 and remaining 4 give 6 /
		// 10 = 0.6, so a 300-pixel background gets a 180-pixel bar.
		final int countTotal = str2int( taskDef.getTotalInstanceCount() );
		int countRemainder = str2int( taskDef.getRemainingInstanceCount() );
		final float progress = divide( countTotal - countRemainder, countTotal );
		// The background width is known only after layout, so the bar is sized in a pre-draw pass.
		// The listener removes itself first, so it runs once per call.
		vtObserver( tvProgress ).addOnPreDrawListener( new ViewTreeObserver.OnPreDrawListener() {
			@Override
			public boolean onPreDraw() {
				vtObserver( tvProgress).removeOnPreDrawListener( this);
				final int standardWidth = (int)( vPbBG.getWidth() * progress);
				tvProgress.getLayoutParams().width = standardWidth;
				tvProgress.requestLayout();  // 否则不会动态设置
				// Returning false skips this frame, so the next frame is drawn with the new width.
				return false;
			}
		});
	}
	
	private float divide(float remainder, float total) {
		return remainder / total;
	}
	
	private void setImageSrc(){
		// The launcher icon shows while loading and on error.
		ImageLoader.ImageListener listener = ImageLoader.getImageListener ( icon, ic_launcher, ic_launcher);
		MyImageLoader.getImageLoader().get ( taskDef.getIcon(), listener );
	}
	private void setBrowser(){
		String html = "<h5>任务详情</h5>";
		html += taskDef.getNotes();
		html += "<br><h5>任务注意事项</h5>";
		html += taskDef.getInstructions();
		// The fixed base URL makes relative links in the notes resolve under it, so the client
		// below can recognise that prefix and strip it.
		browser.loadDataWithBaseURL("http://invalid.com", html, "text/html", "UTF-8", null );
		WebSettings settings = browser.getSettings();
		settings.setDefaultFontSize(12);
		
		browser.setWebViewClient(new WebViewClient () {
			@Override public boolean shouldOverrideUrlLoading(WebView view, String url) {
				String newUrl = url.replaceAll( "http://invalid.com/", "");
				if( newUrl.startsWith("www") )
					newUrl = "http://" + newUrl;
				WebViewActivity_.intent(activity).extra( "url", newUrl ).extra( "title", "标题").start();
				return true;
			}
		});
	}
	private void setWidgetAppearence(){
		setIconSize( icon );
		// Integer division runs first, so the browser gets two fifths of SCH rounded down to an
		// even number. For example, 1920 gives 384 * 2 = 768 and 1001 gives 200 * 2 = 400.
		layBrowser.getLayoutParams().height = (SCH / 5) * 2;
	}

	// 领取任务
	@OnActivityResult( 1) 
	void onResult( int resultCode) {
		// Starts the take for any result code of request 1.
		mApp.getBDLocationUtil().start( new ReceiveTaskBDLocationListener() );
	}
	
	public class ReceiveTaskBDLocationListener implements BDLocationListener {
		@Override public void onReceiveLocation(BDLocation location) {
			// Coordinates stay 0 for an unlisted type, and the request is sent with them. When the
			// location fails, the toast asks for a retry and no request is sent.
			double longitude = 0f, latitude = 0f;
			switch ( location.getLocType() ) {
			case BDLocation.TypeGpsLocation:// GPS定位结果
			case BDLocation.TypeNetWorkLocation:// 网络定位结果
			case BDLocation.TypeOffLineLocation:// 离线定位定位结果
				longitude =  location.getLongitude();		latitude  = location.getLatitude();
				break;
			case BDLocation.TypeServerError:
			case BDLocation.TypeNetWorkException:
			case BDLocation.TypeCriteriaException:
				ToastUtil.showShortToast(activity, "获取定位数据失败，请重试。");
				mApp.getBDLocationUtil().stop(this);
				return;
			}
			WifiConnectedItem connectedItem = WifiUtils.getInstance( activity ).getConnectWifiInfo();
			List<WifiScanedItem> scanResults = WifiUtils.getInstance( activity ).getScanResults();
			DeviceInfo deviceInfo = new DeviceInfo();
			deviceInfo.setDeviceId( DeviceUtil.GetDeviceId( activity ));
			// The doubles become text by concatenation, e.g. 39.9 gives "39.9", and an unlisted
			// type sends "0.0".
			deviceInfo.setLatitude( ""+latitude);
			deviceInfo.setLongitude( ""+longitude); 
			deviceInfo.setMac( WifiUtils.getInstance( activity).getMacAddr() );
			String url = ServerManager.takeTaskURL;

			FastJsonRequest<ServerResponse> takeTaskRequest = new FastJsonRequest<ServerResponse>( url, ServerResponse.class, 
					ServerManager.takeTask(  taskDef.getId(), connectedItem, deviceInfo, scanResults  ),
					new Response.Listener<ServerResponse>() {
						@Override public void onResponse(ServerResponse response) {
							if( response.isSuccessful() ){
								// Adjusts the local counts instead of refetching: mine "2" becomes
								// "3" and remaining "5" becomes "4". The button colour, mine
								// count, remainder and progress bar are then redrawn.
								String myInstanceCount = taskDef.getMyInstanceCount();
								int countMine = str2int( myInstanceCount);
								taskDef.setMyInstanceCount( int2str( ++countMine ));
								String remainingInstanceCount = taskDef.getRemainingInstanceCount();
								int countRemainder = str2int( remainingInstanceCount);
								taskDef.setRemainingInstanceCount( int2str( --countRemainder ));
								setChangeableView ();
								// The updated definition becomes the result for the opener, and
								// the broadcast with Keys.listDiffIng signals other screens to
								// update their lists. The screen stays open.
								Intent intent = new Intent().putExtra( Keys.exTaskDef, taskDef );
								setResult( RESULT_OK, intent );
								intent = new Intent( Keys.actiongTask).putExtra( Keys.exListDiff, Keys.listDiffIng );
								sendBroadcast( intent );
							} 
							else ToastUtil.showLongToast( activity, "领取任务失败," + response.getMsg() );
						}	
						private String int2str(int intVal) {
							return String.valueOf( intVal );
						}
					}, new Response.ErrorListener() {
						@Override public void onErrorResponse(VolleyError arg0) {
							toastUtil.cancel();
							ToastUtil.showLongToast( activity, "网络错误，请重试");
						} 
					});
			mQueue.add( takeTaskRequest );
			// The busy indicator shows until a response arrives, and the error listener cancels
			// it. Stopping the location utility here ends updates once one fix has been used.
			toastUtil.showBusy();
			mApp.getBDLocationUtil().stop(this);
		}
	}
	
	private void setBtnsAppearance(){
		String myInstanceCount = taskDef.getMyInstanceCount();
		// Compared as text, so only the exact string "0" counts as holding none. The tag records
		// the same drawable id as the background.
		if( myInstanceCount.equals("0")){
			vReceive.setBackgroundResource( resReceiveGreen); 
			vReceive.setTag( resReceiveGreen);
			tvMine.setVisibility( View.INVISIBLE );
		} else {
			vReceive.setBackgroundResource( resReceiveOrange); 
			vReceive.setTag( resReceiveOrange);
			tvMine.setVisibility( View.VISIBLE );
			tvMine.setText( myInstanceCount );
		}
	}
	
	private int getProgress( float remainder, float total){ 
		return (int) (remainder / total * 100);
	}

	@Override
	public void finish() {
	    super.finish();  
	    // Runs R.anim.out_from_top as the exit animation, with no enter animation for the screen
	    // beneath.
	    overridePendingTransition( 0, R.anim.out_from_top);
	}
	
	// 登录之后
	@OnActivityResult( Keys.reqDetailsToLoggin) 
	void onResult() {  
		refreshForLoggin(); 
	}
	@Override
	protected void refreshFromServer() {
		String url = ServerManager.getTaskDefURL;
		FastJsonRequest<TaskDefResponse> fastJsonTaskDef = new FastJsonRequest<TaskDefResponse>( url, 
				TaskDefResponse.class, ServerManager.getTaskDef( taskDef.getId()),
				new Response.Listener<TaskDefResponse>() {
					@Override public void onResponse(TaskDefResponse response) {
						if( response.isSuccessful() ){
							// The whole definition is replaced, so setViewContent reloads the icon
							// and HTML as well as the counts.
							taskDef = response.getTaskDef();
							setViewContent();
						} 
						else { 
							ToastUtil.showLongToast( activity, "数据解析错误，请重试。" + response.getMsg());
						}
					}
				}, new Response.ErrorListener() {
					@Override public void onErrorResponse(VolleyError arg0) {
						toastUtil.cancel();
						ToastUtil.showLongToast( activity, "网络错误，请确认你能上网。");
					}
				});
		mApp.getMyRequestQueue().add( fastJsonTaskDef );
	}
}
