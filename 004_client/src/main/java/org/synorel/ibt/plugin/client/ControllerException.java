package org.synorel.ibt.plugin.client;

/**
 * Exception class to describe a generic application error that would occur in the controller.
 */
public class ControllerException extends Exception {

    /**
     * Constructor.
     *
     * @param message exception message
     */
    public ControllerException( String message ) {

        // Carries only a message; use the two-argument form to keep the underlying failure.
        super( message );
    }

    /**
     * Constructor.
     *
     * @param message exception message
     * @param cause   cause
     */
    public ControllerException( String message, Throwable cause ) {

        // Keeps the original throwable as the cause so its stack trace survives the wrap.
        super( message, cause );
    }
}
