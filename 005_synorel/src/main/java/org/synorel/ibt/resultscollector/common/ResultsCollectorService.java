package org.synorel.ibt.resultscollector.common;

import java.io.IOException;

/**
 * The local results collector (LRC) service: clients save their results to it, and it uploads
 * them to the server.
 */
public interface ResultsCollectorService {

	/** Authenticates the session with the key the server gave the client. */
	void authenticate(String authKey) throws ResultsCollectorException, IOException;

	ServiceStatus getStatus() throws ResultsCollectorException, IOException;

	void saveResult(ResultData examResult) throws ResultsCollectorException, IOException;

	/**
	 * Uploads all saved results of a test delivery, waiting at most cutOffTime milliseconds.
	 */
	void uploadAllResults(String examProgramCode, String testDeliveryId, Long cutOffTime)
			throws ResultsCollectorException, IOException;
}
