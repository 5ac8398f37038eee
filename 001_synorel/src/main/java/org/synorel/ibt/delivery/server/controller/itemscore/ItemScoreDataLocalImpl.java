package org.synorel.ibt.delivery.server.controller.itemscore;

import java.io.Serializable;
import java.math.BigDecimal;

/**
 * Description: 
 *   LocalTDS native ItemScore implementation of the ItemScoreDataIF
 */

/**
 * The ItemScoreDataLocalImpl implements ItemScoreDataIF for LocalTDS local 
 * item scoring, returning fixed default values.
 */
public class ItemScoreDataLocalImpl implements ItemScoreDataIF, Serializable
{
  
  private static final long serialVersionUID = 1110479606766673049L;

  /**
   * Return score key. Not implemented for LocalTDS. Default is always -1.
   * @return the score key
   */
  @Override
  public int getEditCode()
  {
    // -1 marks that no edit code applies; callers must not treat it as a real edit code.
    return -1;
  }
  
  /**
   * Return the score as BigDecimal object. Return 0 for LocalTDS.
   * @return the score
   */
  @Override
  public BigDecimal getScore()
  {
    // Zero is always returned, whatever the response was.
    return BigDecimal.ZERO;
  }

}
