/*
 * Adds a single vertical alignment value for table header rows to the InstructionBox styling. The
 * constructor sets the value once, and getTHeaderRowsVerticalAlignment reads it. equals and
 * hashCode add it to the inherited comparison and hash, so two headers match only when both the
 * box state and the alignment agree.
 */
package org.synorel.iset.instructionset;

import java.awt.Color;
import java.util.Vector;

/**
 * <p/>
 * class TableHeaderData extends InstructionBox
 */

public class TableHeaderData extends InstructionBox {

    private int nVerticalAlign; // th-v-align

    /**
     * Instantiation
     */
    public TableHeaderData(int nSequenceNo, Vector boldItalicAttributes,
                           Color foregroundColor, Color backgroundColor,
                           ItemFont font, boolean isShown, int textAlignment,
                           int textbaseLineAlignment, Color borderColor, int borderWidthType,
                           int boxShadowWidth, float boxBorderTop, float boxBorderRight,
                           float boxBorderBottom, float boxBorderLeft, boolean isTopEmpty,
                           boolean isRightEmpty, boolean isBottomEmpty, boolean isLeftEmpty,
                           float blockWidth, float blockHeight, int textBoxWidth,
                           int textBoxHeight, String altLabelText, int nVerticalAlign) {
        // The 24 box arguments pass through unchanged; only nVerticalAlign is kept here, with no
        // range check.
        super(nSequenceNo, boldItalicAttributes, foregroundColor, backgroundColor, font, isShown,
                textAlignment, textbaseLineAlignment, borderColor, borderWidthType, boxShadowWidth,
                boxBorderTop, boxBorderRight, boxBorderBottom, boxBorderLeft, isTopEmpty,
                isRightEmpty, isBottomEmpty, isLeftEmpty, blockWidth, blockHeight, textBoxWidth,
                textBoxHeight, altLabelText);
        this.nVerticalAlign = nVerticalAlign;
    }

    public boolean equals(Object obj) {
        if (this == obj)
            return true;

        if (!(obj instanceof TableHeaderData))
            return false;

        // The inherited box check runs first, and the instanceof test above means the cast below
        // cannot fail.
        if (!super.equals(obj))
            return false;

        TableHeaderData headerData = (TableHeaderData) obj;

        if (nVerticalAlign != headerData.nVerticalAlign)
            return false;

        return true;
    }


    /**
     * @return Returns the nVerticalAlign.
     */
    public int getTHeaderRowsVerticalAlignment() {
        return nVerticalAlign;
    }

    /**
     * The hash combines the InstructionBox hash with the vertical alignment, as equals does.
     */
    public int hashCode() {
        // Example: a super hash of 5 and an alignment of 2 give 31 * 5 + 2 = 157.
        return 31 * super.hashCode() + nVerticalAlign;
    }

}
