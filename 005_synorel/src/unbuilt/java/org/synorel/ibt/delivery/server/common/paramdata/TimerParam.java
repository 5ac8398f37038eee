/*
 * A plain serializable holder of timer settings: an int time limit, a minimum time, threshold
 * values, two message strings and several Boolean flags. Each is read and written through a
 * matching getter and setter, with no checks and no derived values.
 */
package org.synorel.ibt.delivery.server.common.paramdata;

import java.io.Serializable;

/**
 * <CODE>TimerParam</CODE> encapsulates some basic information such as duration,
 * minimum timer, lastThreshold time. In addition, it may contains settings for
 * defer timeout.
 * 
 */
public class TimerParam implements Serializable {
    /**
     * Fixed serialization version id; changing it makes instances serialized under the old id fail
     * to deserialize.
     */
    private static final long serialVersionUID = -5973111389724317832L;
    private int timeLimit;
    /**
     * Starts at -1 rather than the 0 the other int fields start with, so an unset minimum reads as
     * -1.
     */
    private int minTime = -1;
    /**
     * The flags are Boolean objects, so each stays null until its setter runs, and null is
     * distinct from false.
     */
    private Boolean isTimeInitShow;
    private int lastThresholdTime;
    private String lastThresholdMsg;
    private int thresholdTurnOnFrequency;
    private String thresholdTurnOnMsg;
    private Boolean isAllowDisableAfterThreshold;
    private Boolean isDeferTimeout;
    private Boolean isTimeoutSaveResponse;
    private Boolean isStartTimeBeforeDirection;

    public int getTimeLimit() {
    	return timeLimit;
    }
    
    public void setTimeLimit(int timeLimit) {
    	this.timeLimit = timeLimit;
    }
    
    public int getMinTime() {
    	return minTime;
    }
    
    public void setMinTime(int minTime) {
    	this.minTime = minTime;
    }
    
    /**
     * Like the other Boolean getters, this returns null when the flag was never set, and unboxing
     * that result to a boolean throws NullPointerException.
     */
    public Boolean getTimeInitShow() {
    	return isTimeInitShow;
    }
    
    public void setTimeInitShow(Boolean timeInitShow) {
    	isTimeInitShow = timeInitShow;
    }
	
	public int getLastThresholdTime() {
		return lastThresholdTime;
	}

	public void setLastThresholdTime(int lastThresholdTime) {
		this.lastThresholdTime = lastThresholdTime;
	}
	
	public String getLastThresholdMsg() {
		return lastThresholdMsg;
	}

	public void setLastThresholdMsg(String lastThresholdMsg) {
		this.lastThresholdMsg = lastThresholdMsg;
	}
	
	public int getThresholdTurnOnFrequency() {
		return thresholdTurnOnFrequency;
	}
	
	public void setThresholdTurnOnFrequency(
			int thresholdTurnOnFrequency) {
		this.thresholdTurnOnFrequency = thresholdTurnOnFrequency;
	}

	public String getThresholdTurnOnMsg() {
		return thresholdTurnOnMsg;
	}
	
	public void setThresholdTurnOnMsg(String thresholdTurnOnMsg) {
		this.thresholdTurnOnMsg = thresholdTurnOnMsg;
	}
	
	public Boolean getAllowDisableAfterThreshold() {
    	return isAllowDisableAfterThreshold;
    }
    
    public void setAllowDisableAfterThreshold(Boolean allowDisableAfterThreshold) {
    	isAllowDisableAfterThreshold = allowDisableAfterThreshold;
    }

    public Boolean getDeferTimeout() {
    	return isDeferTimeout;
    }
    
    public void setDeferTimeout(Boolean value) {
    	isDeferTimeout = value;
    }

	public Boolean getTimeoutSaveResponse() {
		return isTimeoutSaveResponse;
	}

	public void setTimeoutSaveResponse(Boolean value) {
		isTimeoutSaveResponse = value;
	}

	public Boolean getStartTimeBeforeDirection() {
		return isStartTimeBeforeDirection;
	}
	
	public void setStartTimeBeforeDirection(Boolean value) {
		this.isStartTimeBeforeDirection = value;
	}
}
