/*
 * Describes a fraction entry box: the InstructionBoxBase layout plus a digit count and flags for
 * comma insertion and a sign. All three are fixed at construction and read through getters, and
 * equals requires the superclass state and all three values to match.
 */
package org.synorel.iset.instructionset;

import java.awt.Color;
import java.util.Vector;

public class FractionEntryData extends InstructionBoxBase {
    private int numberOfDigits;
    private boolean bCommasInserted;
    private boolean bSignedFlag;

    public FractionEntryData(int nNumericID, Vector vtChildren, Color foreColor,
                             Color backColor, ItemFont fontTitle, boolean bVisible, int nLeft,
                             int nTop, Color borderColor, int numberOfDigits,
                             boolean bCommasInserted, boolean bSignedFlag, String strCaption) {

        super(nNumericID, vtChildren, foreColor, backColor, fontTitle, bVisible,
                nLeft, nTop, borderColor, strCaption);

        // No range check is made, so zero or negative digit counts are stored as given.
        this.numberOfDigits = numberOfDigits;

        this.bCommasInserted = bCommasInserted;

        this.bSignedFlag = bSignedFlag;
    }

    public int getNumberOfDigits() {
        return numberOfDigits;
    }

    public boolean getSignedFlag() {
        return bSignedFlag;
    }

    public boolean getCommasInserted() {
        return bCommasInserted;
    }

    public boolean equals(Object o) {
        if (this == o) return true;
        if (!(o instanceof FractionEntryData)) return false;
        if (!super.equals(o)) return false;

        final FractionEntryData fractionEntryData = (FractionEntryData) o;

        if (bCommasInserted != fractionEntryData.bCommasInserted) return false;
        if (bSignedFlag != fractionEntryData.bSignedFlag) return false;
        if (numberOfDigits != fractionEntryData.numberOfDigits) return false;

        return true;
    }

    public int hashCode() {
        // The inherited hash combined with the fields equals compares.
        int h = 31 * super.hashCode() + numberOfDigits;
        // Each boolean adds 1 or 0 per step. Example: superclass hash 1, 4 digits, commas on and
        // unsigned give h = 31 + 4 = 35, then 31 * 35 + 1 = 1086, and the result 31 * 1086 + 0 =
        // 33666.
        h = 31 * h + (bCommasInserted ? 1 : 0);
        return 31 * h + (bSignedFlag ? 1 : 0);
    }
}
