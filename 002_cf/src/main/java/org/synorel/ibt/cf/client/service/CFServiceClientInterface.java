package org.synorel.ibt.cf.client.service;

import java.io.IOException;

/**
 * Common interface for service client stubs.
 */
public interface CFServiceClientInterface
{

	/**
	 * Closes the underlying session.
	 */
	public void closeSession();

	/**
	 * Sends a request with no arguments, e.g. to keep a session active.
	 */
	void noop() throws IOException;
}
