package org.synorel.ibt.delivery.cacheproxy.client;

import java.util.Vector;

import org.synorel.ibt.delivery.cacheproxy.common.CacheProxyStatistics;

public class CacheProxyStatisticsWrapper {

  /**
   * Vector.indexOf is a linear scan, so each call costs time in proportion to the number of
   * distinct candidates seen so far.
   */
  private Vector<String> candidates = new Vector<String>();

  private CacheProxyStatistics statsObject = new CacheProxyStatistics();

  /**
   * @return a copy of the CacheProxyStatistics object, taken before the per-update counter is reset
   * @throws CloneNotSupportedException
   */
  public CacheProxyStatistics getStatsObjectAndReset() throws CloneNotSupportedException {
    CacheProxyStatistics copyOfStats;

    synchronized(statsObject)
    {

      // The copy and the reset happen under one lock, so no call can be counted between them.
      copyOfStats = (CacheProxyStatistics) statsObject.clone();

      statsObject.resetNumberOfCallsSinceLastUpdate();

    }

    return copyOfStats;

  }

  /**
   * Increases counters indicating a candidate requested data from this proxy.
   * @param candidateID
   */
  public void dataRequested(String candidateID)
  {

    // The check and the add are not atomic together, and the counters are updated outside the
    // statsObject lock, so concurrent calls can count one candidate twice.
    if (candidates.indexOf(candidateID) < 0) {

      statsObject.incrementUniqueCandidates();
      candidates.add(candidateID);
    }
    statsObject.incrementTotalCalls();
    statsObject.incrementNumberOfCallsSinceLastUpdate();
  }

}
