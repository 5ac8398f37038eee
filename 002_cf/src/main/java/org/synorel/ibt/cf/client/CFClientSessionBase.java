/*
 * Base client session that serializes a request onto a protocol connection, optionally
 * deflate-compressed, and deserializes the reply. A send goes through sendRequestImpl, which
 * retries on I/O failure and unwraps server replies. That method calls sendAndReceiveWithTimeout,
 * which runs the exchange on a worker thread, and the worker calls sendAndRecieveImpl, which
 * builds the stream stack. Streams in flight are registered in shared vectors, so suspend, resume,
 * cancel and setTransferRate act on a request already under way. sendFragmentedRequest layers
 * chunked transfer over the same path, and the lazily created protocol session is reset between
 * retries.
 */
package org.synorel.ibt.cf.client;

import java.io.BufferedInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.OutputStream;
import java.io.Serializable;
import java.net.URI;
import java.net.URISyntaxException;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.Iterator;
import java.util.List;
import java.util.Properties;
import java.util.Vector;
import java.util.zip.DeflaterOutputStream;
import java.util.zip.InflaterInputStream;
import java.util.zip.ZipException;

import org.synorel.ibt.cf.client.protocol.CFProtocolConnection;
import org.synorel.ibt.cf.client.protocol.CFProtocolController;
import org.synorel.ibt.cf.client.protocol.CFProtocolSession;
import org.synorel.ibt.cf.common.CFAppException;
import org.synorel.ibt.cf.common.CFConstant;
import org.synorel.ibt.cf.common.CFException;
import org.synorel.ibt.cf.common.CFIOException;
import org.synorel.ibt.cf.common.CFObject;
import org.synorel.ibt.cf.common.CFSessionPropertyChangeRequest;
import org.synorel.ibt.cf.common.fragment.CFFragmentAck;
import org.synorel.ibt.cf.common.fragment.CFFragmentHelper;
import org.synorel.ibt.cf.common.fragment.CFFragmentHolder;
import org.synorel.ibt.cf.common.service.CFResponseHolder;
import org.synorel.ibt.cf.common.util.InactivityCheckInputStream;
import org.synorel.ibt.cf.common.util.InactivityCheckOutputStream;
import org.synorel.util.classutil.ClassUtil;
import org.synorel.util.lang.ArrayUtil;
import org.synorel.util.stream.ChokedInputStream;
import org.synorel.util.stream.ChokedOutputStream;
import org.synorel.util.stream.ChokedStream;
import org.synorel.util.stream.StreamCancelException;
import org.synorel.util.stream.SuspendableInputStream;
import org.synorel.util.stream.SuspendableOutputStream;
import org.synorel.util.stream.SuspendableStream;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Subclasses supply the public sendRequest methods, which close and setSessionProperties call.
 */
public abstract class CFClientSessionBase extends CFObject implements CFClientSession {

    private static Logger log = LoggerFactory.getLogger(CFClientSessionBase.class); // CF
                                                                                    // logger
    private static int instanceCounter; // to generate session no.
    private int sessionNo; // to generate session no.
    private String sessionId; // server side session ID.
    private CFProtocolSession session;
    /**
     * The constructor replaces these initial values with system properties or their defaults.
     */
    private int retryCount = 3;
    private long retryWait = 3000;
    private long inactivityTimeout = 300000;
    /**
     * Set by close, so the close command is sent at most once even while the session is not yet
     * marked closed.
     */
    private boolean closeRequested;
    private String url;
    private boolean stateful;

    /**
     * Suspendable streams of requests in flight; this vector is also the lock that guards the
     * suspended flag.
     */
    private Vector<SuspendableStream> suspendableStreams;
    private boolean suspended;
    private boolean closed;
    private boolean compressFlag = true;

    /**
     * Reassigned with ArrayUtil's result on every add or remove.
     */
    private CFRequestListener[] requestListeners = new CFRequestListener[0];
    /**
     * Static, so it is notified for every session, always before the per-session listeners.
     */
    private static CFRequestListener[] globalRequestListeners = new CFRequestListener[0];

    /**
     * Buffer size given to each new suspendable stream; a change affects only later exchanges.
     */
    private int suspendBufferSize = 256;
    /**
     * Bytes per second given to new choked streams and pushed to live ones by setTransferRate.
     */
    private int transferRate = Integer.MAX_VALUE;
    private long defaultRequestTimeout = 300000;
    private Vector<ChokedStream> chokedStreams = new Vector<ChokedStream>();
    /**
     * -1 means not yet read; getFragmentSize then loads the system property default.
     */
    private int fragmentSize = -1;

    /**
     * Integer.parseInt throws NumberFormatException for a non-numeric property, which fails
     * construction. The long timeouts pass through int parsing, so they cannot be configured above
     * Integer.MAX_VALUE.
     */
    protected CFClientSessionBase(String serviceUri, boolean stateful) throws IOException {
        sessionNo = instanceCounter++;
        this.stateful = stateful;
        this.url = serviceUri;
        retryCount = Integer.parseInt(System.getProperty(PROP_CF_MAX_RETRY, DEFAULT_CF_MAX_RETRY));
        retryWait = Integer.parseInt(System.getProperty(PROP_CF_RETRY_WAIT, DEFAULT_CF_RETRY_WAIT));
        defaultRequestTimeout = Integer.parseInt(System.getProperty(
                PROP_CF_DEFAULT_SESSION_REQUEST_TIMEOUT, DEFAULT_SESSION_REQUEST_TIMEOUT));
        inactivityTimeout = Integer.parseInt(System.getProperty(
                PROP_CF_DEFAULT_COMM_INACTIVITY_TIMEOUT, DEFAULT_COMM_INACTIVITY_TIMEOUT));
        suspendableStreams = new Vector<SuspendableStream>();
    }

    /**
     * Returns the unwrapped reply. With retryCount 3, an exchange that keeps failing runs 4 times:
     * failures 1 to 3 trigger a retry, and the fourth makes count 4, which is greater than 3, so
     * it is thrown. Each retry sleeps retryWait milliseconds and resets the protocol session.
     */
    protected Object sendRequestImpl(Serializable request, long timeoutMillis) throws IOException,
                                                                                      ClassNotFoundException,
                                                                                      CFAppException {
        // Checked once before the first attempt, not between retries.
        if (closed) {
            throw new CFAppException("Session is closed.");
        }
        Object result = null;
        int count = 0;
        boolean retry = false;
        do {
            retry = false;
            try {
                result = sendAndReceiveWithTimeout(request, timeoutMillis);
                // Replies may arrive wrapped together with the server session id, which is
                // recorded before the wrapper is removed.
                if (result != null && result instanceof CFResponseHolder) {
                    setSessionId(((CFResponseHolder) result).getSessionId());
                    result = ((CFResponseHolder) result).getResponse();
                }
                // A CFIOException returned as a reply uses the same retry budget as a local
                // IOException.
                if (result instanceof CFIOException) {
                    count++;
                    if (count > retryCount) {
                        throw new CFAppException("Server encounter IO error:" + result);
                    }
                    retry = true;
                    log
                            .info("sendRequest():" + this.sessionId
                                    + ":IOException causing retry : " + result);
                }
            } catch (StreamCancelException e) {
                // do not retry if cancelled.
                throw e;
            } catch (IOException e) {
                // Also covers timeouts, because sendAndReceiveWithTimeout reports them as
                // IOException.
                count++;
                if (count > retryCount) {
                    throw e;
                }
                retry = true;
                log.error("session '{}' IOException causing retry", getSessionId(), e);
            }
            if (retry) {
                try {
                    // An interrupt during the wait is swallowed, so the retry still goes ahead.
                    Thread.sleep(retryWait);
                } catch (InterruptedException e2) {
                }
                // Gives the next attempt a fresh start on the protocol session.
                getSession().reset();
            }
        } while (retry);
        // Exceptions the server sent back as reply objects are raised only after the retry loop
        // ends. A CFAppException is thrown as it is; any other exception is wrapped.
        if (result instanceof CFAppException) {
            throw (CFAppException) result;
        } else if (result instanceof Exception) {
            /*
             * Wrap any other exception returned by the server as the cause of a CFAppException.
             */
            throw new CFAppException("Exception handling request:" + result, (Exception) result);
        }
        return result;
    }

    /**
     * Runs sendAndRecieveImpl on a new thread and waits at most timeoutMillis; a timeout of 0
     * makes join wait without limit. One-element arrays carry the result, the failure and the
     * flags between threads, because the anonymous Runnable can only capture final locals.
     */
    private Object sendAndReceiveWithTimeout(final Serializable request, long timeoutMillis)
            throws IOException, ClassNotFoundException {
        final Object[] result = new Object[1];
        final Exception[] exception = new Exception[1];
        final boolean[] completed = new boolean[1];
        final boolean[] timedOut = new boolean[1];
        Runnable r = new Runnable() {
            public void run() {
                try {
                    Object response = sendAndRecieveImpl(request);
                    /*
                     * Record result only if not timed out.
                     */
                    if (timedOut[0]) {
                        return;
                    }
                    result[0] = response;
                    completed[0] = true;

                } catch (Exception e) {
                    // store exception if not timed out
                    if (!timedOut[0]) {
                        exception[0] = e;
                    }
                } catch (Throwable e) {
                    // store exception if not timed out
                    if (!timedOut[0]) {
                        exception[0] = new Exception("Failed to send and receive data:", e);
                    }
                }
            }
        };

        Thread t = new Thread(r);
        // The worker is named after the caller's thread, so the two can be matched in thread dumps
        // and logs.
        t.setName(Thread.currentThread().getName() + "-CFClientRWThread");
        t.start();
        try {
            t.join(timeoutMillis);
        } catch (InterruptedException e) {
            // An interrupt of the waiting thread becomes an unchecked exception, and the worker
            // keeps running.
            throw new RuntimeException("InterruptedException making remote request:" + e);
        }
        // Failure is checked before completion, so a worker exception stored within the wait wins
        // over the timeout.
        if (exception[0] != null) {
            if (exception[0] instanceof StreamCancelException) {
                throw (StreamCancelException) exception[0];
            } else if (exception[0] instanceof IOException) {
                log.trace("IOException while making CFRequest", exception[0]);
                // Only the text of the original IOException survives; its type is not passed on.
                throw new IOException("IOException making CF request:" + exception[0]);
            } else if (exception[0] instanceof ClassNotFoundException) {
                throw (ClassNotFoundException) exception[0];
            } else {
                // Any other failure, including a Throwable the worker wrapped, leaves as a
                // RuntimeException.
                throw new RuntimeException(exception[0].getMessage(), exception[0]);
            }
        } else if (!completed[0]) {
            // Setting timedOut before cancel makes the worker drop a late result or exception.
            // cancel acts on every registered suspendable stream of this session, not only on this
            // request's streams.
            timedOut[0] = true;
            cancel();
            throw new IOException("CF Request timeout. timeout = " + timeoutMillis);
        }
        return result[0];
    }

    /**
     * Performs one request and reply exchange on a fresh connection. Outgoing stack: connection
     * stream, rate limit, suspend buffer, inactivity check, then optional deflate and object
     * serialization; the incoming side mirrors it with a BufferedInputStream under the inflater.
     * Whatever the outcome, the finally block unregisters every stream and closes the connection.
     */
    protected Object sendAndRecieveImpl(Serializable request) throws IOException,
                                                             ClassNotFoundException {
        Object response = null;
        CFProtocolConnection connection = null;
        SuspendableOutputStream outSusp = null;
        SuspendableInputStream inSusp = null;
        ChokedOutputStream choked = null;
        ChokedInputStream chokedIn = null;
        try {
            // get connection and stream
            connection = getSession().getConnection();
            choked = new ChokedOutputStream(connection.getSendStream(), transferRate);
            registerChoked(choked);
            outSusp = new SuspendableOutputStream(choked, suspendBufferSize);
            registerSuspendable(outSusp);
            OutputStream itraceOs =
                new InactivityCheckOutputStream(outSusp, getInactivityTimeout());
            OutputStream os = itraceOs;
            // The marker and the compress flag byte (1 or 0) are written uncompressed and flushed
            // before the deflater is attached, so they precede the object data.
            os.write(CFConstant.MAGIC_CF_MARKER);
            os.write(compressFlagAsInt());
            os.flush();
            if (getCompressFlag()) {
                // The deflater sits directly on the inactivity stream, after the header bytes.
                os = new DeflaterOutputStream(itraceOs);
            }
            ObjectOutputStream oos = new ObjectOutputStream(os);
            oos.writeObject(request);
            oos.flush();
            // Closing finishes the deflate data; a plain flush on DeflaterOutputStream does not
            // emit all of it.
            oos.close();

            chokedIn = new ChokedInputStream(connection.getRecieveStream(), transferRate);
            registerChoked(chokedIn);
            inSusp = new SuspendableInputStream(chokedIn, suspendBufferSize);
            registerSuspendable(inSusp);

            InputStream itraceIs =
                new InactivityCheckInputStream(inSusp, getInactivityTimeout());
            BufferedInputStream buff = new BufferedInputStream(itraceIs);
            // The mark lets the ZipException fallback rewind to the first reply bytes. If more
            // than 100 bytes were read before the failure, reset throws and the original
            // ZipException is rethrown.
            buff.mark(100);
            InputStream is = buff;
            // No header is read from the reply; compression is assumed to match this session's
            // flag.
            if (getCompressFlag()) {
                is = new InflaterInputStream(buff);
            }
            ObjectInputStream ois = new ObjectInputStream(is);
            try {
                // get object from server, this will be result
                response = ois.readObject();
            } catch (ZipException e) {
                /*
                 * Fall back to returning the raw buffered bytes as text.
                 */
                log.error("ZipException reading response:" + e.toString());
                try {
                    buff.reset();
                    // Only the bytes available without blocking are converted, one char per byte,
                    // so a longer reply is cut short.
                    int avail = buff.available();
                    StringBuffer sbuff = new StringBuffer(avail);
                    for (int i = 0; i < avail; i++) {
                        sbuff.append((char) buff.read());
                    }
                    response = sbuff.toString();
                } catch (IOException e2) {
                    log.error("Cannot rewind stream : " + e2);
                    throw e;
                }
            } finally {
                try {
                    // Failures on close are ignored so they cannot mask the read result or its
                    // exception.
                    ois.close();
                } catch (Exception e) {
                }
            }
        } catch (IOException e) {
            log.error("session '{}' IOException:\n", getSessionId(), e);
            throw e;
        } finally {
            // Each wrapper is unregistered only if it was created, since setup can fail part way.
            if (outSusp != null)
                unregisterSuspendable(outSusp);
            if (inSusp != null)
                unregisterSuspendable(inSusp);
            if (choked != null)
                unregisterChoked(choked);
            if (chokedIn != null)
                unregisterChoked(chokedIn);
            if (connection != null)
                connection.close();
        }
        return response;
    }


    /**
     * Read by each later exchange when it writes the header byte and when it chooses the inflater.
     */
    public void setCompressFlag(boolean compressFlag) throws CFException {
        this.compressFlag = compressFlag;

    }

    public boolean getCompressFlag() {
        return compressFlag;
    }

    /**
     * Adding the stream and checking suspended under the same lock means a stream created during a
     * suspend starts paused and cannot miss the signal.
     */
    private void registerSuspendable(SuspendableStream stream) {
        synchronized (suspendableStreams) {
            suspendableStreams.add(stream);
            if (suspended) {
                stream.suspend();
            }
        }
    }

    private void unregisterSuspendable(SuspendableStream stream) {
        suspendableStreams.remove(stream);
    }

    /**
     * Pauses every registered stream and sets the flag, so streams registered later start paused.
     */
    public void suspend() {
        synchronized (suspendableStreams) {
            suspended = true;
            for (Enumeration<SuspendableStream> it = suspendableStreams.elements(); it
                    .hasMoreElements();) {
                SuspendableStream stream = it.nextElement();
                stream.suspend();
            }
        }
    }

    public boolean isSuspended() {
        return suspended;
    }

    /**
     * Clears the flag and resumes every registered stream under the same lock.
     */
    public void resume() {
        synchronized (suspendableStreams) {
            suspended = false;
            for (Enumeration<SuspendableStream> it = suspendableStreams.elements(); it
                    .hasMoreElements();) {
                SuspendableStream stream = it.nextElement();
                stream.resume();
            }
        }
    }

    /**
     * Cancels every registered stream; the closed and suspended flags are left unchanged.
     */
    public void cancel() {
        synchronized (suspendableStreams) {
            for (Enumeration<SuspendableStream> it = suspendableStreams.elements(); it
                    .hasMoreElements();) {
                SuspendableStream stream = it.nextElement();
                stream.cancel();
            }
        }

    }

    /**
     * Created on first use with the current url, statefulness, inactivity timeout and token. Later
     * calls to setInactivityTimeout reach only new streams, not this protocol session, and the URI
     * is parsed only for the debug log.
     */
    protected CFProtocolSession getSession() throws IOException {
        if (this.session == null) {
            this.session = CFProtocolController.createSession(url, stateful, getInactivityTimeout());
            this.session.setAuthToken(authToken);
            URI service;
            try {
                service = new URI(url);
            } catch (URISyntaxException e) {
                throw new IOException("Failed to parse URL:" + e.toString());
            }
            log.debug("service = {}:{}. Stateful is {}", new Object[] { service.getHost(),
                    service.getPort(), stateful });
        }
        return this.session;
    }

    public boolean isStateful() {
        return stateful;
    }

    public String getUrl() {
        return url;
    }

    protected boolean isClosed() {
        return closed;
    }

    protected void setClosed(boolean closed) {
        this.closed = closed;
    }

    /**
     * The listener must not be null, since getClass is called on it for the log.
     */
    public void addRequestListener(CFRequestListener listener) {
        log.debug("addRequestListener: {}", listener.getClass().getName());
        requestListeners = (CFRequestListener[]) ArrayUtil.add(requestListeners, listener);
    }

    public void removeRequestListener(CFRequestListener listener) {
        log.debug("removeGlobalRequestListener: {}", listener.getClass().getName());
        requestListeners = (CFRequestListener[]) ArrayUtil.remove(requestListeners, listener);
    }

    protected static void addGlobalRequestListener(CFRequestListener listener) {
        log.debug("addGlobalRequestListener: {}", listener.getClass().getName());
        globalRequestListeners =
            (CFRequestListener[]) ArrayUtil.add(globalRequestListeners, listener);
    }

    protected static void removeGlobalRequestListener(CFRequestListener listener) {
        log.debug("removeGlobalRequestListener: {}", listener.getClass().getName());
        globalRequestListeners =
            (CFRequestListener[]) ArrayUtil.remove(globalRequestListeners, listener);
    }

    /**
     * Global listeners run first, then per-session ones; an exception from one listener is logged
     * and the rest still run.
     */
    protected void notifyRequest(Serializable request) {
        for (CFRequestListener listener : globalRequestListeners) {
            try {
                listener.notifyRequest(this, request);
            } catch (Exception e) {
                log.warn("Ignored Exception notifying CF request listener:\n{}", e);
            }
        }
        for (CFRequestListener listener : requestListeners) {
            try {
                listener.notifyRequest(this, request);
            } catch (Exception e) {
                log.warn("Ignored Exception notifying CF request listener:\n{}", e);
            }
        }

    }

    /**
     * Same order and error handling as notifyRequest.
     */
    protected void notifyResponse(Serializable request, Serializable response) {
        for (CFRequestListener listener : globalRequestListeners) {
            try {
                listener.notifyResponse(this, request, response);
            } catch (Exception e) {
                log.warn("Ignored Exception notifying CF response listener:\n{}", e);
            }
        }
        for (CFRequestListener listener : requestListeners) {
            try {
                listener.notifyResponse(this, request, response);
            } catch (Exception e) {
                log.warn("Ignored Exception notifying CF response listener:\n{}", e);
            }
        }

    }

    public void setSuspendBufferSize(int size) {
        this.suspendBufferSize = size;
    }

    /**
     * Stored for streams built later and pushed to the choked streams of exchanges in progress.
     */
    public void setTransferRate(int bytesPerSecond) {
        this.transferRate = bytesPerSecond;
        synchronized (chokedStreams) {
            for (Iterator iterator = chokedStreams.iterator(); iterator.hasNext();) {
                ChokedStream stream = (ChokedStream) iterator.next();
                stream.setTransferRate(this.transferRate);

            }
        }
    }

    private void registerChoked(ChokedStream stream) {
        chokedStreams.add(stream);
    }

    private void unregisterChoked(ChokedStream stream) {
        chokedStreams.remove(stream);
    }

    /**
     * sendRequestImpl receives its timeout as an argument; this value is only stored and returned
     * here.
     */
    public void setDefaultRequestTimeout(long timeout) {
        this.defaultRequestTimeout = timeout;
    }

    /**
     * close sets this to 0 so its close command gets a single attempt.
     */
    public void setSessionRetryCount(int retryCount) {
        this.retryCount = retryCount;

    }

    /** access token sent with the requests, or null */
    private volatile String authToken;

    /**
     * Passed on at once if the protocol session exists; otherwise getSession copies it when the
     * session is created.
     */
    public void setAuthToken(String authToken) {
        this.authToken = authToken;
        if (this.session != null) {
            this.session.setAuthToken(authToken);
        }
    }

    public String getAuthToken() {
        return authToken;
    }

    /**
     * Applies to the inactivity-check streams of later exchanges and to a protocol session not yet
     * created.
     */
    public void setInactivityTimeout(long timeoutMillis) {
        this.inactivityTimeout = timeoutMillis;
    }

    public long getDefaultRequestTimeout() {
        return defaultRequestTimeout;
    }

    public long getInactivityTimeout() {
        return inactivityTimeout;
    }

    private int compressFlagAsInt() {
        return getCompressFlag() ? 1 : 0;
    }

    /**
     * Called by the garbage collector; sends the close command unless close already ran or the
     * session is marked closed.
     */
    public void finalize() {
        close();
    }

    public int getSessionNo() {
        return sessionNo;
    }
    /**
     * This implementation will do fragmentation based on the fragment size and break the request up
     * into smaller pieces. Each fragment will be identified by a unique id that can be used to
     * create the whole request. A fragmented response is collected fragment by fragment and
     * rebuilt into the whole response.
     */
    protected Object sendFragmentedRequest(Serializable request, long timeoutMillis)
            throws IOException, ClassNotFoundException, CFAppException {
        CFFragmentHolder[] requestFragments = CFFragmentHelper
                .getFragments(request, getFragmentSize());
        Object response = null;
        if (requestFragments == null) {
            response = sendRequestImpl(request, timeoutMillis); // not fragmented send the request
            // as is
        } else {
            log.debug("Request break into {} fragments with size of {}", requestFragments.length,
                    getFragmentSize());
            // Fragments go one at a time, each waiting for its reply. With 3 fragments, the
            // replies to the first and second must be CFFragmentAck or a CFAppException is thrown,
            // and the reply to the third becomes the response.
            for (int i = 0; i < requestFragments.length; i++) { // send the different fragment
                // goto server first before sending next fragment.
                log.debug("Sending fragment {}/{} of {}", new Object[] {
                        requestFragments[i].getSequenceNo(), requestFragments[i].getNoOfFragments(),
                        requestFragments[i].getObjectId() });
                Object ack = sendRequestImpl(requestFragments[i], timeoutMillis);
                if (i == (requestFragments.length - 1)) { // the last fragment's reply is the response
                    response = ack;
                } else {
                    if (!(ack instanceof CFFragmentAck)) {
                        throw new CFAppException(
                                "Unexpected server response during fragment request. response type="
                                        + (ack != null ? ack.getClass().getName() : ack));
                    }
                }
            }
        }
        // A fragmented reply is pulled piece by piece: each ack carries the object id and the
        // sequence number just received. Each answer is cast to CFFragmentHolder, so any other
        // reply type fails with ClassCastException.
        if (response instanceof CFFragmentHolder) {
            // request the different fragments
            String objId =
                ((CFFragmentHolder) response).getObjectId();
            List<CFFragmentHolder> respFragments = new ArrayList<CFFragmentHolder>();
            CFFragmentHolder resp = ((CFFragmentHolder) response);
            log.info("Received response fragments {}/{} of {}",
                    new Object[] { resp.getSequenceNo(), resp.getNoOfFragments(), resp.getObjectId() });
            respFragments.add(resp);
            while (!resp.isLastFragment()) {
                resp = ((CFFragmentHolder)sendRequestImpl(new CFFragmentAck(objId, resp.getSequenceNo()),
                        timeoutMillis));
                log.info("Received response fragments {}/{} of {}",
                        new Object[] { resp.getSequenceNo(), resp.getNoOfFragments(), resp.getObjectId() });
                respFragments.add(resp);
            }
            // respFragments holds the pieces in arrival order, starting with the first reply.
            Object wholeResponse = CFFragmentHelper.getWhole(respFragments);
            log.debug("whole response created:type="+ClassUtil.getName(wholeResponse.getClass()));
            return wholeResponse;
        }
        else {
            return response;
        }
    }

    /**
     * @return the size of data in bytes to be scheduled to be transfered in a single network
     *         operation.
     */
    public int getFragmentSize() {
        // The property is read once and cached, so later property changes are ignored;
        // setFragmentSize(-1) makes the next call read it again.
        if (fragmentSize == -1) {
            fragmentSize = getDefaultFragmentSize();
        }
        return fragmentSize;
    }

    /**
     * Reads the property on every call; a non-numeric value logs an error and gives 0.
     */
    public int getDefaultFragmentSize() {
        String sizeStr =
            System.getProperty(PROP_CF_DEFAULT_FRAGMENT_SIZE, DEFAULT_FRAGMENT_SIZE);
        int size = 0;
        try {
            size = Integer.parseInt(sizeStr);
        }
        catch(NumberFormatException nfe) {
            log.error("Failed to parse fragment size property '{}'. Setting fragment size to 0",sizeStr);
        }
        return size;
    }

    /**
     * @param fragmentSize the number of bytes to break up the transmission into.
     */
    public void setFragmentSize(int fragmentSize) throws CFAppException, IOException {
        this.fragmentSize = fragmentSize;
    }

    /**
     * @return the sessionId
     */
    public String getSessionId() {
        // For a stateless session with no id yet, "stateless" is stored, not just returned, and
        // from then on setSessionId keeps it.
        if(sessionId==null && !isStateful()){
            sessionId= "stateless";
        }
        return sessionId;
    }

    /**
     * This method is invoked by sendRequestImpl when a response is received from the server and the
     * server response contains its session id. Only the first session id received is kept.
     * 
     * @param sessionId
     *                the sessionId to set
     */
    public void setSessionId(String sessionId) {
        // Only logs: a null id, or a new id that differs from the one held and is not "stateless".
        if (sessionId == null
                || (sessionId != null && this.sessionId != null
                        && !sessionId.equals("stateless") && !sessionId.equals(this.sessionId))) {
            log.debug("Unexpected session ID:" + this.sessionId + "->" + sessionId);
        }
        // The first id wins. A null argument leaves the field null, so a later id can still be
        // set.
        if (this.sessionId==null) {
            log.info("setting session id = " + sessionId);
            this.sessionId = sessionId;
        }
    }

    /**
     * The close command is sent at most once per instance; a retry count of 0 gives it a single
     * attempt, and any failure is logged, not thrown. The closed flag is not set here.
     */
    public void close() {
        if (!isClosed() && !closeRequested) {
            closeRequested = true;
            setSessionRetryCount(0);
            try {
                sendRequest("CF_CLOSE_COMMAND", 5000L);
            } catch (Exception e) {
                log.error("Exception sending CLOSE_COMMAND to server:\n", e);
            }
        }
    }
    
    protected void setSessionProperties(Properties props) throws IOException, ClassNotFoundException , CFAppException {
        // Sent as an ordinary request through the subclass's sendRequest.
        sendRequest(new CFSessionPropertyChangeRequest(props));
    }

}
