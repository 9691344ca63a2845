package com.velriria.letwee.vo;

/**
 * 任务记录Vo(未通过)
 * 
 */
public class TaskRecordNotPassVo extends BaseVo {

	/**
	 * (任务名称)
	 */
	public String taskName;
	
	/**
	 * (截图提交时间)
	 */
	public String taskCommitTime;

	/**
	 * (未通过原因)
	 */
	public String taskFailReson;

	
}
