/*
 * Holds one process-wide ActiveMQ connection and session, plus producers and consumers for each
 * queue, all configured from system properties. getInstance builds the single instance and runs
 * initialize. initialize checks the properties, opens the connection and session, and creates a
 * queue destination for every configured name. Depending on the create flags, it then fills the
 * producer and consumer maps and starts the message processor threads. Callers look up producers
 * and consumers by queue name, and getQueueName maps a message type to a queue name. isBrokerDown
 * probes the broker with a throwaway connection, and SessionValidationThread uses it to wait for
 * the broker before running initialize again on the same instance.
 */
package org.synorel.ibt.delivery.server.messages;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.jms.Connection;
import javax.jms.ConnectionFactory;
import javax.jms.Destination;
import javax.jms.JMSException;
import javax.jms.MessageConsumer;
import javax.jms.MessageProducer;
import javax.jms.Session;

import org.apache.activemq.ActiveMQConnection;
import org.apache.activemq.ActiveMQConnectionFactory;
import org.synorel.ibt.delivery.server.utility.ServerProperties;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class IbtMessagingService {
    private static final Logger LOG = LoggerFactory.getLogger(IbtMessagingService.class);
  
    public static final String PROPERTY_MESSAGE_ENABLED = "ibt.message.enabled";
    public static final String PROPERTY_BROKER_URL = "ibt.message.broker.url";
    public static final String PROPERTY_QUEUE_NAMES = "ibt.message.queues";
    /**
     * Prefix for the per-type queue name properties; getQueueName appends the lowercased message
     * type, so type ATS reads ibt.message.queue.ats.
     */
    public static final String PROPERTY_QUEUE_PREFIX = "ibt.message.queue.";
    public static final String PROPERTY_MESSAGING_PREFIX = "ibt.message.";
    public static final String PROPERTY_BATCH_SIZE = "ibt.message.batch.size";
    public static final String PROPERTY_BATCH_INTERVAL = "ibt.message.batch.interval";
    public static final String PROPERTY_PRODUCERS_CREATE = "ibt.message.producers.create";
    public static final String PROPERTY_CONSUMERS_CREATE = "ibt.message.consumers.create";
    public static final String PROPERTY_PROCESSORS_CREATE = "ibt.message.processors.create";
    public static final String PROPERTY_VALIDATION_INTERVAL = "ibt.message.session.validation.interval";
     
    /**
     * Names of JMS string properties set on outgoing messages; MessageProcessorMain reads the TYPE
     * property to decide how to handle each message.
     */
    public static final String PROGRAM_CODE = "PROGRAM_CODE";
    public static final String MESSAGE_TYPE = "TYPE";
    public static final String MESSAGE_CONTENT = "CONTENT";
    public static final String APPOINTMENT_ID = "APPOINTMENT_ID";
    public static final String CPR_MESSAGE_TITLE = "Center/Problem";
    public static final String INSTANCE = "INSTANCE";
    
    /**
     * Values of the TYPE property; they also pick the queue-name property through getQueueName.
     */
    public static final String MESSAGE_TYPE_ATS = "ATS";
    public static final String MESSAGE_TYPE_CPR = "CPR";

    /**
     * Created lazily, and only while holding the lock of the synchronized getInstance.
     */
    private static IbtMessagingService uniqInstance;
    
    /**
     * Queue names parsed from ibt.message.queues; initialize replaces this with a fixed-size list
     * from Arrays.asList.
     */
    private List<String> listQueues = new ArrayList<String>();
    
    /**
     * Keyed by queue name; entries exist only for names in ibt.message.queues, and only when the
     * matching create flag was true.
     */
    private Map<String,MessageProducer> producerMap = new HashMap<String,MessageProducer>();
    private Map<String,MessageConsumer> consumerMap = new HashMap<String,MessageConsumer>();
    
    private boolean ibtMessagingEnabled = false;
    
    /**
     * Shared by every producer, consumer and browser this class hands out, and used by
     * IbtMessagingUtil to create messages.
     */
    private Session session = null;
    private ActiveMQConnection connection = null;
    
    /**
     * Defaults that hold only until initialize reads the properties; the intervals are in minutes,
     * since the sleep calls multiply them by 60 * 1000.
     */
    private int batchSize = 10;
    private int batchInterval = 30;
    private int validationInterval = 30;
    private String brokerUrl = null;

    /**
     * Reads and checks the configuration, then builds the JMS objects. Every failure is rethrown
     * as a RuntimeException, including a NumberFormatException from a non-numeric batch or
     * interval value. When ibt.message.enabled is false it returns before touching the broker, so
     * connection and session stay null and the maps stay empty. Running it again, as
     * SessionValidationThread does, assigns a new connection and session and replaces the map
     * entries for the same queue names.
     */
    private void initialize() {
        try {
            
            LOG.info("IbtMessagingService - initializing ...");

            // This property only has to be present and non-empty; its value is not read further
            // here.
            String externalEventsServelessEnabled = ServerProperties.getExternalEventsServerlessProperty();
            if (externalEventsServelessEnabled == null || externalEventsServelessEnabled.length() <= 0) {
                LOG.info("IBT activeMQ enabled property is missing ...");
                throw new Exception("IBT activeMQ enabled property is missing ...");
            }
            
            String messageEnabled = System.getProperty(PROPERTY_MESSAGE_ENABLED);
            if (messageEnabled == null || messageEnabled.length() <= 0) {
                throw new Exception("IBT Messaging enabled property is missing ...");
            }
            
            // Only the value false, in any case, disables messaging; any other non-empty value
            // enables it.
            if (messageEnabled.equalsIgnoreCase("false")) {
                LOG.info("IbtMessagingService for failures is NOT ENABLED ...");
                ibtMessagingEnabled = false;
                return;
            }
            
            LOG.info("IbtMessagingService for failures is ENABLED ...");
            
            ibtMessagingEnabled = true;
            
            brokerUrl = System.getProperty(PROPERTY_BROKER_URL);
            if (brokerUrl == null || brokerUrl.length() <= 0) {
                throw new Exception("Broker url not found");
            }
            

            String queues = System.getProperty(PROPERTY_QUEUE_NAMES);
            if (queues == null || queues.length() <= 0) {
                throw new Exception("Queue names not found");
            }

            
            String bs = System.getProperty(PROPERTY_BATCH_SIZE);
            if (bs == null || bs.length() <= 0) {
                throw new Exception("Batch Size property missing");
            }
            
            // Sets how many messages a processor thread takes per batch, counting the first
            // message from the blocking receive.
            batchSize = Integer.parseInt(bs);
            
            String bi = System.getProperty(PROPERTY_BATCH_INTERVAL);
            if (bi == null || bi.length() <= 0) {
                throw new Exception("Batch Interval property missing");
            }
            
            batchInterval = Integer.parseInt(bi);
            
            boolean createProducers = false; 
            boolean createConsumers = false; 
            boolean createProcessors = false; 
            
            // Each create flag is true only for the value true, in any case; a missing, empty or
            // other value leaves it false.
            String create = System.getProperty(PROPERTY_PRODUCERS_CREATE);
            if (create == null || create.length() <= 0) {
                createProducers = false;
            } else if (create.equalsIgnoreCase("true")) {
                createProducers = true;
            }
            
            create = System.getProperty(PROPERTY_CONSUMERS_CREATE);
            if (create == null || create.length() <= 0) {
                createConsumers = false;
            } else if (create.equalsIgnoreCase("true")) {
                createConsumers = true;
            }

            create = System.getProperty(PROPERTY_PROCESSORS_CREATE);
            if (create == null || create.length() <= 0) {
                createProcessors = false;
            } else if (create.equalsIgnoreCase("true")) {
                createProcessors = true;
            }
            
            String vi = System.getProperty(PROPERTY_VALIDATION_INTERVAL);
            if (vi == null || vi.length() <= 0) {
                throw new Exception("Session validation interval property missing");
            }
            
            validationInterval = Integer.parseInt(vi);
            
            // Splits on commas and trims the whitespace around them, so 'a , b,c' gives [a, b, c];
            // a value of just ',' gives an empty list and fails the size check below.
            listQueues = Arrays.asList(queues.split("\\s*,\\s*"));
    
            ConnectionFactory connectionFactory = new ActiveMQConnectionFactory(brokerUrl);
            connection  = (ActiveMQConnection) connectionFactory.createConnection();
            connection.addTransportListener(new ConnectionStateMonitor());
            connection.start();

            // Non-transacted with AUTO_ACKNOWLEDGE, so a message counts as delivered once receive
            // returns it; a failed repost is kept only by sending it to the queue again.
            session = connection.createSession(false, Session.AUTO_ACKNOWLEDGE); 
            
            Destination destination = null;
            MessageProducer producer = null;
            MessageConsumer consumer = null;
            
            if (listQueues.size() == 0) {
                throw new Exception("No queue names found");    
            }
            
            // One destination per name; each queue gets a producer, a consumer, both or neither,
            // depending on the flags.
            for (String queueName : listQueues) {
                destination = session.createQueue(queueName);
                
                if (createProducers) {
                    producer = session.createProducer(destination);
                    producerMap.put(queueName, producer);
                }
                
                if (createConsumers) {
                    consumer = session.createConsumer(destination);
                    consumerMap.put(queueName, consumer);
                }
            }
            
            // Runs last, after the consumer map is filled, because each processor thread looks up
            // its consumer by queue name. createMessageProcessors calls getInstance on this same
            // thread; the lock is reentrant and uniqInstance is already set, so it returns this
            // instance instead of building another.
            if (createProcessors) {
                // create message processor threads
                new MessageProcessorMain().createMessageProcessors();
            }

        } catch (Throwable t) {
            throw new RuntimeException("Error while initalizing the messaging system.  Error = " 
                    + t.getMessage() + ".  Exception = " + t);
        }
    }
    
    /**
     * Closes every producer, then every consumer; the maps keep their entries afterwards. The
     * first JMSException stops the loop and propagates to the caller.
     */
    public void closeProducersConsumers() throws JMSException {
        // close producers
        Collection<MessageProducer> producers = producerMap.values();
        for (MessageProducer messageProducer : producers) {
            if (messageProducer != null)
                messageProducer.close();
        }
        
        Collection<MessageConsumer> consumers = consumerMap.values();
        for (MessageConsumer messageConsumer : consumers) {
            if (messageConsumer != null)
                messageConsumer.close();
        }
    }
    
    /**
     * Closes producers and consumers first, then the session that created them, then the
     * connection. Any failure is wrapped in a RuntimeException, and the remaining steps are
     * skipped.
     */
    public void shutdown() {
        try { 
            
            closeProducersConsumers();

            if (session != null) {
                session.close();
            }
            if (connection != null) {
                connection.close();
            }

        } catch (Throwable t) {
            throw new RuntimeException("Error while shutting down the messaging system.  Error = " 
                    + t.getMessage() + ".  Exception = " + t);      
        }
    }
    
    public Session getSession() {
        return session;
    }
    

    /**
     * Maps a message type to its queue name through a system property; for example, type CPR reads
     * ibt.message.queue.cpr. The returned name must also appear in ibt.message.queues for
     * getProducer to find it, and a missing or empty property throws.
     */
    public String getQueueName(String messageType) {
        String queueName = System.getProperty(IbtMessagingService.PROPERTY_QUEUE_PREFIX + messageType.toLowerCase());
        
        if (queueName != null && queueName.length() > 0)
            return queueName;
        
        throw new RuntimeException("Queue property '" + IbtMessagingService.PROPERTY_QUEUE_PREFIX + messageType + "' not found");
    }

    /**
     * Throws instead of returning null when the queue has no producer, which is also the case when
     * producers were not created or messaging is disabled.
     */
    public MessageProducer getProducer(String queueName) {
    
        MessageProducer producer = producerMap.get(queueName);
        
        if (producer == null) {
            throw new RuntimeException("The requested queue not found");    
        }
        
        return producer;
    }

    public MessageConsumer getConsumer(String queueName) {
        
        MessageConsumer consumer = consumerMap.get(queueName);
        
        if (consumer == null) {
            throw new RuntimeException("The requested queue not found");    
        }
        
        return consumer;
    }
    
    
    /**
     * The instance is stored before initialize runs, so nested getInstance calls made during
     * initialization return it instead of recursing.
     */
    public static synchronized IbtMessagingService getInstance() {
        try {
            if (uniqInstance == null) {

                LOG.info("IbtMessagingService - Creating singleton instance ...");
                uniqInstance = new IbtMessagingService();
                uniqInstance.initialize();
            } 
        } catch (Throwable t) {
            // The failed instance is dropped so the next call retries; close what it opened.
            if (uniqInstance != null && uniqInstance.connection != null) {
                try {
                    uniqInstance.connection.close();
                } catch (JMSException e) {
                    LOG.error("Error while closing the connection of the failed instance", e);
                }
            }
            uniqInstance = null;
            throw new RuntimeException("Error while creating 'IbtMessagingService'.  Error = " 
                    + t.getMessage());
        }

        return uniqInstance;
    }

    public List<String> getListQueues() {
        return listQueues;
    }

    public void setListQueues(List<String> listQueues) {
        this.listQueues = listQueues;
    }

    public int getBatchSize() {
        return batchSize;
    }
    
    public int getBatchInterval() {
        return batchInterval;
    }

    public boolean isIbtMessagingEnabled() {
        return ibtMessagingEnabled;
    }

    public String getBrokerUrl() {
        return brokerUrl;
    }

    /**
     * Opens and closes a throwaway connection to the configured broker URL, and any JMSException
     * counts as down. Failures linked to an IOException are not logged; other failures are logged
     * and still reported as down.
     */
    public boolean isBrokerDown() {
        boolean down = false;
        
        try {
            ActiveMQConnectionFactory factory = new ActiveMQConnectionFactory(getBrokerUrl());
            Connection connection = factory.createConnection();
            connection.close();
        } catch (JMSException ex) {
            if (ex.getLinkedException() instanceof IOException)  {
                
                down = true;
                
            } else {
                LOG.error("Some other exception.  Error = " + ex);
                down = true;
            }
        }
        
        return down;
    }
    
    
    
    /**
     * Starts one SessionValidationThread bound to this instance and returns at once; the thread
     * runs until the broker answers again.
     */
    public void createSessionValidationThread() {
        try { 
            
            SessionValidationThread svt = new SessionValidationThread();
            svt.start();

        } catch (Throwable t) {
            throw new RuntimeException("Error while creating session validation thread.  Error = " 
                    + t.getMessage() + ".  Exception = " + t);
        }
    }
    
    
    /**
     * An inner, non-static thread, so the isBrokerDown call in run goes to the enclosing instance.
     */
    public class SessionValidationThread extends Thread {
 
        /**
         * Waits until the broker is reachable again and then re-initializes the messaging objects.
         */
        @Override
        public void run() {
            
            IbtMessagingService service = IbtMessagingService.getInstance();
            // Read once when the thread starts; a value changed later by re-initialization does
            // not affect this thread's sleep.
            int validationInterval = service.getValidationInterval();
            
            while (true) {
                try {
                    
                    while (true) {
                        
                        // With an interval of 30, the thread sleeps 30 * 60 * 1000 = 1,800,000 ms
                        // before each probe, so the first check comes only after a full interval.
                        LOG.info("Thread Id:[{}]. Waiting for [{}] minutes before checking ActiveMQ status again ...", 
                                Thread.currentThread().getId(), validationInterval);
                        
                        // sleeping for validationInterval minutes
                        Thread.sleep(validationInterval * 60 * 1000);
                        
                        LOG.info("Thread Id:[{}]. Woke up after [{}] minutes for checking ActiveMQ status ...", 
                                Thread.currentThread().getId(), validationInterval);
                        
                        // Once the broker answers, initialize opens a new connection and session
                        // and replaces the producers and consumers; then the loop breaks and the
                        // thread exits.
                        if (!isBrokerDown()) {
                            LOG.info("Thread Id:[{}]. Broker is BACK ON ... Refresh ActiveMQ objects ...", Thread.currentThread().getId());
                            
                            // broker is up so need to re-initialize ActiveMQ objects
                            service.initialize();
                            
                            break;
                        } 
                        
                        LOG.info("Thread Id:[{}]. Broker is still down ...", Thread.currentThread().getId());
                    }
                    
                    LOG.info("Exiting SessionValidationThread ...");
                    return;

                }  catch (Throwable t) {
                    // Any throwable, such as a failed initialize or an interrupt during sleep, is
                    // logged here, and the outer loop starts waiting again instead of ending the
                    // thread.
                    LOG.error("Session Validation Thread is exiting ...", t);  
                }
            }
        }
    }

    public int getValidationInterval() {
        return validationInterval;
    }
    

    public static void main(String[] args) {

    }

}
