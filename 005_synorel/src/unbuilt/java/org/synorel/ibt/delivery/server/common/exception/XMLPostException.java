/*
 * Unchecked exception that only forwards an optional message and cause to RuntimeException.
 */
package org.synorel.ibt.delivery.server.common.exception;

public class XMLPostException extends RuntimeException {

	private static final long serialVersionUID = -3411753865244328378L;

	public XMLPostException(){
		super();
	}
	
	/**
	 * 
	 * @param message
	 */
	public XMLPostException(String message) {
		super(message);
	}

	/**
	 * 
	 * @param cause
	 */
	public XMLPostException(Throwable cause) {
		super(cause);
	}

	/**
	 * 
	 * @param message
	 * @param cause
	 */
	public XMLPostException(String message, Throwable cause) {
		// Both arguments are kept as given; either may be null.
		super(message, cause);
	}

}
