/*
 * Shows the user's task records in a pull-to-refresh list and loads them from the server one page
 * at a time. Activation or a swipe refresh clears the list and requests the first page keyed by
 * the current time. Reaching the bottom requests the next page keyed by the timestamp the last
 * response returned, and appends it. Both requests are built on a worker thread and queued on the
 * activity's shared Volley queue, whose callbacks update listDatas, the adapter and the refresh
 * layout's load-more flag. Tapping a row stores that record in the app instance and broadcasts a
 * request to show the under-way task fragment.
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
import com.velriria.letwee.utils.DisplayUtil;
import com.velriria.letwee.utils.ToastUtil;
import com.velriria.letwee.vo.GetTaskRecordsResponse;
import com.velriria.letwee.vo.TaskRecordListItem;
import com.velriria.letwee.constants.FragmentConsts;

import java.util.ArrayList;
import java.util.List;

public class TaskRecordFragment extends BaseFragment {

	private MainActivity mainActivity;
	private MyRefreshLayout refreshLayout;

	private ListView listView;
	private Button btnGetMore;
	private BaseAdapter listViewAdapter;
	/**
	 * Backing list for the adapter. A non-empty first-page response replaces it, and later pages
	 * are appended to it.
	 */
	private List<TaskRecordListItem> listDatas;

	private ToastUtil toastUtil;
	/**
	 * Paging cursor: the lastUpdateTimestamp from the most recent successful response, sent as the
	 * timestamp of the next-page request. Zero means no page has been loaded yet.
	 */
	private long lastUpdateTimestamp = 0;
	/**
	 * Passed to the refresh layout with each state change so the layout can post that change
	 * through it.
	 */
	private Handler handler = new Handler();
	private ImageButton btnBack;
	@Override
	public void actived() {
		listDatas.clear();
		listViewAdapter.notifyDataSetChanged();
		lastUpdateTimestamp = 0;
		getTaskRecords(System.currentTimeMillis());
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View root = inflater.inflate(R.layout.task_record_layout, null);
		mainActivity = (MainActivity)getActivity();
		listDatas = new ArrayList<TaskRecordListItem>();

		toastUtil = new ToastUtil(getActivity());

		// Shares the hosting activity's request queue. The cast requires the host to be a
		// BaseActivity.
		mQueue=((BaseActivity)getActivity()).mQueue;
		
		listView = (ListView) root.findViewById(R.id.taskRecordList);

		listViewAdapter = new TaskRecordAdapter();
		listView.setAdapter(listViewAdapter);
		 root.findViewById(R.id.share).setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				DisplayUtil.showShare(mainActivity);
				
			}
		});
		

		refreshLayout = (MyRefreshLayout) root.findViewById(R.id.refreshLayout);
		// Load-more stays off until a first page comes back full.
		refreshLayout.setIsOkLoading(false);
		refreshLayout
				.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
					@Override
					public void onRefresh() {
						// The swipe gesture is disabled while the refresh runs. Clearing the list
						// first makes the old rows disappear at once.
						refreshLayout.setEnabled(false);
						listDatas.clear();
						listViewAdapter.notifyDataSetChanged();
						getTaskRecords(System.currentTimeMillis());
					}
				});

		refreshLayout.setOnLoadListener(new MyRefreshLayout.OnLoadListener() {

			@Override
			public void onLoad() {
				// Continues from the cursor set by the last successful response.
				NextTaskRecords(lastUpdateTimestamp);

			}
		});

		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long id) {
				Intent intent = new Intent("com.velriria.letwee.fragment.communication.RECEIVER");
				intent.putExtra("fragmentid",
						FragmentConsts.FragmentIdTaskUnderWay);
				// The record is stored before the broadcast goes out, so whatever handles it can
				// read the chosen row. The code indexes listDatas directly because the adapter's
				// getItem returns null.
				LeTweeApp.getInstance().currentTaskRecord = listDatas
						.get(position);
				getActivity().sendBroadcast(intent);
				

			}
		});

		// Must run after the adapter is created, because actived notifies it.
		actived();
		return root;
	}

	
	/**
	 * 获取任务记录列表
	 */
	private void getTaskRecords(final long timestamp) {
		// Only request construction happens on this thread. Volley delivers onResponse and
		// onErrorResponse on the main thread, where the views are touched.
		new Thread(new Runnable() {

			@Override
			public void run() {
				try {

					String url = ServerManager.getTaskRecordsURL;
					FastJsonRequest<GetTaskRecordsResponse> request = new FastJsonRequest<GetTaskRecordsResponse>(
							Request.Method.POST,url, GetTaskRecordsResponse.class, ServerManager
									.getTaskRecords(timestamp, DisplayUtil.PageSize),
							new Response.Listener<GetTaskRecordsResponse>() {
						@Override
						public void onResponse(GetTaskRecordsResponse response) {
							toastUtil.cancel();
							if (response.isCorrect()) {
								// A successful but empty response leaves the list as it was (both
								// callers clear it first) and leaves the cursor unchanged.
								if (response.getList() != null&&response.getList().size()>0) {
									listDatas = response.getList();
									

									// A full page means more records may exist. If PageSize were
									// 10, a page of 10 items enables load-more and a page of 7
									// disables it.
									if (listDatas!= null
											&& listDatas.size() == DisplayUtil.PageSize) {
										refreshLayout.setIsOkLoading(true);
									} else {
										refreshLayout.setIsOkLoading(false);
									}
									lastUpdateTimestamp = response
											.getLastUpdateTimestamp();
									listViewAdapter.notifyDataSetChanged();
								}
							} else {
								listViewAdapter.notifyDataSetChanged();
								refreshLayout.setIsOkLoading(false);
								ToastUtil.showLongToast(mainActivity, "获取任务记录失败,"+ response.getMsg());
							}
							// Ends the refresh spinner after both success and a server-reported
							// failure.
							refreshLayout.stopRefresh(handler);

						}
					}, new Response.ErrorListener() {

						@Override
						public void onErrorResponse(VolleyError error) {
							refreshLayout.stopRefresh(handler);
							refreshLayout.setIsOkLoading(false);
							toastUtil.cancel();
							ToastUtil.showLongToast(mainActivity, "获取任务记录失败");
						}
					});
					mQueue.add(request);
					// The busy indicator is shown after queueing, and whichever callback runs
					// cancels it.
					toastUtil.showBusy();
				} catch (Exception e) {
					
				}

			}

		}).start();
	}
	
	private void NextTaskRecords(final long timestamp) {
		new Thread(new Runnable() {

			@Override
			public void run() {
				try {
					// Shows the footer loading state, then waits 600 ms on this worker thread
					// before queueing the request.
					refreshLayout.setLoading(handler, true);
					Thread.sleep(600);
					String url = ServerManager.getTaskRecordsURL;
					FastJsonRequest<GetTaskRecordsResponse> request = new FastJsonRequest<GetTaskRecordsResponse>(
							Request.Method.POST,url, GetTaskRecordsResponse.class, ServerManager
									.getTaskRecords(timestamp, DisplayUtil.PageSize),
							new Response.Listener<GetTaskRecordsResponse>() {
						@Override
						public void onResponse(GetTaskRecordsResponse response) {
							toastUtil.cancel();
							if (response.isCorrect()) {
								List<TaskRecordListItem> pdata = response.getList();

								 if (pdata != null&& pdata.size() == DisplayUtil.PageSize) {
									refreshLayout.setIsOkLoading(true);
								} else {
									refreshLayout.setIsOkLoading(false);
								}
								// Each page is appended, so rows stay in the order they were
								// received. The cursor still advances when a page is empty.
								if(pdata!=null && pdata.size()>0)
									listDatas.addAll(pdata);
								lastUpdateTimestamp = response.getLastUpdateTimestamp();
								listViewAdapter.notifyDataSetChanged();
							} else {
								listViewAdapter.notifyDataSetChanged();
								refreshLayout.setIsOkLoading(false);
								ToastUtil.showLongToast(mainActivity, "获取任务记录失败,"+ response.getMsg());
							}
							refreshLayout.setLoading(handler, false);
						}
					}, new Response.ErrorListener() {

						@Override
						public void onErrorResponse(VolleyError error) {
							refreshLayout.stopRefresh(handler);
							refreshLayout.setIsOkLoading(false);
							toastUtil.cancel();
							ToastUtil.showLongToast(mainActivity, "获取任务记录失败");
						}
					});
					mQueue.add(request);
					toastUtil.showBusy();
				} catch (Exception e) {

				}

			}

		}).start();
	}
	
	/**
	 * Caches one row's views on the row's tag so recycled rows skip findViewById. imageContainer
	 * holds that row's pending icon request.
	 */
	public final class ViewHolder {
		public ImageView imageViewTaskIcon;
		public TextView textViewTaskName;
		public TextView textViewTaskPeriod;
		public TextView textViewAward;
		public TextView textViewOnTheWay;
		public TextView textViewAudit;
		public TextView textViewPass;
		public TextView textViewNotPass;
		public ImageLoader.ImageContainer imageContainer;
	}

	/**
	 * Binds listDatas to rows. getItem and getItemId return placeholders, so callers read
	 * listDatas by position instead.
	 */
	private class TaskRecordAdapter extends BaseAdapter {

		@Override
		public int getCount() {

			// Counts whatever list listDatas currently points to, including a list taken over from
			// a response.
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
			ViewHolder holder = null;

			// A holder is built only for newly inflated rows. Recycled rows reuse the holder
			// stored in their tag.
			if (convertView == null) {

				holder = new ViewHolder();
				convertView = LayoutInflater.from(getActivity()).inflate(
						R.layout.task_record_item_layout, null);

				holder.imageViewTaskIcon = (ImageView) convertView
						.findViewById(R.id.imageViewTaskIcon);
				holder.textViewTaskName = (TextView) convertView
						.findViewById(R.id.textViewTaskName);
				holder.textViewTaskPeriod = (TextView) convertView
						.findViewById(R.id.textViewTaskPeriod);
				holder.textViewAward = (TextView) convertView
						.findViewById(R.id.textViewAward);
				holder.textViewOnTheWay = (TextView) convertView
						.findViewById(R.id.textViewOnTheWay);
				holder.textViewAudit = (TextView) convertView
						.findViewById(R.id.textViewAudit);
				holder.textViewPass = (TextView) convertView
						.findViewById(R.id.textViewPass);
				holder.textViewNotPass = (TextView) convertView
						.findViewById(R.id.textViewNotPass);

				convertView.setTag(holder);
			} else {

				holder = (ViewHolder) convertView.getTag();
			}

			final TaskRecordListItem vo = listDatas.get(position);

			// Each row shows the task name, time limit in hours, reward in RMB, and the counts of
			// executing, auditing, passed and rejected entries.
			holder.textViewTaskName.setText(vo.getTaskName());
			holder.textViewTaskPeriod.setText("任务周期:" + vo.getTimeLimit() + "小时");
			holder.textViewAward.setText(getString(R.string.jiazhi) + ":"
					+ vo.getTaskReward() + "RMB");
			holder.textViewOnTheWay.setText("进行中(" + vo.getExecutingCnt() + ")");
			holder.textViewAudit.setText("审核中(" + vo.getAuditingCnt() + ")");
			holder.textViewPass.setText("已通过(" + vo.getPassedCnt() + ")");
			holder.textViewNotPass.setText("未通过(" + vo.getRejectedCnt() + ")");

			// The launcher icon is shown while loading and on failure. Every bind cancels the row's
			// earlier icon request and creates a new listener for the current row's icon.
			ImageLoader.ImageListener listener = ImageLoader.getImageListener(
					holder.imageViewTaskIcon, R.drawable.ic_launcher,
					R.drawable.ic_launcher);
			if (holder.imageContainer != null)
				holder.imageContainer.cancelRequest();
			holder.imageContainer = MyImageLoader.getImageLoader().get(vo.getTaskIcon(), listener);
			
			return convertView;
		}
	}
}
