/*
 * Shows tasks that failed review as rows on one task tab, with the task's remark in the
 * fail-reason field. onCreate puts the row adapter and the fail state key into inherited fields.
 * The adapter binds each Task from listDatas to a row and loads the icon through the shared Volley
 * loader. Tapping the row or its modify button opens the modify screen. Give-up passes the
 * position to abandonTask. onClick turns tab-button ids into a broadcast on Keys.actionMain that
 * names a target fragment.
 */
package com.velriria.letwee.fragment;

import android.annotation.SuppressLint;
import android.content.Intent;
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
import com.velriria.letwee.constants.FragmentConsts;

import org.androidannotations.annotations.EFragment;

@SuppressLint("InflateParams")
@EFragment
public class TaskStateFailFragment extends TaskPatternFragment {

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The adapter and state key are set after super.onCreate; they are what make this page
		// list failed tasks.
		lvAdapter = new TaskRecordNotPassAdapter();
		curState = ServerManager.curStateFail;
	}

	private class TaskRecordNotPassAdapter extends TaskStateAdapter {
		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {
			ViewHolder holder;
			// Views are inflated and looked up only for a new row; a recycled row gets its holder
			// back from the tag.
			if (convertView == null) {
				holder = new ViewHolder();

				convertView = iLayInflater.inflate(R.layout.child_task_fail, null);
				holder.icon = (ImageView) convertView.findViewById(R.id.icon);
				holder.tvTitle = (TextView) convertView.findViewById(R.id.tvTitle);
				holder.tvDescription = (TextView) convertView.findViewById(R.id.tvDescription);
				holder.tvPeriod = (TextView) convertView.findViewById(R.id.tvPeriod);
				holder.tvSubmitTime = (TextView) convertView.findViewById(R.id.tvSubmitTime);
				holder.tvFailReson = (TextView) convertView.findViewById(R.id.tvFailReason);
				holder.vModify = convertView.findViewById(R.id.vModify);
				holder.vGiveUp = convertView.findViewById(R.id.vGiveUp);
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
			// The fail reason is the task's remark; an empty remark leaves the field blank.
			holder.tvFailReson.setText(vo.getRemark());

			// The launcher icon is both the loading placeholder and the error image.
			ImageLoader.ImageListener listener = ImageLoader.getImageListener(holder.icon, R.drawable.ic_launcher, R.drawable.ic_launcher);
			// A recycled row's earlier icon request must not land in it.
			if (holder.iconContainer != null) {
				holder.iconContainer.cancelRequest();
			}
			holder.iconContainer = MyImageLoader.getImageLoader().get(taskDef.getIcon(), listener);

			setSpannableString(holder.tvSubmitTime, vo.getSubmitTime());

			// The listener is rebuilt on every bind so that it captures this bind's position;
			// clickedPosition records the item being modified. The row and the modify button share
			// one listener, so both open the same screen.
			View.OnClickListener modifyListener = new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					clickedPosition = position;
					ModifyTaskActivity_.intent(fragActivity).extra(Keys.exTask, listDatas.get(position)).start();
					fragActivity.overridePendingTransition(R.anim.in_from_bottom, R.anim.out_fade);
				}
			};
			holder.vModify.setOnClickListener(modifyListener);
			convertView.setOnClickListener(modifyListener);

			// Give-up also captures the bound position, so a recycled row acts on its current
			// item.
			holder.vGiveUp.setOnClickListener(new View.OnClickListener() {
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
			public TextView tvFailReson;
			public View vModify;
			public View vGiveUp;
		}
	}

	@Override
	public void onClick(View v) {
		Intent intent = new Intent(Keys.actionMain);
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
			intent.putExtra("fragmentid", FragmentConsts.FragmentIdTaskPass);
			getActivity().sendBroadcast(intent);
			break;
		case R.id.btnNotPass:
			intent.putExtra("fragmentid", FragmentConsts.FragmentIdTaskNotPass);
			break;
		// An unknown id sends nothing.
		default:
			break;
		}
	}

}
