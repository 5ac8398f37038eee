package org.synorel.ibt.delivery.server.controller.common;

import java.io.Serializable;

/**
 * One email alert: mail host, sender, recipients, subject and text.
 */
public class EmailAlertData implements Serializable {
	private static final long serialVersionUID = 341223473905581634L;

	private String host;
	private String fromMailAddress;
	private String[] toMailAddress;
	private String subject;
	private String emailText;
	private String type;

	public String getHost() {
		return host;
	}

	public void setHost(String host) {
		this.host = host;
	}

	public String getFromMailAddress() {
		return fromMailAddress;
	}

	public void setFromMailAddress(String fromMailAddress) {
		this.fromMailAddress = fromMailAddress;
	}

	public String[] getToMailAddress() {
		return toMailAddress;
	}

	public void setToMailAddress(String[] toMailAddress) {
		this.toMailAddress = toMailAddress;
	}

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

	public String getType() {
		return type;
	}

	public void setType(String type) {
		this.type = type;
	}
}
