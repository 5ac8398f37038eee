package org.synorel.ibt.delivery.common.exceptions;

/**
 * A failure after which the client must be shut down, such as a failed authentication.
 */
public class ShutdownClientException extends RuntimeException {

    private static final long serialVersionUID = 1L;

    public ShutdownClientException(String message) {
        super(message);
    }

    public ShutdownClientException(String message, Throwable cause) {
        super(message, cause);
    }
}
