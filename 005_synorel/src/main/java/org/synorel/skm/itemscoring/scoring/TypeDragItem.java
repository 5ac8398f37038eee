package org.synorel.skm.itemscoring.scoring;

import java.io.Serializable;

import org.synorel.skm.itemscoring.ItemScore;
import org.synorel.skm.itemscoring.ItemScoringException;
import org.synorel.skm.itemscoring.KeySet;
import org.synorel.skm.itemscoring.ScoringKeys;
import org.synorel.skm.itemscoring.ScoringResponse;
import org.synorel.skm.itemscoring.impl.ItemScoreImpl;
import org.synorel.skm.itemscoring.util.ParseUtils;

/**
 * Implementation for drag and drop type items.
 */
public class TypeDragItem implements Serializable,
        TypeHandler {

    // METHODS

    /**
     * Scores a drag and drop item.  Scoring rules for drag and drop
     * items are that the response must be valid integers and
     * number of responses must match number of keys.  The responses
     * then need to match the keys exactly in order to be scored right.
     *
     * @return a valid ItemScore.
     * @throws ItemScoringException on some errors.
     */
    public ItemScore scoreItem(ScoringKeys keys,
                               ScoringResponse response)
            throws ItemScoringException {

        int k;
        int keyCount;
        int resCount;
        int i;
        int j;
        int formatCode;
        int[]         resp;    // the ints in the response
        int[]         key;     // the ints in the keys
        boolean       badMatch;
        KeySet keyset;

        // Every response must parse as an int before matching, otherwise the format edit code is
        // returned with the wrong weight.
        resCount = response.getResponseCount();
        formatCode = ParseUtils.validateResponseFormatInt(response);
        if (1 != formatCode) {
            return new ItemScoreImpl(keys.getWrongWeight(), formatCode);
        }

        // Response class 1 with several responses is not scored; non-integer input gives edit code
        // 94, otherwise -67.
        if (1 == keys.getResponseClass() && resCount > 1) {
            // we do not yet handle checkbox with drag and drop collaboration
            for (i = 0; i < resCount; i++) {
                try {
                    ParseUtils.getInt(response.getResponse(i));
                } catch (NumberFormatException n) {
                    // response was not an int
                    return new ItemScoreImpl
                           (keys.getWrongWeight(), 94);
                }
            }
            return new ItemScoreImpl
                   (keys.getWrongWeight(), -67);
        }

        // check:  values are integers
        resp = new int[resCount];
        for (i = 0; i < resCount; i++) { // for each response
            // parse out the numeric respValue
            resp[i] = ParseUtils.getInt(response.getResponse(i));
        }

        // now see if any of the key sets calculates out equal
        keyCount = keys.getKeysetCount();
        for (i = 0; i < keyCount; i++) { // for each keyset
            keyset = keys.getKeyset(i);
            int kCount = keyset.getKeyCount();
            key = new int[kCount];
            // A keyset can match only when it has exactly as many keys as there are responses;
            // order matters, so 3,1 does not match key 1,3.
            if (kCount != resCount) {
                continue; // if valid, resCount==kCount
            }
            for (k = 0; k < kCount; k++) {
                key[k] = ParseUtils.getInt(keyset.getKeyValue(k));
            }
            badMatch = false;
            for (j = 0; j < resCount; j++) {
                if (resp[j] != key[j]) {
                    badMatch = true;
                    break;
                }
            }
            // A keyset weight of zero or less falls back to the item-level right weight.
            if (badMatch == false) {
                // found match, return keyset.rightWeight if positive, else keys.rightWeight
                return (keyset.getRightWeight() > 0.0)
                        ? new ItemScoreImpl(keyset.getRightWeight(), 1)
                        : new ItemScoreImpl(keys.getRightWeight(), 1);
            }
        }

        // no match, return keys.wrongWeight
        return new ItemScoreImpl(keys.getWrongWeight(), 0);
    }
}
