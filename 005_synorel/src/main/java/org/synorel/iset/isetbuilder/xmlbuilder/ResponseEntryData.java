/*
 * Reads a text-entry response's character count, numeric id and baseline code from the item node's
 * attributes, after checking that the template has the text-entry model tag. It also supplies a
 * bold form of the inherited font.
 */
package org.synorel.iset.isetbuilder.xmlbuilder;

import java.awt.Font;

public class ResponseEntryData extends XmlInstructionBase
{
	private int numberOfChars;
	/**
	 * Stays -1 unless the node carries the id attribute.
	 */
	private int numericId = -1;
	private int baseLinePosition = 16001;
	private ItemFont boldItemFont;

	public ResponseEntryData()
	{
	}

	public ResponseEntryData(XmlInstructionBase p_oParent, ItemNode p_oParentXMLNode, ItemNode p_oTemplateXMLNode) throws Exception
	{
		setParent(p_oParent);
		setInstructionTask(1178);

		// The tag search sits between pushState and popState, so the search's move is undone
		// before updateData runs.
		p_oTemplateXMLNode.pushState();
		if(!p_oTemplateXMLNode.setCurrentTag("itemtextentryrespmodel"))
			throw new Exception("Missing Required Tag: itemtextentryrespmodel");

		p_oTemplateXMLNode.popState();
		updateData(p_oParentXMLNode,p_oTemplateXMLNode);
	}

	public void updateData(ItemNode p_oParentXMLNode,ItemNode p_oTemplateXMLNode)throws Exception
	{
		p_oParentXMLNode.pushState();
		p_oParentXMLNode.setItemAttrib();
		ItemAttribute p_Attribute = p_oParentXMLNode.getFirstAttribute();

		while(p_Attribute != null)
		{
			switch(p_Attribute.getTagType())
			{
				case 2870:
				{
					setNumberOfChars(p_Attribute.getIntValue());
					break;
				}
				case 2304:
				{
					numericId = p_Attribute.getIntValue();
					break;
				}
				case 3445:
				{
					// The baseline code comes from the attribute's value tag: 4019 gives 16003,
					// 4020 gives 16002 and 3444 gives 16001, while any other value keeps the
					// current code, which is 16001 on a new object.
					switch(p_Attribute.getValueTagType())
					{
						case 4019:
						{
							baseLinePosition = 16003;
							break;
						}
						case 4020:
						{
							baseLinePosition = 16002;
							break;
						}
						case 3444:
						{
							baseLinePosition = 16001;
							break;
						}
					}
					break;
				}
			}
			p_Attribute = p_oParentXMLNode.getNextAttribute();
		}
		p_oParentXMLNode.popState();
	}

	public int getNumberOfChars()
	{
		return numberOfChars;
	}

	public void setNumberOfChars(int p_iNumChars)
	{
		numberOfChars = p_iNumChars;
	}

	public int getNumericID()
	{
		return numericId;
	}

	public void setNumericID(int p_iNumId)
	{
		numericId = p_iNumId;
	}

	public int getBaseLinePosition()
	{
		return baseLinePosition;
	}
	
	public void setBaseLinePosition(int p_iBaseLinePosition)
	{
		baseLinePosition = p_iBaseLinePosition;
	}
	
	public ItemFont getItemFont() 
	{	
		// Built once and cached: a plain 12-point inherited font yields a new bold 12-point font
		// of the same name, a bold one is reused as is, and later changes to the inherited font
		// are not picked up.
		if(boldItemFont == null)
		{
			// Use a bold version of the inherited font
			if ( ! super.getItemFont().isBold() )
				boldItemFont = new ItemFont( super.getItemFont().getFontName(), Font.BOLD, super.getItemFont().getSize() );
			else
				boldItemFont = super.getItemFont();
		}
		return boldItemFont;
	}
}
