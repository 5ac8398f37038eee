/*
 * Keeps a process-wide, disk-backed FIFO of outgoing messages that is handed out in batches. Every
 * change rewrites the whole list to msgqueue.dat by Java serialization, so a restart reloads
 * whatever was not yet confirmed. Callers take a batch with getQueue and must then call markSent
 * to drop exactly that batch, and sendPos carries the batch size between the two calls.
 */
package org.synorel.ibt.delivery.localserver.common;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.util.ArrayList;
import java.util.List;

import org.synorel.ibt.delivery.admin.common.StationLogMessage;
import org.synorel.ibt.delivery.admin.common.StationLogType;
import org.synorel.ibt.delivery.cacheproxy.client.CacheProxy;
import org.synorel.ibt.delivery.cacheproxy.client.CacheProxyConfiguration;
import org.synorel.util.logging.IbtLogUtil;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class LSMessageQueue {
    private final static Logger LOG = LoggerFactory.getLogger(LSMessageQueue.class);
    private ArrayList<Object> queue;
    /**
     * Count of head entries handed out by the last getQueue and not yet removed by markSent; 0
     * when no batch is out.
     */
    private int sendPos;
    private File messagefile;
    
    private static LSMessageQueue instance;
    private static final String MESSAGE_FILE_NAME = "msgqueue.dat";
    
    public static LSMessageQueue getInstance()
    {
        if (instance == null)
            instance = new LSMessageQueue();
        return instance;
    }

    protected LSMessageQueue()
    {
    	// If neither the property nor the log file gives a directory, candDir stays null and the
    	// file name resolves against the working directory.
    	String candDir = System.getProperty("ibt.cplaunch.param.resultsdir");
    	if (candDir == null)
    	{
    		try
			{
				candDir = IbtLogUtil.getCurrentLogFile().getParent();
			}
			catch (Exception e)
			{
				LOG.warn("No logging file exists:\n", e);
			}
    	}
        messagefile = new File(candDir, MESSAGE_FILE_NAME);
        
        // A missing or unreadable file gives an empty queue, and the file is overwritten at the
        // next write.
        try {
			if(messagefile.exists())
			   queue = readMessageQueue();
			else {
	            queue = new ArrayList<Object>();
	            LOG.info("{} doesn't exist. Create message queue.", MESSAGE_FILE_NAME);
			}
		} catch (Exception e) {
			LOG.info("Error to read {}. Create message queue.", MESSAGE_FILE_NAME, e);
			queue = new ArrayList<Object>();
		}
    }
    

    @SuppressWarnings("unchecked")
	private ArrayList<Object> readMessageQueue() throws Exception{
       ObjectInputStream oin =
           new ObjectInputStream(
               new FileInputStream(messagefile));
       ArrayList<Object> list =
           (ArrayList<Object>)oin.readObject();
       oin.close();
        return list;
    }       

       /**
        * An IOException is only logged, so the in-memory queue keeps the change even when the file
        * was not updated.
        */
       private void writeMessageQueue(){
		try {
			ObjectOutputStream out = 
			               new ObjectOutputStream(new FileOutputStream(messagefile));
			out.writeObject(queue); 
			out.close();
		} catch (IOException e) {
			LOG.warn("Error writing message queue:\n", e);
		}
  
       }
	/**
	 * Queues and persists the message first, so a failed checksum validation is only logged and
	 * never removes the message.
	 */
	public void postMessage(Object msg) {
		postMessageToQueue(msg);
		
		// Compare checksum after putting checksum message into the queue if checksum comparison is enabled
		if (CacheProxyConfiguration.getTestCenterCompareChecksum() && msg instanceof StationLogMessage) {
			StationLogMessage slm = (StationLogMessage) msg;
			if (slm.getType().equals(StationLogType.SYSTEM_REQUIREMENT_LOG)) {
				try {
					CacheProxy.getInstance().getCommunicationCentral().getStateCommunication().getLSService().
						validateStationCheckSum(slm.getSiteCode(),
							slm.getId().getType().getAbbreviation(),
							slm.getId().getName(), slm.getStationChecksum());
				} catch (Exception e) {
					LOG.error("error happens while validating station checksum for station {}", slm.getId());
				}
			}
		}
				
	}	
	
    public synchronized void postMessageToQueue(Object msg)
    {
        LOG.info("postMessage [{}].", msg.getClass().getCanonicalName());
        queue.add(msg);
        writeMessageQueue();
    }
    
	/**
	 * Puts the message ahead of all unsent messages; a batch already handed out stays first so
	 * markSent still removes exactly that batch.
	 */
	public synchronized void postMessageToFront(Object msg)
	{
		LOG.debug("postMessageToFront [{}].", msg.getClass().getCanonicalName());
		// With a batch of 2 out, queue [A,B,C,D] becomes [A,B,X,C,D], and markSent then leaves
		// [X,C,D].
		queue.add(sendPos, msg);
		writeMessageQueue();
	}
    
    public synchronized void markSent()
    {
        // Removing from the head is correct only because new messages always go after the batch,
        // either at the end or at sendPos.
        for (int i = 0; i < sendPos; i++)
            queue.remove(0);
        if (sendPos > 0)
        	LOG.debug("markSent(). Removed '{}' events; '{}' events in queue.", sendPos, queue.size());
        sendPos = 0;
        writeMessageQueue();
    }
    
    @SuppressWarnings("unchecked")
    public synchronized LSStatusMessages getQueue()
    {
        List<Object> retQ = new ArrayList<Object>();
        List<Object> cloneQ = (List<Object>)queue.clone();
        // The batch is the configured count capped by the queue length, so 5 allowed with 3 queued
        // gives 3. Calling getQueue again before markSent recomputes the batch from the head.
        sendPos = Math.min(CacheProxyConfiguration.getMessagesPerHeartbeat(), cloneQ.size());
        if (sendPos > 0)
        	LOG.debug("getQueue(): Sending '{}' events", sendPos);
        for (int i = 0; i < sendPos; i++)
        {
            retQ.add(cloneQ.get(i));
        }
        return new LSStatusMessages(retQ);
    }
    
        public long getQueueFileSize(){
    	return messagefile.length();
    }
        
        public int getQueueSize(){
        	return queue.size();
        }
  
}
