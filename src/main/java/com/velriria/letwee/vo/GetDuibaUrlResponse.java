/*
 * Server reply carrying a single URL string on top of the ServerResponse base.
 */
package com.velriria.letwee.vo;

public class GetDuibaUrlResponse extends ServerResponse {
	
	private String duibaUrl;

	public String getDuibaUrl() {
		return duibaUrl;
	}

	public void setDuibaUrl(String duibaUrl) {
		this.duibaUrl = duibaUrl;
	}
	
}
