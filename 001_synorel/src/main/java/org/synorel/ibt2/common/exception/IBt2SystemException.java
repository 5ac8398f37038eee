package org.synorel.ibt2.common.exception;

/**
 * A failure of a cloud system the IBT2 services use (storage, queue, database).
 */
public class IBt2SystemException extends RuntimeException {

	private static final long serialVersionUID = 1L;

	public IBt2SystemException(String message) {
		super(message);
	}

	public IBt2SystemException(String message, Throwable cause) {
		super(message, cause);
	}
}
