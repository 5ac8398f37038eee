package org.synorel.skm.itemscoring.scoring;

import org.synorel.skm.itemscoring.ItemScoringException;
import org.synorel.skm.javaUtil.Utilities;

/**
 * Grid-in response editing with its own editing and scoring rules: leading
 * zeros, leading and trailing slashes, trailing decimal points and repeated
 * slashes or decimal points are removed, and fractions are converted to
 * rounded decimals. The inheritance from TypeGridInEditResponse is only an
 * 'is a' relationship.
 *
 */
public class TypeGridInEditResponseMcGrawHill
        extends TypeGridInEditResponse {

    public TypeGridInEditResponseMcGrawHill(String response)
            throws ItemScoringException {
        // The base constructor has already run cleaning and validation; the edits below re-split
        // and re-validate the result, changing the flags it set.
        super(response);
        //use the input to create a buffer, we will play with it to fix up edits
        StringBuffer buffer = new StringBuffer(strEditedResponse);

        //delete any leading zeros that are followed by a numeral
        for (int i = 0;
                i < (buffer.length() - 1)
                && (buffer.charAt(i) == '0')
                && (buffer.charAt(i + 1) >= '0')
                && (buffer.charAt(i + 1) <= '9');
                i++) {
            // Only zeros at the very start are removed: "007" becomes "7" and "0.5" stays as it
            // is, because "." is not a numeral.
            buffer.deleteCharAt(i);
            i--;
            continue;
        }
        // Slashes are trimmed before they are collapsed, so "//3/4/" becomes "3/4".
        buffer = trimLeading(buffer, '/');
        buffer = trimTrailing(buffer, '/');
        buffer = collapseRepeats(buffer, '/');
        // A trailing "." is removed before repeats are collapsed, so "5.." becomes "5" entirely,
        // while "1..5" becomes "1.5".
        buffer = trimTrailing(buffer, '.');
        buffer = collapseRepeats(buffer, '.');

        //responses containing M or m are treated as blank
        if ((buffer.indexOf("M") >= 0) || (buffer.indexOf("m") >= 0)) {
            // Setting the response invalid here overrides anything the base class decided.
            bValidResponse = false;
            iInvalidEditCode = new Integer(2);
            strEditedResponse = new String(" ");
            return;
        }
        //split it and find out if we have two parts
        //we need to set some flags
        //extractAndValidateNumeratorAndDenominators will take care of all that
        //extract numerator and denominator
        //ignore extra '/' response case
        strarrSplitResponse = extractAndValidateNumeratorAndDenominators(buffer.toString());

        if (!bValidResponse) {
            strEditedResponse = buffer.toString();
            return;
        }
        if (strarrSplitResponse.length > 1) {
            // Parts are divided left to right: "8/2/2" gives (8/2)/2 = 2.0, rounded after each
            // step.
            double fractionVal = (new Double(strarrSplitResponse[0])).doubleValue();
            for (int i = 1; i < strarrSplitResponse.length; i++) {
                double denomDouble = (new Double(strarrSplitResponse[i])).doubleValue();
                fractionVal = Utilities.generousRounding((fractionVal
                        / denomDouble),
                        -4,
                        "10.4",
                        "dummy");
            }
            // After this the response is a single decimal string, so getDenominator returns 1.0
            // for it.
            strEditedResponse = (new Double(fractionVal)).toString();
            strarrSplitResponse = new String[1];
            strarrSplitResponse[0] = strEditedResponse;
            bFractionType = false; //this is now a decimal
            bDecimalType = true;
        } else { //we did a split and it was a decimal without a fraction
            strEditedResponse = buffer.toString();
        }

    }

    //any number of slash separated parts is allowed
    @Override
    protected boolean isSplitResponseLengthValid(int splLen) {
        return true;
    }

    //collapses each run of the symbol into a single symbol
    //let main parser take care of bad formatting
    private StringBuffer collapseRepeats(StringBuffer sb, char symbol) {
        // Stopping one short of the end keeps i + 1 inside the buffer.
        for (int i = 0; i < (sb.length() - 1); i++) {
            if ((sb.charAt(i) == symbol) && (sb.charAt(i + 1) == symbol)) {
                sb.deleteCharAt(i);
                i--;
            }
        }
        return sb;
    }

    private StringBuffer trimLeading(StringBuffer sb, char symbol) {
        for (int i = 0; i < sb.length(); i++) {
            if (sb.charAt(i) != symbol) {
                break;
            } //drop out at first non symbol
            else {
                sb.deleteCharAt(i);
                i--;
                continue;
            }
        }
        return sb;
    }

    private StringBuffer trimTrailing(StringBuffer sb, char symbol) {
        // Nothing is stepped back here, since walking right to left means a deletion never shifts
        // an unvisited character.
        for (int i = (sb.length() - 1); i >= 0; i--) {
            if (sb.charAt(i) != symbol) {
                break;
            } //drop out at first non symbol
            else {
                sb.deleteCharAt(i);
                continue;
            }
        }
        return sb;
    }
}
