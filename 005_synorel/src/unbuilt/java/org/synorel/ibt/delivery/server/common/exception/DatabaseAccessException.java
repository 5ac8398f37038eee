package org.synorel.ibt.delivery.server.common.exception;

import org.synorel.ibt.delivery.server.common.paramdata.ServerExceptionData;

/**
 * This exception is thrown when an attempt to access the database fails
 */
public class DatabaseAccessException extends RuntimeException {

	/**
	 * Unchecked, so database failures propagate without being declared on each method.
	 */
	private static final long serialVersionUID = -5435566959704101491L;
	
	/**
	 * This allows specific data related to this exception to be added in process
	 */
	private ServerExceptionData serverExceptionData;

	/**
	 * 
	 * @param message
	 */
	public DatabaseAccessException(String message) {
		super(message);
	}

	/**
	 * 
	 * @param cause
	 */
	public DatabaseAccessException(Exception cause) {
		super(cause);
	}

	/**
	 * 
	 * @param message
	 * @param cause
	 */
	public DatabaseAccessException(String message, Exception cause) {
		super(message, cause);
	}

	/**
	 * 
	 * @return ServerExceptionData
	 */
	public ServerExceptionData getServerExceptionData() {
		// May return null when no data was attached before the exception was thrown.
		return serverExceptionData;
	}

	/**
	 * Use this method to set specific data related to the exception
	 * @param serverExceptionData
	 */
	public void setServerExceptionData(ServerExceptionData serverExceptionData) {
		this.serverExceptionData = serverExceptionData;
	}

}
