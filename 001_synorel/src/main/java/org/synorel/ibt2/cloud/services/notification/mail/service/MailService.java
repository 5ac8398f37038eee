package org.synorel.ibt2.cloud.services.notification.mail.service;

import org.synorel.ibt2.cloud.model.notification.mail.SESMailMessage;

/**
 * Sends mail through the cloud mail service (SES). A Spring bean of the cloud deployment.
 */
public interface MailService {

	/**
	 * @param html whether the message text is HTML
	 */
	void sendMail(SESMailMessage message, boolean html);
}
