/*
 * Response area that builds an InlineChoiceListDraw for each grid-choice-list instruction, passing
 * on its part id and the available width minus the left and right margins. It makes itself the
 * list's parent area and panel, runs the instruction and keeps the list among its draw objects;
 * other instructions go to the superclass.
 */
package org.synorel.iset.isetdisplayer;

import org.synorel.iset.instructionset.InstructionBase;

public class InlineChoiceRespDraw extends ItemRespAreaDraw {
	private String partID;
	public InlineChoiceRespDraw(BaseRespHandler respHandler) {
		super(respHandler);
	}
	public InlineChoiceRespDraw(BaseRespHandler respHandler, String partID) {
		super(respHandler, partID);
		this.partID = partID;
	}

	public void executeSubInstruction(InstructionBase instructionObject) 
	throws DisplayException{
		InlineChoiceListDraw gridChoiceList = null;
		int nMatchingInstruction = 0;
		nMatchingInstruction = instructionObject.getInstructionTask();
		switch (nMatchingInstruction) {
			case PAINT_TABLE_GRID_CHOICE_LIST:
			{
				gridChoiceList = new InlineChoiceListDraw(getnAvailableWidth() - getLeftMargin() - getRightMargin(), this.partID);
				gridChoiceList.setParentDrawArea(this);
				gridChoiceList.setParentPanel(this);
				gridChoiceList.executeInstruction(instructionObject);
				getDrawObjects().add(gridChoiceList);
				break;
			}
			default:
			{
					super.executeSubInstruction(instructionObject);
			}
		}//end switch	
	}
}
