/*
 * Shows tasks still under way as rows on one task tab, with each task's reward and remaining time.
 * onCreate puts the row adapter and the "ing" state key into inherited fields. It also registers a
 * receiver that refreshes the list when a task-changed notification arrives, and onDestroy
 * unregisters it. Tapping a row opens the submit screen for a result. Submit and abandon result
 * codes that reach onResult remove an entry through listRemove.
 */
package com.velriria.letwee.fragment;

import android.annotation.SuppressLint;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.volley.toolbox.ImageLoader;
import com.velriria.letwee.R;
import com.velriria.letwee.activity.SubmitTaskActivity_;
import com.velriria.letwee.configs.Keys;
import com.velriria.letwee.constants.NotificationActions;
import com.velriria.letwee.net.ServerManager;
import com.velriria.letwee.net.volley.MyImageLoader;
import com.velriria.letwee.vo.Task;
import com.velriria.letwee.vo.TaskDef;

import org.androidannotations.annotations.EFragment;

@SuppressLint("InflateParams")
@EFragment
public class TaskStateIngFragment extends TaskPatternFragment {

	private BroadcastReceiver notificationReceiver;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		lvAdapter = new TaskUnderWayAdapter();
		curState = ServerManager.curStateIng;

		IntentFilter intentFilter4Notification = new IntentFilter();
		intentFilter4Notification.addAction(NotificationActions.BROADCAST_ACTION);
		// The receiver takes only NotificationActions.BROADCAST_ACTION and calls refresh only when
		// the ACTION_KEY extra equals TASK_CHANGED; a missing extra is null, the equals test
		// fails, and nothing happens.
		getActivity().registerReceiver(notificationReceiver = new BroadcastReceiver() {
			@Override
			public void onReceive(Context context, Intent intent) {
				String action = intent.getStringExtra(NotificationActions.ACTION_KEY);

				if (NotificationActions.TASK_CHANGED.equals(action)) {
					refresh();
				}
			}
		}, intentFilter4Notification);
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// Unregistering on the same activity pairs with the registration in onCreate. Without it
		// the activity keeps the receiver after this fragment is destroyed, and refresh could run
		// on a dead fragment.
		getActivity().unregisterReceiver(notificationReceiver);
	}

	/**
	 * TasksFragment.onResult forwards the submit and abandon codes here. Either code leads to
	 * listRemove, and any other code leaves the list alone.
	 */
	public void onResult(int resultCode) {
		if (Keys.retIngSubmit == resultCode || Keys.retIngAbandon == resultCode) {
			listRemove();
		}
	}

	/**
	 * Unlike the other task pages, these rows have no give-up button; the whole row and
	 * vToActivity both lead to the submit screen.
	 */
	private class TaskUnderWayAdapter extends TaskStateAdapter {
		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {
			ViewHolder holder;
			// Inflation and view lookups run only for a fresh row; a recycled row returns its
			// holder from the tag.
			if (convertView == null) {
				holder = new ViewHolder();
				convertView = iLayInflater.inflate(R.layout.child_task_ing, null);
				holder.icon = (ImageView) convertView.findViewById(R.id.icon);
				holder.tvTitle = (TextView) convertView.findViewById(R.id.tvTitle);
				holder.tvDescription = (TextView) convertView.findViewById(R.id.tvDescription);
				holder.tvPeriod = (TextView) convertView.findViewById(R.id.tvPeriod);
				holder.tvReward = (TextView) convertView.findViewById(R.id.tvReward);
				holder.tvRemainderTime = (TextView) convertView.findViewById(R.id.tvRemainderTime);
				holder.vToActivity = convertView.findViewById(R.id.vToActivity);
				convertView.setTag(holder);

				setIconSize(holder.icon);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}

			Task vo = listDatas.get(position);
			TaskDef taskDef = vo.getTaskDef();

			holder.tvTitle.setText(taskDef.getName());
			holder.tvDescription.setText(taskDef.getOwnerName());
			holder.tvPeriod.setText(taskDef.getTimeLimit());
			holder.tvReward.setText(taskDef.getInstanceReward());
			// The remaining time comes ready-formatted from the task, so this row shows whatever
			// string getRemainingTimeStr builds.
			holder.tvRemainderTime.setText(vo.getRemainingTimeStr());

			// The launcher icon is shown both while loading and on failure.
			ImageLoader.ImageListener listener = ImageLoader.getImageListener(holder.icon, R.drawable.ic_launcher, R.drawable.ic_launcher);
			// A recycled row's earlier icon request must not land in it.
			if (holder.iconContainer != null) {
				holder.iconContainer.cancelRequest();
			}
			holder.iconContainer = MyImageLoader.getImageLoader().get(taskDef.getIcon(), listener);

			View.OnClickListener toSubmitListener = new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					clickedPosition = position; // 1.activity 回会退后获取位置 2.不然修改,放弃后的刷新不能用
					// Started for a result with Keys.reqIng, and the same code also goes in as the
					// exReqCode extra for the submit screen to read. The listener is rebuilt on
					// each bind because it captures position.
					SubmitTaskActivity_.intent(fragActivity).extra(Keys.exTask, listDatas.get(position))
							.extra(Keys.exReqCode, Keys.reqIng).startForResult(Keys.reqIng);
					fragActivity.overridePendingTransition(R.anim.in_from_bottom, R.anim.out_fade);
				}
			};
			holder.vToActivity.setOnClickListener(toSubmitListener);
			convertView.setOnClickListener(toSubmitListener);

			return convertView;
		}

		public final class ViewHolder {
			public ImageView icon;
			public ImageLoader.ImageContainer iconContainer;
			public TextView tvTitle;
			public TextView tvDescription;
			public TextView tvRemainderTime;
			public TextView tvPeriod;
			public TextView tvReward;
			public View vToActivity;
		}
	}
}
