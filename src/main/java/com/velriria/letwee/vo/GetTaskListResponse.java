/*
 * Fields stay at Java defaults when the reply leaves them out.
 */
package com.velriria.letwee.vo;

import java.util.List;

/**
 * One page of the user's tasks in one state.
 */
public class GetTaskListResponse extends ServerResponse {

	/**
	 * 0 when absent, the same value a reply with no pages gives.
	 */
	private int totalPageCount;
	/**
	 * Null when absent, not an empty list.
	 */
	private List<Task> list;

	public int getTotalPageCount() {
		return totalPageCount;
	}

	public void setTotalPageCount(int totalPageCount) {
		this.totalPageCount = totalPageCount;
	}

	public List<Task> getList() {
		return list;
	}

	public void setList(List<Task> list) {
		this.list = list;
	}
}
