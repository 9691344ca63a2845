/*
 * Shows tasks in the auditing state as rows on one page of the task tabs. onCreate puts a row
 * adapter and the auditing state key into inherited fields. The adapter binds each Task from the
 * inherited listDatas to a row and loads its icon through the shared Volley image loader. Tapping
 * the row or its modify button opens the modify screen. The give-up button hands the row's
 * position to abandonTask.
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
import com.velriria.letwee.activity.ModifyTaskActivity_;
import com.velriria.letwee.configs.Keys;
import com.velriria.letwee.net.ServerManager;
import com.velriria.letwee.net.volley.MyImageLoader;
import com.velriria.letwee.vo.Task;
import com.velriria.letwee.vo.TaskDef;

import org.androidannotations.annotations.EFragment;

@SuppressLint("InflateParams")
@EFragment
public class TaskStateAuditingFragment extends TaskPatternFragment {

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Both inherited fields are set right after super.onCreate; the adapter and the state key
		// chosen here are all that make this page differ from the other task-state pages.
		lvAdapter = new TaskRecordAuditingAdapter();
		curState = ServerManager.curStateAuditing;
	}

	private class TaskRecordAuditingAdapter extends TaskStateAdapter {
		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {
			ViewHolder holder;
			// Only a fresh row is inflated and searched for its child views; a recycled row
			// carries its holder in the tag, so the lookups run once per row view and not on every
			// bind.
			if (convertView == null) {
				holder = new ViewHolder();
				convertView = iLayInflater.inflate(R.layout.child_task_auditing, null);
				holder.icon = (ImageView) convertView.findViewById(R.id.icon);
				holder.tvTitle = (TextView) convertView.findViewById(R.id.tvTitle);
				holder.tvDescription = (TextView) convertView.findViewById(R.id.tvDescription);
				holder.tvPeriod = (TextView) convertView.findViewById(R.id.tvPeriod);
				holder.tvSubmitTime = (TextView) convertView.findViewById(R.id.tvSubmitTime);
				holder.btnModify = convertView.findViewById(R.id.vModify);
				holder.btnGiveUp = convertView.findViewById(R.id.vGiveUp);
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
			setSpannableString(holder.tvSubmitTime, vo.getSubmitTime());

			// The launcher icon serves as both placeholder and error image, so a row shows it
			// while the icon loads and keeps it if the load fails.
			ImageLoader.ImageListener listener = ImageLoader.getImageListener(holder.icon, R.drawable.ic_launcher, R.drawable.ic_launcher);
			// A recycled row's earlier icon request must not land in it.
			if (holder.iconContainer != null) {
				holder.iconContainer.cancelRequest();
			}
			holder.iconContainer = MyImageLoader.getImageLoader().get(taskDef.getIcon(), listener);

			// A new listener is made on every bind because it captures position; a recycled row
			// would otherwise open its previous item. clickedPosition records which entry was
			// opened, and the task itself goes to the modify screen as the Keys.exTask extra.
			View.OnClickListener toModifyListener = new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					clickedPosition = position;
					ModifyTaskActivity_.intent(fragActivity).extra(Keys.exTask, listDatas.get(position)).start();
					fragActivity.overridePendingTransition(R.anim.in_from_bottom, R.anim.out_fade);
				}
			};
			holder.btnModify.setOnClickListener(toModifyListener);
			convertView.setOnClickListener(toModifyListener);

			holder.btnGiveUp.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					abandonTask(position);
				}
			});

			return convertView;
		}

		public final class ViewHolder {
			public ImageView icon;
			public ImageLoader.ImageContainer iconContainer;
			public TextView tvTitle;
			public TextView tvDescription;
			public TextView tvSubmitTime;
			public TextView tvPeriod;
			public View btnModify;
			public View btnGiveUp;
		}
	}
}
