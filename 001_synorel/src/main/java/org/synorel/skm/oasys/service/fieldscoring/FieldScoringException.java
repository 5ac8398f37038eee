package org.synorel.skm.oasys.service.fieldscoring;

/**
 * Raised by the field scoring service when a score configuration or a scoring request can't be
 * handled.
 */
public class FieldScoringException extends RuntimeException {

	private static final long serialVersionUID = 1L;

	public FieldScoringException(String message) {
		super(message);
	}

	public FieldScoringException(String message, Throwable cause) {
		super(message, cause);
	}
}
