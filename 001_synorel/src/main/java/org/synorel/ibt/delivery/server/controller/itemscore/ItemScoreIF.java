package org.synorel.ibt.delivery.server.controller.itemscore;

import java.util.List;
import java.util.Map;

import org.synorel.ibt.delivery.server.common.exception.ItemScoreException;
import org.synorel.skm.itemscoring.ScoringKeys;
import org.synorel.skm.itemscoring.ScoringResponse;

/**
 * Description: 
 *   The client side object which encapsulates scoring engine.
 */

public interface ItemScoreIF 
{
  
  /**
   * Return the item score for not scored item (UNSCORABLE_IN_FIELD)
   * @param accId the accommodation ID 
   * @param keys The ScoringKeys
   * @return ItemScoreDataIF
   * @throws ItemScoreException 
   */
  public ItemScoreDataIF getNotScoredItemScore(String accId,
    ScoringKeys keys) throws ItemScoreException; 
    
  /**
   * Return the item score for not seen item
   * @param accId the accommodation ID 
   * @param keys The ScoringKeys
   * @return ItemScoreDataIF
   * @throws ItemScoreException
   */
  public ItemScoreDataIF getNotSeenItemScore(String accId,
    ScoringKeys keys) throws ItemScoreException; 
  
  /**
   * Return the item score for omitted item
   * @param accId the accommodation ID 
   * @param keys The ScoringKeys
   * @return ItemScoreDataIF
   * @throws ItemScoreException
   */
  public ItemScoreDataIF getOmittedItemScore(String accId,
    ScoringKeys keys) throws ItemScoreException; 
  
  /**
   * Score the keys/response pair
   * @param accId the accommodation ID 
   * @param response The ScoringResponse object from the item
   * @param keys The ScoringKeys to according the response
   * @return ItemScoreDataIF an object includes the score data
   * @throws ItemScoreException 
   */
  public ItemScoreDataIF scoreItem(String accId, ScoringResponse response, 
    ScoringKeys keys) throws ItemScoreException; 
  
  /**
   * Score a composite item from its part responses
   * @param accId the accommodation ID 
   * @param partResponsesMap the responses of each part
   * @return ItemScoreDataIF an object includes the score data
   * @throws ItemScoreException 
   */
  public ItemScoreDataIF scoreItem(String accId, 
    Map<String, List<String>> partResponsesMap)
    throws ItemScoreException;
  
}
