/*
 * Server reply carrying a list of TaskBill entries and a last-update timestamp on top of the
 * ServerResponse base.
 */
package com.velriria.letwee.vo;

import java.util.List;

public class BillsListResponse extends ServerResponse {
	private long lastUpdateTimestamp;
	/**
	 * This field is package-private, unlike the timestamp, so classes in this package can reach it
	 * without the accessors.
	 */
	List<TaskBill> list;

	public long getLastUpdateTimestamp() {
		return lastUpdateTimestamp;
	}

	public void setLastUpdateTimestamp(long lastUpdateTimestamp) {
		this.lastUpdateTimestamp = lastUpdateTimestamp;
	}

	public List<TaskBill> getList() {
		return list;
	}

	public void setList(List<TaskBill> list) {
		this.list = list;
	}

}
