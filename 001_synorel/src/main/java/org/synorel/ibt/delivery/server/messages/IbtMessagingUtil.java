/*
 * Puts ATS appointment transactions and CPR documents on their queues as JMS object messages,
 * using the shared IbtMessagingService. Each send resolves the queue from the message type and
 * takes that queue's producer. It then sets string properties that identify the message, attaches
 * the object and sends it. Any failure sends an alert through IbtWSHelpers and is then rethrown as
 * a RuntimeException, so the caller always sees it.
 */
package org.synorel.ibt.delivery.server.messages;

import javax.jms.MessageProducer;
import javax.jms.ObjectMessage;

import org.synorel.ibt.delivery.admin.common.cpr.CPRData;
import org.synorel.ibt.external.clients.ats.ATSClient;
import org.synorel.ibt.external.clients.ats.AppointmentTransaction;
import org.synorel.ibt.external.clients.cpr.Document;
import org.synorel.ibt.external.services.IbtWSHelpers;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class IbtMessagingUtil {
    private static final Logger LOG = LoggerFactory.getLogger(IbtMessagingUtil.class);
    
    /**
     * Method used to put messages for an ATS posting
     * on the message queue
     * 
     * @param atsObject
     */
    public void sendAtsMessage(AppointmentTransaction atsObject) {
        
        try {
            
            if (atsObject == null) {
                throw new Exception("The atsObject received is null");
            }
            
            IbtMessagingService service = IbtMessagingService.getInstance();
            // The queue comes from the ibt.message.queue.ats property and must have a producer;
            // otherwise getProducer throws and the alert path runs.
            MessageProducer producer = service.getProducer(service.getQueueName(IbtMessagingService.MESSAGE_TYPE_ATS));
    
            // Create message
            ObjectMessage objMsg = service.getSession().createObjectMessage();
            objMsg.setStringProperty(IbtMessagingService.PROGRAM_CODE, ATSClient.getProgramCode(atsObject));
            objMsg.setStringProperty(IbtMessagingService.MESSAGE_TYPE, IbtMessagingService.MESSAGE_TYPE_ATS);
            // The master appointment id lets a queued message be matched to its appointment
            // without deserializing the object.
            objMsg.setStringProperty(IbtMessagingService.APPOINTMENT_ID, atsObject.getAppointments().getMasterAppointment());
            // Tags the message with the sending server's instance.name, or with unknown when that
            // property is unset.
            objMsg.setStringProperty(IbtMessagingService.INSTANCE, System.getProperty("instance.name","unknown"));
            objMsg.setObject(atsObject);
    
            // Send the message
            producer.send(objMsg);
        } catch (Throwable t) {
            // The alert is sent in its own try, so a failing alert cannot replace the original
            // error, which is rethrown below.
            try {
                IbtWSHelpers.sendMQAlertMessage("Sending message to ATS queue failed.", 
                    ATSClient.getErrorDetailsAtsEmail(atsObject));
            } catch (Throwable th) {
                LOG.error("Unable to send email alert for event outcome failure", th);
            }
            throw new RuntimeException("Error while sending the message to the ATS queue. Error:\n" 
                + t.getMessage() + ".\nException:\n" + t);
        }    
    }
    
    
    /**
     * Method used to put messages for a CPR posting
     * on the message queue
     * 
     * @param cprObject
     */
    public void sendCPRMessage(Document cprObject) {
        try { 
            
            if (cprObject == null) {
                throw new Exception("The CPR Document received is null");
            }
            
            IbtMessagingService service = IbtMessagingService.getInstance();
            MessageProducer producer = service.getProducer(service.getQueueName(IbtMessagingService.MESSAGE_TYPE_CPR));
    
            // Create message
            ObjectMessage objMsg = service.getSession().createObjectMessage();
            objMsg.setStringProperty(IbtMessagingService.MESSAGE_TYPE, IbtMessagingService.MESSAGE_TYPE_CPR);
     
            // Joins center, code and problem with slashes; for example, center C1, code 42 and
            // problem Late give C1/42/Late. A null anywhere along the getter chain throws and
            // leads to the alert path.
            objMsg.setStringProperty(IbtMessagingService.CPR_MESSAGE_TITLE, 
                    cprObject.getCprs().getCpr().getAttributes().getCpr_codes().getCenter() + "/" 
                    + cprObject.getCprs().getCpr().getAttributes().getCpr_codes().getCode() + "/"
                    + cprObject.getCprs().getCpr().getAttributes().getProblem());
            objMsg.setStringProperty(IbtMessagingService.INSTANCE, System.getProperty("instance.name","unknown"));
            
            objMsg.setObject(cprObject);
    
            // Send the message
            producer.send(objMsg);
            
        } catch (Throwable t) {
            try {
                // The alert carries the document's XML, taken from CPRData, so the failed payload
                // can be seen without the queue.
                IbtWSHelpers.sendMQAlertMessage("Sending message to CPR queue failed.", 
                    "CPR XML:\n" + CPRData.getXMLForLogging(cprObject));
            } catch (Throwable th) {
                LOG.error("Unable to send email alert for event outcome failure", th);
            }
            throw new RuntimeException("Error while sending the message to the CPR queue. Error:\n" 
                + t.getMessage() + ".\nException:\n " + t);
        }    
    }
    
}
