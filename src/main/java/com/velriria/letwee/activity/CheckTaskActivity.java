/*
 * Reuses the task reading screen and clears the inherited editEnable flag after the parent's own
 * setup runs.
 */
package com.velriria.letwee.activity;

import android.os.Bundle;

import com.velriria.letwee.R;

import org.androidannotations.annotations.EActivity;

@EActivity(R.layout.activity_check_task)
public class CheckTaskActivity extends ReadTaskActivity{

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		editEnable =false;
	}
}
