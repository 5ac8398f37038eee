package org.synorel.ibt.delivery.common.exceptions;

/**
 * A general failure of the server while it handles a request.
 */
public class ServerGeneralException extends RuntimeException {

    private static final long serialVersionUID = 1L;

    public ServerGeneralException(String message) {
        super(message);
    }

    public ServerGeneralException(String message, Throwable cause) {
        super(message, cause);
    }
}
