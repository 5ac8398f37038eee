package org.synorel.ibt.delivery.server.common.exception;

/**
 * This exception is thrown when a result write fails
 * 
 */
public class ResultWriteException extends RuntimeException {

	/**
	 * Unchecked, with only a message constructor, so no cause is chained.
	 */
	private static final long serialVersionUID = -6372061486468456012L;

	/**
	 * 
	 * @param message
	 */
	public ResultWriteException(String message) {
		super(message);
	}

}
