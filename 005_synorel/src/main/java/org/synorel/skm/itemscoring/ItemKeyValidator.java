/*
 * Checks an item's scoring keys and returns diagnostics, or throws ItemScoringException.
 */
package org.synorel.skm.itemscoring;

public interface ItemKeyValidator{

    public ItemKeyDiagnostics validateItemKeys(ScoringKeys itemKeys) throws ItemScoringException;

}
