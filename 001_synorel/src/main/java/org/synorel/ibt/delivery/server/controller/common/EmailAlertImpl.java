/*
 * Takes a JMS object message that carries email alert data and sends it as a mail through
 * javax.mail. processMessage unwraps the payload and passes it to sendEmail. sendEmail builds a
 * session from the system properties plus an optional SMTP host, then sets the sender, recipients,
 * subject and sent date. It sends a plain text body, or an HTML body with inline images when the
 * data is the multipart subtype. Errors are only logged and never thrown back to the caller, and
 * for send failures the chain of nested exceptions is walked to log the affected addresses.
 */
package org.synorel.ibt.delivery.server.controller.common;

import java.io.File;
import java.util.Date;
import java.util.HashMap;
import java.util.Properties;

import javax.jms.JMSException;
import javax.jms.Message;
import javax.jms.ObjectMessage;
import javax.mail.Address;
import javax.mail.MessagingException;
import javax.mail.Multipart;
import javax.mail.SendFailedException;
import javax.mail.Session;
import javax.mail.Transport;
import javax.mail.internet.InternetAddress;
import javax.mail.internet.MimeBodyPart;
import javax.mail.internet.MimeMessage;
import javax.mail.internet.MimeMultipart;

import org.synorel.ibt.delivery.server.common.beanbase.ClassBase;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * To send alert email upon request.
 */
public class EmailAlertImpl extends ClassBase {

    private static final Logger Log = LoggerFactory
            .getLogger(EmailAlertImpl.class);
    private static final long serialVersionUID = -7681356291419117434L;

    /**
     * Process the email message.
     * @param message The email data.
     */
    public void processMessage(Message message) {
        try {
            // Only JMSException is caught here, so a message that is not an ObjectMessage, or a
            // payload that is not EmailAlertData, throws ClassCastException to the caller.
            ObjectMessage objectMessage = (ObjectMessage) message;
            EmailAlertData alertData = (EmailAlertData) objectMessage
                    .getObject();
            sendEmail(alertData);
        } catch (JMSException e) {
            Log.error("processMessage()", e);
        }
    }

    /**
     * Send the email data to the target recipient.
     * @param alertData The EmailAlertData object.
     */
    private void sendEmail(EmailAlertData alertData) {
        try {
            String[] emailAddresses = alertData.getToMailAddress();
            /* Proceed only if email destination is not null/empty. */
            if (emailAddresses != null && emailAddresses.length > 0) {
                // The session's other settings (e.g. the SMTP port, mail.smtp.port) are those of the
                // system properties; a null host leaves the SMTP host unset (javax.mail then uses
                // localhost).
                Properties properties = new Properties(System.getProperties());
                if (alertData.getHost() != null) {
                    properties.put("mail.smtp.host", alertData
                            .getHost());
                }
                // No Authenticator is given, so the session holds no credentials of its own.
                Session session = Session.getInstance(properties, null);

                javax.mail.Message msg = new MimeMessage(
                        session);
                msg.setFrom(new InternetAddress(alertData
                        .getFromMailAddress()));
                InternetAddress[] addresses = new InternetAddress[emailAddresses.length];
                // Collects the recipients joined by ", " for the success log, e.g. "a, b, " for
                // two addresses.
                String addList = "";
                for (int i = 0; i < addresses.length; i++) {
                    // A malformed address throws AddressException, a MessagingException. This
                    // stops the whole send before any mail goes out and lands in the catch block
                    // below.
                    addresses[i] = new InternetAddress(
                            emailAddresses[i]);
                    addList += emailAddresses[i] + ", ";
                }
                msg.setRecipients(javax.mail.Message.RecipientType.TO,
                        addresses);
                msg.setSubject(alertData.getSubject());

                Date sentTime = new Date();
                msg.setSentDate(sentTime);
                if (alertData instanceof MultipartEmailAlertData) {
                    MultipartEmailAlertData data = (MultipartEmailAlertData) alertData;
                    /*
                        Body Part
                     */
                    /* Only HTML email content is supported. */
                    String emailBody = data.getEmailText();
                    // The map is iterated without a null check, so a multipart alert needs a
                    // non-null map, even if it is empty.
                    HashMap<String, String> imgMap = data.getImageMap();
                    /* Send content html. */
                    MimeBodyPart messageBodyPart = new MimeBodyPart();
                    messageBodyPart.setContent(emailBody, "text/html");
                    Multipart multipart = new MimeMultipart();
                    multipart.addBodyPart(messageBodyPart);
                    /* Add inline images. */
                    for (String key : imgMap.keySet()) {
                        String path = imgMap.get(key);
                        messageBodyPart = new MimeBodyPart();
                        // The angle-bracketed Content-ID lets the HTML body refer to this image as
                        // "cid:" plus the key.
                        messageBodyPart.setHeader("Content-ID", "<" + key + ">");
                        messageBodyPart.setDisposition("inline");
                        // The file is read from the mapped path. A missing file throws
                        // IOException, which the general catch logs, and no mail is sent.
                        messageBodyPart.attachFile(new File(path));
                        multipart.addBodyPart(messageBodyPart);
                    }
                    msg.setContent(multipart);
                } else {
                    msg.setText(alertData.getEmailText());
                }
                // Sends with the session's settings. If some recipients are rejected, it throws
                // SendFailedException, which carries the invalid, valid-unsent and valid-sent
                // address groups.
                Transport.send(msg);
                // Drops the trailing ", ", so "a, b, " is logged as "a, b". The string is never
                // empty here because the loop ran at least once.
                Log.info("Email alert is successfully sent: {}",
                        addList.substring(0, addList.length() - 2));
            }
        } catch (Exception e) {
            Log.error("Email Alert Exception", e);
            Exception exception = e;

            // Walks the chain of nested exceptions. For example, a MessagingException wrapping a
            // SendFailedException logs nothing on the first pass and the address groups on the
            // second, then the loop ends when getNextException returns null. Any exception that is
            // not a MessagingException ends the loop after one pass.
            do {
                if (exception instanceof SendFailedException) {
                    SendFailedException sfex = (SendFailedException) exception;
                    Address[] invalidAddress = sfex.getInvalidAddresses();
                    if (invalidAddress != null) {
                        Log.error("  Invalid Addresses:");
                        for (Address address : invalidAddress) {
                            Log.error("    {}", address);
                        }
                    }
                    Address[] validUnsentAddress = sfex
                            .getValidUnsentAddresses();
                    if (validUnsentAddress != null) {
                        Log.error("  Valid Unsent Addresses:");
                        for (Address address : validUnsentAddress) {
                            Log.error("    {}", address);
                        }
                    }
                    Address[] validSentAddress = sfex.getValidSentAddresses();
                    if (validSentAddress != null) {
                        Log.error("  Valid Sent Addresses:");
                        for (Address address : validSentAddress) {
                            Log.error("    {}", address);
                        }
                    }
                }

                if (exception instanceof MessagingException) {
                    exception = ((MessagingException) exception)
                            .getNextException();
                } else {
                    exception = null;
                }
            } while (exception != null);
        }
    }
}
