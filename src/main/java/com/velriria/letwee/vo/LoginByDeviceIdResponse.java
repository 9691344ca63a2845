package com.velriria.letwee.vo;

/**
 * Like LoginResponse, plus the user name of the account the device was last logged in with.
 */
public class LoginByDeviceIdResponse extends LoginResponse {

	private String userName;

	public String getUserName() {
		return userName;
	}

	public void setUserName(String userName) {
		this.userName = userName;
	}
}
