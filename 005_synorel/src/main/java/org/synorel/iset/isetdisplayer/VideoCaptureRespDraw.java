/*
 * Response area for a video capture item. A PAINT_VIDEO_CAPTURE task clears the current box draw
 * and adds a new VideoCapture built from the instruction. PAINT_RESPONSE runs each nested
 * instruction through this same method, and every other task goes to the base class.
 */
package org.synorel.iset.isetdisplayer;

import java.util.Iterator;

import org.synorel.iset.instructionset.InstructionBase;

/**
 * This is an implementation of the user response area.
 */
public class VideoCaptureRespDraw extends ItemRespAreaDraw {

	public VideoCaptureRespDraw(int nLimitWidth) throws DisplayException {
		super(nLimitWidth);
	}

	public VideoCaptureRespDraw(BaseRespHandler respHandler) {
		super(respHandler);
	}

	public void executeSubInstruction(InstructionBase parsedData) throws DisplayException {
		switch (parsedData.getInstructionTask()) {
			case PAINT_VIDEO_CAPTURE:
				setBoxDraw(null);
				// Sized to the width left for children and given this area as both its parent draw
				// area and its panel.
				VideoCapture boxDraw = new VideoCapture(getChildAvailableWidth());
				boxDraw.setParentDrawArea(this);
				boxDraw.setParentPanel(this);
				boxDraw.executeInstruction(parsedData);
				getDrawObjects().add(boxDraw);
				break;
			case PAINT_RESPONSE:
				java.util.Vector subParsedData = parsedData.getInstructionData();
				Iterator vIterator = subParsedData.iterator();
				while (vIterator.hasNext()) {
					InstructionBase subParse = (InstructionBase) vIterator.next();
					// Recursive, so nested response instructions are unpacked to any depth.
					executeSubInstruction(subParse);
				}
				break;
			default:
				super.executeSubInstruction(parsedData);
				break;
		}
	}
}
