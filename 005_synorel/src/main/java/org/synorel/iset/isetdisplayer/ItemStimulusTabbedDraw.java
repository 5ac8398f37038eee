package org.synorel.iset.isetdisplayer;

import org.synorel.iset.instructionset.InstructionBase;
import org.synorel.iset.instructionset.LineNumberData;
import org.synorel.iset.instructionset.StimulusData;

/**
 * A stimulus pane that handles only passages (1012); every other task code is ignored, with no
 * fallback to the superclass.
 */
public class ItemStimulusTabbedDraw extends ItemDrawPanel {
	private NumberedParagraphDraw lastParagraph;
	
	/**
	 * This constructor skips the width setup and the sub pane type and name that the other
	 * constructor sets.
	 */
	public ItemStimulusTabbedDraw() {
	}
	
	public ItemStimulusTabbedDraw(int availableWidth) throws DisplayException{
		super(availableWidth);
		setStrSubPaneType("Stimulus");
		setName("Stimulus");
	}
	
	@Override
	public void executeSubInstruction(InstructionBase subInstructionsData) throws DisplayException {
		// Get task code of given instruction
		int nCode = subInstructionsData.getInstructionTask();
		// Check task code and assigned to particular class to executeInstruction and return draw object
		switch (nCode) {
		// the class PassageDraw executes and draw the instruction <Passage>
		case PAINT_PASSAGE:{
			PassageDraw statementDraw =
				new PassageDraw(getChildAvailableWidth(),
						getLineNumberData(), isLineNumbered());
			statementDraw.setParagraphNumbered(isParagraphNumbered());
			statementDraw.setParentDrawArea(this);
			statementDraw.setParentPanel(this);
			// Called abstract method executeInstruction()
			statementDraw.executeInstruction(subInstructionsData);
			// Draw class object is added to drawObjects to draw
			getDrawObjects().add(statementDraw);

		} // end for case 1012
		
		} // end of switch loop
	}
	LineNumberData getLineNumberData() {
		return ((StimulusData) getInstruction()).getLineNumberData();
	}
	
	public boolean isLineNumbered() {
		return ((StimulusData) getInstruction()).hasLineNumbers();
	}
	
	public boolean isParagraphNumbered() {
		return ((StimulusData) getInstruction()).isHasParagraphNumbering();
	}
}
