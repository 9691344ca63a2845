package com.velriria.letwee.vo;

public class TaskBill {
	public String id;
	public String userId;
	public String accountId;
	public String opType;	//交易类型1:充值 2:提现 3 确认奖励 4 征集任务创建 5 征集任务撤销 6 转账 7 点赚转入 8点赚转出
	public String type;	//交易类型1:大象 2:红包
	public String duibaOrderNum; //兑吧订单号
	/**
	 * amount and status are raw strings; parse them before doing arithmetic.
	 */
	public String amount;
	public String status;
	public String remark;
	public String createTime;
}
