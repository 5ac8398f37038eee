/*
 * Holds the layout and styling settings of a review table section. The constructor passes the
 * common box settings (colours, font, borders, margins, padding, size, name) to InstructionBox and
 * keeps the table-specific ones in its own fields. The table-specific part covers cell gaps, three
 * nested paraphrase boxes, colour pairs for selectable, unselectable and highlighted cells,
 * highlighted and data-cell border settings, sort graphics, a table count and an inner table
 * spacing. Every field is assigned only in the constructor and is read afterwards through getters,
 * while equals and hashCode compare instances by value.
 */
package org.synorel.iset.instructionset;

import java.awt.Color;
import java.util.Vector;

public class ReviewSectionTableData extends InstructionBox {

    // attributes
    private InstructionBox sectionParaphraseData;
    private InstructionBox groupParaphraseData;
    private InstructionBox setParaphraseData;

    /**
     * Spacing between neighbouring cells, stored exactly as passed with no range check, so zero or
     * negative gaps are kept.
     */
    private int nHorizontalCellGap;
    private int nVerticalCellGap;
    /**
     * Fore and back colour pairs for selectable, unselectable and highlighted cells; each is a
     * plain reference that may be null.
     */
    private Color selectableForeColor;
    private Color selectableBackColor;
    private Color unSelectableForeColor;
    private Color unSelectableBackColor;
    private Color highlightedForeColor;
    private Color highlightedBackColor;
    /**
     * Border settings for highlighted cells: an integer type code, a width and a colour, kept
     * unchanged from the constructor.
     */
    private int nHighlightedBorderType;
    private int nHighlightedBorderWidth;
    private Color highlightedBorderColor;
    /**
     * Graphics for the two sort directions, returned by getSortUpGraphic and getSortDownGraphic;
     * either may be null.
     */
    private GraphicData sortUpGraphicData;
    private GraphicData sortDownGraphicData;
    /**
     * Border settings applied to data cells, kept separate from the highlighted border settings
     * above.
     */
    private int nDataCellBorderType;
    private int nDataCellBorderWidth;
    private Color dataCellborderColor;

    /**
     * The constructor always replaces this initial 1 with its argument, so a caller passing 0 gets
     * 0 back from getNumberofReviewTables.
     */
    private int nNumberofReviewTables = 1;
    /**
     * Spacing value returned by getInnerTableSpace; equals compares it but hashCode leaves it out.
     */
    private int nInnerTableSpace;

    /**
     * Java requires the superclass call first, so the shared box settings go to InstructionBox
     * before any field here is set. The remaining arguments are then assigned directly with no
     * validation, so the caller's Color, GraphicData and InstructionBox references are stored as
     * they are.
     */
    public ReviewSectionTableData(int nID,
                                  Vector children,
                                  Color foreColor,
                                  Color backColor,
                                  ItemFont itemFont,
                                  boolean bHasBorder,
                                  int nBorderType,
                                  int nBorderWidth,
                                  Color borderColor,
                                  int nBorderX,
                                  int nBorderY,
                                  float marginLeft,
                                  float marginTop,
                                  float marginRight,
                                  float marginBottom,
                                  boolean hasLeftBorder,
                                  boolean hasTopBorder,
                                  boolean hasRightBorder,
                                  boolean hasBottomBorder,
                                  float paddingX,
                                  float paddingY,
                                  int width,
                                  int height,
                                  int alignment,
                                  int verticalAlignment,
                                  boolean wrapText,
                                  boolean selectable,
                                  boolean visible,
                                  boolean enabled,
                                  int tabIndex,
                                  int nHorizontalCellGap,
                                  int nVerticalCellGap,
                                  InstructionBox sectionParaphraseData,
                                  InstructionBox groupParaphraseData,
                                  InstructionBox setParaphraseData,
                                  Color selectableForeColor,
                                  Color selectableBackColor,
                                  Color unSelectableForeColor,
                                  Color unSelectableBackColor,
                                  Color highlightedForeColor,
                                  Color highlightedBackColor,
                                  int nHighlightedBorderType,
                                  int nHighlightedBorderWidth,
                                  Color highlightedBorderColor,
                                  GraphicData sortUpGraphicData,
                                  GraphicData sortDownGraphicData,
                                  int nDataCellBorderType,
                                  int nDataCellBorderWidth,
                                  Color dataCellborderColor,
                                  int nNumberofReviewTables,
                                  int nInnerTableSpace,
                                  String name) {

        super(nID, children,

              foreColor, backColor,
              itemFont,
              bHasBorder, nBorderType,
              nBorderWidth, borderColor,
              nBorderX, nBorderY,
              marginLeft, marginTop, marginRight, marginBottom,
              hasLeftBorder, hasTopBorder, hasRightBorder, hasBottomBorder,
              paddingX, paddingY,
              width, height,
              name);

        this.nHorizontalCellGap = nHorizontalCellGap;
        this.nVerticalCellGap = nVerticalCellGap;
        this.sectionParaphraseData = sectionParaphraseData;
        this.groupParaphraseData = groupParaphraseData;
        this.setParaphraseData = setParaphraseData;
        this.selectableForeColor = selectableForeColor;
        this.selectableBackColor = selectableBackColor;
        this.unSelectableForeColor = unSelectableForeColor;
        this.unSelectableBackColor = unSelectableBackColor;
        this.highlightedForeColor = highlightedForeColor;
        this.highlightedBackColor = highlightedBackColor;
        this.nHighlightedBorderType = nHighlightedBorderType;
        this.nHighlightedBorderWidth = nHighlightedBorderWidth;
        this.highlightedBorderColor = highlightedBorderColor;
        this.sortUpGraphicData = sortUpGraphicData;
        this.sortDownGraphicData = sortDownGraphicData;
        this.nDataCellBorderType = nDataCellBorderType;
        this.nDataCellBorderWidth = nDataCellBorderWidth;
        this.dataCellborderColor = dataCellborderColor;
        
        this.nNumberofReviewTables = nNumberofReviewTables;
        this.nInnerTableSpace = nInnerTableSpace;

    }

    /**
     * Returns the count as passed to the constructor; no lower bound is enforced.
     */
    public int getNumberofReviewTables() {
        return nNumberofReviewTables;
    }
    
    public int getInnerTableSpace() {
        return nInnerTableSpace;
    }
    
    // public methods
    public int getHorizontalCellGap() {
        return nHorizontalCellGap;
    }

    /**
     * Pairs with getHorizontalCellGap to give the two cell spacings.
     */
    public int getVeticalCellGap() {
        return nVerticalCellGap;
    }

    /**
     * Returns the stored reference, which may be null.
     */
    public InstructionBox getSectionParaphraseData() {
        return sectionParaphraseData;
    }

    public InstructionBox getSetParaphraseData() {
        return setParaphraseData;
    }

    public InstructionBox getGroupParaphraseData() {
        return groupParaphraseData;
    }

    public Color getSelectableForeColor() {
        return selectableForeColor;
    }

    public Color getSelectableBackColor() {
        return selectableBackColor;
    }

    public Color getUnSelectableForeColor() {
        return unSelectableForeColor;
    }

    public Color getUnSelectableBackColor() {
        return unSelectableBackColor;
    }

    public Color getHighlightedForeColor() {
        return highlightedForeColor;
    }

    public Color getHighlightedBackColor() {
        return highlightedBackColor;
    }

    public int getHighlightedBorderType() {
        return nHighlightedBorderType;
    }

    public int getHighlightedBorderWidth() {
        return nHighlightedBorderWidth;
    }

    public Color getHighlightedBorderColor() {
        return highlightedBorderColor;
    }

    /**
     * Both sort graphic getters return the stored reference, possibly null.
     */
    public GraphicData getSortUpGraphic() {
        return sortUpGraphicData;
    }

    public GraphicData getSortDownGraphic() {
        return sortDownGraphicData;
    }

    public int getDataCellBorderType() {
        return nDataCellBorderType;
    }

    public int getDataCellBorderWidth() {
        return nDataCellBorderWidth;
    }

    public Color getDataCellBorderColor() {
        return dataCellborderColor;
    }

    /**
     * Returns true for the same object, or for a ReviewSectionTableData (subclasses included) that
     * passes the superclass equals and matches every table-specific field. The first mismatch
     * returns false at once.
     */
    public boolean equals(Object obj) {

        // self check
        if (this == obj)
            return true;
        // null check
        if (obj == null)
            return false;
        // type check and cast
        if (!(obj instanceof ReviewSectionTableData))
            return false;

        // The superclass comparison runs before any field of this class is read.
        if (!super.equals(obj))
            return false;

        ReviewSectionTableData objectData = (ReviewSectionTableData) obj;

        // Null-safe pattern used for every reference field: two nulls match, a null against a
        // non-null fails, and otherwise the field's own equals decides.
        if (sectionParaphraseData != null ?
            !sectionParaphraseData.equals(objectData.sectionParaphraseData) :
            objectData.sectionParaphraseData != null) {
            return false;
        }
        if (groupParaphraseData != null ?
            !groupParaphraseData.equals(objectData.groupParaphraseData) :
            objectData.groupParaphraseData != null) {
            return false;
        }
        if (setParaphraseData != null ?
            !setParaphraseData.equals(objectData.setParaphraseData) :
            objectData.setParaphraseData != null) {
            return false;
        }

        if (selectableForeColor != null ?
            !selectableForeColor.equals(objectData.selectableForeColor) :
            objectData.selectableForeColor != null) {
            return false;
        }
        if (selectableBackColor != null ?
            !selectableBackColor.equals(objectData.selectableBackColor) :
            objectData.selectableBackColor != null) {
            return false;
        }
        if (unSelectableForeColor != null ?
            !unSelectableForeColor.equals(objectData.unSelectableForeColor) :
            objectData.unSelectableForeColor != null) {
            return false;
        }
        if (unSelectableBackColor != null ?
            !unSelectableBackColor.equals(objectData.unSelectableBackColor) :
            objectData.unSelectableBackColor != null) {
            return false;
        }
        if (highlightedForeColor != null ?
            !highlightedForeColor.equals(objectData.highlightedForeColor) :
            objectData.highlightedForeColor != null) {
            return false;
        }
        if (highlightedBackColor != null ?
            !highlightedBackColor.equals(objectData.highlightedBackColor) :
            objectData.highlightedBackColor != null) {
            return false;
        }

        // Primitive settings must match exactly.
        if (nHighlightedBorderType != objectData.nHighlightedBorderType)
            return false;
        if (nHighlightedBorderWidth != objectData.nHighlightedBorderWidth)
            return false;

        if (highlightedBorderColor != null ?
            !highlightedBorderColor.equals(objectData.highlightedBorderColor) :
            objectData.highlightedBorderColor != null) {
            return false;
        }

        if (sortUpGraphicData != null ?
            !sortUpGraphicData.equals(objectData.sortUpGraphicData) :
            objectData.sortUpGraphicData != null) {
            return false;
        }

        if (sortDownGraphicData != null ?
            !sortDownGraphicData.equals(objectData.sortDownGraphicData) :
            objectData.sortDownGraphicData != null) {
            return false;
        }

        if (nHorizontalCellGap != objectData.nHorizontalCellGap)
            return false;
        if (nVerticalCellGap != objectData.nVerticalCellGap)
            return false;
        if (nDataCellBorderType != objectData.nDataCellBorderType)
            return false;
        if (nDataCellBorderWidth != objectData.nDataCellBorderWidth)
            return false;
        
        // The table count is compared here, and hashCode also relies on it, which keeps the two
        // methods consistent.
        if (nNumberofReviewTables != objectData.nNumberofReviewTables)
            return false;
        if (nInnerTableSpace != objectData.nInnerTableSpace)
            return false;

        if (dataCellborderColor != null ?
            !dataCellborderColor.equals(objectData.dataCellborderColor) :
            objectData.dataCellborderColor != null) {
            return false;
        }

        return true;
    }

    /**
     * The hash combines the superclass hash with the table count, which equals compares.
     */
    public int hashCode() {
        // For example, a superclass hash of 7 and 2 tables give 31 * 7 + 2 = 219. Overflow simply
        // wraps around, which still yields a valid int hash.
        return 31 * super.hashCode() + nNumberofReviewTables;
    }
}
