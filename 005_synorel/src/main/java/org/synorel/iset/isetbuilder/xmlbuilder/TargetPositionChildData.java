/*
 * Builds a grid choice cell for a set of target positions from an item node. The constructor reads
 * the item's own attributes, wraps the choice node in a CellModel, and then collects child points
 * through updateData. Most getters check the instruction model's type (ClozeTargetAreaModel or
 * CellModel, or a cast to BoxInstructModel) and fall back to fixed defaults, the parent or the
 * superclass when the model or the needed sub-object is absent. The focus and scroll-marker
 * methods append FocusState or FocusData entries through addItemData.
 */
package org.synorel.iset.isetbuilder.xmlbuilder;

import java.awt.Color;
import java.awt.Point;
import java.util.Vector;

public class TargetPositionChildData extends GridChoiceCell {
	private boolean preselected;
	/**
	 * Filled only by updateData, in child order. It is never cleared, so each updateData call
	 * appends to the points already held, and duplicate points are kept.
	 */
	private Vector<Point> targetPoints=new Vector <Point> ();
	/**
	 * Handed back by restoreCellAttributes; within this class these two are only ever assigned
	 * null, when updateCellAttributes creates a fresh model.
	 */
	private Color savedColor;
	private Color    savedSecondColor;
	/**
	 * Set from attribute 2304 in applyAttributes; it stays 0 when the item has no such attribute.
	 */
	private int targetNumericID;

	public TargetPositionChildData(XmlInstructionBase parent, ItemNode item,
			ItemNode choiceNode) throws Exception 
			{
		// Attributes are read before the model exists, so the bookmark string and numeric ID are
		// set independently of the choice node.
		applyAttributes(item);
		setParent(parent);
		setInstructionTask(1156);
		// The push/pop pair brackets both the CellModel construction and updateData, so the caller
		// gets choiceNode back at its original position.
		choiceNode.pushState();
		setInstructModel(new CellModel(
				choiceNode));
		updateData(item, choiceNode);
		choiceNode.popState();
			}

	@Override
	public void updateData(ItemNode instructBlock, ItemNode choiceNode) {
		// setToChild and setToNext move the node's cursor; the matching popState restores it for
		// the caller.
		instructBlock.pushState();
		for (boolean haveBlock=instructBlock.setToChild(); haveBlock; haveBlock=instructBlock.setToNext())
		{
			// Children of any tag type other than 2303 are skipped.
			int type = instructBlock.getTagType();
			switch (type)
			{
			// target point, read from its x (2300) and y (2301) attributes
			case 2303:
				// The point starts at (0,0), so a missing coordinate attribute leaves that axis 0,
				// and a repeated one keeps the last value. For example, a child with only 2300=5
				// yields (5,0).
				Point targetPoint=new Point();
				for (ItemAttribute itemAttrib=instructBlock.getFirstAttribute(); itemAttrib!=null; itemAttrib=instructBlock.getNextAttribute())
				{
					int attType = itemAttrib.getTagType();
					switch(attType)
					{
					case 2300:
						targetPoint.x=itemAttrib.getIntValue();
						break;
					case 2301:
						targetPoint.y=itemAttrib.getIntValue();
						break;
					default:
						break;
					}

				}
				targetPoints.add(targetPoint);
				break;
			}
		}
		instructBlock.popState();
		return;
	}

	/**
	 * Attributes other than 2724 and 2304 are ignored; if either repeats, the later value
	 * overwrites the earlier one.
	 */
	private void applyAttributes(ItemNode item) {
		for (ItemAttribute itemAttrib=item.getFirstAttribute(); itemAttrib!=null;
		itemAttrib=item.getNextAttribute())
		{
			int attType = itemAttrib.getTagType();
			switch(attType)
			{

			case 2724:
				this.setBookMarkString(itemAttrib.getStringValue());
				break;
			case 2304:
				setTargetNumericID(itemAttrib.getIntValue());
				break;
			}
		}
	}

	/**
	 * Returns the field itself, not a copy, as a raw Vector of Point, so changes made by callers
	 * show up in this cell.
	 */
	public Vector getTargetPoints() 
	{
		return this.targetPoints;
	}

	public boolean isPreselected() {
		return preselected;
	}

	public void setPreslected(boolean preselected) 
	{
		this.preselected = preselected;
	}

	/**
	 * getUnselectColor
	 * The fill color of the cell when it is unselected; none is set here.
	 * @return - null
	 */
	@Override
	public Color getUnselectColor() {
		return null;
	}

	@Override
	public Color getSelectColor ()
	{
		return null;
	}

	@Override
	public int getIndicatorType() {
		return -1;
	}

	@Override
	public boolean isEmpty() {
		return getInstructModel() != null;
	}

	@Override
	public boolean isOval() {
		return false;
	}

	/**
	 * The first call creates an empty CellModel and clears both saved colors before applying the
	 * new pair. Later calls pass the colors to the existing model, which must be a CellModel or
	 * the cast throws.
	 */
	public void updateCellAttributes(Color aBackColor, Color aForeColor)
	{
		if (getInstructModel() == null)
		{
			setInstructModel(new CellModel());
			savedSecondColor=null;
			savedColor=null;
		}
		((CellModel)getInstructModel()).updateData(aBackColor, aForeColor);
	}
	/**
	 * Replays the saved pair through updateCellAttributes, so with no model yet it also creates
	 * one first.
	 */
	public void restoreCellAttributes()
	{
		updateCellAttributes(savedColor, savedSecondColor);
	}

	@Override
	public int getHorizontalAlignmentType() 
	{
		// The model is cast to BoxInstructModel here but to CellModel in getAlignCharacter; a model of any other type
		// throws ClassCastException.
		if (getInstructModel()!=null&&((BoxInstructModel)this.getInstructModel()).getBoxModel()!=null
				&&((BoxInstructModel)this.getInstructModel()).getBoxModel().getHorizontalAlignment()!=null)
			return ((BoxInstructModel)this.getInstructModel()).getBoxModel().getHorizontalAlignment().getAlignmentType();
		return 6001;
	}

	/**
	 * Returns null when there is no model, box model or horizontal alignment, so callers must
	 * handle a null Character.
	 */
	public Character getAlignCharacter()
	{
		if (getInstructModel()!=null&&((CellModel)this.getInstructModel()).getBoxModel()!=null
				&&((CellModel)this.getInstructModel()).getBoxModel().getHorizontalAlignment()!=null)
			return ((CellModel)this.getInstructModel()).getBoxModel().getHorizontalAlignment().getAlignCharacter();
		return null;
	}
	public int getIndent() {
		return 0;
	}


	/**
	 * Falls back to the parent's font, which relies on setParent having run in the constructor.
	 */
	public ItemFont getItemFont() 
	{
		if (getInstructModel()!=null&&((BoxInstructModel)this.getInstructModel()).getBoxModel()!=null
				&&((BoxInstructModel)this.getInstructModel()).getBoxModel().getItemFont()!=null)
			return ((BoxInstructModel)this.getInstructModel()).getBoxModel().getItemFont();
		return getParent().getItemFont();
	}

	/**
	 * Width 1 and type 15001 are the defaults when there is no model, box model or box border.
	 */
	public int getBorderWidth() {
		if (getInstructModel()!=null&&((BoxInstructModel)this.getInstructModel()).getBoxModel()!=null
				&&((BoxInstructModel)this.getInstructModel()).getBoxModel().getBoxBorder()!=null)
			return ((BoxInstructModel)this.getInstructModel()).getBoxModel().getBoxBorder().getWidth();
		return 1;
	}

	public int getBorderType() {
		if (getInstructModel()!=null&&((BoxInstructModel)this.getInstructModel()).getBoxModel()!=null
				&&((BoxInstructModel)this.getInstructModel()).getBoxModel().getBoxBorder()!=null)
			return ((BoxInstructModel)this.getInstructModel()).getBoxModel().getBoxBorder().getBorderType();
		return 15001;
	}

	/**
	 * The inherited DEFAULT_BACK_COLOR is used when no border color is set, even though this is a
	 * border property.
	 */
	public Color getBorderColor() 
	{
		BoxModel bModel=null;
		if (getInstructModel()!=null)
		{
			bModel=((BoxInstructModel)this.getInstructModel()).getBoxModel();
		}
		if (bModel!=null&&bModel.getBoxBorder()!=null&& bModel.getBoxBorder().getColor() != null)
		{
			return bModel.getBoxBorder().getColor();
		}
		return DEFAULT_BACK_COLOR;
	}
	/**
	 * ClozeTargetAreaModel is tested before CellModel. A CellModel always gives the fixed 13003,
	 * and no model or any other type gives -1.
	 */
	public int getResponseIndicatorType() 
	{
		if (getInstructModel()!=null)
		{
			if (getInstructModel()instanceof ClozeTargetAreaModel) 
				return ((ClozeTargetAreaModel)getInstructModel()).getResponseIndicatorType();
			if (getInstructModel() instanceof CellModel) 	
				return 13003;
		}
		return -1;
	}
	/**
	 * A CellModel gives the fixed width 8 rather than a value read from the model.
	 */
	public int getMinimumTargetCellWidth()
	{
		if (getInstructModel()!=null)
		{
			if (getInstructModel()instanceof ClozeTargetAreaModel) 
				return ((ClozeTargetAreaModel)getInstructModel()).getMinimumTargetCellWidth();
			if (getInstructModel() instanceof CellModel) 	
				return 8;
		}
		return -1;
	}
	public int getDeselectionClickType() 
	{
		if (getInstructModel()!=null)
		{
			if (getInstructModel()instanceof ClozeTargetAreaModel) 
				return ((ClozeTargetAreaModel)getInstructModel()).getDeselectionClickType();
			if (getInstructModel() instanceof CellModel) 	
				return ((CellModel)getInstructModel()).getDeselectionClickType();
		}
		return -1;
	}
	
	/**
	 * Returns false when there is no model or the model is neither of the two known types.
	 */
	public boolean istargetReplace() 
	{
		if (getInstructModel()!=null)
		{
			if (getInstructModel()instanceof ClozeTargetAreaModel) 
				return ((ClozeTargetAreaModel)getInstructModel()).istargetReplace();
			if (getInstructModel() instanceof CellModel) 	
				return ((CellModel)getInstructModel()).istargetReplace();
		}
		return false;
	}
	@Override
	public Color getForeColor() 
	{
		if (getInstructModel()!=null)
		{
			if (getInstructModel()instanceof ClozeTargetAreaModel)
				return ((ClozeTargetAreaModel)getInstructModel()).getForeColor();
			else if (getInstructModel()instanceof CellModel)
			{
				if (((CellModel)getInstructModel()).getBoxModel()!=null&&((CellModel)getInstructModel()).getBoxModel().getForeColor()!=null)
					return ((CellModel)getInstructModel()).getBoxModel().getForeColor();
			}
		}
		// A CellModel without a box fore color falls through to the superclass color, the same as
		// having no model.
		return super.getForeColor();
	}
	@Override
	public Color getBackColor() 
	{
		if (getInstructModel()!=null)
		{
			if (getInstructModel()instanceof ClozeTargetAreaModel)
				return ((ClozeTargetAreaModel)getInstructModel()).getBackColor();
			else if (getInstructModel()instanceof CellModel)
			{
				if (((CellModel)getInstructModel()).getBoxModel()!=null&&((CellModel)getInstructModel()).getBoxModel().getBackColor()!=null)
					return ((CellModel)getInstructModel()).getBoxModel().getBackColor();
			}
		}
		return super.getBackColor();
	}
	/**
	 * Only a CellModel carries a hanging indent; every other case gives 0.
	 */
	public int getHangingIndent() 
	{
		if (this.getInstructModel()!=null&&getInstructModel()instanceof CellModel)
		{
			return ((CellModel)getInstructModel()).getHangingIndent();
		}
		return 0;
	}
	/**
	 * Unlike the other getters, the default here is true, so dragging is allowed when no model or
	 * an unknown model type is present.
	 */
	public boolean isTargetDragAllowed()
	{

		if (getInstructModel()!=null)
		{
			if (getInstructModel()instanceof ClozeTargetAreaModel)
				return ((ClozeTargetAreaModel)getInstructModel()).isTargetDragAllowed();
			else if (getInstructModel()instanceof CellModel)
			{
				return ((CellModel)getInstructModel()).isTargetDragAllowed();
			}
		}
		return true;

	}

	/**
	 * Without a target border the defaults are width 2, type 15002 and blue, as in the two getters
	 * that follow.
	 */
	public int getTargetBorderWidth()
	{
		if (getInstructModel()!=null)
		{
			if (getInstructModel()instanceof CellModel)
			{
				if (((CellModel)getInstructModel()).getTargetBorder()!=null) 
					return ((CellModel)getInstructModel()).getTargetBorder().getWidth();
			}
			else if (getInstructModel()instanceof ClozeTargetAreaModel)
			{
				if (((ClozeTargetAreaModel)getInstructModel()).getTargetBorder()!=null)
					return ((ClozeTargetAreaModel)getInstructModel()).getTargetBorder().getWidth();
			}
		}
		return 2;
	}
	public int getTargetBorderType()
	{
		if (getInstructModel()!=null)
		{
			if (getInstructModel()instanceof CellModel)
			{
				if (((CellModel)getInstructModel()).getTargetBorder()!=null)
					return ((CellModel)getInstructModel()).getTargetBorder().getBorderType();
			}
			else if (getInstructModel()instanceof ClozeTargetAreaModel)
			{
				if (((ClozeTargetAreaModel)getInstructModel()).getTargetBorder()!=null)
					return ((ClozeTargetAreaModel)getInstructModel()).getTargetBorder().getBorderType();
			}
		}
		return 15002;
	}
	public Color getTargetBorderColor()
	{
		if (getInstructModel()!=null)
		{
			if (getInstructModel()instanceof CellModel)
			{
				if (((CellModel)getInstructModel()).getTargetBorder()!=null)
					return ((CellModel)getInstructModel()).getTargetBorder().getColor();
			}
			else if (getInstructModel()instanceof ClozeTargetAreaModel)
			{
				if (((ClozeTargetAreaModel)getInstructModel()).getTargetBorder()!=null)
					return ((ClozeTargetAreaModel)getInstructModel()).getTargetBorder().getColor();
			}
		}
		return Color.blue;
	}

	public void updateFocusStart(ItemNode choiceNode, ItemNode itemNode)throws Exception 
	{
		FocusState newFocus=null;
		// setItemAttrib is called before the attribute iteration begins.
		choiceNode.setItemAttrib();
		for (ItemAttribute itemAttrib=choiceNode.getFirstAttribute(); itemAttrib!=null; itemAttrib=choiceNode.getNextAttribute())
		{
			int type=itemAttrib.getTagType();
			switch(type)
			{
			// Attribute 2041 must come before any 2146 on the node; a 2146 with no earlier 2041
			// is skipped, and each 2146 attaches to the latest 2041.
			case 2041:
				newFocus=new FocusState(true, itemAttrib.getStringValue());
				// The state is added immediately, so later 2146 references change an entry that is
				// already stored. For example, the attributes 2041 "a", 2146 "r1", 2041 "b", 2146
				// "r2" give two states: "a" with r1 and "b" with r2.
				addItemData(newFocus);
				break;
			case 2146:
				if (newFocus!=null)
					newFocus.addItemRefs(itemAttrib.getStringValue());
				break;
			}
		}
	}
	/**
	 * Adds one closing FocusState for each 2042 attribute, in attribute order, and adds nothing
	 * when none is present.
	 */
	public void updateFocusEnd(ItemNode choiceNode, ItemNode itemNode) throws Exception
	{
		choiceNode.setItemAttrib();
		for (ItemAttribute itemAttrib=choiceNode.getFirstAttribute(); itemAttrib!=null; itemAttrib=choiceNode.getNextAttribute())
		{
			int type=itemAttrib.getTagType();
			switch(type)
			{
			case 2042:
				addItemData(new FocusState(false, itemAttrib.getStringValue()));
				break;
			}
		}
	}
	public void updateScrollControlMarker(ItemNode choiceNode, ItemNode itemNode) throws Exception 
	{
		// The flag stays true unless a 4041 attribute has a value tag other than 4042. The last
		// 4041 decides.
		boolean showFlag=true;
		choiceNode.setItemAttrib();
		for (ItemAttribute itemAttrib=choiceNode.getFirstAttribute(); itemAttrib!=null; itemAttrib=choiceNode.getNextAttribute())
		{
			int type=itemAttrib.getTagType();
			switch(type)
			{
			case 4041:
				showFlag=itemAttrib.getValueTagType()==4042;
				break;
			}
		}
		// Exactly one FocusData is added per call, whatever attributes the node carries.
		addItemData(new FocusData(this, choiceNode, itemNode, true, showFlag));
	}
	/**
	 * Returns null unless the model is a CellModel that has a source shade color.
	 */
	public Color getSourceShadeColor() 
	{
		if (getInstructModel()!=null&&getInstructModel()instanceof CellModel)
		{
			if (((CellModel)getInstructModel()).getSourceShadeColor()!=null)
				return ((CellModel)getInstructModel()).getSourceShadeColor();
			return null;
		}
		return null;
	}
	public int getTargetNumericID() 
	{
		return targetNumericID;
	}

	public void setTargetNumericID(int targetNumericID) 
	{
		this.targetNumericID = targetNumericID;
	}


}
