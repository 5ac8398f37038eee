/*
 * Holds the settings of a CALS-type table held in an instruction box. These are a frame type, two
 * pairs of column and row separator values read through getTgroup* and getTable*, a page-wide
 * value, a horizontal alignment, column counts, a type string, and a character offset with an
 * alignment character. The box values go to InstructionBox, and every table value is copied from
 * the constructor into its own field. equals compares all of these fields, while hashCode uses
 * only the frame type, column count and type string.
 */
package org.synorel.iset.instructionset;

import java.awt.Color;
import java.util.Vector;

/**
 *
 *  This class extends the features of InstructionBox.
 */
public class CalsTableData extends InstructionBox
{
    private int frameType;

    /**
     * The -1 starting values never survive construction, because the constructor assigns every one
     * of these four fields from its arguments. A field therefore holds -1 only if the caller
     * passes -1.
     */
    private int ntgroupColSep=-1;
    private int ntableColSep=-1;
    private int ntgroupRowSep=-1;
    private int ntableRowSep=-1;

    private int nPgWide;
    private int ntgroupAlign;
    private int nCols;
    /**
     * This count is kept only for equals; no getter returns it.
     */
    private int nColSpecs;
    /**
     * Returned by getCalsTableType. The value may be null: equals then matches only another null,
     * and hashCode counts it as 0.
     */
    private String strCalsType;
    private int    ntgroupCharOff;
    private String strtgroupAlignCharacter;

    public CalsTableData(int n_id,
                         Vector    ar_vInstructionData,
                         Color       cl_ForeColor,
                         Color       cl_BackColor,
                         ItemFont    ift_Font,
                         boolean     b_Enabled,
                         int         n_x0,
                         int         n_y0,
                         Color       cl_BorderColor,
                         int         n_Width,
                         int         n_Height,
                         float       n_MarginLeft,                // left, right, top, and bottom margins
                         float       n_MarginTop,
                         float       n_MarginRight,
                         float       n_MarginBottom,
                         boolean     b_BorderTransparent,
                         boolean     b_BackgroundTransparent,
                         boolean     b_DropShadow,
                         boolean     b_BorderVisibility,
                         float       n_CornerRoundX,
                         float       n_CornerRoundY,
                         int         n_MinimumWidth,
                         int         n_MinimumHeight,
                         String      str_Instruction,
                         int         n_frameType,

                         int        ntgroupColSep,
                         int        ntgroupRowSep,

                         int        ntableColSep,
                         int        ntableRowSep,

                         int         n_PgWide,
                         int          ntgroupAlign,
                         int           n_Cols,
                         int         n_ColSpecs,
                         String      cals_table_type,
                         int          ntgroupCharOff,
                         String       strtgroupAlignCharacter
                        )
    {
        super(n_id, ar_vInstructionData, cl_ForeColor, cl_BackColor,
              ift_Font, b_Enabled, n_x0, n_y0, cl_BorderColor,
              n_Width, n_Height, n_MarginLeft, n_MarginTop, n_MarginRight, n_MarginBottom,
              b_BorderTransparent, b_BackgroundTransparent, b_DropShadow,
              b_BorderVisibility , n_CornerRoundX, n_CornerRoundY,
              n_MinimumWidth, n_MinimumHeight, str_Instruction);

        // The assignments are independent of each other, so their order does not matter. Each
        // field is taken from the argument of the same name, including the separators passed in
        // tgroup-then-table order.
        frameType   = n_frameType;

        this.ntgroupColSep  =  ntgroupColSep;
        this.ntgroupRowSep  =  ntgroupRowSep;
        nPgWide     = n_PgWide;

        this.ntableColSep = ntableColSep;
        this.ntableRowSep = ntableRowSep;

        this.ntgroupAlign  = ntgroupAlign;
        nCols       = n_Cols;
        nColSpecs   = n_ColSpecs;
        strCalsType = cals_table_type;
        this.ntgroupCharOff  = ntgroupCharOff;
        this.strtgroupAlignCharacter = strtgroupAlignCharacter;
    }

// General info for CALS
    public String getCalsTableType()
    { return strCalsType; }

    public int getTgroupColSep()
    { return ntgroupColSep; }
    public int getTgroupRowSep()
    { return ntgroupRowSep; }
    public int getTableRowSep()
    { return ntableRowSep; }
    public int getTableColSep()
    { return ntableColSep; }

    public int getPgWide()
    { return nPgWide; }
    public int getTgroupHorzAlignment()
    { return ntgroupAlign; }

    public int getNumberofCols()
    { return nCols; }
    public int getFrameType()
    { return frameType; }

    public int getNtgroupCharOff()
    { return ntgroupCharOff; }
    public String getStrtgroupAlignCharacter()
    { return strtgroupAlignCharacter; }

    @Override
    public boolean equals(Object o)
    {
        if ( this == o )
        {
            return true;
        }

        if ( !(o instanceof CalsTableData) )
        {
            return false;
        }

        if ( !super.equals(o) )
        {
            return false;
        }

        CalsTableData other = (CalsTableData) o;

        if ( frameType != other.frameType )
        {
            return false;
        }
        if ( ntgroupColSep != other.ntgroupColSep )
        {
            return false;
        }
        if ( ntableColSep != other.ntableColSep )
        {
            return false;
        }
        if ( ntgroupRowSep != other.ntgroupRowSep )
        {
            return false;
        }
        if ( ntableRowSep != other.ntableRowSep )
        {
            return false;
        }
        if ( nPgWide != other.nPgWide )
        {
            return false;
        }
        if ( ntgroupAlign != other.ntgroupAlign )
        {
            return false;
        }
        if ( nCols != other.nCols )
        {
            return false;
        }
        if ( nColSpecs != other.nColSpecs )
        {
            return false;
        }
        // The two string comparisons are null-safe and use String.equals, so the match is exact
        // and case-sensitive.
        if ( strCalsType != null ? !strCalsType.equals(other.strCalsType) : other.strCalsType != null )
        {
            return false;
        }
        if ( ntgroupCharOff != other.ntgroupCharOff )
        {
            return false;
        }
        if ( strtgroupAlignCharacter != null ? !strtgroupAlignCharacter.equals(other.strtgroupAlignCharacter) : other.strtgroupAlignCharacter != null )
        {
            return false;
        }
        return true;
    }

    /**
     * All three fields used here are compared in equals, so tables that are equal hash alike. For
     * example, frame type 1, 3 columns and a null type give 31 * (31 * (31 * super.hashCode() + 1)
     * + 3) + 0.
     */
    @Override
    public int hashCode()
    {
        // Built from fields that equals compares.
        return 31 * (31 * (31 * super.hashCode() + frameType) + nCols) + (strCalsType != null ? strCalsType.hashCode() : 0);
    }
}
