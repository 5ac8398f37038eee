package org.synorel.skm.itemscoring.impl;

import org.synorel.skm.itemscoring.ItemScore;
import org.synorel.skm.itemscoring.ItemScoringBlocking;
import org.synorel.skm.itemscoring.ItemScoringException;
import org.synorel.skm.itemscoring.ScoringKeys;
import org.synorel.skm.itemscoring.ScoringResponse;

/*
 * Item scoring for IBT: failures of the base implementation are wrapped in an
 * ItemScoringException carrying a score of 0 with edit code -1.
 */
public class ItemScoringImplIBT extends org.synorel.skm.itemscoring.impl.ItemScoringImpl {

    public ItemScoringImplIBT() {
        super();
    }


    public ItemScoringImplIBT(ItemScoringBlocking itemBlocking) {
        super(itemBlocking);
    }

  
    /**
     * Every failure, including null keys, is rethrown wrapped with a fallback score of 0 and edit
     * code -1.
     */
    public ItemScore getNotScoredItemScore(final ScoringKeys keys) throws ItemScoringException {
        ItemScore ret = null;
        Exception ex = null;
        try {
            ret = super.getNotScoredItemScore(keys);
        } catch (final Exception x) {
            ex = x;
        }

        if (ex != null) {
            throw new ItemScoringException(ex, new ItemScoreImpl(0.0, -1));
        }
        return ret;
    }

    /**
     * Returns the "not seen" score; null keys yield a score of 0 with edit
     * code 3 instead of an exception.
     */
    public ItemScore getNotSeenItemScore(final ScoringKeys keys) throws ItemScoringException {
        ItemScore ret = null;
        Exception ex = null;
        if (null == keys) {
            // Null keys are answered without calling the base class, which would throw for null
            // keys.
            ret = new ItemScoreImpl(0.0, 3);
        } else {

            try {
                ret = super.getNotSeenItemScore(keys);
            } catch (final Exception x) {
                ex = x;
            }

            if (ex != null) {
                throw new ItemScoringException(ex, new ItemScoreImpl(0.0, -1));
            }

        }
        return ret;
    }

    /**
     * Returns the "omitted" score; null keys yield a score of 0 with edit
     * code 2 instead of an exception.
     */
    public ItemScore getOmittedItemScore(final ScoringKeys keys) throws ItemScoringException {
        ItemScore ret = null;
        Exception ex = null;
        if (null == keys) {
            // Null keys are answered without calling the base class, which would throw for null
            // keys.
            ret = new ItemScoreImpl(0.0, 2);
        } else {

            try {
                ret = super.getOmittedItemScore(keys);
            } catch (final Exception x) {
                ex = x;
            }

            if (ex != null) {
                throw new ItemScoringException(ex, new ItemScoreImpl(0.0, -1));
            }

        }
        return ret;
    }

    /**
     * Delegates to the base implementation and wraps any failure.
     * 
     * @param s
     *            Accession Id of the item
     * @return true if the item is blocked from the administration
     */
    public boolean isItemBlockedForAdmin(final String s) throws ItemScoringException {
        try {
            // Wraps every failure, including the NullPointerException thrown when no blocking
            // object was given.
            return super.isItemBlockedForAdmin(s);
        } catch (final Exception X) {
            throw new ItemScoringException(X, new ItemScoreImpl(0.0, -1));

        }

    }

    public ItemScore scoreItem(final ScoringResponse resp, final ScoringKeys keys)
            throws ItemScoringException {
        ItemScore ret = null;
        Exception ex = null;
        // Catching Exception also rewraps the base class's own ItemScoringException, so callers
        // always receive the -1 fallback score.
        try {
            ret = super.scoreItem(resp, keys);
        } catch (final Exception x) {
            ex = x;
        }

        if (ex != null) {
            throw new ItemScoringException(ex, new ItemScoreImpl(0.0, -1));
        }

        return ret;
    }

}
