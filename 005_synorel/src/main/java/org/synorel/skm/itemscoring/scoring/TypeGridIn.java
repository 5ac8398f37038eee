package org.synorel.skm.itemscoring.scoring;

import java.io.Serializable;

import org.synorel.skm.itemscoring.ItemKeyDiagnostics;
import org.synorel.skm.itemscoring.ItemScore;
import org.synorel.skm.itemscoring.ItemScoringException;
import org.synorel.skm.itemscoring.KeySet;
import org.synorel.skm.itemscoring.ScoringKeys;
import org.synorel.skm.itemscoring.ScoringResponse;
import org.synorel.skm.itemscoring.impl.ItemKeyDiagnosticsImpl;
import org.synorel.skm.itemscoring.impl.ItemScoreImpl;

/**
 * Implementation of a Grid-in Item Type (types 50 and 51).
 */
public class TypeGridIn extends TypeFreeResponse
        implements Serializable,
        TypeHandler {

    // MEMBERS
    private TypeGridInEditResponse editedResponse = null;

    // CONSTRUCT

    public TypeGridIn() {
        super();
    }

    // METHODS
    /**
     * Scores a grid-in item.
     * <li> omit == the omit weight and editCode 2 (Response is Blank).
     * <li> more than one response == a score of 0.0 and editCode -68.
     * <li> editCode 95, invalid format for the key's decimal place count.
     */
    public ItemScore scoreItem(ScoringKeys keys,
                               ScoringResponse response)
            throws ItemScoringException {

        ItemKeyDiagnostics cleanup = null;
        ItemScore iScore = null;

        // No response scores the omit weight with edit code 2, and more than one scores 0.0 with
        // -68.
        if (response.getResponseCount() < 1)
            return new ItemScoreImpl(keys.getOmitWeight(), 2);  // derived

        if (response.getResponseCount() > 1)
            return new ItemScoreImpl(0.000, -68);  // derived

        // Response type 50 and 51 pick different response editors; any other type raises an
        // exception.
        switch (keys.getResponseType()) {
            case 50:
                editedResponse = new TypeGridInEditResponse(response.getResponse(0));
                break;
            case 51:
                editedResponse = new TypeGridInEditResponseMcGrawHill(response.getResponse(0));
                break;
            default:
                throw new ItemScoringException("Item Type " + keys.getResponseType() +
                                               " is not a handled Grid-In Item Type");
        }

        // derived item class - handle invalid responses
        if (!editedResponse.isValidResponse()) {
            if (editedResponse.getInvalidEditCode().intValue() == 2) {
                return new ItemScoreImpl(keys.getOmitWeight(), 2);
            }
            return new ItemScoreImpl(0.0, editedResponse.getInvalidEditCode().intValue());
        }

        // Gridin keys are re-validated for erroneous data
        validateKeys(keys);    //  derived


        // For type 50 with a defined decimal place count, fractions are rejected when decimals are
        // expected, and non-fractions when a fraction is required, both with edit code 95.
        if (keys.getResponseType() == 50) {
            // -99 marks an undefined decimal place count, -1 a required fraction
            if (keys.getDecimalPlaceCount() != -99) {
                if (keys.getDecimalPlaceCount() > 0 &&
                        editedResponse.isFraction() == true) {
                    return new ItemScoreImpl(keys.getWrongWeight(),
                                             95);
                }
                if (keys.getDecimalPlaceCount() == -1 &&
                        editedResponse.isFraction() == false) {
                    return new ItemScoreImpl(keys.getWrongWeight(),
                                             95);
                }
            }
        }

        // scoring method must be match to key (0) or range (2)
        if (keys.getScoringMethod() != 0 &&
                keys.getScoringMethod() != 2) {
            throw new ItemScoringException("Keyset Format is not Match to Key or Range");
        }


        cleanup = null;

        if (keys.isEquivalentMatchMethod()) {
            // Scoring uses the edited response, not the raw input.
            iScore = SKR_Quot_As_Value(keys, editedResponse.getEditedResponse());   // derived
        } else {
            iScore = SKR_Quot_As_Str(keys, editedResponse.getEditedResponse());
        }
        return iScore;
    }

    /**
     * Validates the keysets against the edited response's key rules.
     * @return  the item key diagnostics.
     * @throws ItemScoringException if a keyset is invalid.
     */

    public ItemKeyDiagnostics validateKeys(ScoringKeys keys)
            throws ItemScoringException {


        if (keys.getKeysetCount() == 0)
            throw new ItemScoringException("Keyset Count is zero for item ");


        KeySet keyset = null;

        for (int n = 0; n < keys.getKeysetCount(); n++) {
            keyset = keys.getKeyset(n);

            // Range keys must have exactly two members, checked before the values are validated.
            if (keys.getScoringMethod() == 2) { //before checking the value as range type must check the count.
                if (keyset.getKeyCount() != 2) {
                    throw new ItemScoringException("Invalid Number of Keyset Members");
                }
                for (int m = 0; m < keyset.getKeyCount(); m++) {
                    // match least and greatest range
                    String[] moki = new String[2];
                    moki[0] = keyset.getKeyValue(0);
                    moki[1] = keyset.getKeyValue(1);
                    if (moki.length != 2) {
                        throw new ItemScoringException("Keyset Value " +
                                                       keyset.getKeyValue(m) +
                                                       " is not a valid range keyset ");
                    }

                    if (editedResponse.validateKeySet(moki[0]) == false) {
                        throw new ItemScoringException("Keyset Value " + moki[0] + " is not a valid number of fraction ");
                    }

                    if (editedResponse.validateKeySet(moki[1]) == false) {
                        throw new ItemScoringException("Keyset Value " + moki[1] + " is not a valid number of fraction ");
                    }
                }
            } else {
                if (keyset.getKeyCount() != 1) {
                    throw new ItemScoringException("Invalid Number of Keyset Members");
                }
                // A non-range keyset must hold exactly one value, and that value must pass the
                // editor's check.
                for (int m = 0; m < keyset.getKeyCount(); m++) {
                    if (editedResponse.validateKeySet(keyset.getKeyValue(m)) == false) {
                        throw new ItemScoringException("Keyset Value " + keyset.getKeyValue(m) + " is not a valid number of fraction ");
                    }
                }
            }
        }
        return new ItemKeyDiagnosticsImpl(1,"Item keys are valid");
    }


}
