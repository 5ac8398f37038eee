package org.synorel.iset.isetdisplayer;

import java.awt.Font;
import java.awt.Graphics;
import java.awt.Point;

import javax.swing.BorderFactory;
import javax.swing.border.Border;

import org.synorel.iset.common.GenericItemResponse;
import org.synorel.iset.common.ItemResponse;
import org.synorel.iset.instructionset.CellData;
import org.synorel.iset.instructionset.InstructionBase;
import org.synorel.iset.instructionset.TargetData;

/**
 * Inline drag-and-drop target drawn within a word layout in a BoxDraw.
 * When a source is attached to the target, the source content is drawn
 * inside it; in any case a line is drawn at the bottom of the target.
 */
public class InlineTargetComponent extends ItemDraw implements ResponseChangeListener, Target.TargetContainer {
    /**
     * The width of the target area. Defaults to 100.
     * */
    private int targetWidth = 100;
    /**
     * The BoxDraw containing the nested source content.
     * */
    private BoxDraw nestedBox;
    /**
     * The Instruction used to draw the nestedBox.
     * */
    private InstructionBase nestedInstruction;

    /**
     * Used to determine when the target has changed.
     */
    private String lastValue;
    /**
     * Constant for the pixels placed between the InlineTargetComponent and the
     * next component on the right.
     */
    public static final int PADDING = 2;
    /**
     * Used for composite items.
     */
    private String compositePartID;

    /**
     * Method gets the DragDropRespHandler based on whether composite ID was set.
     * @return the DragDropRespHandler correct to the target.
     */
    private DragDropRespHandler findRespHandler() {
        // Composite items keep one handler per part, so a part ID routes to that part's handler;
        // if the root handler is neither composite type, the root handler itself is used.
        if (compositePartID != null) {
            if (getRootDrawArea().getResponseHandler() instanceof CompositeRespHandler) {
                return (DragDropRespHandler) ((CompositeRespHandler) getRootDrawArea()
                        .getResponseHandler()).getPartRespHandler(compositePartID);
            } else if (getRootDrawArea().getResponseHandler() instanceof CompositeCRRespHandler) {
                return (DragDropRespHandler) ((CompositeCRRespHandler) getRootDrawArea()
                        .getResponseHandler()).getPartRespHandler(compositePartID);
            }
        }
        // Reached with no part ID, or when the root handler is not composite; the cast assumes the
        // root handler is a DragDropRespHandler.
        return (DragDropRespHandler) getRootDrawArea().getResponseHandler();
    }
    /**
     * Gets the the Deselection Type based on TargetData.
     * @return Deselection type.
     */
    private int getDeselectionType() {
        return ((TargetData) getInstruction()).getMouseDeselectionType();
    }
    /**
     * Method checks if the Replacement is allowed based on the TargetData.
     * @return current replacement setting.
     */
    private boolean isReplacementAllowed() {
        return ((TargetData) getInstruction()).isReplacementAllowed();
    }

    /**
     * Method checks if the Target Drag is allowed based on the TargetData.
     * @return current Target Drag setting.
     */
    private boolean isTargetDragAllowed() {
        return ((TargetData) getInstruction()).isTargetDragAllowed();
    }

    /**
     * Method gets the numeric ID based on the CellData.
     * @return current Numeric ID.
     */
    private int getNumericID() {
        return ((CellData) getInstruction()).getNumericID();
    }

    /**
     * Execute the given instruction. This method is responsible for setting
     * up the Target that this component represents in the ResponseHandler.
     * @param inst The given instruction.
     * @throws DisplayException if there is a problem with the display.
     */
    public void executeInstruction(final InstructionBase inst)
    throws DisplayException {
        // The superclass must store the instruction first, because every getter below reads it
        // back through getInstruction().
        super.executeInstruction(inst);
        // Preselected or non-selectable targets are never registered, so resetDrawArea must apply
        // the same test to remove only what was added here.
        if (isActiveTarget() && !isPreselected()) {
            //create target element
            findRespHandler().addTarget(getNumericID(),
                    getParentPane(),
                    this,
                    getDeselectionType(),
                    isReplacementAllowed(),
                    isTargetDragAllowed());
            // Listener registration mirrors handler lookup: with a part ID the listener is tied to
            // that part.
            if (compositePartID == null) {
                findRespHandler().addSetResponseListener(this);
            } else {
                findRespHandler().addSetResponseListener(this, compositePartID);
            }
            // Baseline value for responseChanged; relayout happens only when the value differs
            // from this one.
            lastValue = ((GenericItemResponse) findRespHandler()
                    .getCurrentResponse()).
                    getLeftValue(String.valueOf(getNumericID()));
        }
        // The returned character width is discarded; the width actually used comes from the
        // response handler on the next line.
        getParentPane().getFontMetrics(
                ((TargetData) getInstruction()).getFont()).charWidth('_');
        // Every inline target in the handler shares this width, whether or not the target is
        // active.
        targetWidth = findRespHandler().getTargetWidth();
    }

    /**
     * Check if this preselected or not.
     * @return boolean if this is preselected.
     */
    boolean isPreselected() {
        if (getInstruction() != null) {
            return ((CellData) getInstruction()).isPreselected();
        } else {
            return false;
        }
    }

    /**
     * Get the target based on numeric id.
     * @return Target having numeric id.
     */
    Target getTarget() {
        return findRespHandler().getTarget(getNumericID());
    }

    /**
     * Determines whether this component is an active target, in which case it
     * will represent a Target object in the ResponseHandler, or not.
     * @return Whether or not this is an active Target.
     */
    boolean isActiveTarget() {
        if (getInstruction() != null) {
            // Active only for selectability 11001 with a nonzero numeric ID; a zero ID never
            // registers a target.
            return ((CellData) getInstruction()).getSelectability() == SELECTABLE
                    && getNumericID() != 0;
        } else {
            // With no instruction yet, the component counts as active.
            return true;
        }

    }

    /**
     * Checks if this container contains nested content.
     * @return contains nested content
     */
    private boolean hasNestedContent() {
        if ((getTarget() != null) && getTarget().hasSourceAttached()) {
            return true;
        }
        return false;
    }

    /**
     * Returns the defined width of the draw area. If the target contains
     * no nested content, this is the target width given by the response
     * handler. Otherwise, it will be the width of the nested box plus
     * padding and border.
     * @return The width of the draw area.
     */
    public int getDrawAreaWidth() {
        if (hasNestedContent()) {
            // Nested width plus padding on both sides and border on both sides, e.g. 80 + 2*2 +
            // 1*2 = 86.
            return getNestedBox().getWidth()
                    + (PADDING * 2) + (getBorderWidth() * 2);
        } else {
            return targetWidth;
        }
    }

    /**
     * returns the ascent of the target.
     * @return the ascent.
     */
    public int getAscent() {
        if (!hasNestedContent()) {
            Font font = ((CellData) getInstruction()).getFont();
            return getParentPane().getFontMetrics(font).getAscent()
                   + getBorderWidth();
        } else {
            return getNestedBox().getAscent() + getBorderWidth();
        }
    }

    /**
     * returns the height of the draw area.
     * @return draw area height.
     */
    public int getDrawAreaHeight() {
        return getAscent() + getDescent();
    }

    /**
     * returns the descent of the target.
     * @return the descent.
     */
    public int getDescent() {
        if (!hasNestedContent()) {
            Font font = ((CellData) getInstruction()).getFont();
            // Padding is added twice below the descent so the underline drawn in draw() sits clear
            // of the text.
            return getParentPane().getFontMetrics(font).getDescent() + (PADDING * 2)
                   + getBorderWidth();
        } else {
            return getNestedBox().getDescent() + (PADDING * 2) + getBorderWidth();
        }
    }

    /**
     * This method handles tearing down the InlineTargetComponent. Primarily
     * this involved removing the element from the response handler if it
     * is an active target.
     */
    public void resetDrawArea() {
        // Cleared before teardown so a later execute starts a fresh comparison.
        lastValue = null;
        super.resetDrawArea();
        // Same condition as registration in executeInstruction, so only registered targets are
        // removed.
        if (isActiveTarget() && !isPreselected()) {
            findRespHandler().removeTarget(getNumericID());
            findRespHandler().removeSetResponseListener(this);
        }
    }

    /**
     * Retrieves or creates and returns the nested BoxDraw for this target.
     * @return The nested BoxDraw.
     */
    private BoxDraw getNestedBox() {
        if (hasNestedContent()) {
            // Rebuilt only when the attached source's instruction object changes (reference
            // comparison), so repeated layout calls reuse the box.
            if (nestedInstruction != getNestedInstruction()) {
                nestedInstruction = getNestedInstruction();
                try {
                    // Unbounded width keeps the source content on one line inside the target.
                    nestedBox = new BoxDraw(Integer.MAX_VALUE);
                    nestedBox.setParentDrawArea(getParentDrawArea());
                    nestedBox.setParentPane(getParentPane());
                    nestedBox.executeSubInstructions(nestedInstruction.getInstructionData());
                } catch (DisplayException e) {
                    // A failure is reported through the root draw area; nestedBox may then be
                    // partly built.
                    getRootDrawArea().fatalError("Internal error", e);
                }
            }
            return nestedBox;
        } else {
            return null;
        }
    }

    /**
     * Method returns the nested instructions.
     * @return the nested instructions.
     */
    private InstructionBase getNestedInstruction() {
        if (hasNestedContent()) {
            return getTarget().getAssignedSourceContainer()
                    .getSourceInstruction();
        } else {
            return null;
        }
    }

    /**
     * Get the voice text of the target.
     * @return Voice text of the target.
     */
    public String getVoiceText() {
        if (hasNestedContent()) {
            return getNestedBox().getVoiceText();
        } else {
            // Spoken placeholder for a target with nothing attached.
            return " BLANK ";
        }
    }

    /**
     * Draws the InlineTargetComponent in the position set for it. This method
     * draws the nestedBox in the location if there is nested content, then
     * draws a line at the bottom of the target.
     * @param g The graphics object for the drawing.
     */
    public void draw(final Graphics g) {
        int borderWidth = getBorderWidth();
        int xPad = getStartPoint().x + PADDING + borderWidth;
        int yPad = getStartPoint().y + borderWidth;
        // Inner height after removing the border from both edges.
        int heightPad = getDrawAreaHeight() - (2 * borderWidth);
        // Inner width after removing padding and border from both sides, so the line spans only
        // the content area.
        int widthPad = getDrawAreaWidth() - (PADDING * 2) - (2 * borderWidth);
        if (hasNestedContent()) {
            getNestedBox().setStartPoint(xPad, yPad);
            getNestedBox().draw(g);
        }
        g.setColor(((CellData) getInstruction()).getForeColor());
        // The underline sits PADDING pixels above the inner bottom edge.
        g.drawLine(xPad, yPad + heightPad - PADDING, xPad + widthPad, yPad + heightPad - PADDING);
        paintTargetBorder(xPad, widthPad, heightPad, yPad, g);
    }

    /**
    * Method helps paint the target border.
    * @param xPad as x padding.
    * @param  widthPad as width padding.
    * @param  heightPad as height padding.
    * @param  yPad as the y padding.
    * @param  g the graphics object.
     */
    private void paintTargetBorder(final int xPad, final int widthPad,
                                   final int heightPad, final int yPad, final Graphics g) {
        // The border is painted only while the target is highlighted, and only for border type
        // 15002.
        if ((getTarget() != null) && (getTarget().isHighlighted())) {
            TargetData instruction = (TargetData) getInstruction();
            int borderWidtTemp = getBorderWidth();
            if (instruction.getTargetBorderType() == LINE_BORDER) {
                Border border = BorderFactory.createLineBorder(instruction.getTargetBorderColor(), borderWidtTemp);
                // Starts 3 pixels left of the padded area; the width below adds the same 3 so the
                // right edge stays put.
                int borderX = (xPad - getBorderWidth() - PADDING) - 3;
                border.paintBorder(getParentPane(), g, borderX, yPad - borderWidtTemp,
                        widthPad + (borderWidtTemp * 2) + (PADDING * 2) + 3,
                        heightPad + (borderWidtTemp * 2));
            }
        }
    }
    /**
     * Returns the width of the border based on the target border type.
     * @return border width.
     */
    private int getBorderWidth() {
        TargetData instruction = (TargetData) getInstruction();

        // Other border types take no space, so every layout offset that uses this value collapses
        // to zero.
        if (instruction.getTargetBorderType() == LINE_BORDER) {
            return instruction.getTargetBorderWidth();
        } else {
            return 0;
        }
    }

    /**
     * Method handles redrawing the component when the contents of the
     * response change. This check to see if the response value has changed. If
     * so (which signifies a change between blank and a value) then it will
     * redraw the parent paragraph.
     * @param response The new response.
     */
    public void responseChanged(final ItemResponse response) {
        String leftValue = ((GenericItemResponse) response)
                .getLeftValue(String.valueOf(getNumericID()));
        // Null-aware inequality: a change in either direction, including to or from null, triggers
        // relayout.
        if (((leftValue != null) && (!leftValue.equals(lastValue)))
            || ((lastValue != null) && !lastValue.equals(leftValue))) {
            try {
                ((BoxDraw) getParentDrawArea()).reLayout();
            } catch (DisplayException e) {
                getRootDrawArea().fatalError(
                        "Failed to redraw paragraph", e);
            }
        }
    }

    /**
     * Places a dropped source so its content, without top and bottom spacing, ends PADDING*2 above
     * the target's bottom, where the underline and padding sit.
     */
    public Point getTargetStartPoint(final BaseCell sourceCell) {
        Point targetStartPoint = new Point(getStartPoint());
        targetStartPoint.y += getDrawAreaHeight();
        targetStartPoint.y -= ((sourceCell.getDrawAreaHeight()
                - sourceCell.getTopSpacing()
                - sourceCell.getBottomSpacing()) + (PADDING * 2));
        return targetStartPoint;
    }

    /**
     * Dragging inside the target does not move the point.
     */
    public Point getTargetDragPoint(final Point sourcePoint) {
        return sourcePoint;
    }

    /**
     * Method re-lays out the parent paragraph.
     */
    public void resize() {
        try {
            ((BoxDraw) getParentDrawArea()).reLayout();
        } catch (DisplayException e) {
            getRootDrawArea().fatalError("Failed to redraw paragraph", e);
        }
    }

    /**
     * Used for composite items, sets the part ID of this target and is used for
     * proper targeting of the components single responses and registration with the Part's
     * Response Handler.
     * @param partID The ID of the component to which this target is being attached.
     */
    public void setCompositePartID(final String partID) {
        compositePartID = partID;
    }
}
