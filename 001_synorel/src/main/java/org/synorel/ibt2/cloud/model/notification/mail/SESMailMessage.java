package org.synorel.ibt2.cloud.model.notification.mail;

import java.io.Serializable;

/**
 * A mail sent through the cloud mail service (SES): sender, recipient, subject and text.
 */
public class SESMailMessage implements Serializable {

	private static final long serialVersionUID = 1L;
	private String fromEmail;
	private String messageText;
	private String subject;
	private String toEmail;

	public String getFromEmail() {
		return fromEmail;
	}

	public void setFromEmail(String fromEmail) {
		this.fromEmail = fromEmail;
	}

	public String getMessageText() {
		return messageText;
	}

	public void setMessageText(String messageText) {
		this.messageText = messageText;
	}

	public String getSubject() {
		return subject;
	}

	public void setSubject(String subject) {
		this.subject = subject;
	}

	public String getToEmail() {
		return toEmail;
	}

	public void setToEmail(String toEmail) {
		this.toEmail = toEmail;
	}
}
