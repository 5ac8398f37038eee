/*
 * Stores candidate handlers by key in a TimeoutHashtable and closes each one as it leaves the
 * table, whether it was removed directly or timed out.
 */
package org.synorel.ibt.rest.testmgmt.data;

import org.synorel.ibt.delivery.common.TimeoutHashtable;
import org.synorel.ibt.delivery.server.controller.candidate.CandidateCFHandlerBase;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class TestSessionTable extends TimeoutHashtable<String, CandidateCFHandlerBase> {

	private static final Logger Log = LoggerFactory.getLogger(TestSessionTable.class);

	public TestSessionTable(long timeout, long tolerance) {
		super(timeout, tolerance);
	}

	@Override
	public CandidateCFHandlerBase removeImpl(Object key, boolean timedout){
		CandidateCFHandlerBase cmHandler = super.removeImpl(key, timedout);
		if (cmHandler != null) {
			try {
				Log.info("removeImpl(): close test session, key = {}", key);
				// Close failures are logged and swallowed, so the removal still returns the
				// handler.
				cmHandler.close();
			} catch (Exception e) {
				Log.error("Failed to close handler", e);
			}
		}
		return cmHandler;
	}
}
