package org.synorel.skm.itemscoring.validation;

import org.synorel.skm.itemscoring.ItemKeyDiagnostics;
import org.synorel.skm.itemscoring.ItemKeyValidator;
import org.synorel.skm.itemscoring.ItemScoringException;
import org.synorel.skm.itemscoring.ScoringKeys;
import org.synorel.skm.itemscoring.impl.ItemKeyDiagnosticsImpl;

/**
 * An implementation of <code>ItemKeyValidator</code> interface
 */
public class ValidTypeEssayItem implements ItemKeyValidator {

    /**
     * Essay items are scored by raters, not against keys, so any keys are valid.
     *
     * @param newKeys scoring keys object to be validated
     * @throws ItemScoringException Unused
     * @return <code>ItemKeyDiagnostics</code> with results of validation
     */
    @Override
    public ItemKeyDiagnostics validateItemKeys(ScoringKeys newKeys)
    throws ItemScoringException {
        return new ItemKeyDiagnosticsImpl(1, "Essay item keys are valid");
    }
}
