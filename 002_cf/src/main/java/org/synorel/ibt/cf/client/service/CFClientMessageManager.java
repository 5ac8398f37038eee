/*
 * Receives messages for one client and channel from a pull service and hands them to registered
 * listeners. startUp launches a MessagePullThread that sets up a pull session and wakes startUp.
 * The thread then loops on pullMessage until closing is set, passing each message except a
 * CFMessageCenterMessage to the listeners on a fresh thread. If the pull thread fails, the failure
 * goes to listeners as a CFConnectionLostMessage and is kept in failure, which checkStatus
 * rethrows to later callers. close unblocks and ends the pull session, and it also runs whenever
 * the pull thread ends.
 */
package org.synorel.ibt.cf.client.service;

import java.io.IOException;
import java.util.Vector;

import org.synorel.ibt.cf.common.CFAppException;
import org.synorel.ibt.cf.common.service.CFMessage;
import org.synorel.ibt.cf.common.service.message.CFConnectionLostMessage;
import org.synorel.ibt.cf.common.service.message.CFEmptyMessage;
import org.synorel.ibt.cf.common.service.message.CFMessageCenterMessage;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * This class is used to pull messages from the server. The class works in conjuction with pull service
 */
public class CFClientMessageManager
{
	private static Logger logger = LoggerFactory.getLogger(CFClientMessageManager.class);

	private String channelId;
	private String clientId;
	private String serverUrl;
	private final Vector<CFMessageListener> listeners;
	private CFMessagePullServiceClient pullClient;
	/**
	 * Set by the pull thread when it dies and read by checkStatus.
	 */
	private Throwable failure;
    private MessagePullThread pullThread;
    /**
     * The pull loop checks this between pulls, and close uses it so a second call does nothing.
     */
    private boolean closing;
    private String pullToken;
	/** 
     * Constructs an object of the <code>CFClientMessageManager</code> class.
 	 */
	public CFClientMessageManager (String clientId, String channelId, String serverUrl) 
	{
        this.channelId  = channelId;
        this.clientId  = clientId;
        this.serverUrl = serverUrl;
        listeners = new Vector<CFMessageListener>();
	}
	
	/**
	 * Monitor for the startup handshake between startUp and the pull thread.
	 */
	private String mutex = "mutex";
	
	
	/* 
	 * Starts the CFClientMessageManager.
	 * CFClientMessageManager gets ready for receiving/sending messages.
	 */
    public synchronized void startUp()
        throws CFAppException, IOException
    {
    	// A second startUp after a successful start does nothing.
    	if (pullThread == null) {
        	closing = false;
            synchronized (mutex) {
            	// The thread is started while startUp holds mutex, so its notifyAll cannot run
            	// until wait has released the monitor, and the wakeup cannot be missed.
            	pullThread = new MessagePullThread (); 
                pullThread.start();
                try {
    				mutex.wait();
    			} catch (InterruptedException e) {
    				throw new CFAppException ("InterruptedException:"+e.toString());
    			}
            }
            // If setup failed, the pull thread stored the failure before notifying, so it is
            // rethrown here.
            checkStatus();
    	}
    }

	
	/* 
	 * Add a message listener to the message manager.
	 */
	public void addListener (CFMessageListener listener) throws Exception
	{
        // New listeners are refused once the pull thread has failed.
        checkStatus();
        synchronized(listeners){
            listeners.add (listener);
        }

	}
	
	/* 
	 * Remove a message listener from the message manager.
	 */
	public boolean removeListener (CFMessageListener listener)
	{
        boolean b = false;
        synchronized(listeners){
            b = listeners.remove(listener);
        }
        return b;
	}
	
	protected void postMessageToListeners (final CFMessage message) {	
		// Each message is delivered on its own thread, so the order in which listeners see
		// successive messages is not fixed.
		new Thread() {
			@Override
			public void run() {
				setName ("CFCMM-Thread-"+System.currentTimeMillis());
				if (listeners.size() == 0) {
					logger.warn("[{},{}] - no handler for message.", clientId, channelId);
				}
				// The lock is held for the whole delivery, so addListener and removeListener wait
				// until every listener has handled this message.
				synchronized (listeners) {
					for (CFMessageListener listener: listeners) {
						try {
							logger.debug ("Sending message to listener '{}'. Msg:{}.", listener.getClass().getName(), message);
							listener.handle (message);
						}
						catch (Throwable e) {
							logger.error("Exception while handling message", e);
						}
					}
				}
			}
		}.start ();
	}
	
	class MessagePullThread extends Thread {
		public void run() {
			try {
				pullClient = new CFMessagePullServiceClient(serverUrl);
                pullToken = pullClient.setup (clientId, channelId);
                synchronized(mutex) {
                	mutex.notifyAll();
                }
				while (!closing) {
                	logger.trace("Calling pullMessage...");
					CFMessage message = pullClient.pullMessage(clientId, channelId, pullToken );
                	logger.trace("pullMessage returned.");
					// These messages are consumed here and never reach listeners.
					if (!(message instanceof CFMessageCenterMessage)) {
						postMessageToListeners (message);
					}
				}
				logger.debug ("MessagePullThread is shutting down.");
			}
			catch (Throwable e) {
				// Listeners learn of the failure first. The failure is then stored and startUp is
				// woken, in case setup itself failed.
				postMessageToListeners (new CFConnectionLostMessage (e));
				logger.error ("CFClientMessageManager.MessagePullThread:Thread killed by exception", e);
				failure = e;
            	synchronized(mutex) {
            		mutex.notifyAll();
            	}
			}
			finally {
                // Runs on both normal exit and failure. After an explicit close, the closing flag
                // makes this call a no-op.
                close();
			}	
		}
	}
	
	
	public void checkStatus() 
	throws CFAppException, IOException
	{
		if (failure == null) {
			return;
		}

        // IOException and CFAppException are rethrown as they are; any other throwable is wrapped
        // in a CFAppException.
        if (failure instanceof IOException) {
            throw (IOException) failure;
        }

        if (failure instanceof CFAppException) {
            throw (CFAppException) failure;
        }
        throw new CFAppException ("Exception", failure);
	}
	
	/* 
	 * Post message.
	 */
	public void postMessage(String channelId, CFMessage message)
        throws CFAppException, IOException
	{
        // A separate post client is created for each call and its session is closed afterwards,
        // apart from pullClient's session.
        CFMessagePostServiceClient cfMessagePostServiceClient = new CFMessagePostServiceClient(serverUrl);
        cfMessagePostServiceClient.postMessage (channelId, clientId, message);
        cfMessagePostServiceClient.closeSession();
	}
	
	protected void  kill() 
	{
		// Unlike close, this only cancels the session in use. It neither posts the wake-up message
		// nor tells the server to close the pull session.
		closing = true;
		pullClient.getSession().cancel();
	}
	
	public void close() 
	{	
		if(!closing){
            closing = true;
            logger.debug("Closing [{},{}].", clientId, channelId);
    		// Try to interrupt Client thread which may be running a pull request
            if (pullClient != null) {
				try {
					// Unblock the poll request if it is running
					postMessage (channelId, CFEmptyMessage.getInstance());
					pullClient.getSession().cancel();
					try {
						// A failure to close on the server is ignored so that the local session is
						// still closed.
						pullClient.close(clientId, channelId, pullToken );
					}
					catch (Exception e) {}
					pullClient.closeSession ();	
					// Cleared only after every earlier step succeeded; an exception from posting
					// leaves it set.
					pullClient = null;
				}
				catch (Exception e) {
					logger.warn("Ignored exception while closing CFClientMessageManager", e);
				}
			}	
           logger.debug("[{},{}] closed.", clientId, channelId);
		}
	}
}
