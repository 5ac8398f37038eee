package org.synorel.skm.itemscoring.scoring;

import java.io.Serializable;

import org.synorel.skm.itemscoring.ItemScore;
import org.synorel.skm.itemscoring.ItemScoringException;
import org.synorel.skm.itemscoring.ScoringKeys;
import org.synorel.skm.itemscoring.ScoringResponse;
import org.synorel.skm.itemscoring.impl.ItemScoreImpl;

/**
 * Implementation of a Dummy item type.
 */
public class TypeDummy implements Serializable,
        TypeHandler {

    // METHODS

    /**
     * Simply returns -70 for a dummy item.
     *
     * @param keys the ScoringKeys object.
     * @param response the server ScoringResponse object.
     * @return ItemScore a valid ItemScore.
     * @throws ItemScoringException never thrown.
     */
    public ItemScore scoreItem(ScoringKeys keys,
                               ScoringResponse response)
            throws ItemScoringException {

        // Always scores 0.0 with edit code -70, whatever the keys or response hold.
        return new ItemScoreImpl(0.0d, -70);
    }

}
