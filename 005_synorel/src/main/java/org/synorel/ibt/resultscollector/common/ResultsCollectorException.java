package org.synorel.ibt.resultscollector.common;

/**
 * A request to the results collector failed.
 */
public class ResultsCollectorException extends Exception {

	private static final long serialVersionUID = 1L;

	public ResultsCollectorException(String message) {
		super(message);
	}

	public ResultsCollectorException(String message, Throwable cause) {
		super(message, cause);
	}
}
