/*
 * Extends InstructionBox with line-number settings and two indent values, all fixed at
 * construction and read back through getters. The line-number data and the flag saying whether
 * line numbers are present are stored as given, so either may be set without the other. Equality
 * compares all four additions on top of the inherited comparison, while the hash uses only the two
 * indents.
 */
package org.synorel.iset.instructionset;

import java.awt.Color;
import java.util.Vector;

public class DramaticScriptData extends InstructionBox
{
    private LineNumberData lineNumberData;
    private boolean bHasLineNumbers;
    private int     nIndent;
    private int     nHangingIndent;


    public DramaticScriptData(int nId, Vector vChildren, Color foreColor, Color backColor, ItemFont font, boolean bVisible, int nHAlignment, int nVAlignment, Color borderColor, int width, int height, float leftMargin, float rightMargin, float topMargin, float bottomMargin, boolean bBackgroundSet, boolean bTabStopCharsSet, boolean bName, boolean bReadOnly, float fHeaderRowCount,
            float fIndentLevel, int nRowCount, int nColumnCount, String name, LineNumberData lineNumberData, boolean bHasLineNumbers, int nIndent, int nHangingIndent)
    {
        super(nId, vChildren, foreColor, backColor, font, bVisible, nHAlignment, nVAlignment, borderColor, width, height, leftMargin, rightMargin, topMargin, bottomMargin, bBackgroundSet, bTabStopCharsSet, bName, bReadOnly, fHeaderRowCount, fIndentLevel, nRowCount, nColumnCount, name);

        this.lineNumberData = lineNumberData;
        this.bHasLineNumbers = bHasLineNumbers;
        this.nIndent = nIndent;
        this.nHangingIndent = nHangingIndent;
    }

    /**
     * Returns the stored flag; it does not check whether getLineNumberData() is non-null.
     */
    public boolean hasLineNumbers()
    {
        return bHasLineNumbers;
    }

    public int getIndent()
    {
        return nIndent;
    }

    public int getHangingIndent()
    {
        return nHangingIndent;
    }

    public LineNumberData getLineNumberData()
    {
        return lineNumberData;
    }

    public boolean equals(Object obj)
    {
        if (this == obj)
            return true;

        if (!(obj instanceof DramaticScriptData))
            return false;

        if (!super.equals(obj))
            return false;

        DramaticScriptData bi = (DramaticScriptData) obj;
        if (bHasLineNumbers != bi.bHasLineNumbers)
            return false;
        if (nIndent != bi.nIndent)
            return false;
        if (nHangingIndent != bi.nHangingIndent)
            return false;

        // Delegates to LineNumberData.equals when present; two nulls count as equal, one null does
        // not.
        if (lineNumberData != null)
        {
            if (!lineNumberData.equals(bi.lineNumberData))
                return false;
        }
        else
        {
            if (bi.lineNumberData != null)
                return false;
        }

        return true;
    }
    /**
     * Derived from fields that equals compares, so equal objects share a hash.
     */
    public int hashCode()
    {
        // Example: an inherited hash of 1, an indent of 2 and a hanging indent of 3 give (31 + 2)
        // * 31 + 3 = 1026.
        return (31 * super.hashCode() + nIndent) * 31 + nHangingIndent;
    }
}
