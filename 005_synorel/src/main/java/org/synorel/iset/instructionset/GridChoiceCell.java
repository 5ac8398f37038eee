/*
 * Describes a selectable cell in a choice grid. Layout values go to InstructionBox, while the cell
 * keeps its own selection settings: selectability and indicator type codes, a separate numeric ID,
 * key, fill-target, oval and empty flags, and select and unselect colours. All are set once by the
 * constructor and read through getters. equals compares every one of these after the superclass
 * check, and hashCode adds only the numeric ID to the superclass hash.
 */
package org.synorel.iset.instructionset;

import java.awt.Color;
import java.util.Vector;

public class GridChoiceCell extends InstructionBox {
    private int nSelectability;
    private int nIndicatorType;
    /**
     * Kept apart from the nID the constructor hands to the superclass; getNumericID returns this
     * value, so the two IDs may differ.
     */
    private int nNumericID;
    private boolean bKey;
    private boolean bFillTarget;
    private boolean bOval;
    private boolean bEmpty;
    private Color selectColor;
    private Color unSelectColor;

    public GridChoiceCell(int nID, Vector vtChildren, Color foreColor,
                          Color backColor, ItemFont fontTitle, boolean bVisible,
                          int nLeft, int nTop, Color borderColor, int nWidth,
                          int nHeight, float nMarginLeft, float nMarginTop,
                          float nMarginRight, float nMarginBottom, boolean bBordered,
                          boolean bShaded, boolean bCentered, boolean bUnderlined,
                          float nXSpacing, float nYSpacing, int nCellWidth,
                          int nCellHeight, int nSelectability, int nIndicatorType, int nNumericID, boolean bKey,
                          boolean bFillTarget, boolean bOval, boolean bEmpty, Color selectColor, Color unSelectColor, String strCaption) {

        // The cell settings are not passed on; only the layout and caption reach the superclass.
        super(nID, vtChildren, foreColor, backColor, fontTitle, bVisible,
                nLeft, nTop, borderColor, nWidth, nHeight, nMarginLeft,
                nMarginTop, nMarginRight, nMarginBottom, bBordered, bShaded,
                bCentered, bUnderlined, nXSpacing, nYSpacing, nCellWidth,
                nCellHeight, strCaption);

        this.nSelectability = nSelectability;
        this.nIndicatorType = nIndicatorType;
        this.nNumericID = nNumericID;
        this.bKey = bKey;
        this.bFillTarget = bFillTarget;
        this.bOval = bOval;
        this.bEmpty = bEmpty;
        this.selectColor = selectColor;
        this.unSelectColor = unSelectColor;
    }

    public int getSelectability() {
        return nSelectability;
    }

    public boolean isKey() {
        return bKey;
    }

    public int getNumericID() {
        return nNumericID;
    }

    /**
     * Reports the fill-target flag, so a cell constructed with bFillTarget true counts as
     * preselected.
     */
    public boolean isPreselected() {
        return bFillTarget;
    }

    public Color getUnselectColor() {
        return unSelectColor;
    }

    public Color getSelectColor() {
        return selectColor;
    }

    public int getIndicatorType() {
        return nIndicatorType;
    }

    public boolean isEmpty() {
        return bEmpty;
    }

    public boolean isOval() {
        return bOval;
    }

    public boolean equals(Object o) {
        if (this == o) return true;
        // Uses instanceof, so subclasses such as FormattedLineBreakData, which does not override
        // this method, pass this check.
        if (!(o instanceof GridChoiceCell)) return false;
        if (!super.equals(o)) return false;

        final GridChoiceCell gridChoiceCell = (GridChoiceCell) o;

        if (bEmpty != gridChoiceCell.bEmpty) return false;
        if (bFillTarget != gridChoiceCell.bFillTarget) return false;
        if (bKey != gridChoiceCell.bKey) return false;
        if (bOval != gridChoiceCell.bOval) return false;
        if (nIndicatorType != gridChoiceCell.nIndicatorType) return false;
        if (nNumericID != gridChoiceCell.nNumericID) return false;
        if (nSelectability != gridChoiceCell.nSelectability) return false;
        // Colours are compared null-safely: both null counts as a match, and one null as a
        // mismatch.
        if (selectColor != null ? !selectColor.equals(gridChoiceCell.selectColor) : gridChoiceCell.selectColor != null)
            return false;
        if (unSelectColor != null ? !unSelectColor.equals(gridChoiceCell.unSelectColor) : gridChoiceCell.unSelectColor != null)
            return false;

        return true;
    }

    /**
     * Derived from fields that equals compares, so equal cells share a hash.
     */
    public int hashCode() {
        // Example: a superclass hash of 7 and numeric ID 3 give 31 * 7 + 3 = 220.
        return 31 * super.hashCode() + nNumericID;
    }
}
