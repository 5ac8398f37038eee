/*
 * Builds a scale choice list. The constructor requires an itemscalechoicelistmodel tag in the
 * model tree and throws otherwise, then walks the item node's children. Scale-choice children
 * become ScaleChoice items that share this list's model, and the scale-type child sets a type code
 * and reads its attributes for size, arrows, numbering and label position. Getters expose these
 * values and read colors, thicknesses and tic lengths from the model, with defaults for some when
 * it is missing.
 */
package org.synorel.iset.isetbuilder.xmlbuilder;

import java.awt.Color;
import java.io.IOException;

public class ScaleChoiceList extends ChoiceList
{
	
	private float scaleSize;
	private int scaleType;
	private int choiceIndicator;//numeric or alphabet
	private int labelOrientation;
	private boolean startArrow;
	private boolean endArrow;
	
	public ScaleChoiceList(ScaleChoiceList scaleChoiceList) throws Exception 
	{
	}

	public ScaleChoiceList(XmlInstructionBase parent,ItemNode node, ItemNode instructModelNode) throws IOException, Exception
	{ 
		
		this.setInstructionTask(1082);
		this.setParent(parent);
		instructModelNode.pushState();
		// The model is parsed with the cursor saved, so updateData below starts from the original
		// position.
		if(instructModelNode.setCurrentTag("itemscalechoicelistmodel"))
		{
			setInstructModel(new ScaleChoiceListModel(instructModelNode));
		}
		else throw new Exception("Tag not found: itemscalechoicelistmodel");
		instructModelNode.popState();
		
		updateData(node, instructModelNode); 
		
	}
	
	public ScaleChoiceList() 
	{
	}

	@Override
	public void updateData(ItemNode node,ItemNode instructModelNode) throws IOException, Exception
	{
		node.pushState();
		for(boolean result = node.setToChild(); result ; result = node.setToNext())
		{
			switch (node.getTagType())
			{
				case 2034: // scale choices
					node.pushState();
					for(boolean childFound = node.setToChild(); childFound ; childFound = node.setToNext())
					{
						switch(node.getTagType())
						{
							case 2033:
								// labelOrientation is read when each choice is built, so only a
								// scale-type child that came earlier in sibling order affects it;
								// choices already built keep the old value.
								ScaleChoice scaleChoice = new ScaleChoice(this,node,instructModelNode, labelOrientation);
								this.addItemData(scaleChoice);
								// Each choice shares this list's model object, which its tic
								// getters need.
								scaleChoice.setInstructModel(this.getInstructModel());//share the instruction model
								break;
						}
					}
					node.popState();
					break;
					
				case 2039: // scale type
					node.pushState();
					// Only the first child of the scale type is inspected; each of the four tags
					// sets a type code and then reads that child's attributes.
					if(node.setToChild())
					{
						switch(node.getTagType())
						{		
							case 2035:
								scaleType = 6011;
								updateAttributes(node);
								break;
								
							case 2036:
								scaleType = 6010;
								updateAttributes(node);
								break;
							
							case 2037:
								scaleType = 6009;
								updateAttributes(node);
								break;
								
							case 2038:
								scaleType = 6008;
								updateAttributes(node);
								break;
						}//switch
					}
					node.popState();
					break;				
			}	
		}
		node.popState();	
	}
	
	private void updateAttributes(ItemNode node)
	{
		node.setItemAttrib();
		for(ItemAttribute itemAttribute = node.getFirstAttribute(); itemAttribute!= null; itemAttribute = node.getNextAttribute())
		{
			switch(itemAttribute.getTagType())
			{
				// All three size tags write scaleSize, so the last one present wins.
				case 2030:
				case 2031:
				case 2032:
					this.scaleSize = itemAttribute.getFloatValue();
					break;
					
				case 2026:
					// Two tags set startArrow and two set endArrow; each is true only for value
					// tag 4004, and a later tag overrides an earlier one.
					this.startArrow =  (itemAttribute.getValueTagType()==4004);
					break;
					
				case 2027:
					this.startArrow = (itemAttribute.getValueTagType()==4004);
					break;
					
				case 2025:
					this.endArrow = (itemAttribute.getValueTagType()==4004);
					break;
					
				case 2028:
					this.endArrow =  (itemAttribute.getValueTagType()==4004);
					break;
					
				case 2024: // numbering type
					// Value tag 4029 gives 6012; any other value gives 6013.
					this.choiceIndicator = (itemAttribute.getValueTagType()==4029)?6012:6013;
					break;
					
				case 2021: // label position
					// Value tag 2022 gives 6017, which isLabelOrientationVertical tests for;
					// anything else gives 6016.
					this.labelOrientation = (itemAttribute.getValueTagType()==2022)?6017:6016;
					break;
			}
		}
	}
	
	public int getScaleType()
	{
		return scaleType;
	}
	
	public float getScaleSize()
	{
		return scaleSize;
	}
	
	public boolean hasStartArrow()
	{
		return this.startArrow;
	}
	
	public boolean hasEndArrow()
	{
		return endArrow;
	}
	
	public int getChoiceIndicator()
	{
		return choiceIndicator;
	}
	
	public Color getScaleFillColor()
	{
		if(getInstructModel()!=null)
			return ((ScaleChoiceListModel)getInstructModel()).getScaleFillColor();
		
		return null;
	}
	
	public Color getLineColor()
	{
		if(getInstructModel()!=null)
			return ((ScaleChoiceListModel)getInstructModel()).getLineColor();
		else
			return null;
	}
	
	public int getLineThickness()
	{
		if(getInstructModel()!=null)
			return ((ScaleChoiceListModel)getInstructModel()).getLineThickness();
		return 1;
	}
	
	public int getMaxTicLength()
	{
		return (((ScaleChoiceListModel) getInstructModel()).getBaseTicLength() * 4);	
	}

	// number of choices
	public int getNumberOfChoices() 
	{
		// Counts every instruction data item, which updateData fills only with the ScaleChoice
		// items.
		return getInstructData().size();
	}

	public int getLabelOrientation() 
	{	
		return labelOrientation;
	}
	
	public int getSmallTicThickness() 
	{	
		if(getInstructModel() != null)
			return ((ScaleChoiceListModel)getInstructModel()).getSmallTicThickness();
		return 1;
	}

	public int getMediumTicThickness() 
	{
		if(getInstructModel() != null)
			return ((ScaleChoiceListModel)getInstructModel()).getMediumTicThickness();
		return 1;
	}

	public int getLargeticThickness() 
	{
		if(getInstructModel() != null)
			return ((ScaleChoiceListModel)getInstructModel()).getLargeTicThickness();
		return 1;
	}

	public boolean isLabelOrientationVertical() 
	{
		// Before any label position attribute is read the field is 0, so neither orientation check
		// is true.
		return labelOrientation== 6017;
	}

	public boolean isLabelOrietationHorizontal() 
	{
		return labelOrientation== 6016;
	}
}
