package org.synorel.iset.isetdisplayer;

import java.awt.Graphics;
import java.awt.Point;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.util.Iterator;
import java.util.Vector;

import org.synorel.iset.common.GenericItemResponse;
import org.synorel.iset.common.ItemResponse;
import org.synorel.iset.instructionset.InstructionBase;
import org.synorel.iset.instructionset.InteractiveState;

/**
 * <p>
 * PassageSelectDraw class.
 * </p>
 */
public class PassageSelectDraw extends ItemDraw implements
		ResponseChangeListener ,ToggleState
{

	/**
	 * Whether the current response selects this passage; it drives the inverted-colour highlight.
	 */
	private boolean selected;
	private ChoiceMouseListener choiceHandler = new ChoiceMouseListener();
	private String compositePartId;	

	/**
	 * <p>toggleState.</p>
	 *
	 * @see org.synorel.iset.isetdisplayer.ToggleState#toggleState()
	 */
	@Override
	public void toggleState() 
	{
		selected = ! selected;   	
	}

	/**
	 * <p>getState.</p>
	 *
	 * @see org.synorel.iset.isetdisplayer.ToggleState#getState()
	 * @return a boolean.
	 */
	@Override
	public boolean getState() 
	{
		return selected;    	
	}

	/**
	 * <p>setState.</p>
	 *
	 * @see org.synorel.iset.isetdisplayer.ToggleState#setState(boolean)
	 * @param state a boolean.
	 */
	@Override
	public void setState(boolean state) 
	{
		selected = state;
		this.refreshState();
	}

	/**
	 * <p>getId.</p>
	 *
	 * @see org.synorel.iset.isetdisplayer.ToggleState#getId()
	 * @return a int.
	 */
	@Override
	public int getId() 
	{
		return ((InteractiveState)getInstruction()).getNumericID();
	}

	/**
	 * <p>setId.</p>
	 *
	 * @see org.synorel.iset.isetdisplayer.ToggleState#setId(int)
	 * @param id a int.
	 */
	@Override
	public void setId(int id) 
	{            
		// The id always comes from the instruction's numeric id, so setting it does nothing.
		return;
	}

	/**
	 * <p>getVoiceText.</p>
	 *
	 * @return a {@link java.lang.String} object.
	 */
	@Override
	public String getVoiceText()
	{
		return "Passage selection " + this.getId() + (isInteractiveStart()?" begins ":" ends ");
	}	
	  
	/**
	 * <p>isInteractiveStart.</p>
	 *
	 * @return a boolean.
	 */
	public boolean isInteractiveStart() 
	{
	    // Task 1091 marks the start of a selection span; the other interactive task, 1094, is
	    // treated as its end.
	    return (getInstruction().getInstructionTask() == PAINT_INTERACTIVE_START);
	  }  	
	

	/**
	* {@inheritDoc}
	*
	* When interactive, registers this as a response listener and the choice
	* handler as a mouse listener of the containing panel, then creates the
	* daughter elements.
	*/
	@Override
	public void executeInstruction(InstructionBase instruction)
		throws DisplayException 
	{
		setInstruction(instruction);
		// Only start and end markers register listeners and create children; any other task leaves
		// this object empty.
		if (isInterActive())
		{
			BaseRespHandler respHandler = resolveResponseHandler();
			if(compositePartId != null)
			{
				respHandler.addSetResponseListener(this,compositePartId);
			}
			else
			{
				respHandler.addSetResponseListener(this);
			}
			getParentPane().addMouseListener(choiceHandler);
			if (instruction.getInstructionData() != null)
			{
				Vector subInstructions = instruction.getInstructionData();
				for (int nCount = 0; nCount < subInstructions.size(); nCount++)
				{
					// Children are created with unbounded width, because this element takes no
					// space of its own.
					ItemDraw sub = ItemDrawFactory.createItemDraw((InstructionBase) subInstructions.elementAt(nCount), Integer.MAX_VALUE, this, getParentPane(), compositePartId);
					addDrawObject(sub);
				}
			}
		}
	}

	/**
	* <p>isInterActive.</p>
	*
	* @return a boolean.
	*/
	public boolean isInterActive()
	{
		if((getInstruction().getInstructionTask() == PAINT_INTERACTIVE_START) || (getInstruction().getInstructionTask() == PAINT_INLINE_STEM_CHOICE))
			return true;
		return false;
	}	
	/**
	* <p>Getter for the field <code>choiceHandler</code>.</p>
	*
	* @return a {@link ChoiceMouseListener} object.
	*/
	public ChoiceMouseListener getChoiceHandler() {
		return choiceHandler;
	}


  /**
  * Adds an item to the list of daughter elements. If the item already
  * exists, this is a no-op
  *
  * @param item a {@link InlineComponent} object.
  */
  public void addItem(InlineComponent item)
  {
	// Duplicates are skipped so a component is only ever listed once.
	if (!getDrawObjects().contains(item))
	{
	  getDrawObjects().add(item);
	}
  }


	/**
	* {@inheritDoc}
	*
	* Invoked whenever the response to the response set has been changed.
	* Checks whether the new response selects this passage.
	*/
	@Override
	public void responseChanged(ItemResponse response)
	{
		int nCount = ((GenericItemResponse)response).getResponseCount();
		// Cleared first so the passage ends deselected unless one of the responses matches its id.
		selected = false;

		for (int nIndex = 0; nIndex < nCount; nIndex++)
		{
			// Every response is expected to be an integer string; anything else makes parseInt
			// throw NumberFormatException.
			int nValue = Integer.parseInt(((GenericItemResponse)response).getResponse(nIndex));
			if (nValue == getId())
			{
				selected = true;
				break;
			}
		}
		refreshState();
	}

	/**
	* Redraws the passage selection after a state change.
	*/
	public void refreshState()
	{
		invertColor(selected);
		getParentPane().repaint();
	}

	/**
	* {@inheritDoc}
	*
	* Frees any resources related to drawing this widget. Should be invoked
	* prior to changing the display
	*/
	@Override
	public void resetDrawArea()
	{
		getDrawObjects().removeAllElements();
		BaseRespHandler rp = resolveResponseHandler();
		// With a composite part id, the listener is removed by part id; the plain removal is used
		// only for interactive elements without one.
		if ( !isInterActive() || compositePartId != null)
		{
			rp.removeSetResponseListener( this,compositePartId);
			getParentPane().removeMouseListener(choiceHandler);
		}
		else
		{
			rp.removeSetResponseListener( this);
			getParentPane().removeMouseListener(choiceHandler);
		}
	}

	/**
	* <p>draw.</p>
	*
	* @param g a {@link java.awt.Graphics} object.
	*/
	@Override
	public void draw(Graphics g)
	{
		return;
	}

	/**
	* Reports a selection of this passage when it is clicked.
	*/
	class ChoiceMouseListener extends MouseAdapter
	{

    @Override
    public void mousePressed(MouseEvent event)
    {
  		if (!isInterActive())
  			return;
  		
      // A click selects the passage only when it lands on one of the child components, since this
      // element has no area of its own.
      if (containsPointInsideData(event.getPoint()) == true)
      {
        // Composite handlers are told which part the response belongs to.
        if(getRootDrawArea().getResponseHandler() instanceof CompositeRespHandler || getRootDrawArea().getResponseHandler() instanceof CompositeCRRespHandler)
		{
        	getRootDrawArea().getResponseHandler().userResponseChanged(new Integer(getId()),compositePartId,1);
		}  
        else
		{
       	 	getRootDrawArea().getResponseHandler().userResponseChanged(new Integer(getId()));
		}
      }
    }
  }

	/**{@inheritDoc}
	 *
	 * Returns whether the point represented by <code>pt</code> is contained
	 * within the data portion of the window.
	 */
	@Override
	public boolean containsPointInsideData(Point pt)
	{
		boolean bFlag = false;
		Vector res = getDrawObjects();
		Iterator iter = res.iterator();
		while(iter.hasNext())
		{
			InlineComponent comp = (InlineComponent)iter.next();
			if(comp.containsPointInsideData(pt))
			{
				bFlag=true;
				break;
			}
		}
		return bFlag;
	}

	/**
	* {@inheritDoc}
	*
	* A passage selection takes no width of its own.
	*/
	@Override
	public int getDrawAreaWidth()
	{
		return 0;
	}

	/**
	* {@inheritDoc}
	*
	* A passage selection takes no height of its own.
	*/
	@Override
	public int getDrawAreaHeight()
	{
		return 0;
	}

	/**{@inheritDoc}
	*
	* A passage selection draws no background.
	*/
	@Override
	public void drawBackground(Graphics offScreenGraphics,int x1, int y1, int yDepth, int iHeight)
	{
	}

    /**
     * <p>setCompositePartID.</p>
     *
     * @param i_compositePartId a {@link java.lang.String} object.
     */
    public void setCompositePartID(String i_compositePartId)
    {
    	compositePartId = i_compositePartId;
    }
	/**
	 * With a composite part id and a composite handler, the part's own handler is used; otherwise
	 * the root handler is used.
	 */
	private BaseRespHandler resolveResponseHandler()
	{	
		if(compositePartId != null)
		{
			if(getRootDrawArea().getResponseHandler() instanceof CompositeRespHandler)
				return ((CompositeRespHandler)getRootDrawArea().getResponseHandler()).getPartRespHandler(compositePartId);
			else if(getRootDrawArea().getResponseHandler() instanceof CompositeCRRespHandler)
				return ((CompositeCRRespHandler)getRootDrawArea().getResponseHandler()).getPartRespHandler(compositePartId);
		}
		return getRootDrawArea().getResponseHandler();
	}	
	
}
