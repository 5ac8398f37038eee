package org.synorel.ibt.delivery.server.controller.itemscore;

import java.io.Serializable;
import java.math.BigDecimal;

import org.synorel.skm.itemscoring.ItemScore;

/**
 * Description: 
 *   ItemScore implementation of the ItemScoreDataIF
 */


/**
 * The ItemScoreDataSKMImpl implements ItemScoreDataIF using ItemScore object from 
 * SKM.
 *
 */
public class ItemScoreDataSKMImpl implements ItemScoreDataIF, Serializable
{
  
  private static final long serialVersionUID = 2918805673307144874L;
  /**
   * Must be non-null; both getters dereference it.
   */
  private ItemScore itemScore = null;
  
  /**
   * Constructor
   * @param itemScore - SKM itemScore data
   */
  public ItemScoreDataSKMImpl(ItemScore itemScore)
  {
    this.itemScore = itemScore;
  }
  
  /**
   * Return the score key as int value. The value is defined in EditCode enumeration
   * class. Implemented for ItemScoreDataIF
   * @return the score key
   */
  @Override
  public int getEditCode()
  {
    return this.itemScore.getEditCode();
  }
  
  /**
   * Return the score as BigDecimal object. Implemented for ItemScoreDataIF
   * @return the score
   */
  @Override
  public BigDecimal getScore()
  {
    // The BigDecimal is built from the value getScore() returns, so its precision is whatever that
    // conversion yields.
    return new BigDecimal(this.itemScore.getScore());
  }

}
