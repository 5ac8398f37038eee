/*
 * Describes one histogram bar as instruction data: a movable flag, a numeric ID, key and bar
 * sizes, and fill and outline colors. The bar line thickness is fixed at 1. isPreselected and
 * isSelectable are both derived from the movable flag and always return opposite values. equals
 * extends the superclass comparison with every own field, while hashCode mixes in only the numeric
 * ID.
 */
package org.synorel.iset.instructionset;

import java.awt.Color;
import java.util.Vector;

/**
 *
 * This class incorporates the common features of a Histogram bar.
 *
 */
public class BarData extends InstructionBase
{
    /**
     * A movable bar reports itself as selectable, and a fixed bar reports itself as preselected.
     */
    private boolean bMoveable;
    private int nNumericID;

    private int    nKeySize;
    private int    nBarSize;
    /**
     * Either color may be null; equals treats two nulls as matching.
     */
    private Color  fillColor;
    private Color  outlineColor;

    public BarData(int  n_id,
                   Vector                ar_vInstructionData,
                   boolean                b_Moveable, int                    n_NumericID,
                   int    n_nKeySize, int    n_nBarSize,
                   Color                  cl_FillColor, Color                  cl_outlineColor, String                 str_instruction)
    {
        super (n_id, ar_vInstructionData, str_instruction);

        bMoveable = b_Moveable;
        nNumericID = n_NumericID;
        nKeySize = n_nKeySize;
        nBarSize = n_nBarSize;
        fillColor = cl_FillColor;
        outlineColor = cl_outlineColor;

    }

    public int getNumericIdentifier()
    { return nNumericID; }

    public boolean isPreselected()
    { return !bMoveable; }

    public boolean isSelectable()
    { return bMoveable; }

    public int getKeySize()
    { return nKeySize; }

    public int getBarSize()
    { return nBarSize; }

    public Color getFillColor()
    { return fillColor; }

    public Color getOutlineColor()
    { return outlineColor; }

    /**
     * @return The line thickness of the Bar (height).
     */
    public int getBarLineThickness()
    { return 1; }

    @Override
    public boolean equals(Object o)
    {
        if ( this == o )
        {
            return true;
        }

        if ( !(o instanceof BarData) )
        {
            return false;
        }

        if ( !super.equals(o) )
        {
            return false;
        }

        BarData other = (BarData) o;

        if ( bMoveable != other.bMoveable )
        {
            return false;
        }
        if ( nBarSize != other.nBarSize )
        {
            return false;
        }
        if ( nKeySize != other.nKeySize )
        {
            return false;
        }
        if ( nNumericID != other.nNumericID )
        {
            return false;
        }
        if ( fillColor != null ? !fillColor.equals(other.fillColor) : other.fillColor != null )
        {
            return false;
        }
        if ( outlineColor != null ? !outlineColor.equals(other.outlineColor) : other.outlineColor != null )
        {
            return false;
        }
        return true;
    }

    /**
     * The hash uses only the numeric ID, which equals also checks, so bars that are equal hash
     * alike. For example, two bars with ID 5 that differ only in fill color share a hash but are
     * not equal.
     */
    @Override
    public int hashCode()
    {
        // Derived from fields that equals compares.
        return 31 * super.hashCode() + nNumericID;
    }
}
