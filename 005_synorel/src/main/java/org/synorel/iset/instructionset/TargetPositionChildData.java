/*
 * Extends GridChoiceCell with a source id, a hanging indent, a Vector of target points, a
 * replace-allowed flag, a deselection click type and a numeric target id. The constructor forwards
 * the cell and group arguments to GridChoiceCell and also keeps the foreground and background
 * colours it was given in fields of its own. The values are set once and read through getters.
 * equals and hashCode are not overridden here, so they come from the parent classes.
 */
package org.synorel.iset.instructionset;

import java.awt.Color;
import java.util.Vector;

/**
 * class TargetPositionChildData extends GridChoiceCell
 */
public class TargetPositionChildData extends GridChoiceCell {

    private int nSourceID;
    /**
     * origForeColor and origBackColor hold the constructor's foreground and background arguments
     * exactly as passed, apart from the values handed to GridChoiceCell.
     */
    private Color origForeColor;
    private Color origBackColor;
    private Color foreColor;
    private Color backColor;
    private int nHangingIndent;
    private Vector targetPoints;
    private int deselctionClickType;
    private boolean isReplaceAllowed;
    private int nTargetNumericID;

    public TargetPositionChildData(int nSequenceNo, Vector boldItalicAttributes,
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
                                   Color defaultPreLoadColor, int nSourceID, int nHangingIndent,
                                   String altLabelText, boolean isReplaceAllowed, int deselctionClickType, Vector targetPoints, int nTargetNumericID) {
        // The cell and group arguments go to GridChoiceCell in order, with altLabelText last; the
        // arguments after defaultPreLoadColor other than altLabelText stay in this class.
        super(nSequenceNo, boldItalicAttributes, foregroundColor, backgroundColor, font, isShown,
                textAlignment, textbaseLineAlignment, borderColor, borderWidthType, boxShadowWidth,
                boxBorderTop, boxBorderRight, boxBorderBottom, boxBorderLeft, isTopEmpty,
                isRightEmpty, isBottomEmpty, isLeftEmpty, blockWidth, blockHeight, textBoxWidth,
                textBoxHeight, nGroupMembers, nPresentInGroup, nLocationInGroup, lastInGroup,
                oneInGroup, middleInGroup, lastInTable, highlightCellColor, defaultPreLoadColor, altLabelText);
        // Stores the caller's Vector reference, so getTargetPoints returns that same Vector and
        // changes made on either side are shared.
        this.targetPoints = targetPoints;
        this.nSourceID = nSourceID;
        this.origForeColor = foregroundColor;
        this.origBackColor = backgroundColor;
        this.nHangingIndent = nHangingIndent;
        this.deselctionClickType = deselctionClickType;
        this.isReplaceAllowed = isReplaceAllowed;
        this.nTargetNumericID = nTargetNumericID;
    }

    public Vector getTargetPoints() {
        return this.targetPoints;
    }

    public boolean isTargetReplaceAllowed() {
        return this.isReplaceAllowed;
    }

    public int getTargetPositionDeselectionType() {
        return this.deselctionClickType;
    }

    /**
     * Returns the nTargetNumericID argument as given, with no range check.
     */
    public int getTargetNumericID() {
        return this.nTargetNumericID;
    }

}
