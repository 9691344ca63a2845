package com.velriria.letwee.vo;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * One instance of a TaskDef taken by the user, with its check items. Travels as an Intent extra,
 * so everything it holds is Serializable.
 */
public class Task implements Serializable {

	private static final long serialVersionUID = 1L;

	private String id;
	/**
	 * Never null on a new Task, so callers can fill the definition straight away.
	 */
	private TaskDef taskDef = new TaskDef();
	private List<CheckItem> checkItems = new ArrayList<CheckItem>();
	private boolean hasCheckIn;
	private String submitTime;
	/**
	 * The reviewer's remark: the praise for a passed task, the reason for a failed one.
	 */
	private String remark;
	private String remainingTimeStr;

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public TaskDef getTaskDef() {
		return taskDef;
	}

	public void setTaskDef(TaskDef taskDef) {
		this.taskDef = taskDef;
	}

	public List<CheckItem> getCheckItems() {
		return checkItems;
	}

	public void setCheckItems(List<CheckItem> checkItems) {
		this.checkItems = checkItems;
	}

	public boolean getHasCheckIn() {
		return hasCheckIn;
	}

	public void setHasCheckIn(boolean hasCheckIn) {
		this.hasCheckIn = hasCheckIn;
	}

	public String getSubmitTime() {
		return submitTime;
	}

	public void setSubmitTime(String submitTime) {
		this.submitTime = submitTime;
	}

	public String getRemark() {
		return remark;
	}

	public void setRemark(String remark) {
		this.remark = remark;
	}

	public String getRemainingTimeStr() {
		return remainingTimeStr;
	}

	public void setRemainingTimeStr(String remainingTimeStr) {
		this.remainingTimeStr = remainingTimeStr;
	}
}
