/*
 * Lays out a box of code lines from an instruction box. executeInstruction records the box's
 * horizontal alignment and passes its child instructions to executeSubInstructions, and each child
 * is handled by executeSubInstruction: titles become nested TitleDraw objects, code lines are
 * built into the current line with an indent space, and any other task goes to BoxDraw. The
 * optional ToggleChoiceDraw, the alignment, and the code height and baseline set by callers change
 * the alignment, width and ascent that this box reports to its parent.
 */
package org.synorel.iset.isetdisplayer;

import java.awt.Font;
import java.awt.Point;
import java.util.Vector;

import org.synorel.iset.instructionset.InstructionBase;
import org.synorel.iset.instructionset.InstructionBox;
import org.synorel.iset.instructionset.PlaceholderData;

public class CodeDraw extends BoxDraw {

    /**
     * A value of -1 means no instruction has supplied an alignment yet, so getDrawAreaAlignment
     * defers to the parent.
     */
    private int horizontalAlignment = -1;
    /**
     * Holds the width passed to the toggle-choice constructor; it stays zero when the other
     * constructors are used.
     */
    private int startIndex;
    /**
     * When set, alignment always comes from the parent and the reported width shrinks to the
     * widest child.
     */
    private ToggleChoiceDraw toggleChoice;
    /**
     * Subtracted in getAscent; zero until setCodeBaseline is called.
     */
    private int codeBaseline;

    public CodeDraw() {
        super();
    }

    public CodeDraw(int nWidth) throws DisplayException {
        super(nWidth);
    }

    public CodeDraw(int nWidth, ToggleChoiceDraw draw)
            throws DisplayException {
        super(nWidth);
        startIndex = nWidth;
        toggleChoice = draw;
    }

    /**
     * Precondition: oIni must be an InstructionBox, or the cast throws ClassCastException. A null
     * or empty data vector leaves only the instruction and the alignment recorded.
     */
    public void executeInstruction(InstructionBase oIni) throws DisplayException {
        setInstruction(oIni);
        InstructionBox oInsBox = (InstructionBox) oIni;
        horizontalAlignment = oInsBox.getHorizontalAlignmentType();
        Vector vecSubIns = oIni.getInstructionData();
        if (vecSubIns != null && vecSubIns.size() > 0) {
            executeSubInstructions(vecSubIns);
        }
    }

    public void executeSubInstruction(InstructionBase oIns) throws DisplayException {
        InstructionBox oInsBox;
        switch (oIns.getInstructionTask()) {
            case PAINT_TITLE:
                TitleDraw oDraw = new TitleDraw(getnAvailableWidth());
                oDraw.setParentDrawArea(this);
                oDraw.setParentPanel(getParentPane());
                oDraw.executeInstruction(oIns);
                getDrawObjects().add(oDraw);
                break;
            case PAINT_CODE_LINE:
                setLastLineObject(null);
                oInsBox = (InstructionBox) oIns;
                // The line indent is in units, so an indent of 3 with a unit width of 8 gives 24
                // pixels.
                int indent = oInsBox.getLineIndent() * getUnitWidth();
                Vector vecSubIns = oIns.getInstructionData();
                boolean indentAfterLabel = oInsBox.isIndentAfterLabel();
                // Without indentAfterLabel the indent space leads the line; with it,
                // executePaintLineSubInstructions inserts the space before the second child, after
                // the label.
                if (!indentAfterLabel) {
                    appendComponent(new InlineComponentSpace(indent));
                }
                executePaintLineSubInstructions(vecSubIns, indent, indentAfterLabel);
                // Alignment and the omitted flag go to whichever line is current once every child
                // has run.
                getCurrentLine().setLineAlignment(oInsBox.getHorizontalAlignmentType());
                getCurrentLine().setOmittedLine(oInsBox.isOmittedLine());
                break;
            default:
                super.executeSubInstruction(oIns);
        }
    }

    /**
     * The box's own alignment is used only outside a toggle choice and only once an instruction
     * has supplied one; in every other case the parent's alignment is returned.
     */
    public int getDrawAreaAlignment() {
        if (toggleChoice == null) {
            if (horizontalAlignment != -1) {
                return horizontalAlignment;
            } else {

                return getParentDrawArea().getDrawAreaAlignment();
            }
        } else {

            return getParentDrawArea().getDrawAreaAlignment();
        }
    }

    @Override
    public int getDrawAreaWidth() {
        // Inside a toggle choice the width is that of the widest child draw object; otherwise
        // BoxDraw decides.
        int currentWidth = ItemDrawUtil.getMaxWidthOf(getDrawObjects());
        if (toggleChoice != null) {
            return currentWidth;
        }
        else
            return super.getDrawAreaWidth();
    }

    private int codeHeight;
    public void setCodeHeight(int height) {
        codeHeight = height;
    }

    @Override
    public int getAscent() {
        int height = super.getAscent();
        // Example: a super ascent of 20, codeHeight 14 and codeBaseline 3 give 20 - 14 + 2 - 3 =
        // 5.
        return height - codeHeight + 2 - codeBaseline;
    }

    public void setCodeBaseline(int baseLine) {
        codeBaseline = baseLine;
    }

    /**
     * A null vector draws nothing. index counts the children so that, in indentAfterLabel mode,
     * the indent space goes in just before the second child.
     */
    public void executePaintLineSubInstructions(Vector vecSubIns, int indent, boolean indentAfterLabel) throws DisplayException {
        if (vecSubIns == null) {
            return;
        }
        int index = 0;
        for (InstructionBase oSubIns : (Vector<InstructionBase>) vecSubIns) {

            if (indentAfterLabel) {
                if (index == 1) {
                    appendComponent(new InlineComponentSpace(indent));
                }
                // In indentAfterLabel mode each placeholder child is preceded by a space as wide
                // as "AZ" in the placeholder's own font, with the placeholder attached to that
                // space.
                if (oSubIns instanceof PlaceholderData) {
                    PlaceholderData placeHolder = (PlaceholderData) oSubIns;
                    Font font = placeHolder.getFont();
                    int width = getParentPane().getFontMetrics(font).stringWidth("AZ");
                    appendComponent(new InlineComponentSpace(width, PIXELS, placeHolder));
                }
            }
            executeSubInstruction(oSubIns);
            index++;
        }
    }

    /**
     * Writes the coordinates into the existing start point object instead of replacing it, so
     * anything holding that Point sees the new position.
     */
    public void setStartPoint(Point pt) {
        super.getPtStartPoint().x = pt.x;
        super.getPtStartPoint().y = pt.y;
    }
}
