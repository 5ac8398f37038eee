package org.synorel.ibt2.cloud.common.exception;

/**
 * No test client URL is known for an application version.
 */
public class ApplicationVersionUnavailableException extends Exception {

	private static final long serialVersionUID = 1L;

	public ApplicationVersionUnavailableException(String message) {
		super(message);
	}
}
