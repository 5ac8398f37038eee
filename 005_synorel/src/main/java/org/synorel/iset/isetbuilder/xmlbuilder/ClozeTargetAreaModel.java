/*
 * Holds the cloze target area settings parsed from a model tree node: minimum target cell width,
 * fore and back colour models, whether targets may be dragged and their border, how deselection
 * works and whether a target is replaced, and the response indicator style. Fields start at their
 * declared defaults, and only values present in the node change them. updateData reads the node's
 * attributes, then walks its children under a saved cursor state and hands the selection and
 * deselection children to their own parsers.
 */
package org.synorel.iset.isetbuilder.xmlbuilder;

import java.awt.Color;

public class ClozeTargetAreaModel extends CellModel
{
	private int minimumTargetCellWidth = 8;
	private int deselectionClickType = 20000;
	private boolean targetReplace;
	private int responseIndicatorType = 13002;
	/**
	 * Null until a colour child is seen; until then the colour getters fall back to the DEFAULT_
	 * constants.
	 */
	private ColorModel foreColorModel;
	private ColorModel backColorModel;
	private ItemBorder targetBorder;
	private boolean targetDragAllowed = true;
	
	public ClozeTargetAreaModel(ItemNode itemTree) throws Exception
	{
		this.updateData(itemTree);
	}
	
	@Override
	public void updateData(ItemNode itemTree) throws Exception
	{
		itemTree.setItemAttrib();
		ItemAttribute itemattrib = itemTree.getFirstAttribute();
    	while (itemattrib != null )
    	{
    		switch (itemattrib.getTagType())
    		{
	    		case 3286:
	    		{
	    			minimumTargetCellWidth = itemattrib.getIntValue();
	    			break;
	    		}
    		}	
    		itemattrib = itemTree.getNextAttribute();
    	}
    	itemTree.pushState();
    	boolean result = itemTree.setToChild();
    	while ( result == true)
    	{
    	    switch ( itemTree.getTagType())
    	    {
	    	    case 3100:
	    	    {
	    	    	this.backColorModel = new ColorModel(itemTree);
	    	    	break;
	    	    }
	    	    case 3101:
	    	    {
	    	    	this.foreColorModel = new ColorModel(itemTree);
	    	    	break;
	    	    }
	    	    case 3523:
	    	    {
	    	    	updateTargetSelectionModel(itemTree);
	    	    	break;
	    	    }
	    	    case 4052:
	    	    {
	    	    	updateTargetDeselection(itemTree);
	    	    	break;
	    	    }
	    	    case 4053: // default style of the response indicator
	    	    {
	    	    	itemTree.pushState();
	    	    	boolean childFound = itemTree.setToChild();
	    	    	// When several indicator children appear, the last recognised one wins; for
	    	    	// example, children 2811 then 4054 leave 13002.
	    	    	while (childFound == true)
	    	    	{
	    	    		switch (itemTree.getTagType())
	    	    		{
		    	    		case 2811:
		    	    		{
		    	    			this.responseIndicatorType = 13033;
		    	    			break;
		    	    		}	
		    	    		case 3200:
		    	    		{
		    	    			this.responseIndicatorType = 13017;
		    	    			break;
		    	    		}	
		    	    		case 4054:
		    	    		{
		    	    			this.responseIndicatorType = 13002;
		    	    			break;
		    	    		}
		    	    		case 4056:
		    	    		{
		    	    			this.responseIndicatorType = 13016;
		    	    			break;
		    	    		}	
	    	    		}
    	    			childFound = itemTree.setToNext();
	    	    	}	
	    	    	
	    	    	itemTree.popState();
	    	    	break;
	    	    }	
    	    }	
    		
    		result = itemTree.setToNext();
    	}	
    	itemTree.popState();
		
	}
	
	/**
	 * Reads only the attributes of the current node, so no cursor state is saved. Value 4058 sets
	 * click type 20001 and 4071 sets 20000; other values keep the current type.
	 */
	@Override
	public void updateTargetDeselection(ItemNode itemTree)
	{
		itemTree.setItemAttrib();
		ItemAttribute itemattrib = itemTree.getFirstAttribute();
    	while (itemattrib != null)
    	{
    		switch (itemattrib.getTagType())
    		{
	    		case 4072:
	    		{
	    			switch (itemattrib.getValueTagType())
	    			{
		    			case 4058:
		    			{
		    				this.deselectionClickType = 20001;
		    				break;
		    			}
		    			case 4071:
		    			{
		    				this.deselectionClickType = 20000;
		    				break;
		    			}
	    			}
	    			// falls through: the value is also checked for the replace flag
	    		}
    			case 4057:
	    		{
	    			switch (itemattrib.getValueTagType())
	    			{
		    			case 4004:
		    			{
		    				this.targetReplace = true;
		    				break;
		    			}
		    			case 4005:
		    			{
		    				this.targetReplace = false;
		    				break;
		    			}
	    			}			
	    			break;
	    		}
    		}	
    			
    		itemattrib = itemTree.getNextAttribute();
    	}	
		
	}
	
	/**
	 * Drag is allowed only for value 4004, so any other value turns it off; if a border child is
	 * repeated, the last one is kept.
	 */
	@Override
	public void updateTargetSelectionModel(ItemNode itemTree) throws Exception
	{
		
		itemTree.setItemAttrib();
		
		ItemAttribute itemattrib = itemTree.getFirstAttribute();
    	while (itemattrib != null)
    	{
    		switch (itemattrib.getTagType())
    		{
    			case 3524:
	    		{
    				this.targetDragAllowed = (itemattrib.getValueTagType() == 4004 );
	    			break;
	    		}
	    			
    		}	
    		itemattrib = itemTree.getNextAttribute();
    	}
    	itemTree.pushState();
    	boolean arg = itemTree.setToChild();
    	while (arg ==  true)
    	{	
    		switch (itemTree.getTagType())
    		{
	    		case 3161:
	    		{
	    			this.targetBorder = new ItemBorder(itemTree);
					break;
	    		}
    		}	
    		
    		arg = itemTree.setToNext();
    	}	
    	
    	itemTree.popState();
		
	}
	
	public int getResponseIndicatorType()
	{
		return this.responseIndicatorType;
	}
	
	public int getMinimumTargetCellWidth()
	{
		return this.minimumTargetCellWidth;
	}
	
	@Override
	public int getDeselectionClickType()
	{
		return this.deselectionClickType;
	}
	
	@Override
	public boolean istargetReplace()
	{
		return this.targetReplace;
	}
	
	public Color getForeColor()
	{
		if ( this.foreColorModel != null )
		{
			return this.foreColorModel.getColor();
		}
		else
		{	
			return DEFAULT_FORE_COLOR;
		}	
		
	}
	
	public Color getBackColor()
	{
		if ( this.backColorModel != null )
		{
			return this.backColorModel.getColor();
		}
		else
		{	
			return DEFAULT_BACK_COLOR;
		}	
	}

	@Override
	public boolean isTargetDragAllowed()
	{
		return this.targetDragAllowed;
	}

	@Override
	public ItemBorder getTargetBorder()
	{
		return this.targetBorder;
	}
	
	
}
