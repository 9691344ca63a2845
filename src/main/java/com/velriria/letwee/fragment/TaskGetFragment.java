/*
 * Displays the task definition currently held by the application and lets a logged-in user claim
 * it. onCreateView binds the text and image views, and the AndroidAnnotations init hook then calls
 * actived to fill them from currentTaskDef and render its notes and instructions as HTML. Claiming
 * starts a location request. The listener's callback gathers position, Wi-Fi and device data,
 * posts them to the take-task URL, and on success broadcasts a switch to the task records screen.
 * All navigation uses one broadcast action with a fragmentid extra naming the target screen.
 */
package com.velriria.letwee.fragment;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.URLSpan;
import android.text.util.Linkify;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.ImageLoader;
import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.velriria.letwee.LeTweeApp;
import com.velriria.letwee.MainActivity;
import com.velriria.letwee.R;
import com.velriria.letwee.activity.BaseActivity;
import com.velriria.letwee.activity.WebViewActivity_;
import com.velriria.letwee.net.FastJsonRequest;
import com.velriria.letwee.net.ServerManager;
import com.velriria.letwee.net.volley.MyImageLoader;
import com.velriria.letwee.utils.DeviceUtil;
import com.velriria.letwee.utils.DisplayUtil;
import com.velriria.letwee.utils.ToastUtil;
import com.velriria.letwee.utils.WifiUtils;
import com.velriria.letwee.vo.DeviceInfo;
import com.velriria.letwee.vo.ServerResponse;
import com.velriria.letwee.vo.WifiConnectedItem;
import com.velriria.letwee.vo.WifiScanedItem;
import com.velriria.letwee.constants.FragmentConsts;

import java.util.List;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.EFragment;
import org.androidannotations.annotations.ViewById;

/**
 * 任务。
 */
@EFragment
@SuppressLint("InflateParams")
public class TaskGetFragment extends BaseFragment {

	private ImageButton backBtn;
	private ImageView taskIcon;
	private TextView taskName;
	private TextView taskDesc;
	private TextView taskPeriod;
	private TextView taskAlGet;
	private TextView taskNotGet;
	private TextView taskCommission;
	private Button btnGetTask;
	
	/**
	 * Written only by the location callback, which resets both to 0 on every fix, so an unusable
	 * fix is sent as 0.0.
	 */
	private double latitude;
	private double longitude;
	
	private MainActivity mainActivity;
	private ToastUtil toastUtil;
	private Context mContext;
	
	/**
	 * Injected by AndroidAnnotations rather than found in onCreateView, so it can be used only
	 * from init onward.
	 */
	@ViewById WebView wv;
	
	private Handler handler = new Handler();
	
	
	/**
	 * Runs after view injection, so both wv and the fields bound in onCreateView are set when
	 * actived reads them.
	 */
	@AfterViews
	void init(){
		actived();
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.task_get_layout, null);

		mainActivity = (MainActivity) getActivity();
		mContext = mainActivity;
		toastUtil = new ToastUtil(getActivity());
		mQueue = ((BaseActivity) getActivity()).mQueue;//获取请求队列

		taskIcon = (ImageView) view.findViewById(R.id.imageViewTaskIcon);
		taskName = (TextView) view.findViewById(R.id.textViewTaskName);
		taskDesc = (TextView) view.findViewById(R.id.textViewTaskDesc);
		taskPeriod = (TextView) view.findViewById(R.id.textViewPeriod);
		taskAlGet = (TextView) view.findViewById(R.id.textViewAlGet);
		taskNotGet = (TextView) view.findViewById(R.id.textViewNotGet);
		view.findViewById(R.id.share).setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				DisplayUtil.showShare(mContext);
			}
		});
		taskCommission = (TextView) view.findViewById(R.id.textViewCommission);
		backBtn = (ImageButton) view.findViewById(R.id.btnBack);
		// Back returns to the task description screen through the shared broadcast receiver.
		backBtn.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				Intent intent = new Intent("com.velriria.letwee.fragment.communication.RECEIVER");
				intent.putExtra("fragmentid", FragmentConsts.FragmentIdTaskDesc);
				getActivity().sendBroadcast(intent);
			}
		});
		
		btnGetTask = (Button) view.findViewById(R.id.btnGetTask);
		btnGetTask.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// A user who is not logged in is sent to the user info screen instead of claiming
				// the task.
				if(mApp.isLogined()){
					
					// Each click registers a new listener, and every path of its callback stops
					// that listener once it has handled one fix.
					BDLocationListener myBDLocationListener = new MyBDLocationListener();
					mApp.getBDLocationUtil().start(myBDLocationListener);//定位完成自动领取
					
				}else{
					
					Intent intent = new Intent("com.velriria.letwee.fragment.communication.RECEIVER");
					intent.putExtra("fragmentid", FragmentConsts.FragmentIdUserInfo);
					getActivity().sendBroadcast(intent);
				}
				
			}
		});
		
		return view;
	}
	
	@Override
	public void actived(){
		// The launcher icon serves as both the placeholder and the error image while the task icon
		// loads.
		ImageLoader.ImageListener listener = ImageLoader.getImageListener(taskIcon, R.drawable.ic_launcher,
				R.drawable.ic_launcher);
		MyImageLoader.getImageLoader().get(LeTweeApp.getInstance().currentTaskDef.getIcon(), listener);
		taskName.setText(LeTweeApp.getInstance().currentTaskDef.getName());
		taskDesc.setText(LeTweeApp.getInstance().currentTaskDef.getDescription());
		taskPeriod.setText("任务周期" + LeTweeApp.getInstance().currentTaskDef.getTimeLimit() + "小时");
		// The claimed count stays 0 if either count is missing or not a number. For example, a
		// total of "100" and a remaining count of "30" give 70 claimed.
		long nGettedInstanceCount = 0;
		try {
			long nTotalInstanceCount = Long.parseLong(LeTweeApp.getInstance().currentTaskDef.getTotalInstanceCount());
			long nRemainingInstanceCount = Long.parseLong(LeTweeApp.getInstance().currentTaskDef.getRemainingInstanceCount());
			nGettedInstanceCount = nTotalInstanceCount - nRemainingInstanceCount;
		} catch (Exception e) {
		}
		taskAlGet.setText("已领" + nGettedInstanceCount + "份");
		// The remaining count is shown as the raw string, so it can display even when the parse
		// above failed.
		taskNotGet.setText("未领" + LeTweeApp.getInstance().currentTaskDef.getRemainingInstanceCount() + "份");
		taskCommission.setText(getString(R.string.jiazhi) + ":" + LeTweeApp.getInstance().currentTaskDef.getInstanceReward() + "RMB");
	
        // Notes and instructions are inserted unchanged as HTML between two fixed headings.
        String html = "<h5>任务详情</h5>";
		html += LeTweeApp.getInstance().currentTaskDef.getNotes();
		html += "<br><h5>任务注意事项</h5>";
		html += LeTweeApp.getInstance().currentTaskDef.getInstructions();
		wv.loadDataWithBaseURL(null,html, "text/html", "UTF-8", null);
		wv.getSettings().setDefaultFontSize(12);
		wv.setWebViewClient(new WebViewClient(){
			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				WebViewActivity_.intent(getActivity()).extra("url", url).extra("title", taskName.getText()).start();
				return true;
			}
		});
	}
	
    /**
     * Prints the URL of the clicked link.
     */
	
    private class LinkSpan extends URLSpan {
        private LinkSpan(String url) {
            super(url);
        }

        @Override
        public void onClick(View widget) {
            String url = getURL();
            if (url != null) {
                System.out.println("url : " + url);
            }
        }
    }
    
    private void openLinkedInWebView(String html)
    {
        Spannable imgSpans = new SpannableString(html);
        Linkify.addLinks(imgSpans, Linkify.WEB_URLS);
        URLSpan[] currentSpans = imgSpans.getSpans(0, imgSpans.length(), URLSpan.class);

        for (URLSpan span : currentSpans) {
            LinkSpan customSpan = new LinkSpan(span.getURL());
            int start = imgSpans.getSpanStart(span);
            int end = imgSpans.getSpanEnd(span);
            imgSpans.setSpan(customSpan, start, end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            imgSpans.removeSpan(span);
        }
        return;
    }
    
	public class MyBDLocationListener implements BDLocationListener {

		@Override
		public void onReceiveLocation(BDLocation location) {

			// Receive Location
			
			longitude = 0;
			// Both coordinates are cleared first so that an unusable fix cannot reuse values from
			// an earlier click.
			latitude = 0;
			
			int errorCode = location.getLocType();
			// GPS and network results deliberately fall through to the offline case, so all three
			// read the coordinates.
			switch (errorCode) {
			// 61 GPS定位结果
			case BDLocation.TypeGpsLocation:
			// 161 网络定位结果
			case BDLocation.TypeNetWorkLocation:
				System.out.println("position");
			case BDLocation.TypeOffLineLocation:
				longitude = location.getLongitude();
				latitude = location.getLatitude();
				break;
			// 定位失败
			case BDLocation.TypeCriteriaException:
			case BDLocation.TypeNetWorkException:
			case BDLocation.TypeServerError:
				ToastUtil.showShortToast(mainActivity,"获取定位数据失败，请重试。");
				mApp.getBDLocationUtil().stop(this);
				return;
			// Any other location type keeps 0,0 and still goes on to submit the claim.
			default:
				break;
			}
			
			// The connected network and the scan list go into the request body alongside the
			// device data.
			WifiConnectedItem connectedItem = WifiUtils.getInstance(
					mainActivity).getConnectWifiInfo();

			List<WifiScanedItem> wifisScaned = WifiUtils.getInstance(mainActivity)
					.getScanResults();

			DeviceInfo deviceInfo = new DeviceInfo();
			deviceInfo.setDeviceId(DeviceUtil.GetDeviceId(mainActivity));
			// Coordinates are sent as the string form of the double, for example "0.0" when no fix
			// was usable.
			deviceInfo.setLatitude(latitude + "");
			deviceInfo.setLongitude(longitude + "");
			deviceInfo.setMac(WifiUtils.getInstance(mainActivity).getMacAddr());
			
			String url = ServerManager.takeTaskURL;
			
			// ServerManager.takeTask builds the POST body from the current task id, the connected
			// Wi-Fi, the device info and the scanned networks.
			FastJsonRequest<ServerResponse> takeTaskRequest = new FastJsonRequest<ServerResponse>(
					Request.Method.POST, url,
					ServerResponse.class,
					ServerManager.takeTask(LeTweeApp.getInstance().currentTaskDef.getId(), connectedItem, deviceInfo, wifisScaned),
					new Response.Listener<ServerResponse>() {
						@Override
						public void onResponse(ServerResponse response) {

							// This dismisses the busy indicator shown after queueing, on success
							// and on error alike.
							toastUtil.cancel();
							if(response.isCorrect()){
								
								Intent intent = new Intent("com.velriria.letwee.fragment.communication.RECEIVER");
								intent.putExtra("fragmentid", FragmentConsts.FragmentIdTaskRecords);
								// A successful claim moves the user to the task records screen.
								mainActivity.sendBroadcast(intent);
							}else{
								ToastUtil.showLongToast(mainActivity,"领取任务失败,"+ response.getMsg());
							}
						}
					}, new Response.ErrorListener() {
						@Override
						public void onErrorResponse(VolleyError volleyError) {
							toastUtil.cancel();
							ToastUtil.showLongToast(mainActivity,"网络错误，请重试");
						}
					});

			// 将请求添加到请求队列中
			mQueue.add(takeTaskRequest);
			// The busy indicator is shown after the request is queued, and one of the two response
			// listeners cancels it.
			toastUtil.showBusy();
			// Stopping here keeps later location fixes from posting the same claim again.
			mApp.getBDLocationUtil().stop(this);

		}
		 
	}
	
	
}
