package com.velriria.letwee.vo;

import com.velriria.letwee.constants.MsgConst;

/**
 * Base of every server reply: a result code (MsgConst.ErrorSuccess on success) and a message.
 */
public class ServerResponse {

	/**
	 * Starts as ErrorJson, so a reply that carries no result code does not count as a success.
	 */
	private int result = MsgConst.ErrorJson;
	private String msg;

	public boolean isSuccessful() {
		return result == MsgConst.ErrorSuccess;
	}

	public int getResult() {
		return result;
	}

	public void setResult(int result) {
		this.result = result;
	}

	public String getMsg() {
		return msg;
	}

	public void setMsg(String msg) {
		this.msg = msg;
	}
}
