package org.synorel.ibt.rest.testmgmt.data;

import org.synorel.ibt.delivery.server.controller.candidate.CandidateCFHandlerEJB;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * A TestSessionTable is a Hashtable of session ID to its corresponding test
 * handler.
 * 
 * It automatically closes the handler when its entry is evicted after timing out.
 */
public class TestSessionTable extends TimeoutHashtable<String, CandidateCFHandlerEJB> {
    private static final Logger log = LoggerFactory.getLogger(TestSessionTable.class);

    public TestSessionTable(long defaultTimeout, long cleanupPeriod) {
        super(defaultTimeout, cleanupPeriod);
    }

    @Override
    protected void onEvicted(String sessionID, CandidateCFHandlerEJB handler) {
        try {
            if (handler != null) {
                handler.close();
            }
        } catch(Exception e) {
            // Close failures are logged rather than thrown, so they don't abort the eviction
            // sweep.
            log.warn("Failed to call handler close:", e);
        }
    }
}
