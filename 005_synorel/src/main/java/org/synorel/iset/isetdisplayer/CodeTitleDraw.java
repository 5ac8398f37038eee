/*
 * Builds a code-table title as one BoxDrawEx that spans the available width minus the margins.
 * Every title child except subtitles is executed into that box. It reports zero top and bottom
 * spacing.
 */
package org.synorel.iset.isetdisplayer;

import java.util.Vector;

import org.synorel.iset.instructionset.InstructionBase;

public class CodeTitleDraw extends TitleDraw {

    public CodeTitleDraw(int nWidth) throws DisplayException {
        super(nWidth);
    }

    @Override
    void buildTitle(InstructionBase oIns) throws DisplayException {
        titleInstruction = oIns;
        Vector vecSubIns = oIns.getInstructionData();


        // Example: an available width of 300 with margins of 5 and 5 gives a 290-wide box.
        titleBox = new BoxDrawEx(getnAvailableWidth() - getLeftMargin() - getRightMargin());
        ((BoxDrawEx) titleBox).setUseAvailableWidth(true);

        titleBox.setParentDrawArea(this);
        titleBox.setParentPanel(getParentPane());
        // The instruction data must be non-null. Subtitle children are skipped, so only the main
        // title content is drawn.
        for (InstructionBase oSubIns : (Vector<InstructionBase>) vecSubIns) {
            if (oSubIns.getInstructionTask() != PAINT_SUBTITLE) {
                titleBox.executeSubInstruction(oSubIns);
            }

        }
        getDrawObjects().add(titleBox);
    }

    public int getBottomSpacing() {
        return 0;
    }

    public int getTopSpacing() {
        return 0;
    }

}
