/*
 * Scores an item by response count alone. After the response format passes, the first keyset whose
 * key count equals the number of responses scores right, whatever the values are. A bad format
 * returns its own code, and no count match scores wrong with code 0.
 */
package org.synorel.skm.itemscoring.scoring;

import java.io.Serializable;

import org.synorel.skm.itemscoring.ItemScore;
import org.synorel.skm.itemscoring.ItemScoringException;
import org.synorel.skm.itemscoring.ScoringKeys;
import org.synorel.skm.itemscoring.ScoringResponse;
import org.synorel.skm.itemscoring.impl.ItemScoreImpl;
import org.synorel.skm.itemscoring.util.ParseUtils;

public class TypeMultipleKeycountScoring
        implements Serializable, TypeHandler {
    public TypeMultipleKeycountScoring() {
    }

    //Description: the response is scored right when any keyset has as many
    //             keys as there are responses, independent of the values
    public ItemScore scoreItem(ScoringKeys keysIn, ScoringResponse responseIn) throws ItemScoringException {
        int responseCount = responseIn.getResponseCount();
        int keysetCount = keysIn.getKeysetCount();
        //validate the response format
        int codeInOutResponseFormat = ParseUtils.validateResponseFormatInt(responseIn);
        if (1 != codeInOutResponseFormat) {
            //generic bad form response
            return new ItemScoreImpl(keysIn.getWrongWeight(), codeInOutResponseFormat);
        }
        // Keysets are tried in order. With keysets of 1, 2 and 2 keys and two responses, the
        // second keyset decides the weight.
        for (int i = 0; i < keysetCount; i++) {
            if (keysIn.getKeyset(i).getKeyCount() == responseCount) {
                // The keyset weight applies only when it is above zero; otherwise the item-level
                // right weight is used.
                return (keysIn.getKeyset(i).getRightWeight() > 0)
                        ? new ItemScoreImpl(keysIn.getKeyset(i).getRightWeight(), 1)
                        : new ItemScoreImpl(keysIn.getRightWeight(), 1);
            }
            continue;
        }
        return new ItemScoreImpl(keysIn.getWrongWeight(), 0);
    }
}
