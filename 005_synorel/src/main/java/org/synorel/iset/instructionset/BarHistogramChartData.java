/*
 * Holds the layout and drawing settings of a bar chart held in an instruction box. These are an
 * optional GraphicData, a bar orientation code, the axis line thickness, and the type, thickness
 * and color of a reference line. The box values are passed through to InstructionBox, and the
 * chart values are kept here. Orientation is tested against two fixed codes. equals adds every own
 * field to the superclass comparison, while hashCode adds only the orientation and the axis
 * thickness.
 */
package org.synorel.iset.instructionset;

import java.awt.Color;
import java.util.Vector;

/**
 * This class incorporates the common attributes of a Bar chart
 */
public class BarHistogramChartData extends InstructionBox
{
    /**
     * This field is optional. hasGraphicIndicator reports whether one was given, and equals treats
     * two nulls as matching.
     */
    private GraphicData graphicData;

    /**
     * isVerticalBarOrientation tests this value against 13006 and isHorizontalBarOrientation tests
     * it against 13007. Any other value makes both methods return false.
     */
    private int nBarOrientation;
    private int nAxisLineThickness;

    /**
     * The reference line type, thickness and color are only stored and returned. They are also
     * compared in equals but left out of the hash.
     */
    private int nRefLineType;
    private int nRefLineThickness;
    private Color refLineColor;

    public BarHistogramChartData(int n_id,
                                 Vector                               ar_vInstructionData,
                                 Color                                cl_ForeColor,
                                 Color                                cl_BackColor,
                                 ItemFont                             ift_Font, boolean                              b_Enabled, int                                  n_x0, int                                  n_y0,
                                 Color                                cl_BorderColor, int    n_Width, int    n_Height,        float                               n_MarginLeft,                            // left, right, top, and bottom margins
                                 float                               n_MarginTop, float                               n_MarginRight, float                               n_MarginBottom, boolean                              b_BorderTransparent, boolean                              b_BackgroundTransparent,
                                 boolean                              b_DropShadow,
                                 boolean                              b_BorderVisibility, float                                n_CornerRoundX, float                                n_CornerRoundY, int                                  n_MinimumWidth, int                                n_MinimumHeight,
                                 GraphicData                      gd,
                                 int                               n_BarOrientation,
                                 int                             n_AxisLineThickness,

                                 int                             n_RefLineType, int                              n_RefLineThickness,
                                 Color                                cl_RefLineColor,
                                 String                               str_instruction)
    {
        super(n_id, ar_vInstructionData, cl_ForeColor, cl_BackColor,
              ift_Font, b_Enabled, n_x0, n_y0, cl_BorderColor,
              n_Width, n_Height, n_MarginLeft, n_MarginTop, n_MarginRight, n_MarginBottom,
              b_BorderTransparent, b_BackgroundTransparent, b_DropShadow, b_BorderVisibility,
              n_CornerRoundX, n_CornerRoundY, n_MinimumWidth, n_MinimumHeight, str_instruction);

        // The GraphicData reference is stored as given, so changes made to that object are seen
        // through getGraphicData.
        graphicData = gd;
        nBarOrientation = n_BarOrientation;
        nAxisLineThickness = n_AxisLineThickness;
        nRefLineType = n_RefLineType;
        nRefLineThickness = n_RefLineThickness;
        refLineColor = cl_RefLineColor;
    }

    public int getRefLineType()
    { return nRefLineType; }

    public int getRefLineThickness()
    { return nRefLineThickness; }

    public Color getRefLineColor()
    { return refLineColor; }

    public int getAxisLineThickness()
    {   return nAxisLineThickness; }

    public boolean hasGraphicIndicator()
    {   return (graphicData != null); }

    public GraphicData getGraphicData()
    {
        return graphicData;
    }

    /**
     * @return Bar orientation.
     */
    public int getBarOrientation()
    { return nBarOrientation; }

    /**
     * @return True if the histogram is oriented vertically.
     */
    public boolean isVerticalBarOrientation()
    { return (nBarOrientation == 13006); }

    /**
     * @return True if the histogram is oriented horizontally.
     */
    public boolean isHorizontalBarOrientation()
    { return (nBarOrientation == 13007); }


    @Override
    public boolean equals(Object o)
    {
        if ( this == o )
        {
            return true;
        }

        if ( !(o instanceof BarHistogramChartData) )
        {
            return false;
        }

        if ( !super.equals(o) )
        {
            return false;
        }

        BarHistogramChartData other = (BarHistogramChartData) o;

        if ( nAxisLineThickness != other.nAxisLineThickness )
        {
            return false;
        }
        if ( nBarOrientation != other.nBarOrientation )
        {
            return false;
        }
        if ( nRefLineThickness != other.nRefLineThickness )
        {
            return false;
        }
        if ( nRefLineType != other.nRefLineType )
        {
            return false;
        }
        // Both object comparisons are null-safe: a null matches only a null on the other side.
        if ( graphicData != null ? !graphicData.equals(other.graphicData) : other.graphicData != null )
        {
            return false;
        }
        if ( refLineColor != null ? !refLineColor.equals(other.refLineColor) : other.refLineColor != null )
        {
            return false;
        }
        return true;
    }

    /**
     * Orientation and axis thickness are both compared in equals, so charts that are equal hash
     * alike. For example, orientation 13006 with thickness 2 gives 31 * (31 * super.hashCode() +
     * 13006) + 2. Charts that differ only in reference line color share this hash.
     */
    @Override
    public int hashCode()
    {
        // Combines the inherited hash with the orientation and axis thickness, which equals compares.
        return 31 * ( 31 * super.hashCode() + nBarOrientation ) + nAxisLineThickness;
    }
}
