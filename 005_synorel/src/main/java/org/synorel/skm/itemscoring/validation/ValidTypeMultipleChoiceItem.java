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
public class ValidTypeMultipleChoiceItem implements ItemKeyValidator {

    /**
     * State lives in fields, so one instance must not validate two key sets at once; each call
     * resets code and message first.
     */
    int code;
    String message;
    /**
     * Implements and provides validation logic for keys set for multiple choice items
     * <br>
     * The item keys are valid if and only if the following criteria are met
     * <li>
     * Keysets exist for the item
     * </li>
     * <li>
     * Keys exist for each keyset
     * </li>
     * <li>
     * For single selection items each keyset holds at most one key
     * </li>
     * <li>
     * Each key is an integer
     * </li>
     * 
     * <br>
     * Validation code equals -196 if error #2 above occurs
     * Validation message equals "invalid key count"
     * 
     * @param newKeys scoring keys object to be validated
     * @throws ItemScoringException Unused
     * @return <code>ItemKeyDiagnostics</code>
     */
    @Override
    public ItemKeyDiagnostics validateItemKeys(ScoringKeys newKeys)
    throws ItemScoringException {
        
        code = 1;
        message = new String("Item keys are valid");
        int keysetCount = newKeys.getKeysetCount();
        int responseClass = newKeys.getResponseClass();
        
        // Validation #1: There must exist at least one keyset
        if(keysetCount == 0) {
            code = -192;
            message = " invalid keysets for this item";
            return new ItemKeyDiagnosticsImpl(code, message);
        }
        
        // Validation #2: Each keyset must have keys, single selection allows one key, keys must be integers
        for(int ii = 0; ii < keysetCount; ii++) {
            // A key-count error ends the loop, so only the first bad keyset is reported.
            int keyCount = newKeys.getKeyset(ii).getKeyCount();
            
            if(keyCount == 0) {
                code = -196;
                message =  "invalid key count";
                break;
            }

            else if(responseClass == 1 && keyCount > 1) {
                code = -196;
                message = "invalid key count for response class: single selection";
                break;
            }
            
            // The break below leaves only this inner loop, so later keysets are still checked and
            // a later count error overwrites code -195.
            for(int jj = 0; jj < keyCount; jj++) {
                try {
                    ParseUtils.getInt(newKeys.getKeyset(ii).getKeyValue(jj));
                } catch(NumberFormatException nfe) {
                    code = -195;
                    message = " invalid key format, key should be of integer type ";
                    break;
                }
            }
        }
        
        return new ItemKeyDiagnosticsImpl(code, message);
    }
}
