package org.synorel.iset.isetdisplayer;

import java.awt.Graphics;

import org.synorel.iset.instructionset.CodeCellData;
import org.synorel.iset.instructionset.InstructionBase;
import org.synorel.iset.instructionset.InstructionBox;

/**
 * A code cell whose content is drawn by the base cell while the enclosing box supplies its border.
 */
public class CodeBaseCellDisplay extends BaseCell 
{
	private CodeCellData cellData;
	public CodeBaseCellDisplay(int nAvailWidth,CodeCellData data)throws DisplayException
	{
		super(nAvailWidth);
		cellData=data;
		setHorzAlignment(cellData.getHorizontalAlignmentType());
	}
	public int getCellWidth()
	{
		return super.getCellWidth();
	}
	public int getIndent() {
		int nIndent = 0;
		if(cellData != null)
		{
			nIndent = this.cellData.getLineIndent();
		}
		return nIndent;
	}
	public boolean isLabel()
	{
		return cellData.isLabel(); 
	}
	public InstructionBase getData()
	{
		return cellData;
	}
	/**
	 * A cell with no data or no label counts as empty.
	 */
	public boolean isEmptyCell()
	{
		if(cellData!=null && cellData.getLabelStr() != null)
			return cellData.getLabelStr().length()<=0;
		return true;	
	}

	public int getTopSpacing()
	{
		//we don't want to use the instruction raw spacing
		return 0;
	}
	public int getBottomSpacing()
	{
		//we don't want to use the instruction raw spacing
		return 0;
	}
	public void draw(Graphics g)
	{
		if(!canDraw())
		{
			return;
		}
		// Temporarily forces transparency and no border so that super.draw draws content only;
		// both flags are then restored.
		if (!isTransparent())//fill the background only when not transparent
			fillBox((InstructionBox) getInstruction(),g);
		int orginalXPoint=getPtStartPoint().x;
		int orginalYPoint=getPtStartPoint().y;
		boolean bTransparent=isTransparent();
		boolean bDisableBorder=isDisableBorder();
		setTrasparentFlag(true); //we don't want to draw the background
		setDisableBorder(true); //we don't want to frame, the enclosing box will take care of that
		super.draw(g); //this will draw the content
		this.setTransparent(bTransparent);
		this.setDisableBorder(bDisableBorder);
		getPtStartPoint().x = orginalXPoint;
		getPtStartPoint().y = orginalYPoint;
		
	}
	public int getAscent()
	{
	    int nAscent = 0;
		if((getDrawObjects() != null) && (getDrawObjects().size() > 0))
		{
			ItemDraw itemDraw = (ItemDraw)getDrawObjects().get(0);
			
			// Goes on to later items only if the first element is null.
			for (int idx=0; (idx < getDrawObjects().size()) && (itemDraw == null); ++idx)
				itemDraw = (ItemDraw)getDrawObjects().get(idx);
			nAscent = itemDraw.getAscent();
		}
		return nAscent + getTopSpacing();
	}
	public void setVertAlignment(int nValVertAlignment)
	{
		super.setVertAlignment(nValVertAlignment);
	}
	public int getDrawAreaWidth() 
	{
		// Indent is measured in unit widths, e.g. indent 2 at unit width 8 adds 16 pixels.
		return ItemDrawUtil.getMaxWidthOf(getDrawObjects()) + getLeftMargin() + getRightMargin()+getIndent()*getUnitWidth();

	}


}
