package org.synorel.iset.isetdisplayer;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Point;
import java.awt.Rectangle;
import java.util.Iterator;
import java.util.Vector;

import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.JComponent;
import javax.swing.JPanel;
import javax.swing.border.Border;

import org.synorel.iset.instructionset.DisplayConstants;
import org.synorel.iset.instructionset.InstructionBase;
import org.synorel.iset.instructionset.InstructionBox;
import org.synorel.iset.instructionset.InstructionBoxBase;
import org.synorel.iset.instructionset.SubPane;

/**
 * Panel that lays out and paints the draw objects of a sub-pane.
 */
public class ItemDrawPanel extends JPanel implements DisplayConstants,
				     ChildSequence, ItemDrawArea
{
	/**
	 * Start point used while painting the child draw objects.
	 */
	private Point ptStartPoint = new Point(0,0);
	
	/**
	 * Number of drawable pixels available on panel for drawing purpose.
	 */
	private int nAvailableWidth;
	
	/**
	 * Vector that contains objects of draw area.
	 */
	private Vector<Object> drawObjects = new Vector<Object>();

	/**
	 * Drawable object defined for parent  of this draw area.
	 */
	private ItemDrawArea parentDrawArea;
	/**
	 * instruction to display.
	 */
	private SubPane instruction;

	/**
	 * drawable object for BOX XSL element
	 */
	private BoxDraw boxDraw;
	
	/**
	 * Type of sub-pane.
	 */
	private String strSubPaneType = "Unknown";
	
	/**
	 * Panel that contains this sub-pane object.
	 */
	private ItemPane parentPanel;
	
	private boolean isActive = true;
	
	/**
	 * keep the reference to its parent sequencer
	 */
	private ParentSequence parentSequence;

	/**
	 * keep the reference to its event sequencer
	 */
	private EventSequencer eventSequence;

	/**
	 * keep the preferred size, it is updated upon each request
	 */
	private Dimension dSize = new Dimension();

	private String partID;
	
	/**
	 * Create an empty panel and set Layout to null to arrange child
	 * components freely on the panel.
	 */
	public ItemDrawPanel()
	{
		super();
		this.setLayout(null);
	}
	
	/**
	 * Create panel for the given width.
	 * 
	 * @param pnlWidth Panel width to be used to draw sub-panes.
	 * @throws DisplayException 
	 */
	public ItemDrawPanel(int pnlWidth) throws DisplayException
	{
		this();

		// Zero or negative widths are rejected here; setDrawAreaWidth does not reject them.
		if (pnlWidth <= 0)
		    throw new DisplayException("Available Width is negative or zero for "
				+ getStrSubPaneType());
		
		setnAvailableWidth(pnlWidth);		
	}

	/**
	 * Decide whether the container fits to the content area or spreads across
	 * the available width
	 */
	public boolean isFitToContent()
	{
	    return instruction.isSizeToContent();
	}
	
	public void setSequenceParent(ParentSequence parent)
	{
		setParentSequence(parent);
	}

	/**
	 * Get/Set state whether this draw area is active or not
	 */
	public synchronized void setActive(boolean isActive)
	{
		this.isActive = isActive;
		if (isActive)
		{
		    repaint();
		    // Only activation notifies the parent sequence; deactivation just clears the flag, and
		    // the next paint then draws nothing.
		    getParentSequence().childFinished(this);
		}
	}

	/**
	 * Return the root draw container that extends RootItemDrawArea
	 */
	public RootItemDrawArea getRootDrawArea()
	{
	    return parentDrawArea.getRootDrawArea();
	}	
	/**
	 * Get the event order of the item
	 * @return
	 */
	public int getEventOrderNo()
	{
	    return this.instruction.getEventOrder(); 
	}

	/**
	 * Return the instruction set to theis object
	 * @return
	 */
	public InstructionBase getInstruction()
	{
		return instruction;
	}

	/**
	 * Set parent panel of this sub-draw panel.
	 */
	public void setParentPanel(ItemPane pnl)
	{
		parentPanel = pnl;
	}

	/**
	 * Get  parent panel of this sub-draw panel.
	 */
	public ItemPane getParentPanel()
	{
		return parentPanel;
	}
	public int getDrawAreaHeight()
	{
		// Height is the sum of the child heights plus the top and bottom spacing, which already
		// include the border space.
		return  ItemDrawUtil.getTotalHeightOf(getDrawObjects())
		+getTopSpacing()
		+getBottomSpacing();
	}
	
	public Dimension getPreferredSize()
	{
		dSize.width = getDrawAreaWidth();
		dSize.height = getDrawAreaHeight();
		
		// Essay areas under a composite CR response handler take the
		// editor's preferred size, with a minimum height

		if (this instanceof EssayRespAreaDraw)
		{
   		    RootItemDrawArea root = getRootDrawArea();
   		    if (root.getResponseHandler() instanceof CompositeCRRespHandler)
   		    {
       		   // This replaces the cached dSize with the editor's own Dimension, so the width and
       		   // height set above are discarded in this case.
       		   dSize = ((EssayRespAreaDraw)this).getEssayEditor().getPreferredSize();
       		   // When the editor asks for less than 110 pixels of height, the height jumps to 200
       		   // rather than to 110.
       		   if (dSize.height < 110)
       		      dSize.height = 200;
       		  ((EssayRespAreaDraw) this).getEssayEditor().getScrollPane().setPreferredSize(dSize);  		 
   		    }
		}
		return dSize;
				
	}

	public Dimension getMinimumSize()
	{
	    return getPreferredSize();
				
	}
	
	/**
	 * Return the outer-most container for this component taking into consideration
	 * of the horizontal alignment
	 * 
	 * @return
	 */
	public JComponent getBoxContainer()
	{
	    // When the panel spreads across the available width, alignment is not needed and the panel
	    // itself is returned.
	    if (!isFitToContent()) return this;
	    Box b = new Box(BoxLayout.X_AXIS);
		switch (this.instruction.getHorizontalAlignmentType())
		{
			// 6001 puts glue after the panel (left aligned) and 6003 puts glue before it (right
			// aligned); any other value centres it between two glues.
			case LEFT_ALIGN: 
			{
				b.add(this);
				b.add(Box.createHorizontalGlue());
				break;

			}
			case RIGHT_ALIGN:
			{
				b.add(Box.createHorizontalGlue());
				b.add(this);
				break;
			}
			// Center alignment
			default:
			{
				b.add(Box.createHorizontalGlue());
				b.add(this);
				b.add(Box.createHorizontalGlue());
				break;
			}
		}
		return b;
	}

	/**
	 * The maximum size is the preferred size.
	 */
	public Dimension getMaximumSize()
	{
	    return getPreferredSize();
	}
	
	/**
	 * @see ItemDrawArea#getUnitWidth()
	 */
	public int getUnitWidth()
	{
	    return getRootDrawArea().getUnitWidth();
	}
	/**
	 * @see ItemDrawArea#getUnitLineHeight()
	 */
	public int getUnitLineHeight()
	{
	    return getRootDrawArea().getUnitLineHeight();
	}
	/**
	 * @see ItemDrawArea#getUnitPointHeight()
	 */
	public int getUnitPointHeight()
	{
	    return getRootDrawArea().getUnitPointHeight();
	}
	/**
	 * @param parent  the drawable container of this panel
	 */
	public void setParentDrawArea(ItemDrawArea parent)
	{
		parentDrawArea = parent;
	}
	/**
	 * @return  the drawable container of this panel
	 */
	public ItemDrawArea getParentDrawArea()
	{
		return parentDrawArea;
	}
	
	public int getDrawAreaAlignment()
	{
	    return this.instruction.getHorizontalAlignmentType();
	}
	
	/**
	 * @see ChildSequence#getEventSequencer()
	 */
	public ChildSequence getEventSequencer()
	{
		// Even if it is blank, create the object
		setEventSequence( new EventSequencer(this.getEventOrderNo()));
		
		getEventSequence().addToSequenceList(this);
		for (int i=0; i<getDrawObjects().size(); i++)
		{
		    // Children of a stimulus block are added one by one, which flattens the block into
		    // this sequence.
		    if (getDrawObjects().get(i) instanceof StimulusBlockDrawPanel)
		    {
		        Iterator blkiter = ((StimulusBlockDrawPanel) getDrawObjects().get(i)).getDrawObjects().iterator();		   
		        while (blkiter.hasNext())
		                getEventSequence().addToSequenceList(
		                        ((ItemDraw) blkiter.next()).getEventSequencer());
		    } else
		    {
		        ItemDraw it = (ItemDraw) getDrawObjects().get(i);
		        getEventSequence().addToSequenceList(it.getEventSequencer());
		    }		        
		}		    
		return getEventSequence();
	}
	/**
	 * Bounds of the whole draw panel.
	 * 
	 * @return Rectangle
	 */
	Rectangle getDrawPanelBounds()
	{
		return new Rectangle(0, 0, getDrawAreaWidth(), getDrawAreaHeight());
	}
	
	/**
	 * If the container is set to be fit to the contents the left margin,
	 * right margin, top spacing and bottom spacing have to be deducted
	 * @return
	 */
	public Rectangle getSizeToContentBounds()
	{
	    Rectangle r = getDrawPanelBounds();
	    r.x += getLeftMargin();
	    r.y += getTopSpacing();
	    // If the margins are larger than the panel width, the resulting width is negative.
	    r.width -= (getLeftMargin() + getRightMargin());
	    r.height -= (getTopSpacing() + getBottomSpacing());
	    return r;	    
	}
	
	/**
	 * The bounds for the inner container's of the main contained panel of the
	 * instruction element
	 * @return
	 */
	public Rectangle getInnerBounds()
	{
	    Rectangle rect = getSizeToContentBounds();
	    		
		// The inner margins are given back, so these bounds enclose the inner margin but not the
		// outer margin.
		rect.x -= ItemDrawUtil.getInnerLeftMargin((InstructionBox) getInstruction(),getUnitWidth()); 
		rect.y -= ItemDrawUtil.getInnerTopSpacing((InstructionBox) getInstruction(), getUnitPointHeight(), getUnitLineHeight());
		rect.width += ItemDrawUtil.getInnerLeftMargin((InstructionBox) getInstruction(), getUnitWidth()) +
		              ItemDrawUtil.getInnerRightMargin((InstructionBox) getInstruction(), getUnitWidth());
		rect.height += ItemDrawUtil.getInnerTopSpacing((InstructionBox) getInstruction(), getUnitPointHeight(), getUnitLineHeight()) +
		               ItemDrawUtil.getInnerBottomSpacing((InstructionBox) getInstruction(), getUnitPointHeight(), getUnitLineHeight());
		return rect;
	}

        /**
         * Return border space for this XML element that is used to adjust
	 * drawing bounds
         * @return
         */
        public int getBorderSpace()
        {
            if (this.instruction != null)
            {
                InstructionBox inst = (InstructionBox) this.instruction;
                // Border type 15001 counts as no border; any other type reserves the border width
                // plus 2 pixels on each side.
                if (inst.getBorderType() != EMPTY_BORDER) 
                        return inst.getBorderWidth() + 2;
            }
            return 0;
        }
        
	public int getLeftMargin()
	{
	    return 
		0 + ItemDrawUtil.getInnerLeftMargin(
			(InstructionBox) getInstruction(),getUnitWidth()) +
		    ItemDrawUtil.getOuterLeftMargin(
			(InstructionBox) getInstruction(),getUnitWidth()) + getBorderSpace();
	}

	public int getRightMargin()
	{
	    return 
		0 + ItemDrawUtil.getInnerRightMargin(
			(InstructionBox) getInstruction(),getUnitWidth()) +
		    ItemDrawUtil.getOuterRightMargin(
			(InstructionBox) getInstruction(),getUnitWidth()) + getBorderSpace();
	}

	public int getTopSpacing()
	{
	    return 
		ItemDrawUtil.getInnerTopSpacing((InstructionBox)
			getInstruction(), getUnitPointHeight(), getUnitLineHeight()) +
	ItemDrawUtil.getOuterTopSpacing((InstructionBox)
			getInstruction(), getUnitPointHeight(), getUnitLineHeight()) + getBorderSpace();
	}

	public int getBottomSpacing()
	{
	    return 
	0 + ItemDrawUtil.getOuterBottomSpacing(
		(InstructionBox) getInstruction(),getUnitPointHeight(),getUnitLineHeight()) +
	ItemDrawUtil.getInnerBottomSpacing(
		(InstructionBox) getInstruction(),getUnitPointHeight(),getUnitLineHeight()) + getBorderSpace();
	}

	
	
	/**
	 * @see ItemDrawArea#setDrawAreaWidth(int)
	 */
	public void setDrawAreaWidth(int newWidth) throws DisplayException
	{
	    if  ((newWidth < getnAvailableWidth()) && (newWidth > 0))
	    {
		// The old draw objects and box draw must be dropped before re-executing, otherwise the
		// instruction's children would be appended a second time.
		resetDrawArea();
		setnAvailableWidth(newWidth);
		executeInstruction(instruction);	    
	    }
	    // The available width is stored even when no relayout runs, so a wider or non-positive
	    // value is kept without rebuilding the draw objects; only a positive narrower width clears
	    // and re-executes the instruction.
	    setnAvailableWidth(newWidth);	    
	}
	
	/**
	 * Width of the widest draw object plus the margins; unless the panel
	 * fits to its content it is at least the available width.
	 */
	public int getDrawAreaWidth()
	{
		int maxWidth = ItemDrawUtil.getMaxWidthOf(getDrawObjects());
		int panelWidth = maxWidth + (getLeftMargin()+getRightMargin());
		// The parent panel cannot be smaller than the available width
		if (!isFitToContent())
    		        panelWidth = Math.max(panelWidth, getnAvailableWidth());

		return panelWidth;
	}
	
	
	void setInstructionBase(InstructionBase i)
	{
		// The instruction must be a SubPane; any other type throws ClassCastException here.
		instruction = (SubPane) i;
		// A parent panel's background takes priority over the instruction's own back colour.
		if (this.getParentPanel() != null)
			this.setBackground(getParentPanel().getBackground());
		else
			this.setBackground(instruction.getBackColor());
		this.setForeground(instruction.getForeColor());
		this.setFont(instruction.getFont());
	}
	
	public int getChildAvailableWidth()
	{
		// This is the width passed to child draws: the available width minus both margins, each of
		// which includes the border space.
		int availWidth = getnAvailableWidth() - getLeftMargin() -
		            getRightMargin();
		return availWidth;
	}
	
	/**
	 * Execute the given sub-instruction.
	 * 
	 * @param subInst
	 * @throws DisplayException
	 */
	public void executeSubInstruction(InstructionBase subInst) throws
		DisplayException
	{
		int n_code = subInst.getInstructionTask();
		ItemDraw newDraw = null;
		
		try
		{
			// Box instructions are collected in the current box draw
			switch (n_code)
			{
				// Consecutive 1008 instructions go into one shared box draw, created on first use
				// and added to the draw objects only once.
				case PAINT_TEXT: 
				{
					getBoxDraw().executeSubInstruction(subInst);
					break;					
				}
				
			    default:
			    {
			    	// Any other instruction ends the current box, so a later 1008 instruction
			    	// starts a new box draw below this item.
			    	this.setBoxDraw(null);
			        int availWidth = getChildAvailableWidth();
			        newDraw = ItemDrawFactory.createItemDraw(subInst,availWidth,this, this, partID);
			    }
			}

		    if(newDraw != null)
		    {
		        // While interactive mode is on, every new child is also registered with the
		        // interactive area.
		        if (BoxDraw.isInterActiveOn())
		            BoxDraw.addToInteractiveArea(newDraw);
		        getDrawObjects().add(newDraw);
		    }
		}
		catch(DisplayException de)
		{
			// The failing instruction code and sub-pane type are added to the message, and the
			// original exception is kept as the cause.
			throw new DisplayException(
					"Sub-pane: "+getStrSubPaneType()+", failed to " +
							"execute instruction: " + n_code,de);
		}
	}
	
	/**
	 * paintComponent
	 * @param g Graphics
	 */
	public void paintComponent(Graphics g)
	{
		// Don't draw anything if the object is not active
		if (!isActive()) return;
		
		super.paintComponent(g);
		paintBorderAndBackColor(g);
		paintChildComponents(g);
	}

	/**
	 * Paint the elements contained within pane
	 * @param g
	 */
	protected void paintChildComponents(Graphics g)
	{

		int nTotalWidth = getDrawAreaWidth();
		int leftMargin = getLeftMargin();
		int rightMargin = getRightMargin();

		
		ItemDraw item = null;
		int nWidth = 0;

		// The start point is reset on every paint so repeated paints do not keep moving the
		// children down.
		ptStartPoint.x = getLeftMargin();
		ptStartPoint.y = getTopSpacing();
		nTotalWidth = nTotalWidth-leftMargin-rightMargin;
    		int startX = 0; 


		for (int i = 0; i < getDrawObjects().size(); i++)
		{
			item = (ItemDraw)getDrawObjects().get(i);
			startX = ptStartPoint.x;
			int startY = ptStartPoint.y;
			nWidth = item.getDrawAreaWidth();
			int nAlign = item.getDrawAreaAlignment();
			// Children with alignment 6002 are centred in the content width; for a 300-pixel
			// content width and a 100-pixel child the start moves 100 pixels right.
			if( nAlign==CENTER_ALIGN )
			{
				startX += (nTotalWidth-nWidth)/2;
			}
			// With 6003 the child is pushed to the right edge; a child wider than the content
			// width gets a negative offset.
			if( nAlign==RIGHT_ALIGN )
			{
				startX += nTotalWidth-nWidth;
			}
			item.setStartPoint(startX, startY);
			item.draw(g);
			// Children are stacked vertically in vector order, each starting right below the
			// previous one.
			ptStartPoint.y += item.getDrawAreaHeight();
		}
        
	}

	/**
	 * Paint border and back ground for the given instruction if it is a
	 * instruction box
	 * @param g
	 */
	protected void paintBorderAndBackColor(Graphics g)
	{

		// Fill in the background first of the inner container 
		Rectangle bounds = null;
		// This compares colour references rather than values, so an equal but distinct Color
		// object still triggers the fill.
		if (instruction.getBackColor() != this.getBackground())
		{
		    bounds = isFitToContent() ?
		        getSizeToContentBounds() : getInnerBounds();
		    g.setColor(instruction.getBackColor());

		    // The fill is grown by 2 pixels on every side, so a 100x40 area paints 104x44 starting
		    // at (x-2, y-2).
		    g.fillRect(bounds.x-2, bounds.y-2, bounds.width+4, bounds.height+4);
		}

        Border ihb = BorderFactory.buildBorder(
			(InstructionBox) this.getInstruction(),getUnitWidth());

		if (ihb == null) return;

		if (bounds == null)
		{
		    bounds = isFitToContent() ?
		        getSizeToContentBounds() : getInnerBounds();
	
		}
		// The border is drawn outside the content bounds by the border space on each side; with
		// border width 3 that is 5 pixels, so a 100x40 area gets a 110x50 border.
		ihb.paintBorder(this,g, bounds.x-getBorderSpace(), bounds.y-getBorderSpace(),
		        bounds.width+ 2*getBorderSpace(), bounds.height + 2*getBorderSpace());					

	}
	
	public boolean isSetLeaderStimulus()
	{
	    return false;
	}
	
	/**
	 * Execute the instruction given for this sub-pane and all of its
	 * sub-instructions.
	 * 
	 * @param inst Instruction for this panel.
	 * @throws DisplayException
	 */
	public void executeInstruction(InstructionBase inst) throws DisplayException
	{
		setInstructionBase(inst);
		InstructionBase subInst;
		
		for (int i = 0; i < inst.getInstructionData().size(); i++)
		{
			subInst = (InstructionBase)inst.getInstructionData().get(i);
			this.executeSubInstruction(subInst);
		}
		
		executeEndOfInstructions();
	}

	/**
	 * Called at the end of executing instruction
	 */
	public void executeEndOfInstructions()
	{
		// Scroll to this section
		setScrollValue();
	}
	
	/**
	 * Compute the offset of each box with focus data and pass it to the
	 * parent panel to set the scroll value
	 */
	public void setScrollValue()
	{
	    // Start below the top spacing
		int n_pos = getTopSpacing();
    // The running offset follows the same vertical stacking as paintChildComponents, so focus
    // offsets line up with what is painted.
    for (int i=0; i<getDrawObjects().size(); i++)
    {
        if (getDrawObjects().get(i) instanceof StimulusBlockDrawPanel)
        {
            StimulusBlockDrawPanel pbdp = (StimulusBlockDrawPanel) getDrawObjects().get(i);
		    Iterator blkiter = pbdp.getDrawObjects().iterator();		        
		    while (blkiter.hasNext())
		    {
		        ItemDraw it = (ItemDraw) blkiter.next();
                if (it instanceof BoxDraw)
                {
                    BoxDraw BD = (BoxDraw) it;
                    if (BD.hasFocusData())
                    {
                        // The focus offset is added to the running position for good, so each
                        // later box and child is measured from the position after it.
                        n_pos += BD.getFocusDataOffset();
                        // A scroll request is sent for each box with focus data, so when there are
                        // several, the last one sent is the final position.
                        getParentPanel().setScrollValue(n_pos, this, true);
                    }
                }
                n_pos += it.getDrawAreaHeight();
            }
        } else
        {
            ItemDraw it = (ItemDraw) getDrawObjects().get(i);
            if (it instanceof BoxDraw)
            {
                BoxDraw BD = (BoxDraw) it;
                if (BD.hasFocusData())
                {
                    n_pos += BD.getFocusDataOffset();
                    getParentPanel().setScrollValue(n_pos, this, true);
                }
            }
            n_pos += it.getDrawAreaHeight();
        }
    }
		
	}

	
	/**
	 * Drop the current box draw, reset the draw objects and remove all
	 * child components
	 */
	public void resetDrawArea()
	{
	    setBoxDraw(null);
		ItemDrawUtil.resetDrawArea(getDrawObjects());
		removeAll();
	}

	
	
	public void doAlignment()
	{
		repaint();
	}
	
	
	/**
	 * Getter for property drawObjects.
	 * @return Value of property drawObjects.
	 */
	public Vector<Object> getDrawObjects()
	{
		return drawObjects;
	}	

	/**
	 * Getter for property isActive.
	 * @return Value of property isActive.
	 */
	public synchronized boolean isActive()
	{
		return isActive;
	}

	/**
	 * Getter for property ptStartPoint.
	 * @return Value of property ptStartPoint.
	 */
	Point getPtStartPoint()
	{
		return ptStartPoint;
	}

	/**
	 * Setter for property ptStartPoint.
	 * @param ptStartPoint New value of property ptStartPoint.
	 */
	void setPtStartPoint(Point ptStartPoint)
	{
		this.ptStartPoint = ptStartPoint;
	}

	/**
	 * Setter for property drawObjects.
	 * @param drawObjects New value of property drawObjects.
	 */
	void setDrawObjects(Vector<Object> drawObjects)
	{
		this.drawObjects = drawObjects;
	}

	BoxDraw getBoxDraw() throws DisplayException
	{
		if (boxDraw == null)
		{
			boxDraw = new BoxDraw(getChildAvailableWidth());
			boxDraw.setParentPanel(this);
			boxDraw.setParentDrawArea(this);

			getDrawObjects().add(boxDraw);
			
		}	
		return boxDraw;
	}

	void setBoxDraw(BoxDraw boxDraw)
	{
		this.boxDraw = boxDraw;
	}

	/**
	 * Getter for property strSubPaneType.
	 * @return Value of property strSubPaneType.
	 */
	String getStrSubPaneType()
	{
		return strSubPaneType;
	}

	/**
	 * Setter for property strSubPaneType.
	 * @param strSubPaneType New value of property strSubPaneType.
	 */
	void setStrSubPaneType(String strSubPaneType)
	{
		this.strSubPaneType = strSubPaneType;
	}

	/**
	 * Getter for property parentSequence.
	 * @return Value of property parentSequence.
	 */
	ParentSequence getParentSequence()
	{
		return parentSequence;
	}

	/**
	 * Setter for property parentSequence.
	 * @param parentSequence New value of property parentSequence.
	 */
	void setParentSequence(ParentSequence parentSequence)
	{
		this.parentSequence = parentSequence;
	}

	/**
	 * Getter for property eventSequence.
	 * @return Value of property eventSequence.
	 */
	EventSequencer getEventSequence()
	{
		return eventSequence;
	}

	/**
	 * Setter for property eventSequence.
	 * @param eventSequence New value of property eventSequence.
	 */
	void setEventSequence(EventSequencer eventSequence)
	{
		this.eventSequence = eventSequence;
	}

	/**
	 * Getter for property nAvailableWidth.
	 * @return Value of property nAvailableWidth.
	 */
	int getnAvailableWidth()
	{
		return nAvailableWidth;
	}

	/**
	 * Setter for property nAvailableWidth.
	 * @param nAvailableWidth New value of property nAvailableWidth.
	 */
	void setnAvailableWidth(int nAvailableWidth)
	{
		this.nAvailableWidth = nAvailableWidth;
	}

	public void setSequnceId(String id)
	{
	}
	
	public Vector getVoiceObjects()
	{
        return getDrawObjects();
	}

	/* (non-Javadoc)
	 * @see org.synorel.iset.isetdisplayer.ChildSequence#getSequenceId()
	 */
	public String getSequenceId()
	{
		return "";
	}
	
	public Color getBackColor()
	{
		// Without an instruction the colour comes from the parent draw area, which must then be
		// set.
		if (getInstruction() != null)
			return ((InstructionBoxBase) getInstruction()).getBackColor();
		else
			return getParentDrawArea().getBackColor();
	}
	
	/**
	 * @param string id of the composite part
	 */
	public void setCompositePartID(String string)
	{
		partID = string;
	}

}
