/*
 * Describes one column of a table: number, name, width string, horizontal alignment, alignment
 * character, column and row separator values and character offset, all fixed at construction on
 * top of the InstructionBox styling. This class adds getters only, no setters. Equality extends
 * the inherited test with most column fields, and hashing adds only the column number.
 */
package org.synorel.iset.instructionset;

import java.awt.Color;
import java.util.Vector;

public class TableColumnsData extends InstructionBox
{
    private int nColNumber;
    private String strColName;
    private String strColWidth = "1*";
    private int nColAlign;
    private String strAlignCharacter;
    private int nColSep = -1;
    private int nRowSep = -1;
    private int nCharOff;

    /**
     * Stores each column argument as given; null names, widths or alignment characters are
     * allowed, and equals handles them.
     */
    public TableColumnsData( int id, Vector items, Color backgroundColor, Color borderColor, 
                             ItemFont font, boolean bEnabled, int nTopSpacing, 
                             int nBottomSpacing, Color textColor, int nLeftPadding, 
                             int nRightPadding, float fSpaceBefore, float fSpaceAfter, 
                             float fLeftIndent, float fRightIndent, boolean bBold, 
                             boolean bItalic, boolean bUnderline, boolean bCentered, 
                             float fMinHeight, float fMaxHeight, int nAlignment, 
                             int nBorderStyle, String sName, int nColNumber, 
                             String strColName, String strColWidth, int nColAlign, 
                             String strAlignCharacter, int nColSep, int nRowSep,
                             int nCharOff )
    {
        super( id, items, backgroundColor, borderColor, font, bEnabled, nTopSpacing, 
               nBottomSpacing, textColor, nLeftPadding, nRightPadding, fSpaceBefore, 
               fSpaceAfter, fLeftIndent, fRightIndent, bBold, bItalic, bUnderline, 
               bCentered, fMinHeight, fMaxHeight, nAlignment, nBorderStyle, sName );

        this.nColNumber = nColNumber;
        this.strColName = strColName;
        this.strColWidth = strColWidth;
        this.nColAlign = nColAlign;
        this.strAlignCharacter = strAlignCharacter;
        this.nColSep = nColSep;
        this.nRowSep = nRowSep;
        this.nCharOff = nCharOff;
    }
    
    /**
     * Checks same reference, type and InstructionBox equality, then column number, name, width,
     * alignment character, both separators and character offset; strings are compared null-safely,
     * so two null names match but null and "a" do not. Horizontal alignment is not part of the
     * test.
     */
    public boolean equals(Object o)
    {
    	if(this == o)
    	{
    		return true;
    	}
        if(!(o instanceof TableColumnsData))
        {
            return false;
        }
        if(!super.equals(o))
        {
            return false;
        }
        TableColumnsData tableColumnsData = (TableColumnsData)o;
        if(nColNumber != tableColumnsData.nColNumber)
        {
            return false;
        }
        if(strColName != null ? !strColName.equals(tableColumnsData.strColName) : tableColumnsData.strColName != null)
        {
            return false;
        }
        if(strColWidth != null ? !strColWidth.equals(tableColumnsData.strColWidth) : tableColumnsData.strColWidth != null)
        {
            return false;
        }
        if(strAlignCharacter != null ? !strAlignCharacter.equals(tableColumnsData.strAlignCharacter) : tableColumnsData.strAlignCharacter != null)
        {
            return false;
        }
        
        if(nColSep != tableColumnsData.nColSep)
        {
            return false;
        }
                
        if(nRowSep != tableColumnsData.nRowSep)
        {
            return false;
        }
        
        if(nCharOff != tableColumnsData.nCharOff)
        {
            return false;
        }               
        return true;
    }

    public int getColNumber()
    {
        return nColNumber;
    }

    public String getColumnName()
    {
        return strColName;
    }

    public String getColumnWidth()
    {
        return strColWidth;
    }

    public int getColumnHorzAlignment()
    {
        return nColAlign;
    }

    public int getColumnRowSep()
    {
        return nRowSep;
    }

    public int getColumnSep()
    {
        return nColSep;
    }

    public String getAlignCharacter()
    {
        return strAlignCharacter;
    }
    
    public int getCharOff(){
    	return nCharOff;
    }

    /**
     * Only the column number is added to the inherited hash, which keeps equal objects hashing
     * alike because equals requires both to match; e.g. an inherited hash of 10 and column 3 give
     * 31*10+3 = 313.
     */
    public int hashCode()
    {
        return 31 * super.hashCode() + nColNumber;
    }
}
