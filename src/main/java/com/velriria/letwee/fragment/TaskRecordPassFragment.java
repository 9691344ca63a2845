/*
 * Shows the passed-state records for the task held in LeTweeApp's currentTaskRecord as a paged,
 * pull-to-refresh list, and switches to sibling screens by broadcasting an intent that carries a
 * fragment id. onCreateView wires the views and listeners, then calls actived, which empties the
 * list and fetches the first page through getTaskList. Swipe-refresh also calls getTaskList, while
 * load-more calls NextTaskList with the lastUpdateTimestamp cursor returned by the previous
 * response. Both fetch methods queue a Volley POST from a new thread; their callbacks replace or
 * extend listDatas, notify the adapter and set whether more pages may be loaded.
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

/**
 * 任务记录详情页面已通过页面
 */
public class TaskRecordPassFragment extends BaseFragment {

	private ImageButton btnBack;
	private Button btnUnderWay ;
	private Button btnAudit ;
	private Button btnPass ;
	private Button btnNotPass ;
	private ListView listView ;
	private TextView textViewTitle;
	private BaseAdapter listViewAdapter ;
	private MainActivity mainActivity;
	private List<Task> listDatas;
	private MyRefreshLayout refreshLayout;

	// 上次数据刷新时间戳
	private long lastUpdateTimestamp = 0;
	/**
	 * Passed to refreshLayout's stopRefresh and setLoading so that it can post its indicator
	 * changes through this handler.
	 */
	private Handler handler = new Handler();
	private ToastUtil toastUtil;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View root = inflater.inflate(R.layout.task_record_pass_layout, null);
		mainActivity = (MainActivity) getActivity();
		toastUtil = new ToastUtil(getActivity());
		mQueue = ((BaseActivity)getActivity()).mQueue;
		listDatas = new ArrayList<Task>();
		btnBack = (ImageButton)root.findViewById(R.id.btnBack);
		textViewTitle = (TextView)root.findViewById(R.id.textViewTitle);
		// Reads the app-wide currentTaskRecord, so it must be set before this view is created; its
		// task def id also drives every request.
		textViewTitle.setText(LeTweeApp.getInstance().currentTaskRecord.getTaskName());
		btnUnderWay = (Button)root.findViewById(R.id.btnUnderWay);
		btnAudit = (Button)root.findViewById(R.id.btnAudit);		
		btnPass = (Button)root.findViewById(R.id.btnPass);
		btnNotPass = (Button)root.findViewById(R.id.btnNotPass);
		btnUnderWay.setOnClickListener(viewClickListener);
		btnAudit.setOnClickListener(viewClickListener);		
		btnPass.setOnClickListener(viewClickListener);
		btnNotPass.setOnClickListener(viewClickListener);
		btnBack.setOnClickListener(viewClickListener);
		listView = (ListView) root.findViewById(R.id.taskRecordList);
		listViewAdapter = new TaskRecordPassAdapter();
		listView.setAdapter(listViewAdapter);
		refreshLayout = (MyRefreshLayout) root.findViewById(R.id.refreshLayout);
		// Load-more stays off until a response returns a full page.
		refreshLayout.setIsOkLoading(false);
		refreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
			@Override
			public void onRefresh() {
				// Refresh empties the visible list and refetches the first page using the current
				// time as the timestamp, leaving lastUpdateTimestamp as it was.
				refreshLayout.setEnabled(false);
				listDatas.clear();
				listViewAdapter.notifyDataSetChanged();
				getTaskList(System.currentTimeMillis());
			}
		});
		refreshLayout.setOnLoadListener(new MyRefreshLayout.OnLoadListener() {
			@Override
			public void onLoad() {
				// Pages by cursor: if the last response reported timestamp T, the next request
				// sends T.
				NextTaskList(lastUpdateTimestamp);
			}
		});
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				Intent intent = new Intent("com.velriria.letwee.fragment.communication.RECEIVER");
				intent.putExtra("fragmentid", FragmentConsts.FragmentIdAwardToTheAccount);
				// Stores the tapped task in the app singleton before broadcasting, so the screen
				// that receives the broadcast can read it; the position indexes listDatas
				// directly, as getView does.
				LeTweeApp.getInstance().currentTask = listDatas.get(position);  //设置当前选择的任务
				getActivity().sendBroadcast(intent);
			}
		});

		actived();
		return root;
	}

	@Override
	public void actived() {
		// Resets the list and the paging cursor, then loads the first page again.
		listDatas.clear();
		listViewAdapter.notifyDataSetChanged();
		lastUpdateTimestamp = 0;
		getTaskList(System.currentTimeMillis());
	}

	@Override
	protected void viewClick(View v) {
		// Every button except btnPass sends the shared receiver action with the id of the screen
		// to show; btnPass fills in the id but sends nothing.
		super.viewClick(v);
		Intent intent = new Intent("com.velriria.letwee.fragment.communication.RECEIVER");
		switch (v.getId()) {
		case R.id.btnBack:
			intent.putExtra("fragmentid", FragmentConsts.FragmentIdTaskRecords);
			getActivity().sendBroadcast(intent);
			break;
		case R.id.btnUnderWay:
			intent.putExtra("fragmentid", FragmentConsts.FragmentIdTaskUnderWay);
			getActivity().sendBroadcast(intent);
			break;
		case R.id.btnAudit:
			intent.putExtra("fragmentid", FragmentConsts.FragmentIdTaskAudit);
			getActivity().sendBroadcast(intent);
			break;
		case R.id.btnPass:
			// 当前已是已通过页面,不发送广播
			intent.putExtra("fragmentid", FragmentConsts.FragmentIdTaskPass);
			break;
		case R.id.btnNotPass:
			intent.putExtra("fragmentid", FragmentConsts.FragmentIdTaskNotPass);
			getActivity().sendBroadcast(intent);
			break;
		}
	}

	private class TaskRecordPassAdapter extends BaseAdapter{

		@Override
		public int getCount() {
			// Reads the listDatas field on each call, so replacing that list in getTaskList is
			// picked up by the next notifyDataSetChanged.
			return listDatas == null ? 0:listDatas.size();
		}

		@Override
		public Object getItem(int position) {
			// Items are not exposed through getItem or getItemId; the click listener reads
			// listDatas by position instead.
			return null;
		}

		@Override
		public long getItemId(int position) {
			return 0;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder=null;
			// A new row is inflated only when there is no recycled view; its child views are
			// cached in a ViewHolder stored as the row's tag.
			if (convertView == null) {
				holder = new ViewHolder();
				convertView = LayoutInflater.from(getActivity()).inflate(R.layout.task_record_pass_item_layout, null);
				holder.imageViewTaskIcon = (ImageView) convertView.findViewById(R.id.imageViewTaskIcon);
				holder.textViewTaskName = (TextView)convertView.findViewById(R.id.textViewTaskName);
				holder.textViewCommitTime = (TextView)convertView.findViewById(R.id.textViewCommitTime);
				holder.textViewAwardAndTime = (TextView)convertView.findViewById(R.id.textViewAwardAndTime);
				convertView.setTag(holder);
			}else {
				holder = (ViewHolder)convertView.getTag();
			}
			Task vo = listDatas.get(position);
			holder.textViewTaskName.setText(vo.getTaskDef().getName());
			holder.textViewCommitTime.setText("提交时间:"+vo.getSubmitTime());
			holder.textViewAwardAndTime.setText(vo.getRemark());
			// 设置图片
			ImageLoader.ImageListener listener = ImageLoader.getImageListener(holder.imageViewTaskIcon, 
					R.drawable.ic_launcher, R.drawable.ic_launcher);
			// A recycled row may still have an image request pending for its previous task, so
			// that request is cancelled before the new icon is requested; otherwise a late image
			// could land on the wrong row.
			if (holder.imageContainer != null) {
				holder.imageContainer.cancelRequest();
			}
			holder.imageContainer = MyImageLoader.getImageLoader().get(vo.getTaskDef().getIcon(), listener);
			return convertView;
		}

	}

	/**
	 * Holds one row's views together with its current image request, so rebinding avoids
	 * findViewById and can cancel a stale load.
	 */
	public final class ViewHolder{
		public ImageView imageViewTaskIcon;
		public TextView textViewTaskName;
		public TextView textViewCommitTime;
		public TextView textViewAwardAndTime;
		public ImageLoader.ImageContainer imageContainer;
	}


	/**
	 * 获取任务记录
	 * @param timestamp
	 */
	private void getTaskList(final long timestamp){
		// Builds and queues the request on a new thread; the response replaces listDatas with the
		// first page for the given timestamp.
		new Thread(new Runnable() {
			@Override
			public void run() {
				try {
					String url=ServerManager.getTaskListByPageURL;
					// The request body carries the task def id, the success state, the timestamp
					// and the page size.
					FastJsonRequest<GetTaskListResponse> taskListRequest = 
							new FastJsonRequest<GetTaskListResponse>(
									Request.Method.POST, url,
									GetTaskListResponse.class,
									ServerManager.getTaskListByPage(LeTweeApp
											.getInstance().currentTaskRecord.getTaskDefId(),ServerManager.curStateSuccess,timestamp,DisplayUtil.PageSize),
									new Response.Listener<GetTaskListResponse>() {

										@Override
										public void onResponse(GetTaskListResponse response) {
											// Dismisses the busy indicator shown once the request
											// is queued.
											toastUtil.cancel();
											if (response.isCorrect()) {
												// An empty or null page leaves listDatas as it was,
												// which after a refresh or actived is the cleared
												// list.
												if (response.getList() != null && response.getList().size() > 0) {
													listDatas = response.getList();
													// A full page means more may follow; if the page
													// size were 10, 10 items would enable load-more and
													// 7 would disable it.
													if(listDatas!=null && listDatas.size() == DisplayUtil.PageSize){
														refreshLayout.setIsOkLoading(true);
													}else{
														refreshLayout.setIsOkLoading(false);
													}
													// Saved as the cursor for the next NextTaskList
													// call.
													lastUpdateTimestamp = response.getLastUpdateTimestamp();
													listViewAdapter.notifyDataSetChanged();
												}
											}else {
												// On a rejected response the adapter is still
												// notified, so a list cleared by the caller is
												// redrawn empty.
												listViewAdapter.notifyDataSetChanged();
												refreshLayout.setIsOkLoading(false);
												ToastUtil.showLongToast(mainActivity, "获取任务记录失败,"+response.getMsg());
												DebugUtil.DebugE(response.getMsg());
											}
											// Reached on both success and rejection, so the
											// refresh indicator always stops once a response
											// arrives.
											refreshLayout.stopRefresh(handler);
										}

									}, new Response.ErrorListener() {

										@Override
										public void onErrorResponse(VolleyError error) {
											toastUtil.cancel();
											ToastUtil.showLongToast(mainActivity, "获取任务记录失败");
											// On network failure the indicator stops and load-more
											// is disabled.
											refreshLayout.stopRefresh(handler);
											refreshLayout.setIsOkLoading(false);
										}
									});
					// The busy indicator is shown after queuing and cancelled by whichever
					// callback runs.
					mQueue.add(taskListRequest);
					toastUtil.showBusy();
				} catch (Exception e) {
				}
			}
		}).start();
	}

	/**
	 * 下一页任务记录
	 * @param timestamp
	 */
	private void NextTaskList(final long timestamp){
		// Shows the load-more indicator, waits 600 ms, then requests the page after the given
		// cursor and appends it to listDatas.
		new Thread(new Runnable() {
			@Override
			public void run() {
				try {
					refreshLayout.setLoading(handler, true);
					Thread.sleep(600);
					String url=ServerManager.getTaskListByPageURL;
					FastJsonRequest<GetTaskListResponse> taskListRequest = 
							new FastJsonRequest<GetTaskListResponse>(
									Request.Method.POST, url,
									GetTaskListResponse.class,
									ServerManager.getTaskListByPage(LeTweeApp
											.getInstance().currentTaskRecord.getTaskDefId(),ServerManager.curStateSuccess,timestamp,DisplayUtil.PageSize),
									new Response.Listener<GetTaskListResponse>() {

										@Override
										public void onResponse(GetTaskListResponse response) {
											toastUtil.cancel();
											if (response.isCorrect()) {
												List<Task> pdata = response.getList();
												// The full-page check runs before the empty check,
												// so an empty or short page turns load-more off.
												if(pdata!=null && pdata.size() == DisplayUtil.PageSize){
													refreshLayout.setIsOkLoading(true);
												}else{
													refreshLayout.setIsOkLoading(false);
												}
												if (pdata != null && pdata.size() > 0) {
													// Appends to whichever list object listDatas
													// currently holds, which after a first page is the
													// response's own list.
													listDatas.addAll(pdata); // 追加数据
												}
												// The cursor is updated even when the page is empty.
												lastUpdateTimestamp = response.getLastUpdateTimestamp();
												listViewAdapter.notifyDataSetChanged();
											}else {
												listViewAdapter.notifyDataSetChanged();
												refreshLayout.setIsOkLoading(false);
												ToastUtil.showLongToast(mainActivity, "获取任务记录失败,"+response.getMsg());
												DebugUtil.DebugE(response.getMsg());
											}
											// Runs for both success and rejection, hiding the
											// load-more indicator.
											refreshLayout.setLoading(handler, false);
										}

									}, new Response.ErrorListener() {

										@Override
										public void onErrorResponse(VolleyError error) {
											toastUtil.cancel();
											ToastUtil.showLongToast(mainActivity, "获取任务记录失败");
											// The failure path stops the refresh indicator and
											// turns off further loading.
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
	 * Replaces listDatas with 20 locally built tasks that share a fixed name, time limit, reward
	 * and expiry time, for showing the list without server data.
	 */
	private void createTempData(){
		listDatas = new ArrayList<Task>();
		for(int i=0;i<20;i++){
			Task taskVo = new Task();
			taskVo.getTaskDef().setName("洽谈“乐推”");
			taskVo.getTaskDef().setTimeLimit("8");
			taskVo.getTaskDef().setInstanceReward("80");
			taskVo.getTaskDef().setExpireTime("08:22");
			listDatas.add(taskVo);
		}
	}
}
