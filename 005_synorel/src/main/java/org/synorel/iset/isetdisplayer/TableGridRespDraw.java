/*
 * Response area for table grids: a PAINT_TABLE_GRID_CHOICE_LIST instruction becomes a
 * TableGridChoiceListDraw whose width is the available width minus both margins. That child is
 * linked to this area, given the part ID and handler, executed and added to the draw objects.
 * Other instructions go to the superclass.
 */
package org.synorel.iset.isetdisplayer;

import org.synorel.iset.instructionset.InstructionBase;

public class TableGridRespDraw extends ItemRespAreaDraw {

    /**
     * Stays null with the one-argument constructor, so the grid then sends clicks to its own
     * handler.
     */
    private String partID;

    public TableGridRespDraw(BaseRespHandler instance) {
        super(instance);
    }

    public TableGridRespDraw(BaseRespHandler instance, String partID) {
        super(instance);
        this.partID = partID;
    }

    public void executeSubInstruction(InstructionBase inst) throws DisplayException
    {
        switch (inst.getInstructionTask()) {
            case PAINT_TABLE_GRID_CHOICE_LIST:
                TableGridChoiceListDraw t = new TableGridChoiceListDraw(getnAvailableWidth() - getLeftMargin() - getRightMargin());
                t.setParentDrawArea(this);
                t.setParentPanel(this);
                t.setCompositePartID(this.partID);
                t.setRespHandler(this.getRespHandler());
                t.executeInstruction(inst);
                getDrawObjects().add(t);
                break;

            default:
                super.executeSubInstruction(inst);
        }
    }
}
