package org.synorel.ibt.delivery.server.controller.common;

import java.io.Serializable;

/**
 * An email alert raised by a cache proxy, with the time span it covers.
 */
public class CPemailAlertData implements Serializable {
	private static final long serialVersionUID = 365429804966986348L;

	private String subject;
	private String emailText;
	private String startTime;
	private String endTime;

	public String getSubject() {
		return subject;
	}

	public void setSubject(String subject) {
		this.subject = subject;
	}

	public String getEmailText() {
		return emailText;
	}

	public void setEmailText(String emailText) {
		this.emailText = emailText;
	}

	public String getStartTime() {
		return startTime;
	}

	public void setStartTime(String startTime) {
		this.startTime = startTime;
	}

	public String getEndTime() {
		return endTime;
	}

	public void setEndTime(String endTime) {
		this.endTime = endTime;
	}
}
