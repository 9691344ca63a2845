/*
 * Summarizes the records for one task: the task's id, name, icon, reward, time limit and creation
 * time, plus separate counts of records executing, auditing, passed and rejected. It has plain
 * accessors only, so any total of the four counts must be summed by the caller.
 */
package com.velriria.letwee.vo;

public class TaskRecordListItem {

	private String taskDefId;
	private String taskName;
	private String taskIcon;
	/**
	 * The reward and time limit are primitive longs, so an absent value reads as 0, not null, and
	 * no unit is fixed here.
	 */
	private long taskReward;
	private long timeLimit;
	private long executingCnt;
	private long auditingCnt;
	private long passedCnt;
	private long rejectedCnt;
	/**
	 * createTime stays a raw string, unlike the numeric fields, so any parsing or formatting is
	 * left to the reader.
	 */
	private String createTime;

	public String getTaskDefId() {
		return taskDefId;
	}
	public void setTaskDefId(String taskDefId) {
		this.taskDefId = taskDefId;
	}
	public String getTaskName() {
		return taskName;
	}
	public void setTaskName(String taskName) {
		this.taskName = taskName;
	}
	public String getTaskIcon() {
		return taskIcon;
	}
	public void setTaskIcon(String taskIcon) {
		this.taskIcon = taskIcon;
	}
	public long getTaskReward() {
		return taskReward;
	}
	public void setTaskReward(long taskReward) {
		this.taskReward = taskReward;
	}
	public long getTimeLimit() {
		return timeLimit;
	}
	public void setTimeLimit(long timeLimit) {
		this.timeLimit = timeLimit;
	}
	public long getExecutingCnt() {
		return executingCnt;
	}
	public void setExecutingCnt(long executingCnt) {
		this.executingCnt = executingCnt;
	}
	public long getAuditingCnt() {
		return auditingCnt;
	}
	public void setAuditingCnt(long auditingCnt) {
		this.auditingCnt = auditingCnt;
	}
	public long getPassedCnt() {
		return passedCnt;
	}
	public void setPassedCnt(long passedCnt) {
		this.passedCnt = passedCnt;
	}
	public long getRejectedCnt() {
		return rejectedCnt;
	}
	public void setRejectedCnt(long rejectedCnt) {
		this.rejectedCnt = rejectedCnt;
	}
	public String getCreateTime() {
		return createTime;
	}
	public void setCreateTime(String createTime) {
		this.createTime = createTime;
	}
	
}
