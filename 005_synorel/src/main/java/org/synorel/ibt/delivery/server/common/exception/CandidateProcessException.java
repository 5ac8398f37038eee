package org.synorel.ibt.delivery.server.common.exception;

/**
 * This exception is thrown when trying to process a candidate
 */
public class CandidateProcessException extends RuntimeException {

	/**
	 * Unchecked, so it passes through candidate processing code without throws clauses.
	 */
	private static final long serialVersionUID = -5340854579867813880L;

	/**
	 * 
	 * @param message
	 */
	public CandidateProcessException(String message) {
		super(message);
	}

	/**
	 * 
	 * @param cause
	 */
	public CandidateProcessException(Exception cause) {
		// The message defaults to the cause's toString when only a cause is given.
		super(cause);
	}

	/**
	 * 
	 * @param message
	 * @param cause
	 */
	public CandidateProcessException(String message, Exception cause) {
		super(message, cause);
	}

	/** sub status the appointment gets when the session ends on this exception; null for the default */
	private String substatus;

	public String getSubstatus() {
		return substatus;
	}

	public void setSubstatus(String substatus) {
		this.substatus = substatus;
	}

}
