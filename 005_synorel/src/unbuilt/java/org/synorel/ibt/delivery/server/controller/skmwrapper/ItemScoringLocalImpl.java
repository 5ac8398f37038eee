/*
 * Placeholder ItemScoring that ignores every argument: each scoring method returns a new
 * ItemScoreLocalImpl, isItemBlockedForAdmin always answers false, and validateItem and
 * getScoringDimension return null. No state is kept, so calls need no order and results never
 * depend on earlier calls.
 */
package org.synorel.ibt.delivery.server.controller.skmwrapper;

import java.io.Serializable;

import org.synorel.skm.itemscoring.ItemKeyDiagnostics;
import org.synorel.skm.itemscoring.ItemScore;
import org.synorel.skm.itemscoring.ItemScoring;
import org.synorel.skm.itemscoring.ItemScoringException;
import org.synorel.skm.itemscoring.ScoringKeys;
import org.synorel.skm.itemscoring.ScoringResponse;

/**
 * This class is for local setting, this is only an implementation for
 * interface mapping which may never be used. The real ItemScoring
 * implementation should be used in the Production environments
 */
public class ItemScoringLocalImpl implements Serializable, ItemScoring {

  private static final long serialVersionUID = 5886932537316239031L;

  /**
   * The keys are not read; every returned score reports edit code -1, score 0 and null arrays, as
   * ItemScoreLocalImpl defines.
   */
  public ItemScore getNotScoredItemScore( ScoringKeys keys ) throws ItemScoringException
  {
    return new ItemScoreLocalImpl();
  }

  public ItemScore getNotSeenItemScore( ScoringKeys keys ) throws ItemScoringException
  {
    return new ItemScoreLocalImpl();
  }

  public ItemScore getOmittedItemScore( ScoringKeys keys ) throws ItemScoringException
  {
    return new ItemScoreLocalImpl();
  }

  /**
   * No item is ever reported as blocked, so any admin check that relies on this passes for every
   * item ID.
   */
  public boolean isItemBlockedForAdmin( String itemId ) throws ItemScoringException
  {
    return false;
  }

  public ItemScore scoreItem( ScoringResponse response, ScoringKeys keys ) throws ItemScoringException
  {
    return new ItemScoreLocalImpl();
  }

  public ItemScore scoreItem( ScoringKeys keys, double value, String[] firstValues, String[] secondValues )
      throws ItemScoringException
  {
    return new ItemScoreLocalImpl();
  }

  public ItemScore scoreItem( ScoringKeys keys, double value, String[] firstValues, String[] secondValues, String[] thirdValues )
      throws ItemScoringException
  {
    return new ItemScoreLocalImpl();
  }

  /**
   * Returns null rather than a diagnostics object, so callers must check for null before reading
   * the result.
   */
  public ItemKeyDiagnostics validateItem( ScoringKeys keys ) throws ItemScoringException
  {

    return null;
  }

  /**
   * Null, not an empty array, is returned, so code iterating over the dimensions must guard
   * against it.
   */
  public String[] getScoringDimension()
  {

    return null;
  }

}
