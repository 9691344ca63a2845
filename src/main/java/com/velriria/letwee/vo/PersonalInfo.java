/*
 * Holds a user's profile fields: names, associate code and person, two account ids, a balance, a
 * reward total, a completed task count and a withdrawal amount. Most are strings with plain
 * accessors. Two accessors replace null with a default, so associatePerson always reads as
 * non-null and totalReward is non-null whenever it was written through its setter.
 */
package com.velriria.letwee.vo;

public class PersonalInfo {

	private String associateCode;
	private String userName;
	private String associatePerson;
	private String dianBalance;
	private String dianAccountId;
	private String letweeAccountId;
	private String totalReward;
	private String weixin;
	private String cnName;
	private String completedTaskCount;
	/**
	 * This is a primitive long, so it reads as 0 when unset, while Account holds the same-named
	 * value as a nullable Double.
	 */
	private long withDrawAmount;	//微信红包

	public String getLetweeAccountId() {
		return letweeAccountId;
	}

	public void setLetweeAccountId(String letweeAccountId) {
		this.letweeAccountId = letweeAccountId;
	}

	public String getDianAccountId() {
		return dianAccountId;
	}

	public void setDianAccountId(String dianAccountId) {
		this.dianAccountId = dianAccountId;
	}

	public String getDianBalance() {
		return dianBalance;
	}

	public void setDianBalance(String dianBalance) {
		this.dianBalance = dianBalance;
	}

	public String getCnName() {
		return cnName;
	}

	public void setCnName(String cnName) {
		this.cnName = cnName;
	}

	public String getUserName() {
		return userName;
	}

	public void setUserName(String userName) {
		this.userName = userName;
	}

	public String getAssociatePerson() {
		// Null is returned as an empty string, so display code can use the result directly without
		// a null check.
		return associatePerson == null ? "" : associatePerson;
	}

	public void setAssociatePerson(String associatePerson) {
		this.associatePerson = associatePerson;
	}

	public String getAssociateCode() {
		return associateCode;
	}

	public void setAssociateCode(String associateCode) {
		this.associateCode = associateCode;
	}

	public String getWeixin() {
		return weixin;
	}

	public void setWeixin(String weixin) {
		this.weixin = weixin;
	}

	public String getCompletedTaskCount() {
		return completedTaskCount;
	}

	public void setCompletedTaskCount(String completedTaskCount) {
		this.completedTaskCount = completedTaskCount;
	}

	public String getTotalReward() {
		return totalReward;
	}

	public void setTotalReward(String totalReward) {
		// Null is replaced with "0.00" at write time only, so a field that was never passed
		// through this setter can still read as null.
		this.totalReward = totalReward == null ? "0.00" : totalReward;
	}

	public long getWithDrawAmount() {
		return withDrawAmount;
	}

	public void setWithDrawAmount(long withDrawAmount) {
		this.withDrawAmount = withDrawAmount;
	}

}
