/*
 * Serves requests that keep no server-side session state, through one shared instance returned by
 * getRequestManager. Each request holder brings its own session id and fragment size. Fragmented
 * requests and responses are kept in a static TimeoutHashtable keyed by fragmented-object id, so
 * any later call can continue a transfer. Whole requests go to the superclass dispatcher, and
 * CFServerManager is notified before and after each request that passes the holder type check. The
 * handler map is loaded once and installed directly rather than copied, so registerHandler and
 * unregisterHandler also change it for the running instance.
 */
package org.synorel.ibt.cf.server;

import java.io.IOException;
import java.io.InputStream;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;
import java.util.Properties;
import java.util.Vector;

import org.synorel.ibt.cf.common.CFAppException;
import org.synorel.ibt.cf.common.CFIOException;
import org.synorel.ibt.cf.common.fragment.CFFragmentAck;
import org.synorel.ibt.cf.common.fragment.CFFragmentHelper;
import org.synorel.ibt.cf.common.fragment.CFFragmentHolder;
import org.synorel.ibt.cf.common.service.CFRequestHolder;
import org.synorel.ibt.cf.common.service.CFStatelessRequestHolder;
import org.synorel.ibt.cf.common.util.TimeoutHashtable;
import org.synorel.util.classutil.ClassUtil;
import org.synorel.util.classutil.StackTraceUtil;
import org.synorel.util.lang.ThreadContext;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class CFStatelessRequestManager extends CFRequestManager {

	private static Logger log = LoggerFactory.getLogger(CFStatelessRequestManager.class);

	/**
	 * Holds request fragments being assembled and response fragments waiting to be fetched, keyed
	 * by object id and shared by all clients.
	 */
	private static TimeoutHashtable<String, List<CFFragmentHolder>> fragmentStore = new TimeoutHashtable<String, List<CFFragmentHolder>>(300 * 1000L, 60 * 1000L);
	private static Vector<CFHandlerProvider> statelessHandlerMap;
	private static CFStatelessRequestManager requestManager;

	/**
	 * Synchronized lazy creation; after resetHandlerMap, the next call builds a new instance with
	 * a freshly loaded handler map.
	 */
	public static synchronized CFStatelessRequestManager getRequestManager() {
		if (requestManager == null) {
			requestManager = new CFStatelessRequestManager();
		}
		return requestManager;
	}
	
	CFStatelessRequestManager() {
		init();
		// The static vector itself is installed, so runtime registrations reach this instance.
		setHandlerMap(loadHandlerMap());
	}

	private static Vector<CFHandlerProvider> loadHandlerMap() {
		if (statelessHandlerMap == null) {
			statelessHandlerMap = createHandlerMap(loadStatelessServicesProperties(), "ibt.cf.stateless.handlers.count", "ibt.cf.stateless.handler");
		}
		return statelessHandlerMap;
	}
	
	private static Properties loadStatelessServicesProperties() {
		// A Properties object stored in the system properties wins; otherwise the named or default
		// classpath resource is read. A missing resource yields an empty Properties object.
		Properties props = (Properties) System.getProperties().get("ibt.server.properties");
		if (props != null) return props;
		
		String propFile = null;
		try {
			propFile = System.getProperty("StatelessServicesPropertiesFile");
		}
		catch (Exception e)	{
			log.warn("Unable to get Properties file name from Environment", e);
		}
		if ((propFile == null) || propFile.equals("")) {
			log.info("Using default services file for Stateless services: org/synorel/ibt/cf/server/StatelessServices.properties");
			propFile = "org/synorel/ibt/cf/server/StatelessServices.properties";
		}
		if (propFile.equals(""))	{
			String msg = String.format("Unable to read Properties file name from System environment. " +
					"Attempting to read using 'System.getProperty(%s). " +
					"Only the default services will be used.", "StatelessServicesPropertiesFile");
			log.error(msg);
		}
		else {
			props = new Properties();
			try {
				InputStream str = CFStatelessRequestManager.class.getClassLoader().getResourceAsStream(propFile);
				if (str == null) {
					log.error("Unable to load properties file '{}' for stateless services.", propFile);
				}
				else {
					props.load(str);
				}
			}
			catch (IOException e) {
				log.error("Unable to read from file:'{}'.", propFile, e);
			}
		}
		
		return props;
	}

	/**
	 * Only reports the end of the named session, and only when the request and its session id are
	 * non-null; the shared manager stays open.
	 */
	public void sessionClose(CFRequestHolder request) throws Exception {
		if (request != null && request.getSessionId() != null) {
			CFServerManager.notifySessionEnded(request.getSessionId());
		}
	}
	
	/**
	 * Does not close the shared instance; the call only logs a warning with the caller's stack
	 * trace.
	 */
	public void close() throws Exception {
		log.warn("CFStatelessRequestManager.close() called. Current Stack Trace\n" + StackTraceUtil.getCurrentTraceStack());
	}
	
	private static boolean initialized = false;

	/**
	 * Idempotent, and it forces the handler map to load. resetHandlerMap does not clear the flag.
	 */
	public static void init() {
		if (initialized) return;
		initialized = true;
		log.trace("Initializing CFStatelessRequestManager...");
		loadHandlerMap();
	}
	
    /**
     * Registers a runtime CFHandler with the system.  Runtime handlers are invoked
     * after all the handlers which were registered via the configuration files during
     * ContainerFoundation initialization are called.
     */
    public static void registerHandler(Class requestType, Class handlerClass) {
        callHandlerInit(handlerClass);
        loadHandlerMap().add(new CFHandlerProvider(requestType, handlerClass));
    }

    /* **************************************************************************** */

    /**
     * Unregisters a runtime CFHandler from the system
     */
    public static void unregisterHandler(Class requestType, Class handlerClass) {
    	loadHandlerMap().remove(new CFHandlerProvider(requestType, handlerClass));
        callHandlerCleanup(handlerClass);
    }

    /**
     * Drops the shared request manager and handler map so that the configuration is read again.
     */
    public static void resetHandlerMap() {
        // Both are dropped together, so the next getRequestManager call builds a new manager and
        // map; instances already handed out keep the old map.
        requestManager = null;
        statelessHandlerMap = null;
    }
    
    public Object handleRequest(Object o) {
    	Object answerObj = null;
    	boolean wholeProcessed = false;
    	if (!(o instanceof CFStatelessRequestHolder)) {
    		String msg = String.format("Invalid CF stateless session request of type:%s", o.getClass().getName());
    		log.error(msg);
    		answerObj = new CFAppException(msg);
    		return answerObj;
    	}
		CFStatelessRequestHolder reqHolder = (CFStatelessRequestHolder) o;
		//Setup the fragment size if provided in the request
		int fragmentSize = reqHolder.getFragmentSize();
		Serializable request = reqHolder.getRequest();
		// Session start is reported only for a holder marked as the first request.
		if (reqHolder.isFirstRequest())
		{
            CFServerManager.notifySessionStarted(reqHolder.getSessionId(), (String) ThreadContext.get("CFReqRemoteAddr"), false);
		}
        CFServerManager.notifyPreInvoke(reqHolder.getSessionId(), request);
		if (answerObj == null) {
	    	if (request instanceof CFFragmentHolder) { //do not process whole here
	        	CFFragmentHolder fragmentHolder = (CFFragmentHolder) request;
	        	String objectId = fragmentHolder.getObjectId();
	        	List<CFFragmentHolder> requestFragments = fragmentStore.get(objectId);
	        	// A fragment for an unknown object is accepted only when its number is 1.
	        	// Otherwise the list was never created or is no longer in the store, and a
	        	// CFIOException is returned.
	        	if (requestFragments == null && fragmentHolder.getSequenceNo() != 1) {
					log.warn("Unexpected fragment. Fragmented session might have expired.");
					answerObj = new CFIOException("Unexpected fragment. Fragmented session might have expired.");
				} else {
		        	if (requestFragments == null) {
		        		log.trace("Receiving fragmented object '{}'.", objectId);
		        		requestFragments = new ArrayList<CFFragmentHolder>();
		        		fragmentStore.put(objectId, requestFragments);
		        	}
		        	log.trace("Received fragment {}/{}", fragmentHolder.getSequenceNo(), fragmentHolder.getNoOfFragments());
		            requestFragments.add(fragmentHolder);
		            // On the last fragment, the stored list is reassembled and dispatched. If
		            // reassembly fails, a CFAppException is returned and is not split.
		            if (fragmentHolder.isLastFragment()) {
		            	Object whole = null;
		            	try {
		            		log.trace("Recreating whole request from {} fragments.", requestFragments.size());
							whole = CFFragmentHelper.getWhole(requestFragments);
							log.trace("Recreated whole request of type:'{}'.", ClassUtil.getName(whole.getClass()));
						} catch (Exception e) {
							log.error("Failed to retrieve whole object from fragment.", e);
							answerObj = new CFAppException("Failed to retrieve whole object from fragment:" + e.toString());
						}
						if (whole != null) {
							answerObj = super.handleRequest(whole);
							wholeProcessed = true;
						}
		            } else {
		            	// Each earlier fragment is acknowledged with its own object id and
		            	// sequence number.
		            	answerObj = new CFFragmentAck(fragmentHolder.getObjectId(), fragmentHolder.getSequenceNo());
		            	//keep listening
		            }
				}
	    	} else if (request instanceof CFFragmentAck) { //do not process whole here
	    		// Acknowledgements fetch response fragments by list index: number n returns stored
	    		// element n. After element 0 went out with the answer, acks 1 and 2 fetch the rest
	    		// of a three-part response. An ack numbered zero removes the stored list and
	    		// leaves the answer null.
	    		String objectId = ((CFFragmentAck) request).getFragmentedObjectId();
	    		int seqNo = ((CFFragmentAck) request).getSequenceNo();
	    		ArrayList<CFFragmentHolder> fragments = (ArrayList<CFFragmentHolder>) fragmentStore.get(objectId);
				if (fragments == null) {
					answerObj = new CFAppException("Invalid fragmented object id " + objectId);
					log.error("Invalid fragmented object id:{}", objectId);
				} else if (seqNo == 0) {
					fragmentStore.remove(objectId);
				} else {
					answerObj = fragments.get(seqNo);
				}
	    	} else {
		    	answerObj = super.handleRequest(request);
		    	wholeProcessed = true; //whole object is returned.
	    	}
    	}

    	if (wholeProcessed) {
			try {
				// A split response is stored under the first fragment's object id, which is where
				// the acknowledgements above look it up. An IOException leaves the whole object as
				// the answer.
				List<CFFragmentHolder> responseFragments = CFFragmentHelper.getFragmentsInList((Serializable) answerObj, fragmentSize);
				if (responseFragments != null) { //response was fragmented; send the first fragment and keep the rest.
					answerObj = responseFragments.get(0);
		            fragmentStore.put(responseFragments.get(0).getObjectId(), responseFragments);
				}
			} catch (IOException e) {
				log.error("Failed to create object fragments", e);
				//ignore. The whole object will be sent to the client.
			}
    	}
		// Every path except the invalid-holder case, error answers included, is reported after
		// handling.
		CFServerManager.notifyPostInvoke(reqHolder.getSessionId(), answerObj);
		return answerObj;
    }

	@Override
	public String getSessionId() {
		// Returns the same fixed id for every caller; per-client ids come from the request
		// holders.
		return "stateless";
	}
    
    
}
