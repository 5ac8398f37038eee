/*
 * Unchecked exception whose four constructors pass an optional message and Throwable cause
 * unchanged to RuntimeException.
 */
package org.synorel.ibt.delivery.server.common.exception;

public class XMLWriterFileAccessException extends RuntimeException {

	private static final long serialVersionUID = 3441779855241397711L;

	/**
	 * The no-argument form leaves both message and cause null.
	 */
	public XMLWriterFileAccessException(){
		super();
	}
	
	/**
	 * 
	 * @param message
	 */
	public XMLWriterFileAccessException(String message) {
		super(message);
	}

	/**
	 * 
	 * @param cause
	 */
	public XMLWriterFileAccessException(Throwable cause) {
		super(cause);
	}

	/**
	 * 
	 * @param message
	 * @param cause
	 */
	public XMLWriterFileAccessException(String message, Throwable cause) {
		super(message, cause);
	}

}
