/*
 * Server reply carrying the scan interval as a string, which callers must parse before any numeric
 * use.
 */
package com.velriria.letwee.vo;

public class GetScanIntervalResponse extends ServerResponse{

	private String scanInterval;

	public String getScanInterval() {
		return scanInterval;
	}

	public void setScanInterval(String scanInterval) {
		this.scanInterval = scanInterval;
	}
	
}
