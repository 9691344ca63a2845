/*
 * Server reply wrapping a single TaskDef on top of the ServerResponse base.
 */
package com.velriria.letwee.vo;

public class TaskDefResponse extends ServerResponse {
	private TaskDef taskDef;

	public TaskDef getTaskDef() {
		return taskDef;
	}

	public void setTaskDef(TaskDef taskDef) {
		this.taskDef = taskDef;
	}
	
}
