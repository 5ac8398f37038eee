package org.synorel.ibt.cf.client.protocol;

import java.io.IOException;

/**
 * CF protocol session abstraction.
 * 
 * A protocol-agnostic object to get and use a CFProtocolConnection object.
 * 
 *  
 */
public interface CFProtocolSession {

	/**
	 * returns a new CFProtocolConnection connection.
	 * 
	 * @return a CFProtocolConnection object.
	 * @throws IOException
	 */
	public CFProtocolConnection getConnection() throws IOException;

	
	/**
	 * Terminates an session.
	 * @throws IOException
	 */
	public void close() throws IOException;

	
	/**
	 * Restes the session and prepare a new connection.
	 * @throws IOException
	 */
	public void reset() throws IOException;

	/**
	 * Returns the protocol session id, if available.
	 * @return
	 * @throws IOException
	 */
	public String getProtocolSessionId() throws IOException;
	
	/**
	 * Returns the inactivity timeout for the session.
	 * @return
	 */
	public long getInactivityTimeout();

	/**
	 * Sets the access token sent with the connections of this session; protocols that carry no
	 * token ignore it.
	 */
	public default void setAuthToken(String authToken) {
	}
}
