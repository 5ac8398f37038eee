/*
 * Adds target settings to the cell data kept by CellData: a mouse deselection type, cell width,
 * response indicator type, a replacement flag, drag permission, target border type, width and
 * colour, a source shade colour and an alignment Character. The longer constructor also stores a
 * Vector of source points, match and reuse flags and a partial response class. Values are fixed at
 * construction and read through getters. equals checks the inherited cell state first, then the
 * target settings, and compares source points only in the case where neither side has a shade
 * colour; hashCode is derived from the string form of the object.
 */
package org.synorel.iset.instructionset;

import java.awt.Color;
import java.util.Vector;

/**
 * class TargetData extends CellData
 */
public class TargetData extends CellData {

    private int nMouseDeselectionType;
    private int nCellWidth = 8;
    private int nResponseIndicatorType = 13002;
    private boolean isTargetReplace;
    private boolean isTargetDragAllowed = true; //Whether item can be dragged
    private int ntargetBorderType;
    private int ntargetBorderWidth;
    private Color targetBorderColor;
    private Color sourceShadeColor;
    /**
     * Returned by getAlignCharacter; stored as given and not compared in equals.
     */
    private Character ch;
    /**
     * Set only by the longer constructor and null otherwise; equals looks at it only when neither
     * side has a shade colour.
     */
    private Vector sourcePoints;

    /**
     * These flags and nPartRespClass are set only by the longer constructor, stay false or 0
     * otherwise, and none of them is compared in equals.
     */
    private boolean isOrderMatch;
    private boolean isReusePermitted;
    private boolean isMatchItem;
    private boolean reuseTargetPermitted;
    private int nPartRespClass;

    /**
     * TargetData Constructor
     */
    public TargetData(int nSequenceNo, Vector boldItalicAttributes,
                      Color foregroundColor, Color backgroundColor,
                      ItemFont font, boolean isShown, int textAlignment,
                      int textbaseLineAlignment, Color borderColor, int borderWidthType,
                      int boxShadowWidth, float boxBorderTop, float boxBorderRight,
                      float boxBorderBottom, float boxBorderLeft, boolean isTopEmpty,
                      boolean isRightEmpty, boolean isBottomEmpty, boolean isLeftEmpty,
                      float blockWidth, float blockHeight, int textBoxWidth,
                      int textBoxHeight, int nGroupMembers, int nPresentInGroup,
                      int nLocationInGroup, boolean lastInGroup, boolean oneInGroup,
                      boolean middleInGroup, boolean lastInTable, Color highlightCellColor,
                      Color defaultPreLoadColor, int textAlignmentType,
                      int nMouseDeselectionType, int nCellWidth, int nResponseIndicatorType,
                      int nCellPadding, boolean isTargetReplace, Character ch, int ntargetBorderType, int ntargetBorderWidth, Color targetBorderColor,
                      boolean isTargetDragAllowed, Color sourceShadeColor, String altLabelText) {
        // Shorter form: the box and group arguments reach CellData in the same order as in the
        // longer constructor, with nCellPadding and altLabelText last, and the source points and
        // match settings keep their Java defaults.
        super(nSequenceNo, boldItalicAttributes, foregroundColor, backgroundColor, font, isShown,
                textAlignment, textbaseLineAlignment, borderColor, borderWidthType, boxShadowWidth,
                boxBorderTop, boxBorderRight, boxBorderBottom, boxBorderLeft, isTopEmpty,
                isRightEmpty, isBottomEmpty, isLeftEmpty, blockWidth, blockHeight, textBoxWidth,
                textBoxHeight, nGroupMembers, nPresentInGroup, nLocationInGroup, lastInGroup,
                oneInGroup, middleInGroup, lastInTable, highlightCellColor, defaultPreLoadColor,
                textAlignmentType, nCellPadding, altLabelText);
        this.nMouseDeselectionType = nMouseDeselectionType;
        this.nCellWidth = nCellWidth;
        this.nResponseIndicatorType = nResponseIndicatorType;
        this.isTargetReplace = isTargetReplace;
        this.ch = ch;
        this.ntargetBorderType = ntargetBorderType;
        this.ntargetBorderWidth = ntargetBorderWidth;
        this.targetBorderColor = targetBorderColor;
        this.isTargetDragAllowed = isTargetDragAllowed;
        this.sourceShadeColor = sourceShadeColor;
    }

    /*
       * TargetData Constructor
       */
    public TargetData(int nSequenceNo, Vector boldItalicAttributes,
                      Color foregroundColor, Color backgroundColor,
                      ItemFont font, boolean isShown, int textAlignment,
                      int textbaseLineAlignment, Color borderColor, int borderWidthType,
                      int boxShadowWidth, float boxBorderTop, float boxBorderRight,
                      float boxBorderBottom, float boxBorderLeft, boolean isTopEmpty,
                      boolean isRightEmpty, boolean isBottomEmpty, boolean isLeftEmpty,
                      float blockWidth, float blockHeight, int textBoxWidth,
                      int textBoxHeight, int nGroupMembers, int nPresentInGroup,
                      int nLocationInGroup, boolean lastInGroup, boolean oneInGroup,
                      boolean middleInGroup, boolean lastInTable, Color highlightCellColor,
                      Color defaultPreLoadColor, int textAlignmentType,
                      int nMouseDeselectionType, int nCellWidth, int nResponseIndicatorType,
                      int nCellPadding, boolean isTargetReplace, Character ch, int ntargetBorderType, int ntargetBorderWidth, Color targetBorderColor,
                      boolean isTargetDragAllowed, Color sourceShadeColor, String altLabelText,
                      Vector sourcePoints,boolean isOrderMatch,boolean isReusePermitted,boolean isMatchItem, boolean reuseTargetPermitted, int nPartRespClass) {
        // Longer form with the same super call and target assignments, which then also stores the
        // source points and the match and reuse settings.
        super(nSequenceNo, boldItalicAttributes, foregroundColor, backgroundColor, font, isShown,
                textAlignment, textbaseLineAlignment, borderColor, borderWidthType, boxShadowWidth,
                boxBorderTop, boxBorderRight, boxBorderBottom, boxBorderLeft, isTopEmpty,
                isRightEmpty, isBottomEmpty, isLeftEmpty, blockWidth, blockHeight, textBoxWidth,
                textBoxHeight, nGroupMembers, nPresentInGroup, nLocationInGroup, lastInGroup,
                oneInGroup, middleInGroup, lastInTable, highlightCellColor, defaultPreLoadColor,
                textAlignmentType, nCellPadding, altLabelText);
        this.nMouseDeselectionType = nMouseDeselectionType;
        this.nCellWidth = nCellWidth;
        this.nResponseIndicatorType = nResponseIndicatorType;
        this.isTargetReplace = isTargetReplace;
        this.ch = ch;
        this.ntargetBorderType = ntargetBorderType;
        this.ntargetBorderWidth = ntargetBorderWidth;
        this.targetBorderColor = targetBorderColor;
        this.isTargetDragAllowed = isTargetDragAllowed;
        this.sourceShadeColor = sourceShadeColor;
        // Stores the caller's Vector reference, so later changes to that Vector alter what
        // getSourcePoints returns and what equals compares.
        this.sourcePoints = sourcePoints;
        this.isOrderMatch = isOrderMatch;
        this.isReusePermitted = isReusePermitted;
        this.isMatchItem = isMatchItem;
        this.reuseTargetPermitted = reuseTargetPermitted;
        this.nPartRespClass = nPartRespClass;
    }
    public Color getSourceShadeColor() {
        return this.sourceShadeColor;
    }

    public int getTargetBorderWidth() {
        return ntargetBorderWidth;
    }

    public int getTargetBorderType() {
        return ntargetBorderType;
    }

    public Color getTargetBorderColor() {
        return targetBorderColor;
    }

    public boolean isTargetDragAllowed() {
        return this.isTargetDragAllowed;
    }

    public Character getAlignCharacter() {
        return ch;
    }

    public int getMouseDeselectionType() {
        return nMouseDeselectionType;
    }

    public int getCellWidth() {
        return nCellWidth;
    }

    public int getResponseIndicatorType() {
        return nResponseIndicatorType;
    }

    public boolean isReplacementAllowed() {
        return isTargetReplace;
    }

    public Vector getSourcePoints()
    {
        return sourcePoints;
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

    /**
     * Returns the value given as reuseTargetPermitted to the longer constructor, or false after
     * the shorter one.
     */
    public boolean isTargetReused() {
        return reuseTargetPermitted;
    }

    public int getPartRespClass() {
        return nPartRespClass;
    }

    public boolean equals(Object obj) {
        if (this == obj)
            return true;

        if (!(obj instanceof TargetData))
            return false;

        if (!super.equals(obj))
            return false;

        TargetData targetData = (TargetData) obj;

        // Checks run in this order: cell width, deselection type, indicator type, replacement,
        // border type and width, border colour, drag permission, then shade colour and source
        // points.
        if (nCellWidth != targetData.nCellWidth)
            return false;
        if (nMouseDeselectionType != targetData.nMouseDeselectionType)
            return false;
        if (nResponseIndicatorType != targetData.nResponseIndicatorType)
            return false;
        if (isTargetReplace != targetData.isTargetReplace)
            return false;
        if (ntargetBorderType != targetData.ntargetBorderType)
            return false;
        if (ntargetBorderWidth != targetData.ntargetBorderWidth)
            return false;
        // Border colours match when both are null, or both are non-null and Color.equals agrees on
        // the packed RGB and alpha value; one null against one non-null fails.
        if (targetBorderColor != null && targetData.targetBorderColor != null) {
            if (!targetBorderColor.equals(targetData.targetBorderColor))
                return false;
        } else if (targetBorderColor != null || targetData.targetBorderColor != null) {
            return false;
        }
        if (isTargetDragAllowed != targetData.isTargetDragAllowed)
            return false;

        // When both sides have a shade colour, only the colours decide and source points are not
        // examined.
        if (sourceShadeColor != null && targetData.sourceShadeColor != null) {
            if (!sourceShadeColor.equals(targetData.sourceShadeColor))
                return false;
        } else {
            if (sourceShadeColor != null || targetData.sourceShadeColor != null) {
                return false;
            }
            // source points are only compared when neither side has a shade color
            if((sourcePoints != null) && sourcePoints.size() != 0 )
            {
                // This comparison runs only when this object's sourcePoints is non-null and
                // non-empty, and otherwise the other side's points are not examined; when it runs,
                // Vector.equals needs the same elements in the same order, and a null on the other
                // side fails.
                if(!sourcePoints.equals(targetData.sourcePoints))
                {
                    return false;
                }
            }
        }
        return true;
    }

    public int hashCode() {
        // The hash comes from the string returned by toString, not from the fields that equals
        // compares.
        return this.toString().hashCode();
    }
}
