/*
 * Serializable value holder for a section's timer settings: each field has a plain getter and
 * setter, with no validation, defaults or logic between them. The int fields start at 0 except
 * minTime, which starts at -1. The Boolean fields are boxed, so they stay null until a setter is
 * called.
 */
package org.synorel.ibt.delivery.server.common.paramdata;

import java.io.Serializable;

public class TimerParam  implements Serializable
{	
	/**
	 * Fixed stream identifier for Java serialization; changing it makes previously serialized
	 * TimerParam objects fail to deserialize.
	 */
	private static final long serialVersionUID = -5973111389724317832L;
	/// <summary>
	/// Time limit
	/// </summary>
	private int timeLimit;
	
	/// <summary>
	/// The minimum time that the section requires before it be
	/// completed or submitted. Default is -1.
	/// </summary>
	private int minTime=-1;
	
	/// <summary>
	/// Whether the initial timer should be set to the time limit.
	/// </summary>
	private Boolean isTimeInitShow;
	
	
	/**
	 * Stored exactly as given; no check ties lastThresholdTime to timeLimit or minTime, so keeping
	 * them consistent is up to the caller.
	 */
	private int lastThresholdTime;
	private String lastThresholdMsg;
	private int thresholdTurnOnFrequency;
	private String thresholdTurnOnMsg;
	/**
	 * Like isTimeInitShow, these four flags are boxed Booleans that start as null, so a caller
	 * that unboxes a getter's result into boolean gets a NullPointerException unless the matching
	 * setter ran first.
	 */
	private Boolean isAllowDisableAfterThreshold;
	private Boolean isDeferTimeout;
	private Boolean isTimeoutSaveResponse;
	private Boolean isStartTimeBeforeDirection;
	public int getTimeLimit() {
		return timeLimit;
	}
	public void setTimeLimit(int p_limit) {
		this.timeLimit = p_limit;
	}

	public int getMinTime() {
		return minTime;
	}
	public void setMinTime(int p_mintime) {
		this.minTime = p_mintime;
	}
	public Boolean getTimeInitShow() {
		return isTimeInitShow;
	}
	public void setTimeInitShow(Boolean p_show) {
		this.isTimeInitShow = p_show;
	}
	public int getLastThresholdTime() {
		return lastThresholdTime;
	}
	public void setLastThresholdTime(int p_tcd) {
		this.lastThresholdTime = p_tcd;
	}
	public String getLastThresholdMsg() {
		return lastThresholdMsg;
	}
	public void setLastThresholdMsg(String p_lastThresholdMsg) {
		this.lastThresholdMsg = p_lastThresholdMsg;
	}
	public int getThresholdTurnOnFrequency() {
		return thresholdTurnOnFrequency;
	}
	public void setThresholdTurnOnFrequency(int p_thf) {
		this.thresholdTurnOnFrequency = p_thf;
	}
	public String getThresholdTurnOnMsg() {
		return thresholdTurnOnMsg;
	}
	public void setThresholdTurnOnMsg(String p_onMsg) {
		this.thresholdTurnOnMsg = p_onMsg;
	}
	public Boolean getAllowDisableAfterThreshold() {
		return isAllowDisableAfterThreshold;
	}
	public void setAllowDisableAfterThreshold(Boolean p_allowDis) {
		this.isAllowDisableAfterThreshold = p_allowDis;
	}
	public Boolean getDeferTimeout() {
		return isDeferTimeout;
	}
	public void setDeferTimeout(Boolean p_defTO) {
		this.isDeferTimeout = p_defTO;
	}
	public Boolean getTimeoutSaveResponse() {
		return isTimeoutSaveResponse;
	}
	public void setTimeoutSaveResponse(Boolean p_to) {
		this.isTimeoutSaveResponse = p_to;
	}
	public Boolean getStartTimeBeforeDirection() {
		return isStartTimeBeforeDirection;
	}
	public void setStartTimeBeforeDirection(Boolean p_stbd) {
		this.isStartTimeBeforeDirection = p_stbd;
	}	
}
