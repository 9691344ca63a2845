/*
 * Server reply holding one on/off flag, kept as a string rather than a boolean.
 */
package com.velriria.letwee.vo;

public class GetDuibaSwitchResponse extends ServerResponse{

	private String duibaSwitch;	// 1：开启 2：关闭
	
	public String getDuibaSwitch() {
		return duibaSwitch;
	}

	public void setDuibaSwitch(String duibaSwitch) {
		this.duibaSwitch = duibaSwitch;
	}
	
}
