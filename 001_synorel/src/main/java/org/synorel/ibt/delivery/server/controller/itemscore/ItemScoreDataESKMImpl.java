package org.synorel.ibt.delivery.server.controller.itemscore;

import java.io.Serializable;
import java.math.BigDecimal;

import org.synorel.skm.oasys.service.fieldscoring.FieldItemScore;

/**
 * Description: 
 *   FieldItemScore (ESKM) implementation of the ItemScoreDataIF
 */

/**
 * The ItemScoreDataESKMImpl implements ItemScoreDataIF using the FieldItemScore
 * object from ESKM field scoring.
 *
 */
public class ItemScoreDataESKMImpl implements ItemScoreDataIF, Serializable
{
  private static final long serialVersionUID = 1233491611857838810L;
  /**
   * The wrapped score is held as given; a null here surfaces only as a NullPointerException from
   * the getters.
   */
  private FieldItemScore itemScore = null;
  /**
   * Constructor
   * @param itemScore - ESKM field item score data
   */
  public ItemScoreDataESKMImpl(FieldItemScore itemScore)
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
    // Passed through unchanged, so the value follows the ESKM edit code numbering.
    return this.itemScore.getEditCode();
  }
  /**
   * Return the score as BigDecimal object. Implemented for ItemScoreDataIF
   * @return the score
   */
  @Override
  public BigDecimal getScore()
  {
    // Returns the ESKM object's own BigDecimal, with no copy or rounding.
    return this.itemScore.getScore();
  }
}
