/*
 * Lays out a boxed communication area whose children are paragraphs, lists, graphics, titles,
 * nested boxes and lines. For each sub-instruction it builds a child drawer, links it to this area
 * and the parent panel, runs it on that instruction and adds it to the draw objects. The reported
 * width then follows the widest child but never drops below the minimum width.
 */
package org.synorel.iset.isetdisplayer;

import java.util.Vector;

import org.synorel.iset.instructionset.InstructionBase;

public class CommunicationDraw extends BoxDraw
{
	/**
	 * Lower bound for the reported width; it is also passed to BoxDraw.
	 */
	private int minWidth;

	public CommunicationDraw(int minWidth) throws DisplayException
	{
		super(minWidth);
		this.minWidth = minWidth;
	}

	/**
	 * Stores the instruction first, then lays out the sub-instructions only if there is at least
	 * one, so a null or empty vector leaves no children.
	 */
	public void executeInstruction(InstructionBase ib) throws DisplayException
	{
		setInstruction(ib);
		@SuppressWarnings("unchecked")
		Vector<InstructionBase> subTasks = ib.getInstructionData();
		if(subTasks != null && subTasks.size() > 0)
			executeSubInstructions(subTasks);
	}

	@SuppressWarnings("unchecked")
	public void executeSubInstruction(InstructionBase ib) throws DisplayException
	{
		switch (ib.getInstructionTask())
		{
			case PAINT_PARAGRAPH:
				// A paragraph gets the available width less both margins: 500 available with
				// margins of 20 and 30 leaves 450.
				ItemDraw tColDraw = new ParagraphDraw(getnAvailableWidth() - getLeftMargin() - getRightMargin());
				tColDraw.setParentDrawArea(this);
				tColDraw.setParentPanel(getParentPane());
				tColDraw.executeInstruction(ib);
				getDrawObjects().add(tColDraw);
				break;
			case PAINT_LIST:
				ItemDraw dListDraw = new ListDraw(getnAvailableWidth() - getLeftMargin() - getRightMargin());
				dListDraw.setParentDrawArea(this);
				dListDraw.setParentPanel(getParentPane());
				dListDraw.executeInstruction(ib);
				getDrawObjects().add(dListDraw);
				break;
			case PAINT_GRAPHIC:
				GraphicDraw gDraw = new GraphicDraw(getnAvailableWidth() - getLeftMargin() - getRightMargin());
				gDraw.setParentPanel(getParentPane());
				gDraw.setParentDrawArea(this);
				gDraw.executeInstruction(ib);
				getDrawObjects().add(gDraw);
				break;
			case PAINT_TITLE:
				// A title gets half the available width, with no margins taken off, so 500
				// available gives 250.
				ItemDraw titleDraw = new TitleDraw(getnAvailableWidth()/2);
				titleDraw.setParentDrawArea(this);
				titleDraw.setParentPanel(getParentPane());
				titleDraw.executeInstruction(ib);
				getDrawObjects().add(titleDraw);
				break;
			case PAINT_BLOCK:
				// A nested box gets the width left after both margins, like paragraphs, lists and
				// graphics.
				ItemDraw cDraw = new BoxDraw(getnAvailableWidth() - getLeftMargin() - getRightMargin());
				cDraw.setParentDrawArea(this);
				cDraw.setParentPanel(getParentPane());
				cDraw.executeInstruction(ib);
				getDrawObjects().add(cDraw);
				break;
			case PAINT_LINE:
				// The last line object is cleared first, and then each item of the line is passed
				// to BoxDraw's own handling.
				setLastLineObject(null);
				for(InstructionBase subSubInstruction : (Vector<InstructionBase>)ib.getInstructionData())
					super.executeSubInstruction(subSubInstruction);
				break;
		}

	}

	public int getDrawAreaWidth()
	{
		// The widest child is raised to minWidth: children at most 150 wide with minWidth 200
		// report 200, while a 300-wide child reports 300.
		int max = ItemDrawUtil.getMaxWidthOf(getDrawObjects());

		if(max < minWidth)
			max = minWidth;

		return max;
	}

}
