/*
 * Shows the current task's details and builds one input row per check item (a picture picker or a
 * text field), then handles check-in and submission for that task. Both action buttons start a
 * location request, and MyBDLocationListener fills the shared Wi-Fi, device and coordinate fields
 * before it calls checkIn or submitTask. submitTask validates the rows and queues text and picture
 * saves, counting them in savesPending. The final submit request is queued directly when no save
 * was queued, or otherwise by the save callback that brings the counter to zero. Any failed save
 * clears submitContinue, so the final submit is not queued.
 */
package com.velriria.letwee.fragment;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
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

/**
 * Uses mainActivity, toastUtil, mQueue and mApp without declaring them, so they are inherited;
 * onCreateView assigns the first three before any request can be built.
 */
public class SubmitTaskNotSignFragment extends SubmitTaskBaseFragment {
	private Button btnSignNow;
	private Button btnSubmit;
	/**
	 * Container for the generated check-item rows; initTaskViewInfo empties and refills it on each
	 * call.
	 */
	private LinearLayout LlParent;
	private ImageButton btnBack;
	private ImageView imageViewTaskIcon;
	private TextView textViewTaskName;
	private TextView textViewPeriod;
	private TextView textViewAward;
	private TextView textViewRemainTime;
	private TextView textViewRemainAmount;

	/**
	 * Taken from the application's currentTask in initTaskViewInfo; checkIn and the save and
	 * submit methods read its id, so that method must have run first, which onCreateView ensures
	 * through actived.
	 */
	private Task task;

	/**
	 * Items of type "1" get a text row and items of type "0" go to itemsPic; an item with any
	 * other type lands in neither list, gets no row and is neither checked nor saved.
	 */
	private ArrayList<CheckItem> itemsText = new ArrayList<CheckItem>();
	private ArrayList<CheckItem> itemsPic = new ArrayList<CheckItem>();

	/**
	 * Refreshed by the location listener just before each check-in or submit, and passed to every
	 * request body.
	 */
	private WifiConnectedItem myWifiConnected;
	private List<WifiScanedItem> myWifisScaned;

	/**
	 * Action codes handed to MyBDLocationListener so that one listener class can finish either
	 * button's flow.
	 */
	private final int actionSubmit = 1;
	private final int actionCheckIn = 2;

	/**
	 * True only while a submission is in progress and no save has failed; each failure callback
	 * sets it to false, which stops the final submit from being queued.
	 */
	private boolean submitContinue;
	/**
	 * Save requests not yet answered; the last one to succeed queues submitRequest.
	 */
	private int savesPending;
	/**
	 * Built at the end of submitTask and held here so the last successful save callback can queue
	 * it.
	 */
	private FastJsonRequest<ServerResponse> submitRequest;

	/**
	 * One instance is reused and overwritten on each location fix, so every request carries the
	 * values from the latest fix.
	 */
	private DeviceInfo myDeviceInfo = new DeviceInfo();
	private double longitude;
	private double latitude;

	/**
	 * Created in the constructor; checkIn uses it to post the button colour change as a separate
	 * message.
	 */
	private Handler handler;

	public SubmitTaskNotSignFragment() {
		super();
		submitContinue = false;
		longitude = 0;
		latitude = 0;
		handler = new Handler();
	}

	/**
	 * Clearing both lists and the row container first keeps repeated calls, such as those from
	 * actived or getTask, from stacking duplicate rows.
	 */
	private void initTaskViewInfo() {
		itemsPic.clear();
		itemsText.clear();
		LlParent.removeAllViews();

		task = LeTweeApp.getInstance().currentTask;
		ImageLoader.ImageListener listener = ImageLoader.getImageListener(
				imageViewTaskIcon, R.drawable.ic_launcher,
				R.drawable.ic_launcher);
		// Loads the task icon into the image view, showing the launcher drawable both while it
		// loads and if loading fails.
		MyImageLoader.getImageLoader().get(task.getTaskDef().getIcon(),
				listener);

		textViewTaskName.setText(task.getTaskDef().getName());
		// Builds the period label by joining the time limit to a fixed prefix and unit, so a limit
		// of 24 shows as the prefix, then 24, then the hour unit.
		textViewPeriod.setText("任务周期:" + task.getTaskDef().getTimeLimit() + "小时");
		textViewAward.setText(getString(R.string.jiazhi) + ":"
				+ task.getTaskDef().getInstanceReward() + "RMB");
		textViewRemainTime.setText(task.getTaskDef().getExpireTime());
		textViewRemainAmount.setText("剩余"
				+ task.getTaskDef().getRemainingInstanceCount() + "份");

		// Sorts items by their type string. Text rows are only built after every picture row,
		// whatever the order of the server list.
		for (CheckItem item : task.getCheckItems()) {
			if ("0".equals(item.getType())) {
				itemsPic.add(item);
			}
			if ("1".equals(item.getType())) {
				itemsText.add(item);
			}
		}

		// The picture section gets a header strip and then, for each item, a title row with a
		// small select button and a 1dp divider below it.
		if (itemsPic.size() > 0) {
			LinearLayout.LayoutParams layoutParams1 = new LinearLayout.LayoutParams(
					LinearLayout.LayoutParams.MATCH_PARENT,
					LinearLayout.LayoutParams.WRAP_CONTENT);
			LinearLayout llLayout = new LinearLayout(mainActivity);
			llLayout.setLayoutParams(layoutParams1);
			llLayout.setOrientation(LinearLayout.HORIZONTAL);
			llLayout.setBackgroundColor(Color.argb(255, 245, 246, 248));

			LinearLayout.LayoutParams LayoutParams01 = new LinearLayout.LayoutParams(
					LinearLayout.LayoutParams.WRAP_CONTENT,
					LinearLayout.LayoutParams.WRAP_CONTENT);
			TextView tv = new TextView(mainActivity);
			tv.setLayoutParams(LayoutParams01);
			tv.setTextColor(Color.argb(255, 0, 0, 0));
			tv.setPadding(DisplayUtil.dip2px(mainActivity, 5),
					DisplayUtil.dip2px(mainActivity, 3), DisplayUtil.dip2px(
							mainActivity, 5),
					DisplayUtil.dip2px(mainActivity, 3));
			tv.setSingleLine();
			tv.setTextSize(18);
			tv.setText("上传图片");

			llLayout.addView(tv);
			LlParent.addView(llLayout);

			for (final CheckItem item : itemsPic) {
				LinearLayout.LayoutParams layoutParams2 = new LinearLayout.LayoutParams(
						LinearLayout.LayoutParams.MATCH_PARENT,
						LinearLayout.LayoutParams.WRAP_CONTENT);
				layoutParams2.topMargin = DisplayUtil.dip2px(mainActivity, 10);
				RelativeLayout rLayout = new RelativeLayout(mainActivity);
				rLayout.setLayoutParams(layoutParams2);
				rLayout.setPadding(DisplayUtil.dip2px(mainActivity, 5),
						DisplayUtil.dip2px(mainActivity, 5),
						DisplayUtil.dip2px(mainActivity, 5),
						DisplayUtil.dip2px(mainActivity, 5));

				RelativeLayout.LayoutParams rlParams = new RelativeLayout.LayoutParams(
						RelativeLayout.LayoutParams.WRAP_CONTENT,
						RelativeLayout.LayoutParams.WRAP_CONTENT);
				TextView tv1 = new TextView(mainActivity);
				tv1.setLayoutParams(rlParams);
				tv1.setTextColor(Color.argb(255, 106, 106, 106));
				tv1.setSingleLine();
				tv1.setTextSize(12);
				tv1.setText(item.getTitle());

				rLayout.addView(tv1);

				RelativeLayout.LayoutParams rlParams1 = new RelativeLayout.LayoutParams(
						DisplayUtil.dip2px(mainActivity, 20),
						DisplayUtil.dip2px(mainActivity, 20));
				rlParams1.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
				ImageButton btn = new ImageButton(mainActivity);
				btn.setLayoutParams(rlParams1);
				btn.setScaleType(ImageView.ScaleType.CENTER);
				btn.setContentDescription("上传按钮图片");
				btn.setImageDrawable(getResources().getDrawable(
						R.drawable.select_picture));
				// The listener receives the item and its button; submitTask later expects that
				// item's content to hold a non-blank file path or URL.
				btn.setOnClickListener(new SelectPicListener(item, btn));
				rLayout.addView(btn);

				LlParent.addView(rLayout);

				LinearLayout.LayoutParams layoutParams3 = new LinearLayout.LayoutParams(
						LinearLayout.LayoutParams.MATCH_PARENT,
						DisplayUtil.dip2px(mainActivity, 1));
				View v = new View(mainActivity);
				v.setLayoutParams(layoutParams3);
				v.setBackgroundResource(R.color.gray_line_divider);
				LlParent.addView(v);
			}
		}

		// The text section mirrors the picture section, but each row ends in an EditText instead
		// of a button.
		if (itemsText.size() > 0) {
			LinearLayout.LayoutParams layoutParams1 = new LinearLayout.LayoutParams(
					LinearLayout.LayoutParams.MATCH_PARENT,
					LinearLayout.LayoutParams.WRAP_CONTENT);
			LinearLayout llLayout = new LinearLayout(mainActivity);
			llLayout.setLayoutParams(layoutParams1);
			llLayout.setOrientation(LinearLayout.HORIZONTAL);
			llLayout.setBackgroundColor(Color.argb(255, 245, 246, 248));

			LinearLayout.LayoutParams LayoutParams01 = new LinearLayout.LayoutParams(
					LinearLayout.LayoutParams.WRAP_CONTENT,
					LinearLayout.LayoutParams.WRAP_CONTENT);
			TextView tv = new TextView(mainActivity);
			tv.setLayoutParams(LayoutParams01);
			tv.setTextColor(Color.argb(255, 0, 0, 0));
			tv.setPadding(DisplayUtil.dip2px(mainActivity, 5),
					DisplayUtil.dip2px(mainActivity, 3), DisplayUtil.dip2px(
							mainActivity, 5),
					DisplayUtil.dip2px(mainActivity, 3));
			tv.setSingleLine();
			tv.setTextSize(18);
			tv.setText("开始填写");

			llLayout.addView(tv);
			LlParent.addView(llLayout);

			for (final CheckItem item : itemsText) {
				LinearLayout.LayoutParams layoutParams2 = new LinearLayout.LayoutParams(
						LinearLayout.LayoutParams.MATCH_PARENT,
						LinearLayout.LayoutParams.WRAP_CONTENT);
				LinearLayout rLayout = new LinearLayout(mainActivity);
				rLayout.setLayoutParams(layoutParams2);
				rLayout.setPadding(DisplayUtil.dip2px(mainActivity, 5),
						DisplayUtil.dip2px(mainActivity, 5),
						DisplayUtil.dip2px(mainActivity, 5),
						DisplayUtil.dip2px(mainActivity, 5));
				rLayout.setOrientation(LinearLayout.HORIZONTAL);

				LinearLayout.LayoutParams layoutParams3 = new LinearLayout.LayoutParams(
						LinearLayout.LayoutParams.WRAP_CONTENT,
						LinearLayout.LayoutParams.WRAP_CONTENT);
				TextView tv1 = new TextView(mainActivity);
				tv1.setLayoutParams(layoutParams3);
				tv1.setTextColor(Color.argb(255, 106, 106, 106));
				tv1.setSingleLine();
				tv1.setTextSize(12);
				tv1.setText(item.getTitle());

				rLayout.addView(tv1);

				// Fixed 500dp width for the entry field, set beside a title that is only
				// wrap-content.
				LinearLayout.LayoutParams layoutParams4 = new LinearLayout.LayoutParams(
						DisplayUtil.dip2px(mainActivity, 500),
						LinearLayout.LayoutParams.WRAP_CONTENT);
				EditText editText = new EditText(mainActivity);
				editText.setLayoutParams(layoutParams4);
				editText.setBackgroundColor(Color.TRANSPARENT);
				editText.setTextSize(14);
				editText.setTextColor(Color.argb(255, 0, 0, 0));
				rLayout.addView(editText);
				// Stores the field on the item itself; saveTextCheckItems and submitTask cast
				// getObj back to EditText to read what the user typed.
				item.setObj(editText);

				LlParent.addView(rLayout);

				LinearLayout.LayoutParams layoutParams5 = new LinearLayout.LayoutParams(
						LinearLayout.LayoutParams.MATCH_PARENT,
						DisplayUtil.dip2px(mainActivity, 1));
				View v = new View(mainActivity);
				v.setLayoutParams(layoutParams5);
				v.setBackgroundResource(R.color.gray_line_divider);
				LlParent.addView(v);
			}
		}
	}

	/**
	 * Posts the current task id and, on success, rebuilds the rows from the application's
	 * currentTask; the response body is only used for isCorrect and getMsg.
	 */
	private void getTask() {
		String postUrl = ServerManager.getTaskURL;
		FastJsonRequest<GetTaskResponse> getTaskRequest = new FastJsonRequest<GetTaskResponse>(
				Request.Method.POST, postUrl, GetTaskResponse.class,
				ServerManager.getTask(LeTweeApp.getInstance().currentTask
						.getId()), new Response.Listener<GetTaskResponse>() {
					@Override
					public void onResponse(GetTaskResponse response) {
						toastUtil.cancel();
						if (response.isCorrect()) {
							initTaskViewInfo();
						} else {
							ToastUtil.showLongToast(mainActivity, "获取任务记录失败,"
									+ response.getMsg());
							DebugUtil.DebugE(response.getMsg());
						}
					}
				}, new Response.ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError error) {
						toastUtil.cancel();
						ToastUtil.showLongToast(mainActivity, "获取任务记录失败");
					}
				});
		mQueue.add(getTaskRequest);
		// The busy indicator starts after queuing, and both callbacks cancel it before showing any
		// result.
		toastUtil.showBusy();
	}

	/**
	 * Sends the task id together with the Wi-Fi, device and scan data from the last location fix;
	 * on success the check-in button's text turns grey.
	 */
	private void checkIn() {
		String postUrl = ServerManager.checkInDataURL;
		FastJsonRequest<ServerResponse> checkInRequest = new FastJsonRequest<ServerResponse>(
				Request.Method.POST, postUrl, ServerResponse.class,
				ServerManager.checkIn(task.getId(), myWifiConnected,
						myDeviceInfo, myWifisScaned),
				new Response.Listener<ServerResponse>() {
					@Override
					public void onResponse(ServerResponse response) {
						toastUtil.cancel();
						if (response.isCorrect()) {
							ToastUtil.showLongToast(mainActivity, "签到成功");
							handler.post(new Runnable() {

								@Override
								public void run() {
									btnSignNow
											.setTextColor(getResources()
													.getColor(R.color.gray));
								}
							});
						} else {
							ToastUtil.showLongToast(mainActivity, "签到失败,"
									+ response.getMsg());
							DebugUtil.DebugE(response.getMsg());
						}
					}
				}, new Response.ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError error) {
						toastUtil.cancel();
						ToastUtil.showLongToast(mainActivity, "签到失败");
					}
				});
		mQueue.add(checkInRequest);
		toastUtil.showBusy();
	}

	/**
	 * Does nothing when there are no text items or a failure has already cleared submitContinue.
	 * Otherwise all text items go in a single request.
	 */
	private void saveTextCheckItems() {
		if (itemsText.size() > 0 && submitContinue) {
			String postUrl = ServerManager.saveTextCheckItemsURL;
			// Copies each field's trimmed text into the item's content, which is the data that
			// saveTextCheckItems serialises.
			for (CheckItem item : itemsText) {
				EditText editText = (EditText) item.getObj();
				item.setContent(editText.getText().toString().trim());
			}
			FastJsonRequest<ServerResponse> saveTextRequest = new FastJsonRequest<ServerResponse>(
					Request.Method.POST, postUrl, ServerResponse.class,
					ServerManager.saveTextCheckItems(task.getId(), itemsText,
							myWifiConnected, myDeviceInfo, myWifisScaned),
					new Response.Listener<ServerResponse>() {
						@Override
						public void onResponse(ServerResponse response) {
							toastUtil.cancel();
							if (response.isCorrect()) {
								DebugUtil.DebugE("保存文本成功.");
								// Decrements first; only the callback that reaches zero, and only
								// while no save has failed, queues the stored submit request.
								if (--savesPending == 0 && submitContinue) {
									mQueue.add(submitRequest);
								}
							} else {
								ToastUtil.showLongToast(mainActivity,
										"保存文本失败," + response.getMsg());
								DebugUtil.DebugE(response.getMsg());
								submitContinue = false;
							}
						}
					}, new Response.ErrorListener() {
						@Override
						public void onErrorResponse(VolleyError error) {
							toastUtil.cancel();
							ToastUtil.showLongToast(mainActivity, "保存文本失败");
							submitContinue = false;
						}
					});
			// The counter is raised in the same call that queues the request, so submitTask sees
			// the count when it decides whether to queue the submit itself.
			savesPending++;
			mQueue.add(saveTextRequest);
			toastUtil.showBusy();
		}
	}

	private void savePicCheckItem(final String checkItemId, String fileFullName) {
		// already-uploaded pictures are referenced by URL and are not sent again
		if (!fileFullName.startsWith("http://")
				&& !fileFullName.startsWith("https://")) {
			String postUrl = ServerManager.savePicCheckItemURL;
			MultipartRequest savePicRequest = new MultipartRequest(
					Request.Method.POST, postUrl, ServerManager
							.savePicCheckItem(task.getId(), checkItemId,
									fileFullName, myWifiConnected,
									myDeviceInfo, myWifisScaned),
					new Response.Listener<ServerResponse>() {
						@Override
						public void onResponse(ServerResponse response) {
							toastUtil.cancel();
							if (response.isCorrect()) {
								DebugUtil.DebugE("提交任务成功.");
								// Same countdown as the text save. For example, two local pictures
								// and some text items give a count of 3. Successes take it to 2, 1
								// and 0, and the third queues the submit. If any save fails, its
								// callback does not decrement, so the count never reaches zero.
								if (--savesPending == 0 && submitContinue) {
									mQueue.add(submitRequest);
								}
							} else {
								ToastUtil.showLongToast(mainActivity, "保存图片失败,"
										+ response.getMsg());
								DebugUtil.DebugE(response.getMsg());
								submitContinue = false;
							}
						}
					}, new Response.ErrorListener() {
						@Override
						public void onErrorResponse(VolleyError error) {
							toastUtil.cancel();
							ToastUtil.showLongToast(mainActivity, "保存图片失败");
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
	 * Stops with a prompt naming the first picture item whose content is null or blank, then the
	 * first text field that is blank, before any request is made.
	 */
	private void submitTask() {
		for (CheckItem item : itemsPic) {
			if (item.getContent() == null || item.getContent().trim().length() == 0) {
				ToastUtil.showLongToast(mainActivity, "请上传" + item.getTitle());
				return;
			}
		}
		for (CheckItem item : itemsText) {
			EditText editText = (EditText) item.getObj();
			if (editText.getText().toString().trim().length() == 0) {
				ToastUtil.showLongToast(mainActivity, "请填写" + item.getTitle());
				return;
			}
		}
		// The flag is set before the saves are queued. Their callbacks clear it on failure, and it
		// is checked after each save call and before the final submit is queued, which happens
		// here when nothing is saved and otherwise in the last successful save callback.
		submitContinue = true;
		// Reset for each submission, so counts left from an earlier attempt whose save failed do
		// not carry over.
		savesPending = 0;
		saveTextCheckItems();
		// If the flag has already been cleared after the text save, the pictures are not sent and
		// the submission stops with a text-save failure message.
		if (submitContinue) {
			for (CheckItem item : itemsPic) {
				if (item.getContent() != null) {
					// Picture items whose content is a URL add nothing to the count. If every
					// picture is a URL and there are no text items, savesPending stays 0 and the
					// submit is queued below.
					savePicCheckItem(item.getId(), item.getContent());
				}
				// Checked after every picture call, so a flag cleared before the loop ends stops
				// any further uploads and the final submit.
				if (!submitContinue) {
					ToastUtil.showLongToast(mainActivity, "保存图片失败");
					return;
				}
			}
		} else {
			ToastUtil.showLongToast(mainActivity, "保存文本失败");
			return;
		}
		String postUrl = ServerManager.submitTaskURL;
		FastJsonRequest<ServerResponse> submitTaskRequest = new FastJsonRequest<ServerResponse>(
				Request.Method.POST, postUrl, ServerResponse.class,
				ServerManager.submitTask(task.getId(), myWifiConnected,
						myDeviceInfo, myWifisScaned),
				new Response.Listener<ServerResponse>() {
					@Override
					public void onResponse(ServerResponse response) {
						toastUtil.cancel();
						if (response.isCorrect()) {
							DebugUtil.DebugE("提交任务成功.");
							// On success, broadcasts the audit fragment id on the app's
							// communication action, the same mechanism the back button uses with a
							// different id.
							Intent intent = new Intent(
									"com.velriria.letwee.fragment.communication.RECEIVER");
							intent.putExtra("fragmentid", FragmentConsts.FragmentIdTaskAudit);
							mainActivity.sendBroadcast(intent);
						} else {
							ToastUtil.showLongToast(mainActivity, "提交任务失败,"
									+ response.getMsg());
							DebugUtil.DebugE(response.getMsg());
						}
					}
				}, new Response.ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError error) {
						toastUtil.cancel();
						ToastUtil.showLongToast(mainActivity, "提交任务失败");
					}
				});
		submitRequest = submitTaskRequest;
		// When saves are still pending, the busy indicator is still shown and the request waits
		// for the last successful save callback to queue it.
		if (savesPending == 0) {
			mQueue.add(submitTaskRequest);
		}
		toastUtil.showBusy();
	}

	@SuppressLint("InflateParams")  
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// Inflated without a parent, which is what the lint suppression above covers; the fragment
		// machinery attaches the returned view.
		View view = inflater.inflate(R.layout.submit_task_not_sign_layout, null);
		// These inherited fields must be set before any click can build a request, since every
		// request method reads mQueue, toastUtil or mainActivity.
		mainActivity = ((MainActivity) getActivity());
		toastUtil = new ToastUtil(getActivity());
		mQueue = ((BaseActivity) getActivity()).mQueue;
		btnBack = (ImageButton) view.findViewById(R.id.btnBack);
		btnSubmit = (Button) view.findViewById(R.id.btnSubmit);
		btnSignNow = (Button) view.findViewById(R.id.btnSignNow);
		imageViewTaskIcon = (ImageView) view
				.findViewById(R.id.imageViewTaskIcon);
		textViewTaskName = (TextView) view.findViewById(R.id.textViewTaskName);
		textViewPeriod = (TextView) view.findViewById(R.id.textViewPeriod);
		textViewAward = (TextView) view.findViewById(R.id.textViewAward);
		textViewRemainTime = (TextView) view
				.findViewById(R.id.textViewRemainTime);
		textViewRemainAmount = (TextView) view
				.findViewById(R.id.textViewRemainAmount);
		LlParent = (LinearLayout) view.findViewById(R.id.LlParent);
		btnSignNow.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {

				// Only check-in requires Wi-Fi to be enabled; submit starts locating without this
				// check.
				if (!WifiUtils.getInstance(mainActivity).isWifiEnable()) {
					ToastUtil.showLongToast(mainActivity, "请您打开wifi然后再签到。");
				} else {
					BDLocationListener myListener = new MyBDLocationListener(
							actionCheckIn);
					// Each click registers a new listener. The listener unregisters itself on its
					// first callback, so each click leads to at most one action.
					mApp.getBDLocationUtil().start(myListener);
				}
			}
		});
		btnSubmit.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				BDLocationListener myListener = new MyBDLocationListener(
						actionSubmit);
				mApp.getBDLocationUtil().start(myListener);
			}
		});

		// Broadcasts the task-under-way fragment id on the communication action rather than
		// calling the activity directly.
		btnBack.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent("com.velriria.letwee.fragment.communication.RECEIVER");
				intent.putExtra("fragmentid", FragmentConsts.FragmentIdTaskUnderWay);
				SubmitTaskNotSignFragment.this.getActivity().sendBroadcast(
						intent);
			}
		});
		actived();
		return view;
	}
	
	/**
	 * Rebuilds the header and rows from the application's current task each time it runs,
	 * discarding anything typed into the previous rows.
	 */
	@Override
	public void actived() {
		initTaskViewInfo();
	}

	/**
	 * Finishes a button's flow once a location result arrives, using the action code fixed at
	 * construction.
	 */
	public class MyBDLocationListener implements BDLocationListener {
		private int action;

		public MyBDLocationListener(int action) {
			super();
			this.action = action;
		}

		@Override
		public void onReceiveLocation(BDLocation location) {
			// Stops location updates for this listener before doing any work, so a later update
			// cannot trigger a second check-in or submit.
			mApp.getBDLocationUtil().stop(this);

			// Reset so that a result of any other type sends 0 and 0 instead of the coordinates
			// from an earlier fix.
			longitude = 0;
			latitude = 0;
			// GPS, network and offline results all supply coordinates; any other location type
			// leaves both values at zero.
			switch (location.getLocType()) {
			// GPS定位结果
			case BDLocation.TypeGpsLocation:
				// 网络定位结果
			case BDLocation.TypeNetWorkLocation:
				// 离线定位结果
			case BDLocation.TypeOffLineLocation:
				longitude = location.getLongitude();
				latitude = location.getLatitude();
				break;
			default:
				break;
			}

			// Wi-Fi state and the scan list are read at this moment, so they match the fix that
			// was just received.
			myWifiConnected = WifiUtils.getInstance(mainActivity)
					.getConnectWifiInfo();
			myWifisScaned = WifiUtils.getInstance(mainActivity)
					.getScanResults();
			myDeviceInfo.setDeviceId(DeviceUtil.GetDeviceId(mainActivity));
			// Coordinates are sent as strings through string concatenation, so a failed fix is
			// sent as "0.0".
			myDeviceInfo.setLatitude(latitude + "");
			myDeviceInfo.setLongitude(longitude + "");
			myDeviceInfo.setMac(WifiUtils.getInstance(mainActivity).getMacAddr());
			
			// action is the constant passed in by the button that started the location
			// request.
			switch (action) {
			case actionSubmit:
				submitTask();
				break;
			case actionCheckIn:
				checkIn();
				break;
			default:
				break;
			}
		}

	}
}
