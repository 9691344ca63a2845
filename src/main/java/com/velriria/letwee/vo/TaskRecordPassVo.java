package com.velriria.letwee.vo;

/**
 * 任务记录Vo(通过)
 * 
 */
public class TaskRecordPassVo extends BaseVo {

	/**
	 * (任务名称)
	 */
	public String taskName;

	/**
	 * (获得奖励)
	 */
	public String taskAward;

	/**
	 * (截图提交时间)
	 */
	public String taskCommitTime;

	/**
	 * (奖励到帐时间)
	 */
	public String taskAwardTime;

	
}
