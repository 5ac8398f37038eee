/*
 * Holds the layout and response settings of a grid table on top of InstructionBox styling: a row
 * limit, exclusivity, header, response and footer cell widths, horizontal and vertical cell gaps,
 * border flags, the rows themselves as a Vector, optional custom header widths, and match and
 * reuse flags with a partial response class. Two constructors exist; the shorter one leaves custom
 * widths, variable row height, double border, footer width and the match settings at Java
 * defaults, so their getters return null, false or 0. Values are set once and read through
 * getters. equals compares the inherited box plus a subset of fields, and hashCode uses a smaller
 * subset of those, so equal grids still hash alike.
 */
package org.synorel.iset.instructionset;

import java.awt.Color;
import java.util.Vector;

/**
 * class TableGridChoiceList extends InstructionBox: Table
 */
public class TableGridChoiceList extends InstructionBox {

    /**
     * Row limit, compared in equals and mixed into hashCode.
     */
    private int maxRowCount;
    private int nExclusivity;
    private float nHeaderCellWidth;      // Header Cell width
    private float nResponseCellWidth;    // Response Cell width
    private int nHorizontalCellGap;     // Horizontal cell Gap
    private int nVerticalCellGap;       // Vertical cell Gap
    private boolean bBottom;             // bottom border
    private boolean bHasBorder;      // table border
    private boolean bLeft;               // left border
    private boolean bRight;              // right border
    /**
     * Holds the Vector reference passed to the constructor, not a copy, so changes made through
     * the caller's Vector or through getGridRows show up here and change the results of equals and
     * hashCode.
     */
    private Vector gridRows;
    /**
     * Set only by the longer constructor and null otherwise; it takes no part in equals or
     * hashCode.
     */
    private Vector customHeaderCellWidths;
    private boolean bVariableRowHeight;
    private boolean bHasDoubleBorder;
    private float nFooterCellWidth;

    /**
     * These flags and nPartRespClass are set only by the longer constructor and are not compared
     * in equals, so two grids that differ only here are equal.
     */
    private boolean isOrderMatch;
    private boolean isReusePermitted;
    private boolean isMatchItem;
    private boolean isTargetReused;
    private int nPartRespClass;
    /**
     * Instantiation
     */
    public TableGridChoiceList(int nSequenceNo,
                               Vector boldItalicAttributes,
                               Color foregroundColor,
                               Color backgroundColor,
                               ItemFont font,
                               boolean isShown,
                               int textAlignment,
                               int textbaseLineAlignment,
                               Color borderColor,
                               int borderWidthType,
                               int boxShadowWidth,
                               float boxBorderTop,
                               float boxBorderRight,
                               float boxBorderBottom,
                               float boxBorderLeft,
                               boolean isTopEmpty,
                               boolean isRightEmpty,
                               boolean isBottomEmpty,
                               boolean isLeftEmpty,
                               float blockWidth,
                               float blockHeight,
                               int textBoxWidth,
                               int textBoxHeight,
                               int maxRowCount,
                               int nExclusivity,
                               float nHeaderCellWidth,
                               float nResponseCellWidth,
                               int nHorizontalCellGap,
                               int nVerticalCellGap,
                               boolean bBottom,
                               boolean bHasBorder,
                               boolean bLeft,
                               boolean bRight,
                               Vector gridRows,
                               String altLabelText) {
        // Shorter form for grids without custom header widths, variable row height, double border,
        // footer width or match settings; those fields keep their Java defaults.
        super(nSequenceNo, boldItalicAttributes, foregroundColor, backgroundColor, font, isShown,
                textAlignment, textbaseLineAlignment, borderColor, borderWidthType, boxShadowWidth,
                boxBorderTop, boxBorderRight, boxBorderBottom, boxBorderLeft, isTopEmpty,
                isRightEmpty, isBottomEmpty, isLeftEmpty, blockWidth, blockHeight, textBoxWidth,
                textBoxHeight, altLabelText);
        this.maxRowCount = maxRowCount;
        this.nExclusivity = nExclusivity;
        this.nHeaderCellWidth = nHeaderCellWidth;
        this.nResponseCellWidth = nResponseCellWidth;
        this.nHorizontalCellGap = nHorizontalCellGap;
        this.nVerticalCellGap = nVerticalCellGap;
        this.bBottom = bBottom;
        this.bHasBorder = bHasBorder;
        this.bLeft = bLeft;
        this.bRight = bRight;
        this.gridRows = gridRows;
    }

    /**
     * Longer form that adds custom header widths, variable row height, double border, footer width
     * and the match and reuse settings; here altLabelText sits between bHasDoubleBorder and
     * nFooterCellWidth rather than last, so arguments must be passed in this exact order.
     */
    public TableGridChoiceList(int nSequenceNo,
                               Vector boldItalicAttributes,
                               Color foregroundColor,
                               Color backgroundColor,
                               ItemFont font,
                               boolean isShown,
                               int textAlignment,
                               int textbaseLineAlignment,
                               Color borderColor,
                               int borderWidthType,
                               int boxShadowWidth,
                               float boxBorderTop,
                               float boxBorderRight,
                               float boxBorderBottom,
                               float boxBorderLeft,
                               boolean isTopEmpty,
                               boolean isRightEmpty,
                               boolean isBottomEmpty,
                               boolean isLeftEmpty,
                               float blockWidth,
                               float blockHeight,
                               int textBoxWidth,
                               int textBoxHeight,
                               int maxRowCount,
                               int nExclusivity,
                               float nHeaderCellWidth,
                               float nResponseCellWidth,
                               int nHorizontalCellGap,
                               int nVerticalCellGap,
                               boolean bBottom,
                               boolean bHasBorder,
                               boolean bLeft,
                               boolean bRight,
                               Vector gridRows,
                               Vector customHeaderCellWidths,
                               boolean bVariableRowHeight,
                               boolean bHasDoubleBorder,
                               String altLabelText,
                               float nFooterCellWidth,
                                boolean isOrderMatch, boolean isReusePermitted, boolean isMatchItem, boolean isTargetReused, int nPartRespClass) {
        super(nSequenceNo, boldItalicAttributes, foregroundColor, backgroundColor, font, isShown,
                textAlignment, textbaseLineAlignment, borderColor, borderWidthType, boxShadowWidth,
                boxBorderTop, boxBorderRight, boxBorderBottom, boxBorderLeft, isTopEmpty,
                isRightEmpty, isBottomEmpty, isLeftEmpty, blockWidth, blockHeight, textBoxWidth,
                textBoxHeight, altLabelText);
        this.maxRowCount = maxRowCount;
        this.nExclusivity = nExclusivity;
        this.nHeaderCellWidth = nHeaderCellWidth;
        this.nResponseCellWidth = nResponseCellWidth;
        this.nHorizontalCellGap = nHorizontalCellGap;
        this.nVerticalCellGap = nVerticalCellGap;
        this.bBottom = bBottom;
        this.bHasBorder = bHasBorder;
        this.bLeft = bLeft;
        this.bRight = bRight;
        this.gridRows = gridRows;
        // The fields from here on are set only by this constructor; the shorter one leaves them at
        // false, null or 0.
        this.bVariableRowHeight = bVariableRowHeight;
        this.bHasDoubleBorder = bHasDoubleBorder;
        this.nFooterCellWidth = nFooterCellWidth;
        this.customHeaderCellWidths = customHeaderCellWidths;
        this.isOrderMatch = isOrderMatch;
        this.isReusePermitted = isReusePermitted;
        this.isMatchItem = isMatchItem;
        this.isTargetReused = isTargetReused;
        this.nPartRespClass = nPartRespClass;
    }

    public float getHeaderCellWidth() {
        return this.nHeaderCellWidth;
    }

    public float getFooterCellWidth() {
        return this.nFooterCellWidth;
    }

    public float getResponseCellWidth() {
        return this.nResponseCellWidth;
    }

    public boolean hasBorder() {
        return this.bHasBorder;
    }

    public boolean isBottom() {
        return this.bBottom;
    }

    public boolean isLeft() {
        return this.bLeft;
    }

    public boolean isRight() {
        return this.bRight;
    }

    public int getHorizontalCellGap() {
        return this.nHorizontalCellGap;
    }

    public int getVeritcalCellGap() {
        return this.nVerticalCellGap;
    }

    public int getExclusivity() {
        return this.nExclusivity;
    }

    public Vector getGridRows() {
        return this.gridRows;
    }

    public boolean hasDoubleBorder() {
        return this.bHasDoubleBorder;
    }

    /**
     * Returns null when the shorter constructor built this grid.
     */
    public Vector getCustomHeaderWidths() {
        return customHeaderCellWidths;
    }

    public boolean equals(Object obj) {
        if (this == obj)
            return true;

        if (!(obj instanceof TableGridChoiceList))
            return false;

        if (!super.equals(obj))
            return false;

        TableGridChoiceList grid = (TableGridChoiceList) obj;

        // Fields compared: the four border flags, row limit, exclusivity, header and response
        // widths, both gaps, double border, rows and footer width; custom header widths, variable
        // row height and the match settings are not compared.
        if (bBottom != grid.bBottom)
            return false;
        if (bHasBorder != grid.bHasBorder)
            return false;
        if (bLeft != grid.bLeft)
            return false;
        if (bRight != grid.bRight)
            return false;
        if (maxRowCount != grid.maxRowCount)
            return false;
        if (nExclusivity != grid.nExclusivity)
            return false;
        // Float widths are compared with !=, so they must be exactly equal; a width of 0.0f and
        // one of -0.0f count as equal.
        if (nHeaderCellWidth != grid.nHeaderCellWidth)
            return false;
        if (nHorizontalCellGap != grid.nHorizontalCellGap)
            return false;
        if (nResponseCellWidth != grid.nResponseCellWidth)
            return false;
        if (nVerticalCellGap != grid.nVerticalCellGap)
            return false;
        if (bHasDoubleBorder != grid.bHasDoubleBorder)
            return false;
        // Uses Vector.equals, which requires the same size and pairwise equal elements in the same
        // order; two null row lists match, and a null list against a non-null list does not.
        if ((gridRows != null) ? (!gridRows.equals(grid.gridRows)) : (grid.gridRows != null))
            return false;
        if (nFooterCellWidth != grid.nFooterCellWidth)
            return false;

        return true;
    }

    /**
     * The hash combines the InstructionBox hash with the row count, exclusivity, cell gaps and
     * gridRows, which equals also compares.
     */
    public int hashCode() {
        // Only integer fields enter the hash; for example a super hash of 0, maxRowCount 2,
        // nExclusivity 1, horizontal gap 3 and vertical gap 4 give 31 * (31 * (31 * 2 + 1) + 3) +
        // 4 = 60640.
        int h = 31 * (31 * (31 * (31 * super.hashCode() + maxRowCount) + nExclusivity)
                + nHorizontalCellGap) + nVerticalCellGap;
        // Widths, border flags and rows beyond their hash are left out of the hash, which is
        // allowed because equal grids agree on the fields used here anyway.
        return 31 * h + (gridRows != null ? gridRows.hashCode() : 0);
    }

    /**
     * @return Returns the bVariableRowHeight.
     */
    public boolean isVariableRowHeight() {
        // Returns false when the shorter constructor built this grid.
        return bVariableRowHeight;
    }

    public boolean isOrderMatch() {
        return isOrderMatch;
    }

    public boolean isReusePermitted() {
        return isReusePermitted;
    }

    public boolean isMatchItem() {
        return isMatchItem;
    }

    public boolean isTargetResued() {
        return isTargetReused;
    }

    public int getPartRespClass() {
        return nPartRespClass;
    }
}
