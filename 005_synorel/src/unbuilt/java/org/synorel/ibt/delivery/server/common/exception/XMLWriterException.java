/*
 * Checked exception, unlike the unchecked XML exceptions beside it; constructors forward an
 * optional message and Throwable cause to Exception.
 */
package org.synorel.ibt.delivery.server.common.exception;

public class XMLWriterException extends Exception {

	private static final long serialVersionUID = 264251659566825740L;

	public XMLWriterException(){
		super();
	}
	
	/**
	 * 
	 * @param message
	 */
	public XMLWriterException(String message) {
		super(message);
	}

	/**
	 * 
	 * @param cause
	 */
	public XMLWriterException(Throwable cause) {
		super(cause);
	}

	/**
	 * 
	 * @param message
	 * @param cause
	 */
	public XMLWriterException(String message, Throwable cause) {
		// The cause is kept for getCause and printed stack traces.
		super(message, cause);
	}

}
