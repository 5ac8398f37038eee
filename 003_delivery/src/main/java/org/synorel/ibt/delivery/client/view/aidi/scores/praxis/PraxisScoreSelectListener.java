package org.synorel.ibt.delivery.client.view.aidi.scores.praxis;

/**
 * Callback for the outcome of a score send choice, for this session and for later ones.
 */
public interface PraxisScoreSelectListener
{
  /**
   * Called when a score selection decision has been made.
   */
  void scoresSelectionMade(boolean inCurrentSession, boolean inFutureSessions);
}
