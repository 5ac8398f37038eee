package org.synorel.ibt2.common.exception;

/**
 * An IBT2 service refused a request for a business reason (e.g. data missing or invalid).
 */
public class IBt2BusinessException extends RuntimeException {

	private static final long serialVersionUID = 1L;

	public IBt2BusinessException(String message) {
		super(message);
	}

	public IBt2BusinessException(String message, Throwable cause) {
		super(message, cause);
	}
}
