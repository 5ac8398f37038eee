package org.synorel.ibt.delivery.server.common.exception;

/**
 * This exception indicates that a BTS method has been called that presupposes
 * that a package has been loaded for processing.
 */
public class PackageNotLoadedException extends RuntimeException {

	/**
	 * Unchecked, so any method that needs a loaded package can throw it without declaring it.
	 */
	private static final long serialVersionUID = 4201005943323118002L;

	/**
	 * 
	 * @param message
	 */
	public PackageNotLoadedException(String message) {
		super(message);
	}

}
