/*
 * Response area that turns each PAINT_SCALE_CHOICE_LIST sub-instruction into a ScaleChoiceItemDraw
 * and hands every other task to ItemRespAreaDraw.
 */
package org.synorel.iset.isetdisplayer;

import org.synorel.iset.instructionset.InstructionBase;

public class ScaleChoiceListRespDraw extends ItemRespAreaDraw {

    /**
     * Part identifier passed to each scale item; null unless the constructor taking a partID was
     * used.
     */
    private String partID;
    
    public ScaleChoiceListRespDraw(int nAvailableWidth) throws DisplayException {
        super(nAvailableWidth);
    }
    
    public ScaleChoiceListRespDraw(BaseRespHandler respHandler) {
        super(respHandler);
    }
    
    public ScaleChoiceListRespDraw(BaseRespHandler respHandler, String partID) {
        super(respHandler);
        this.partID = partID;
    }

    public void executeSubInstruction(InstructionBase subInstruction) throws DisplayException {
        switch (subInstruction.getInstructionTask()) {
            case PAINT_SCALE_CHOICE_LIST:
                // The item gets the available width less both margins, e.g. 600 with margins of 20
                // and 20 leaves 560, and joins the draw objects only after its instruction has
                // run.
                ScaleChoiceItemDraw scaleOptionDraw = new ScaleChoiceItemDraw(getnAvailableWidth() - getLeftMargin() - getRightMargin(), 
                                                          partID);
                scaleOptionDraw.setParentDrawArea(this);
                scaleOptionDraw.setParentPanel(this);
                scaleOptionDraw.executeInstruction(subInstruction);
                getDrawObjects().add(scaleOptionDraw);
            break;
            default:
                super.executeSubInstruction(subInstruction);
                
        }
    }
}
