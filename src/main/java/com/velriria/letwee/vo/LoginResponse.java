/*
 * Reply to a login; both fields stay null unless the reply sets them.
 */
package com.velriria.letwee.vo;

public class LoginResponse extends ServerResponse {

	/**
	 * Same key AppDriver.loggedIn reads from a login reply.
	 */
	private String accessToken;
	private String uid;

	public String getAccessToken() {
		return accessToken;
	}

	public void setAccessToken(String accessToken) {
		this.accessToken = accessToken;
	}

	public String getUid() {
		return uid;
	}

	public void setUid(String uid) {
		this.uid = uid;
	}
}
