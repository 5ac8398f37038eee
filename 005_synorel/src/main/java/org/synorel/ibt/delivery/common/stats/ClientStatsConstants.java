package org.synorel.ibt.delivery.common.stats;

/**
 * Constants only; implementers inherit the label names directly.
 */
public interface ClientStatsConstants {

    /**
     * Stats label for the elapsed time of client state calls
     */
    public static final String STATE_CALL_ELAPSE_STATS_LABEL="ibt.client.state.call.elapse";

}
