package org.synorel.skm.itemscoring.validation;

import org.synorel.skm.itemscoring.ItemKeyDiagnostics;
import org.synorel.skm.itemscoring.ItemKeyValidator;
import org.synorel.skm.itemscoring.ItemScoringException;
import org.synorel.skm.itemscoring.ScoringKeys;
import org.synorel.skm.itemscoring.impl.ItemKeyDiagnosticsImpl;
import org.synorel.skm.itemscoring.util.ParseUtils;

/**
 * An implementation of <code>ItemKeyValidator</code> interface
 */
public class ValidTypeHistogram implements ItemKeyValidator {

    /**
     * Implements and provides validation logic for keys set for histogram items
     * <br>
     * The item keys are valid if and only if keysets exist for the item, keys exist for each
     * keyset and each key is an integer.
     * <br>
     * Validation code equals -192 when there is no keyset, -196 for a keyset without keys and
     * -195 for a key in the wrong format.
     *
     * @param newKeys scoring keys object to be validated
     * @throws ItemScoringException Unused
     * @return <code>ItemKeyDiagnostics</code> with results of validation
     */
    @Override
    public ItemKeyDiagnostics validateItemKeys(ScoringKeys newKeys)
    throws ItemScoringException {
        int keysetCount = newKeys.getKeysetCount();
        if(keysetCount == 0) {
            return new ItemKeyDiagnosticsImpl(-192, " invalid keysets for this item");
        }
        for(int ii = 0; ii < keysetCount; ii++) {
            int keyCount = newKeys.getKeyset(ii).getKeyCount();
            if(keyCount == 0) {
                return new ItemKeyDiagnosticsImpl(-196, "invalid key count");
            }
            for(int jj = 0; jj < keyCount; jj++) {
                String key = newKeys.getKeyset(ii).getKeyValue(jj);
                if(!(ParseUtils.isInt(key))) {
                    return new ItemKeyDiagnosticsImpl(-195, " invalid key format, key should be of integer type ");
                }
            }
        }
        return new ItemKeyDiagnosticsImpl(1, "Histogram item keys are valid");
    }
}
