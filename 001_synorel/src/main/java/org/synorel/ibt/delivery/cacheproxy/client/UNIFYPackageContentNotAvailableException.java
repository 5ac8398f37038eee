package org.synorel.ibt.delivery.cacheproxy.client;

/**
 * An exception to indicate that the UNIFY isn't available on a site to download
 * the content.
 * 
 * 
 */
public class UNIFYPackageContentNotAvailableException extends Exception {

	/**
	 * Explicitly set the serialVersionUID to keep the serialized form
	 * consistent between builds.
	 * 
	 */
	private static final long serialVersionUID = -7224906118988722381L;

	/**
	 * Constructs a {@code UNIFYPackageContentNotAvailableException} with the
	 * specified cause.
	 * 
	 * @param cause
	 *            the exception that cause the
	 *            {@code UNIFYPackageContentNotAvailableException}
	 */
	public UNIFYPackageContentNotAvailableException(Throwable cause) {
		super(cause);
	}

	/**
	 * Constructs a {@code UNIFYPackageContentNotAvailableException} with the
	 * specified detail message.
	 * 
	 * @param message
	 *            the detailed exception message
	 */
	public UNIFYPackageContentNotAvailableException(String message) {
		super(message);
	}

	/**
	 * Constructs a {@code UNIFYPackageContentNotAvailableException} with the
	 * specified detail message that occurred because of the specified cause.
	 * 
	 * @param message
	 *            the detailed exception message
	 * @param cause
	 *            the exception that caused this one
	 */
	public UNIFYPackageContentNotAvailableException(String message, Throwable cause) {
		super(message, cause);
	}

}
