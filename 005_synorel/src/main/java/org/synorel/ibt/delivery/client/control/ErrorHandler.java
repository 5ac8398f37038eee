package org.synorel.ibt.delivery.client.control;

import org.synorel.ibt.delivery.client.view.Client;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Handles errors the client cannot recover from: the first one is logged, reported to the
 * server, shown to the candidate, and the client is shut down. Later ones are only logged until
 * {@link #reset()} is called.
 */
public final class ErrorHandler {

    private static final Logger logger = LoggerFactory.getLogger(ErrorHandler.class);

    /** Set once a fatal error is being handled. */
    private static boolean fatalErrorHandled;

    private ErrorHandler() {
    }

    public static void fatalError(String message) {
        fatalError(message, null);
    }

    public static void fatalError(String message, Throwable t) {
        synchronized (ErrorHandler.class) {
            if (fatalErrorHandled) {
                logger.error("Fatal error while another is handled: " + message, t);
                return;
            }
            fatalErrorHandled = true;
        }
        logger.error("Fatal error: " + message, t);
        AppCentral.sendFailureNotifications(message, t);
        Client.displayShutdownError(new Exception(message, t));
        AppCentral.shutdown();
    }

    /**
     * Lets the next fatal error be handled again.
     */
    static synchronized void reset() {
        fatalErrorHandled = false;
    }
}
