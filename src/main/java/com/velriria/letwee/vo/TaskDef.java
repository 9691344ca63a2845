/*
 * Plain Serializable holder for a published task, held inside Task so it travels with it as an
 * Intent extra. Each field has one getter and setter, and values are stored and returned exactly
 * as set, with no parsing or checks.
 */
package com.velriria.letwee.vo;

import java.io.Serializable;

/**
 * A published task. Counts and limits are text, as the server sends them; myInstanceCount is how
 * many instances the current user holds, state "3" means paused.
 */
public class TaskDef implements Serializable {

	/**
	 * Fixed so serialized forms keep matching as the class changes; changing it makes TaskDefs
	 * serialized earlier unreadable.
	 */
	private static final long serialVersionUID = 1L;

	private String id;
	private String name;
	private String ownerName;
	private String icon;
	private String timeLimit;
	/**
	 * Counts are text, so parse them before comparing numerically: as strings, "9" sorts after
	 * "10". A count the reply leaves out stays null here, not zero.
	 */
	private String totalInstanceCount;
	private String remainingInstanceCount;
	private String myInstanceCount;
	/**
	 * Only compared as text; the class comment gives "3" for paused, and nothing here checks other
	 * values.
	 */
	private String state;
	/**
	 * Reward is text too, so amount formatting is up to the server and the display code.
	 */
	private String instanceReward;
	private String notes;
	private String instructions;
	private String expireTime;
	/**
	 * False unless set, so a reply without it counts as needing no check-in; Task keeps its own
	 * hasCheckIn flag beside it.
	 */
	private boolean needCheckIn;

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getOwnerName() {
		return ownerName;
	}

	public void setOwnerName(String ownerName) {
		this.ownerName = ownerName;
	}

	public String getIcon() {
		return icon;
	}

	public void setIcon(String icon) {
		this.icon = icon;
	}

	public String getTimeLimit() {
		return timeLimit;
	}

	public void setTimeLimit(String timeLimit) {
		this.timeLimit = timeLimit;
	}

	public String getTotalInstanceCount() {
		return totalInstanceCount;
	}

	public void setTotalInstanceCount(String totalInstanceCount) {
		this.totalInstanceCount = totalInstanceCount;
	}

	public String getRemainingInstanceCount() {
		return remainingInstanceCount;
	}

	public void setRemainingInstanceCount(String remainingInstanceCount) {
		this.remainingInstanceCount = remainingInstanceCount;
	}

	public String getMyInstanceCount() {
		return myInstanceCount;
	}

	public void setMyInstanceCount(String myInstanceCount) {
		this.myInstanceCount = myInstanceCount;
	}

	public String getState() {
		return state;
	}

	public void setState(String state) {
		this.state = state;
	}

	public String getInstanceReward() {
		return instanceReward;
	}

	public void setInstanceReward(String instanceReward) {
		this.instanceReward = instanceReward;
	}

	public String getNotes() {
		return notes;
	}

	public void setNotes(String notes) {
		this.notes = notes;
	}

	public String getInstructions() {
		return instructions;
	}

	public void setInstructions(String instructions) {
		this.instructions = instructions;
	}

	public String getExpireTime() {
		return expireTime;
	}

	public void setExpireTime(String expireTime) {
		this.expireTime = expireTime;
	}

	public boolean getNeedCheckIn() {
		return needCheckIn;
	}

	public void setNeedCheckIn(boolean needCheckIn) {
		this.needCheckIn = needCheckIn;
	}
}
