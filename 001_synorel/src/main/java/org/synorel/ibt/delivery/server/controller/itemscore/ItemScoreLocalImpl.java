/*
 * Returns a fresh ItemScoreDataLocalImpl from every method, whatever the arguments, so callers
 * always see edit code -1 and a zero score. Nothing is read from the inputs and no state is held.
 */
package org.synorel.ibt.delivery.server.controller.itemscore;

import java.io.Serializable;
import java.util.List;
import java.util.Map;

import org.synorel.ibt.delivery.server.common.exception.ItemScoreException;
import org.synorel.skm.itemscoring.ScoringKeys;
import org.synorel.skm.itemscoring.ScoringResponse;

/**
 * Description: 
 *   Local TDS ItemScore implementation of the ItemScoreIF.
 */

/**
 * The ItemScoreLocalImpl implements ItemScoreIF by always returning an
 * ItemScoreDataLocalImpl with default values.
 *
 */

public class ItemScoreLocalImpl implements ItemScoreIF, Serializable 
{
  private static final long serialVersionUID = 92393828245396579L;

  @Override
  public ItemScoreDataIF getNotScoredItemScore(String accId,
      ScoringKeys keys)
  {
    return new ItemScoreDataLocalImpl();
  }

  @Override
  public ItemScoreDataIF getNotSeenItemScore(String accId, ScoringKeys keys)
  {
    return new ItemScoreDataLocalImpl();
  }

  @Override
  public ItemScoreDataIF getOmittedItemScore(String accId,
    ScoringKeys keys)
  {
    return new ItemScoreDataLocalImpl();
  }

  @Override
  public ItemScoreDataIF scoreItem(String accId, ScoringResponse response, 
    ScoringKeys keys)
  {
    return new ItemScoreDataLocalImpl();
  }
  
  /**
   * This method declares ItemScoreException, but like the other four it never throws.
   */
  @Override
  public ItemScoreDataIF scoreItem(String accId, 
    Map<String, List<String>> partResponsesMap)
    throws ItemScoreException
  {
    return new ItemScoreDataLocalImpl();
  }
}
