/*
 * Sends a plain-text mail over SMTP through a JavaMail session built on each call from the given
 * host and sender. The class is used only statically, since its constructor is private, and mail
 * errors surface wrapped in the nested MailerException.
 */
package org.synorel.ibt.system.server;

import java.util.Properties;

import javax.mail.Message;
import javax.mail.MessagingException;
import javax.mail.Session;
import javax.mail.Transport;
import javax.mail.internet.InternetAddress;
import javax.mail.internet.MimeMessage;

public class Mailer {
    private static final class MailerException extends Exception {
        private MailerException(Throwable cause) {
            super(cause);
        }
    }

    private Mailer() {
    }

    /**
     * Sets the sender, the subject and every address in to as a TO recipient, then connects to the
     * configured host, sends to those recipients and closes the transport.
     */
    public static void sendMail(String from, String[] to, String subject, String message, String _host) throws MailerException {
        java.util.Properties pProperties = new java.util.Properties();

        pProperties.setProperty("mail.transport.protocol", "smtp");
        pProperties.setProperty("mail.host", _host);
        pProperties.setProperty("mail.user", from);

        javax.mail.Session pSession = Session.getInstance(pProperties, null);
        MimeMessage msg = new MimeMessage(pSession);

        try {
            msg.setContent(message, "text/plain");
            msg.setFrom(new InternetAddress(from));
            msg.setSubject(subject);
            InternetAddress[] ato = new InternetAddress[to.length];

            // Each address is parsed here; a malformed one raises AddressException, which is a
            // MessagingException, so it is wrapped like a send failure.
            for (int i = 0; i < to.length; i++) {
                ato[i] = new InternetAddress(to[i]);
            }

            msg.addRecipients(Message.RecipientType.TO, ato);

            Transport t = pSession.getTransport();

            t.connect();
            t.sendMessage(msg, msg.getRecipients(Message.RecipientType.TO));
            t.close();
        } catch (MessagingException me) {
            throw new MailerException(me);
        }
    }
}
