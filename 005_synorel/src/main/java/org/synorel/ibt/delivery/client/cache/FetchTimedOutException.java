package org.synorel.ibt.delivery.client.cache;

/**
 * <code>FetchTimedOutException</code> signals a timeout in the retrieval
 * of a cache item from the server.
 *
 */
public class FetchTimedOutException extends Exception {
	public FetchTimedOutException(String msg) {
		super(msg);
	}

	public FetchTimedOutException(Throwable cause) {
		super(cause);
	}
	
	public FetchTimedOutException(String msg,Throwable cause) {
		super(msg, cause);
	}


}
