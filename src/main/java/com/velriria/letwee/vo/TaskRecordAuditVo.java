package com.velriria.letwee.vo;

/**
 * 任务记录Vo(审核)
 * 
 */
public class TaskRecordAuditVo extends BaseVo {

	/**
	 * (任务名称)
	 */
	public String taskName;

	/**
	 * (截图提交时间)
	 */
	public String taskCommitTime;

	
}
