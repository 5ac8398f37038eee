/*
 * Runs one background thread per configured queue; each thread drains messages in batches and
 * reposts their payloads to external services. A thread blocks for a first message, pulls up to
 * the batch size minus one more with a 5-second timeout each, and processes the batch. It then
 * sleeps for the batch interval before blocking again. ATS messages go to every ATS_EVENTOUTCOME
 * URL found in server data, and CPR messages go through CPRWebService. When a repost fails, the
 * payload is sent back to its queue through IbtMessagingUtil, so a later batch retries it.
 */
package org.synorel.ibt.delivery.server.messages;

import java.util.ArrayList;
import java.util.Enumeration;
import java.util.List;

import javax.jms.JMSException;
import javax.jms.Message;
import javax.jms.MessageConsumer;
import javax.jms.MessageProducer;
import javax.jms.ObjectMessage;
import javax.jms.Queue;
import javax.jms.QueueBrowser;

import org.synorel.ibt.delivery.common.programdata.CandidatePostingEventType;
import org.synorel.ibt.delivery.server.utility.ServerProperties;
import org.synorel.ibt.external.clients.ats.ATSClient;
import org.synorel.ibt.external.clients.ats.AppointmentTransaction;
import org.synorel.ibt.external.clients.ats.TransactionEnumType;
import org.synorel.ibt.external.clients.cpr.CPRWebService;
import org.synorel.ibt.external.clients.cpr.Document;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class MessageProcessorMain {
    private static final Logger LOG = LoggerFactory.getLogger(MessageProcessorMain.class);
    
    public static final String EVENT_OUTCOME_STYLE_ATS = "ATS";
    /**
     * Timeout in milliseconds for each extra receive after the first message of a batch.
     */
    public static final int MESSAGE_RECEIVE_MAX_TIME = 5000;

    /**
     *  Thread used to process incoming messages.
     */
    public class MessageProcessorThread extends Thread {
        
        /**
         * The queue this thread reads from; it also keys the consumer and producer lookups in
         * IbtMessagingService.
         */
        String queueName = null;
        
        public MessageProcessorThread(String queueName) {
            this.queueName = queueName;
        }
        
        /** 
         * Processes a List of messages
         * 
         * @param messages
         * @throws JMSException
         */
        private void processMessages(List<Message> messages) throws JMSException {
            
            // Messages are handled one at a time; a failed repost of one message is caught and
            // requeued, so it does not stop the rest of the batch. Messages whose TYPE is neither
            // ATS nor CPR are skipped without a log entry.
            LOG.info("BATCH message processing STARTED for the queue [{}].  Total messages fetched [{}]", 
                    queueName, messages.size());
            
            int messageCount = 0;
            
            for (Message message : messages) {

                // IbtMessagingUtil sets TYPE on every message it sends.
                String messageType = message.getStringProperty(IbtMessagingService.MESSAGE_TYPE);
                LOG.info("Process the message of type : [{}] with index [{}]", messageType, ++messageCount);

                // process message based on the type
                if (messageType.equals(IbtMessagingService.MESSAGE_TYPE_ATS)) {
                    
                    LOG.info("ATS Message PROCESSED ...");
                    
                    if (message instanceof ObjectMessage) {
                        ObjectMessage oMsg = (ObjectMessage) message;

                        // get casted object
                        AppointmentTransaction atsMessage = (AppointmentTransaction) oMsg.getObject();
                        String eventCode = null;
                        String regSysId = null;
                        
                        try {
                            
                            // Only NoShow and Bypass map to an event code; any other transaction
                            // type leaves eventCode null for the URL lookup.
                            TransactionEnumType transactionType = atsMessage.getTransactionType().get_value();

                            if (transactionType.equals(TransactionEnumType.NoShow)) 
                                eventCode = CandidatePostingEventType.NO_SHOW.getName();
                            else if (transactionType.equals(TransactionEnumType.Bypass)) 
                                eventCode = CandidatePostingEventType.BY_PASS.getName();

                            // post the Event Outcome
                            LOG.info("REPOST-STARTED: AppointmentId:[{}]", atsMessage.getAppointments().getMasterAppointment());
                            
                            // Each entry has the form url;type. An entry such as
                            // 'U;ATS_EVENTOUTCOME' posts the transaction to U, and entries with
                            // any other type are skipped.
                            String[] urlAndTypes = ServerProperties.getPostingURLsFromServerData(ATSClient.getProgramCode(atsMessage), regSysId, eventCode);
                
                            for (String urlAndType : urlAndTypes) {
                                
                                String url = urlAndType.split(";")[0];
                                String urlType = urlAndType.split(";")[1];
                                
                                // The type is trimmed, so a space after the semicolon still
                                // matches.
                                if (urlType.trim().equals("ATS_EVENTOUTCOME")) {
                                    ATSClient atsClient = ATSClient.getDefaultInstance(url);
                                    atsClient.postATSObject(atsMessage);
                                }
                            }
                            
                            LOG.info("REPOST-ENDED: AppointmentId:[{}], ProgramCode:[{}]," 
                                    + " regSysId:[{}], eventCode:[{}]", 
                                    atsMessage.getAppointments().getMasterAppointment(), 
                                    ATSClient.getProgramCode(atsMessage), regSysId, eventCode);
                        
                        } catch (Throwable t) {
                            // The session acknowledges on receive, so the broker will not
                            // redeliver this message; sending the same object to the ATS queue
                            // again is what keeps it for a later batch. If that send also fails,
                            // its error is logged and the message is not retried.
                            LOG.info("REPOST-FAILED: AppointmentId:[{}], ProgramCode:[{}]," 
                                    + " regSysId:[{}], eventCode:[{}]", 
                                    atsMessage.getAppointments().getMasterAppointment(), 
                                    ATSClient.getProgramCode(atsMessage), regSysId, eventCode);
                            
                            // re-send the message if posting failed
                            try {
                                IbtMessagingUtil messageUtil = new IbtMessagingUtil();
                                messageUtil.sendAtsMessage(atsMessage);
                            } catch (Throwable t1){
                                LOG.error("Error = [{}] ", t1);
                            }
                            
                            // Logged even when the re-send above failed.
                            LOG.info("ATS message was re-sent to queue.  AppointmentId:[{}], ProgramCode:[{}]," 
                                    + " regSysId:[{}], eventCode:[{}]", 
                                    atsMessage.getAppointments().getMasterAppointment(), 
                                    ATSClient.getProgramCode(atsMessage), regSysId, eventCode);
                        } 
                    } else {
                        LOG.error("Unknown message of type:[{}]", message);
                    }
                    
                } else if (messageType.equals(IbtMessagingService.MESSAGE_TYPE_CPR)) {
                    
                    LOG.info("CPR Message PROCESSED ...");
                    
                    Document cprDoc = null;
                    String testCenter = null;
                    
                    try {
                        // The cast and the field reads are inside the try, so a failure there also
                        // takes the re-send path.
                        if (message instanceof ObjectMessage) {
                            
                            ObjectMessage oMsg = (ObjectMessage) message;
                    
                            // get casted object
                            cprDoc = (Document) oMsg.getObject();
                            testCenter = cprDoc.getCprs().getCpr().getAttributes().getCpr_codes().getCenter();
                                                
                            LOG.info("Attempting re-post for test center [{}]", testCenter);
                            
                            // post the CPR
                            CPRWebService.postCPR(cprDoc);
                        } else {
                            LOG.error("Unknown message type:[{}]", message);
                        }
                    } catch (Throwable t) {
                            
                        LOG.info("CPR re-post failed for test center [{}]", testCenter);
                                                
                        // re-send the message if posting failed
                        try {
                            IbtMessagingUtil messageUtil = new IbtMessagingUtil();
                            // If the failure happened before cprDoc was assigned, it is still null
                            // here and sendCPRMessage rejects it; that error is caught and logged
                            // below.
                            messageUtil.sendCPRMessage(cprDoc);
                        } catch (Throwable t1) {
                            LOG.error("Error = [{}] ", t1);
                        }
                                    
                        LOG.info("CPR [{}] message was re-sent to queue", cprDoc);
                    }
                }
            }
            
            LOG.info("BATCH message processing ENDED for the queue [{}]", queueName);
        }
         
        /** 
         * Receives N messages (including 1st message) from the broker synchronously 
         * with a timeout (in milliseconds)
         * 
         * @param consumer
         * @param messageFirst
         * @return
         * @throws JMSException
         */
        List<Message>  fetchNMessages(MessageConsumer consumer, Message messageFirst) throws JMSException {
            
            // The first message, already taken by the blocking receive, is always included. The
            // loop asks for batchSize - 1 more, each waiting at most 5000 ms, and stops at the
            // first timeout. With a batch size of 10, a busy queue gives 10 messages; if only 3
            // more arrive in time, the batch holds 4. A batch size of 1 or less returns just the
            // first message.
            List<Message> listMessages = new ArrayList<Message>();
            listMessages.add(messageFirst);
            
            // fetch N-1 messages
            for (int nMessages = IbtMessagingService.getInstance().getBatchSize() - 1; nMessages > 0; nMessages--) {
                Message message = consumer.receive(MESSAGE_RECEIVE_MAX_TIME);
                
                // if message arrived then add to list otherwise break the loop
                if (message == null) { 
                    break;   
                } 
                
                listMessages.add(message);
                
            }
            
            return listMessages;
        }
        
        /**
         * Checks total messages on the broker using QueueBrowser
         * 
         * @return
         */
        public int getTotalMessagesFromBroker() {
            // Counts the messages now on this thread's queue with a QueueBrowser, which reads
            // without consuming them. The destination comes from the queue's producer, so
            // producers must have been created. On any failure it logs and returns the count
            // reached so far, usually 0.
            long start;
            long end;
            int total = 0;
            
            try {
                
                start = System.currentTimeMillis();

                IbtMessagingService service = IbtMessagingService.getInstance();
                MessageProducer producer = service.getProducer(queueName);
                
                QueueBrowser browser = service.getSession().createBrowser((Queue) producer.getDestination());
                
                Enumeration  enumeration =  browser.getEnumeration();
                while (enumeration.hasMoreElements()) {
                    if (enumeration.nextElement() != null) 
                        total++;
                }
                
                browser.close();
                
                end = System.currentTimeMillis();
                LOG.info("Time taken (ms) for queue browsing : [{}]", (end-start));
                
            } catch (Throwable t) {
                LOG.error("Total # of messages on the broker could not be found.  Reason : [{}]", t);
            }
            
            return total;
        }
        
        /**
         * The message processor.
         */
        @Override
        public void run() {

            // The consumer is looked up once; if the queue has no consumer, getConsumer throws
            // before the loop and the thread ends.
            IbtMessagingService service = IbtMessagingService.getInstance();
            MessageConsumer consumer = service.getConsumer(queueName);
            
            int nWaitTime = IbtMessagingService.getInstance().getBatchInterval();

            try {
                
                while (true) {

                    LOG.info("Call blocked until we receive a message for the queue [{}]", queueName);
                    
                    // Blocks with no timeout until a message arrives, so an idle queue keeps the
                    // thread parked here.
                    Message message = consumer.receive();
                    
                    LOG.info("Call unblocked after receiving a message for the queue [{}]", queueName);
                
                    List<Message> listMessages = fetchNMessages(consumer, message);

                    // process the batch of messages
                    processMessages(listMessages);

                    // With a batch interval of 30, the thread sleeps 1,800,000 ms after each
                    // batch, and messages that arrive meanwhile wait for the next cycle.
                    LOG.info("Thread Id:[{}]. Queue Name:[{}]. Waiting for [{}] minutes before processing next batch...", 
                            Thread.currentThread().getId(), queueName, nWaitTime);
                    
                    // sleeping for nWaitTime minutes
                    Thread.sleep(nWaitTime * 60 * 1000);
                    
                    LOG.info("Thread Id:[{}]. Queue Name:[{}]. Woke up after [{}] minutes for processing next batch...", 
                            Thread.currentThread().getId(), queueName, nWaitTime);
                }

            }  catch (Throwable t) {

                // Any error, including an interrupt during sleep, ends processing of this queue
                // for good; the rethrow only reaches the thread's uncaught exception handler.
                LOG.error("Error while processing the message.  Error = " + t.getMessage() + ".  Exception = " + t);
                throw new RuntimeException("Error while processing the message.  Error = " + t.getMessage() 
                        + ".  Exception = " + t);
            }
        }
    }

    /** ***********************************************************************
     * Creates message processor threads.
     */
    public void createMessageProcessors() {
        // Starts one processor thread per queue name and returns without waiting for them; the
        // threads are not kept anywhere, so nothing here stops them.
        try {
            
            IbtMessagingService service = IbtMessagingService.getInstance();

            // get all the queues and create processor threads
            List<String> listQueues = service.getListQueues();
            // Each call starts a full set of threads, so a re-initialization with processors
            // enabled adds another thread for every queue.
            for (String queue : listQueues) {
                MessageProcessorThread threadProcessor = new MessageProcessorThread(queue);
                threadProcessor.start();
            }

        } catch (Throwable t) {
            throw new RuntimeException("Error while creating message processor threads.  Error = " 
                + t.getMessage() + ".  Exception = " + t);      
        }
    }
}
