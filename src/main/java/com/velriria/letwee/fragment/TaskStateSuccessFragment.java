/*
 * Shows tasks that passed review as rows on one task tab, with submit time and remark. onCreate
 * puts the row adapter and the success state key into inherited fields. The adapter binds each
 * Task from listDatas and loads its icon through the shared Volley loader. Tapping the row or the
 * details view opens the check screen for that task. createTempData can fill listDatas with local
 * sample tasks.
 */
package com.velriria.letwee.fragment;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.volley.toolbox.ImageLoader;
import com.velriria.letwee.R;
import com.velriria.letwee.activity.CheckTaskActivity_;
import com.velriria.letwee.configs.Keys;
import com.velriria.letwee.net.ServerManager;
import com.velriria.letwee.net.volley.MyImageLoader;
import com.velriria.letwee.vo.Task;
import com.velriria.letwee.vo.TaskDef;

import java.util.ArrayList;

import org.androidannotations.annotations.EFragment;

@SuppressLint("InflateParams")
@EFragment
public class TaskStateSuccessFragment extends TaskPatternFragment {

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		lvAdapter = new TaskRecordPassAdapter();
		curState = ServerManager.curStateSuccess;
	}

	/**
	 * Replaces listDatas with twenty identical sample tasks that share a name, time limit, reward
	 * and expiry time but have no icon or owner set.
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

	private class TaskRecordPassAdapter extends TaskStateAdapter {
		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {
			ViewHolder holder;
			// Views are inflated and looked up once per row view; a recycled row returns its
			// holder from the tag.
			if (convertView == null) {
				holder = new ViewHolder();

				convertView = iLayInflater.inflate(R.layout.child_task_success, null);
				holder.icon = (ImageView) convertView.findViewById(R.id.icon);
				holder.tvTitle = (TextView) convertView.findViewById(R.id.tvTitle);
				holder.tvDescription = (TextView) convertView.findViewById(R.id.tvDescription);
				holder.tvPeriod = (TextView) convertView.findViewById(R.id.tvPeriod);
				holder.tvSubmitTime = (TextView) convertView.findViewById(R.id.tvSubmitTime);
				holder.tvRemark = (TextView) convertView.findViewById(R.id.tvRemark);

				holder.vDetails = convertView.findViewById(R.id.vDetails);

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
			// The submit time is set as plain text here; the auditing and fail pages pass it to
			// setSpannableString.
			holder.tvSubmitTime.setText(vo.getSubmitTime());
			holder.tvRemark.setText(vo.getRemark());

			// The launcher icon covers both the loading and the failed-load state.
			ImageLoader.ImageListener listener = ImageLoader.getImageListener(holder.icon, R.drawable.ic_launcher, R.drawable.ic_launcher);
			// A recycled row's earlier icon request must not land in it.
			if (holder.iconContainer != null) {
				holder.iconContainer.cancelRequest();
			}
			holder.iconContainer = MyImageLoader.getImageLoader().get(taskDef.getIcon(), listener);

			// The listener is rebuilt on every bind so that it captures the current position. It
			// uses start(), not startForResult, so this page does not wait for a result code from
			// the check screen.
			View.OnClickListener toDetailListener = new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					clickedPosition = position;
					CheckTaskActivity_.intent(fragActivity).extra(Keys.exTask, listDatas.get(position)).start();
					fragActivity.overridePendingTransition(R.anim.in_from_bottom, R.anim.out_fade);
				}
			};
			holder.vDetails.setOnClickListener(toDetailListener);
			convertView.setOnClickListener(toDetailListener);

			return convertView;
		}

		public final class ViewHolder {
			public ImageView icon;
			public ImageLoader.ImageContainer iconContainer;
			public TextView tvTitle;
			public TextView tvDescription;
			public TextView tvSubmitTime;
			public TextView tvPeriod;
			public TextView tvRemark;
			View vDetails;
		}
	}
}
