/*
 * Lays out a dictionary box from an instruction's sub-instructions. executeSubInstruction turns
 * each paragraph task into a ParagraphDraw child and ignores every other task.
 */
package org.synorel.iset.isetdisplayer;

import java.util.Vector;

import org.synorel.iset.instructionset.InstructionBase;

/**
 * A <code>ItemDraw</code> class representing a DictionaryDraw
 */

public class DictionaryDraw extends BoxDraw {

    public DictionaryDraw(int _nWidth) throws DisplayException {
        super(_nWidth);
    }

    @Override
    public void executeInstruction(InstructionBase _instruction) throws DisplayException {
        Vector subIns;
        setInstruction(_instruction);
        subIns = _instruction.getInstructionData();
        // A null or empty sub-instruction list leaves the box without children.
        if (subIns != null && subIns.size() > 0) {
            executeSubInstructions(subIns);
        }
    }

    @Override
    public void executeSubInstruction(InstructionBase _instruction) throws DisplayException {
        switch (_instruction.getInstructionTask()) {

            // text paragraph
            case PAINT_PARAGRAPH:
                // The paragraph gets the box's available width minus both margins; 400 with
                // margins 10 and 20 gives 370. It is added to the draw objects only after its own
                // instruction has run.
                ItemDraw tpd = new ParagraphDraw(this.getnAvailableWidth() - this.getLeftMargin() - this.getRightMargin());
                tpd.setParentDrawArea(this);
                tpd.setParentPanel(getParentPane());
                tpd.executeInstruction(_instruction);
                this.getDrawObjects().add(tpd);
                break;
            default:
                break;
        }
    }
}
