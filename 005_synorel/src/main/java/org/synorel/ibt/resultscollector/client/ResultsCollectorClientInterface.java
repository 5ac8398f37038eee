package org.synorel.ibt.resultscollector.client;

import org.synorel.ibt.cf.client.service.CFServiceClientInterface;
import org.synorel.ibt.resultscollector.common.ResultsCollectorService;

/**
 * Interface to be implemented by all ResultsCollector clients.
 * 
 */
public interface ResultsCollectorClientInterface extends CFServiceClientInterface, ResultsCollectorService {
	
	/**
	 * Closes the client session.
	 */
	void close();
}
