/*
 * Renders the detail screen for the app's current task: a header with icon, name, period, reward,
 * end time and remaining count, followed by rows built in code for each check item. onCreateView
 * binds the views and wires the back button, then calls actived, which runs initTaskViewInfo. That
 * method clears both item lists and the row container before rebuilding, so it can run again on
 * the same view. Check items are split by type into picture rows and text rows, each group headed
 * by a title bar, and getTask fetches the task over Volley and runs the same rebuild on a correct
 * reply.
 */
package com.velriria.letwee.fragment;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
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
import com.velriria.letwee.utils.DisplayUtil;
import com.velriria.letwee.utils.ToastUtil;
import com.velriria.letwee.vo.CheckItem;
import com.velriria.letwee.vo.GetTaskResponse;
import com.velriria.letwee.vo.Task;
import com.velriria.letwee.constants.FragmentConsts;

import java.util.ArrayList;

public class AwardToTheAccountFragment extends BaseFragment{
	private MainActivity mainActivity;
	private ToastUtil toastUtil;
	private ImageButton btnBack;
	private ImageView imageViewTaskIcon;
	private TextView textViewTaskName;
	private TextView textViewPeriod;
	private TextView textViewAward;
	private TextView textViewRemainTime;
	private TextView textViewRemainAmount;
	
	private LinearLayout LlParent;
	
	/**
	 * Text-type check items of the current task, refilled on each rebuild; each one gets the
	 * TextView showing its content attached through setObj.
	 */
	private ArrayList<CheckItem> itemsText = new ArrayList<CheckItem>();
	/**
	 * Picture-type check items of the current task, refilled on each rebuild and rendered before
	 * the text items.
	 */
	private ArrayList<CheckItem> itemsPic = new ArrayList<CheckItem>();
	
	private Task task;
	private CheckItem currentCheckItem;
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View root = inflater.inflate(R.layout.award_to_the_account_layout,
				null);
		mainActivity = (MainActivity) getActivity();
		toastUtil = new ToastUtil(getActivity());
		// Takes the request queue from the hosting activity, which must be a BaseActivity (and a
		// MainActivity, per the cast above), so getTask's request runs on the activity's queue.
		mQueue = ((BaseActivity) getActivity()).mQueue;
		
		btnBack = (ImageButton) root.findViewById(R.id.btnBack);
		imageViewTaskIcon = (ImageView) root.findViewById(R.id.imageViewTaskIcon);
		textViewTaskName = (TextView) root.findViewById(R.id.textViewTaskName);
		textViewPeriod = (TextView) root.findViewById(R.id.textViewPeriod);
		textViewAward = (TextView) root.findViewById(R.id.textViewAward);
		textViewRemainTime = (TextView) root.findViewById(R.id.textViewRemainTime);
		textViewRemainAmount = (TextView) root.findViewById(R.id.textViewRemainAmount);
		LlParent = (LinearLayout) root.findViewById(R.id.LlParent);
		
		btnBack.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Navigation is not done here: the button broadcasts the FragmentIdTaskPass id
				// under the shared communication action, and whatever receives that action picks
				// the next fragment.
				Intent intent = new Intent("com.velriria.letwee.fragment.communication.RECEIVER");
				intent.putExtra("fragmentid", FragmentConsts.FragmentIdTaskPass);
				getActivity().sendBroadcast(intent);
			}
		});
		// Fills the views at once, so the screen shows the current task as soon as it is created.
		actived();
		return root;
	}

	@Override
	public void actived() {
		initTaskViewInfo();  
	}
	
	private void initTaskViewInfo(){
		// Both lists and the container are emptied first; without this a second call from actived
		// or getTask would append every row again below the old ones.
		itemsPic.clear();
		itemsText.clear();
		LlParent.removeAllViews();
		// Read from the app object on each call, so the header reflects whichever task is current
		// at the moment of the rebuild.
		task = mApp.currentTask;
		// ic_launcher shows while the icon loads and stays if the load fails.
		ImageLoader.ImageListener listener = ImageLoader.getImageListener(imageViewTaskIcon, R.drawable.ic_launcher,R.drawable.ic_launcher);
        MyImageLoader.getImageLoader().get(task.getTaskDef().getIcon(), listener);
		
		textViewTaskName.setText(task.getTaskDef().getName());
		textViewPeriod.setText("任务周期:"+task.getTaskDef().getTimeLimit()+"小时");//执行周期
		textViewAward.setText(getString(R.string.jiazhi)+":"+task.getTaskDef().getInstanceReward()+"RMB");
		// The end time string is shown exactly as the task returns it, with no formatting.
		textViewRemainTime.setText(task.getEndTime());//剩余时间
		textViewRemainAmount.setText("剩余"+task.getTaskDef().getRemainingInstanceCount()+"份");//数量
		
		// A type of "0" sends an item to the picture list and "1" to the text list; a type such as
		// "2" matches neither test and produces no row. Order within each list follows
		// getCheckItems.
		for(CheckItem item : task.getCheckItems()){
			if("0".endsWith(item.getType())){
				itemsPic.add(item);
			}
			if("1".endsWith(item.getType())){
				itemsText.add(item);
			}
		}
		
		// Picture group: a grey title bar, then for each item a row with its title on the left, a
		// 20dp image button on the right and a 1dp divider below; the whole group, title included,
		// is skipped when there are no picture items.
		if(itemsPic.size()>0){
			LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,LinearLayout.LayoutParams.WRAP_CONTENT);
			LinearLayout llLayout = new LinearLayout(mainActivity);
			llLayout.setLayoutParams(lp);
			llLayout.setOrientation(LinearLayout.HORIZONTAL);
			llLayout.setBackgroundColor(Color.argb(255, 245, 246, 248));
			
			LinearLayout.LayoutParams lp1 = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,LinearLayout.LayoutParams.WRAP_CONTENT);
			TextView textView = new TextView(mainActivity);
			textView.setLayoutParams(lp1);
			textView.setTextColor(Color.argb(255, 0, 0, 0));
			textView.setPadding(DisplayUtil.dip2px(mainActivity, 5), DisplayUtil.dip2px(mainActivity, 3), DisplayUtil.dip2px(mainActivity, 5), DisplayUtil.dip2px(mainActivity, 3));
			textView.setSingleLine();
			textView.setTextSize(18f);
			textView.setText("上传图片");
			llLayout.addView(textView);
			LlParent.addView(llLayout);
			
			for(CheckItem item: itemsPic){
				LinearLayout.LayoutParams lp2 = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,LinearLayout.LayoutParams.WRAP_CONTENT);
				lp2.topMargin = DisplayUtil.dip2px(mainActivity, 10);
				RelativeLayout rLayout = new RelativeLayout(mainActivity);
				rLayout.setLayoutParams(lp2);
				rLayout.setPadding(DisplayUtil.dip2px(mainActivity, 5), DisplayUtil.dip2px(mainActivity, 5), DisplayUtil.dip2px(mainActivity, 5), DisplayUtil.dip2px(mainActivity, 5));
				
				RelativeLayout.LayoutParams rlp = new RelativeLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,LinearLayout.LayoutParams.WRAP_CONTENT);
				TextView textView1 = new TextView(mainActivity);
				textView1.setLayoutParams(rlp);
				textView1.setTextColor(Color.argb(255, 106, 106, 106));
				textView1.setSingleLine();
				textView1.setTextSize(12f);
				textView1.setText(item.getTitle());
				rLayout.addView(textView1);
				
				RelativeLayout.LayoutParams rlp1 = new RelativeLayout.LayoutParams(DisplayUtil.dip2px(mainActivity, 20),DisplayUtil.dip2px(mainActivity, 20));
				rlp1.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
				ImageButton btn = new ImageButton(mainActivity);
				btn.setLayoutParams(rlp1);
				btn.setScaleType(ImageView.ScaleType.CENTER);
				btn.setContentDescription("上传按钮图片");
				btn.setImageDrawable(getResources().getDrawable(R.drawable.select_picture));
				// With non-empty content, the content string is loaded as an image URL into the
				// button; otherwise the select_picture image set above stays.
				if(!TextUtils.isEmpty(item.getContent())){
					ImageLoader.ImageListener imageListener = ImageLoader.getImageListener(btn,R.drawable.select_picture, R.drawable.select_picture);
					MyImageLoader.getImageLoader().get(item.getContent(), imageListener);
				}
				rLayout.addView(btn);
				LlParent.addView(rLayout);
				
				LinearLayout.LayoutParams lp3 = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,DisplayUtil.dip2px(mainActivity, 1));
				View aView = new View(mainActivity);
				aView.setLayoutParams(lp3);
				aView.setBackgroundResource(R.color.gray_line_divider);
				LlParent.addView(aView);
			}
		}
		
		// Built after the picture group, so text rows sit below picture rows; like that group,
		// nothing is added when the list is empty.
		if(itemsText.size()>0){
			LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,LinearLayout.LayoutParams.WRAP_CONTENT);
			LinearLayout llLayout = new LinearLayout(mainActivity);
			llLayout.setLayoutParams(lp);
			llLayout.setOrientation(LinearLayout.HORIZONTAL);
			llLayout.setBackgroundColor(Color.argb(255, 245, 246, 248));
			
			LinearLayout.LayoutParams lp1 = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,LinearLayout.LayoutParams.WRAP_CONTENT);
			TextView textView = new TextView(mainActivity);
			textView.setLayoutParams(lp1);
			textView.setTextColor(Color.argb(255, 0, 0, 0));
			textView.setPadding(DisplayUtil.dip2px(mainActivity, 5), DisplayUtil.dip2px(mainActivity, 3), DisplayUtil.dip2px(mainActivity, 5), DisplayUtil.dip2px(mainActivity, 3));
			textView.setSingleLine();
			textView.setTextSize(18f);
			textView.setText("开始填写");
			llLayout.addView(textView);
			LlParent.addView(llLayout);
			
			for(CheckItem item: itemsText){
				LinearLayout.LayoutParams lp2 = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,LinearLayout.LayoutParams.WRAP_CONTENT);
				LinearLayout rLayout = new LinearLayout(mainActivity);
				rLayout.setLayoutParams(lp2);
				rLayout.setPadding(DisplayUtil.dip2px(mainActivity, 5), DisplayUtil.dip2px(mainActivity, 5), DisplayUtil.dip2px(mainActivity, 5), DisplayUtil.dip2px(mainActivity, 5));
				rLayout.setOrientation(LinearLayout.HORIZONTAL);
				
				LinearLayout.LayoutParams rlp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,LinearLayout.LayoutParams.WRAP_CONTENT);
				TextView textView1 = new TextView(mainActivity);
				textView1.setLayoutParams(rlp);
				textView1.setTextColor(Color.argb(255, 106, 106, 106));
				textView1.setSingleLine();
				textView1.setTextSize(12f);
				textView1.setText(item.getTitle());
				rLayout.addView(textView1);
				
				LinearLayout.LayoutParams rlp1 = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,LinearLayout.LayoutParams.WRAP_CONTENT);
				// setMargins takes raw pixels, so this gap of 5 does not go through dip2px like
				// the other sizes and varies with screen density.
				rlp1.setMargins(5, 0, 0, 0);
				TextView textView2 = new TextView(mainActivity);
				textView2.setLayoutParams(rlp1);
				textView2.setBackgroundColor(Color.TRANSPARENT);
				textView2.setTextSize(14f);
				textView2.setTextColor(Color.argb(255, 0, 0, 0));
				// Empty content leaves the TextView blank rather than showing a placeholder.
				if(!TextUtils.isEmpty(item.getContent())){
					textView2.setText(item.getContent());
				}
				rLayout.addView(textView2);
				// Stores the content view on the item, so code holding the CheckItem can reach
				// this TextView after the row is built.
				item.setObj(textView2);
				LlParent.addView(rLayout);
				
				LinearLayout.LayoutParams lp3 = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,DisplayUtil.dip2px(mainActivity, 1));
				View aView = new View(mainActivity);
				aView.setLayoutParams(lp3);
				aView.setBackgroundResource(R.color.gray_line_divider);
				LlParent.addView(aView);
			}
		}
	}
	
	/**
	 * Posts the current task's id, wrapped by ServerManager.getTask, to getTaskURL and parses the
	 * reply as a GetTaskResponse. On a correct reply the screen is rebuilt from mApp.currentTask
	 * through initTaskViewInfo; the reply is read here only through isCorrect and getMsg. Both the
	 * success and error paths cancel the busy toast before showing any message.
	 */
	private void getTask(){
		String url = ServerManager.getTaskURL;
		FastJsonRequest<GetTaskResponse> getTaskRequest = new FastJsonRequest<GetTaskResponse>(Request.Method.POST,url,GetTaskResponse.class,
				ServerManager.getTask(LeTweeApp.getInstance().currentTask.getId()), new Response.Listener<GetTaskResponse>() {
					@Override
					public void onResponse(GetTaskResponse response) {
						//取消提示
						toastUtil.cancel();
						if(response.isCorrect()){
							initTaskViewInfo();
						}else {
							ToastUtil.showLongToast(mainActivity, "获取任务记录失败,"+ response.getMsg());
						}
					}
				}, new Response.ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError error) {
						//取消提示
						toastUtil.cancel();
						//统一提示请求网络出错
						ToastUtil.showLongToast(mainActivity, "获取任务记录失败");
					}
				});

		mQueue.add(getTaskRequest);
		// The busy toast is shown after queuing; Volley delivers its callbacks on the main thread
		// after this method returns, so their cancel follows this show.
		toastUtil.showBusy();
	}
}
