package org.synorel.skm.itemscoring.scoring;

import java.io.Serializable;

import org.synorel.skm.itemscoring.ItemKeyDiagnostics;
import org.synorel.skm.itemscoring.ItemScore;
import org.synorel.skm.itemscoring.ItemScoringException;
import org.synorel.skm.itemscoring.KeySet;
import org.synorel.skm.itemscoring.ScoringKeys;
import org.synorel.skm.itemscoring.ScoringResponse;
import org.synorel.skm.itemscoring.TCAConstants;
import org.synorel.skm.itemscoring.impl.ItemKeyDiagnosticsImpl;
import org.synorel.skm.itemscoring.impl.ItemScoreImpl;
import org.synorel.skm.itemscoring.util.ValidateResponse;

/**
 * Implementation of a Fraction Item Type.
 */
public class TypeFractionItem extends TypeFreeResponse
        implements Serializable,
        TypeHandler {

    // METHODS

    /**
     * Scores a fraction item.  User entered response that can contain
     * a single fraction alone or single numeric optionally followed
     * or preceded by whitespace followed by a fraction alone.
     *
     * @return a valid ItemScore.
     * @throws ItemScoringException on some errors.
     */
    public ItemScore scoreItem(ScoringKeys keys,
                               ScoringResponse response)
            throws ItemScoringException {

        ItemKeyDiagnostics cleanup = null;
        int respEcode;
        String respString;
        ItemScore iScore = null;

        // Response class 3 and response type 7 are required; other keys raise an exception rather
        // than scoring wrong.
        if (keys.getResponseClass() != TCAConstants.CLASS_FREE_RESPONSE)
            throw new ItemScoringException("Keyset Response Class is not Free Response");

        if (keys.getResponseType() != TCAConstants.TYPE_FRACTION)
            throw new ItemScoringException("Keyset Type is not Fraction");

        // Exactly one response string is scored; zero or several give edit code -67.
        if (response.getResponseCount() != 1)
            return new ItemScoreImpl(keys.getWrongWeight(), -67);

        // Scoring uses the same normalised copy that validateResponse checks.
        ValidateResponse vResponse = new ValidateResponse(response.getResponse(0));
        vResponse.removeBlanks();
        vResponse.removeCommas();
        vResponse.squishDoubleSlashes();
        vResponse.squishDoublePlusses();
        vResponse.squishDoubleMinuses();
        respString = vResponse.getResponse();

        respEcode = validateResponse(response.getResponse(0));
        if (respEcode != 1)
            return new ItemScoreImpl(keys.getWrongWeight(), respEcode);

        // scoring method must be match to key (0) or range (2)
        if (keys.getScoringMethod() != 0 &&
                keys.getScoringMethod() != 2) {
            throw new ItemScoringException("Keyset Format is not Match to Key or Range");
        }

        cleanup = null;
        // Equivalent matching compares fractions by value, so 2/4 matches 1/2; otherwise the
        // normalised response must equal the key.
        if (keys.isEquivalentMatchMethod()) {
            iScore = SKR_Quot_As_Value(keys, respString);
        } else {
            iScore = SKR_Quot_As_Str(keys, respString);
        }

        return iScore;
    }

    /**
     * Validates a response.  Fraction Items allow a user entry
     * field that can contain a legal fraction, or a single numeric
     * optionally followed or preceded by whitespace with a single fraction.
     * This only works against legal response strings, and make allowances
     * for multiple intra-token slashes and pluses.
     *
     * @return the response edit code.
     */
    public int validateResponse(String response) {
        // Blanks and commas are removed and doubled slashes, plusses and minuses squeezed before
        // the fraction check.
        ValidateResponse vResponse = new ValidateResponse();

        vResponse.setResponse(response);
        vResponse.removeBlanks();
        vResponse.removeCommas();
        vResponse.squishDoubleSlashes();
        vResponse.squishDoublePlusses();
        vResponse.squishDoubleMinuses();
        return vResponse.isValidFractionResponse();
    }

    /**
     * Checks a ScoringKeys object for valid entries.  Fraction
     * keysets must be either a single legal fraction, or
     * a minfraction,maxfraction combination.
     *
     * @return the item key diagnostics.
     */
    public ItemKeyDiagnostics validateKeys(ScoringKeys keys) {

        ValidateResponse vResponse = null;
        KeySet keyset;
        ItemKeyDiagnostics ikd;

        double min_numerator,
               min_denominator;
        double max_numerator,
               max_denominator;

        // A keyset count of zero gives edit code -192.
        if (keys.getKeysetCount() == 0)
            return new ItemKeyDiagnosticsImpl(-192,
                                              "Keyset Count is zero for item");

        vResponse = new ValidateResponse();

        for (int n = 0; n < keys.getKeysetCount(); n++) {
            keyset = keys.getKeyset(n);
            min_numerator = max_numerator = 0;
            min_denominator = max_denominator = 0;

            // A range keyset must have exactly two members (min then max), a plain keyset exactly
            // one; otherwise edit code -196.
            for (int m = 0; m < keyset.getKeyCount(); m++) {
                /*
                 * need to verify if min max or min then need to be valid and
                 * that the max number is larger than the min number..
                 */
                if (keyset.isRangeKeyFormat(m) == true &&
                        keyset.getKeyCount() != 2) {
                    return new ItemKeyDiagnosticsImpl(-196,
                                                      "Invalid Number of Keyset Members, range key, must have two members");
                } else if (keyset.isRangeKeyFormat(m) == false &&
                        keyset.getKeyCount() != 1) {
                    return new ItemKeyDiagnosticsImpl(-196,
                                                      "Invalid Number of Keyset Members, non-range key, must have one member");
                }

                // key response count is 1 or 2.... 
                vResponse.setResponse(keyset.getKeyValue(m));
                ikd = vResponse.isValidFractionKey();
                if (ikd.getEditCode() != 1)
                    return ikd;

                // Member 0 supplies the minimum and member 1 the maximum, as numerator and
                // denominator pairs.
                if (m == 0) {
                    min_numerator = vResponse.getNumerator();
                    min_denominator = vResponse.getDenomintor();
                }

                if (m == 1) {
                    max_numerator = vResponse.getNumerator();
                    max_denominator = vResponse.getDenomintor();
                }
            }

            // must be checked after we have the response object...
            if (keyset.isRangeKeyFormat(0) == true) {

                ikd = vResponse.isValidRangeFractionKey(min_numerator,
                                                        min_denominator,
                                                        max_numerator,
                                                        max_denominator);
                if (ikd.getEditCode() != 1)
                    return ikd;
            }

        }
        return new ItemKeyDiagnosticsImpl(1,"Item keys are valid");
    }


}
