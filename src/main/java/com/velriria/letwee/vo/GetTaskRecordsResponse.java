/*
 * Server reply holding a list of TaskRecordListItem summaries and a last-update timestamp on top
 * of the ServerResponse base. It has the same shape as BillsListResponse.
 */
package com.velriria.letwee.vo;

import java.util.List;

public class GetTaskRecordsResponse extends ServerResponse {
	
	private long lastUpdateTimestamp;
	private List<TaskRecordListItem> list;
	
	public long getLastUpdateTimestamp() {
		return lastUpdateTimestamp;
	}
	public void setLastUpdateTimestamp(long lastUpdateTimestamp) {
		this.lastUpdateTimestamp = lastUpdateTimestamp;
	}
	public List<TaskRecordListItem> getList() {
		return list;
	}
	public void setList(List<TaskRecordListItem> list) {
		this.list = list;
	}
	

}
