package org.synorel.skm.itemscoring.scoring;

import java.io.Serializable;

import org.synorel.skm.itemscoring.ItemKeyDiagnostics;
import org.synorel.skm.itemscoring.ItemScore;
import org.synorel.skm.itemscoring.ItemScoringException;
import org.synorel.skm.itemscoring.KeySet;
import org.synorel.skm.itemscoring.ScoringKeys;
import org.synorel.skm.itemscoring.ScoringResponse;
import org.synorel.skm.itemscoring.impl.ItemScoreImpl;
import org.synorel.skm.javaUtil.Utilities;

/**
 * Implementation of a Base free response scoring type.
 */
public class TypeFreeResponse implements Serializable,
        TypeHandler {

    // METHODS

    /**
     * This method is not implemented 
     *
     * @param keys the ScoringKeys object.
     * @param response the server ScoringResponse object.
     * @return never returns.
     * @throws ItemScoringException always thrown.
     */
    public ItemScore scoreItem(ScoringKeys keys,
                               ScoringResponse response)
            throws ItemScoringException {

        // The base type scores nothing; subclasses supply scoring and validation and reuse the
        // helpers below.
        throw new ItemScoringException("Not Imlemented for generic use");
    }


    /**
     *  This method is not implemented 
     *
     * @throws ItemScoringException always thrown.
     */
    public int validateResponse(String response) throws ItemScoringException {
        throw new ItemScoringException("Not Imlemented for generic use");
    }

    /**
     *  This method is not implemented 
     *
     * @throws ItemScoringException always thrown.
     */
    public ItemKeyDiagnostics validateKeys(ScoringKeys keys)
            throws ItemScoringException {
        throw new ItemScoringException("Not Imlemented for generic use");
    }

    /**
     * The Item Response will be of class Free Response and type associated to Fraction
     * with equivalent operator Equals used to compare the response to the keyset.
     *
     * @return a valid Item Score.
     */
    public ItemScore SKR_Quot_As_Value(ScoringKeys keys, String respString)
            throws ItemScoringException {


        KeySet keyset = null;
        boolean match = false;
        ItemScore itemScore = null;

        // Keysets are tried in order and the first match wins, with a positive keyset weight
        // preferred over the item right weight.
        for (int n = 0; n < keys.getKeysetCount(); n++) {
            keyset = keys.getKeyset(n);
            if (keys.getScoringMethod() == 0) {
                if (keys.isEquivalentMatchMethod() == false) {
                    throw new ItemScoringException("An item is being scored as a value but it's not equivalent");
                }
                // Match-to-key compares against the first key value only.
                match = isMatchingKeyset(keyset.getKeyValue(0), respString);
            } else if (keys.getScoringMethod() == 2) {
                match = scoreRangeKeyset(keyset, respString);
            }

            if (match == true) {
                // match return keyset.rightWeight if positive, else keys.rightWeight
                itemScore = (keyset.getRightWeight() > 0.0)
                            ? new ItemScoreImpl(keyset.getRightWeight(),
                                                1)
                            : new ItemScoreImpl(keys.getRightWeight(),
                                                1);
                return itemScore;
            }
        }

        // no match, return keys.wrongWeight
        return new ItemScoreImpl(keys.getWrongWeight(), 0);
    }


    /**
     * Scores the item using string comparison.  Assumes one key per keyset.
     *
     * @return a valid ItemScore.
     */
    public ItemScore SKR_Quot_As_Str(ScoringKeys keys, String respString)
            throws ItemScoringException {

        boolean match = false;
        KeySet keyset = null;
        double score = 0.0;

        for (int n = 0; n < keys.getKeysetCount(); n++) {
            keyset = keys.getKeyset(n);

            // Range keysets cannot be scored by string equality, so this raises an exception
            // instead.
            if (keys.getScoringMethod() == 2) {
                throw new ItemScoringException("Range Type Keyset cannot use String Comparison Scoring");
            }

            // Exact, case-sensitive string comparison against the first key value only.
            match = respString.equals(keyset.getKeyValue(0));

            if (match == true) {
                score = (keyset.getRightWeight() > 0.0)
						? keyset.getRightWeight()
						: keys.getRightWeight();
                return new ItemScoreImpl(score, 1);
            }
        }

        return new ItemScoreImpl(keys.getWrongWeight(), 0);
    }


    // return true if the test complex value equals the keyset value
    // uses floating point math to handle the decimal values...

    public boolean isMatchingKeyset(String keyString, String valueString) {

        String[] keyFraction;
        String[] valueFraction;
        double key_numerator,
        key_denominator;
        double value_numerator,
        value_denominator;
        boolean match = false;

        // A value without a slash gets a denominator of 1, so "3" is read as 3/1.
        keyFraction = keyString.split("/");

        key_numerator = new Double(keyFraction[0]);
        if (keyFraction.length < 2) {
            key_denominator = 1;
        } else {
            key_denominator = new Double(keyFraction[1]).doubleValue();
        }

        valueFraction = valueString.split("/");
        value_numerator = new Double(valueFraction[0]);
        if (valueFraction.length < 2) {
            value_denominator = 1;
        } else {
            value_denominator = new Double(valueFraction[1]);
        }

        // Fractions are compared by cross-multiplication: a/b equals c/d when a*d equals b*c; for
        // example 2/4 and 1/2 give 2*2 = 4 and 4*1 = 4. Each factor and product is rounded before
        // comparing.
        if (Utilities.doRounding(Utilities.doRounding(value_numerator) * Utilities.doRounding(key_denominator)) ==
                Utilities.doRounding(Utilities.doRounding(value_denominator) * Utilities.doRounding(key_numerator))) {

            match = true;
        } else {
            match = false;
        }

        return match;
    }


    // for the key set that is of range format
    // check if the value is equal to or with in the boundry of the keyset
    // uses floating point for greater tolerance of decimals
    
    public boolean scoreRangeKeyset(KeySet keyset, String valueString) {

        String[] keyFraction;
        String[] valueFraction;
        double key_numerator_min,
        key_denominator_min;
        double key_numerator_max,
        key_denominator_max;
        double value_numerator,
        value_denominator;

        keyFraction = keyset.getKeyValue(0).split("/");
        key_numerator_min = new Double(keyFraction[0]).doubleValue();

        if (keyFraction.length < 2)
            key_denominator_min = 1;
        else
            key_denominator_min = new Double(keyFraction[1]).doubleValue();

        keyFraction = keyset.getKeyValue(1).split("/");
        key_numerator_max = new Double(keyFraction[0]).doubleValue();
        if (keyFraction.length < 2)
            key_denominator_max = 1;
        else
            key_denominator_max = new Double(keyFraction[1]).doubleValue();

        valueFraction = valueString.split("/");
        value_numerator = new Double(valueFraction[0]).doubleValue();
        if (valueFraction.length < 2) {
            value_denominator = 1;
        } else {
            value_denominator = new Double(valueFraction[1]).doubleValue();
        }

        // value > min and value < max
        if ((Utilities.doRounding(Utilities.doRounding(value_numerator) * Utilities.doRounding(key_denominator_min)) >
                Utilities.doRounding(Utilities.doRounding(value_denominator) * Utilities.doRounding(key_numerator_min)))
                &&
                (Utilities.doRounding(Utilities.doRounding(value_numerator) * Utilities.doRounding(key_denominator_max)) <
                 Utilities.doRounding(Utilities.doRounding(value_denominator) * Utilities.doRounding(key_numerator_max)))) {

            return true;
        }

        // try equal
        if (keyset.isMinIncluded(0) || keyset.isMaxIncluded(1)) {
            if (keyset.isMinIncluded(0)) {
                if (isMatchingKeyset(keyset.getKeyValue(0), valueString) == true) {
                    return true;
                }
            }
            if (keyset.isMaxIncluded(1)) {
                if (isMatchingKeyset(keyset.getKeyValue(1), valueString) == true) {
                    return true;
                }
            }
        }

        // no match //
        return false;
    }

}
