package com.velriria.letwee.vo;

/**
 * 约定设置Vo
 */
public class MentionVo extends BaseVo {

	/**
	 * (约定任务描述)
	 */
	public String mentionDesc;

	/**
	 * (约定任务时间)
	 */
	public String mentionTime;


	
}
