package org.synorel.skm.itemscoring.scoring;

import java.io.Serializable;

import org.synorel.skm.itemscoring.ItemScore;
import org.synorel.skm.itemscoring.ItemScoringException;
import org.synorel.skm.itemscoring.KeySet;
import org.synorel.skm.itemscoring.ScoringKeys;
import org.synorel.skm.itemscoring.ScoringResponse;
import org.synorel.skm.itemscoring.impl.ItemScoreImpl;
import org.synorel.skm.itemscoring.util.BiNumeric;
import org.synorel.skm.itemscoring.util.ParseUtils;

/**
 * Implementation for complex table items.
 */
public class TypeComplexTableItem implements Serializable,
TypeHandler {

    // METHODS

    /**
     * Scores a complex table item item.  A complex table item is scored
     * by summing the weights of each component (interaction), and
     * subracting a final constant value.
     *
     * @return a valid ItemScore.
     * @throws ItemScoringException on some errors.
     */
    public ItemScore scoreItem(ScoringKeys keys,
                               ScoringResponse response)
    throws ItemScoringException {

        // Each response is parsed as a "source,target" pair and its weight added to the sum when a
        // key pair equals it.
        double    sum;
        int       i;
        int       j;
        int       k;
        int       formatCode;
        BiNumeric respSrce;   // response source target pair
        BiNumeric keyTarg;   // key source target pair
        KeySetStorageImpl[] scoreKeyWeight;

        KeySet keyset;

        sum = 0.0;
        formatCode = ParseUtils.validateResponseFormatSourceTarget
                     (keys, response);
        if (1 != formatCode) {
            return new ItemScoreImpl(keys.getWrongWeight(), formatCode, null);
        }

        /* Objectives
         * - Sum the keyset matching response components.
         * - Store the keyset matching response components.
         */
        scoreKeyWeight = new KeySetStorageImpl[response.getResponseCount()];

        // search keys for a match
        for (i = 0; i < response.getResponseCount(); i++) {
            respSrce = new BiNumeric(response.getResponse(i), ',');
            scoreKeyWeight[i] = new KeySetStorageImpl();
            scoreKeyWeight[i].setSource(respSrce.getLeftValue());
            scoreKeyWeight[i].setTarget(respSrce.getRightValue());
            // Weight starts at 0.0 so an unmatched response still gets a slot in the stored result
            // array.
            scoreKeyWeight[i].setScoreWeight(0.0);

            // find matching key pair
            for (k = 0; k < keys.getKeysetCount(); k++) {
                keyset = keys.getKeyset(k);
                for (j = 0; j < keyset.getKeyCount(); j++) {
                    keyTarg = new BiNumeric(keys.getKeyset(k).getKeyValue(j), ',');
                    // Matching compares both sides of the pair; the first equal key in a keyset
                    // ends the search of that keyset, but later keysets are still searched and can
                    // add the weight again.
                    if (keyTarg.equals(respSrce)) {
                        // (left,right) value match, sum weight
                        try {
                            // The weight table lookup is indexed by source and target, so a key
                            // pair outside the table raises IndexOutOfBoundsException, reported as
                            // a scoring error.
                            sum += keys.getSourceTargetWeight
                                   (keyTarg.getLeftValue(),
                                    keyTarg.getRightValue());
                            scoreKeyWeight[i].setScoreWeight
                            (keys.getSourceTargetWeight(keyTarg.getLeftValue(),
                                                        keyTarg.getRightValue()));
                        } catch (IndexOutOfBoundsException io) {
                            throw new ItemScoringException
                            ("Weight for Source/Target Pair " +
                             keyTarg.getLeftValue() + "," +
                             keyTarg.getRightValue() + " was not found");
                        }
                        break; // found match
                    }
                }
            }
        }
        // The table constant is subtracted only when the sum reaches the threshold; for example a
        // sum of 5.0 with constant 2.0 scores 3.0, while below the threshold the wrong weight is
        // returned.
        if (sum >= keys.getScoreThreshold()) {
            return new ItemScoreImpl(sum - keys.getTableConst(),
                                     1, scoreKeyWeight);  // matched
        } else {
            return new ItemScoreImpl
            (keys.getWrongWeight(),  0, scoreKeyWeight);
        }
    }
}
