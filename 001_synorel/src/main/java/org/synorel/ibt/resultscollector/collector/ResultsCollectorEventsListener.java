package org.synorel.ibt.resultscollector.collector;

import org.synorel.ibt.resultscollector.common.ResultData;

/**
 * Told what happens in the local results collector.
 */
public interface ResultsCollectorEventsListener {

	/** A client session authenticated with the token. */
	void authenticated(String token);

	/** Results were saved and wait for upload. */
	void resultsAdded(ResultData resultData);
}
