package org.synorel.ibt.cf.server;

import java.io.BufferedInputStream;
import java.io.EOFException;
import java.io.FilterInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InvalidClassException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.ObjectStreamClass;
import java.io.OutputStream;
import java.io.Serializable;
import java.lang.reflect.Method;
import java.util.Arrays;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Properties;
import java.util.StringTokenizer;
import java.util.Vector;
import java.util.zip.DeflaterOutputStream;
import java.util.zip.InflaterInputStream;

import org.synorel.ibt.cf.common.CFAppException;
import org.synorel.ibt.cf.common.CFConstant;
import org.synorel.ibt.cf.common.CFException;
import org.synorel.ibt.cf.common.CFIOException;
import org.synorel.ibt.cf.common.CFInvalidSessionException;
import org.synorel.ibt.cf.common.CFObject;
import org.synorel.ibt.cf.common.CFSessionPropertyChangeRequest;
import org.synorel.ibt.cf.common.service.CFRequestHolder;
import org.synorel.ibt.cf.common.service.CFResponseHolder;
import org.synorel.ibt.cf.common.service.CFServiceRequest;
import org.synorel.ibt.cf.common.util.TimeoutHashtable;
import org.synorel.util.lang.ThreadContext;
import org.synorel.util.statistics.MovingAverageDoubleStatistic;
import org.synorel.util.str.StringHelper;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * A <code>CFRequestManager</code> has responsibility for handling a request
 * throught the following steps:
 * <OL>
 * <LI>Process a client's request stream</LI>
 * <LI>Check to see if the request is for special CF utility commands
 *     </LI>
 * <LI>Find the handler designed to process it from a list
 * provided at initialization time</LI>
 * <LI>Pass the request to the Handler</LI>
 * <LI>Write the response to the client</LI>
 * </OL>
 *
 * The details of creating a new <code>CFRequestManager</code> are dependent
 * on whether Stateful or Stateless Java applications on the server side
 * are used.
 */
public abstract class CFRequestManager
                       extends
                       CFObject
                       implements
                       Serializable {

	private static Logger
	    log = LoggerFactory.getLogger(CFRequestManager.class);

	/** Message indicating problems with System Environment values. */
	public static final String ENVIRONMENT_MSG =
	 "Unable to read Properties file name from System environment. "
	+ "Attempting to read using 'System.getProperty(%s). "
	+ "Only the default services will be used.";

	/** Boolean flag indicate if the request manager is closed. */
	private boolean closed;

	/**
	 * <code>Vector</code> to store service providers as in the configuration
	 * file.
	 */
	private   Vector<CFHandlerProvider> handlerMap;

	/** Moving Average stats for handling each request. */
    private   static  MovingAverageDoubleStatistic
        overallStats = new MovingAverageDoubleStatistic(
                CFRequestManager.getStatsMovingAverageWindowLegth()
        );

    /** Moving Average stats for actual processing request. */
    private   static  MovingAverageDoubleStatistic
        processingStats = new MovingAverageDoubleStatistic(
                CFRequestManager.getStatsMovingAverageWindowLegth()
        );

    /** Keep track of last time a request was serviced. */
    private   long    lastCallTime;

    /**	Boolean flag indicating whether the server will track statistics (Moving
     * average) for service invocation. */
    private   static  boolean trackingCFStats;

    /** Number of objectInputStream being processed. */
    private   static  int     processingCount;

    /** Timeout value in millisecond for reading an incoming request before
     * generating an IOException. Default timeout is 120 seconds. */
    private long requestReadTimeout = 120000L;

    /** Default constructor. */
    protected CFRequestManager() {
        lastCallTime = System.currentTimeMillis();
        trackingCFStats = CFRequestManager.isTrackingCFStats();
    }

    /**
     * Handles the request.  If the Request Manager has already been closed
     * or the handler map is null, the <code>CFAppException</code> is
     * returned.  Cache the <code>lastCallTime</code>.  Invoke the appropriate
     * handler and return any exceptions caught.
     *
     * @param request the request to be handled
     * @return the result after processing the request
     */
    public Object handleRequest(final Object request) {
         if (closed) {
            return new CFAppException("CFRequestManager is already closed.");
        }

        if (request instanceof CFException) {
            return request;
        }

        if (request instanceof CFSessionPropertyChangeRequest) {
        		return handleSessionPropertyChange((CFSessionPropertyChangeRequest)request);
        }

        lastCallTime = System.currentTimeMillis();
        try {
            return getHandlerProvider(request).handleRequest(request);
        } catch (CFException ex) {
            log.error("Exception in CFRequestManager.handlerRequest()", ex);
            return ex;
        } catch (Throwable ex) {
            log.error("Exception in CFRequestManager.handlerRequest()", ex);
            return new CFAppException("Failed handling request:" + ex.toString());
        }
    }

    /**
     * Reads the request from the response stored by the remote client side.
     *
     * @param req the <code>InputStream</code> from where the request will be
     *            read
     * @param timeout timeout in milliseconds
     * @return the request Object
     * @throws IOException if the method fails to read the request
     */
    protected static Object readRequest(final InputStream req,
                                        final long timeout)
                       throws IOException {

        Object request = null;
		InputStream bufferedStream = new BufferedInputStream(req);
        try {
        	CFRequestManager.log.trace("Start read request.");
            ObjectInputStream ois = null;
            try {
                boolean[] isDone = new boolean[1];
                boolean[] EofFlag = new boolean[1];
                IOException[] exCaughtHold = new IOException[1];
                boolean[] isStop = new boolean[1];
                Thread readThread = new Thread() {
                    @Override
					public void run() {
                        try {
                            while (true) {
                                if (isStop[0]) { break; }

                                final byte[] buff =
                                        new byte[CFConstant.MAGIC_CF_MARKER.length];
                                bufferedStream.mark(
                                        CFConstant.MAGIC_CF_MARKER.length);

                                int len = bufferedStream.read(buff);
                                if (len == -1) {
                                    EofFlag[0] = true;
                                    break;
                                }
                                if (len == CFConstant.MAGIC_CF_MARKER.length) {
                                    if (Arrays.equals(buff,
                                                      CFConstant.MAGIC_CF_MARKER)) {
                                        break;
                                    }
                                    bufferedStream.reset();
                                    bufferedStream.read();
                                } else {
                                    bufferedStream.reset();
                                    Thread.sleep(100);
                                }
                            }
                        } catch (IOException e) {
                            exCaughtHold[0] = e;
                        } catch (InterruptedException e) {
                        	// InterrupedException will occur when the thread is stopped
                            // when main thread timeouts
                        	CFRequestManager.log.warn("Read thread interrupted.");
                        } finally {
                            // indicate that the read ends
                            isDone[0] = true;
                        }
                    }
                };

                // lauch the new thread to read the request data
                readThread.start();
                // waiting the read thread to die
                // catch: join timeout == 0, wait forever
                //        join timeout != 0, join time out after 'timeout' milliseconds
                readThread.join(timeout);

                if (!isDone[0]) {
                	CFRequestManager.log.debug("Read request timed out");
                    // reading data timeout
                    // set the stop flag
                    isStop[0] = true;
                    // interrupt the reading thread
                    readThread.interrupt();
                    throw new IOException("Read CF Marker Error:" +
                    	"Timed out reading request from network.");
                } else if (exCaughtHold[0] != null) {
                    // error detected in the reading thread
                	CFRequestManager.log.trace("Read request exception:\n", exCaughtHold[0]);
                    throw exCaughtHold[0];
                } else if (EofFlag[0]) {
                    // error detected in the reading thread
                	CFRequestManager.log.trace("Read request EOF reading request stream");
                    throw new EOFException("Read CF Marker Error:stream closed.");
                }

                FilterInputStream fis;
                if (CFRequestManager.isCompressedFlag(bufferedStream.read())) {
                    fis = new InflaterInputStream(bufferedStream);
                    // pass on to CFRequestManager.writeResponse() to see whether the
                    // response should be compressed as well
                    ThreadContext.set("org.synorel.ibt.cf.compress.flag",
                                             Boolean.TRUE);
                } else {
                    fis = (FilterInputStream) bufferedStream;
                    ThreadContext.set("org.synorel.ibt.cf.compress.flag",
                                             Boolean.FALSE);
                }
                // Only JDK and project classes are read, so a request from the network cannot name other classes.
                ois = new ObjectInputStream(fis) {
                    @Override
                    protected Class<?> resolveClass(ObjectStreamClass desc) throws IOException, ClassNotFoundException {
                        if (!CFRequestManager.isAllowedClass(desc.getName())) {
                            throw new InvalidClassException(desc.getName(), "Unexpected class in CF request");
                        }
                        return super.resolveClass(desc);
                    }
                };
                request = ois.readObject();
                ThreadContext.set("org.synorel.ibt.cf.request", request);
                CFRequestManager.log.trace("Read request ended.");
            } finally {
                if (ois != null) { ois.close(); }
                	bufferedStream.close();
            }
        } catch (IOException ioe) {
        	throw ioe;
        } catch (Exception ex) {
            throw new IOException("Failed to read request:" + ex.toString());
        }
        return request;
    }

    /**
     * Convenience method for sub-classes to use.
     *
     * @see #processRequest(InputStream, OutputStream, long)
     */
    public static boolean processRequest(final InputStream m_isr,
                                         final OutputStream osw)
                       throws IOException {
        return processRequest(m_isr, osw, 120000L);
    }

    /**
     * Reads the request, invokes the appropriate handler then writes the
     * response back to the user.
     *
     * @param m_isr
     * InputStream which now contains the response from client side.
     * CFClient will then read the response from the ObjectOutputStream.
     * @param osw
     * the OutputStream to which the response will be written.
     * @param timeout read timeout in milliseconds
     * @return <code>TRUE</code> if the connection should be closed after this
     * request (the client closed it, the request could not be read or the
     * session was closed), otherwise <code>FALSE</code>
     * @throws IOException if there is problem writing the response
     */
    public static boolean processRequest(final InputStream m_isr,
                                         final OutputStream osw,
                                         final long timeout)
                       throws IOException {

    	CFRequestManager.processingCount++;
        long startTime = System.currentTimeMillis();
        Object handler = null;
        Object request = null;

        boolean closeAfter = false;

        try {
            //  read request first to learn if it's closed.
            try {
                request = CFRequestManager.readRequest(m_isr, timeout);
            } catch (EOFException eof) {
                // client closes the connection
                return true;
            } catch (IOException ioe) {
            	if (!ioe.getMessage().contains("Read CF Marker Error")) {
                    CFRequestManager.log.error("Failed to read request:", ioe);
            	}
                handler = new CFIOException("Server Side Failed to read request" + ioe.toString());
                closeAfter = true;
            }

            long processStartTime = System.currentTimeMillis();
            String sessionId = null;

            try {
                if (handler == null) {
                    if (request != null &&
                        request instanceof CFRequestHolder) {
                        sessionId = ((CFRequestHolder)request).getSessionId();
                        CFRequestManager requestManager =
                            CFRequestManager.getRequestManager(sessionId);
                        if (sessionId == null) {
                            sessionId = requestManager.getSessionId();
                        }

                        if (requestManager == null) {
                        	CFRequestManager.log.debug("session '{}': " +
                                "request manager not found, session may have expired.", sessionId);
                        	handler = new CFInvalidSessionException();
                        } else {
                            if (request != null && request instanceof CFRequestHolder &&
                                "CF_CLOSE_COMMAND".equals(((CFRequestHolder)request).getRequest())) {
                                try {
                                    closeAfter = true;
                                    requestManager.sessionClose((CFRequestHolder)request);
                                } catch (Exception ex) {
                                    CFRequestManager.log.warn("Failure during closing session (ignored): {}",
                                            ((CFRequestHolder)request).getSessionId(), ex);
                                }
                                handler = "CF_CLOSE_COMMAND_ACK";
                            } else if (handler == null && request != null) {
                                // really process the request
                                try {
                                	// set the reqeust manager to the thread context
                                    ThreadContext.set("CFSessionContext", requestManager.getSessionContext());
                                    // if the log.label was set, configure it to the logging context
                                    ThreadContext.set("log.label", requestManager.getSessionContext().getAttribute("session.label"));
                                    handler = requestManager.handleRequest(request);
                                } catch (Exception ex) {
                                	CFRequestManager.log.warn("Failed to process request:\n", ex);
                                    handler = ex;
                                } finally {
                                	// Remove the requestManager from the thread context
                                	ThreadContext.remove("CFSessionContext");
                                }
                            }
                        }
                    } else {
                        handler = new CFException("Unrecognized request, NOT CFRequest object. Type=" +
                            ((request != null) ? request.getClass().getName() : "null"));
                        CFRequestManager.log.error("Failed to handle request {}", request, handler);
                    }
                }
            } finally {
                if (CFRequestManager.trackingCFStats) {
                    CFRequestManager.processingStats.addEntry(System.currentTimeMillis()
                            - processStartTime);
                }
            }

            long timeInProcess = System.currentTimeMillis() - processStartTime;

            try {
            	//
            	// All object transfer to client side does wrap in CFResponseHolder object
            	//
                handler = new CFResponseHolder(sessionId, handler);
                // write response to back to the user
                CFRequestManager.writeResponse(osw, handler);
            } catch (IOException ioe) {
                CFRequestManager.log.error("IOException writing response:\n", ioe);
                throw ioe;
            } finally {
                if (handler instanceof CFIOException) {
                    throw new IOException(((CFIOException)handler).getMessage());
                }
            }

           	if (request != null) {
               	String info = StringHelper.getLastPart(request.getClass().getName(), ".");
               	if (request instanceof CFRequestHolder) {
               		request = ((CFRequestHolder)request).getRequest();
               		info = StringHelper.getLastPart(request.getClass().getName(), ".");
               		if (request instanceof CFServiceRequest) {
               			CFServiceRequest serviceRequest = (CFServiceRequest)request;
               			info = serviceRequest.getServiceName() + "." + serviceRequest.getMethodName();
               		}
               	}

               	CFRequestManager.log.debug("processRequest(): " +
               		"Time:{}  Total:{}  Type:{}",
               		new Object[] { timeInProcess,
               					   System.currentTimeMillis() - startTime, info });
           	}

            return closeAfter;
        } finally {
            if (CFRequestManager.trackingCFStats) {
                CFRequestManager.overallStats
                        .addEntry(System.currentTimeMillis() - startTime);
            }
            CFRequestManager.processingCount--;
        }
    }

    /**
     * Transmits a response to client side, the response is sent through an
     * <code>ObjectOutputStream</code>. If the original request is a
     * compressed stream, the response is compressed as well.
     * The thread context <code>org.synorel.ibt.cf.compress.flag</code>
     * is used to mark the response stream status.
     *
     * @param os the <code>OutputStream</code> to where the response will
     *           be written
     * @param response the response Object to be transmitted
     * @throws IOException if method be unable to communicate the response to
     *                     client side
     */
    public static void writeResponse(final OutputStream os,
                                     final Object response)
                       throws IOException {

        OutputStream theStream = os;

        Object oldFlag = ThreadContext.get("org.synorel.ibt.cf.compress.flag");
        if ((oldFlag != null) && ((Boolean)oldFlag).booleanValue()) {
            theStream = new DeflaterOutputStream(os);
        }

        ObjectOutputStream objectOuputStream = new ObjectOutputStream(theStream);
        objectOuputStream.writeObject(response);

        objectOuputStream.flush();
        objectOuputStream.close();

        ThreadContext.remove("org.synorel.ibt.cf.request");
    }

    /**
     * Closes the session. Not implemented here; always throws.
     *
     * @param requestHolder the request holder of the session to close
     * @throws Exception always
     */
    public void sessionClose(final CFRequestHolder requestHolder) throws Exception {
        throw new Exception("CF internal error:session close not implemented");
    }

    /**
     * Marks this request manager as closed.
     */
    public void close() throws Exception {
        closed = true;
    }

    /**
     * Return the appropriate handler provider by matching the input request
     * type with the provider's request type in the <code>handlerMap</code>.
     *
     * @param request the request object whose type will be compared to the
     * request type of the
     * <code>CFHandlerProvider</code>s in the <code>handlerMap</code>
     * @return the matching handler provider
     * @throws CFAppException if there is no handler map or no provider
     * matches the request
     */
    protected CFHandlerProvider getHandlerProvider(final Object request)
                       throws CFAppException {

        if (handlerMap == null) {
            throw new CFAppException(
                "No services exist to handle client requests");
        }

        for (CFHandlerProvider provider : handlerMap) {
            if (provider.canHandleThis(request)) {
                // found a matched request
                return provider;
            }
        }

        // didn't find a matched request
        throw new CFAppException(
            "No appropriate service handler ("
            + handlerMap.size() + ") for the request type("
            +  CFRequestManager.getName(request.getClass())
            +  ").");
    }

    /**
     * Return the entire class name of array of arrays, e.g.,.
     * java.lang.String[][]
     * @param requestClass the Request Class
     * @return the class name
     */
    protected static String getName(final Class requestClass) {
        if (requestClass.isArray()) {
            return CFRequestManager.getName(requestClass.getComponentType())
                   + "[]";
         }
        return requestClass.getName();
    }

    /**
     * Parse Properties object and create vector of <code>CFHandlerProvider</code>s.
     * First, determine the number of services available by reading the value
     * of <code>serviceNumberProperty</code>.  Then for each service, read the
     * request and handler class names and create a
     * <code>CFHandlerProvider</code> mapping them.
     *
     * @param srcProps the <code>Properties</code> to read
     * @param serviceNumberProperty the key holding the number of services
     * @param servicePropertyPrefix the key prefix of each service entry
     * @return a <code>Vector</code> containing <code>CFHandlerProvider</code>
     * objects
     */
    protected static Vector<CFHandlerProvider> createHandlerMap(
								Properties srcProps,
								String serviceNumberProperty,
                                String servicePropertyPrefix) {
        Vector<CFHandlerProvider> serviceProviders =
        		new Vector<CFHandlerProvider>();
        int numberOfServices = 0;

        try {
        	numberOfServices = Integer.parseInt(
                    srcProps.getProperty(serviceNumberProperty));
        } catch (NumberFormatException ex) {
        String errMsg = "Unable to read the number of services from "
                + "Properties based on key:" + serviceNumberProperty;
        	CFRequestManager.log.error(errMsg);
        	return serviceProviders;
        }

        CFRequestManager.log.debug("Read the number of services:{} from "
                + "Properties based on key:{}",
            numberOfServices, serviceNumberProperty);

        for (int seq = 1; seq <= numberOfServices; seq++) {
        	String serviceKey = servicePropertyPrefix + '.' + seq;
        	String serviceClasses = srcProps.getProperty(serviceKey);
        	if (serviceClasses == null) {
        		String msg = "Property value for " + serviceKey
                        + " not found. Please make sure the number of "
                        + "properties specified by "
                        + serviceNumberProperty;
        		CFRequestManager.log.error("", new Exception(msg));
        	} else {
        		CFRequestManager.log.debug("Read service pair [{},{}]",
                    serviceKey, serviceClasses);
        		StringTokenizer st =
                    new StringTokenizer(serviceClasses, ",");
        		// get request class name
        		String requestClass  = null;
        		String handlerClass = null;
        		if (st.hasMoreTokens()) {
        			requestClass = st.nextToken();
        		}
        		// get handler class name
        		if (st.hasMoreTokens()) {
        			handlerClass = st.nextToken();
        		}
        		if (requestClass == null || handlerClass == null) {
        			String msg = "Unable to parse 'name=val' pair: "
                        + serviceKey + " = " + serviceClasses
                        + ". Please make sure the value contains "
                        + "2 valid class names.";
        			CFRequestManager.log.error("", new Exception(msg));
        		} else {
        			requestClass = requestClass.trim();
        			handlerClass = handlerClass.trim();
        			try {
        				Class reqClass = Class.forName(requestClass);
        				Class hndClass = Class.forName(handlerClass);
        				CFHandlerProvider serviceProvider =
                            new CFHandlerProvider(reqClass, hndClass);
        				serviceProviders.addElement(serviceProvider);
        				CFRequestManager.callHandlerInit(hndClass);
        			} catch (ClassNotFoundException ex) {
        				CFRequestManager.log.error("CFRequestManager.createHandlerMap " +
                "unable to find class.", ex);
        			}
        		}
        	}
        }
        return serviceProviders;
    }

    /**
     * Close instance used at Server Side.
     *
     * @throws Throwable if a problem occurs
     * @see java.lang.Object#finalize();
     */
    @Override
	protected void finalize() throws Throwable {
        this.close();
        super.finalize();
    }

    /**
     * Assign the HandlerMap maintained by this.
     *
     * @param v , a vector of <code>CFHandlerProvider</code> objects in an
     *        ordered sequency in which they will be searched for a match.
     */
    protected void setHandlerMap(final Vector<CFHandlerProvider> v) {
        handlerMap = v;
    }

    /**
     * Return the HandlerMap maintained by this.
     * @return a vector of <code>CFHandlerProvider</code> objects.
     */
    protected Vector<CFHandlerProvider> getHandlerMap() {
        return handlerMap;
    }

    /**
     * Call the public static method <i>init</i> from the user-defined handler
     * class, if it has one.
     *
     * @param hndClass
     *        a user-defined hanlder class which may contain a static method called
     *        <i>init</i>.
     */
    protected static void callHandlerInit(final Class hndClass) {
        try {
            Method initMethod = hndClass.getMethod("init");
            CFRequestManager.log.debug("Calling {}.init().", hndClass.getName());
            initMethod.invoke(null);
        } catch (NoSuchMethodException ex) {
        } catch (Exception ex) {
        	CFRequestManager.log.warn("Exception initializing request handlers:", ex);
        }
    }

    /**
     * Call the public static method <i>cleanup</i> from the user-defined handler
     * class.
     *
     * @param hndClass
     *        a user-defined hanlder class which contains a static method called
     *        <i>cleanup</i>.
     */
    protected static void callHandlerCleanup(final Class hndClass) {
        try {
            Method cleanupMethod = hndClass.getMethod("cleanup");
            CFRequestManager.log.debug("Calling {}.cleanup().", hndClass.getName());
            cleanupMethod.invoke(null);
        } catch (NoSuchMethodException ex) {
        	CFRequestManager.log.warn("Exception ignored:", ex);
        } catch (Exception ex) {
        	CFRequestManager.log.error("Exception cleaning up request handlers:", ex);
        }
    }

    private static boolean isCompressedFlag(final int i) {
        return (i == 1);
    }

    /**
     * Whether a class may be read from a stream of the network: the JDK's and the project's, and arrays of them.
     */
    public static boolean isAllowedClass(String name) {
        int i = 0;
        while (i < name.length() && name.charAt(i) == '[') i++;
        if (i > 0) {
            String elem = name.substring(i);
            return elem.length() == 1 || (elem.startsWith("L") && elem.endsWith(";") && isAllowedClass(elem.substring(1, elem.length() - 1)));
        }
        // a TimeZone (in a Calendar) is written as the JDK's ZoneInfo
        return name.startsWith("java.") || name.startsWith("org.synorel.") || name.equals("sun.util.calendar.ZoneInfo");
    }

    /**
     * Get the moving average window length used in the CF performance statistics.<br>
     *
     * By default, it is 30 seconds (30,000 milliseconds).
     * <br>
     *
     * @return the window length in milliseconds
     */
    public static long getStatsMovingAverageWindowLegth() {
        try {
            return Long.parseLong(CFRequestManager
            		.getServerProperty("ibt.stats.movingAverageWindowLength", "30000"));
        } catch (NumberFormatException ignore) { }
        return 30000;
    }

    /**
     * Return the CF property <i>ibt.cf.handler.trackStats</i>
     * which indicates whether the server tracks statistics for
     * processing of requests.
     *
     * @return value of the CF property indicating whether the server
     *         tracks statistics for processing of requests
     */
    public static boolean isTrackingHandlerStats() {
        return CFRequestManager
        	.getServerProperty("ibt.cf.handler.trackStats", "false")
        	.equalsIgnoreCase("true");
    }

    /**
     * Return the server <i>ibt.cf.trackStats</i> property that indicates
     * whether the server tracks overall CF statistics.
     *
     * @return value of the server's <i>ibt.cf.trackStats</i> property
     *         that indicates whether overall CF statistics are being tracked
     */
    public static boolean isTrackingCFStats() {
        return CFRequestManager
        	.getServerProperty("ibt.cf.trackStats", "false")
        	.equalsIgnoreCase("true");
    }

    /**
     * Return the time of the last call, which is always stored in milliseconds.
     *
     * @return the time of the last call in milliseconds as a long
     */
    public long getLastCallTime() {
        return lastCallTime;
    }

    /**
     * Return the static statistics that are being collected.  If stats
     * are not being tracked, the returned <code>Hashtable</code> will be
     * empty.
     *
     * @return contents of the <code>Hashtable</code> which contains the
     *         processing stats for each handler
     */
    public static Hashtable getHandlerStats() {
        return CFHandlerProvider.getHandlerStats();
    }

    /**
     * Return the performance stats for processing CF requests.
     *
     * @return an array representing the performance stats for processing
     *         CF requests in milliseconds
     */
    public static double[] getProcessingPerformanceStats() {
        return CFRequestManager.processingStats.getStats();
    }

    /**
     * Return the overall performance stats for CF requests.
     *
     * @return an array representing the overall performance stats for
     *         CF requests in milliseconds
     */
    public static double[] getOverallPerformanceStats() {
        return CFRequestManager.overallStats.getStats();
    }

    /**
     * Return the count of objectInputStream being processed.
     * @return number of object inputStream being processed
     */
    public static int getProcessingCount() {
        return CFRequestManager.processingCount;
    }

    /**
     * Get the timeout value in millisecond for reading an incoming request before
     * generating an IOException.
     * @return timeout value in milliseconds.
     */
    public long getRequestReadTimeout() {
    	return requestReadTimeout;
    }

    /**
     * Set the timeout value in millisecond for reading an incoming request before
     * generating an IOException.
     * @param timeout time in milliseconds
     */
    public void setRequestReadTimeout(final long timeout) {
    	requestReadTimeout = timeout;
    }

    /** Cached value for CF.getRequestManagerTimeout(). */
    private static long cachedTimeout = -1;
    /** Cached value for CF.getRequestManagerTimeoutTolerance(). */
    private static long cachedTimeoutTolerance = -1;

    /** Property name for request manager timeout: {@value}. */
    public static final String PROP_REQUEST_MANAGER_TIMEOUT =
        "ibt.cf.request.manager.timeout";
    /** Property name for request manager timeout tolerance: {@value}. */
    public static final String PROP_REQUEST_MANAGER_TIMEOUT_TOLERANCE =
        "ibt.cf.request.manager.timeout.tolerence";

    /**
     * Return the amount of minimum time in milliseconds a session has in the
     * local cache. This time is guaranteed from when the session was created
     * on the server on first time use and when it will it start being a
     * candidate to be removed from the cache if not used again. If not
     * included in the session cache again the session is guaranteed to be
     * removed from the cache after a period of
     * <code>getRequestManagerTimeout() + getRequestManagerTimeoutTolerance()</code>
     * milliseconds after the session is created. This value is read from the
     * server side property <i>ibt.cf.request.manager.timeout</i>, which has
     * a default value of 10 minutes (600,000 milliseconds).  The
     * value is cached when this method is called because in will not change
     * once this value is set.
     *
     * @return the timeout of the request manager
     */
    public static long getRequestManagerTimeout() {
        if (cachedTimeout == -1) {
            try {
                cachedTimeout = Long.parseLong(
                        CFRequestManager.getServerProperty(
                                CFRequestManager.PROP_REQUEST_MANAGER_TIMEOUT,
                                null));
            } catch (Throwable excp) {
            	CFRequestManager.log.warn(
                    "Failed to read '{}'. Setting default value.",
                    CFRequestManager.PROP_REQUEST_MANAGER_TIMEOUT);
                cachedTimeout = 600000;
            }
        }
        return cachedTimeout;
    }

    /**
     * Return the amount of additional minimum time in milliseconds a session
     * has in the cache after <code>getRequestManagerTimeout()</code>
     * has elapsed before the session is eligible to be discarded as a candidate
     * to be removed from the cache if not being used.  This value is read from
     * the server side property <i>ibt.cf.request.manager.timeout.tolerence</i>,
     * which defaults to half of <code>getRequestManagerTimeout()</code>.  The
     * value is cached when this method is called because in will not change
     * once this value is set.
     *
     * @return the timeout tolerance of the request manager
     */
    public static long getRequestManagerTimeoutTolerance() {
    	if (cachedTimeoutTolerance == -1) {
    		try {
    			cachedTimeoutTolerance = Long.parseLong(
                        CFRequestManager.getServerProperty(
                                CFRequestManager.PROP_REQUEST_MANAGER_TIMEOUT_TOLERANCE,
                                null));
    		} catch (Throwable excp) {
    			CFRequestManager.log.error(
                    "Failed to read '{}'. Setting default value.",
                    CFRequestManager.PROP_REQUEST_MANAGER_TIMEOUT_TOLERANCE);
    			cachedTimeoutTolerance = getRequestManagerTimeout() / 2;
    		}
    	}
    	return cachedTimeoutTolerance;
    }

    /**
     * Return the appropriate CFRequestManager object based on the incoming
     * session ID. A <code>null</code> session ID creates and registers a new
     * stateful request manager; the session ID <code>stateless</code> returns
     * the stateless request manager; any other session ID is looked up in the
     * request manager table.
     *
     * @param sessionId the session ID that will be cross-checked against a
     * <code>Hashtable</code>
     * which contains RequestManagerKeys mapped to CFRequestManagers.
     * @return the appropriate CFRequestManager object for the incoming sessionId
     */
    public static synchronized CFRequestManager getRequestManager(final String sessionId) {
        // create a new CFRequestManager object for a brand new session

    	if (sessionId == null) {
    		CFStatefulRequestManager sequentialManager = new CFStatefulRequestManager();
            getRequestManagerTable().put(sequentialManager.getSessionId(), sequentialManager);
            return sequentialManager;
    	} else {
    		if (sessionId.equals("stateless")) {
    			return CFStatelessRequestManager.getRequestManager();
    		} else {
    			return getRequestManagerTable().get(sessionId);
    		}
    	}
    }

    public abstract String getSessionId();


    /**
     * Return the table that stores the request managers by session ID.
     * If the table is not created, create it with the request manager
     * timeout and tolerance and return it.
     *
     * @return the table which contains session IDs
     *         mapped to CFRequestManagers
     */
    protected static TimeoutHashtable<String, CFRequestManager> getRequestManagerTable() {
        if (requestManagerTable == null) {
        	CFRequestManager.log.debug("RequestManagerTable: Timeout:{}  Tolerance:{}",
                                     CFRequestManager.getRequestManagerTimeout(),
                                     CFRequestManager.getRequestManagerTimeoutTolerance());
            requestManagerTable = new RequestManagerSessionTable(
            	CFRequestManager.getRequestManagerTimeout(),
            	CFRequestManager.getRequestManagerTimeoutTolerance());
        }
        return requestManagerTable;
    }

    /**
     * Reset the session table. Any currently connected IGR Servlets will need
     * to be restarted in order to re-attach to this connector.
     */
    protected static void resetRequestManagerTable() {
        requestManagerTable = null;
    }

    /** The table that stores CFRequestManagers by session ID. */
    private static RequestManagerSessionTable requestManagerTable = null;

    /**
     * Get a server property from the <code>Properties</code> object stored
     * in the Java system properties under <code>ibt.server.properties</code>.
     *
     * @param key
     * 	      the key for the property which will be returned
     * @param defaultValue
     *        the value returned if the property is not found
     * @return
     *        the value for the property
     */
	public static String getServerProperty(String key, String defaultValue) {
		Properties srcProperties =
			(Properties) System.getProperties().get("ibt.server.properties");
		if (srcProperties != null) {
			return srcProperties.getProperty(key, defaultValue);
		}
		return defaultValue;
	}

    protected static class RequestManagerSessionTable extends TimeoutHashtable<String, CFRequestManager> {

    	public RequestManagerSessionTable(long timeout, long gracePeriod) {
    		super(timeout, gracePeriod);
    	}

    	@Override
    	protected void notifyItemTimeout(String key, CFRequestManager item) {
    		// notify CFRequestManager to perform sessionCleanup
    		try {
    			if (item != null) {
    				item.sessionClose(null);
    			}
    		} catch (Exception ex) {
    			CFRequestManager.log.warn("Failed to call CFRequestManager.sessionClose():", ex);
    		}
    	}
    }

    // copies the request's properties into the session context
    protected Boolean handleSessionPropertyChange(CFSessionPropertyChangeRequest request) {
	    final Properties properties = request.getProperties();
	    final Enumeration enu = properties.keys();
	    while (enu.hasMoreElements()) {
	    	final String key = (String) enu.nextElement();
	    	final String value = properties.getProperty(key);
	    	getSessionContext().setAttribute(key, value);
	    }
		return Boolean.TRUE;
    }

    /** Stores the <code>CFSessionContext</code> for a single session. */
    private CFSessionContext sessionContext;

    /**
     * Return the <code>CFSessionContext</code> containing session-specific
     * information, creating it on first use.
     *
     * @return the context of session-specific information
     */
    public CFSessionContext getSessionContext() {
        if (sessionContext == null) { sessionContext = new CFSessionContext(getSessionId()); }
    	return sessionContext;
    }

}
