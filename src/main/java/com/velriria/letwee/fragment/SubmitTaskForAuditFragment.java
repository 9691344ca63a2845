/*
 * Shows the current task's details and builds a form from its check items at runtime: a picture
 * picker row for each picture item and a text field for each text item. It then submits the filled
 * form for audit. Pressing submit first starts a location request, and the location callback
 * gathers coordinates, Wi-Fi and device data before calling submitTask. submitTask checks every
 * item, queues one text save and one upload per local picture while counting them in savesPending,
 * and holds the final submit request until the last save succeeds. Any failing save clears
 * submitContinue, so the submit is then never queued by the remaining callbacks.
 */
package com.velriria.letwee.fragment;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ImageView.ScaleType;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.volley.Request.Method;
import com.android.volley.Response.ErrorListener;
import com.android.volley.Response.Listener;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.ImageLoader;
import com.android.volley.toolbox.ImageLoader.ImageListener;
import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.velriria.letwee.LeTweeApp;
import com.velriria.letwee.MainActivity;
import com.velriria.letwee.R;
import com.velriria.letwee.activity.BaseActivity;
import com.velriria.letwee.net.FastJsonRequest;
import com.velriria.letwee.net.MultipartRequest;
import com.velriria.letwee.net.ServerManager;
import com.velriria.letwee.net.volley.MyImageLoader;
import com.velriria.letwee.utils.DebugUtil;
import com.velriria.letwee.utils.DeviceUtil;
import com.velriria.letwee.utils.DisplayUtil;
import com.velriria.letwee.utils.ToastUtil;
import com.velriria.letwee.utils.WifiUtils;
import com.velriria.letwee.vo.CheckItem;
import com.velriria.letwee.vo.DeviceInfo;
import com.velriria.letwee.vo.GetTaskResponse;
import com.velriria.letwee.vo.ServerResponse;
import com.velriria.letwee.vo.Task;
import com.velriria.letwee.vo.WifiConnectedItem;
import com.velriria.letwee.vo.WifiScanedItem;
import com.velriria.letwee.constants.FragmentConsts;

import java.util.ArrayList;
import java.util.List;

public class SubmitTaskForAuditFragment extends SubmitTaskBaseFragment {
	private ImageButton         	btnBack;
	private Button 					btnSubmit;
	/**
	 * Read from LeTweeApp's currentTask each time the form is built; its id goes into every save
	 * and submit request.
	 */
	private Task					task;
	private ImageView 				imageViewTaskIcon;
	private TextView 				textViewTaskName;
	private TextView 				textViewPeriod;
	private TextView 				textViewAward;
	private TextView 				textViewRemainTime;
	private TextView 				textViewRemainAmount;
	private LinearLayout			LlParent;
	/**
	 * Both lists are refilled from the task's check items on each rebuild: type "0" goes to
	 * itemsPic, type "1" to itemsText, and any other type is shown nowhere and never submitted.
	 */
	private ArrayList<CheckItem>	itemsText = new  ArrayList<CheckItem>();
	private ArrayList<CheckItem>	itemsPic = new  ArrayList<CheckItem>();
	/**
	 * One instance is reused across submits; the location callback overwrites its fields before
	 * each submitTask call.
	 */
	private DeviceInfo 				myDeviceInfo = new DeviceInfo();
	/**
	 * Both Wi-Fi values are captured in the location callback and sent with every save and submit
	 * request.
	 */
	private WifiConnectedItem		myWifiConnected;
    private List<WifiScanedItem> 	myWifisScaned;
	/**
	 * Action code given to MyBDLocationListener; it is the only case its switch handles.
	 */
	private final int 				actionSubmit = 1;
	/**
	 * Set true at the start of a submit and set false by any failing save callback, so a later
	 * successful save sees false and does not queue submitRequest.
	 */
	private boolean 				submitContinue = false;
	/**
	 * Save requests not yet answered; the last one to succeed queues submitRequest.
	 */
	private int 					savesPending = 0;
	/**
	 * Built at the end of submitTask so a save callback can queue it when savesPending reaches
	 * zero.
	 */
	private FastJsonRequest<ServerResponse> submitRequest;
	/**
	 * Reset to 0 on every location callback and left at 0 when the fix type is not usable.
	 */
	private double                  longitude = 0.0f;
	private double                  latitude = 0.0f;

    /**
     * Rebuilds the whole form from the current task; the clears come first so repeated calls, as
     * from actived, do not append duplicate rows or items.
     */
    private void initTaskViewInfo(){
    	itemsPic.clear();
    	itemsText.clear();
    	LlParent.removeAllViews();
    	task = LeTweeApp.getInstance().currentTask;
    	
		ImageListener listener = ImageLoader.getImageListener(imageViewTaskIcon, R.drawable.ic_launcher, R.drawable.ic_launcher);
		// The launcher icon is shown while loading and also if the load fails.
		MyImageLoader.getImageLoader().get(task.getTaskDef().getIcon(), listener);
		textViewTaskName.setText(task.getTaskDef().getName());
		textViewPeriod.setText("任务周期:"+task.getTaskDef().getTimeLimit()+"小时");
		textViewAward.setText(getString(R.string.jiazhi)+":"+task.getTaskDef().getInstanceReward()+"RMB");
		textViewRemainTime.setText(task.getTaskDef().getExpireTime());
		textViewRemainAmount.setText("剩余"+task.getTaskDef().getRemainingInstanceCount()+"份");
    	// Order within each list follows the task's check item order, which is also the row order
    	// on screen.
    	for (CheckItem item:task.getCheckItems()){
    		if ("0".equals(item.getType()))//image
    			itemsPic.add(item);
    		
    		if ("1".equals(item.getType()))//text
    			itemsText.add(item);
    	}
    	// Sections appear only when they have items, so a task with no picture items shows no
    	// "上传图片" header.
    	if (itemsPic.size() > 0){//上传图片

       		LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
    		LinearLayout llLayout = new LinearLayout(mainActivity);
    		llLayout.setLayoutParams(lp);
    		llLayout.setOrientation(LinearLayout.HORIZONTAL);
    		llLayout.setBackgroundColor(Color.argb(255, 245,246,248));
    		
    		LinearLayout.LayoutParams lp1 = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
			TextView textView = new TextView(mainActivity);
			textView.setLayoutParams(lp1);
			textView.setTextColor(Color.argb(255, 0,0,0));
			textView.setPadding(DisplayUtil.dip2px(mainActivity, 5), DisplayUtil.dip2px(mainActivity, 3), DisplayUtil.dip2px(mainActivity, 5), DisplayUtil.dip2px(mainActivity, 3));
			textView.setSingleLine();
			textView.setTextSize(18);
			textView.setText("上传图片");
			llLayout.addView(textView);
			LlParent.addView(llLayout);

    		for (final CheckItem item : itemsPic){
    			
    			
    			LinearLayout.LayoutParams lp2 = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
    			lp2.topMargin = DisplayUtil.dip2px(mainActivity, 10);
    			RelativeLayout rLayout = new RelativeLayout(mainActivity);
    			rLayout.setLayoutParams(lp2);
    			rLayout.setPadding(DisplayUtil.dip2px(mainActivity, 5), DisplayUtil.dip2px(mainActivity, 5), DisplayUtil.dip2px(mainActivity, 5), DisplayUtil.dip2px(mainActivity, 5));
    			
    	        RelativeLayout.LayoutParams rlp2 = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
    			TextView textView2 = new TextView(mainActivity);
    			textView2.setLayoutParams(rlp2);
    			textView2.setTextColor(Color.argb(255, 106, 106, 106));
    			textView2.setSingleLine();
    			textView2.setTextSize(12);
    			textView2.setText(item.getTitle());
    			rLayout.addView(textView2);

    	        RelativeLayout.LayoutParams rlp = new RelativeLayout.LayoutParams(DisplayUtil.dip2px(mainActivity, 20), DisplayUtil.dip2px(mainActivity, 20));
    	        rlp.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
    			
    	        ImageButton btn =  new ImageButton(mainActivity);
    	        btn.setLayoutParams(rlp);
    	        btn.setScaleType(ScaleType.CENTER);
    	        btn.setContentDescription("上传按钮图片");
    	        btn.setImageDrawable(getResources().getDrawable(R.drawable.select_picture));
    	        // A non-empty content is loaded as the button's image; select_picture stays as
    	        // both placeholder and error image.
    	        if (!TextUtils.isEmpty(item.getContent())){
    				ImageListener listener1 = ImageLoader.getImageListener(btn, R.drawable.select_picture, R.drawable.select_picture);
    				MyImageLoader.getImageLoader().get(item.getContent(), listener1);
    	        }
    	        btn.setOnClickListener(new SelectPicListener(item,btn));
    	        rLayout.addView(btn);
    	        LlParent.addView(rLayout);

	    		LinearLayout.LayoutParams lp3 = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, DisplayUtil.dip2px(mainActivity, 1));
	    		View aView = new View(mainActivity);
	    		aView.setLayoutParams(lp3);
	    		aView.setBackgroundResource(R.color.gray_line_divider);
	    		LlParent.addView(aView);
    			
    		}
    	}
    	if (itemsText.size() > 0){//输入文本

       		LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
    		LinearLayout llLayout = new LinearLayout(mainActivity);
    		llLayout.setLayoutParams(lp);
    		llLayout.setOrientation(LinearLayout.HORIZONTAL);
    		llLayout.setBackgroundColor(Color.argb(255, 245,246,248));
    		
    		LinearLayout.LayoutParams lp1 = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
			TextView textView = new TextView(mainActivity);
			textView.setLayoutParams(lp1);
			textView.setTextColor(Color.argb(255, 0,0,0));
			textView.setPadding(DisplayUtil.dip2px(mainActivity, 5), DisplayUtil.dip2px(mainActivity, 3), DisplayUtil.dip2px(mainActivity, 5), DisplayUtil.dip2px(mainActivity, 3));
			textView.setSingleLine();
			textView.setTextSize(18);
			textView.setText("开始填写");
			llLayout.addView(textView);
			LlParent.addView(llLayout);

    		for (final CheckItem item : itemsText){
    			
    			
    			LinearLayout.LayoutParams lp2 = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
    			LinearLayout rLayout = new LinearLayout(mainActivity);
    			rLayout.setLayoutParams(lp2);
    			rLayout.setPadding(DisplayUtil.dip2px(mainActivity, 5), DisplayUtil.dip2px(mainActivity, 5), DisplayUtil.dip2px(mainActivity, 5), DisplayUtil.dip2px(mainActivity, 5));
    	        rLayout.setOrientation(LinearLayout.HORIZONTAL);
    			
    	        LinearLayout.LayoutParams rlp2 = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
    			TextView textView2 = new TextView(mainActivity);
    			textView2.setLayoutParams(rlp2);
    			textView2.setTextColor(Color.argb(255, 106, 106, 106));
    			textView2.setSingleLine();
    			textView2.setTextSize(12);
    			textView2.setText(item.getTitle());
    			rLayout.addView(textView2);
    	        
    	        // The field has a fixed 500dp width beside the title, not a weighted width.
    	        LinearLayout.LayoutParams rlp = new LinearLayout.LayoutParams(DisplayUtil.dip2px(mainActivity, 500), LayoutParams.WRAP_CONTENT);
    	        EditText editText =  new EditText(mainActivity);
    	        editText.setLayoutParams(rlp);
    	        editText.setBackgroundColor(Color.TRANSPARENT);
    	        editText.setTextSize(14);
    	        editText.setTextColor(Color.argb(255, 0,0,0));
    	        // Prefills text saved earlier, so reopening the form shows the stored answers.
    	        if (!TextUtils.isEmpty(item.getContent())){
    	        	editText.setText(item.getContent());
    	        }
    	        rLayout.addView(editText);
    	        // Links each text item to its EditText; saveTextCheckItems and submitTask read the
    	        // typed text back through getObj, so this must run before either is called.
    	        item.setObj(editText);
    	        LlParent.addView(rLayout);

	    		LinearLayout.LayoutParams lp3 = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, DisplayUtil.dip2px(mainActivity, 1));
	    		View aView = new View(mainActivity);
	    		aView.setLayoutParams(lp3);
	    		aView.setBackgroundResource(R.color.gray_line_divider);
	    		LlParent.addView(aView);
    			
    		}
    	
    	}

    }
    
    /**
     * Posts the current task id; on a correct response it rebuilds the form from LeTweeApp's
     * currentTask, and on either kind of failure it shows a toast. The busy indicator is cancelled
     * in both callbacks.
     */
    private void getTask() {
		String url = ServerManager.getTaskURL;
		FastJsonRequest<GetTaskResponse> getTaskRequest = new FastJsonRequest<GetTaskResponse>(
				Method.POST, url, GetTaskResponse.class,
				ServerManager.getTask(LeTweeApp.getInstance().currentTask.getId()),
				new Listener<GetTaskResponse>() {
					@Override
					public void onResponse(GetTaskResponse response) {
						toastUtil.cancel();
						if (response.isCorrect()) {
							initTaskViewInfo();
						} else {
							ToastUtil.showLongToast(mainActivity,"获取任务记录失败,"+response.getMsg());
							DebugUtil.DebugE(response.getMsg());
						}
					}
				}, new ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError arg0) {
						toastUtil.cancel();
						ToastUtil.showLongToast(mainActivity,"获取任务记录失败");
					}
				});
		mQueue.add(getTaskRequest);
		toastUtil.showBusy();
    }

    private void saveTextCheckItems() {
    	// Skipped when there are no text items or a save has already failed; in that case
    	// savesPending is not raised.
    	if (itemsText.size() > 0 && submitContinue){
			String url = ServerManager.saveTextCheckItemsURL;
			// Copies the trimmed field text into each item so the single request carries every
			// text answer.
			for (CheckItem item : itemsText){
				EditText editText = (EditText)item.getObj();
				item.setContent(editText.getText().toString().trim());
			}
			FastJsonRequest<ServerResponse> saveTextRequest = new FastJsonRequest<ServerResponse>(
					Method.POST, url, ServerResponse.class,
					ServerManager.saveTextCheckItems(task.getId(), itemsText,myWifiConnected, myDeviceInfo, myWifisScaned),
					new Listener<ServerResponse>() {
						@Override
						public void onResponse(ServerResponse response) {
							toastUtil.cancel();
							if (response.isCorrect()) {
								DebugUtil.DebugE("保存文本成功.");
								// Pre-decrement then test: for example, with two saves pending the
								// first success leaves 1 and the second reaches 0 and queues the
								// submit, provided no save has failed.
								if (--savesPending == 0 && submitContinue)
									mQueue.add(submitRequest);
							} else {
								ToastUtil.showLongToast(mainActivity,"保存文本失败,"+response.getMsg());
								DebugUtil.DebugE(response.getMsg());
								// Clearing the flag is the only thing that stops the submit;
								// savesPending is left as it is.
								submitContinue = false;
							}
						}
					}, new ErrorListener() {
						@Override
						public void onErrorResponse(VolleyError arg0) {
							toastUtil.cancel();
							ToastUtil.showLongToast(mainActivity,"保存文本失败");
							submitContinue = false;
						}
					});
			// Counted before queuing so the response callback can never see a count that omits
			// this request.
			savesPending++;
			mQueue.add(saveTextRequest);
			toastUtil.showBusy();
    	}
    }
    
    /**
     * Uploads one picture item as a multipart request, using the same counter and flag rules as
     * the text save.
     */
    private void savePicCheckItem(String checkItemId,String fileFullName) {
    	// Only local files are uploaded; remote URLs are already stored on the server
    	if ((!fileFullName.startsWith("http://")) && !fileFullName.startsWith("https://")){
			String url = ServerManager.savePicCheckItemURL;
			MultipartRequest savePicRequest = new MultipartRequest(
					Method.POST, url, 
					ServerManager.savePicCheckItem(task.getId(), checkItemId, fileFullName, myWifiConnected, myDeviceInfo, myWifisScaned), 
					new Listener<ServerResponse>() {
						@Override
						public void onResponse(ServerResponse response) {
							toastUtil.cancel();
							if (response.isCorrect()) {
								DebugUtil.DebugE("提交任务成功.");
								// Same countdown as the text save: whichever save finishes last
								// with success queues submitRequest.
								if (--savesPending == 0 && submitContinue)
									mQueue.add(submitRequest);
							} else {
								ToastUtil.showLongToast(mainActivity,"保存图片失败,"+response.getMsg());
								DebugUtil.DebugE(response.getMsg());
								submitContinue = false;
							}
						}
					}, new ErrorListener() {
						@Override
						public void onErrorResponse(VolleyError arg0) {
							toastUtil.cancel();
							ToastUtil.showLongToast(mainActivity,"保存图片失败");
							DebugUtil.DebugE("保存图片失败");
							submitContinue = false;
						}
					});
			savesPending++;
			mQueue.add(savePicRequest);
			toastUtil.showBusy();
    	}
    	
    }

	/**
	 * Captures location, Wi-Fi and device data for the requests, then runs the action given by
	 * action.
	 */
	public class MyBDLocationListener implements BDLocationListener {
		/**
		 * Compared with actionSubmit in onReceiveLocation; other values do nothing after the data
		 * is captured.
		 */
		private int action;
		
		public MyBDLocationListener (int action){
			this.action = action;
		}

		@Override
		public void onReceiveLocation(BDLocation location) {
			// Stops updates right away so each button press gets one callback and one submit
			// attempt.
			mApp.getBDLocationUtil().stop(this);
			longitude = 0.0f;
			latitude = 0.0f;
			// Only GPS, network and offline fixes give coordinates; the fall-through into default
			// only breaks. Any other type leaves both at 0.
			switch (location.getLocType()){
			case BDLocation.TypeGpsLocation:
			case BDLocation.TypeNetWorkLocation:
			case BDLocation.TypeOffLineLocation:
				longitude = location.getLongitude();
				latitude  = location.getLatitude();
			default:
				break;
			}
			myWifiConnected = WifiUtils.getInstance(mainActivity).getConnectWifiInfo();
			myWifisScaned = WifiUtils.getInstance(mainActivity).getScanResults();
			myDeviceInfo.setDeviceId(DeviceUtil.GetDeviceId(mainActivity));
			// Coordinates are sent as strings; with no usable fix both become "0.0".
			myDeviceInfo.setLatitude("" + latitude);
			myDeviceInfo.setLongitude(""+longitude);
			myDeviceInfo.setMac(WifiUtils.getInstance(mainActivity).getMacAddr());
			// Runs after all device and Wi-Fi fields are set, because the requests built in
			// submitTask read them.
			switch (action) {
			case actionSubmit:
				submitTask();
				break;
			}
		}

	}
    
    /**
     * Runs from the location callback. It validates all items first, then queues the text save
     * and the picture uploads; the final submit is queued once all of them have succeeded.
     */
    private void submitTask() {
    	// Picture items need non-blank content; the first missing one shows a toast and returns
    	// before any request is queued.
    	for (CheckItem item : itemsPic){
    		if ((item.getContent() == null) || (item.getContent().trim().length() == 0)){
    			ToastUtil.showLongToast(mainActivity, "请上传"+item.getTitle());
    			return;
    		}
    	}
    	// Text is read from the EditText here, not from item content, because content is only
    	// updated inside saveTextCheckItems.
    	for (CheckItem item : itemsText){
    		EditText et = (EditText)item.getObj();
    		if (et.getText().toString().trim().length() == 0){
    			ToastUtil.showLongToast(mainActivity, "请填写"+item.getTitle());
    			return;
    		}
			
		}
    	
    	// Both are reset before any save is queued, so the counts and failure state of an earlier
    	// attempt do not carry over.
    	submitContinue = true;
    	savesPending = 0;
    	//先保存
    	saveTextCheckItems();
    	// Save failures are reported only in callbacks, so this catches a failure already
    	// delivered before the pictures are queued.
    	if (!submitContinue){
    		ToastUtil.showLongToast(mainActivity, "保存文本失败");
    		return;
    	}
    	for (CheckItem item : itemsPic){
    		// Validation above guarantees non-null content here; whether a picture adds to
    		// savesPending depends only on its path.
    		if (item.getContent() != null){
        		
    			savePicCheckItem(item.getId(),item.getContent());
    			
    		}
    		// Stops queuing further uploads once a save callback has cleared the flag.
    		if (!submitContinue){
    			ToastUtil.showLongToast(mainActivity, "保存图片失败");
    			return;
    		}
		}

    	String url = ServerManager.submitTaskURL;
		FastJsonRequest<ServerResponse> submitTaskRequest = new FastJsonRequest<ServerResponse>(
				Method.POST, url, ServerResponse.class,
				ServerManager.submitTask(task.getId(),myWifiConnected, myDeviceInfo, myWifisScaned),
				new Listener<ServerResponse>() {
					@Override
					public void onResponse(ServerResponse response) {
						toastUtil.cancel();
						if (response.isCorrect()) {
							DebugUtil.DebugE("提交任务成功.");
							// On success the activity is told by broadcast, with the task-audit
							// fragment id as extra.
							Intent intent = new Intent("com.velriria.letwee.fragment.communication.RECEIVER");
	            			intent.putExtra("fragmentid", FragmentConsts.FragmentIdTaskAudit);
	            			mainActivity.sendBroadcast(intent);
						} else {
							ToastUtil.showLongToast(mainActivity,"提交任务失败,"+response.getMsg());
							DebugUtil.DebugE(response.getMsg());
						}
					}
				}, new ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError arg0) {
						toastUtil.cancel();
						ToastUtil.showLongToast(mainActivity,"提交任务失败");
					}
				});
		// Example: with no text items and only remote picture URLs, savesPending stays 0 and the
		// submit is queued at once; otherwise the last successful save callback queues it.
		submitRequest = submitTaskRequest;
		if (savesPending == 0)
			mQueue.add(submitTaskRequest);
		// The busy indicator is shown even while waiting on saves; each response callback cancels
		// it.
		toastUtil.showBusy();
    	
    }
	
	@Override
	@SuppressLint("InflateParams")
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
		// Inflated without a parent, which the SuppressLint annotation covers.
		View root = inflater.inflate(R.layout.submit_task_for_audit_layout, null);
		
		// mainActivity, toastUtil and mQueue must be set before any request or view-building code
		// runs, since all of them use these fields.
		mainActivity = (MainActivity) getActivity();
		toastUtil = new ToastUtil(getActivity());
        mQueue = ((BaseActivity)getActivity()).mQueue;
		btnBack = (ImageButton)root.findViewById(R.id.btnBack);
        btnSubmit = (Button)root.findViewById(R.id.btnSubmit);
		imageViewTaskIcon = (ImageView) root.findViewById(R.id.imageViewTaskIcon);
		textViewTaskName = (TextView) root.findViewById(R.id.textViewTaskName);
		textViewPeriod = (TextView) root.findViewById(R.id.textViewPeriod);
		textViewAward = (TextView) root.findViewById(R.id.textViewAward);
		textViewRemainTime = (TextView) root.findViewById(R.id.textViewRemainTime);
		textViewRemainAmount = (TextView) root.findViewById(R.id.textViewRemainAmount);
		LlParent = (LinearLayout)root.findViewById(R.id.LlParent);
		
		// Submitting starts a location request; the real work happens in MyBDLocationListener once
		// a location arrives.
		btnSubmit.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				BDLocationListener listener = new MyBDLocationListener(actionSubmit);
			   	mApp.getBDLocationUtil().start(listener);
			}
		});
        
		// Back sends the same broadcast and fragment id as a successful submit.
		btnBack.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				Intent intent = new Intent("com.velriria.letwee.fragment.communication.RECEIVER");
    			intent.putExtra("fragmentid", FragmentConsts.FragmentIdTaskAudit);
    			getActivity().sendBroadcast(intent);
			}
		});
		// Builds the form once the views are bound; it must come after the findViewById calls
		// because initTaskViewInfo writes into them.
		actived();
       return root;
	}

	@Override
	public void actived() {
		initTaskViewInfo();
	}

}
