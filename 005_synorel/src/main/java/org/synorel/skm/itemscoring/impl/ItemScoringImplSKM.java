package org.synorel.skm.itemscoring.impl;

import org.synorel.skm.itemscoring.ItemScore;
import org.synorel.skm.itemscoring.ItemScoringBlocking;
import org.synorel.skm.itemscoring.ItemScoringException;
import org.synorel.skm.itemscoring.ScoringKeys;
import org.synorel.skm.itemscoring.cr_scoring.TypeEssayItem;
import org.synorel.skm.itemscoring.cr_scoring.TypeSpeakingItem;
import org.synorel.skm.itemscoring.scoring.TypeDummy;
import org.synorel.skm.itemscoring.scoring.TypeGridIn;
import org.synorel.skm.itemscoring.scoring.TypeNotImplemented;
import org.synorel.skm.itemscoring.scoring.TypeOrderedItem;

/**
 * <b>Subclass</b> of the ItemScoringImpl class which implements the SKM ItemScoring methods.
 *
 */
public class ItemScoringImplSKM extends ItemScoringImpl {

    /**
     * ItemScoring default constructor.
     * Calls Super() constructor.
     */
    public ItemScoringImplSKM() {
        // SKM required handler for item serring
        setUpHandler4SKM();
    }

    /**
     * Create an Item Scoring objects with blocking definitions.
     *
     * @param blocking specifies the Scoring Blocking parameters to be assigned.
     *
     */
    public ItemScoringImplSKM(ItemScoringBlocking blocking) {
        super(blocking);
        // SKM required handler for item serring
        setUpHandler4SKM();
    }

    /**
     * Configure the scoring handlers for the SKM item types.
     */
    protected void setUpHandler4SKM() {
        //Grid In
        HANDLERS[3][50][0] = new TypeGridIn();
        HANDLERS[3][50][2] = new TypeGridIn();
        HANDLERS[3][51][0] = new TypeGridIn();
        HANDLERS[3][51][2] = new TypeGridIn();

        // Dummy and not implemented types
        for (int c = 0; c < 8; c++) {
            for (int s = 0; s < 3; s++) {
                HANDLERS[c][99][s] = new TypeDummy();
                HANDLERS[c][17][s] = new TypeNotImplemented();
                HANDLERS[c][21][s] = new TypeNotImplemented();
            }
        }

        // Ordered Sub-Item
        HANDLERS[1][9][0] = new TypeOrderedItem();
        HANDLERS[2][9][0] = new TypeOrderedItem();

    }

    /**
     * Scores an Item.
     *
     * @param itemScoringKey Scoring Keys for the item.
     * @param initializeResponse Initialization response for the item scoring key.
     * @param raterIDs List of rater ids for the scoring process <br>
     * Each element of this array is a constant defined in TCAConstant
     * @param raterScores List of rater scores for the scoring process <br>
     * Each element of this array is a string representation of the actual score
     * @return <code>ItemScore</code>
     * @throws ItemScoringException ItemScoringException
     *
     */
    @Override
    public ItemScore scoreItem(
            ScoringKeys itemScoringKey,
            double initializeResponse,
            String[] raterIDs,
            String[] raterScores)
            throws ItemScoringException {

        // Only essay (6) and speaking (21) response types are scored here; every other type
        // throws.
        if (itemScoringKey.getResponseType() == 6) {

            return new TypeEssayItem().scoreItem(itemScoringKey, raterIDs, raterScores);
        }

        // 21 is also set to TypeNotImplemented in HANDLERS, but this path scores it directly with
        // TypeSpeakingItem.
        if (itemScoringKey.getResponseType() == 21) {

            return new TypeSpeakingItem().scoreItem(itemScoringKey, raterIDs, raterScores);

        }

        // we don't know how to handle this item...
        throw new ItemScoringException("Unhandled CR Item Scoring for Item " + itemScoringKey.getItemAccessionId8());
    }
}
