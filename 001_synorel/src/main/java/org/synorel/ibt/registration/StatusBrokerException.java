package org.synorel.ibt.registration;

/**
 * Thrown when a test delivery status could not be set.
 * 
 */
public class StatusBrokerException extends Exception {

	public StatusBrokerException(final String message){
		super(message);
	}
	/**
	 * Keeps the underlying cause so callers can see why the status or program code lookup failed.
	 */
	public StatusBrokerException(String message, Throwable cause) {
        super(message, cause);
    }
	
}
