/*
 * Holds one choice of an instruction box and remembers the fore colour, back colour and font it
 * was built with, plus an optional baseline value. reset() uses the remembered colours to undo
 * later colour changes made through the inherited setters. setFont does nothing, so callers cannot
 * change the font this way. Equality extends the inherited comparison with the remembered values
 * and the baseline.
 */
package org.synorel.iset.instructionset;

import java.awt.Color;
import java.awt.Font;
import java.util.Vector;

public class Choice extends InstructionBox
{
    private Color origForeColor;
    private Color origBackColor;
    private ItemFont origFont;
    /**
     * Stays 0 when the constructor without a baseline is used, so getBaseLine then returns 0.
     */
    private int nbaseLine;

    public Choice(int nid, Vector vChildren, Color ForeColor, Color BackColor, ItemFont font, boolean bVisible, int nHAlignment, int nVAlignment, Color borderColor, int width, int height, float leftMargin, float rightMargin, float topMargin, float bottomMargin, boolean bBackgroundSet, boolean bTabStopCharsSet, boolean bName /*Name*/, boolean bReadOnly, float fHeaderRowCount /*HeaderRowCount*/, float fIndentLevel /*IndentLevel*/, int nRowCount, int nColumnCount, String name)
    {
        super(nid, vChildren, ForeColor, BackColor, font, bVisible, nHAlignment, nVAlignment, borderColor, width, height, leftMargin, rightMargin, topMargin, bottomMargin, bBackgroundSet, bTabStopCharsSet, bName, bReadOnly, fHeaderRowCount, fIndentLevel, nRowCount, nColumnCount, name);
        // These private copies are separate from whatever the superclass keeps, so later
        // setBackColor or setForeColor calls cannot change them, and reset() can restore them.
        origBackColor = BackColor;
        origForeColor = ForeColor;
        origFont = font;
    }

    public Choice(int nid, Vector vChildren, Color ForeColor, Color BackColor, ItemFont font, boolean bVisible, int nHAlignment, int nVAlignment, Color borderColor, int width, int height, float leftMargin, float rightMargin, float topMargin, float bottomMargin, boolean bBackgroundSet, boolean bTabStopCharsSet, boolean bName /*Name*/, boolean bReadOnly, float fHeaderRowCount /*HeaderRowCount*/, float fIndentLevel /*IndentLevel*/, int nRowCount, int nColumnCount, String name,int baseline)
    {
        super(nid, vChildren, ForeColor, BackColor, font, bVisible, nHAlignment, nVAlignment, borderColor, width, height, leftMargin, rightMargin, topMargin, bottomMargin, bBackgroundSet, bTabStopCharsSet, bName, bReadOnly, fHeaderRowCount, fIndentLevel, nRowCount, nColumnCount, name);
        origBackColor = BackColor;
        origForeColor = ForeColor;
        origFont = font;
        this.nbaseLine=baseline;
    }

    /**
     * Empty override: any Font, null included, is accepted and discarded without calling the
     * superclass.
     */
    public void setFont(Font font)
    {
        // Font changes are ignored for choices.
    }
    /**
     * Passes the two colours saved in the constructor back through the inherited setters; repeated
     * calls give the same result.
     */
    public void reset()
    {
        setBackColor(origBackColor);
        setForeColor(origForeColor);

    }
    public int getBaseLine()
    {
      return nbaseLine;
    }
    
    /**
     * Equal only when the inherited comparison holds and the saved back colour, font, fore colour
     * and baseline all match; each object field is compared null-safely, with two nulls counting
     * as equal.
     */
    public boolean equals(Object obj)
    {
        if (this == obj)
            return true;

        if (!(obj instanceof Choice))
            return false;

        if (!super.equals(obj))
            return false;

        Choice bi = (Choice) obj;
        
        // Deal with nulls...
        if (origBackColor != null)
        {
            if (!origBackColor.equals(bi.origBackColor))
                return false;
        }
        else
        {
            if (bi.origBackColor != null)
                return false;
        }
        if (origFont != null)
        {
            if (!origFont.equals(bi.origFont))
                return false;
        }
        else
        {
            if (bi.origFont != null)
                return false;
        }
        if (origForeColor != null)
        {
            if (!origForeColor.equals(bi.origForeColor))
                return false;
        }
        else
        {
            if (bi.origForeColor != null)
                return false;
        }
        // A choice built without a baseline holds 0 here, so it equals one built with baseline 0
        // if everything else matches.
        if (nbaseLine != bi.nbaseLine)
            return false;

        return true;
    }
    /**
     * Combines the inherited hash with the baseline and the original fore colour, which equals()
     * also compares, so equal choices share a hash.
     */
    public int hashCode()
    {
        // Example: an inherited hash of 2 and a baseline of 5 give h = 67; with a null fore colour
        // the result is 31 * 67 = 2077.
        int h = 31 * super.hashCode() + nbaseLine;
        return 31 * h + (origForeColor != null ? origForeColor.hashCode() : 0);
    }
}
