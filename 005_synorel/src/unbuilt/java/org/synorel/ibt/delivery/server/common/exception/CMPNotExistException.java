package org.synorel.ibt.delivery.server.common.exception;

/**
 * This exception is thrown when a requested Configuration Management Parameter (CMP) is not found
 */
public class CMPNotExistException extends RuntimeException {

	private static final long serialVersionUID = 5354153186160573900L;

	/**
	 * Constructor
	 * @param message
	 */
	public CMPNotExistException(String message) {
		// The message alone is kept and the cause stays null, so no underlying exception is
		// chained.
		super(message);
	}

	/**
	 * Constructor
	 * @param cause
	 */
	public CMPNotExistException(Exception cause) {
		// A runtime exception, so callers are not forced to catch it when a parameter lookup
		// fails.
		super(cause);
	}

	/**
	 * Constructor
	 * @param message
	 * @param cause
	 */
	public CMPNotExistException(String message, Exception cause) {
		super(message, cause);
	}

}
