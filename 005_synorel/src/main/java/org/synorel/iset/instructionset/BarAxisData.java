package org.synorel.iset.instructionset;

import java.awt.Color;
import java.util.Vector;

/**
 *
 * This class incorporates the Bar Axis common features
 *
 */
public class BarAxisData extends InstructionBase
{
    private int nBarSpacing;
    private int nBarWidth;
    private int nBarOrientation;
    private int nBarLabelJustification;

    public BarAxisData(int n_id, Vector   ar_vInstructionData,
                       int    n_BarSpacing, int    n_BarWidth,
                       int    nBarOrientation,
                       int    n_BarLabelJustification,
                       String str_instruction)
    {
        super(n_id, ar_vInstructionData, str_instruction);

        nBarSpacing = n_BarSpacing;
        nBarWidth = n_BarWidth;
        this.nBarOrientation = nBarOrientation;
        nBarLabelJustification = n_BarLabelJustification;
    }

    /**
     * Alias kept so an axis reads bar spacing through the generic unit-spacing name.
     */
    public int getUnitSpacing()
    { return getBarSpacing(); }

    public int getBarSpacing()
    { return nBarSpacing; }

    public int getBarWidth()
    { return nBarWidth; }

    public int getBarOrientation()
    { return nBarOrientation; }

    public int getLabelOrientation()
    { return nBarLabelJustification; }

    /**
     * @return Line type.
     */
    public int getLineType()
    { return 13008; }

    /**
     * @return True if the axis should have a starting arrow.
     */
    public boolean hasStartArrow()
    { return false; }

    /**
     * @return The line thickness of the axis.
     */
    public int getLineThickness()
    {
        return 1;
    }

    /**
     * @return True if the axis should have a ending arrow.
     */
    public boolean hasEndArrow()
    { return false; }


    /**
     * @return Number of units to be mapped against this axis.
     */
    public int getNumberofUnits()
    { return getInstructionData().size(); }

    /**
     * @return Length of the line in pixels, -1 if undefined.
     */
    public int getLineLength()
    {
        // Always -1, meaning the length is left for the caller to compute.
        return -1;
    }

    /**
     * @return The line color.
     */
    public Color getLineColor()
    {
        // Always null; callers must supply their own default color.
        return null;
    }

    /**
     * Compares the superclass state first, then the bar axis fields.
     */
    @Override
    public boolean equals(Object o)
    {
        if ( this == o )
        {
            return true;
        }

        if ( !(o instanceof BarAxisData) )
        {
            return false;
        }

        if ( !super.equals(o) )
        {
            return false;
        }

        BarAxisData other = (BarAxisData) o;

        // Fixed-value accessors such as line type are not compared because they never vary between
        // instances.
        if ( nBarLabelJustification != other.nBarLabelJustification )
        {
            return false;
        }
        if ( nBarOrientation != other.nBarOrientation )
        {
            return false;
        }
        if ( nBarSpacing != other.nBarSpacing )
        {
            return false;
        }
        if ( nBarWidth != other.nBarWidth )
        {
            return false;
        }
        return true;
    }

    @Override
    public int hashCode()
    {
        return 31 * (31 * (31 * (31 * super.hashCode() + nBarSpacing) + nBarWidth) + nBarOrientation) + nBarLabelJustification;
    }
}
