/*
 * Holds a table body as an InstructionBox with one extra value, the vertical alignment for its
 * rows, which the constructor takes last and getTBodyRowsVerticalAlignment returns. Equality and
 * hashing both extend the inherited ones with that value.
 */
package org.synorel.iset.instructionset;

import java.awt.Color;
import java.util.Vector;

public class TableBodyData extends InstructionBox
{
    private int nVerticalAlign;

    public TableBodyData( int id, Vector items, Color backgroundColor, Color borderColor, 
                          ItemFont font, boolean bEnabled, int nTopSpacing, 
                          int nBottomSpacing, Color textColor, int nLeftPadding, 
                          int nRightPadding, float fSpaceBefore, float fSpaceAfter, 
                          float fLeftIndent, float fRightIndent, boolean bBold, 
                          boolean bItalic, boolean bUnderline, boolean bCentered, 
                          float fMinHeight, float fMaxHeight, int nAlignment, 
                          int nBorderStyle, String sName, int nVerticalAlign )
    {
        super( id, items, backgroundColor, borderColor, font, bEnabled, nTopSpacing, 
               nBottomSpacing, textColor, nLeftPadding, nRightPadding, fSpaceBefore, 
               fSpaceAfter, fLeftIndent, fRightIndent, bBold, bItalic, bUnderline, 
               bCentered, fMinHeight, fMaxHeight, nAlignment, nBorderStyle, sName );

        this.nVerticalAlign = nVerticalAlign;        
    }
    
    /**
     * Requires the same type, InstructionBox equality and the same vertical alignment; because the
     * type test uses instanceof, a subclass instance can pass it.
     */
    public boolean equals(Object o)
    {
    	if(this == o)
    	{
    		return true;
    	}
        if(!(o instanceof TableBodyData))
        {
            return false;
        }
        if(!super.equals(o))
        {
            return false;
        }
        TableBodyData tableBodyData = (TableBodyData)o;
        if(nVerticalAlign != tableBodyData.nVerticalAlign)
        {
            return false;
        }
        return true;
    }

    public int getTBodyRowsVerticalAlignment()
    {
        return nVerticalAlign;
    }

    /**
     * Combines the inherited hash with the vertical alignment, which equals() also compares.
     */
    public int hashCode()
    {
        // E.g. an inherited hash of 4 and alignment 1 give 31*4+1 = 125.
        return 31 * super.hashCode() + nVerticalAlign;
    }
}
