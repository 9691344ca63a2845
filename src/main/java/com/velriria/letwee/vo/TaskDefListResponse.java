/*
 * Server reply carrying a list of TaskDef entries with the total page count, which callers can use
 * to tell whether more pages remain.
 */
package com.velriria.letwee.vo;

import java.util.List;

public class TaskDefListResponse extends ServerResponse {
	int totalPageCount;
	List<TaskDef> list;
	
	public int getTotalPageCount() {
		return totalPageCount;
	}
	public void setTotalPageCount(int totalPageCount) {
		this.totalPageCount = totalPageCount;
	}
	public List<TaskDef> getList() {
		return list;
	}
	public void setList(List<TaskDef> list) {
		this.list = list;
	}

}
