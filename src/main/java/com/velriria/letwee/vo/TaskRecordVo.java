package com.velriria.letwee.vo;

/**
 * 任务记录Vo
 * 
 */
public class TaskRecordVo extends BaseVo{

	/**
	 * (进行中)
	 */
	public String taskProcessing;

	/**
	 * (审核中)
	 */
	public String taskAudit;

	/**
	 * (已通过)
	 */
	public String taskPass;

	/**
	 * (未通过)
	 */
	public String taskNotPass;
	
	/**
	 * (进行中,审核中,已通过,未通过的TaskId)
	 */
	public String taskDesc;

	/**
	 * (任务名称)
	 */
	public String taskName;
	/**
	 * (可得奖励)
	 */
	public String taskAward;
	/**
	 * (完成时间)
	 */
	public String taskPeriod;

}
