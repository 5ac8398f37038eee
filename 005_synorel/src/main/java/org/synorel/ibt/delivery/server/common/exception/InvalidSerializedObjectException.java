package org.synorel.ibt.delivery.server.common.exception;

/**
 * This exception is thrown when an expected class could not be obtained by deserializing 
 *
 */
public class InvalidSerializedObjectException extends RuntimeException {

	/**
	 * Unchecked, so a failed deserialization need not be declared by callers.
	 */
	private static final long serialVersionUID = 2486281988819511826L;

	/**
	 * 
	 * @param message
	 */
	public InvalidSerializedObjectException(String message) {
		super(message);
	}

	/**
	 * 
	 * @param cause
	 */
	public InvalidSerializedObjectException(Exception cause) {
		super(cause);
	}

}
