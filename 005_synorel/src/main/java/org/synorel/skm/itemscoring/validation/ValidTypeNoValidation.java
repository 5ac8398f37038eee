package org.synorel.skm.itemscoring.validation;

import org.synorel.skm.itemscoring.ItemKeyDiagnostics;
import org.synorel.skm.itemscoring.ItemKeyValidator;
import org.synorel.skm.itemscoring.ItemScoringException;
import org.synorel.skm.itemscoring.ScoringKeys;
import org.synorel.skm.itemscoring.impl.ItemKeyDiagnosticsImpl;

/**
 * An implementation of <code>ItemKeyValidator</code> interface
 */
public class ValidTypeNoValidation implements ItemKeyValidator {
    /**
     * Implements and provides no validation logic
     * 
     * @param newKeys scoring keys object to be validated
     * @throws ItemScoringException Unused
     * @return <code>ItemKeyDiagnostics</code> with results of validation
     */
    @Override
    public ItemKeyDiagnostics validateItemKeys(ScoringKeys newKeys)
    throws ItemScoringException {
        // Always reports success with code 1, whatever the keys hold, including empty or absent
        // keysets.
        return new ItemKeyDiagnosticsImpl(1, "No Keyset Validation Occurred");
    }

   
}
