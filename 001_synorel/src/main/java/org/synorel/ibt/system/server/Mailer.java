package org.synorel.ibt.system.server;

import java.util.Properties;

import javax.mail.Message;
import javax.mail.MessagingException;
import javax.mail.Session;
import javax.mail.Transport;
import javax.mail.internet.InternetAddress;
import javax.mail.internet.MimeMessage;

/**
 * Mailer - A class to send mails in the Java based application
 * 
 */
public class Mailer {

	/**
	 * Only used internally over the issues with mail properties or connection
	 * which will be MailerException only.
	 */
	private static final class MailerException extends Exception {

		/**
		 * Wraps only MessagingException from building or sending the message.
		 */
		private MailerException (final Throwable cause) {
			super(cause);
		} // constructor

	} // class MailerException

	private Mailer () {
	}

	/**
	 * Sends one plain-text mail through the given SMTP host. A null sTo throws
	 * NullPointerException before any mail work; an empty array sends to no one.
	 */
	public static void sendMail (final String sFrom, final String[] sTo,
			final String sSubject, final String sBody, final String sHost) throws MailerException {

		// the session's other settings (e.g. the SMTP port, mail.smtp.port) are those of the system properties
		final Properties props = new Properties(System.getProperties());
		props.setProperty("mail.transport.protocol", "smtp");
		props.setProperty("mail.host", sHost);
		props.setProperty("mail.user", sFrom);
		final Session mailSession = Session.getInstance(props, null);
		final MimeMessage message = new MimeMessage(mailSession);

		try {
			message.setContent(sBody, "text/plain");
			message.setFrom(new InternetAddress(sFrom));
			message.setSubject(sSubject);
			final InternetAddress to[] = new InternetAddress[sTo.length];
			for (int i = 0; i < sTo.length; i++) {
				to[i] = new InternetAddress(sTo[i]);
			}
			message.addRecipients(Message.RecipientType.TO, to);
			// The transport is closed only on success; if connect or send fails, close is skipped.
			final Transport transport = mailSession.getTransport();
			transport.connect();
			transport.sendMessage(message, message.getRecipients(Message.RecipientType.TO));
			transport.close();
		} catch (final MessagingException me) {
			throw new MailerException(me);
		}

	}

} // class Mailer
