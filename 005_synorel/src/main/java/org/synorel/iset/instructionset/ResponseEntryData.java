/*
 * Holds the settings for one response entry line. Colours, font, bold flag, margins and border go
 * to InstructionBoxBase, while this class keeps a character count and a numeric identifier. Both
 * are compared in equals and mixed into hashCode.
 */
package org.synorel.iset.instructionset;

import java.awt.Color;
import java.util.Vector;

/**
 * Contains all of the Response Entry data, which is needed for the response entry line instruction
 */

public class ResponseEntryData extends InstructionBoxBase
{

// Members
    private int numberOfChars;
    private int nNumericID;

    public ResponseEntryData(int instructionId, Vector items,
                             Color backColor, Color foreColor, ItemFont font, boolean bBold,
                             int nLeftMargin, int nRightMargin, Color borderColor, int numberOfChars, int nNumericID)
    {
        // The last argument to the base constructor is null here, so what that parameter means is
        // decided by InstructionBoxBase.
        super(instructionId, items, backColor, foreColor, font, bBold, nLeftMargin, nRightMargin, borderColor, null);
        this.numberOfChars = numberOfChars;
        this.nNumericID = nNumericID;
    }

    public int getNumberOfChars()
    {
        return numberOfChars;
    }

    public int getNumericID()
    {
        return nNumericID;
    }

    public boolean equals(Object o)
    {
        if (this == o) return true;
        if (!(o instanceof ResponseEntryData)) return false;
        if (!super.equals(o)) return false;

        final ResponseEntryData data = (ResponseEntryData) o;

        if (nNumericID != data.nNumericID) return false;
        if (numberOfChars != data.numberOfChars) return false;

        return true;
    }

    public int hashCode()
    {
        // With a base hash of 1, nNumericID 2 and numberOfChars 10, the result is (31 + 2) * 31 +
        // 10 = 1033.
        return (31 * super.hashCode() + nNumericID) * 31 + numberOfChars;
    }
}
