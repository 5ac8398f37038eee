/*
 * Checked exception that callers must catch or declare; constructors forward message and cause to
 * Exception.
 */
package org.synorel.ibt.delivery.server.common.exception;

public class XMLParseException extends Exception {

	private static final long serialVersionUID = 4203631361201779599L;

	/**
	 * 
	 * @param message
	 */
	public XMLParseException(String message) {
		super(message);
	}

	/**
	 * 
	 * @param cause
	 */
	public XMLParseException(Exception cause) {
		// The cause is typed Exception, so an Error cannot be wrapped here.
		super(cause);
	}

	/**
	 * 
	 * @param message
	 * @param cause
	 */
	public XMLParseException(String message, Exception cause) {
		super(message, cause);
	}

}
