package org.synorel.skm.itemscoring;

/**
 * Interface ItemScoring
 * This is the external interface used to
 * score items.
 * All methods take a ScoringKeys object that
 * holds the scoring information of the item.
 *
  */

public interface ItemScoring {
    /**
     * Blocking is looked up by item id alone, before any keys are involved.
     */
    public boolean isItemBlockedForAdmin( String itemId ) throws ItemScoringException;
    public ItemScore getNotSeenItemScore( ScoringKeys itemKeys ) throws ItemScoringException;
    public ItemScore getNotScoredItemScore( ScoringKeys itemKeys ) throws ItemScoringException;
    public ItemScore getOmittedItemScore( ScoringKeys itemKeys ) throws ItemScoringException;
    /**
     * rs is a raw score supplied by the caller; the HS and CS arrays carry response variants that
     * the scoring engine interprets.
     */
    public ItemScore scoreItem( ScoringKeys itemKeys, double rs, String[] responseHS, String[] responseCS ) throws ItemScoringException;
    public ItemScore scoreItem( ScoringKeys itemKeys, double rs, String[] responseHS, String[] responseCS, String[] rsps) throws ItemScoringException;
    /**
     * Same check as ItemKeyValidator, exposed on the scoring facade.
     */
    public ItemKeyDiagnostics validateItem( ScoringKeys itemKeys ) throws ItemScoringException;
    public ItemScore scoreItem( ScoringResponse response, ScoringKeys itemKeys ) throws ItemScoringException;
    public String[] getScoringDimension();
}
