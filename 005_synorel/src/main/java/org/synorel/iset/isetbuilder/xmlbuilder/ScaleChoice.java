/*
 * Represents one choice on a scale. Attributes give whether it is the key, a numeric identifier
 * and a tic size, and child label tags become LabelData items. The tic size is stored as code 100,
 * 101 or 102, which the tic getters turn into a thickness and length from the ScaleChoiceListModel
 * that the owning list assigns after construction. Color and font come from the parent list.
 */
package org.synorel.iset.isetbuilder.xmlbuilder;

import java.awt.Color;
import java.io.IOException;

public class ScaleChoice extends Choice
{
	private int labelOrientation;
	private boolean key;
	private int ticType;
	private int numericIdentifier;
	
	private ScaleChoice()
	{
		super();
	}
	
	public ScaleChoice(XmlInstructionBase parent,ItemNode node, ItemNode instructModelNode, int labelOrientation) throws IOException, Exception
	{
		this.setParent(parent);
		this.labelOrientation = labelOrientation;
		updateData(node, instructModelNode);
		setInstructionTask(1083); 
	}
	
	@Override
	public void updateData(ItemNode node,ItemNode instructModelNode) throws IOException, Exception
	{
		node.setItemAttrib();
		for(ItemAttribute itemAttribute = node.getFirstAttribute(); itemAttribute != null; itemAttribute = node.getNextAttribute()) 
		{			
			switch(itemAttribute.getTagType())
			{ 
				case 2145: // key
					// True only when the value tag is 4004; without the attribute the field stays
					// false.
					key = (itemAttribute.getValueTagType()==4004);
					break;
					
				case 2304: // numeric identifier
					numericIdentifier = itemAttribute.getIntValue();
					break;
					
				case 2017: // tic type
					// An unmatched value leaves ticType at 0, so both tic getters return -1.
					switch(itemAttribute.getValueTagType())
					{
						case 2018: ticType = 102; break; // large
						case 2019: ticType = 101; break; // medium
						case 2020: ticType = 100; break; // small
					}
					break;
			}
		}
		
		node.pushState();
		for(boolean result = node.setToChild(); result ; result = node.setToNext())
		{
			switch (node.getTagType())
			{
			case 2133: // label data
				this.addItemData(new LabelData(this,node, instructModelNode));
				break;
			}//switch
		}//for
		node.popState();
	}

	public int getLabelOrientation() 
	{
		return labelOrientation;
	}
	
	public boolean isKey() 
	{
		return key;
	}

	/**
	 * Reads from the model the owning list sets after construction.
	 */
	public int getTicThickness() 
	{
		switch(ticType)
		{
			case 100: 
				return ((ScaleChoiceListModel)getInstructModel()).getSmallTicThickness();
			case 101: 
				return ((ScaleChoiceListModel)getInstructModel()).getMediumTicThickness();
			case 102: 
				return ((ScaleChoiceListModel) getInstructModel()).getLargeTicThickness();
		}
		
		return -1;// invalid tic type
	}

	/**
	 * Lengths scale from the base length: small 1x, medium 2x, large 4x; with a base of 5 they are
	 * 5, 10 and 20.
	 */
	public int getTicLength() 
	{	
		switch(ticType)
		{
			case 100: 
				return ((ScaleChoiceListModel) getInstructModel()).getBaseTicLength() ;
			case 101:
				return ((ScaleChoiceListModel) getInstructModel()).getBaseTicLength() * 2;
			case 102: 
				return ((ScaleChoiceListModel) getInstructModel()).getBaseTicLength() * 4;
		}
	
		return -1;// invalid tic type
	}

	public int getMaxTicLength() 
	{
		// Always the large length, the same 4x as the largest case above.
		return ((ScaleChoiceListModel) getInstructModel()).getBaseTicLength() * 4;
	}

	@Override
	public Color getForeColor() //use color in parent list
	{
		return this.getParent().getForeColor();
	}

	@Override
	public ItemFont getItemFont() //use font of the choice list
	{
		return this.getParent().getItemFont();
	}

	public int getNumericIdentifier() 
	{
		return numericIdentifier;
	}
}
