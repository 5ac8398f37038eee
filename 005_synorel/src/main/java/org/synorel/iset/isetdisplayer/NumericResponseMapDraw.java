package org.synorel.iset.isetdisplayer;

import java.util.Vector;

import org.synorel.iset.instructionset.InstructionBase;
import org.synorel.iset.instructionset.NumericEntryPositionData;

/**
 * <code>NumericResponseMapDraw</code> - The <code>NumericResponseMapDraw</code> class is used to draw a numeric
 * response map image with its numeric entry positions as its childs on the instruction <code>Panel</code>.
 *
 * @see BoxDraw
 */
public class NumericResponseMapDraw extends BoxDraw {
    private GraphicDraw              graphicDraw;
    private NumericEntryPositionDraw numericEntryDraw;
    private String                   compositePartId;

    /**
     * Method used to render NumericResponseMap image with its childs into drawArea
     *
     * @param instruction object for NumericResponseMap image with its childs info
     *
     * @throws DisplayException for unexpected errors
     */
    @Override
    public void executeInstruction(InstructionBase instruction) throws DisplayException {
        // Children are handled in the order they appear, so a graphic must come before the numeric
        // entry positions that should be attached to it.
        final Vector<?>  data = instruction.getInstructionData();
        InstructionBase numericResponseInst = null;

        for (int i = 0; i < data.size(); i++) {
            numericResponseInst = (InstructionBase) data.elementAt(i);

            switch (numericResponseInst.getInstructionTask()) {
            case PAINT_NUMERIC_ENTRY_POSITION : { // numeric entry positions
                NumericEntryPositionData numericEntryPositionData = (NumericEntryPositionData) numericResponseInst;

                // compositePartId must be set before this method runs, or the entry positions
                // receive null.
                numericEntryDraw = new NumericEntryPositionDraw(numericEntryPositionData.getNumericEntryPoints(), compositePartId);
                numericEntryDraw.setParentPane(getParentPane());
                numericEntryDraw.setParentDrawArea(this);
                // graphicDraw is whatever graphic came earlier in this list; it is null if none
                // has been seen yet.
                numericEntryDraw.setGraphic(graphicDraw);
                numericEntryDraw.executeInstruction(numericEntryPositionData);
                getDrawObjects().add(numericEntryDraw);

                break;
            }

            // A second graphic replaces graphicDraw, so later entry positions attach to the newest
            // graphic only.
            case PAINT_GRAPHIC : { // graphic
                graphicDraw = new GraphicDraw();
                graphicDraw.setParentPanel(getParentPane());
                graphicDraw.setParentDrawArea(this);
                graphicDraw.executeInstruction(numericResponseInst);
                getDrawObjects().add(graphicDraw);

                break;
            }

            default :
                break;
            }
        }
    }

    /**
     * Method to set the composite part id to this cell and all its children
     * @param compositeId - the composite part id
     */
    @Override
    public void setCompositePartID(String compositeId) {
        // Only stored here and passed on to children created later; children that already exist
        // are not updated.
        this.compositePartId = compositeId;
    }
}
