/*
 * Runs one client session's requests in sequence order and remembers the last answer, so a retried
 * request gets the same reply. Each instance gets a generated session id and its own copy of a
 * static handler prototype, which is built once from properties plus two default handlers.
 * handleRequest checks the sequence number, reassembles or serves fragments, and passes whole
 * requests to the superclass dispatcher. After every request the idle timeout is rescheduled on
 * the shared CFSessionTimer; when it fires, sessionClose notifies CFServerManager and close
 * releases this session's handlers. A CFStatefulServiceInitRequest sets the request wait timeout
 * and the id that is reported when the session ends.
 */
package org.synorel.ibt.cf.server;

import java.io.IOException;
import java.io.InputStream;
import java.io.Serializable;
import java.net.InetAddress;
import java.net.UnknownHostException;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.Properties;
import java.util.Random;
import java.util.TimerTask;
import java.util.Vector;

import org.synorel.ibt.cf.common.CFAppException;
import org.synorel.ibt.cf.common.CFSessionPropertyChangeRequest;
import org.synorel.ibt.cf.common.fragment.CFFragmentAck;
import org.synorel.ibt.cf.common.fragment.CFFragmentHelper;
import org.synorel.ibt.cf.common.fragment.CFFragmentHolder;
import org.synorel.ibt.cf.common.fragment.CFStatefulSetFragmentSizeRequest;
import org.synorel.ibt.cf.common.service.CFRequestHolder;
import org.synorel.ibt.cf.common.service.CFServiceRequest;
import org.synorel.ibt.cf.common.service.CFStatefulRequstHolder;
import org.synorel.ibt.cf.common.service.CFStatefulServiceInitRequest;
import org.synorel.ibt.cf.server.requestHandler.service.CFServiceRequestHandler;
import org.synorel.ibt.cf.server.requestHandler.service.CFStatefulServiceInitRequestHandler;
import org.synorel.util.classutil.ClassUtil;
import org.synorel.util.lang.ThreadContext;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class CFStatefulRequestManager
extends CFRequestManager
{
	private static Logger log = LoggerFactory.getLogger(CFStatefulRequestManager.class);

    //request timeout in millis, 1 min by default.
    private long sessionRequestTimeout = 1 * 60 * 1000;

    /**
     * lastHandledSequenceNumber is the highest number claimed for processing, and
     * lastFinishedSequenceNumber is the highest whose answer is saved in lastSavedAnswer. Both
     * start at -1, so a first request numbered 0 or higher is claimed. They are volatile so the
     * polling loop in handleRequestImpl sees values written by the thread that is still
     * processing.
     */
    private volatile int lastFinishedSequenceNumber = -1;
    private volatile Object lastSavedAnswer;
    private volatile int lastHandledSequenceNumber = -1;

    /**
     * Request id that belongs to lastSavedAnswer; a replayed sequence number must carry this id to
     * get the saved answer back.
     */
    private volatile long lastFinishedRequestId;

    /**
     * Incremented by each constructor call and decremented in finalize; read through
     * getStatefulInstanceCount.
     */
    private static int statefulInstanceCount = 0;

    /**
     * Size used to split responses, set by a CFStatefulSetFragmentSizeRequest; it stays zero until
     * such a request arrives.
     */
    private int fragmentSize;

    private String sessionId;
    
    /**
     * The stateful handler map prototype that will be copied to every
     * instance of this class.
     */
    private static Vector<CFHandlerProvider> statefulHandlerMap;

    /**
     * Local host address, looked up by the first generateSessionId call and reused by later calls.
     */
    private static String hostAddress;
    
    /**
     * Random salt included in every generated session ID
     */
    private static int sessionIdSalt = new Random().nextInt();
    
    /**
     * A monotonically increasing counter used in creation of session IDs
     */
    private static int sessionIdCounter = 0;

    /**
     * Generate the next session ID
     * 
     * @return the newly created session ID
     */
    private static synchronized String generateSessionId()
    {
        // The method is synchronized together with the counter increment below, so concurrent
        // constructors get distinct counter values. If the host lookup fails, a fixed name is used
        // instead and construction does not fail.
        if (hostAddress == null)
        {
            try {
                hostAddress = InetAddress.getLocalHost().getHostAddress();
            } catch (UnknownHostException e) {
                hostAddress = "locahost";
            }
        }

        // Ids have the form host-salt-counter; the first id in a process ends in -0, the next in
        // -1, and so on.
        return hostAddress + "-" + sessionIdSalt + "-" + sessionIdCounter++;
    }

	/**
	 * init builds the static prototype if it does not exist yet. The clone gives this session its
	 * own vector, so closing this session's providers, or later registerHandler calls on the
	 * prototype, leave other sessions' maps as they are.
	 */
	CFStatefulRequestManager() {
		init();
		//clone the default stateful handler map
		setHandlerMap(cloneHandlerMap(getStatefulHandlerMapPrototype()));
        statefulInstanceCount++;
        sessionId = generateSessionId();
	}

    private static Vector<CFHandlerProvider> createStatefulHandlerMap() {
    	Properties props = loadStatefulServicesProperties();
    	// Handlers named in the properties come first. A null map from createHandlerMap is
    	// replaced with an empty one, so the defaults below can still be appended.
    	Vector<CFHandlerProvider> statefulHandlerMap = createHandlerMap(props, "ibt.cf.stateful.handlers.count", "ibt.cf.stateful.handler");
		if (statefulHandlerMap == null) {
			statefulHandlerMap = new Vector<CFHandlerProvider>();
		}
		//add default CFServiceRequest handler at the end of the list.
		callHandlerInit(CFServiceRequestHandler.class);
		// callHandlerInit runs before each default handler is added. The two defaults follow the
		// configured handlers, and handlers added later by registerHandler come after them.
		statefulHandlerMap.add(new CFHandlerProvider(CFServiceRequest.class, CFServiceRequestHandler.class));
		//add also stateful service request processing
		callHandlerInit(CFStatefulServiceInitRequestHandler.class);
		statefulHandlerMap.add(new CFHandlerProvider(CFStatefulServiceInitRequest.class, CFStatefulServiceInitRequestHandler.class));
		return statefulHandlerMap;
	}

	private static Properties loadStatefulServicesProperties() {
		//check for "ibt.server.properties" first
		if (System.getProperties().get("ibt.server.properties") != null) {
			return (Properties) System.getProperties().get("ibt.server.properties");
		}
		
		String propFile = null;
		Properties ss_props = null;
		try {
			// Otherwise the resource name comes from this system property, and the bundled
			// classpath resource is the default.
			propFile = System.getProperty("StatefulServicesPropertiesFile");
		}
		catch (Exception e)	{
			log.warn("Unable to get Properties file name from Environment", e);
		}
		if ((propFile == null) || propFile.equals("")) {
			log.info("Using default services file for Stateful services:'{}'.", "org/synorel/ibt/cf/server/StatefulServices.properties");
			propFile = "org/synorel/ibt/cf/server/StatefulServices.properties";
		}
		if (propFile.equals(""))	{
			String msg = String.format("Unable to read Properties file name from System environment. " +
					"Attempting to read using 'System.getProperty(%s). " +
					"Only the default services will be used.", "StatefulServicesPropertiesFile");
			log.error(msg);
		}
		else {
			ss_props = new Properties();
			try {
				// The file is read as a classpath resource. When the resource is missing, the
				// method still returns an empty Properties object rather than null.
				InputStream str = CFStatelessRequestManager.class.getClassLoader().getResourceAsStream(propFile);
				if (str == null) {
					log.error("Unable to load properties file for stateful services:{}.", propFile);
				}
				else {
					ss_props = new Properties();
					ss_props.load(str);
				}
			}
			catch (IOException e) {
				log.error("Unable to read from file:'{}'.", propFile, e);
			}
		}
		
		return ss_props;
	}
	
	/**
	 * Notifies the server manager that the session ended and closes this manager.
	 */
	public void sessionClose(CFRequestHolder request) throws Exception {
		// The flag ensures that repeated calls, from the timeout task, finalize or an explicit
		// close, notify CFServerManager only once. With no request, clientSessionId is reported;
		// it is null if no init request was handled.
		if (!sessionClosed) {
			sessionClosed = true;
			//take session id from request if exist
			CFServerManager.notifySessionEnded(request != null ? request.getSessionId() : this.clientSessionId);
			close();
		}
	}
	
	/**
	 * just clears internals 
	 */
	public void close() throws Exception {
		// Each provider is removed from this session's cloned map before it is closed, so the
		// static prototype is not changed. The pending timeout task is cancelled so it cannot fire
		// after close.
		if (!statefulRequestManagerClosed) {
			statefulRequestManagerClosed = true;
			Vector<CFHandlerProvider> handlerMap = getHandlerMap();
			while (handlerMap.size() > 0) {
				CFHandlerProvider provider = handlerMap.remove(0);
				provider.close();
			}
			if (currentTask != null) {
				currentTask.cancel();
				currentTask = null;
			}
			super.close();
		}
	}
	
    
	private boolean sessionClosed;
	private boolean statefulRequestManagerClosed;
	private static boolean initialized = false;

	/**
	 * Only the first call logs and forces the prototype to be built. resetHandlerMap does not
	 * clear this flag, but the prototype is rebuilt lazily on its next access anyway.
	 */
	public static void init() {
		if (initialized) return;
		initialized = true;
		log.trace("Initializing CFStatefulRequestManager...");
		//this will force create default stateful handler map if needed.
		getStatefulHandlerMapPrototype();
	}
	
	private static Vector<CFHandlerProvider> cloneHandlerMap(Vector<CFHandlerProvider> prototype) {
		Vector<CFHandlerProvider> handlerMap = null;
		try {
			handlerMap = new Vector<CFHandlerProvider>();
			for (CFHandlerProvider entry: prototype) {
				// Each entry is cloned rather than shared. A provider that refuses cloning makes
				// construction of the manager fail with a RuntimeException.
				CFHandlerProvider newEntry = entry.clone();
				handlerMap.add(newEntry);
			}
		} catch (CloneNotSupportedException e) {
			log.error("CloneNotSupportedException:", e);
			throw new RuntimeException("CloneNotSupportedException:", e);
		}
		return handlerMap;
	}

    /**
     * Fragments of the request being received, in order of arrival; CFFragmentHelper.getWhole gets
     * the list when the last fragment arrives.
     */
    private ArrayList<CFFragmentHolder> requestFragments =new ArrayList<CFFragmentHolder>();
    /**
     * Fragments of the last response, together with the index of the next one to hand out on a
     * CFFragmentAck.
     */
    private CFFragmentHolder responseFragments[];
    private int responseFragmentPos;

    public Object handleRequest(Object o)
    {
        try
        {
            // The finally block reschedules the idle timeout after every request, including
            // requests that fail or return an error.
            return handleRequestImpl(o);
        }
        finally
        {
            // reset the session timeout timer.
            resetSessionTimer();
        }
    }

    public Object handleRequestImpl(Object o)
    {
        // Errors on these paths are returned as CFAppException objects rather than thrown, and
        // they return before any post-invoke notification.
        if (sessionClosed) {
            log.warn("Stateful session is already closed.");
            return new CFAppException("Stateful session is already closed.");
        }
        if (!(o instanceof CFStatefulRequstHolder)) {
            String msg = String.format("Invalid CF Stateful session request object of type:%s", o.getClass().getName());
            return new CFAppException(msg);
        }
        Serializable request = null;
        CFStatefulRequstHolder holder = (CFStatefulRequstHolder) o;
        request = holder.getRequest();

        // The request timeout is read from the init request before notifySessionStarted. That call
        // gets this manager's generated id and the remote address stored in the ThreadContext, and
        // the same id is kept as clientSessionId for sessionClose.
        if (request instanceof CFStatefulServiceInitRequest)
        {
            // we have to get this data from the request before CFServerManager is notified
            sessionRequestTimeout = ((CFStatefulServiceInitRequest)request).getSessionRequestTimeout();
            
            // first init for connection
            CFServerManager.notifySessionStarted(getSessionId(), (String) ThreadContext.get("CFReqRemoteAddr"), true);
            clientSessionId = getSessionId();
        }
        else
        {
            // Every other request, retries included, is reported before processing;
            // notifyPostInvoke below reports it afterwards.
            CFServerManager.notifyPreInvoke(getSessionId(), request);
        }
        
        int sequenceNumber = holder.getSequenceNumber();
        log.trace("Request sequence = " + sequenceNumber);
        Object answerObj;
        // claimSequenceNumber decides which case applies. Say 4 was handled and finished. Then 5
        // is claimed and processed. A repeat of 4 with the saved request id gets the saved answer,
        // and with another id it gets an error. A repeat of 5 while 5 is still running waits for
        // it, and 3 is rejected as out of sequence.
        boolean claimed = claimSequenceNumber(sequenceNumber);
        if (!claimed && sequenceNumber == lastFinishedSequenceNumber) {
            if (lastFinishedRequestId != holder.getRequestId()) {
                return new CFAppException("Session Internal Error:session closed.");
            }
            answerObj = lastSavedAnswer;
        } else if (!claimed && sequenceNumber == lastHandledSequenceNumber) {
            /* Last request has not yet been finished. Lets try to wait until it finishes */
            long latestSessionRequestTimestamp = System.currentTimeMillis();
            // Polls every 500 ms until the original request finishes, and gives up after
            // sessionRequestTimeout ms counted from the start of this wait. An interrupt is logged
            // and polling continues.
            while (sequenceNumber != lastFinishedSequenceNumber) {
                if (System.currentTimeMillis() - latestSessionRequestTimestamp > sessionRequestTimeout) {
                    return new CFAppException("Timeout waiting for request to finish.");
                }
                //wait for previous request to finish
                try {
                    Thread.sleep(500);
                } catch (InterruptedException e) {
                    log.warn("InterruptedException waiting for request to finish", e);
                }
            }
            answerObj = lastSavedAnswer;
            //sessionRequestTimeout wont change
        } else if (claimed) {
            answerObj = handleRequestFragments(request);
            
            // The id and the answer are written before the sequence number. Because these fields
            // are volatile, a thread that sees the new lastFinishedSequenceNumber also sees the
            // matching answer and id.
            lastFinishedRequestId = holder.getRequestId();
            lastSavedAnswer = answerObj;
            lastFinishedSequenceNumber = sequenceNumber;
        } else {
        	String msg = String.format("Request ignored due to not in sequence. Last:%s   Seq:%s", lastHandledSequenceNumber, sequenceNumber); 
        	log.error(msg);
        	return new CFAppException(msg);
        }
        if (answerObj instanceof CFFragmentHolder) {
            CFFragmentHolder fragment = (CFFragmentHolder) answerObj;
            log.trace("Sending fragments {}/{} of response {}", fragment.getSequenceNo(), fragment.getNoOfFragments(), fragment.getObjectId());
        }
        if (!(request instanceof CFStatefulServiceInitRequest))
        {
            CFServerManager.notifyPostInvoke(getSessionId(), answerObj);
        }
        return answerObj;
    }

    /**
     * Synchronized so the comparison and the update happen as one step: of two threads carrying
     * the same new number, only one gets true and processes it, and the other waits or replays.
     */
    private synchronized boolean claimSequenceNumber(int sequenceNumber) {
        if (sequenceNumber > lastHandledSequenceNumber) {
            lastHandledSequenceNumber = sequenceNumber;
            return true;
        }
        return false;
    }

    private Object handleRequestFragments(Object request) {
        boolean wholeProcessed = false;
        Object wholeResponse = null;
        // Stores the size used for later responses and acknowledges with a null object id and
        // zero.
        if (request instanceof CFStatefulSetFragmentSizeRequest) {
            CFStatefulSetFragmentSizeRequest req = (CFStatefulSetFragmentSizeRequest) request;
            fragmentSize = req.getFragmentSize();
            wholeResponse = new CFFragmentAck(null, 0);
        } else if (request instanceof CFFragmentHolder) {
            CFFragmentHolder fragmentHolder = (CFFragmentHolder) request;
            // A fragment of a different object discards any partly received one, so only one
            // fragmented request is assembled at a time.
            if (requestFragments.size() > 0 && !requestFragments.get(0).getObjectId().equals(fragmentHolder.getObjectId())) {
                log.error("Resetting fragments storage. Removing {} fragments", requestFragments.size());
                requestFragments = new ArrayList<CFFragmentHolder>();
            }
            String wholeObjectId = fragmentHolder.getObjectId();
            // The fragment's sequence number is echoed back in the acknowledgement.
            int bytesReceived = fragmentHolder.getSequenceNo();
            log.trace("Received fragments {}/{} of {}", fragmentHolder.getSequenceNo(), fragmentHolder.getNoOfFragments(), fragmentHolder.getObjectId());
            requestFragments.add(fragmentHolder);
            // On the last fragment, the stored list is reassembled and dispatched after old
            // response fragments are dropped. Any exception from reassembly or dispatch yields a
            // CFAppException, which is not split because wholeProcessed stays false.
            if (fragmentHolder.isLastFragment()) {
                try {
                    Object whole = CFFragmentHelper.getWhole(requestFragments);
                    // clear fragments
                    requestFragments = new ArrayList<CFFragmentHolder>();
                    log.debug("Whole request recreated. Type:{}.", ClassUtil.getName(whole.getClass()));
                    responseFragments = null;
                    wholeResponse = super.handleRequest(whole);
                    wholeProcessed = true;
                } catch (Exception e) {
                    log.error("Failed to recreate fragmented object", e);
                    wholeResponse = new CFAppException("Failed to recreate fragmented object(CFStatefulRequestManager):" + e.toString());
                }
            } else {
                wholeResponse = new CFFragmentAck(wholeObjectId, bytesReceived);
                //keep listening
            }
        } else if (request instanceof CFFragmentAck) {
            // Each acknowledgement returns the next stored response fragment. With three
            // fragments, the first goes out with the answer, the next two acks return fragments 1
            // and 2, and a further ack gets an error.
            if (responseFragments != null && responseFragments.length > responseFragmentPos) {
                wholeResponse = responseFragments[responseFragmentPos++];
            } else {
                wholeResponse = new CFAppException("Unexpected fragment request.");
            }
        } else {
            // Any other request is dispatched whole, and leftover response fragments are dropped.
            responseFragments = null;
            wholeResponse = super.handleRequest(request);
            wholeProcessed = true;
        }

        try {
            if (wholeProcessed) {
                responseFragmentPos = 0;
                // Whole responses are split by fragmentSize, and a null result means the whole
                // object is returned. Otherwise the first fragment goes out now and the position
                // moves to 1. An IOException while splitting leaves the whole response as the
                // answer.
                responseFragments = CFFragmentHelper.getFragments((Serializable) wholeResponse, fragmentSize);
                if (responseFragments != null) { //response was fragmented; send the first fragment.
                    wholeResponse = responseFragments[responseFragmentPos++];
                }
            }
        } catch (IOException e) {
            log.error("Exception creating fragments for server response. Ignoring and return whole object.", e);
            //ignore. The whole object will be sent to the client.
        }
        return wholeResponse;
    }

    /* **************************************************************************** */

    /**
     * Registers a runtime CFHandler with the system.  Runtime handlers are invoked
     * after all the handlers which were registered via the configuration files during
     * ContainerFoundation initialization are called.
     */
    public static void registerHandler(Class requestType, Class handlerClass) {
        // Adds the handler to the static prototype only. Managers already built hold their own
        // clone and do not see it; managers built later include it.
        callHandlerInit(handlerClass);
        getStatefulHandlerMapPrototype().add(new CFHandlerProvider(requestType, handlerClass));
    }

    /* **************************************************************************** */

    /**
     * Unregisters a runtime CFHandler from the system
     */
    public static void unregisterHandler(Class requestType, Class handlerClass) {
    	// Removes the prototype entry equal to a new provider for the same pair, then runs
    	// cleanup; existing managers keep their cloned entries.
    	getStatefulHandlerMapPrototype().remove(new CFHandlerProvider(requestType, handlerClass));
        callHandlerCleanup(handlerClass);
    }

    /* **************************************************************************** */

    public void finalize() throws Throwable {
        // Runs at garbage collection: it lowers the instance count and closes the session if it is
        // still open, reporting clientSessionId.
        statefulInstanceCount--;
        sessionClose(null);
        super.finalize();
    }
    
    public static int getStatefulInstanceCount() {
        return statefulInstanceCount;
    }
    /**
     * Built lazily on first use, and again after resetHandlerMap.
     */
    protected static Vector<CFHandlerProvider> getStatefulHandlerMapPrototype() {
    	if (statefulHandlerMap == null) {
    		statefulHandlerMap = createStatefulHandlerMap();
    	}
		return statefulHandlerMap;
    	
    	
    }
    /**
     * Makes the next prototype access reload the properties; existing managers keep their cloned
     * maps.
     */
    public static void resetHandlerMap() {
    	statefulHandlerMap = null;
    }
    /**
     * The session timeout in milliseconds. Zero or less disables the timeout.
     */
    private long sessionTimeout;
    /**
     * Pending task on the shared CFSessionTimer; each reset replaces it.
     */
    private SessionTimeoutTask currentTask;
    /**
     * Id reported to CFServerManager when the session ends, set when an init request is handled.
     */
    private String clientSessionId;

	public String getSessionId() {
		return sessionId;
	}
	
	public long getSessionTimeout() {
		return sessionTimeout;
	}

	/**
	 * Sets the session timeout.  A session will be closed if no requests have been 
	 * sent over its connection after the specified amount of time.  If the
	 * specified value is zero or less, no session timeout action will be performed.
	 * 
	 * @param sessionTimeout The session timeout in milliseconds
	 */
	public void setSessionTimeout(long sessionTimeout) {
		this.sessionTimeout = sessionTimeout;
		resetSessionTimer();
	}
	
	/**
	 * Cancels the old task and purges it from the shared timer's queue. A new task is then
	 * scheduled unless the timeout is disabled or the session is closed. With a 30000 ms timeout,
	 * each request moves the close to 30 s after that request finished.
	 */
	private void resetSessionTimer() {
        if (currentTask != null) {
            currentTask.cancel();
            currentTask = null;
            CFSessionTimer.getTimer().purge();
        }
        if (getSessionTimeout() > 0 && !sessionClosed) {
            log.trace("Scheduling a timeout task.");
	        currentTask = new SessionTimeoutTask();
	        CFSessionTimer.getTimer().schedule(currentTask, getSessionTimeout());
        }
	}

    class SessionTimeoutTask extends TimerTask {

        /**
         * The close runs on a new thread, so the single Timer thread shared by all sessions is not
         * held up by close work. Exceptions in that thread are logged and dropped.
         */
        public void run() {
            Thread thread = new Thread() {
                public void run() {
                    try
                    {
                        log.info("Stateful session timed out.");
                        sessionClose(null);
                    }
                    catch (Exception e)
                    {
                        log.info("Ignored exception timing out stateful session:", e);
                    }
                }
            };
            thread.setName("SessionTimeoutThread");
            thread.start();
        }
    }

    @Override
    protected Boolean handleSessionPropertyChange(CFSessionPropertyChangeRequest request)
    {
        // Only the timeout key is acted on here. A non-numeric value makes Long.parseLong throw
        // NumberFormatException out of this method after the superclass has already handled the
        // request.
        super.handleSessionPropertyChange(request);
        Properties props = request.getProperties();
        Enumeration enumeration = props.keys();
        for (; enumeration.hasMoreElements(); )
        {
            String key = (String) enumeration.nextElement();
            if (key.equals("ibt.cf.session.timeout"))
            {
                setSessionTimeout(Long.parseLong(props.getProperty(key)));
            }
        }

        return Boolean.TRUE;
    }
}
