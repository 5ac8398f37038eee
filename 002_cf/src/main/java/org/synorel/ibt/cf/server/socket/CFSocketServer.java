/*
 * Listens on a TCP port and creates a CFSocketHandler for each accepted connection. The
 * constructor registers the server with CFServerManager as a request listener and starts the
 * listen thread. shutdown stops the listen thread, shuts down the handlers one at a time, and
 * unregisters the server. Session and invoke events received through the two listener interfaces
 * are relayed to registered session listeners. The idle read timeout that handlers pass to request
 * processing is resolved lazily.
 */
package org.synorel.ibt.cf.server.socket;

import java.io.IOException;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.SocketTimeoutException;
import java.util.Properties;
import java.util.Vector;

import org.synorel.ibt.cf.common.CFObject;
import org.synorel.ibt.cf.server.CFRequestEventListener;
import org.synorel.ibt.cf.server.CFServerManager;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * iBT CF Socket server.
 *  
 */
public class CFSocketServer extends CFObject implements CFRequestEventListener,
        CFSocketSessionEventListener {

    private static Logger logger = LoggerFactory.getLogger(CFSocketServer.class);

    private ServerSocket serverSocket;

    private ListenThread listenThread;

    /**
     * Read by the listen loop and by each handler loop; setting it stops both.
     */
    private boolean shuttingDown;

    private int port;

    /**
     * Self reference handed to each handler, because inside ListenThread the keyword this refers
     * to the thread.
     */
    private CFSocketServer server;

    /**
     * Each event method locks this Vector while iterating, and Vector's add and remove use the
     * same lock, so a registration waits until a dispatch ends.
     */
    private Vector<CFSocketSessionEventListener> sessionListeners = new Vector<CFSocketSessionEventListener>();

    /**
     * Handlers are added by the listen thread and removed by their own threads or by shutdown.
     */
    private Vector<CFSocketHandler> handlers = new Vector<CFSocketHandler>();

    // -1 is not set, search for it first time, and initialize it
    private long readRequestTimeout = -1;    
    /**
     * Public Constructor for CFSocketServer.
     *  
     */
    public CFSocketServer(int listenPort) throws IOException {
        this.port = listenPort;
        // Registered before the port is bound.
        CFServerManager.registerRequestListener(this);

        // Binding fails with an IOException if the port is already in use.
        serverSocket = new ServerSocket(port);

        // Do not block on "accept";  check if the server
        // is a shutting down state for every 2 seconds.
        serverSocket.setSoTimeout(2000);
        // accept wakes at least every 2 seconds, which bounds the join in shutdown to about that
        // long.
        listenThread = new ListenThread();
        // this thread has to be higher priority than socket handlers
        listenThread.setPriority(Thread.MAX_PRIORITY);
        
        listenThread.start();
        server = this;
        logger.info("iBT CF Socket Listener started on port " + listenPort);
    }

    /**
     * Loops until shuttingDown is set; the timeout exception only forces a recheck of the flag,
     * and other IOExceptions, including one from a handler constructor, are logged and the loop
     * continues.
     */
    class ListenThread extends Thread {

        public ListenThread() {
            setName("CFSocketServerListenThread");
        }

        public void run() {
            while (!shuttingDown) {
                try {
                    Socket socket = serverSocket.accept();
                    // The handler's thread is already running when it is added to the list.
                    handlers.add(new CFSocketHandler(server, socket));
                } catch (SocketTimeoutException e) {
                } catch (IOException e) {
                    logger.debug("Ignored IOException waiting for new Socket:"
                                    + e.toString());
                }
            }
            try {
                // Closed here, by the listen thread, once the loop ends, so no connection is
                // accepted after shutdown returns from its join.
                serverSocket.close();
            } catch (Exception e) { 
                logger.debug("Ignored IOException closing server Socket:"
                                + e.toString());
            }
        }
    }

    /**
     * The listener is unregistered in finally, so it is removed even if the wait is interrupted.
     */
    public void shutdown() {
        try {
            shuttingDown = true;
            listenThread.join();
            // Uses size and remove(0) instead of an iterator, because handlers remove themselves
            // concurrently; each handler is taken out before its shutdown, so its own
            // removeHandler then finds nothing.
            while (handlers.size() > 0) {
                // be careful, as handlers are removing themselves
                CFSocketHandler handler = handlers.remove(0);
                handler.shutdown();
            }

            logger.info("iBT CF Socket Listener on port " + port
                            + " shutdown successfully.");
        } catch (InterruptedException e) {
            logger.warn("Ignoring InterruptedException waiting for server to shutdown:" + e);
        }finally{
                CFServerManager.unregisterRequestListener(this);
        }
    }

    /**
     * Handlers poll this between requests.
     */
    protected boolean isShutdown() {
        return shuttingDown;
    }

    public void sessionStarted(String sessionId, String info) {
        synchronized (sessionListeners) {
            for (CFSocketSessionEventListener listener : sessionListeners) {
                listener.sessionStarted(sessionId, info);
            }
        }
    }

    public void sessionEnded(String sessionId, String info) {
        synchronized (sessionListeners) {
            for (CFSocketSessionEventListener listener : sessionListeners) {
                listener.sessionEnded(sessionId, info);
            }
        }
    }

    public void postInvoke(String signature, Object session) {
        //let listeners know invoke method per session
        synchronized (sessionListeners) {
            for (CFSocketSessionEventListener listener : sessionListeners) {
                listener.postInvoke(signature, session);
            }
        }
    }

    public void preInvoke(String signature, Object session) {
        //let listeners know invoke method per session
        synchronized (sessionListeners) {
            for (CFSocketSessionEventListener listener : sessionListeners) {
                listener.preInvoke(signature, session);
            }
        }
    }

    public void registerSessionEventListener(CFSocketSessionEventListener listener) {
        sessionListeners.add(listener);
    }

    public void unregisterSessionEventListener(CFSocketSessionEventListener listener) {
        sessionListeners.remove(listener);
    }

    protected void removeHandler(CFSocketHandler handler) {
        handlers.remove(handler);
    }

    /**
     * @param sessionId
     */
    public void sessionEnded(String sessionId) {
        // Listeners receive an empty string as the info argument.
        synchronized (sessionListeners) {
            for (CFSocketSessionEventListener listener : sessionListeners) {
                listener.sessionEnded(sessionId, "");
            }
        }
    }

    /**
     * @param sessionId
     * @param info
     * @param stateFul
     */
    public void sessionStarted(String sessionId, String info, boolean stateFul) {
        // Forwards sessionId and info to each listener's two-argument sessionStarted.
        synchronized (sessionListeners) {
            for (CFSocketSessionEventListener listener : sessionListeners) {
                listener.sessionStarted(sessionId, info);
            }
        }

    }

    /**
     * On the first call this reads "ibt.cf.socket.idle.timeout" from the system-property
     * Properties, defaulting to "120000"; "30000" gives 30000, and "abc" throws, is logged, and
     * falls back to 120000. Without that Properties object, the value is 120000.
     */
    public long getReadRequestTimeout() {
        // if it is not yet set, 120 seconds is the default
        if (readRequestTimeout == -1) {
            try {
                Properties sourceProps = (Properties) System.getProperties().get("ibt.server.properties");
                if (sourceProps != null) readRequestTimeout =  Integer.parseInt(sourceProps.getProperty("ibt.cf.socket.idle.timeout", "120000"));
            } catch (Exception e) {
                logger.info("Failed to read ibt.cf.socket.idle.timeout:" + e);
            }
            if (readRequestTimeout == -1) readRequestTimeout = 120000;
        }
        return readRequestTimeout;
    }

    public void setReadRequestTimeout(long v) {
        // Setting -1 makes the next get resolve the value again.
        readRequestTimeout = v;    
    }    
}
