/*
 * Turns a JMS object message carrying EmailAlertData into one SMTP email. processMessage unwraps
 * the payload and passes it to sendEmail, which builds a MimeMessage from the payload's host,
 * sender, recipients, subject and text and sends it through Transport. All recipients share the TO
 * header of that single message. Failures inside sendEmail are logged, not rethrown.
 */
package org.synorel.ibt.delivery.server.controller.common;

import java.util.Date;
import java.util.Properties;

import javax.jms.JMSException;
import javax.jms.Message;
import javax.jms.ObjectMessage;
import javax.mail.Address;
import javax.mail.MessagingException;
import javax.mail.SendFailedException;
import javax.mail.Session;
import javax.mail.Transport;
import javax.mail.internet.InternetAddress;
import javax.mail.internet.MimeMessage;

import org.synorel.ibt.delivery.server.common.beanbase.ClassBase;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * The <code>EmailAlertImpl</code> class sends e-mail alerts received as JMS
 * messages.
 * 
 */
public class EmailAlertImpl extends ClassBase {

  /**
   * Serial ID
   */
  private static final long serialVersionUID = -7681356291419117434L;

  private static final Logger logger = LoggerFactory.getLogger(EmailAlertImpl.class);

  /**
   * Only JMSException from getObject is caught; a message that is not an ObjectMessage, or a
   * payload that is not EmailAlertData, ends in an unchecked cast exception.
   */
  public void processMessage(Message jmsMsg) {
    try {
      EmailAlertData data = (EmailAlertData) ((ObjectMessage) jmsMsg).getObject();
      sendEmail(data);
    } catch (JMSException e) {
      logger.error("processMessage()", e);
    }
  }

  /**
   * Send out email alerts to recipients.
   * 
   * @param emailData
   *          the EmailAlertData for sending out email alerts
   */
  private void sendEmail(EmailAlertData emailData) {
    Properties prop = null;
    Session session = null;
    javax.mail.Message msg = null;
    InternetAddress from = null;
    InternetAddress[] to = null;
    String logStr = "";
    try {
      String[] toMailAddress = emailData.getToMailAddress();
      // A null or empty recipient array sends nothing and logs nothing.
      if (toMailAddress != null && (toMailAddress.length > 0)) {
        prop = new Properties();
        // Only the SMTP host is set, so the port and all other mail properties keep JavaMail's
        // defaults.
        prop.put("mail.smtp.host", emailData.getHost());
        session = Session.getInstance(prop, null);
        msg = new MimeMessage(session);
        from = new InternetAddress(emailData.getFromMailAddress());
        msg.setFrom(from);
        to = new InternetAddress[toMailAddress.length];
        for (int i = 0; i < to.length; i++) {
          to[i] = new InternetAddress(toMailAddress[i]);
          // Builds "a, b, " for the success log; the trailing comma and space are cut by the
          // substring below, which cannot go negative because at least one address was appended.
          logStr += toMailAddress[i] + ", ";
        }
        msg.setRecipients(javax.mail.Message.RecipientType.TO, to);
        msg.setSubject(emailData.getSubject());
        msg.setSentDate(new Date());
        msg.setText(emailData.getEmailText());
        Transport.send(msg);
        logger.info("Email alert is successfully sent: {}",
                logStr.substring(0, logStr.length() - 2));
      }
    } catch (Exception ex) {
      logger.error("Email Alert Exception");
      Exception e = ex;
      // Walks the exception chain through getNextException, so a SendFailedException nested inside
      // another MessagingException still has its addresses logged; the loop stops at a null link
      // or a non-MessagingException.
      do {
        // Each non-null address group (invalid, valid unsent, valid sent) is logged under its own
        // heading.
        if (e instanceof SendFailedException) {
          SendFailedException sfex = (SendFailedException) e;
          Address[] invalid = sfex.getInvalidAddresses();
          if (invalid != null) {
            logger.error("  Invalid Addresses:");
            for (Address address : invalid) {
              logger.error("    {}", address);
            }
          }
          Address[] validUnsent = sfex.getValidUnsentAddresses();
          if (validUnsent != null) {
            logger.error("  Valid Unsent Addresses:");
            for (Address address : validUnsent) {
              logger.error("    {}", address);
            }
          }
          Address[] validSent = sfex.getValidSentAddresses();
          if (validSent != null) {
            logger.error("  Valid Sent Addresses:");
            for (Address address : validSent) {
              logger.error("    {}", address);
            }
          }
        }
        if (e instanceof MessagingException) {
          e = ((MessagingException) e).getNextException();
        } else {
          e = null;
        }
      } while (e != null);
    }
  }
}
