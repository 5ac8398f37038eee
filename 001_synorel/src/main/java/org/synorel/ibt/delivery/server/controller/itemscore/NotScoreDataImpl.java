package org.synorel.ibt.delivery.server.controller.itemscore;

import java.io.Serializable;
import java.math.BigDecimal;

/**
 * Description: 
 *   A score data class for NotSeen and NotScored score
 */

public class NotScoreDataImpl implements ItemScoreDataIF, Serializable
{
  private static final long serialVersionUID = 1999677647586152004L;
  
  /**
   * Set once in the constructor and never validated; any int is accepted.
   */
  private int editCode;
  
  public NotScoreDataImpl(int editCode)
  {
    this.editCode = editCode;
  }

  /**
   * Return the EditCode for the not scored data
   * @return the edit code
   */
  @Override
  public int getEditCode()
  {
    return this.editCode;
  }

  @Override
  public BigDecimal getScore()
  {
    // Always zero, so every edit code carried here gives the same score.
    return BigDecimal.ZERO;
  }

}
