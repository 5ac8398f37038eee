/*
 * Unchecked exception carrying no state beyond the message and cause its constructors pass to
 * RuntimeException.
 */
package org.synorel.ibt.delivery.server.common.exception;

public class XMLTimingCalcException extends RuntimeException {

	private static final long serialVersionUID = -6985191997663059550L;

	public XMLTimingCalcException(){
		super();
	}
	
	/**
	 * 
	 * @param message
	 */
	public XMLTimingCalcException(String message) {
		super(message);
	}

	/**
	 * 
	 * @param cause
	 */
	public XMLTimingCalcException(Throwable cause) {
		// Here the message becomes the cause's toString, or null when the cause is null.
		super(cause);
	}

	/**
	 * 
	 * @param message
	 * @param cause
	 */
	public XMLTimingCalcException(String message, Throwable cause) {
		super(message, cause);
	}

}
