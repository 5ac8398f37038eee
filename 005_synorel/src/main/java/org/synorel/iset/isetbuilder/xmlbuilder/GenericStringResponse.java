package org.synorel.iset.isetbuilder.xmlbuilder;

import java.awt.Color;

public class GenericStringResponse extends Response
{                 
  private int indicatorType;
  private int activeBlockNumber;
  private int selectionMode;
  private int displayMode;
  private int timeValue;
  private int timeUnit;
  private boolean timed;
                      
  /** Constructor */
  public GenericStringResponse()
  { }    
  
  /** Constructor */
  public GenericStringResponse(final GenericStringResponse theCopy) throws Exception
  { 
    // Copies the base state, indicator type, block number, selection mode, display mode,
    // timing fields and the timed flag.
    super(theCopy);
    indicatorType = theCopy.indicatorType;
    activeBlockNumber = theCopy.activeBlockNumber;
    selectionMode = theCopy.selectionMode;
    displayMode = theCopy.displayMode;
    timeValue = theCopy.timeValue;
    timeUnit = theCopy.timeUnit;
    timed = theCopy.timed;
  }  

  /** Constructor */
  public GenericStringResponse(ItemNode itemNode, ItemNode paraphraseNode, int questionType, int selectionMode, ItemDataManager theDataManager) throws Exception
  { 
    super();
    // The arguments are stored crosswise: displayMode takes the selection mode and selectionMode
    // takes the question type, so the "== 1" tests in the indicator getters compare these stored
    // values.
    displayMode = selectionMode;
    this.selectionMode = questionType;
    // Reset before reading so that only a time value or time unit attribute found by updateData
    // marks the response as timed.
    timed = false;
    updateData(itemNode, questionType, selectionMode);
    
    // Prepare instruction model for paraphrase
    if(paraphraseNode != null)
    {   
      // The instruction model is only set when a paraphrase node is given; getParaphraseModel
      // casts it back to ResponseGroupModel and returns null when none was set.
      ResponseGroupModel groupIntructModel = new ResponseGroupModel(paraphraseNode, theDataManager);
      setInstructModel(groupIntructModel);
    }    
  }  
                      
   
  /**----------------------------------------------------------------------------------------------------
   * Read the item response information attributes: indicator type, active block number and
   * display timing.
   *
   * @param itemNode The node pointing at the item wrapper node.
   *
   * @throws Exception If the base class fails to read the item data.
   */
  @Override
  public void updateData(ItemNode itemNode, int questionType, int selectionMode) throws Exception
  {
    // The base class reads its data first, so any indicator type or block number it sets is
    // overwritten here by the response information attributes.
    super.updateData(itemNode, questionType, selectionMode);              

    // Move to location of the item response information tag
    itemNode.pushState();              
    // pushState above and popState at the end keep the caller's position in the item node
    // unchanged after this read.
    itemNode.setCurrentTag("item_response_information");

    // Read the response attributes
    itemNode.setItemAttrib();
    ItemAttribute responseAttribute = itemNode.getFirstAttribute();
    while(responseAttribute != null) 
    {
      switch (responseAttribute.getTagType()) 
      { 
        // The response type string is mapped through getNodeType; any unrecognised type falls
        // through to the default indicator type.
        case 4030:
        {
          // Map the response type to an indicator type
          int responseType = getNodeType(responseAttribute.getStringValue());          
          switch (responseType) 
          {
          case 2220: 
          {
            setIndicatorType(6014);        
            break;
          }
          case 2221: 
          {
            setIndicatorType(6015);
            break;
          }
          case 4017: 
          {
            setIndicatorType(6013);
            break;
          }
          default:
          {
            setIndicatorType(15010);
          }
          }                                  
          break;
        }
        case 2218: 
        {
          // Set the block number indicating which block triggers the UI.
          setActiveBlockNumber(responseAttribute.getIntValue());          
          break;
        }						                                                                            						 						                                	              
        case 4024: 
        {
          // Display time value
          timeValue = responseAttribute.getIntValue();          
          // Either the time value or the time unit alone is enough to mark the response as timed;
          // a missing partner keeps its previous value, zero on a new object.
          timed = true;
          break;
        }      
        case 4025: 
        {
          // Display time unit
          timeUnit = responseAttribute.getIntValue();          
          timed = true;
          break;
        }      
      }
      responseAttribute = itemNode.getNextAttribute();
    }    
    
    // Return to previous location
    itemNode.popState();
  }
  
	/**
	 * Set the response block number.
	 * @param blockNum The new block number.
	 */
	public void setActiveBlockNumber(int blockNum)
	{
	  activeBlockNumber = blockNum;
	}
	
	/**
	 * Get the response block number.
	 * @return The block number assigned to the response.
	 */
	public int getActiveBlockNumber()
	{
	  return activeBlockNumber;
	}
	      
  public void setIndicatorType(final int indicatorType)
  {
    this.indicatorType = indicatorType;
  }
     
  public int getIndicatorAction()
  {
    if (getChoiceModel() != null)
    {		
      // The alternate model values are used only when both stored modes equal 1; every other
      // combination uses the standard values.
      if (displayMode == 1 && selectionMode == 1)
      {
        return getChoiceModel().getSingleSelectionIndicatorAction();
      }
      else
      {
        return getChoiceModel().getIndicatorAction();
      }
    }

    // With no choice model, fixed defaults are returned; in this class getChoiceModel always
    // returns null, so the defaults apply unless a subclass overrides it.
    return 13015;
  }

  public int getIndicatorShape()
  {
    if (getChoiceModel() != null)
    {   
      if (displayMode == 1 && selectionMode == 1)
      {
        return getChoiceModel().getSingleSelectionIndicatorShape();
      }
      else
      {
        return getChoiceModel().getIndicatorShape();
      }
    }

    return 13010;
  }   

  /** Get the select color of the response choice indicator graphic. 
   * 
   * @return The select color.
   */
  public Color getSelectColor()
  {
    if (getChoiceModel() != null)
    { 
      return getChoiceModel().getSelectColor();
    }
    return DEFAULT_FORE_COLOR;
  }
  

  /** Get the unselect color of the response choice indicator graphic. 
   * 
   * @return The unselect color.
   */
  public Color getUnSelectColor()
  {
    if (getChoiceModel() != null)
    { 
      return getChoiceModel().getUnselectColor();
    }
    return DEFAULT_BACK_COLOR;
  }
  
  public int getIndicatorPointGap()
  {
    if (getChoiceModel() != null)
    { 
      if (displayMode == 1 && selectionMode == 1)
      {      
        return getChoiceModel().getSingleSelectionIndicatorPointGap();
      }
      else
      {
        return getChoiceModel().getIndicatorPointGap();
      }
    }
     
    return 0;
  }          

  public int getChoicePointGap()
  {        
    // getChoiceListModel always returns null here, so these list getters return their defaults
    // (zeros, layout 7002, linear and variable height true) unless overridden.
    if (getChoiceListModel() != null)
    {
      return getChoiceListModel().getChoicePointGap();
    }

    return 0;
  }

  public float getChoiceLineSpacing()
  {
    if (getChoiceListModel() != null)
    { 
      return getChoiceListModel().getChoiceLineSpacing();
    }

    return 0f;
  }

  public int getVerticalCellGap()
  {
    if (getChoiceListModel() != null)
    { 
      return getChoiceListModel().getVerticalCellGap();
    }

    return 0;
  }

  public int getHorizontalCellGap()
  {
    if (getChoiceListModel() != null)
    {
      return getChoiceListModel().getHorizontalCellGap();
    }

    return 0;
  }

  public float getMinColnNameCellWidth()
  {
    if (getChoiceListModel() != null)
    {
      return getChoiceListModel().getMinColumnNameCellWidth();
    }

    return 0f;
  }

  public float getMinChoiceCellWidth()
  {
    if (getChoiceListModel() != null)
    { 
      return getChoiceListModel().getMinChoiceCellWidth();
    }

    return 0f;
  }
  
  /** @return The option layout used for the choices. */
  public int getLayoutType()
  {
    if (getChoiceListModel() != null)
    { 
      return getChoiceListModel().getLayoutType();
    }

    return 7002;
  }
  
  /** @return Whether the choice list layout is linear. */
  public boolean isLinear()
  {
    if (getChoiceListModel() != null)
    { 
      return getChoiceListModel().isLinear();
    }

    return true;
  }
  
  /** @return Whether cell heights may vary. */
  public boolean isVariableCellHeight()
  {
    if (getChoiceListModel() != null)
    { 
      return getChoiceListModel().isVariableCellHeight();
    }

    return true;
  }
  
  /** @return The paraphrase model */
  public ContentModel getParaphraseModel()
  {
    if (getInstructModel() != null)
    {
      return ((ResponseGroupModel) getInstructModel()).getParaphraseModel();
    }
    return null;
  }

  /**
   * Returns null here; subclasses that have a choice list layout are expected to override this,
   * and every getter above checks for null.
   */
  public ChoiceListModel getChoiceListModel()
  {
    return null;
  }

  public ChoiceModel getChoiceModel()
  {
    return null;
  }

  @Override
  public boolean isTimed()
  {
    return timed;
  }
}
