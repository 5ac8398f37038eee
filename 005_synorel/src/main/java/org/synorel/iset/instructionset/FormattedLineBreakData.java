/*
 * A grid choice cell that adds one mutable delivery-mode flag. equals and hashCode come from
 * GridChoiceCell, so that flag never affects them.
 */
package org.synorel.iset.instructionset;

import java.awt.Color;
import java.util.Vector;

public class FormattedLineBreakData extends GridChoiceCell {
    private boolean isDeliveryModeValid;

    public FormattedLineBreakData(int nNumericID, Vector vtChildren,
                                  Color foreColor, Color backColor, ItemFont fontTitle,
                                  boolean bVisible, int nLeft, int nTop, Color borderColor,
                                  int nWidth, int nHeight,
                                  float nMarginLeft, float nMarginTop, float nMarginRight,
                                  float nMarginBottom, boolean bBordered, boolean bShaded,
                                  boolean bCentered, boolean bUnderlined,
                                  float nXSpacing, float nYSpacing, int nCellWidth,
                                  int nCellHeight, String strCaption, boolean isDeliveryModeValid) {

        // Of the cell settings, only the layout values come from the caller. The cell height also
        // fills selectability, indicator type and the cell numeric ID. The underline flag fills
        // the key, preselected, oval and empty flags, and the border colour serves as both select
        // and unselect colour. With a cell height of 20, getSelectability and getNumericID both
        // return 20.
        super(nNumericID, vtChildren, foreColor, backColor, fontTitle,
                bVisible, nLeft, nTop, borderColor,
                nWidth, nHeight,
                nMarginLeft, nMarginTop, nMarginRight,
                nMarginBottom, bBordered, bShaded,
                bCentered, bUnderlined,
                nXSpacing, nYSpacing, nCellWidth,
                nCellHeight, nCellHeight, nCellHeight, nCellHeight,
                bUnderlined, bUnderlined, bUnderlined,
                bUnderlined, borderColor, borderColor, strCaption);

        this.isDeliveryModeValid = isDeliveryModeValid;
    }

    public boolean isValidDeliveryMode() {
        return isDeliveryModeValid;
    }

    public void setValidDeliveryMode(boolean isDeliveryModeValid) {
        this.isDeliveryModeValid = isDeliveryModeValid;
    }
}
