package org.synorel.ibt.utilities.common.paramdata;

import java.io.Serializable;
import java.sql.Timestamp;

/**
 * A server property value that overrides the default for a site or lab, with the time range and
 * condition it applies in.
 */
public class PropertyOverrideData implements Serializable {

	private static final long serialVersionUID = 1L;
	private String comments;
	private String condition;
	private Timestamp endTime;
	private String labCode;
	private String propertyName;
	private String propertyValue;
	private String siteCode;
	private Timestamp startTime;

	public String getComments() {
		return comments;
	}

	public void setComments(String comments) {
		this.comments = comments;
	}

	public String getCondition() {
		return condition;
	}

	public void setCondition(String condition) {
		this.condition = condition;
	}

	public Timestamp getEndTime() {
		return endTime;
	}

	public void setEndTime(Timestamp endTime) {
		this.endTime = endTime;
	}

	public String getLabCode() {
		return labCode;
	}

	public void setLabCode(String labCode) {
		this.labCode = labCode;
	}

	public String getPropertyName() {
		return propertyName;
	}

	public void setPropertyName(String propertyName) {
		this.propertyName = propertyName;
	}

	public String getPropertyValue() {
		return propertyValue;
	}

	public void setPropertyValue(String propertyValue) {
		this.propertyValue = propertyValue;
	}

	public String getSiteCode() {
		return siteCode;
	}

	public void setSiteCode(String siteCode) {
		this.siteCode = siteCode;
	}

	public Timestamp getStartTime() {
		return startTime;
	}

	public void setStartTime(Timestamp startTime) {
		this.startTime = startTime;
	}
}
