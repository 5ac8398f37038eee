/*
 * Declares the single scoring call that every item type handler implements: it takes an item's
 * scoring keys and one response and returns the item score.
 */
package org.synorel.skm.itemscoring.scoring;

import org.synorel.skm.itemscoring.ItemScore;
import org.synorel.skm.itemscoring.ItemScoringException;
import org.synorel.skm.itemscoring.ScoringKeys;
import org.synorel.skm.itemscoring.ScoringResponse;

/**
* <p>Description: Interface that every type class must implement</p>
*/
public interface TypeHandler {
    public ItemScore scoreItem(ScoringKeys keysIn,
                               ScoringResponse responseIn) throws
            ItemScoringException;
}
