package org.synorel.ibt.delivery.common.util.time;

/**
 * Exception used for the TimeChangeDetector class and the
 * TimeChangeDetector.DetectorThread inner class.
 */
public class TimeChangeDetectorException extends Exception {
	/**
	 * The serial id must stay fixed to keep serialized instances compatible.
	 */
	private static final long serialVersionUID = 7771258485533141047L;

	/**
	 * Constructor for TimeChangeDetectorException.
	 * 
	 * @param msg
	 *            the detail message.
	 */
	public TimeChangeDetectorException(final String msg) {
		// Checked, so callers of startup and forceTimeCheckNow must handle start failures and
		// timeouts.
		super(msg);
	}

	/**
	 * Constructor for TimeChangeDetectorException.
	 * 
	 * @param msg
	 *            the detail message.
	 * @param t
	 *            the root cause (usually from using {@link Throwable#getCause()}).
	 */
	public TimeChangeDetectorException(final String msg, final Throwable t) {
		super(msg, t);
	}
}
