package org.synorel.ibt.delivery.cacheproxy.common;

import java.io.Serializable;

/**
 * Request counters of a cache proxy, sent to the server with its heartbeat.
 */
public class CacheProxyStatistics implements Serializable, Cloneable {

    private static final long serialVersionUID = 1L;

    private int uniqueCandidates;
    private long totalCalls;
    private long numberOfCallsSinceLastUpdate;

    public void incrementUniqueCandidates() {
        uniqueCandidates++;
    }

    public void incrementTotalCalls() {
        totalCalls++;
    }

    public void incrementNumberOfCallsSinceLastUpdate() {
        numberOfCallsSinceLastUpdate++;
    }

    public void resetNumberOfCallsSinceLastUpdate() {
        numberOfCallsSinceLastUpdate = 0;
    }

    @Override
    public Object clone() throws CloneNotSupportedException {
        return super.clone();
    }

    @Override
    public String toString() {
        return "uniqueCandidates=" + uniqueCandidates + ", totalCalls=" + totalCalls
                + ", callsSinceLastUpdate=" + numberOfCallsSinceLastUpdate;
    }
}
