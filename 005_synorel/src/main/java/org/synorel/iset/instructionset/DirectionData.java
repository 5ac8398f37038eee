/*
 * Extends SubPane with two flags, bottom-direction and included, that are set once in the
 * constructor and read through getters. Every other constructor argument passes unchanged to
 * SubPane. Equality and hash both add the two flags to the inherited ones.
 */
package org.synorel.iset.instructionset;

import java.awt.Color;
import java.util.Vector;

public class DirectionData extends SubPane
{
    private boolean bBottomDirection;
    private boolean bIncluded;

    public DirectionData(int nId, Vector vChildren, Color foreColor, Color backColor, ItemFont font, boolean bVisible, int nHAlignment, int nVAlignment, Color borderColor, int width, int height, float leftMargin, float rightMargin, float topMargin, float bottomMargin, boolean bBackgroundSet, boolean bTabStopCharsSet, boolean bName, boolean bReadOnly, float fHeaderRowCount,
            float fIndentLevel, int nRowCount, int nColumnCount, int nSequence, int nLevel, boolean bOption1, boolean bOption2, int nOrder, boolean bReady, boolean bRequired, boolean bBottomDirection, boolean bIncluded, int nMaxChars, String name)
    {
        // bBottomDirection and bIncluded sit between bRequired and nMaxChars in this signature but
        // are not forwarded, so nMaxChars moves up next to bRequired in the super call.
        super(nId, vChildren, foreColor, backColor, font, bVisible, nHAlignment, nVAlignment, borderColor, width, height, leftMargin, rightMargin, topMargin, bottomMargin, bBackgroundSet, bTabStopCharsSet, bName, bReadOnly, fHeaderRowCount, fIndentLevel, nRowCount, nColumnCount, nSequence, nLevel, bOption1, bOption2, nOrder, bReady, bRequired, nMaxChars, name);
        this.bBottomDirection = bBottomDirection;
        this.bIncluded = bIncluded;
    }

    public boolean isBottomDirection()
    {
        return bBottomDirection;
    }

    public boolean isIncluded()
    {
        return bIncluded;
    }

    public boolean equals(Object obj)
    {
        if (this == obj)
            return true;

        if (!(obj instanceof DirectionData))
            return false;

        if (!super.equals(obj))
            return false;

        DirectionData bi = (DirectionData) obj;
        // Checked only after the inherited comparison passes, so the superclass decides first.
        if (bBottomDirection != bi.bBottomDirection)
            return false;
        if (bIncluded != bi.bIncluded)
            return false;

        return true;
    }
    /**
     * Adds the two flags to the parent's hash, as equals adds them to the parent's equality.
     */
    public int hashCode()
    {
        // Example: an inherited hash of 1 with bBottomDirection true and bIncluded false gives 31
        // * (31 + 1) + 0 = 992.
        return 31 * (31 * super.hashCode() + (bBottomDirection ? 1 : 0)) + (bIncluded ? 1 : 0);
    }
}
