/*
 * Declares a GridChoiceCell subtype with no fields or methods of its own; its only member is a
 * constructor that passes every argument, in order, to GridChoiceCell. Its getters, equals and
 * hashCode are therefore all inherited. The separate type lets instanceof checks tell a source
 * image cell apart from other grid choice cells.
 */
package org.synorel.iset.instructionset;

import java.awt.Color;
import java.util.Vector;

public class SourceImageData extends GridChoiceCell {

    /**
     * The body is the super call alone, so any change to the GridChoiceCell constructor signature
     * must be mirrored here. Each parameter is passed through, including the closing icon colour
     * pair before the name.
     */
    public SourceImageData(int nID,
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
                           int tabIndex,
                           boolean wrapText,
                           boolean selectable,
                           boolean visible,
                           boolean enabled,
                           Color iconColor,
                           Color iconBackColor,
                           String name) {

        super(nID, children,
                      foreColor, backColor,
                      itemFont, bHasBorder, nBorderType, nBorderWidth,
                      borderColor, nBorderX, nBorderY,
                      marginLeft, marginTop, marginRight, marginBottom,
                      hasLeftBorder, hasTopBorder, hasRightBorder, hasBottomBorder,
                      paddingX, paddingY,
                      width, height,
                      alignment, verticalAlignment,
                      tabIndex,
                      wrapText, selectable, visible, enabled,
                      iconColor, iconBackColor,
                      name);
    }
}
