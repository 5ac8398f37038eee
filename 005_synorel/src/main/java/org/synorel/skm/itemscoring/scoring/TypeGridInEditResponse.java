package org.synorel.skm.itemscoring.scoring;

import java.io.Serializable;

import org.synorel.skm.itemscoring.ItemScoringException;

/**
 * An edited gridIn response.
 * splits the gridIn response into a numerator and denominator (non-fraction
 * gridINs get a denominator of 1.0)
 */
public class TypeGridInEditResponse implements Serializable {

    /**
     * Flags start as a valid, unclassified response; the constructor's edits may turn
     * bValidResponse off and set classification only for a valid split.
     */
    protected boolean bFractionType = false;
    protected boolean bDecimalType = false;
    protected boolean bValidResponse = true;
    /**
     * Stays null while the response is valid; each failed check overwrites it, so the last failure
     * found wins.
     */
    protected Integer iInvalidEditCode = null;
    protected String strRawResponse;
    protected String[] strarrSplitResponse = null;
    protected String strEditedResponse = null;

    public TypeGridInEditResponse(String response) throws ItemScoringException {
        strRawResponse = response;
        //cleaning and splitting are done inside buildEditedResponse
        strEditedResponse = buildEditedResponse();

    }

    /**
     * returns true if the original response contained a "/" after edits and
     * removing blanks/spaces
     */
    public boolean isFraction() {
        return bFractionType;
    }

    /**
     * returns true is the orginal response contained a "." after edits and
     * removing blanks/spaces
     */
    public boolean isDecimal() {
        return bDecimalType;
    }

    /**
     * returns true if there were no format failures in attempting to parse or
     * split the response
     */
    public boolean isValidResponse() {
        return bValidResponse;
    }

    public Integer getInvalidEditCode() {
        return iInvalidEditCode;
    }

    public String getRawResponse() {
        return strRawResponse;
    }

    public String getEditedResponse() {
        return strEditedResponse;
    }

    /**
     * If the response is parsed correctly then numerator is a double value,
     * otherwise the object value is null
     */
    public Double getNumerator() {
        if (bValidResponse) {
            // Only safe because a valid response always has strarrSplitResponse set by the
            // constructor.
            return new Double(strarrSplitResponse[0]);
        } else {
            return null;
        }
    }

    /**
     * If the response is parsed correctly then denominator is a double value,
     * otherwise the object value is null
     */
    public Double getDenominator() {
        if (bValidResponse) {
            if (bFractionType) {
                // Index 1 exists only when the split produced more than one part, which is what
                // sets bFractionType.
                return new Double(strarrSplitResponse[1]);

            } else {
                return new Double(1.0);
            }
        } else {
            return null;
        }
    }

    /**
     * Checks that every slash separated part of the key parses as a number,
     * contains a numeral and at most one decimal point, and that every
     * denominator is neither zero nor signed. Failures also set the invalid
     * response flag and edit code.
     */
    public boolean validateKeySet(String keySet) {
        if (keySet == null) {
            return false;
        }
        // String.split drops trailing empty parts, so "3/" yields just "3" and passes as a whole
        // number.
        String[] key = keySet.split("/");
        for (int i = 0; i < key.length; i++) {
            if (!isParsable(key[i])) {
                return false;
            } else {
                if (isMalformed(key[i])) { //checks for missing numerals and multiple decimal points
                    return false;
                }
            }
            // Part 0 is the numerator; every later part is a denominator and must be nonzero and
            // unsigned.
            if (i > 0) {
                // isInvalidDenominator returns true when the denominator is acceptable, so a false
                // result means rejection.
                if (!isInvalidDenominator(key[i])) {
                    return false;
                }
            }
        }
        return true;
    }

    /**
     * Cleans up the raw response and attempts to split out and edit the
     * numerator and denominator. Sets In/Val flags, set scoring reporting edit
     * codes
     */
    private String buildEditedResponse() {
        // Cleaning must run first: splitting a response still holding spaces, "?" or "*" would
        // make Double parsing fail.
        StringBuffer regularEdit = cleanResponse(strRawResponse);

        //If cleanResponse fails, we should not attempt to split the numerator
        //and denominator. Return the regular edit response with its edit code.
        if (!bValidResponse) {
            return regularEdit.toString();
        }
        strarrSplitResponse = extractAndValidateNumeratorAndDenominators(regularEdit.toString());
        //extract function may report some post clean edit codes
        if (!isSplitResponseLengthValid(strarrSplitResponse.length)) { //can't have more than two parts
            bValidResponse = false;
            iInvalidEditCode = new Integer(-67);
            return regularEdit.toString();
        } else if (!bValidResponse) {
            return regularEdit.toString();
        }
        classifySplit(strarrSplitResponse);
        return regularEdit.toString();
    }

    protected boolean isSplitResponseLengthValid(int splLen) {
        // Subclasses may override this to accept any number of parts.
        if (splLen > 2) {

            return false;
        }
        return true;
    }

    /**
     * Cleans a raw response of spaces and removes "?" and "*". When "?" or
     * "*" are found, or the response is empty, blank or a lone sign,
     * bValidResponse is set to false and the edit is flagged in
     * iInvalidEditCode
     */
    private StringBuffer cleanResponse(String response) {
        StringBuffer clean = new StringBuffer(response);
        boolean doOnceIllegalFlag = false;
        // An empty response gets -67 here, but the blank check below replaces that with edit code
        // 2.
        if (clean.length() == 0) {
            bValidResponse = false;
            iInvalidEditCode = new Integer(-67);
        }
        for (int i = 0; i < clean.length(); i++) {
            if ((clean.charAt(i) == '*') || (clean.charAt(i) == '?')) {
                clean.deleteCharAt(i);
                // After deleteCharAt the next character shifts into index i, so i is stepped back
                // to examine it.
                i--;
                if (!doOnceIllegalFlag) {
                    doOnceIllegalFlag = true;
                }
            } else if (clean.charAt(i) == ' ') {
                clean.deleteCharAt(i);
                i--;
            }
            //default case unchanged
        }
        if (doOnceIllegalFlag) {
            bValidResponse = false;
            iInvalidEditCode = new Integer(-68);
        }
        // A response that cleaned down to nothing becomes a single space so the edited response is
        // never empty; 2 marks it blank.
        if (clean.length() == 0) {
            clean.append(" ");
            bValidResponse = false;
            iInvalidEditCode = new Integer(2);
        } else if (isLoneSign(clean.toString())) {
            // A lone "+" or "-" cannot parse as a number and gets -67; a blank keeps edit code 2.
            bValidResponse = false;
            iInvalidEditCode = new Integer(-67);
        }
        return clean;
    }

    /**
     * checks for a lone sign or a lone space
     */
    private boolean isLoneSign(String response) {

        if ((response.length() == 1)
                && (containsSign(response) || (response.charAt(0) == ' '))) {
            return true;
        }
        return false;
    }

    private boolean isParsable(String response) {

        try {
            // Double parsing accepts forms such as "1e3" or "NaN", so isMalformed is also needed
            // to require digits.
            new Double(response);
            return true;
        } catch (NumberFormatException e) {
            bValidResponse = false;
            iInvalidEditCode = new Integer(-67);
            return false;
        }
    }

    private boolean isZero(String value) {
        if ((new Double(value)).doubleValue() == 0.0) {
            return true;
        }
        return false;
    }

    /**
     * this check requires at least one numeral and accepts only 0 or 1
     * instances of "."
     */
    private boolean isMalformed(String value) {
        int numCount = 0;
        int decCount = 0;
        for (int i = 0; i < value.length(); i++) {
            if ((value.charAt(i) >= '0') && (value.charAt(i) <= '9')) {
                numCount++;
            }
            if (value.charAt(i) == '.') {
                decCount++;
            }
        }
        // "." alone has no numeral, and "1.2.3" has two points; both count as malformed.
        if ((numCount == 0) || (decCount > 1)) {
            return true;
        }
        return false;
    }

    private boolean containsSign(String value) {
        // A sign anywhere in the value counts, not only a leading one.
        if (value.indexOf("+") < 0) {
            if (value.indexOf("-") < 0) {
                return false;
            }
        }
        return true;
    }

    private boolean isInvalidDenominator(String value) {
        if (isZero(value)) {
            bValidResponse = false;
            iInvalidEditCode = new Integer(-65);
            return false;
        }
        if (containsSign(value)) {
            bValidResponse = false;
            iInvalidEditCode = new Integer(-67);
            return false;
        }
        return true;

    }

    /**
     * Determines if the given response contains a fraction or a decimal number
     * by looking for "/" or "."
     */
    private void classifySplit(String[] split) {

        // A fraction may also hold "."; it is classified only as a fraction, never also as a
        // decimal.
        if (split.length > 1) {
            bFractionType = true;
        } else if (split[0].indexOf(".") >= 0) {
            bDecimalType = true;
        }
        return;
    }

    protected String[] extractAndValidateNumeratorAndDenominators(String edited) {
        String[] dividedResponse = edited.split("/");
        //extract numerator and denominator
        //ignore extra '/' response case
        //but, flag bad values
        boolean dummyDoubleEx = false; // used to flag an unparsable or malformed part
        for (int i = 0; i < dividedResponse.length; i++) {
            if (!isParsable(dividedResponse[i])) {
                dummyDoubleEx = true;
                // Stopping at the first bad part keeps the earliest failure; later denominators
                // are not checked.
                break; //on first bad number
            }
            if (isMalformed(dividedResponse[i])) {
                dummyDoubleEx = true;
                break;
            }
            if (i > 0) {
                if (!isInvalidDenominator(dividedResponse[i])) {
                    // The denominator check already set its own edit code (-65 or -67), so
                    // returning here keeps it from being overwritten.
                    return dividedResponse;
                }
            }
        }
        if (dummyDoubleEx) {
            bValidResponse = false;
            iInvalidEditCode = new Integer(-67);
        }
        return dividedResponse;
    }
}
