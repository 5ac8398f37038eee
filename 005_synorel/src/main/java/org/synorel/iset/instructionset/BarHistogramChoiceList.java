/*
 * Holds the layout of a histogram choice list shown in an instruction box: a horizontal cell gap
 * and the share of the table width given to the left and right cells. The constructor passes the
 * box values to InstructionBox and keeps only these values from its trailing arguments. equals
 * compares the superclass state and then the own fields, and hashCode mixes in only the cell gap.
 */
package org.synorel.iset.instructionset;

import java.awt.Color;
import java.util.Vector;

/**
 * This class incorporates the Histogram common features
 */
public class BarHistogramChoiceList extends InstructionBox
{
    /**
     * This value is returned by getHorizontalCellGap. It is the only own field mixed into
     * hashCode.
     */
    private int nHorizontalCellGap;
    private boolean bHasBorder;
    /**
     * These are percentages of the table width for the left and right cells. They are stored as
     * given, with no range or sum check; for example, 40 and 60.
     */
    private int nLeftCellWidthPercentage;
    private int nRightCellWidthPercentage;

    public BarHistogramChoiceList (int n_id,
                                   Vector                              ar_vInstructionData,
                                   Color                               cl_ForeColor,
                                   Color                               cl_BackColor,
                                   ItemFont                            ift_Font, boolean                             b_Enabled, int                                 n_x0, int                                 n_y0,
                                   Color                               cl_BorderColor, int    n_Width, int    n_Height,        float                              n_MarginLeft,                         // left, right, top, and bottom margins
                                   float                              n_MarginTop, float                              n_MarginRight, float                              n_MarginBottom,
                                   boolean                             b_BorderTransparent, boolean                             b_BackgroundTransparent, boolean                             b_DropShadow, boolean                             b_BorderVisibility,
                                   float                               n_CornerRoundX, float                               n_CornerRoundY, int                                 n_MinimumWidth,
                                   int                               n_MinimumHeight,
                                   GraphicData                       grDynamicGraphicData, int                                nHorizontalCellGap, int                               n_BorderLineStyle, int                               nVerticalCellPadding, int                               n_HorizontalCellAlignment, Color                               c_LineColor, int                               n_LeftCellPercentageSize, int                               n_RightCellPercentageSize, String                              str_Instruction)
    {
        // Of the trailing arguments, only the horizontal cell gap and the two percentages are
        // stored. The graphic data, border line style, vertical cell padding, horizontal cell
        // alignment and line color are accepted but kept nowhere in this class.
        super(n_id, ar_vInstructionData,
              cl_ForeColor, cl_BackColor, ift_Font, b_Enabled,
              n_x0, n_y0, cl_BorderColor,
              n_Width, n_Height, n_MarginLeft, n_MarginTop, n_MarginRight, n_MarginBottom,
              b_BorderTransparent, b_BackgroundTransparent, b_DropShadow,
              b_BorderVisibility, n_CornerRoundX, n_CornerRoundY,
              n_MinimumWidth, n_MinimumHeight, str_Instruction);

        this.nHorizontalCellGap = nHorizontalCellGap;
        bHasBorder = bHasBorder;

        nLeftCellWidthPercentage = n_LeftCellPercentageSize;
        nRightCellWidthPercentage = n_RightCellPercentageSize;
    }

    /**
     * @return True if a box must be displayed around the histogram.
     */
    public boolean hasBorder()
    { return bHasBorder; }

    /**
     * @return Horizontal cell gap.
     */
    public int getHorizontalCellGap()
    { return nHorizontalCellGap; }

    /**
     * @return % of width of the table given to the left cell
     */
    public int getLeftCellWidthPercentage()
    {
        return nLeftCellWidthPercentage;
    }

    /**
     * @return % of width of the table given to right cell
     */
    public int getRightCellWidthPercentage()
    {
        return nRightCellWidthPercentage;
    }

    @Override
    public boolean equals(Object o)
    {
        if ( this == o )
        {
            return true;
        }

        if ( !(o instanceof BarHistogramChoiceList) )
        {
            return false;
        }

        if ( !super.equals(o) )
        {
            return false;
        }

        BarHistogramChoiceList other = (BarHistogramChoiceList) o;

        // All four own fields are compared after the superclass check, so lists that differ only
        // in a percentage are not equal.
        if ( bHasBorder != other.bHasBorder )
        {
            return false;
        }
        if ( nHorizontalCellGap != other.nHorizontalCellGap )
        {
            return false;
        }
        if ( nLeftCellWidthPercentage != other.nLeftCellWidthPercentage )
        {
            return false;
        }
        if ( nRightCellWidthPercentage != other.nRightCellWidthPercentage )
        {
            return false;
        }
        return true;
    }

    @Override
    public int hashCode()
    {
        // The cell gap is compared in equals, so lists that are equal hash alike. Lists that
        // differ only in their percentages share a hash; for example, gap 4 gives 31 *
        // super.hashCode() + 4.
        return 31 * super.hashCode() + nHorizontalCellGap;
    }
}
