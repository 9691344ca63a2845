/*
 * Base for paged task lists filtered by curState. init wires the list and the swipe layout:
 * pull-to-refresh reloads from page one, and a load-more gesture fetches the next page and appends
 * it. After each reply, currentPage and totalPage decide whether load-more stays on, and listDatas
 * is the adapter's data source. abandonTask shows a bottom confirm popup and removes the task on
 * success. refreshFromNetwork, reached through the base refresh check, re-requests every page
 * loaded so far. lvAdapter is not created in this class, so a subclass has to assign it before
 * init runs.
 */
package com.velriria.letwee.fragment;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.widget.SwipeRefreshLayout;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.AbsoluteSizeSpan;
import android.text.style.ForegroundColorSpan;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.galteto.GalteTo;
import com.galteto.SimpleBaseAdapter;
import com.velriria.letwee.R;
import com.velriria.letwee.net.FastJsonRequest;
import com.velriria.letwee.net.ServerManager;
import com.velriria.letwee.ui.MyRefreshLayout;
import com.velriria.letwee.utils.DebugUtil;
import com.velriria.letwee.utils.ToastUtil;
import com.velriria.letwee.vo.GetTaskListResponse;
import com.velriria.letwee.vo.ServerResponse;
import com.velriria.letwee.vo.Task;

import java.util.ArrayList;
import java.util.List;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.EFragment;
import org.androidannotations.annotations.ViewById;

@SuppressLint("InflateParams")
@EFragment
public class TaskPatternFragment extends BaseV4Fragment {

	/**
	 * Page-one replies replace this list wholesale and later pages append to it; the adapter reads
	 * its size through getCount.
	 */
	protected List<Task> listDatas = new ArrayList<Task>();
	/**
	 * Main-thread handler passed to the refresh layout's setLoading calls.
	 */
	protected final Handler handler = new Handler();
	@ViewById
	protected MyRefreshLayout refreshLayout;
	@ViewById
	protected ListView lv;
	protected TaskStateAdapter lvAdapter;

	protected String curState;
	/**
	 * 1-based page index. Page-one loads reset it, and load-more increments it before sending.
	 */
	protected int currentPage = 1;
	protected int totalPage;

	/**
	 * Position saved by abandonTask and read by listRemove.
	 */
	protected int clickedPosition;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		return inflater.inflate(R.layout.task_state_layout, null);
	}

	@AfterViews
	void init() {
		lv.setAdapter(lvAdapter);
		// Load-more starts off and is switched on only after a reply shows that more pages remain.
		refreshLayout.setIsOkLoading(false);
		refreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {

			@Override
			public void onRefresh() {
				refresh();
			}
		});
		refreshLayout.setOnLoadListener(new MyRefreshLayout.OnLoadListener() {

			@Override
			public void onLoad() {
				getListNext();
			}
		});
	}

	/**
	 * Only the item count is tied to listDatas here, read afresh on each call so a replaced list
	 * is picked up.
	 */
	class TaskStateAdapter extends SimpleBaseAdapter {
		@Override
		public int getCount() {
			return listDatas.size();
		}
	}

	private void getListHome() {
		// Paging is reset and the shown list emptied before the request, so the list stays blank
		// until page one arrives.
		currentPage = 1;
		listDatas.clear();
		lvAdapter.notifyDataSetChanged();
		final Response.Listener<GetTaskListResponse> voListener = new Response.Listener<GetTaskListResponse>() {
			@Override
			public void onResponse(GetTaskListResponse response) {
				if (response.isSuccessful()) {
					if (response.getList() != null) {
						// The reply's list object replaces listDatas; a null list leaves it empty
						// as cleared above.
						listDatas = response.getList();
					}
					totalPage = response.getTotalPageCount();
					// E.g. currentPage 1 with totalPage 3 enables load-more, while totalPage 1
					// disables it.
					if (currentPage < totalPage) {
						refreshLayout.setIsOkLoading(true);
					} else {
						refreshLayout.setIsOkLoading(false);
					}
					lvAdapter.notifyDataSetChanged();
				} else {
					refreshLayout.setIsOkLoading(false);
					ToastUtil.showLongToast(fragActivity,
							"无更多数据," + response.getMsg());
					DebugUtil.DebugE(response.getMsg());
				}
				// stopRefresh runs after success and failure alike.
				refreshLayout.stopRefresh();
			}
		};
		getListFromPage(voListener);
	}

	/**
	 * Appending listener shared by load-more and by the page re-fetch in refreshFromNetwork.
	 */
	private final Response.Listener<GetTaskListResponse> voListener = new Response.Listener<GetTaskListResponse>() {
		@Override
		public void onResponse(GetTaskListResponse response) {
			if (response.isSuccessful()) {
				List<Task> list = response.getList();
				if (list != null && list.size() > 0) {
					listDatas.addAll(list);
				}
				// Every reply carries the page count, so load-more stays on while pages remain.
				totalPage = response.getTotalPageCount();
				refreshLayout.setIsOkLoading(currentPage < totalPage);
				lvAdapter.notifyDataSetChanged();
			} else {
				refreshLayout.setIsOkLoading(false);
				ToastUtil.showLongToast(fragActivity,
						"获取任务记录失败," + response.getMsg());
				DebugUtil.DebugE(response.getMsg());
			}
			// The loading footer is cleared after success and failure alike.
			refreshLayout.setLoading(handler, false);
		}
	};

	private void getListNext() {
		refreshLayout.setLoading(handler, true);
		// The page is bumped before the request, so its parameters name the next page, e.g. 2
		// after the first load.
		currentPage++;
		getListFromPage(voListener);
	}

	/**
	 * The raw Listener type lets both the page-one and the appending listener be passed.
	 * Parameters use currentPage at call time.
	 */
	protected void getListFromPage(Response.Listener voListener) {
		String url = ServerManager.getTaskListURL;
		FastJsonRequest<GetTaskListResponse> request = new FastJsonRequest<GetTaskListResponse>(
				url, GetTaskListResponse.class,
				ServerManager.getTaskListByPageAndState(curState, currentPage),
				voListener, new Response.ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError error) {
						toastShort("获取任务记录失败");
						refreshLayout.stopRefresh();
						refreshLayout.setIsOkLoading(false);
					}
				});
		mQueue.add(request);
	}

	/**
	 * Same request as getListFromPage but with an explicit page, so a loop can ask for several
	 * pages without changing currentPage.
	 */
	protected void getListForCirculation(Response.Listener voListener, int page) {
		String url = ServerManager.getTaskListURL;
		FastJsonRequest<GetTaskListResponse> request = new FastJsonRequest<GetTaskListResponse>(
				url, GetTaskListResponse.class,
				ServerManager.getTaskListByPageAndState(curState, page),
				voListener, new Response.ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError error) {
						toastShort("获取任务记录失败");
						refreshLayout.stopRefresh();
						refreshLayout.setIsOkLoading(false);
					}
				});
		mQueue.add(request);
	}

	protected void setSpannableString(TextView tv, String time) {
		final String strSubmitTime = "提交时间：";
		SpannableString ss = new SpannableString(strSubmitTime + time);

		// The time text is one sp larger than the dimension, e.g. 14sp becomes 15sp, then
		// converted back to pixels for the span.
		int timeSP = GalteTo.px2sp(iRes, iRes
				.getDimensionPixelOffset(R.dimen.textsize_task_auditing_renwuzhouqi)) + 1;

		// Both spans cover only the time after the label, from the label's length to the end of
		// the text.
		int strS = strSubmitTime.length();
		int strE = ss.length();
		ss.setSpan(new AbsoluteSizeSpan(GalteTo.sp2px(iRes, timeSP)), strS, strE, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
		ss.setSpan(new ForegroundColorSpan(iRes.getColor(R.color.orange_receive_num)), strS,
				strE, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
		tv.setText(ss);
	}

	/**
	 * Records the position and shows a confirm popup at the bottom. The popup is
	 * full width and SCH >> 1 high, e.g. 1280 gives 640.
	 */
	protected void abandonTask(int position) {
		// Saved for listRemove; the abandon request itself uses the task captured below.
		clickedPosition = position;
		View contentView = iLayInflater.inflate(R.layout.pop_give_up, null);
		// The final true makes the popup focusable, so it can receive the back key handled further
		// down.
		final PopupWindow mPopup = new PopupWindow(contentView, ViewGroup.LayoutParams.MATCH_PARENT,
				SCH >> 1, true);
		mPopup.setAnimationStyle(R.style.anim_pop);  
		mPopup.setFocusable(true);
		mPopup.setOutsideTouchable(false);
		TextView tvPopTitle = (TextView) contentView
				.findViewById(R.id.tvPopTitle);
		// Looked up when the popup opens, so the title and the request both refer to the task at
		// that position then.
		final Task task = listDatas.get(position);
		tvPopTitle.setText(task.getTaskDef().getName());
		contentView.findViewById(R.id.sure).setOnClickListener(
				new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						mPopup.dismiss();
						giveUpTask();
					}

					private void giveUpTask() {
						String url = ServerManager.abandonTask;
						FastJsonRequest<ServerResponse> request = new FastJsonRequest<ServerResponse>(
								url,
								ServerResponse.class,
								ServerManager.getAbandonTaskParamMap(task
										.getId()),
								new Response.Listener<ServerResponse>() {
									@Override
									public void onResponse(
											ServerResponse response) {
										if (response.isSuccessful()) {
											toastShort("放弃任务成功");
											// The abandoned task itself is removed, wherever it is
											// in the list when this response arrives.
											listDatas.remove(task);
											lvAdapter.notifyDataSetChanged();
										} else {
											toastShort("放弃任务失败"
													+ response.getMsg());
											DebugUtil.DebugE(response.getMsg());
										}
									}
								}, new Response.ErrorListener() {
									@Override
									public void onErrorResponse(
											VolleyError error) {
										toastShort("放弃任务失败");
									}
								});
						mQueue.add(request);
					}

				});
		contentView.findViewById(R.id.popDismiss).setOnClickListener(
				new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						mPopup.dismiss();
					}
				});
	
		// The content view must be focusable in touch mode for its key listener to receive the
		// back key.
		contentView.setFocusable(true);
		contentView.setFocusableInTouchMode(true);
		contentView.setOnKeyListener(new View.OnKeyListener() {

			@Override
			public boolean onKey(View v, int keyCode, KeyEvent event) {
				if (keyCode == KeyEvent.KEYCODE_BACK) {
					mPopup.dismiss();
				}
				// Returning false leaves the back event unconsumed after dismissing.
				return false;
			}
		});
		mPopup.showAtLocation(fragActivity.getWindow().getDecorView(),
				Gravity.BOTTOM, 0, 0);
	}

	protected void listRemove() {
		// List.remove(int) removes by index, so clickedPosition must still point at the intended
		// task when this runs.
		listDatas.remove(clickedPosition);
		lvAdapter.notifyDataSetChanged();
	}

	protected void refresh() {
		// Swiping is turned off while the page-one reload runs.
		refreshLayout.setEnabled(false);
		getListHome();
	}

	@Override
	protected void refreshFromNetwork() {
		// The scroll offset is read before the list is cleared, so the view can be moved back by
		// that distance afterward.
		int lvScrollY = GalteTo.getLVScrollY(lv);
		listDatas.clear();
		// One request is sent per page already loaded, e.g. currentPage 3 sends pages 1, 2 and 3,
		// and voListener appends each reply as it arrives.
		for (int i = 0; i < currentPage; i++) {
			getListForCirculation(voListener, i + 1);
		}
		// Notified right after clearing and before any reply, so the list shows empty until pages
		// return.
		lvAdapter.notifyDataSetChanged();
		lv.smoothScrollBy(lvScrollY, 300);
	}

}
