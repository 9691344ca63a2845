/*
 * Holds one user account record: balance, withdrawal amount, completed task count, trading
 * password and the two bind fields, each with a plain getter and setter. The type field tells
 * which of two account kinds the record is, and is compared against the LETWEETYPE and CLICKMONEY
 * constants.
 */
package com.velriria.letwee.vo;

public class Account {
	/**
	 * The boxed fields id, balance and withDrawAmount stay null until set, so callers must check
	 * them before unboxing.
	 */
	private Long id;
	private String userId;
	private Double balance;
	private String tradingPassword;
	private String bindWeixin;
	private String bindAlipay;
    public static final String LETWEETYPE = "1";
    public static final String CLICKMONEY = "2";

 	/**
 	 * completedTaskCount is a String and withDrawAmount a Double here, while PersonalInfo stores
 	 * the same pair as String and long.
 	 */
 	private String completedTaskCount;
	private Double withDrawAmount;

	private String type;	//1:letwee 2:clickmoney

	public String getCompletedTaskCount() {
		return completedTaskCount;
	}

	public void setCompletedTaskCount(String completedTaskCount) {
		this.completedTaskCount = completedTaskCount;
	}


	public Double getWithDrawAmount() {
		return withDrawAmount;
	}

	public void setWithDrawAmount(Double withDrawAmount) {
		this.withDrawAmount = withDrawAmount;
	}

	public Long getId() {
		return id;
	}

	public void setId(Long id) {
		this.id = id;
	}

	public String getUserId() {
		return userId;
	}

	public void setUserId(String userId) {
		this.userId = userId;
	}

	public Double getBalance() {
		return balance;
	}

	public void setBalance(Double balance) {
		this.balance = balance;
	}

	public String getTradingPassword() {
		return tradingPassword;
	}

	public void setTradingPassword(String tradingPassword) {
		this.tradingPassword = tradingPassword;
	}

	public String getBindWeixin() {
		return bindWeixin;
	}

	public void setBindWeixin(String bindWeixin) {
		this.bindWeixin = bindWeixin;
	}

	public String getBindAlipay() {
		return bindAlipay;
	}

	public void setBindAlipay(String bindAlipay) {
		this.bindAlipay = bindAlipay;
	}

	public String getType() {
		return type;
	}

	public void setType(String type) {
		this.type = type;
	}
}
