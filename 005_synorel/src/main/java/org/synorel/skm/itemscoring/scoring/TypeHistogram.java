package org.synorel.skm.itemscoring.scoring;

import java.io.Serializable;

import org.synorel.skm.itemscoring.ItemScore;
import org.synorel.skm.itemscoring.ItemScoringException;
import org.synorel.skm.itemscoring.KeySet;
import org.synorel.skm.itemscoring.ScoringKeys;
import org.synorel.skm.itemscoring.ScoringResponse;
import org.synorel.skm.itemscoring.impl.ItemScoreImpl;
import org.synorel.skm.itemscoring.util.ParseUtils;

public class TypeHistogram
        implements Serializable, TypeHandler {
    public TypeHistogram() {
    }

    //Description: scores a histogram response; the response values must
    //             equal, in order, the values of a keyset of the same length
    public ItemScore scoreItem(ScoringKeys keysIn, ScoringResponse responseIn) throws ItemScoringException {
        int keysetCount = keysIn.getKeysetCount();
        int responseCount = responseIn.getResponseCount();
        int[] responseAsArray = new int[responseCount];
        //********************************************************
        //Response Section ***************************************
        //********************************************************
        int codeInOutResponseFormat = ParseUtils.validateResponseFormatInt(responseIn);
        // Any validation code other than 1 goes straight back as the edit code, together with the
        // wrong weight.
        if (1 != codeInOutResponseFormat) {
            //generic bad form response
            return new ItemScoreImpl(keysIn.getWrongWeight(), codeInOutResponseFormat);
        }
        for (int i = 0; i < responseCount; i++) {
            responseAsArray[i] = ParseUtils.getInt(responseIn.getResponse(i));
        }
        //a response made only of zeros is an omit
        boolean allResponsesZero = true;

        for (int i = 0; i < responseAsArray.length; i++) {
            if (responseAsArray[i] != 0) {
                allResponsesZero = false;
                break;
            }
        }
        // An all-zero response is an omit (code 2); an empty response also lands here, since the
        // loop never clears the flag.
        if (allResponsesZero) {
            return new ItemScoreImpl(keysIn.getOmitWeight(), 2);
        }
        boolean anyKeysetLengthMatchPass1 = false;

        for (int i = 0; i < keysetCount; i++) {
            KeySet keyset = keysIn.getKeyset(i);
            int keyCount = keyset.getKeyCount();
            int[] keysAsArray = new int[keyCount];
            // keysets are tried in order; the first match is scored right
            if (keyCount == responseCount) {
                anyKeysetLengthMatchPass1 = true;
                for (int j = 0; j < keyCount; j++) {
                    keysAsArray[j] = ParseUtils.getInt(keyset.getKeyValue(j));
                }
                boolean keysetAndResponseMatch = true; // assume this is a match keys and try to disprove
                //then below we fall through with true if no loop disproof
                for (int j = 0; j < keyCount; j++) {
                    if (responseAsArray[j] != keysAsArray[j]) {//order matters, just do direct comparison
                        keysetAndResponseMatch = false;
                        break;
                    }
                }
                if (keysetAndResponseMatch) {
                    //return the keysets score or default score
                    return (keyset.getRightWeight() > 0)
                            ? new ItemScoreImpl(keyset.getRightWeight(), 1)
                            : new ItemScoreImpl(keysIn.getRightWeight(), 1);
                }
            }
        }

        // Both outcomes score wrong with code 0; the flag does not change the result.
        if (anyKeysetLengthMatchPass1) {
            return new ItemScoreImpl(keysIn.getWrongWeight(), 0);
        }

        // keys and response had no length match
        return new ItemScoreImpl(keysIn.getWrongWeight(), 0);
    }
}
