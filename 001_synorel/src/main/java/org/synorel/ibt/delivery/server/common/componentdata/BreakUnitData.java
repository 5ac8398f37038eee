/*
 * Mutable settings for a break unit component: whether it is mandatory, its time limit and
 * remaining time, a lead time, four message ids and two display flags. Both constructors set the
 * component class name to the BreakUnit controller class. Only the two-argument constructor sets
 * mandatory and timeLimit; every other field keeps its initializer value until a caller uses its
 * setter.
 */
package org.synorel.ibt.delivery.server.common.componentdata;

public class BreakUnitData extends LeafCompDataBase{
	

	private static final long serialVersionUID = 5103747873375135747L;

	private boolean mandatory;
    /**
     * Field initializers such as this 5 apply under both constructors, because neither constructor
     * assigns them.
     */
    private int preBreakTime = 5;
	private int timeLimit; 
	/**
	 * Kept as a long, unlike the int timeLimit, and starts at 0; only setRemainingTime changes it.
	 */
	private long remainingTime;
	/**
	 * The default ids 14, 15, 17 and 58 hold until the matching setter replaces them.
	 */
	private int breakEntryMsgId = 14;
	private int breakMsgId = 15;
	private int postBreakMsgId = 17;
	private int breakConfirmMsgId = 58;
	/**
	 * Defaults to true, while isDisplayExitBreakConfirm defaults to false.
	 */
	private boolean isBreakDismissedAO = true;
	private boolean isDisplayExitBreakConfirm;
	
	public BreakUnitData()
	{
		// With this constructor, mandatory stays false and timeLimit stays 0.
		super();
		super.setCompClassName("org.synorel.ibt.delivery.server.controller.component.BreakUnit");
	}
	
	public BreakUnitData(boolean mandatory, int timeLimit) {
		super.setCompClassName("org.synorel.ibt.delivery.server.controller.component.BreakUnit");
		this.mandatory = mandatory;
		this.timeLimit = timeLimit;
	}

	public boolean isMandatory() {
		return mandatory;
	}

	public void setMandatory(boolean mandatory) {
		this.mandatory = mandatory;
	}

	public int getTimeLimit() {
		return timeLimit;
	}

	public void setTimeLimit(int timeLimit) {
		this.timeLimit = timeLimit;
	}

	public long getRemainingTime() {
		return remainingTime;
	}

	public void setRemainingTime(long remainingTime) {
		this.remainingTime = remainingTime;
	}

	public int getPreBreakTime() {
		return preBreakTime;
	}

	public void setPreBreakTime(int preBreakTime) {
		this.preBreakTime = preBreakTime;
	}
	
	public int getBreakEntryMsgId() {
		return breakEntryMsgId;
	}

	public void setBreakEntryMsgId(int breakEntryMsgId) {
		this.breakEntryMsgId = breakEntryMsgId;
	}

	public int getBreakMsgId() {
		return breakMsgId;
	}

	public void setBreakMsgId(int breakMsgId) {
		this.breakMsgId = breakMsgId;
	}

	public int getPostBreakMsgId() {
		return postBreakMsgId;
	}

	public void setPostBreakMsgId(int postBreakMsgId) {
		this.postBreakMsgId = postBreakMsgId;
	}

	public int getBreakConfirmMsgId() {
		return breakConfirmMsgId;
	}

	public void setBreakConfirmMsgId(int breakConfirmMsgId) {
		this.breakConfirmMsgId = breakConfirmMsgId;
	}

	public boolean isBreakDismissedAO() {
		return isBreakDismissedAO;
	}

	public void setBreakDismissedAO(boolean isBreakDismissedAO) {
		this.isBreakDismissedAO = isBreakDismissedAO;
	}

	public boolean isDisplayExitBreakConfirm() {
		return isDisplayExitBreakConfirm;
	}

	public void setDisplayExitBreakConfirm(boolean isDisplayExitBreakConfirm) {
		this.isDisplayExitBreakConfirm = isDisplayExitBreakConfirm;
	}
}
