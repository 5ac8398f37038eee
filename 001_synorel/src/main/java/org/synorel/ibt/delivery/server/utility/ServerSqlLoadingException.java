package org.synorel.ibt.delivery.server.utility;

/**
 * Exception class for error loading sql files and contents
 */
public class ServerSqlLoadingException extends RuntimeException {

    /**
     * Create an exception with a message
     * @param message Message to include with exception
     */
    public ServerSqlLoadingException(String message) {
        // Unchecked, so callers of getSql need no throws clause and loading failures propagate
        // freely.
        super(message);
    }

    /**
     * Create an exception with a message and cause of error
     * @param message Message to include with exception
     * @param cause Cause of this error which should be a throwable object
     */
    public ServerSqlLoadingException(String message, Throwable cause) {
        super(message, cause);
    }


}
