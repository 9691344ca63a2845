package com.velriria.letwee.vo;

/**
 * Reply to a micro-forward posting: message is "SUCCESS" when the reward was booked.
 */
public class PostingResponse extends ServerResponse {

	private String message;

	public String getMessage() {
		return message;
	}

	public void setMessage(String message) {
		this.message = message;
	}
}
