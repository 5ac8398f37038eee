package org.synorel.ibt.delivery.server.common.exception;

import org.synorel.ibt.delivery.server.common.paramdata.ResultProcessLogData;

/**
 * This exception is thrown when a problem is encountered trying to process result data for writing to the database
 *
 */
public class ResultDataProcessException extends Exception {

	/**
	 * Checked, so callers writing result data must handle this failure.
	 */
	private static final long serialVersionUID = -3760447065259712382L;

	/**
	 * 
	 * @param message
	 */
	public ResultDataProcessException(String message) {
		super(message);
	}

	/**
	 * 
	 * @param cause
	 */
	public ResultDataProcessException(Exception cause) {
		super(cause);
	}

	/**
	 * 
	 * @param message
	 * @param cause
	 */
	public ResultDataProcessException(String message, Exception cause) {
		super(message, cause);
	}

	/**
	 * Null unless setResultProcessLogData is called after construction.
	 */
	private ResultProcessLogData logData;

	/**
	 * 
	 * @return ResultProcessLogData
	 */
	public ResultProcessLogData getResultProcessLogData() {
		// May return null when no log data was attached.
		return logData;
	}

	/**
	 * 
	 * @param logData
	 */
	public void setResultProcessLogData(ResultProcessLogData logData) {
		this.logData = logData;
	}

}
