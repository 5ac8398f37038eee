/*
 * Scores items through an ESKM ScoreSession given at construction and wraps each FieldItemScore it
 * returns in ItemScoreDataESKMImpl. Not-scored requests, and omitted requests that carry keys,
 * send an empty response to the session with a forced edit code. Not-seen requests, and key-less
 * omitted requests, skip the session and return a NotScoreDataImpl with a zero score. Real answers
 * reach the session either as a flat list copied from a ScoringResponse or as a per-part map, with
 * no edit code forced. Every FieldScoringException is rethrown wrapped in ItemScoreException, and
 * the session is the only state.
 */
package org.synorel.ibt.delivery.server.controller.itemscore;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.synorel.ibt.delivery.server.common.exception.ItemScoreException;
import org.synorel.skm.itemscoring.ScoringKeys;
import org.synorel.skm.itemscoring.ScoringResponse;
import org.synorel.skm.oasys.service.fieldscoring.FieldItemScore;
import org.synorel.skm.oasys.service.fieldscoring.FieldScoringEditCode;
import org.synorel.skm.oasys.service.fieldscoring.FieldScoringException;
import org.synorel.skm.oasys.service.fieldscoring.ScoreSession;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Description: 
 *   ESKM field scoring implementation of the ItemScoreIF. Items are scored
 * through a ScoreSession, called with the accommodation ID and the responses.
 */

public class ItemScoreESKMImpl implements ItemScoreIF, Serializable
{

  private static final long serialVersionUID = -2669796984981679118L;
  /**
   * Set once by the constructor; if it is null, every method that calls the session fails with a
   * NullPointerException rather than an ItemScoreException.
   */
  private ScoreSession scoreSession = null;

  private static final Logger Log = LoggerFactory
      .getLogger(ItemScoreESKMImpl.class);
  
  /**
   * Constructor
   * @param scoreSession the ScoreSession that help scoring the item
   */
  public ItemScoreESKMImpl(ScoreSession scoreSession)
  {
    this.scoreSession = scoreSession;
  }
  /*
   * (non-Javadoc)
   * @see org.synorel.ibt.delivery.server.controller.itemscore.ItemScoreIF#
   * getNotScoredItemScore(java.lang.String, org.synorel.skm.itemscoring.ScoringKeys)
   */
  @Override
  public ItemScoreDataIF getNotScoredItemScore(String accId, ScoringKeys keys)
    throws ItemScoreException
  {
    Log.debug("ItemScoreESKMImpl: getNotScoredItemScore(): accId = {}",
        accId);
    
    try
    {
       // An unscorable item has no answers, so the shared EMPTY_RESPONSE is passed together with
       // the forced UNSCORABLE_IN_FIELD edit code.
       FieldItemScore itemScore = 
        scoreSession.calculateItemScore(accId, ScoreSession.EMPTY_RESPONSE, 
        FieldScoringEditCode.UNSCORABLE_IN_FIELD);
       return new ItemScoreDataESKMImpl(itemScore);
    } 
    catch (FieldScoringException e)
    {
      // Wrapping leaves callers with the single checked exception type declared by ItemScoreIF.
      throw new ItemScoreException(e);
    }
  }
  /*
   * (non-Javadoc)
   * @see org.synorel.ibt.delivery.server.controller.itemscore.ItemScoreIF#
   * getNotSeenItemScore(java.lang.String, org.synorel.skm.itemscoring.ScoringKeys)
   */
  @Override
  public ItemScoreDataIF getNotSeenItemScore(String accId, ScoringKeys keys)
    throws ItemScoreException
  {
    Log.debug("ItemScoreESKMImpl: getNotSeenItemScore(): accId = {}",
      accId);
    
    // The session is not called here, and NotScoreDataImpl fixes the score at zero.
    return new NotScoreDataImpl(FieldScoringEditCode.NOT_SEEN.getEditCode().
      value());  
  }
  
  /* (non-Javadoc)
   * @see org.synorel.ibt.delivery.server.controller.itemscore.ItemScoreIF#
   *   getOmittedItemScore(java.lang.String, org.synorel.skm.itemscoring.ScoringKeys)
   *   
   *  Without scoring keys the OMIT edit code is returned directly; otherwise
   *  an empty response is scored with the OMIT edit code.
   */
  @Override
  public ItemScoreDataIF getOmittedItemScore(String accId,
    ScoringKeys keys) throws ItemScoreException
  {
    Log.debug("ItemScoreESKMImpl: getOmittedItemScore(): accId = {}",
      accId);
    
    // With null keys, the OMIT code comes back directly with a zero score; with keys, the session
    // scores an empty response under OMIT, so the score comes from the session.
    if (keys == null) 
    {
      return new NotScoreDataImpl(FieldScoringEditCode.OMIT.getEditCode().
        value());
    } 
    else 
    {
      try 
      {
        FieldItemScore itemScore = scoreSession.calculateItemScore(accId,
           ScoreSession.EMPTY_RESPONSE, FieldScoringEditCode.OMIT);           
        return new ItemScoreDataESKMImpl(itemScore);
      } 
      catch (FieldScoringException e) 
      {
        throw new ItemScoreException(e);
      }
    }
  }
  
  /*
   * (non-Javadoc)
   * @see org.synorel.ibt.delivery.server.controller.itemscore.ItemScoreIF#
   * scoreItem(java.lang.String, org.synorel.skm.itemscoring.ScoringResponse,
   * org.synorel.skm.itemscoring.ScoringKeys)
   */
  @Override
  public ItemScoreDataIF scoreItem(String accId, ScoringResponse response,
    ScoringKeys keys) throws ItemScoreException
  {
    Log.debug("ItemScoreESKMImpl: scoreItem(): accId = {}, response = {}",
      accId, response);
    
    try
    {
      // Copies each answer by index into a list, the form this calculateItemScore call takes. For
      // example, a response with count 2 holding "A" and "C" becomes ["A", "C"]; a count of 0
      // gives an empty list, which is still sent to the session.
      ArrayList<String> responseData = new ArrayList<String>();
      for (int i=0; i < response.getResponseCount(); i++)
      {
        responseData.add(response.getResponse(i));
      }
      
      // A null edit code forces nothing, unlike the not-scored and omitted paths, so the outcome
      // rests on the answers alone.
      FieldItemScore itemScore = scoreSession.calculateItemScore(accId,
        responseData, null);
      return new ItemScoreDataESKMImpl(itemScore);
    } 
    catch (FieldScoringException e)
    {
      throw new ItemScoreException(e);
    }
  }
  
  /*
   * (non-Javadoc)
   * @see org.synorel.ibt.delivery.server.controller.itemscore.ItemScoreIF#
   * scoreItem(java.lang.String, java.util.Map)
   */
  
  @Override
  public ItemScoreDataIF scoreItem(String accId,
    Map<String, List<String>> partResponsesMap) throws ItemScoreException
  {
    try
    {  
      Log.debug("ItemScoreESKMImpl: scoreItemMap(): accId = {}, response = {}",
       				 accId, partResponsesMap);

      // The part map goes to the session as it is, keyed by part with each part's answer list, and
      // again with no forced edit code.
      FieldItemScore itemScore = scoreSession.calculateItemScore(accId,
        partResponsesMap, null);        
      return new ItemScoreDataESKMImpl(itemScore);
    } 
    catch (FieldScoringException e)
    {
      throw new ItemScoreException(e);
    }
  }

}
