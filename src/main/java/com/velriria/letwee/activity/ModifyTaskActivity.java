/*
 * Reuses the task-submission screen unchanged, with a modify-task layout.
 */
package com.velriria.letwee.activity;

import com.velriria.letwee.R;

import org.androidannotations.annotations.EActivity;

@EActivity(R.layout.activity_modify_task)
public class ModifyTaskActivity extends OperateTaskActivity { }
