/*
 * Lets each box instance override the layout values that BoxDraw would otherwise supply: margins,
 * top and bottom spacing, horizontal and vertical alignment, event order and draw-area width.
 * Every override field starts at -1, or false for the width flag, and its getter falls back to the
 * superclass or the instruction until a setter stores a real value. Paragraph, list and RTF
 * paragraph sub-instructions become item draws sized to the available width minus the margins.
 */
package org.synorel.iset.isetdisplayer;

import java.awt.Graphics;

import org.synorel.iset.instructionset.InstructionBase;
import org.synorel.iset.instructionset.InstructionBox;

public class BoxDrawEx extends BoxDraw {
	
	public BoxDrawEx() {
		super();
	}
	
	public BoxDrawEx(int boxType) throws DisplayException {
		super(boxType);
	}

 	public void setUseAvailableWidth(boolean bUseAvailWidth) {
		useAvailableWidth = bUseAvailWidth;
	} 


	@Override
	public int getDrawAreaWidth() {
		// The flag is false until setUseAvailableWidth(true) is called, so by default the
		// superclass width applies.
		if (useAvailableWidth) {
			return getnAvailableWidth();
		} else {
	 		return super.getDrawAreaWidth();
		}
	}

	/**
	 * Each value is a ratio of a unit size, not pixels; passing a negative value restores the
	 * superclass result.
	 */
	public void setMargins(float leftMargin, float rightMargin, float topSpacing, float bottomSpacing) {
		this.setLeftMarginRatio(leftMargin);
		this.setRightMarginRatio(rightMargin);
		this.setTopSpacingRatio(topSpacing);
		this.setBottomSpacingRatio(bottomSpacing);
	}


	@Override
	protected int getVerticalAlignment() {
		int ret = TOP_ALIGN;
		// With no stored override the value comes from the instruction, which must be an
		// InstructionBox for the cast; with no instruction the result is TOP_ALIGN.
		if (vertAlignment == -1) {
			InstructionBase inst = getInstruction();
			if (inst != null) {
				ret = ((InstructionBox) inst).getVerticalAlignmentType();
			}
		} else {
			ret = vertAlignment;
		}
		return ret;
	}


	@Override
	public int getEventOrderNo() {
		// A stored -1 restores the superclass order number.
		if (eventOrderNo == -1) {
			return super.getEventOrderNo();
		} else {
			return eventOrderNo;
		}
	}


	@Override
	public void executeSubInstruction(InstructionBase inst) throws DisplayException {
		int instType = inst.getInstructionTask();
		ItemDraw draw;

		switch (instType) {
		
			case PAINT_LINE:
	 		// set curPoint to next line
				setLastLineObject(null);
				// Clearing the last line object makes the nested instructions start on a fresh
				// line.
				executeSubInstructions(inst.getInstructionData());
 				break;
			case PAINT_PARAGRAPH:
			case PAINT_LIST:
			case PAINT_RTF_PARAGRAPH:
	// set curPoint to next line
				setLastLineObject(null);
	// limit the width we pass for the item width to account for any margins.
				int width = getnAvailableWidth() - getLeftMargin() - getRightMargin();

				draw = ItemDrawFactory.createItemDraw(inst, width, this, getParentPane());
				getDrawObjects().add(draw);
				break;
				
			default:
				// Any other task type is handled by BoxDraw.
				super.executeSubInstruction(inst);
		}
	}


	public void setEventOrderNo(int orderNo) {
		eventOrderNo = orderNo;
	}

	public void setHorzAlignment(int align) {
		horzAlignment = align;
	}

	public void setVertAlignment(int align) {
		vertAlignment = align;
	}


	@Override
	public int getInnerTopSpacing() {
		int spacing = 0;
		if (topSpacingRatio >= 0) {
			// Example: a ratio of 0.5 with a unit point height of 25 gives 12, since the int cast
			// drops the fraction.
			spacing = (int)(topSpacingRatio * getUnitPointHeight());
		} else {
 			spacing = super.getInnerTopSpacing();
		}
		return spacing;
	}


	@Override
	public int getInnerBottomSpacing() {
		int spacing = 0;
		if (bottomSpacingRatio >= 0) {
			spacing = (int)(bottomSpacingRatio * getUnitPointHeight());
		} else {
 			spacing = super.getInnerBottomSpacing();
		}
		return spacing;
	}


	@Override
	public int getInnerLeftMargin() {
		int margin = 0;
		if (leftMarginRatio >= 0) {
			margin = (int)(leftMarginRatio * getUnitWidth());
		} else {
			margin = super.getInnerLeftMargin();
		}
		return margin;
	}


	@Override
	public int getInnerRightMargin() {
		int margin = 0;
		if (rightMarginRatio >= 0) {
			margin = (int)(rightMarginRatio * getUnitWidth());
		} else {
			margin = super.getInnerRightMargin();
		}
		return margin;
	}


	@Override
	public int getDrawAreaAlignment() {
		if (horzAlignment != -1) {
			return horzAlignment;
		} else {
		 	return super.getDrawAreaAlignment();
		}
	}


 	@Override
 	public void draw(Graphics g) {
 		// When canDraw() is false, nothing is painted.
 		if(!canDraw()) return;
 		super.draw(g);
 	}

 	void setLeftMarginRatio(float value) {
 		leftMarginRatio = value;
 	}

 	void setRightMarginRatio(float value) {
 		rightMarginRatio = value;
 	}

 	void setTopSpacingRatio(float value) {
 		topSpacingRatio = value;
 	}

 	void setBottomSpacingRatio(float value) {
 		bottomSpacingRatio = value;
 	}

	/**
	 * A value of -1 in any of these fields means there is no override and the inherited value is
	 * used.
	 */
	private float leftMarginRatio = -1;
	private float rightMarginRatio = -1;
	private float topSpacingRatio = -1;
	private float bottomSpacingRatio = -1;
	private int horzAlignment = -1;
	private int vertAlignment = -1;
	private int eventOrderNo = -1;
	
	public static final int TAKE_AVAILABLE_WIDTH = 8;
	private boolean useAvailableWidth;
}
