/*
 * Shows the current task's details and check items so the user can resubmit a task that did not
 * pass. Views are built from LeTweeApp's currentTask. Picture items get an image button, and text
 * items get an EditText kept on the item. Pressing submit first waits for one location fix and
 * records Wi-Fi and device data. It then saves the text items and each local picture. The submit
 * request goes out only after those saves succeed, and a broadcast then leaves the screen.
 */
package com.velriria.letwee.fragment;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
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

import com.android.volley.Request;
import com.android.volley.Response;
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

/**
 * Uses the base-class fields mainActivity, toastUtil and mQueue, which onCreateView sets before
 * any view or request work.
 */
public class SubmitTaskForNotPassFragment extends SubmitTaskBaseFragment {

	private ImageButton btnBack;
	private Button btnSubmit;
	private ImageView imageViewTaskIcon;
	private TextView textViewTaskName;
	private TextView textViewPeriod;
	private TextView textViewAward;
	private TextView textViewRemainTime;
	private TextView textViewRemainAmount;
	/**
	 * Container that initTaskViewInfo empties and refills with headers, item rows and divider
	 * lines.
	 */
	private LinearLayout LlParent;

	/**
	 * Read from LeTweeApp's currentTask on each rebuild; its id keys every save and submit
	 * request.
	 */
	private Task task;

	/**
	 * Both lists are refilled on each rebuild from the task's check items: type "0" goes to
	 * itemsPic and type "1" to itemsText.
	 */
	private ArrayList<CheckItem> itemsText = new ArrayList<CheckItem>();
	private ArrayList<CheckItem> itemsPic = new ArrayList<CheckItem>();
	/**
	 * These three fields are the device snapshot that the location listener fills just before
	 * submitTask runs. Every save and submit request sends them.
	 */
	private WifiConnectedItem myWifiConnected;
	private DeviceInfo myDeviceInfo = new DeviceInfo();
	private List<WifiScanedItem> myWifisScaned;

	/**
	 * The action that MyBDLocationListener maps to submitTask.
	 */
	final private int actionSubmit = 1;

	/**
	 * True from the start of a submit until any save fails. A failed save clears it, so no later
	 * save success queues submitRequest.
	 */
	private boolean submitContinue = false;

	/**
	 * Save requests not yet answered; the last one to succeed queues submitRequest.
	 */
	private int savesPending = 0;
	/**
	 * Set at the end of submitTask so that the save handler that brings savesPending to zero can
	 * queue it.
	 */
	private FastJsonRequest<ServerResponse> submitRequest;

	/**
	 * Last location fix; both stay 0 when the fix type is not GPS, network or offline.
	 */
	private double longitude = 0, latitude = 0;

	public SubmitTaskForNotPassFragment() {
	}

	/**
	 * Rebuilds every dynamic row, so calling it again does not duplicate views or list entries.
	 */
	private void initTaskViewInfo() {
		// Clearing first matters because actived() and getTask() can both call this again on the
		// same fragment.
		itemsPic.clear();
		itemsText.clear();
		LlParent.removeAllViews();
		// 显示
		task = LeTweeApp.getInstance().currentTask;
		// 图片
		ImageListener listener = ImageLoader.getImageListener(imageViewTaskIcon,
				R.drawable.ic_launcher, R.drawable.ic_launcher);
		// The launcher drawable is both the placeholder while loading and the image shown on
		// error.
		MyImageLoader.getImageLoader().get(task.getTaskDef().getIcon(), listener);
	
		// 名字
		textViewTaskName.setText(task.getTaskDef().getName());
		// 周期
		textViewPeriod.setText("任务周期:" + task.getTaskDef().getTimeLimit() + "小时");
		// 价值RMB
		textViewAward.setText(getString(R.string.jiazhi) + ":"
				+ task.getTaskDef().getInstanceReward() + "RMB");
		// 剩余时间
		textViewRemainTime.setText(task.getTaskDef().getExpireTime());
		// 剩余量
		textViewRemainAmount.setText("剩余" + task.getTaskDef().getRemainingInstanceCount()
				+ "份");

		// 动态添加
		for (CheckItem item : task.getCheckItems()) {
			// Two separate equals checks keep the types exclusive; items of any other type are
			// neither shown nor checked on submit.
			if ("0".equals(item.getType())) {
				itemsPic.add(item);
			}
			if ("1".equals(item.getType())) {
				itemsText.add(item);
			}
		}

		// The header and rows exist only when at least one picture item exists; with none, no
		// "upload picture" section is added.
		if (itemsPic.size() > 0) {
			// 动态添加图片
			LinearLayout.LayoutParams paramsParent = new LinearLayout.LayoutParams(
					LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
			LinearLayout llLayout = new LinearLayout(mainActivity);
			llLayout.setLayoutParams(paramsParent);
			llLayout.setOrientation(LinearLayout.HORIZONTAL);
			llLayout.setBackgroundColor(Color.argb(255, 245, 246, 248));
			LinearLayout.LayoutParams paramsHeader = new LinearLayout.LayoutParams(
					LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
			TextView textView = new TextView(mainActivity);
			textView.setLayoutParams(paramsHeader);
			textView.setTextColor(Color.argb(255, 0, 0, 0));
			textView.setPadding(DisplayUtil.dip2px(mainActivity, 5),
					DisplayUtil.dip2px(mainActivity, 3), DisplayUtil.dip2px(mainActivity, 5),
					DisplayUtil.dip2px(mainActivity, 3));
			textView.setSingleLine();
			textView.setTextSize(18);
			textView.setText("上传图片");
			llLayout.addView(textView);
			LlParent.addView(llLayout);

			for (CheckItem item : itemsPic) {
				// 内容
				LinearLayout.LayoutParams paramsRow = new LinearLayout.LayoutParams(
						LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
				paramsRow.topMargin = DisplayUtil.dip2px(mainActivity, 10);
				RelativeLayout rLayout = new RelativeLayout(mainActivity);
				rLayout.setLayoutParams(paramsRow);
				rLayout.setPadding(DisplayUtil.dip2px(mainActivity, 5),
						DisplayUtil.dip2px(mainActivity, 5),
						DisplayUtil.dip2px(mainActivity, 5),
						DisplayUtil.dip2px(mainActivity, 5));
				RelativeLayout.LayoutParams paramsRowLabel = new RelativeLayout.LayoutParams(
						LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
				TextView rowTitle = new TextView(mainActivity);
				rowTitle.setLayoutParams(paramsRowLabel);
				rowTitle.setTextColor(Color.argb(255, 106, 106, 106));
				rowTitle.setSingleLine();
				rowTitle.setTextSize(12);
				rowTitle.setText(item.getTitle());
				rLayout.addView(rowTitle);
				RelativeLayout.LayoutParams paramsRowContent = new RelativeLayout.LayoutParams(
						DisplayUtil.dip2px(mainActivity, 20),
						DisplayUtil.dip2px(mainActivity, 20));
				paramsRowContent.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
				// Each picture row has a 20dp button aligned right, showing select_picture until
				// it holds a chosen or stored image.
				ImageButton btn = new ImageButton(mainActivity);
				btn.setLayoutParams(paramsRowContent);
				btn.setScaleType(ScaleType.CENTER);
				btn.setContentDescription("上传按钮图片");
				btn.setImageDrawable(getResources().getDrawable(
						R.drawable.select_picture));

				// An item that already has content, such as one from an earlier submission, shows
				// that image in its button.
				if (!TextUtils.isEmpty(item.getContent())) {
					ImageListener bimg = ImageLoader.getImageListener(btn,
							R.drawable.select_picture, R.drawable.select_picture);
					MyImageLoader.getImageLoader().get(item.getContent(), bimg);
				}

				// The listener gets both the item and its button.
				btn.setOnClickListener(new SelectPicListener(item, btn));

				rLayout.addView(btn);
				LlParent.addView(rLayout);

				// 间隔线
				LinearLayout.LayoutParams paramsLine = new LinearLayout.LayoutParams(
						LayoutParams.MATCH_PARENT, DisplayUtil.dip2px(mainActivity, 1));
				View aView = new View(mainActivity);
				aView.setLayoutParams(paramsLine);
				aView.setBackgroundResource(R.color.gray_line_divider);
				LlParent.addView(aView);
			}

		}
		// 动态添加文本
		if (itemsText.size() > 0) {
			LinearLayout.LayoutParams paramsParent = new LinearLayout.LayoutParams(
					LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
			LinearLayout llLayout = new LinearLayout(mainActivity);
			llLayout.setLayoutParams(paramsParent);
			llLayout.setOrientation(LinearLayout.HORIZONTAL);
			llLayout.setBackgroundColor(Color.argb(255, 245, 246, 248));
			LinearLayout.LayoutParams paramsHeader = new LinearLayout.LayoutParams(
					LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
			TextView textView = new TextView(mainActivity);
			textView.setLayoutParams(paramsHeader);
			textView.setTextColor(Color.argb(255, 0, 0, 0));
			textView.setPadding(DisplayUtil.dip2px(mainActivity, 5),
					DisplayUtil.dip2px(mainActivity, 3), DisplayUtil.dip2px(mainActivity, 5),
					DisplayUtil.dip2px(mainActivity, 3));
			textView.setSingleLine();
			textView.setTextSize(18);
			textView.setText("开始填写");
			llLayout.addView(textView);
			LlParent.addView(llLayout);

			for (CheckItem item : itemsText) {
				// 内容
				LinearLayout.LayoutParams paramsRow = new LinearLayout.LayoutParams(
						LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
				LinearLayout rLayout = new LinearLayout(mainActivity);
				rLayout.setLayoutParams(paramsRow);
				rLayout.setPadding(DisplayUtil.dip2px(mainActivity, 5),
						DisplayUtil.dip2px(mainActivity, 5),
						DisplayUtil.dip2px(mainActivity, 5),
						DisplayUtil.dip2px(mainActivity, 5));
				rLayout.setOrientation(LinearLayout.HORIZONTAL);

				LinearLayout.LayoutParams paramsRowLabel = new LinearLayout.LayoutParams(
						LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
				TextView rowTitle = new TextView(mainActivity);
				rowTitle.setLayoutParams(paramsRowLabel);
				rowTitle.setTextColor(Color.argb(255, 106, 106, 106));
				rowTitle.setSingleLine();
				rowTitle.setTextSize(12);
				rowTitle.setText(item.getTitle());
				rLayout.addView(rowTitle);
				// Fixed 500dp width for the input, next to the title label, in a horizontal row.
				LinearLayout.LayoutParams paramsRowContent = new LinearLayout.LayoutParams(
						DisplayUtil.dip2px(mainActivity, 500),
						LayoutParams.WRAP_CONTENT);
				EditText editText = new EditText(mainActivity);
				editText.setLayoutParams(paramsRowContent);
				editText.setBackgroundColor(Color.TRANSPARENT);
				editText.setTextSize(14);
				editText.setTextColor(Color.argb(255, 0, 0, 0));
				// Prefills the field with the stored content so the user edits the earlier answer
				// rather than starting blank.
				if (!TextUtils.isEmpty(item.getContent())) {
					editText.setText(item.getContent());
				}
				rLayout.addView(editText);

				// Stores the EditText on the item; submitTask and saveTextCheckItems cast getObj()
				// back to EditText to read the user's input.
				item.setObj(editText);

				LlParent.addView(rLayout);

				// 间隔线
				LinearLayout.LayoutParams paramsLine = new LinearLayout.LayoutParams(
						LayoutParams.MATCH_PARENT, DisplayUtil.dip2px(mainActivity, 1));
				View aView = new View(mainActivity);
				aView.setLayoutParams(paramsLine);
				aView.setBackgroundResource(R.color.gray_line_divider);
				LlParent.addView(aView);
			}
		}
	}

	/**
	 * Posts the current task's id. On success it rebuilds the views from currentTask; on failure
	 * or a network error it shows a toast.
	 */
	private void getTask() {
		String url = ServerManager.getTaskURL;
		FastJsonRequest<GetTaskResponse> getTaskRequest = new FastJsonRequest<GetTaskResponse>(
				Request.Method.POST, url, GetTaskResponse.class,
				ServerManager.getTask(LeTweeApp.getInstance().currentTask.getId()),

				new Response.Listener<GetTaskResponse>() {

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
		// The busy indicator shown here is cancelled by whichever of the two callbacks runs.
		toastUtil.showBusy();
		return;
	}

	private void saveTextCheckItems() {
		// With no text items, or after a failure, this sends nothing and leaves savesPending
		// unchanged.
		if (itemsText.size() > 0 && submitContinue) {
			String url = ServerManager.saveTextCheckItemsURL;
			// Copies each field's trimmed text into the item so the request body carries the
			// current edits.
			for (CheckItem item : itemsText) {
				EditText editText = (EditText) item.getObj();
				item.setContent(editText.getText().toString().trim());
			}
			FastJsonRequest<ServerResponse> saveTextRequest = new FastJsonRequest<ServerResponse>(
					Request.Method.POST, url, ServerResponse.class,
					ServerManager.saveTextCheckItems(task.getId(), itemsText,
							myWifiConnected, myDeviceInfo, myWifisScaned),

					new Response.Listener<ServerResponse>() {

						@Override
						public void onResponse(ServerResponse response) {
							toastUtil.cancel();

							if (response.isCorrect()) {
								DebugUtil.DebugE("保存文本成功.");
								// Only the save that brings the counter to zero queues the submit.
								// For example, with 2 saves pending the first success leaves 1 and
								// the second queues submitRequest.
								if (--savesPending == 0 && submitContinue) {
									mQueue.add(submitRequest);
								}
							} else {
								ToastUtil.showLongToast(mainActivity, "保存文本失败,"
										+ response.getMsg());
								DebugUtil.DebugE(response.getMsg());

								// The counter is not decremented on failure, so it never reaches
								// zero and the submit is never sent for this attempt.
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
			// Counted before queuing so the pending total covers this request when its response
			// arrives.
			savesPending++;
			mQueue.add(saveTextRequest);
			toastUtil.showBusy();
			return;
		}
	}

	private void savePicCheckItem(String checkItemId, String fileFullName) {
		// Content that is already an http or https URL is skipped. No upload is sent and
		// savesPending does not count it, so it cannot hold back the submit.
		if (fileFullName.startsWith("http://")
				|| fileFullName.startsWith("https://")) {
			return;
		}
		String url = ServerManager.savePicCheckItemURL;
		MultipartRequest savePicRequest = new MultipartRequest(Request.Method.POST, url,
				ServerManager.savePicCheckItem(task.getId(), checkItemId,
						fileFullName, myWifiConnected, myDeviceInfo,
						myWifisScaned),

				new Response.Listener<ServerResponse>() {

					@Override
					public void onResponse(ServerResponse response) {
						toastUtil.cancel();

						if (response.isCorrect()) {
							DebugUtil.DebugE("提交任务成功.");
							// Same countdown as the text save: the last successful save queues the
							// held submit request.
							if (--savesPending == 0 && submitContinue) {
								mQueue.add(submitRequest);
							}
						} else {
							ToastUtil.showLongToast(mainActivity, "保存图片失败,"
									+ response.getMsg());
							DebugUtil.DebugE(response.getMsg());

							// Stops the submit chain; any saves still in flight may finish, but
							// none will queue submitRequest.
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
		return;
	}

	/**
	 * Picture items need a non-blank content and text items need a non-blank field; the first one
	 * missing shows a toast and nothing is sent. After that, the text items are saved and each
	 * picture is saved; the task submit request is queued only once all saves have succeeded.
	 */
	private void submitTask() {
		// Validation runs before any request, so a missing picture or empty field sends nothing
		// and leaves the counters as they were.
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
		// Resetting here means each press starts a fresh count, and a flag left false by an
		// earlier failure does not block the new attempt.
		submitContinue = true;
		savesPending = 0;

		saveTextCheckItems();
		if (!submitContinue) {
			ToastUtil.showLongToast(mainActivity, "保存文本失败");
			return;
		}
		// Example: 1 text item plus 2 pictures, one a local path and one an http URL, gives
		// savesPending = 2. The submit then waits for both of those responses.
		for (CheckItem item : itemsPic) {
			if (item.getContent() != null) {
				savePicCheckItem(item.getId(), item.getContent());
			}
			if (!submitContinue) {
				ToastUtil.showLongToast(mainActivity, "保存图片失败");
				return;
			}
		}

		// The submit sends only the task id and the device snapshot; item contents reached the
		// server through the saves above.
		String url = ServerManager.submitTaskURL;
		FastJsonRequest<ServerResponse> submitTaskRequest = new FastJsonRequest<ServerResponse>(
				Request.Method.POST, url, ServerResponse.class,
				ServerManager.submitTask(task.getId(), myWifiConnected,
						myDeviceInfo, myWifisScaned),

				new Response.Listener<ServerResponse>() {

					@Override
					public void onResponse(ServerResponse response) {
						toastUtil.cancel();

						if (response.isCorrect()) {
							DebugUtil.DebugE("提交任务成功.");

							Intent intent = new Intent(
									"com.velriria.letwee.fragment.communication.RECEIVER");
							// Same broadcast and fragment id as the back button, so a successful
							// submit leaves this screen the same way.
							intent.putExtra("fragmentid", FragmentConsts.FragmentIdTaskNotPass);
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
		// When nothing needed saving, for example no text items and every picture already a URL,
		// the submit is queued at once. Otherwise a save callback queues it.
		if (savesPending == 0) {
			mQueue.add(submitTaskRequest);
		}
		toastUtil.showBusy();
		return;
	}

	@Override
	@SuppressLint("InflateParams")
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// Inflated with no parent, which is what the InflateParams suppression covers; the caller
		// attaches the returned root.
		View root = inflater.inflate(R.layout.submit_task_for_notpass_layout, null);

		// These casts require the host activity to be a MainActivity that is also a BaseActivity
		// owning the shared request queue.
		mainActivity = (MainActivity) getActivity();
		toastUtil = new ToastUtil(getActivity());
		mQueue = ((BaseActivity) getActivity()).mQueue;

		btnBack = (ImageButton) root.findViewById(R.id.btnBack);
		btnSubmit = (Button) root.findViewById(R.id.btnSubmit);
		imageViewTaskIcon = (ImageView) root.findViewById(R.id.imageViewTaskIcon);
		textViewTaskName = (TextView) root.findViewById(R.id.textViewTaskName);
		textViewPeriod = (TextView) root.findViewById(R.id.textViewPeriod);
		textViewAward = (TextView) root.findViewById(R.id.textViewAward);
		textViewRemainTime = (TextView) root.findViewById(R.id.textViewRemainTime);
		textViewRemainAmount = (TextView) root.findViewById(R.id.textViewRemainAmount);
		LlParent = (LinearLayout) root.findViewById(R.id.LlParent);

		btnSubmit.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// A new one-shot listener per press; submitting waits for a location fix instead
				// of running directly.
				BDLocationListener listener = new MyBDLocationListener(actionSubmit);
				mApp.getBDLocationUtil().start(listener);
			}
		});

		btnBack.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent("com.velriria.letwee.fragment.communication.RECEIVER");
				intent.putExtra("fragmentid", FragmentConsts.FragmentIdTaskNotPass);
				// Tells the receiver which fragment is finishing; no task data is sent when going
				// back.
				getActivity().sendBroadcast(intent);
			}
		});

		// Builds the task views straight away, so currentTask must already be set when the
		// fragment is created.
		actived();

		return root;
	}

	@Override
	public void actived() {
		initTaskViewInfo();
	}

	/**
	 * One-shot listener: it stops itself on the first fix and then runs the action picked by
	 * action. Only actionSubmit is handled; any other id just collects the device data.
	 */
	public class MyBDLocationListener implements BDLocationListener {
		/**
		 * Action id from the constructor; compared with actionSubmit once the location arrives.
		 */
		private int action;

		public MyBDLocationListener(int action) {
			this.action = action;
		}

		@Override
		public void onReceiveLocation(BDLocation location) {
			// Stopping first makes the listener handle a single fix, so one press leads to at most
			// one submitTask call.
			mApp.getBDLocationUtil().stop(this);

			// Reset before the switch so a failed fix type records 0 instead of an older position.
			// Example: an unsupported type stores "0.0" for both values in DeviceInfo.
			longitude = 0;
			latitude = 0;
			int locTypt = location.getLocType();
			switch (locTypt) {
			case BDLocation.TypeGpsLocation:
			case BDLocation.TypeNetWorkLocation:
			case BDLocation.TypeOffLineLocation:
				longitude = location.getLongitude();
				latitude = location.getLatitude();
				break;
			default:
				break;
			}

			// The Wi-Fi and device data are taken fresh for each press, just before the requests
			// that send them are built.
			myWifiConnected = WifiUtils.getInstance(mainActivity)
					.getConnectWifiInfo();
			myWifisScaned = WifiUtils.getInstance(mainActivity).getScanResults();
			myDeviceInfo.setDeviceId(DeviceUtil.GetDeviceId(mainActivity));
			myDeviceInfo.setLatitude("" + latitude);
			myDeviceInfo.setLongitude("" + longitude);
			myDeviceInfo.setMac(WifiUtils.getInstance(mainActivity).getMacAddr());

			// submitTask runs only after the snapshot fields above are filled, because its request
			// builders read them.
			switch (action) {
			case actionSubmit:
				submitTask();
				break;
			default:
				break;
			}
		}
	}
}
