package org.synorel.ibt.delivery.server.common.exception;

/**
 * This general exception is thrown when data that the BTS deems invalid in some way is encountered
 *
 */
public class InvalidDataException extends Exception {

	/**
	 * A checked exception, unlike most in this package, so callers must catch or declare it.
	 */
	private static final long serialVersionUID = 3079621051929818642L;

	/**
	 * 
	 * @param message
	 */
	public InvalidDataException(String message) {
		super(message);
	}

}
