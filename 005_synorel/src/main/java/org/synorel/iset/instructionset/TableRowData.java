/*
 * Adds a row separator value and a vertical alignment to the InstructionBox styling of one table
 * row. The constructor sets both values, and the getters then only read them. equals and hashCode
 * extend the inherited versions with both values, so rows match only when the box state, separator
 * and alignment all agree.
 */
package org.synorel.iset.instructionset;

import java.awt.Color;
import java.util.Vector;

/**
 * class TableRowData extends InstructionBox: Table Row Data
 */

public class TableRowData extends InstructionBox {


    /**
     * Separator value returned by getRowEntrySep, stored as given with no range check.
     */
    private int nRowSep = -1;
    private int nrowVerticalAlign;

    /*
      * TableRowData Constructor
      */
    public TableRowData(int nSequenceNo, Vector boldItalicAttributes,
                        Color foregroundColor, Color backgroundColor,
                        ItemFont font, boolean isShown, int textAlignment,
                        int textbaseLineAlignment, Color borderColor, int borderWidthType,
                        int boxShadowWidth, float boxBorderTop, float boxBorderRight,
                        float boxBorderBottom, float boxBorderLeft, boolean isTopEmpty,
                        boolean isRightEmpty, boolean isBottomEmpty, boolean isLeftEmpty,
                        float blockWidth, float blockHeight, int textBoxWidth,
                        int textBoxHeight,  String altLabelText, int nRowSep, int nrowVerticalAlign) {
        // The 24 box arguments pass to InstructionBox in the same order; only the last two
        // arguments are kept here.
        super(nSequenceNo, boldItalicAttributes, foregroundColor, backgroundColor, font, isShown,
                textAlignment, textbaseLineAlignment, borderColor, borderWidthType, boxShadowWidth,
                boxBorderTop, boxBorderRight, boxBorderBottom, boxBorderLeft, isTopEmpty,
                isRightEmpty, isBottomEmpty, isLeftEmpty, blockWidth, blockHeight, textBoxWidth,
                textBoxHeight, altLabelText);
        this.nRowSep = nRowSep;
        this.nrowVerticalAlign = nrowVerticalAlign;
    }

    public int getRowEntrySep() {
        return nRowSep;
    }

    public int getRowVerticalAlignment() {
        return nrowVerticalAlign;
    }

    public boolean equals(Object obj) {
        if (this == obj)
            return true;

        if (!(obj instanceof TableRowData))
            return false;

        if (!super.equals(obj))
            return false;

        TableRowData tableRowData = (TableRowData) obj;
        // A mismatch in either value returns false even when the inherited box state is equal.
        if (nRowSep != tableRowData.nRowSep)
            return false;

        if (nrowVerticalAlign != tableRowData.nrowVerticalAlign)
            return false;

        return true;
    }

    /**
     * The hash combines the InstructionBox hash with the separator and vertical alignment, as
     * equals does.
     */
    public int hashCode() {
        // Example: a super hash of 1, nRowSep 0 and alignment 3 give 31 * (31 * 1 + 0) + 3 = 964.
        return 31 * (31 * super.hashCode() + nRowSep) + nrowVerticalAlign;
    }


}
