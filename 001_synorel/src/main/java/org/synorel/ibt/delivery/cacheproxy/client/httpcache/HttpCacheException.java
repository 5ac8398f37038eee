/*
 * Checked exception for the HTTP response cache, carrying a message, a cause, or both.
 */
package org.synorel.ibt.delivery.cacheproxy.client.httpcache;

public class HttpCacheException extends Exception {	
	
	public HttpCacheException(String message) {
		super(message);		
	}
	
	public HttpCacheException(Throwable throwable) {
		super(throwable);	
	}
	
	public HttpCacheException(String message, Throwable throwable) {
		super(message, throwable);		
	}	
	
}
