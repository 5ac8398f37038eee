package org.synorel.iset.isetdisplayer;

import org.synorel.iset.instructionset.InstructionBase;
import org.synorel.iset.instructionset.InstructionBox;
import org.synorel.iset.instructionset.ItemFont;
import org.synorel.iset.instructionset.LabeledParagraph;
import org.synorel.iset.instructionset.TextData;

/**
 * <code>AxisLabelCell</code> - The <code>AxisLabelCell</code> class is used to render a labeled paragraph
 * whose first line starts with its axis label.
 *
 * @see BaseCell
 */
class AxisLabelCell extends BaseCell {
    private int       spacing;
    private int       firstLineIndent;
    private InstructionBox labelData;

    // the label information need to find the
    // size of this axis label which must be allocated
    private TextData         labelText;
    private AxisLabelDraw    axisLabelDraw;

    /**
     * Default constructor
     * @param drawAreaAlignment the draw area alignment
     */
    AxisLabelCell(int drawAreaAlignment) throws DisplayException {
        super(drawAreaAlignment);
    }

    /**
     * To retrieve the GraphicContent area alignment
     *
     * @return the fixed alignment of this cell
     */
    @Override
    public int getDrawAreaAlignment() {
        // This ignores the alignment given to the constructor and always returns 6001.
        return LEFT_ALIGN;
    }

    @Override
    protected LineDraw createLineDraw() throws DisplayException {
        // The line width is the available width less both margins.
        final LineDraw line = new LineDraw(getnAvailableWidth() - getLeftMargin() - getRightMargin());
        line.setParentPanel(getParentPane());
        line.setParentDrawArea(this);

        // add inline space if spacing exists and it is not the first line
        if (getDrawObjects().size() > 0
                && spacing > 0) {
            line.addInlineComponent(new InlineComponentSpace(spacing));
        }

        getDrawObjects().add(line);

        return line;
    }

    /**
     * Retrieves the label data information and calculates the size of the label
     */
    void setupLabel(InstructionBase instruction, String title, ItemFont font) throws DisplayException {
        setInstruction(instruction);

        // The instruction must be a LabeledParagraph, otherwise this cast throws
        // ClassCastException.
        labelData =  ((LabeledParagraph) (Object) getInstruction()).getLabelData();

        if ((labelData != null) && (labelData.getInstructionData().size() > 0)) {

            // text instruction holding the label title
            labelText = new TextData(1008, null,
                    labelData.getForeColor(), labelData.getBackColor(), font, false,
                    15001, 0, null, title, 0,
                    13001, false, null);

            // This draw exists only to measure the label; executeSubInstruction builds a new one
            // that is actually placed on the line.
            axisLabelDraw = new AxisLabelDraw();
            axisLabelDraw.setParentDrawArea(this);
            axisLabelDraw.setParentPanel(getParentPane());
            axisLabelDraw.executeInstruction(labelData);
            axisLabelDraw.executeSubInstruction(labelText);
        }
    }

    /**
     * Returns the draw area width of the label, or 0 when there is no label.
     *
     * @return the label's draw area width
     */
    int getLabelWidth() {
        if (axisLabelDraw != null) {
            return axisLabelDraw.getDrawAreaWidth();
        }

        return 0;
    }

    /**
     * Sets the indent of the first line in this container
     * @param firstLine margin of this first line in number of pixels
     */
    @Override
    public void setFirstLineIndent(int firstLine) {
        this.firstLineIndent = firstLine;
    }

    /**
     * Sets the space in pixels added at the start of each line after the first.
     * @param spacing extra space in pixels
     */
    public void setSpacing(int spacing) {
        this.spacing = spacing;
    }

    /**
     * Method used to execute each sub instruction for which the <code>BoxDraw</code> instruction has children.
     * The <code>InlineComponent</code> is created for each sub instruction and added to this object's line which
     * is used for laying out its contents.
     *
     * @param subInstruction object for which the <code>InlineComponent</code> is created
     *
     * @throws DisplayException for unexpected errors
     */
    @Override
    public void executeSubInstruction(InstructionBase subInstruction) throws DisplayException {
        switch (subInstruction.getInstructionTask()) {
            case PAINT_LABEL : { // axis label
                if ((labelData != null) && (labelData.getInstructionData().size() > 0)) {
                    axisLabelDraw = new AxisLabelDraw();
                    axisLabelDraw.setParentDrawArea(this);
                    axisLabelDraw.setParentPanel(getParentPane());
                    axisLabelDraw.executeInstruction(labelData);
                    axisLabelDraw.executeSubInstruction(labelText);

                    // axis label is the first inline element
                    appendComponent((InlineComponent) axisLabelDraw);
                }

                // pad the first line up to the first line indent
                final int labelWidth = getLabelWidth();

                // The label and the padding together fill firstLineIndent. Example: indent 40 with
                // a label 25 wide adds 15; a label wider than the indent adds nothing.
                if (labelWidth == 0) { // no label
                    appendComponent((InlineComponent) new InlineComponentSpace(firstLineIndent));
                } else if (labelWidth < firstLineIndent) {
                    appendComponent(
                        (InlineComponent) new InlineComponentSpace(firstLineIndent - labelWidth));
                }

                break;
            } // end case axis label

            default : {
                super.executeSubInstruction(subInstruction);

                break;
            }
        } // end switch (subInstruction)
    }

    /**
     * Method to render a InstructionBox object into drawArea and all its children.
     *
     * @param instruction The instruction that needs to be drawn
     *
     * @throws DisplayException for unexpected errors
     */
    @Override
    public void executeInstruction(InstructionBase instruction) throws DisplayException {
        // The label is appended before the content, so it becomes the first inline element of the
        // first line.
        if (labelData != null) {
            executeSubInstruction(labelData);
        }

        super.executeInstruction(instruction);
    }
}
