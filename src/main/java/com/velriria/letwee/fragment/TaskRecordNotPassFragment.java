/*
 * Shows the tasks of the current task record that did not pass, loaded page by page from the
 * server, with each row giving name, submit time, fail reason and icon. Creating the view wires
 * the tab buttons, list and refresh layout, then actived() clears the list and asks for the first
 * page with the current time as timestamp. Pull-to-refresh repeats that first-page load, and
 * pull-up loading calls NextTaskList with lastUpdateTimestamp from the previous response. Both
 * loaders queue a Volley POST from a new thread; their callbacks replace or extend listDatas,
 * which the adapter reads, and allow further loading only after a full page.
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

public class TaskRecordNotPassFragment extends BaseFragment{

	private MainActivity mainActivity;
	private Button btnUnderWay;
	private TextView textViewTitle;
	private Button btnAudit;
	private Button btnPass;
	private Button btnNotPass;
	private ImageButton btnBack;
	private ListView listView;
	private BaseAdapter listViewAdapter;
	/**
	 * Rows the adapter shows: replaced by a first-page response, extended by next-page responses,
	 * and cleared by refresh and actived().
	 */
	private List<Task> listDatas;
	private ToastUtil toastUtil;
	
	private MyRefreshLayout mRefreshLayout;
	/**
	 * Paging cursor sent with the next-page request; it is copied from each successful response
	 * and reset to 0 by actived().
	 */
	private long lastUpdateTimestamp = 0;
	 /**
	  * Passed to MyRefreshLayout's stopRefresh and setLoading calls, including those made from the
	  * background loader thread.
	  */
	 private Handler handler = new Handler();
	 
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		 View fragmentView = inflater.inflate(R.layout.task_record_notpass_layout, null);	
		 mainActivity=(MainActivity)getActivity();
		 toastUtil=new ToastUtil(getActivity());
		 // Requests from both loaders go into the activity's shared Volley queue.
		 mQueue=((BaseActivity)getActivity()).mQueue;
		 listDatas=new ArrayList<Task>();
		 
		btnBack=(ImageButton)fragmentView.findViewById(R.id.btnBack);
		 textViewTitle=(TextView)fragmentView.findViewById(R.id.textViewTitle);
		 // getTaskName is called on LeTweeApp's currentTaskRecord, so that record must be set
		 // before this view is created; the loaders read its task definition id the same way.
		 textViewTitle.setText(LeTweeApp.getInstance().currentTaskRecord.getTaskName());
		 
		 btnUnderWay=(Button)fragmentView.findViewById(R.id.btnUnderWay);
	
		 btnAudit=(Button)fragmentView.findViewById(R.id.btnAudit);
		 btnPass=(Button)fragmentView.findViewById(R.id.btnPass);
		 btnNotPass=(Button)fragmentView.findViewById(R.id.btnNotPass);
		 
		
		 btnUnderWay.setOnClickListener(viewClickListener);

		 btnAudit.setOnClickListener(viewClickListener);
		 btnPass.setOnClickListener(viewClickListener);
		 btnNotPass.setOnClickListener(viewClickListener);
		 btnBack.setOnClickListener(viewClickListener);
		 
		 listView=(ListView)fragmentView.findViewById(R.id.taskRecordList);
		 
		 listViewAdapter=new TaskRecordNotPassAdapter();
		 listView.setAdapter(listViewAdapter);
			
			//下拉刷新
			mRefreshLayout =(MyRefreshLayout) fragmentView.findViewById(R.id.refreshLayout);
			//默认不可上拉加载
			mRefreshLayout.setIsOkLoading(false);
			// Refresh clears the rows before requesting, so stale rows vanish while the first page
			// loads again.
			mRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
			    
			    @Override
			    public void onRefresh() {
			    	//刷新时禁用，防止重复刷新
			        mRefreshLayout.setEnabled(false);
			        listDatas.clear();
			        listViewAdapter.notifyDataSetChanged();
			        // The current time is the timestamp for a first page, as in actived();
			        // lastUpdateTimestamp is not reset here but is overwritten by a successful
			        // response.
			        getTaskList(System.currentTimeMillis());
			    }
			});
			
			//上拉加载更多
			mRefreshLayout.setOnLoadListener(new MyRefreshLayout.OnLoadListener() {
			  
			    @Override
			    public void onLoad() {
			    	// Continues from the cursor saved by the last successful response.
			    	NextTaskList(lastUpdateTimestamp);
			    }
			});
			
			listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
				@Override
				public void onItemClick(AdapterView<?> parent, View view,
						int position, long id) {
					// 由当前Fragment发送一个广播
					Intent intent = new Intent("com.velriria.letwee.fragment.communication.RECEIVER");
					intent.putExtra("fragmentid", FragmentConsts.FragmentIdSubmitTaskForNotPass);
					// The chosen task is stored on the app instance before broadcasting, so
					// whatever handles the broadcast can read it from there.
					LeTweeApp.getInstance().currentTask=listDatas.get(position);
					getActivity().sendBroadcast(intent);
					
				}
			});
		 // Runs after the adapter is set, because actived() notifies it before starting the first
		 // load.
		 this.actived();
		return fragmentView;
	}
	
	
	  /**
	   * Loads the first page of failed-state tasks before the given timestamp and replaces the
	   * rows with it; the request is built and queued on a new thread, and Volley delivers the
	   * callbacks.
	   */
	  private void getTaskList(final long timestamp){
			new Thread(new Runnable() {
				@Override
				public void run() {
					try {
							String url=ServerManager.getTaskListByPageURL;
							//创建一个post
							FastJsonRequest<GetTaskListResponse> taskListRequest=
									new FastJsonRequest<GetTaskListResponse>(Request.Method.POST,
											url,GetTaskListResponse.class,ServerManager.getTaskListByPage(LeTweeApp.getInstance().currentTaskRecord.getTaskDefId(), ServerManager.curStateFail, timestamp, DisplayUtil.PageSize),
									new Response.Listener<GetTaskListResponse>() {
										@Override
										public void onResponse(GetTaskListResponse response) {
											toastUtil.cancel();
											// A correct response with an empty or null list
											// changes neither the rows, the cursor nor the loading
											// flag; only the refresh spinner stops.
											if(response.isCorrect()){
												if(response.getList()!=null&&response.getList().size()>0){	
													// Swapping the field's reference works because the
													// adapter reads listDatas on every call; later next
													// pages are appended to this response list.
													listDatas=response.getList();
												  
												  // Only a full page suggests more data: with a page
												  // size of 10, say, 10 tasks keep pull-up loading on,
												  // while 7 mean the last page and turn it off.
												  if (  listDatas!=null&&  listDatas.size()==DisplayUtil.PageSize) {
													   mRefreshLayout.setIsOkLoading(true);
												  }else{
													   mRefreshLayout.setIsOkLoading(false);
												  }
												  
												  lastUpdateTimestamp = response.getLastUpdateTimestamp();
												  listViewAdapter.notifyDataSetChanged();
												}
											}
											else{
												 listViewAdapter.notifyDataSetChanged();
												 mRefreshLayout.setIsOkLoading(false);
												 ToastUtil.showLongToast(mainActivity, "获取任务记录失败,"+response.getMsg());
												    DebugUtil.DebugE(response.getMsg());
											}
											// The refresh spinner is stopped for both correct and
											// incorrect responses.
											mRefreshLayout.stopRefresh( handler);	
										}
									}, new Response.ErrorListener() {
										@Override
										public void onErrorResponse(VolleyError error) {
											toastUtil.cancel();
											ToastUtil.showLongToast(mainActivity, "获取任务记录失败");
											 mRefreshLayout.stopRefresh( handler);	
											 mRefreshLayout.setIsOkLoading(false);
										}
									});								
							//把数据加到消息队列中
							mQueue.add(taskListRequest);
							// The busy toast shown here is cancelled first thing in either
							// callback.
							toastUtil.showBusy();
					} catch (Exception e) {
					}	
				}
			}).start();	
		}
	/**
	 * Loads the page after the given cursor and appends it to the rows, using the same request and
	 * page size as the first-page load.
	 */
	private void NextTaskList(final long timestamp){
			new Thread(new Runnable() {
				
				@Override
				public void run() {
					try {
						// The loading indicator is switched on and the thread waits 600 ms before
						// the request is even built.
						mRefreshLayout.setLoading( handler, true);
						Thread.sleep(600);
						String url=ServerManager.getTaskListByPageURL;
						//创建一个post
						FastJsonRequest<GetTaskListResponse> taskListRequest=
								new FastJsonRequest<GetTaskListResponse>(Request.Method.POST,
										url,GetTaskListResponse.class,ServerManager.getTaskListByPage(LeTweeApp.getInstance().currentTaskRecord.getTaskDefId(), ServerManager.curStateFail, timestamp, DisplayUtil.PageSize),
								new Response.Listener<GetTaskListResponse>() {
									@Override
									public void onResponse(GetTaskListResponse response) {
										toastUtil.cancel();
										if(response.isCorrect()){
											List<Task> pdata=response.getList();
											// The flag is set before checking for an empty list,
											// so a null or short page turns pull-up loading off.
											if (pdata!=null&&pdata.size()==DisplayUtil.PageSize) {
												   mRefreshLayout.setIsOkLoading(true);
											  }else{
												   mRefreshLayout.setIsOkLoading(false);
											  }		
									          if (pdata!=null&&pdata.size()>0) {
												  // Appends rather than replaces, keeping earlier
												  // pages above the new rows.
												  listDatas.addAll(pdata);
											  }
											   // The cursor is updated even when the page came back
											   // empty.
											   lastUpdateTimestamp = response.getLastUpdateTimestamp();
									           listViewAdapter.notifyDataSetChanged();
											}else{
												 listViewAdapter.notifyDataSetChanged();
												 mRefreshLayout.setIsOkLoading(false);
												 ToastUtil.showLongToast(mainActivity, "获取任务记录失败,"+response.getMsg());
												    DebugUtil.DebugE(response.getMsg());
											}
											// The loading indicator is turned off for both correct
											// and incorrect responses.
											mRefreshLayout.setLoading( handler, false);									
									}
								}, new Response.ErrorListener() {
									@Override
									public void onErrorResponse(VolleyError error) {
										toastUtil.cancel();
										ToastUtil.showLongToast(mainActivity, "获取任务记录失败");
										 // On a network error the refresh spinner is stopped and
										 // further pull-up loading is turned off.
										 mRefreshLayout.stopRefresh( handler);	
										 mRefreshLayout.setIsOkLoading(false);
									}
								});								
						//把数据加到消息队列中
						mQueue.add(taskListRequest);
						toastUtil.showBusy();
				} catch (Exception e) {
				}	
				}
			}).start();	
		}
	@Override
	public void actived(){
			 // Resets rows and cursor, then reloads the first page, giving the same state as a
			 // fresh pull-to-refresh.
			 listDatas.clear();
			 listViewAdapter.notifyDataSetChanged();
			 lastUpdateTimestamp = 0 ;
			getTaskList(System.currentTimeMillis());
	};
	/**
	 * Fills listDatas with 20 local sample tasks carrying fixed name, time limit, reward and
	 * expire time, without any server request.
	 */
	private void createTempData(){
		listDatas=new ArrayList<Task>();
		for(int i=0;i<20;i++){
			Task taskVo=new Task();
			taskVo.getTaskDef().setName("洽谈“乐推”");
			taskVo.getTaskDef().setTimeLimit("8");
			taskVo.getTaskDef().setInstanceReward("80");
			taskVo.getTaskDef().setExpireTime("08:22");
			listDatas.add(taskVo);
		}
	}
	@Override
    protected void viewClick(View v)
    {

		// The base class handles the click first, before the target fragment id is chosen.
		super.viewClick(v);
		//由当前Fragment发送一个广播
   		Intent intent=new Intent("com.velriria.letwee.fragment.communication.RECEIVER");
        // Each tab button sends the same broadcast action, differing only in the fragmentid extra
        // naming the fragment to show.
        switch (v.getId()) 
        {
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
         		   intent.putExtra("fragmentid", FragmentConsts.FragmentIdTaskPass);
    			   getActivity().sendBroadcast(intent);
           break;
        case R.id.btnNotPass:
    		   intent.putExtra("fragmentid",FragmentConsts.FragmentIdTaskNotPass);
    		
        default:
           break;
       }
      }
	
	/**
	 * Caches a row's views and its current icon request so a recycled row can cancel that request.
	 */
	public final class ViewHolder{
		public ImageView imageViewTaskIcon;
		public TextView textViewTaskName;
		public TextView textViewCommitTime;
		public TextView textViewFailReson;
		public ImageLoader.ImageContainer imageContainer;
	}
	/**
	 * Reads listDatas directly by position; getCount returns 0 while the list is null.
	 */
	private class TaskRecordNotPassAdapter extends BaseAdapter{
		@Override
		public int getCount() {
			return listDatas==null?0:listDatas.size();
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
		  // New rows are inflated and their views stored in a holder tag; recycled rows reuse the
		  // holder and skip the lookups.
		  if (convertView==null) {			  
			  holder=new ViewHolder();
			  convertView=LayoutInflater.from(TaskRecordNotPassFragment.this.getActivity()).inflate(
						R.layout.task_record_notpass_item_layout, null);
			  holder.imageViewTaskIcon=(ImageView)convertView.findViewById(R.id.imageViewTaskIcon);
			  holder.textViewTaskName=(TextView)convertView.findViewById(R.id.textViewTaskName);
			  holder.textViewCommitTime=(TextView)convertView.findViewById(R.id.textViewCommitTime);
			  holder.textViewFailReson=(TextView)convertView.findViewById(R.id.textViewFailReson);
			  convertView.setTag(holder); 
		  }else {            
               holder = (ViewHolder)convertView.getTag();            
          }     
		  // Text fields are set on every call, so a recycled row never shows an earlier task's
		  // values.
		  Task vo=listDatas.get(position);
		  holder.textViewTaskName.setText(vo.getTaskDef().getName());
		  holder.textViewCommitTime.setText("提交时间:"+vo.getSubmitTime());
		  holder.textViewFailReson.setText("未通过原因:"+vo.getRemark());
		  String url = vo.getTaskDef().getIcon();
		  // Retrieves an image specified by the URL, displays it in the UI.
		  ImageLoader.ImageListener listener = ImageLoader.getImageListener(holder.imageViewTaskIcon,R.drawable.ic_launcher,R.drawable.ic_launcher);
		  // The launcher icon shows while the image loads and also when loading fails. A recycled
		  // row cancels its earlier request and gets a new listener, so it displays this position's icon.
		  if (holder.imageContainer!=null) {
			  holder.imageContainer.cancelRequest();
		  }
		  // The container is kept so the next reuse of this row can cancel the request.
		  holder.imageContainer=MyImageLoader.getImageLoader().get(url, listener);
		  return convertView;
		}	
	}	
}
