/*
 * Display fields for one in-progress task record, all public strings set and read directly.
 */
package com.velriria.letwee.vo;

/**
 * 任务记录Vo(进行)
 * 
 */
public class TaskRecordUnderWayVo extends BaseVo {
	
	/**
	 * (任务名称)
	 */
	public String taskName;

	/**
	 * (可得奖励)
	 */
	public String taskAward;

	public String taskPeriod;

	/**
	 * (任务剩余时间)
	 */
	public String taskRmainTime;

	
}
