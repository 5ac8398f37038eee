/*
 * Builds a choice list from a parsed item node, turning each child into a choice, header row, grid
 * row, voice text or block choice, in document order. Header and grid rows share the list's column
 * alignment and its box model. The latest header row is passed to each grid row that follows it.
 * The largest row count seen among header and grid rows is kept as maxRowCount. After the
 * children, the response time is read from the item_response_information tag. The instruction
 * model comes either from the root item's multiple-choice response or from the caller, together
 * with the useModel flag.
 */
package org.synorel.iset.isetbuilder.xmlbuilder;

import java.io.IOException;

import org.synorel.iset.isetbuilder.xmlbuilder.voice.XmlVoiceChoiceText;
import org.synorel.iset.isetbuilder.xmlbuilder.voice.XmlVoiceExplanatoryTextData;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class ChoiceList extends XmlInstructionBoxBase
{
	private int maxRowCount;
	private int columnsAlignment = 6001;
	private Character columnAlignCharacter;
	private String numberedColumnStr;
	
	/**
	 * Identifier of the latest choice row that carried one; it is not reset between rows, so a row
	 * without the attribute reuses the previous value.
	 */
	private int numericId;
	private int responseTime;
	/**
	 * When true, header rows, grid rows and block choices are built from the given model and
	 * blockModel instead of the model tree.
	 */
	private boolean useModel;
	private ChoiceListModel model;
	private ResponseModel blockModel;
	private int introPresent;
	
	private final static Logger logger =
			LoggerFactory.getLogger(ChoiceList.class);
	
	/**
	 * Other fields, including useModel and the models, keep their defaults.
	 */
	public ChoiceList(ChoiceList choiceList) throws Exception
	{
		super(choiceList);
		this.setMaxRowCount(choiceList.getMaxRowCount());
		this.columnsAlignment = choiceList.columnsAlignment;
		this.numericId = choiceList.numericId;
		this.responseTime = choiceList.responseTime;		
	}
	
	/**
	 * The parent must be set before resolveChoiceListModel, which climbs the parent chain starting
	 * from it.
	 */
	public ChoiceList(XmlInstructionBase parent, ItemNode itemNode, ItemNode itemTree) throws IOException, Exception
	{
		this.setInstructionTask(1017);
		this.setParent(parent);
		this.setInstructModel( this.resolveChoiceListModel());
		this.updateData(itemNode, itemTree);
	}
	
	/**
	 * useModel and the models are stored before updateData, which reads them.
	 */
	public ChoiceList(XmlInstructionBase parent, ItemNode itemNode, ItemNode itemTree, ChoiceListModel choiceListModel, boolean useModelFromTree, ResponseModel blockModel) throws IOException, Exception
	{
		this.setInstructionTask(1017);
		this.setParent(parent);
		this.useModel = useModelFromTree;
		this.model = choiceListModel;
		this.blockModel = blockModel;
		this.setInstructModel( this.model);
		this.updateData(itemNode, itemTree);
	}
	public ChoiceList(XmlInstructionBase parent, ItemNode itemNode, ItemNode itemTree, ChoiceListModel choiceListModel, boolean useModelFromTree, ResponseModel blockModel,int introPresent) throws IOException, Exception
	{
		this.setInstructionTask(1017);
		this.setParent(parent);
		this.useModel = useModelFromTree;
		this.model = choiceListModel;
		this.introPresent = introPresent;
		this.blockModel = blockModel;
		this.setInstructModel( this.model);
		this.updateData(itemNode, itemTree);
	}
	
	
	public ChoiceList()
	{
		
	}
	
	/**
	 * Two pushState calls, one before the child walk and one before seeking the response
	 * information tag, are matched by the two popState calls at the end, leaving the cursor where
	 * the caller had it.
	 */
	public void updateData(ItemNode itemNode, ItemNode itemTree) throws IOException, Exception
	{
		HeaderRow headerRow = null;
		
		itemNode.pushState();
		boolean result = itemNode.setToChild();
    	while (result)
    	{
    		switch(itemNode.getTagType())
    		{
    			case 2174:
	    		{
	    			addItemData(new Choice(this, itemNode, itemTree));
					break;
	    		}	
    			case 2673: // column header
                {
                	// Reset for each header, so an alignment character from an earlier header does
                	// not carry over; columnsAlignment does carry over when no alignment attribute
                	// is given.
                	columnAlignCharacter = null;
                	
                	ItemAttribute itemattrib = itemNode.getFirstAttribute();
                	while (itemattrib != null)
                	{
                		switch(itemattrib.getTagType())
                		{
                    	    case 2129:
                    	    {
                    	    	numberedColumnStr = itemattrib.getStringValue();
                    	    	break;
                    	    }	
                    	    case 2679: // horizontal alignment
                    	    {
                    	    	// For example, a value of 4011 gives 6003; an unlisted value
                    	    	// leaves the current alignment.
                    	    	switch (itemattrib.getValueTagType())
                    	    	{
                    	    	    case 4009:
                    	    	    {
                    	    	    	columnsAlignment = 6002;
                    	    	    	break;
                    	    	    }
                    	    	    case 4010:
                    	    	    {
                    	    	    	columnsAlignment = 6001;  
                    	    	    	break;
                    	    	    }
                    	    	    case 4011:
                    	    	    {
                    	    	    	columnsAlignment = 6003;
                    	    	    	break;
                    	    	    }
                    	    	    case 4076:
                    	    	    {
                    	    	    	columnsAlignment = 8011;
                    	    	    	break;
                    	    	    }    
                    	    	}
                    	    	break;
                    	    }
                    	    case 2676:
                    	    {
                    	    	columnAlignCharacter = itemattrib.getStringValue().charAt(0);
                    	    	break;
                    	    }	
                    		    	    
                		}	
                		itemattrib = itemNode.getNextAttribute();
                	}
                	
                	// The box model is created the first time it is needed and then takes the
                	// list's alignment and alignment character.
                	if ((ChoiceListModel)this.getInstructModel() != null)
                	{
                		if (((ChoiceListModel)this.getInstructModel()).getBoxModel() == null)
                		{
                			((ChoiceListModel)this.getInstructModel()).setBoxModel(new BoxModel());
                		}
                		((ChoiceListModel)this.getInstructModel()).getBoxModel().setHorizontalAlignmentType(columnsAlignment, columnAlignCharacter);
                	}
                	if (useModel == true)
                	{
                		headerRow = new HeaderRow(this,itemNode, itemTree, this.useModel, model);
                	}
                	else
                	{
                		headerRow = new HeaderRow(this,itemNode, itemTree);
                	}
        			
        			// A header without its own alignment takes the list's.
        			if ( headerRow.getColumnHrzAlignment() == null)
        			{
        				headerRow.setColumnAlignment(columnsAlignment,columnAlignCharacter);
        			}
		    			 			
        			// For example, a header with 2 rows after a grid row with 3 leaves maxRowCount
        			// at 3.
        			setMaxRowCount(Math.max(getMaxRowCount(), headerRow.getRowCount()));
        			addItemData(headerRow);
        			break;
                }
    			case 2674: // choice row
    	        {
	    			GridChoiceRow gridRow = null;
	    			
	    			ItemAttribute itemattrib = itemNode.getFirstAttribute();
	    			while (itemattrib != null)
	    			{
	    				switch (itemattrib.getTagType())
	    				{
	    					case 2304:
	    					{
	    						numericId = itemattrib.getIntValue();
	    						break;
	    					}	
	    				}	
	    				itemattrib = itemNode.getNextAttribute();
	    			}	
	    			
	    			// Without a given model, the model tree cursor is moved to the choicelistmodel
	    			// tag before the row is built.
	    			if (useModel == false)
	    			{	
	    				itemTree.setCurrentTag("choicelistmodel");
	    			}	
	    			
	    			// As in the header case, the box model is created here if no header has set it yet.
	    			if ((ChoiceListModel)this.getInstructModel() != null)
	    			{
	    				if (((ChoiceListModel)this.getInstructModel()).getBoxModel() == null)
	    				{
	    					((ChoiceListModel)this.getInstructModel()).setBoxModel(new BoxModel());
	    				}
	    				((ChoiceListModel)this.getInstructModel()).getBoxModel().setHorizontalAlignmentType(columnsAlignment, columnAlignCharacter);
	    			}
	    			
	    			if (useModel == true)
	    			{
	    				// headerRow is the last header parsed so far, or null if no header
	    				// precedes this row.
	    				gridRow = new GridChoiceRow(this,itemNode, itemTree,numericId,headerRow,useModel, model);
	    			}	
	    			else
	    			{	
	    				gridRow = new GridChoiceRow(this,itemNode, itemTree,numericId,headerRow);
	    			}	
					
	    			addItemData(gridRow);
					
					setMaxRowCount(Math.max(getMaxRowCount(), gridRow.getRowCount()));
					break;
	    			
    	        }
    			case 2714:
                {
                	XmlVoiceExplanatoryTextData voiceText = new XmlVoiceExplanatoryTextData(this,1119,itemNode);
                	addItemData(voiceText);
                	break;
                }
    			case 2720:
                {
                	XmlVoiceChoiceText voiceText = new XmlVoiceChoiceText(1123,itemNode);
                	addItemData(voiceText);
                	break;
                }
    			case 2742:
                {
                	if (useModel == true)
                	{
                		BlockChoiceData anotherBlockChoiceData = new BlockChoiceData(this,itemNode, itemTree, blockModel, useModel);
                		addItemData(anotherBlockChoiceData);
                	}
                	else
                	{	
                		BlockChoiceData anotherBlockChoiceData = new BlockChoiceData(this,itemNode, itemTree);
                		addItemData(anotherBlockChoiceData);
                	}	
                	break;
                }
                	
    		}	
    		result = itemNode.setToNext();
    	}
    	
    	itemNode.pushState();
    	// A missing tag is only logged, not thrown.
    	boolean arg = itemNode.setCurrentTag("item_response_information");
    	if (arg == false)
    	{
    		logger.info("Response information missing tag: item_response_information");
    	}
    	itemNode.setItemAttrib();
    	
    	ItemAttribute itemattrib = itemNode.getFirstAttribute();
    	while (itemattrib != null)
    	{	
    		switch (itemattrib.getTagType())
    		{
    			case 4025:
    			{
    				responseTime = itemattrib.getIntValue();  //Fragmented Response Time
    				break;
    			}	
    		}	
    		itemattrib = itemNode.getNextAttribute();
    	}
    	
    	itemNode.popState();
    	itemNode.popState(); // back to Choicelist
    	
		
	}
	
	/**
	 * Climbs to the root of the parent chain, which must be an ItemInfoData; response classes 1
	 * and 2 give the choice list model of its MultiChoiceResponse, and any other class gives null.
	 */
	private ChoiceListModel resolveChoiceListModel() throws Exception
	{
		XmlInstructionBase parent = this.getParent();
		
		while ( parent.getParent() != null)
		{
			parent = parent.getParent();
		}	
		
		if ( (((ItemInfoData)parent).getResponseClass() == 2) || (((ItemInfoData)parent).getResponseClass() == 1) ||  (((ItemInfoData)parent).getResponseClass() == 1))
		{	
			return ((MultiChoiceResponse)((ItemInfoData)parent).getResponseObject()).getChoiceListModel();
		}
		else
		{
			return null;
		}
		
	}
	
	/**
	 * Always 6001, whatever columnsAlignment holds; the column setting is read through
	 * getColumnsAlignment.
	 */
	@Override
	public int getHorizontalAlignmentType()
	{
		return 6001;
	}

	int getMaxRowCount()
	{
		return maxRowCount;
	}

	void setMaxRowCount(int maxRowCount)
	{
		this.maxRowCount = maxRowCount;
	}

	public int getColumnsAlignment()
	{
		return columnsAlignment;
	}

	public void setColumnsAlignment(int columnsAlignment)
	{
		this.columnsAlignment = columnsAlignment;
	}

	public Character getColumnAlignCharacter()
	{
		return columnAlignCharacter;
	}

	public String getNumberedColumnStr()
	{
		return numberedColumnStr;
	}

	public int getNumericID()
	{
		return numericId;
	}

	public void setNumericID(int numericId)
	{
		this.numericId = numericId;
	}

	public int getResponseTime() {
		return responseTime;
	}
	/**
	 * Returns -1 whenever no model was given, overwriting the stored value; otherwise it returns
	 * the value passed to the constructor, or 0 if none was passed.
	 */
	public int getIsIntroPresent() {

		if(!useModel)
		{
			introPresent = -1;
		}
		return introPresent;
	}
}
