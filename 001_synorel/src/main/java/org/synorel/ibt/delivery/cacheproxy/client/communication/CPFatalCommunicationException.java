/*
 * Subtype of CPCommunicationException that marks a communication failure as fatal; its
 * constructors only pass message and cause upward and add no state.
 */
package org.synorel.ibt.delivery.cacheproxy.client.communication;

/**
 * Fatal communication exception.
 */
public class CPFatalCommunicationException extends CPCommunicationException {

    public CPFatalCommunicationException(String message) {
        super(message);
    }

    public CPFatalCommunicationException(String message, Throwable cause) {
        super(message, cause);
    }

    public CPFatalCommunicationException(Throwable cause) {
        super(cause);
    }

}
