/*
 * Adapts the SKM ItemScoring engine, set at construction, to ItemScoreIF by forwarding the scoring
 * keys, plus the responses for scoreItem, to the matching engine method. Each ItemScore the engine
 * returns is wrapped in ItemScoreDataSKMImpl. When the engine throws ItemScoringException, the
 * not-scored, not-seen and keyed scoreItem paths rethrow ItemScoreException carrying both the
 * cause and the score attached to the failure. The omitted path carries only the cause. Composite
 * map scoring always throws.
 */
package org.synorel.ibt.delivery.server.controller.itemscore;

import java.io.Serializable;
import java.util.List;
import java.util.Map;

import org.synorel.ibt.delivery.server.common.exception.ItemScoreException;
import org.synorel.skm.itemscoring.ItemScore;
import org.synorel.skm.itemscoring.ItemScoring;
import org.synorel.skm.itemscoring.ItemScoringException;
import org.synorel.skm.itemscoring.ScoringKeys;
import org.synorel.skm.itemscoring.ScoringResponse;

/**
 * Description: 
 *   SKM implementation of the ItemScoreIF, scoring items with the SKM
 * scoring API.
 */

/**
 * The ItemScoreSKMImpl implements ItemScoreIF using ItemScoring object that
 * is defined in skm scoring API.
 *
 */

public class ItemScoreSKMImpl implements ItemScoreIF, Serializable
{
  
  private static final long serialVersionUID = -2974781634815105168L;
  /**
   * Set once by the constructor; if it is null, every engine-backed method fails with a
   * NullPointerException instead of an ItemScoreException.
   */
  private ItemScoring itemScoring = null;
  
  /**
   * Constructor
   * @param itemScoring the ItemScoring that help scoring the item
   */
  public ItemScoreSKMImpl(ItemScoring itemScoring)
  {
    this.itemScoring = itemScoring;
  }
  /*
   * (non-Javadoc)
   * 
   * @see
   * org.synorel.ibt.delivery.server.controller.itemscore.ItemScoreIF#getNotScoredItemScore
   * (java.lang.String, org.synorel.skm.itemscoring.ScoringKeys)
   */
  @Override
  public ItemScoreDataIF getNotScoredItemScore(String accId, ScoringKeys keys)
    throws ItemScoreException
  {
    try
    {      
       ItemScore itemScore = itemScoring.getNotScoredItemScore(keys);
       return new ItemScoreDataSKMImpl(itemScore);
    } 
    catch (ItemScoringException e)
    {
      // The score attached to the failure is wrapped so callers can still read data from the
      // exception. If that score is null, the wrapper is still built, and only its getters would
      // fail.
      throw new ItemScoreException(e, new ItemScoreDataSKMImpl(e.getItemScore()));
    }
  }
  /*
   * (non-Javadoc)
   * 
   * @see
   * org.synorel.ibt.delivery.server.controller.itemscore.ItemScoreIF#getNotSeenItemScore
   * (java.lang.String, org.synorel.skm.itemscoring.ScoringKeys)
   */
  @Override
  public ItemScoreDataIF getNotSeenItemScore(String accId, ScoringKeys keys)
    throws ItemScoreException
  {
    try
    {      
       ItemScore itemScore = itemScoring.getNotSeenItemScore(keys);
       return new ItemScoreDataSKMImpl(itemScore);
    } 
    catch (ItemScoringException e)
    {
      // Same pattern as the not-scored path: the cause and the wrapped failure score travel
      // together.
      throw new ItemScoreException(e, new ItemScoreDataSKMImpl(e.getItemScore()));
    }   
  }
  
  /* (non-Javadoc)
   * @see org.synorel.ibt.delivery.server.controller.itemscore.ItemScoreIF#
   *     getOmittedItemScore(java.lang.String, org.synorel.skm.itemscoring.ScoringKeys)
   */
  @Override
  public ItemScoreDataIF getOmittedItemScore(String accId,
    ScoringKeys keys) throws ItemScoreException
  {
    try
    {      
       ItemScore itemScore = itemScoring.getOmittedItemScore(keys);
       return new ItemScoreDataSKMImpl(itemScore);
    } 
    catch (ItemScoringException e)
    {
      // Only the cause is passed here, so a caller catching this exception gets no score data for
      // an omitted item.
      throw new ItemScoreException(e);
    }   
  }
  
  /*
   * (non-Javadoc)
   * 
   * @see
   * org.synorel.ibt.delivery.server.controller.itemscore.ItemScoreIF#scoreItem(java
   * .lang.String, org.synorel.skm.itemscoring.ScoringResponse,
   * org.synorel.skm.itemscoring.ScoringKeys)
   */
  @Override
  public ItemScoreDataIF scoreItem(String accId, ScoringResponse responses,
     ScoringKeys keys) throws ItemScoreException
  {
    try
    {
      // The responses and keys go to the engine together, and the engine alone produces the score
      // and edit code.
      ItemScore itemScore = itemScoring.scoreItem(responses, keys);
      return new ItemScoreDataSKMImpl(itemScore);
    } 
    catch (ItemScoringException e)
    {
      throw new ItemScoreException(e, new ItemScoreDataSKMImpl(e.getItemScore()));
    }   
  }
  /*
   * (non-Javadoc)
   * 
   * @see
   * org.synorel.ibt.delivery.server.controller.itemscore.ItemScoreIF#scoreItem(java
   * .lang.String, java.util.Map)
   */
  @Override
  public ItemScoreDataIF scoreItem(String accId,
    Map<String, List<String>> partResponsesMap) throws ItemScoreException
  {
    // Every call throws, so among these implementations only ItemScoreESKMImpl scores composite
    // part maps, while ItemScoreLocalImpl returns its default data.
    throw new ItemScoreException("Composite item scoring is not supported!");

  }

}
