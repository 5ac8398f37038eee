package org.synorel.ibt.cf.client;

import java.io.Serializable;

/**
 * This interface can have its implementation objects registered
 * to monitor request invocation and response receipt.
 * @see CFClientSession#addRequestListener(CFRequestListener)
 * @see CFClientSession#removeRequestListener(CFRequestListener)
 */
public interface CFRequestListener {

	/**
	 * This method is called before each request is sent.
	 * 
	 * @param session The session sending the request
	 * @param request The request object
	 */
	void notifyRequest( CFClientSession session, Serializable request );
	
	/**
	 * This method is called when a response is received.
	 *  
	 * @param session The session that received the response
	 * @param request The request object
	 * @param response The response object, or null if failed.
	 */
	void notifyResponse(CFClientSession session, Serializable request, Serializable response );	
		
}
