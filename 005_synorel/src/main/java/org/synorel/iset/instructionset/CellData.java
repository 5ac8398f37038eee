/*
 * Represents one grid choice cell with a source ID, a hanging indent, and two color pairs. The
 * original colors are captured from the constructor's dynamic colors and never change afterwards.
 * The current colors are set by updateCellAttributes and reset to the originals by
 * restoreCellAttributes. equals compares the source ID and both color pairs on top of the
 * superclass state, while hashCode uses only the source ID so it does not shift when the colors
 * change.
 */
package org.synorel.iset.instructionset;

import java.awt.Color;
import java.util.Vector;

/**
 * This class represents the content of a grid choice cell.
 *
 */
public class CellData extends GridChoiceCell
{
    private int nSourceID;
    /**
     * The original colors are fixed at construction and are what restoreCellAttributes copies
     * back.
     */
    private Color origForeColor;
    private Color origBackColor;
    /**
     * The current colors stay null until updateCellAttributes or restoreCellAttributes runs; the
     * constructor does not fill them.
     */
    private Color foreColor;
    private Color backColor;

    /**
     * The hanging indent is returned by getHangingIndent but is not compared in equals.
     */
    private int nHangingIndent;

    public CellData(int id, Vector instructionData, Color dynamicForegroundColor, Color dynamicBackgroundColor, ItemFont font,
                    boolean enabled, int dynamicX0, int dynamicY0, Color borderColor, int width, int height,
                    float dynamicMarginLeft, float dynamicMarginTop, float dynamicMarginRight, float dynamicMarginBottom,
                    boolean dynamicBorderTransparent, boolean dynamicBackgroundTransparent, boolean dynamicDropShadow,
                    boolean dynamicBorderVisibility, float dynamicCornerRoundX, float dynamicCornerRoundY,
                    int dynamicMinimumWidth, int dynamicMinimumHeight, int selectedColumnNumber, int selectedRowNumber,
                    int gradeSelectionState, boolean omitMinusAfter, boolean omitMinusBefore, boolean selectable,
                    boolean deselectable, Color selectedColor, Color deselectedColor, int nSourceID, int nHangingIndent, String infoType)
    {
        super(id, instructionData, dynamicForegroundColor, dynamicBackgroundColor, font, enabled, dynamicX0, dynamicY0,
              borderColor, width, height, dynamicMarginLeft, dynamicMarginTop, dynamicMarginRight,
              dynamicMarginBottom, dynamicBorderTransparent, dynamicBackgroundTransparent, dynamicDropShadow,
              dynamicBorderVisibility, dynamicCornerRoundX, dynamicCornerRoundY, dynamicMinimumWidth,
              dynamicMinimumHeight, selectedColumnNumber, selectedRowNumber, gradeSelectionState, omitMinusAfter,
              omitMinusBefore, selectable, deselectable, selectedColor, deselectedColor, infoType);
        this.nSourceID = nSourceID;
        origForeColor = dynamicForegroundColor;
        origBackColor = dynamicBackgroundColor;

        this.nHangingIndent = nHangingIndent;
    }


    public int getSourceID()
    {
        return nSourceID;
    }

    /**
     * Update the current cell colors.
     *
     * @param c_ForeColor The foreground color.
     * @param c_BackColor The background color.
     */
    public void updateCellAttributes(Color c_ForeColor, Color c_BackColor)
    {
        // Only the current colors change here. The originals keep their construction values, so a
        // single restore undoes any number of updates.
        foreColor = c_ForeColor;
        backColor = c_BackColor;
    }

    /**
     * Restore the original attributes.
     */
    public void restoreCellAttributes()
    {
        // After a restore, a cell compares equal to a freshly built twin that has also been
        // restored. Before any update or restore the current colors are null on both cells.
        foreColor = origForeColor;
        backColor = origBackColor;
    }

    /**
     * Compares the superclass state first, then the cell fields.
     */
    @Override
    public boolean equals(Object o)
    {
        if ( this == o )
        {
            return true;
        }

        if ( !(o instanceof CellData) )
        {
            return false;
        }

        if ( !super.equals(o) )
        {
            return false;
        }

        CellData other = (CellData) o;

        if ( nSourceID != other.nSourceID )
        {
            return false;
        }
        // The current colors take part in the comparison. Two cells that were equal at
        // construction stop being equal once only one of them is updated.
        if ( backColor != null ? !backColor.equals(other.backColor) : other.backColor != null )
        {
            return false;
        }
        if ( foreColor != null ? !foreColor.equals(other.foreColor) : other.foreColor != null )
        {
            return false;
        }
        if ( origBackColor != null ? !origBackColor.equals(other.origBackColor) : other.origBackColor != null )
        {
            return false;
        }
        if ( origForeColor != null ? !origForeColor.equals(other.origForeColor) : other.origForeColor != null )
        {
            return false;
        }
        return true;
    }

    /**
     * The source ID is set only in the constructor. Updating colors therefore leaves the hash
     * unchanged, even though it can change the result of equals.
     */
    @Override
    public int hashCode()
    {
        // Derived from compared fields fixed at construction, not the current colors that
        // updates change.
        return 31 * super.hashCode() + nSourceID;
    }

    public int getHangingIndent()
    {
        return nHangingIndent;
    }
}
