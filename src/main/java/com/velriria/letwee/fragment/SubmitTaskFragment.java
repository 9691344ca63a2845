/*
 * Shows the screen for submitting a task and lets the user leave it. The submit button and the
 * back button both broadcast the same fragment-switch intent carrying the task-audit fragment id,
 * so the host's receiver moves to that screen. The host activity must be both a MainActivity and a
 * BaseActivity, or the casts in onCreateView throw.
 */
package com.velriria.letwee.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageButton;

import com.velriria.letwee.MainActivity;
import com.velriria.letwee.R;
import com.velriria.letwee.activity.BaseActivity;
import com.velriria.letwee.utils.ToastUtil;
import com.velriria.letwee.constants.FragmentConsts;

/**
 * 任务。
 */

public class SubmitTaskFragment extends BaseFragment {

	private Button btnSignNow;
	private Button btnSubmit;
	private ImageButton btnBack;
	
	private MainActivity mainActivity;
	
	private ToastUtil toastUtil;
	
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.submit_task_for_audit_layout, null);
		
		mainActivity = (MainActivity) getActivity();
		toastUtil = new ToastUtil(getActivity());
		// The fragment reuses the activity's queue instead of creating its own, although nothing
		// in this fragment sends a request.
		mQueue = ((BaseActivity) getActivity()).mQueue;//获取请求队列

		btnBack = (ImageButton) view.findViewById(R.id.btnBack);

		btnSubmit  = (Button) view.findViewById(R.id.btnSubmit);
		btnSubmit.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				
				// Submitting sends no request here; it only asks the host to switch to the audit
				// screen, exactly as the back button does.
				Intent intent = new Intent("com.velriria.letwee.fragment.communication.RECEIVER");
				intent.putExtra("fragmentid", FragmentConsts.FragmentIdTaskAudit);
				getActivity().sendBroadcast(intent);
			}
		});
		
		btnBack.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				Intent intent = new Intent(
						"com.velriria.letwee.fragment.communication.RECEIVER");
				intent.putExtra("fragmentid",
						FragmentConsts.FragmentIdTaskAudit);
				getActivity().sendBroadcast(intent);
			}
		});
		

		return view;
	}

}
