package org.synorel.ibt.delivery.common.standalone;

/**
 * A failure to upload the results of a standalone test to the server.
 */
public class StandaloneUploadException extends Exception {

	private static final long serialVersionUID = 1L;

	public StandaloneUploadException(String message) {
		super(message);
	}

	public StandaloneUploadException(String message, Throwable cause) {
		super(message, cause);
	}
}
