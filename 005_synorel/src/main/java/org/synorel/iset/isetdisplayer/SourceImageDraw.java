package org.synorel.iset.isetdisplayer;

import java.awt.Point;
import java.util.Vector;

import org.synorel.iset.instructionset.InstructionBase;

/**
 * Draws image for BoxDraw.
 *
 */
public class SourceImageDraw extends BoxDraw {
	private GraphicDraw graphic;
	
	/**
	 * constructor for SourceImageDraw; the argument is not used
	 */
	public SourceImageDraw(int panelWidth) {
		
	}
	
    public void executeInstruction(InstructionBase instruction)
        throws DisplayException {
        // This result is not used; only the child instructions' tasks pick what gets drawn.
        instruction.getInstructionTask();

        Vector instDataVector = instruction.getInstructionData();

        // Iterate thro the instruction vector from the imageData
        for (int index = 0; index < instDataVector.size(); index++) {
            // cast the instruction at that position
            InstructionBase childInstruction = (InstructionBase) instDataVector
                    .elementAt(index);
            int task = childInstruction.getInstructionTask();
            //  draw the instructions in imageData

            switch (task) {
            // Only graphic children are handled; every other task is skipped.
            case PAINT_GRAPHIC:
            	// create a new graphic object
            	graphic = new GraphicDraw();
            	graphic.setParentPanel(getParentPane());
            	graphic.setParentDrawArea(this);
            	//TODO: HANDLE START POINT FOR GRAPHIC
            	Point startPoint = new Point(383, 71);
            	graphic.setStartPoint(startPoint);
            	// The start point is fixed for every graphic and does not depend on layout.
            	graphic.setStartPoint(383, 71);
            	// execute the instruction for graphic
            	graphic.executeInstruction(childInstruction);
            	// add it to a vector for the drawObjects
            	this.getDrawObjects().add(graphic);
            	break;
        }

        }
    }
}
