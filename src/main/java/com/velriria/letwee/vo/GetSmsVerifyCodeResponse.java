package com.velriria.letwee.vo;

public class GetSmsVerifyCodeResponse extends ServerResponse {

	/**
	 * Names the code that was sent; register and resetPassword send it back with the typed code.
	 */
	private String smsId;

	public String getSmsId() {
		return smsId;
	}

	public void setSmsId(String smsId) {
		this.smsId = smsId;
	}
}
