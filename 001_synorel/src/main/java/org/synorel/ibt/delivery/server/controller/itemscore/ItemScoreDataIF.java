package org.synorel.ibt.delivery.server.controller.itemscore;

import java.math.BigDecimal;

/**
 * Description: 
 *   The client side object which encapsulates the score data.
 */

/**
 * ItemScoreDataIF encapsulates score data. 
 *
 */
public interface ItemScoreDataIF 
{
  /**
   * Return the score key as int value. The value is defined in EditCode enumeration
   * class. 
   * @return the score key
   */
  public int getEditCode();
  
  /**
   * Return the score as BigDecimal object.
   * @return the score
   */
  public BigDecimal getScore();
}
