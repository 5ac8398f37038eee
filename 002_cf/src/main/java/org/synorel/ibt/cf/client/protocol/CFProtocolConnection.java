package org.synorel.ibt.cf.client.protocol;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * A protocol connection for sending, and request CF objects.
 * 
 **/
public interface CFProtocolConnection {

	/**
	 * Returns an OutputStream object to write CF-requests into.
	 * @return an OutputStream object.
	 * @throws IOException
	 */
	public OutputStream getSendStream() throws IOException;

	/**
	 * Returns an InputStream object to read CF-responses from.
	 * @return an InputStream object.
	 * @throws IOException
	 */
	public InputStream getRecieveStream() throws IOException;

	/**
	 * Closes the connection.
	 * @throws IOException
	 */
	public void close() throws IOException;
}
