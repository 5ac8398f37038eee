package org.synorel.ibt.delivery.server.common.exception;

/**
 * This exception is thrown when a file write fails
 */
public class FileWriteException extends RuntimeException {

	/**
	 * Unchecked; only message-based constructors exist, so a cause cannot be passed alone.
	 */
	private static final long serialVersionUID = -3340124442679395330L;

	/**
	 * 
	 * @param message
	 */
	public FileWriteException(String message) {
		super(message);
	}

	/**
	 * 
	 * @param message
	 * @param cause
	 */
	public FileWriteException(String message, Exception cause) {
		super(message, cause);
	}

}
