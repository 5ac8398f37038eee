/*
 * Unchecked exception; each constructor passes its message and cause straight to RuntimeException.
 */
package org.synorel.ibt.delivery.server.common.exception;

public class XMLValidationException extends RuntimeException {

	private static final long serialVersionUID = -5974384129898051979L;

	public XMLValidationException(){
		super();
	}
	
	/**
	 * 
	 * @param message
	 */
	public XMLValidationException(String message) {
		super(message);
	}

	/**
	 * 
	 * @param cause
	 */
	public XMLValidationException(Throwable cause) {
		// With only a cause, getMessage yields the cause's toString, or null if the cause is null.
		super(cause);
	}

	/**
	 * 
	 * @param message
	 * @param cause
	 */
	public XMLValidationException(String message, Throwable cause) {
		super(message, cause);
	}

}
