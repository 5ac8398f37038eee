package org.synorel.ibt.delivery.server.common.exception;

/**
 * This exception is thrown when a named package can not be found in the cache.
 */
public class PackageCacheException extends RuntimeException {

	/**
	 * Unchecked; thrown when a named package is absent from the cache.
	 */
	private static final long serialVersionUID = 6358725712415321646L;

	/**
	 * 
	 * @param message
	 */
	public PackageCacheException(String message) {
		super(message);
	}

	/**
	 * 
	 * @param cause
	 */
	public PackageCacheException(Exception cause) {
		super(cause);
	}

	/**
	 * 
	 * @param message
	 * @param cause
	 */
	public PackageCacheException(String message, Exception cause) {
		super(message, cause);
	}

}
