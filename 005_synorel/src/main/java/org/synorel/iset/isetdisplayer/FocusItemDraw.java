package org.synorel.iset.isetdisplayer;

import java.awt.Graphics;

import org.synorel.iset.instructionset.FocusState;
import org.synorel.iset.instructionset.InstructionBase;

class FocusItemDraw extends ItemDraw {

	private int focusIndex;

	/**
	 * Gets the focus index.
	 *
	 * @return the focus index
	 */
	int getFocusIndex() {
		return focusIndex;
	}

	/**
	 * Sets the focus index and adds this FocusItemDraw to the static
	 * FocusReferenceDraw list, where it will remain until resetDrawArea is
	 * called for the FocusItemDraw.
	 *
	 * @param focusIndex
	 *            the new focus index
	 */
	void setFocusIndex(int focusIndex) {
		this.focusIndex = focusIndex;
		// Every call registers again, so the reference is only removed by resetDrawArea.
		FocusReferenceDraw.addReference(this);
	}

	public boolean isStartFocus() {
		// The double cast lets an instruction be cast to the FocusState interface; it throws if no
		// focus instruction has been set.
		return ((FocusState) (Object) getInstruction()).isStartFocus();
	}

	public boolean isInFocus() {
		return ((FocusState) (Object) getInstruction()).isInFocus();
	}

	@Override
	public void resetDrawArea() {
		FocusReferenceDraw.removeReference(this);
	}

	public boolean isEndFocus() {
		return ((FocusState) (Object) getInstruction()).isEndFocus();
	}

	public String getFocusID() {
		return ((FocusState) (Object) getInstruction()).getFocusID();
	}

	@Override
	public void executeInstruction(InstructionBase instruction) {
		switch (instruction.getInstructionTask()) {
		// focus state and sequencer event
		case PAINT_FOCUS_START:
		case PAINT_FOCUS_END:
			this.setInstruction(instruction);
			break;
		default:
			break;
		}
	}

	@Override
	public void draw(Graphics g) {
	}

	@Override
	public void drawBackground(Graphics g, int nTopLeftPixel, int nTopTopPixel, int nWidth, int nHight) {
		// We don't draw the background for this instruction.
	}

	@Override
	public String getVoiceText() {
		return "";
	}
}
