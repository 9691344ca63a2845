/*
 * Shows the tasks still in progress for the task record held in LeTweeApp, loading them page by
 * page from the server into a ListView. onCreateView wires the views and calls actived, which
 * clears the list and fetches the first page using the current time. Pull-to-refresh repeats that
 * first fetch, and load-more calls NextTaskList with lastUpdateTimestamp as the paging cursor.
 * Both fetch methods share listDatas, the adapter and the refresh layout. Tapping a row or a tab
 * button sends a broadcast carrying a fragment id so the host can switch screens.
 */
package com.velriria.letwee.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.ImageLoader;
import com.velriria.letwee.LeTweeApp;
import com.velriria.letwee.MainActivity;
import com.velriria.letwee.R;
import com.velriria.letwee.activity.BaseActivity;
import com.velriria.letwee.net.FastJsonRequest;
import com.velriria.letwee.net.ServerManager;
import com.velriria.letwee.net.volley.MyImageLoader;
import com.velriria.letwee.ui.MyRefreshLayout;
import com.velriria.letwee.utils.DebugUtil;
import com.velriria.letwee.utils.DisplayUtil;
import com.velriria.letwee.utils.ToastUtil;
import com.velriria.letwee.vo.GetTaskListResponse;
import com.velriria.letwee.vo.Task;
import com.velriria.letwee.constants.FragmentConsts;

import java.util.ArrayList;
import java.util.List;

public class TaskRecordUnderWayFragment extends BaseFragment {
	private MainActivity mainActivity;
	private TextView textViewTitle;
	private Button btnUnderWay, btnAudit, btnPass, btnNotPass;
	private ImageButton btnBack;
	private ToastUtil toastUtil;
	private ListView listView;
	private BaseAdapter listViewAdapter;
	private List<Task> listDatas;
	private MyRefreshLayout refreshLayout;
	/**
	 * Paging cursor: taken from each successful response and sent back with the next load-more
	 * request; actived resets it to 0.
	 */
	private long lastUpdateTimestamp = 0;// 最后更新的时间戳
	private Handler handler = new Handler();

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View root = inflater.inflate(R.layout.task_record_underway_layout, null);
		mainActivity = (MainActivity) getActivity();
		toastUtil = new ToastUtil(getActivity());
		// Requests go into the hosting BaseActivity's queue rather than one owned by this
		// fragment.
		mQueue = ((BaseActivity) getActivity()).mQueue;
		listDatas = new ArrayList<Task>();
		textViewTitle = (TextView) root.findViewById(R.id.textViewTitle);
		// Reads shared app state, so currentTaskRecord must already be set when this view is
		// created, or this line throws a NullPointerException.
		textViewTitle.setText(LeTweeApp.getInstance().currentTaskRecord.getTaskName());
		btnBack = (ImageButton) root.findViewById(R.id.btnBack);
		btnUnderWay = (Button) root.findViewById(R.id.btnUnderWay);
		btnAudit = (Button) root.findViewById(R.id.btnAudit);
		btnPass = (Button) root.findViewById(R.id.btnPass);
		btnNotPass = (Button) root.findViewById(R.id.btnNotPass);
		btnUnderWay.setOnClickListener(viewClickListener);
		btnAudit.setOnClickListener(viewClickListener);
		btnPass.setOnClickListener(viewClickListener);
		btnNotPass.setOnClickListener(viewClickListener);
		btnBack.setOnClickListener(viewClickListener);
		listView = (ListView) root.findViewById(R.id.taskRecordList);
		listViewAdapter = new TaskRecordUnderWayAdapter();
		listView.setAdapter(listViewAdapter);
		refreshLayout = (MyRefreshLayout) root.findViewById(R.id.refreshLayout);
		// Load-more stays off until a response brings back a full page.
		refreshLayout.setIsOkLoading(false);
		refreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
			
			@Override
			public void onRefresh() {
				refreshLayout.setEnabled(false);
				// The list is emptied before the new request goes out, so stale rows disappear
				// while the first page reloads.
				listDatas.clear();
				listViewAdapter.notifyDataSetChanged();
				getTaskList(System.currentTimeMillis());
			}
		});
		refreshLayout.setOnLoadListener(new MyRefreshLayout.OnLoadListener() {
			
			@Override
			public void onLoad() {
				// Continues from the cursor left by the last successful response, not from the
				// current time.
				NextTaskList(lastUpdateTimestamp);
			}
		});
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int position, long arg3) {
				Intent intent = new Intent("com.velriria.letwee.fragment.communication.RECEIVER");
				intent.putExtra("fragmentid", FragmentConsts.FragmentIdSubmitTaskNotSign);
				// The tapped task is stored in shared app state before the broadcast, so whatever
				// handles the switch can read it. The row is looked up in listDatas by position
				// because getItem returns null.
				LeTweeApp.getInstance().currentTask = listDatas.get(position);
				getActivity().sendBroadcast(intent);
			}
		});
		actived();
		return root;
	}

	@Override
	public void actived() {
		listDatas.clear();
		listViewAdapter.notifyDataSetChanged();
		lastUpdateTimestamp = 0;
		getTaskList(System.currentTimeMillis());
	}

	@Override
	protected void viewClick(View v) {
		// The base handling runs first, then the tapped button's id picks which fragment id goes
		// into the broadcast.
		super.viewClick(v);
		Intent intent = new Intent("com.velriria.letwee.fragment.communication.RECEIVER");
		switch (v.getId()) {
		case R.id.btnBack:
			intent.putExtra("fragmentid", FragmentConsts.FragmentIdTaskRecords);
			getActivity().sendBroadcast(intent);
			break;
		// No broadcast is sent in this case, so the extra put here is never delivered.
		case R.id.btnUnderWay:
			// 当前页面，不发送切换广播
			intent.putExtra("fragmentid", FragmentConsts.FragmentIdTaskUnderWay);
			break;
		case R.id.btnAudit:
			intent.putExtra("fragmentid", FragmentConsts.FragmentIdTaskAudit);
			getActivity().sendBroadcast(intent);
			break;
		case R.id.btnPass:
			intent.putExtra("fragmentid", FragmentConsts.FragmentIdTaskPass);
			getActivity().sendBroadcast(intent);
			break;
		case R.id.btnNotPass:
			intent.putExtra("fragmentid", FragmentConsts.FragmentIdTaskNotPass);
			getActivity().sendBroadcast(intent);
			break;
		}
	}

	/** 获取任务列表 
	 * @param timestamp */
	private void getTaskList(final long timestamp) {
		// A worker thread builds the request and adds it to the queue; the server reply comes back
		// through the two listeners below.
		new Thread(new Runnable() {
			
			@Override
			public void run() {
				try {
					String url = ServerManager.getTaskListByPageURL;
					FastJsonRequest<GetTaskListResponse> taskListRequest = 
							new FastJsonRequest<GetTaskListResponse>(
									Request.Method.POST,								
									url, 
									GetTaskListResponse.class,
									ServerManager.getTaskListByPage(LeTweeApp.getInstance().currentTaskRecord.getTaskDefId(),ServerManager.curStateIng, timestamp, DisplayUtil.PageSize), new Response.Listener<GetTaskListResponse>() {
										@Override
										public void onResponse(GetTaskListResponse response) {
											toastUtil.cancel();
											if (response.isCorrect()) {
												if (response.getList()!= null && response.getList().size() > 0) {
													// The field is replaced by the response's list
													// rather than appended to; the adapter always reads
													// the field, so the notify below shows the new rows.
													listDatas = response.getList();
													// A full page is taken as a sign that more may
													// follow: PageSize items turns load-more on, and
													// PageSize minus one turns it off.
													if (listDatas != null && listDatas.size() == DisplayUtil.PageSize) {
														refreshLayout.setIsOkLoading(true);
													} else {
														refreshLayout.setIsOkLoading(false);
													}
													// Saves the server's cursor so the next load-more
													// continues after this page.
													lastUpdateTimestamp = response.getLastUpdateTimestamp();
													listViewAdapter.notifyDataSetChanged();
												}
											} else {
												// 数据有错误
												listViewAdapter.notifyDataSetChanged();
												refreshLayout.setIsOkLoading(false);
												ToastUtil.showLongToast(mainActivity, "获取任务记录失败," + response.getMsg());
												DebugUtil.DebugE(response.getMsg());
											}
											// Runs whether or not the response was marked correct,
											// so the refresh indicator always ends after a reply.
											refreshLayout.stopRefresh(handler);
										}
									}, new Response.ErrorListener() {
										@Override
										public void onErrorResponse(
												VolleyError arg0) {
											toastUtil.cancel();
											ToastUtil.showLongToast(mainActivity, "获取任务记录失败");
											refreshLayout.stopRefresh(handler);
											refreshLayout.setIsOkLoading(false);
										}
									});
							mQueue.add(taskListRequest);
							// The busy indicator is shown after the request is queued; both
							// listeners cancel it when the reply arrives.
							toastUtil.showBusy();
				} catch (Exception e) {

				}
			}
		}).start();
	}
	/** 加载下一分页的任务列表 
	 * @param timestamp */
	private void NextTaskList(final long timestamp) {
		// Same request as getTaskList, but the new page is appended to the rows already loaded.
		new Thread(new Runnable() {
			
			@Override
			public void run() {
				try {
					// The loading state is set on the worker thread, and the handler is passed
					// along with it.
					refreshLayout.setLoading(handler, true);
					// Waits 600 ms on the worker thread before building the request, so the
					// loading state stays visible at least that long.
					Thread.sleep(600);
					String url = ServerManager.getTaskListByPageURL;
					FastJsonRequest<GetTaskListResponse> taskListRequest = 
							new FastJsonRequest<GetTaskListResponse>(
									Request.Method.POST,								
									url, 
									GetTaskListResponse.class,
									ServerManager.getTaskListByPage(LeTweeApp.getInstance().currentTaskRecord.getTaskDefId(),ServerManager.curStateIng, timestamp, DisplayUtil.PageSize), new Response.Listener<GetTaskListResponse>() {
										@Override
										public void onResponse(GetTaskListResponse response) {
											toastUtil.cancel();
											if (response.isCorrect()) {
												List<Task> pdata = response.getList();
												if (pdata != null && pdata.size() == DisplayUtil.PageSize) {
													refreshLayout.setIsOkLoading(true);
												} else {
													refreshLayout.setIsOkLoading(false);
												}
												// An empty or null page adds nothing, but the
												// load-more flag and the cursor are still updated
												// from the response.
												if (pdata!= null && pdata.size() > 0) {
													listDatas.addAll(pdata);
												}
												lastUpdateTimestamp = response.getLastUpdateTimestamp();
												listViewAdapter.notifyDataSetChanged();
											} else {
												// 数据有错误
												listViewAdapter.notifyDataSetChanged();
												refreshLayout.setIsOkLoading(false);
												ToastUtil.showLongToast(mainActivity, "获取任务记录失败," + response.getMsg());
												DebugUtil.DebugE(response.getMsg());
											}
											// Clears the loading state after both correct and
											// incorrect replies.
											refreshLayout.setLoading(handler, false);
										}
									}, new Response.ErrorListener() {
										@Override
										public void onErrorResponse(
												VolleyError arg0) {
											toastUtil.cancel();
											ToastUtil.showLongToast(mainActivity, "获取任务记录失败");
											refreshLayout.stopRefresh(handler);
											refreshLayout.setIsOkLoading(false);
										}
									});
							mQueue.add(taskListRequest);
							toastUtil.showBusy();
				} catch (Exception e) {

				}
			}
		}).start();
	}	
	/**
	 * Draws rows straight from listDatas; getCount returns 0 while the field is null.
	 */
	private class TaskRecordUnderWayAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			return listDatas == null ? 0 : listDatas.size();
		}

		@Override
		public Object getItem(int position) {
			return null;
		}

		@Override
		public long getItemId(int position) {
			return 0;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder;
			// New rows are inflated once and their child views cached in a ViewHolder tag, so
			// recycled rows skip findViewById.
			if (convertView == null) {
				holder = new ViewHolder();
				convertView = LayoutInflater
						.from(getActivity())
						.inflate(R.layout.task_record_underway_item_layout, null);
				holder.imageViewTaskIcon = (ImageView) convertView
						.findViewById(R.id.imageViewTaskIcon);
				holder.textViewTaskName= (TextView) convertView
						.findViewById(R.id.textViewTaskName);
				holder.textViewTaskPeriod = (TextView) convertView
						.findViewById(R.id.textViewTaskPeriod);
				holder.textViewAward = (TextView) convertView
						.findViewById(R.id.textViewAward);
				holder.textViewRmainTime= (TextView) convertView
						.findViewById(R.id.textViewRmainTime);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			// Every text comes from the task's definition, except the remaining time, which the
			// task itself formats.
			Task vo = listDatas.get(position);
			holder.textViewTaskName.setText(vo.getTaskDef().getName());
			holder.textViewTaskPeriod.setText("任务周期:" + vo.getTaskDef().getTimeLimit() + "小时");
			holder.textViewAward.setText(getString(R.string.jiazhi) + ":" +
					vo.getTaskDef().getInstanceReward() + "RMB");
			holder.textViewRmainTime.setText("剩余时间:" + vo.getRemainingTimeStr());
			// 加载图片
			ImageLoader.ImageListener listener = ImageLoader.getImageListener(
					holder.imageViewTaskIcon, R.drawable.ic_launcher,
					R.drawable.ic_launcher);
			// A recycled row may still be waiting on the icon of the task it showed before.
			// Cancelling that request stops the old image from landing on this row.
			if (holder.imageContainer != null) {
				holder.imageContainer.cancelRequest();
			}
			// The container is kept so the next reuse of this row can cancel it; ic_launcher is
			// shown while loading and on error.
			holder.imageContainer = MyImageLoader.getImageLoader().get(vo.getTaskDef().getIcon(),
					listener);
			return convertView;
		}

	}

	/**
	 * 任务记录列表项的控件缓存
	 */
	public final class ViewHolder {
		/**
		 * Child views of one row, filled once when it is inflated and reused each time the row is
		 * recycled.
		 */
		public ImageView imageViewTaskIcon;
		public TextView textViewTaskName, textViewTaskPeriod, 
					textViewAward,textViewRmainTime;
		/**
		 * Pending or finished icon request for the row's current task.
		 */
		public ImageLoader.ImageContainer imageContainer;
	}
	
	/**
	 * Replaces listDatas with 20 locally built tasks that share the same name, time limit, reward
	 * and expiry values. The server is not contacted.
	 */
	private void createTempData() {
		listDatas = new ArrayList<Task>();
		for (int i = 0; i < 20; i++) {
			Task taskVo = new Task();
			taskVo.getTaskDef().setName("洽谈“乐推”");
			taskVo.getTaskDef().setTimeLimit("8");
			taskVo.getTaskDef().setInstanceReward("80");
			taskVo.getTaskDef().setExpireTime("08:22");
			listDatas.add(taskVo);
		}
	}

}
