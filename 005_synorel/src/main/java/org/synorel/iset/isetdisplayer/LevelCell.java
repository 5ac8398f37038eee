package org.synorel.iset.isetdisplayer;

import java.awt.BasicStroke;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Rectangle;
import java.awt.Stroke;

import org.synorel.iset.instructionset.InstructionBase;
import org.synorel.iset.instructionset.InstructionBox;
import org.synorel.iset.instructionset.InstructionBoxBase;

/**
 * This is to create a LevelCell inside a Container with Margin
 *
 */
public class LevelCell extends BoxDraw implements BaselineCell
{
	private int cellWidth;
	private int cellHeight;
	/**
	 * A negative margin means unset, and the matching getInner* method falls back to the inherited
	 * spacing. Zero is a real margin.
	 */
	private float leftMargin = -1;
	private float rightMargin = -1;
	private float topMargin = -1;
	private float bottomMargin = -1;
	/**
	 * -1 means no vertical alignment was set on the cell; getVerticalAlignment then defers to the
	 * inherited value.
	 */
	private int horzAlignment = -1;
	private int vertAlignment = -1;
	private int baselineAscent;
	private int baselineDescent;
	private int levelID;
	private int lineSpacing;

	/**
	 * Bit set of the DOUBLE_BORDER_* flags below. They can be OR-ed together, e.g. 5 means left
	 * and top.
	 */
	private int borderFlags;
	public static final int DOUBLE_BORDER_LEFT = 1;
	public static final int DOUBLE_BORDER_RIGHT = 2;
	public static final int DOUBLE_BORDER_TOP = 4;
	public static final int DOUBLE_BORDER_BOTTOM = 8;

	private InstructionBoxBase borderBox;
	
	/**
	 * Field availableMinimum
	 */
	private boolean availableMinimum;

	/**
	 * Default Constructor
	 */
	LevelCell() {}
	
	/**
	 * Constructor
	 * @param cellWidth
	 * @exception DisplayException
	 */
	LevelCell(int cellWidth) throws DisplayException
	{
		// The super call comes first as Java requires. The cell keeps its own width copy because
		// setCellWidth is a no-op.
		super(cellWidth);
		setnCellWidth(cellWidth);
	}

	/**
	 * This sets the left, right, top and bottom Margin
	 * @param leftMargin
	 * @param rightMargin
	 * @param topMargin
	 * @param bottomMargin
	 */
	public void setMargins(float leftMargin, float rightMargin, float topMargin, float bottomMargin)
	{
		setLeftMargin(leftMargin);
		setRightMargin(rightMargin);
		setTopMargin(topMargin);
		setBottomMargin(bottomMargin);
	}
	
	/**
	 * Sets if available minimum space is to be provided
	 * @param yes
	 */
	public void setAvailableMinimum(boolean yes)
	{
		this.availableMinimum = yes;
	}

	public void reLayout() throws DisplayException
	{
		((BoxDraw)getParentDrawArea()).reLayout();
	}

	/**
	 * This will return the minimum cell's width
	 * @return int
	 */
	public int getMinCellWidth()
	{
		// With availableMinimum set, the cell reports at least the full available width even when
		// its content is narrower.
		if (availableMinimum)
			return Math.max(getnAvailableWidth(), getDrawAreaWidth());
		
		return getDrawAreaWidth();
	}

	/**
	 * This will return the minimum cell's height
	 * @return int
	 */
	public int getMinCellHeight()
	{
		// For this alignment the height is the baseline band, the larger ascent plus the larger
		// descent. With a shared ascent of 12 and descent of 4 against content 10 and 3, that
		// gives 16.
		if (getVerticalAlignment() == BASELINE_ALIGN)
		{
			return getAboveBaselineHeight()+getBelowBaselineHeight();
		}
		return getDrawAreaHeight();
	}
	
	/**
	 * This will return the height below the baseline 
	 * @return int
	 */
	private int getBelowBaselineHeight()
	{
		return Math.max(baselineDescent, getDescent());
	}
	
	/**
	 * This will return the height above the baseline
	 * @return int
	 */
	private int getAboveBaselineHeight()
	{
		return Math.max(baselineAscent, getAscent());
	}
	
	/**
	 * This will return the width of the double border
	 * @return int
	 */
	private int getDoubleBorderWidth()
	{
		// No border box, or this border type, contributes no width, so drawDoubleBorders draws
		// nothing and the inner margins add nothing.
		if (borderBox == null || borderBox.getBorderType() == EMPTY_BORDER)
			return 0;
		return borderBox.getBorderWidth();
	}
	
	/**
	 * This will return the width of the cell
	 * @return int
	 */
	public int getCellWidth()
	{
		return cellWidth;
	}
	
	/**
	 * This will set the double border for the cell
	 * @param box
	 * @param borderFlags
	 */
	public void setDoubleBorders(InstructionBoxBase box, int borderFlags)
	{
		borderBox = box;
		this.borderFlags = borderFlags;
	}
	
	/**
	 * @param instruction
	 * @throws DisplayException
	 */
	public void executeSubInstruction(InstructionBase instruction)
		throws DisplayException
	{
		switch (instruction.getInstructionTask())
		{
			case PAINT_PARAGRAPH :
				// The last line object is cleared before the new object is added, so the next text
				// starts a fresh line rather than continuing the previous one.
				setLastLineObject(null);
				addDrawObject(constructDrawObject(instruction));
				break;
			default :
				super.executeSubInstruction(instruction);
				break;
		}
	}
	
	/**
	 * This will return the height of the cell
	 * @return int
	 */
	public int getCellHeight()
	{
		return cellHeight;
	}
	
	/**
	 * The cell width is not changed through this method
	 * @param width
	 * @throws DisplayException
	 */
	public void setCellWidth(int width) throws DisplayException
	{
	}
	
	/**
	 * This will set the horizontal alignment of the cell
	 * @param align
	 */
	public void setHorzAlignment(int align)
	{
		horzAlignment = align;
	}
	
	/**
	 * This will return the horizontal alignment of the cell
	 * @return int
	 */
	public int getDrawAreaAlignment()
	{
		if (horzAlignment != -1)
			return horzAlignment;
		return super.getDrawAreaAlignment();
	}
	
	/**
	 * This will return the vertical alignment of the cell
	 * @return int
	 */
	@Override
	protected int getVerticalAlignment()
	{
		if (vertAlignment != -1)
			return vertAlignment;
		return super.getVerticalAlignment();		
	}
	
	/**
	 * This sets the vertical alignment of the cell
	 * @param align
	 */
	public void setVertAlignment(int align)
	{
		vertAlignment = align;
	}
	
	/**
	 * @param cellHeight
	 */
	public void setCellHeight(int cellHeight)
	{
		this.cellHeight = cellHeight;
	}

	/**
	 * @return Rectangle
	 */
	public Rectangle getSizeToContentBounds()
	{
		return getBounds();
	}
	
	/**
	 * @see org.synorel.iset.isetdisplayer.BaselineCell#setBaselineAscent(int)
	 */
	public void setBaselineAscent(int a)
	{
		baselineAscent = a;
	}
	

	/**
	 * @see org.synorel.iset.isetdisplayer.BaselineCell#setBaselineDescent(int)
	 */
	public void setBaselineDescent(int d)
	{
		baselineDescent = d;
	}

	public Rectangle getInnerBounds()
	{
		return getBounds();
	}

	/**
	 * This will return the Bounds of the cell
	 * @return Rectangle
	 */
	public Rectangle getBounds()
	{
		// The inherited rectangle is overwritten with the start point and the cell's own width and
		// height, not the content size.
		Rectangle r = super.getBounds();
		r.x = getStartPoint().x;
		r.y = getStartPoint().y;
		r.width = getCellWidth();
		r.height = getCellHeight();		
		return r;
	}
	
	/**
	 * Draws double border
	 * @param graphics
	 */
	private void drawDoubleBorders(Graphics graphics)
	{
		int dbWidth = getDoubleBorderWidth();
		// Nothing is drawn unless both a positive width and at least one flag are present.
		if (dbWidth <= 0 || borderFlags <= 0)
			return;
		
		BasicStroke baseStroke = new BasicStroke(dbWidth, BasicStroke.CAP_ROUND, BasicStroke.JOIN_ROUND);
		
		getInnerBounds();
		int x = getStartPoint().x;
		int y = getStartPoint().y;
		int w = getCellWidth();
		int h = getCellHeight();
		// Half the stroke width. The stroke is centred on the line, so this offset shifts each
		// line to sit inside the band reserved by the inner margins.
		int off = dbWidth/2;
		
		// The previous stroke is saved and restored at the end so the thicker stroke does not leak
		// into later drawing on the same Graphics.
		Stroke previous = ((Graphics2D)graphics).getStroke();
		((Graphics2D)graphics).setStroke(baseStroke);
		graphics.setColor(borderBox.getBorderColor());

		if (hasLeftBorder())
		{
			int x1 = (x+dbWidth+off);
			((Graphics2D)graphics).drawLine(x1, y, x1, y+h-dbWidth);
		}
		
		if (hasRightBorder())
		{
			// With dbWidth 2 and w 100, x1 is x+95, inside the 2*dbWidth band that
			// getInnerRightMargin reserves.
			int x1 = (x+w-3*dbWidth+off);
			((Graphics2D)graphics).drawLine(x1, y, x1, y+h-dbWidth);
		}

		// This flag test checks DOUBLE_BORDER_TOP.
		if (hasTopBorder())
		{
			int y1 = (y+2*dbWidth-off);
			((Graphics2D)graphics).drawLine(x, y1, x+w-dbWidth, y1);
		}
		
		if (hasBottomBorder())
		{
			int y1 = (y+h-3*dbWidth+off);
			((Graphics2D)graphics).drawLine(x, y1, x+w-dbWidth, y1);
		}
		
		((Graphics2D)graphics).setStroke(previous);
	}
	
	/**
	 * Draws the cell and its content aligned inside the cell
	 * @param graphics
	 */
	public void draw(Graphics graphics)
	{
		if (!canDraw())
			return;
		
		// The box background and border are painted before the content, so the content paints on
		// top.
		if (!isTransparent())
			fillBox((InstructionBox)getInstruction(), graphics);

		if (!isDisableBorder())
			drawBorder((InstructionBox)getInstruction(), graphics);

	    drawDoubleBorders(graphics);
	    
		int horzAlign = getDrawAreaAlignment();
		int vertAlign = getVerticalAlignment();
		
		int widAvail = getDrawAreaWidth();
		int heightAvail = getDrawAreaHeight();
		
		// The start point is moved in place for alignment and must be restored at the end of draw.
		// Otherwise every repaint would shift the content again.
		int origx = getPtStartPoint().x;
		int origy = getPtStartPoint().y;
		
		// horizontal alignment
		if (horzAlign == CENTER_ALIGN)
			getPtStartPoint().x += (getCellWidth()-widAvail)/2;
		
		if (horzAlign == RIGHT_ALIGN)
			getPtStartPoint().x += (getCellWidth()-widAvail);

		// vertical alignment
		if (vertAlign == CENTER_ALIGN)
			getPtStartPoint().y += (getCellHeight()-heightAvail)/2;
		
		if (vertAlign == BOTTOM_ALIGN)
			getPtStartPoint().y += (getCellHeight()-heightAvail);
		
		// Vertical align to baseline
		if (vertAlign == BASELINE_ALIGN)
			getPtStartPoint().y += (getAboveBaselineHeight() - getAscent());

		boolean tempTransperantFlag = isTransparent(); 
		boolean tempDisableBorderFlag = isDisableBorder(); 
		
		// The fill and border were already drawn above. Both flags are forced on so super.draw
		// does not repaint them over the aligned content, then the saved values are restored.
		setTrasparentFlag(true);
		setDisableBorder(true);
		
		super.draw(graphics);
		
		setTransparent(tempTransperantFlag);
		setDisableBorder(tempDisableBorderFlag);
		
		// revert back origin positions
		getPtStartPoint().x = origx;
		getPtStartPoint().y = origy;
	}
	
	/**
	 * @param i
	 */
	public void setnCellWidth(int i)
	{
		cellWidth = i;
	}
	
	void setLeftMargin(float leftMargin)
	{
		this.leftMargin = leftMargin;
	}
	
	void setRightMargin(float rightMargin)
	{
		this.rightMargin = rightMargin;
	}
	
	void setTopMargin(float topMargin)
	{
		this.topMargin = topMargin;
	}
	
	void setBottomMargin(float bottomMargin)
	{
		this.bottomMargin = bottomMargin;
	}

    private boolean hasTopBorder()
    {
        return (borderFlags & DOUBLE_BORDER_TOP) == DOUBLE_BORDER_TOP;
    }
    
    private boolean hasBottomBorder()
    {
        return (borderFlags & DOUBLE_BORDER_BOTTOM) == DOUBLE_BORDER_BOTTOM;
    }
    
    private boolean hasLeftBorder()
    {
        return (borderFlags & DOUBLE_BORDER_LEFT) == DOUBLE_BORDER_LEFT;
    }
    
    private boolean hasRightBorder()
    {
        return (borderFlags & DOUBLE_BORDER_RIGHT) == DOUBLE_BORDER_RIGHT;
    }

	/**
	 * @return int
	 */
	public int getInnerTopSpacing()
	{
		int spacing = 0;
		// The margin value is scaled by the unit size and truncated to an int. For example, 1.5
		// with a unit of 10 gives 15.
		if (topMargin >= 0)
		{
			spacing = (int) (topMargin*getUnitPointHeight());
		}
		else
		{
			spacing =  super.getInnerTopSpacing();
		}
		
        // Twice the border width is reserved so the double border line fits inside the margin.
        if (hasTopBorder())
        	spacing += (getDoubleBorderWidth() * 2);
        
		return spacing;
	}

	/**
	 * @return int
	 */
	public int getInnerBottomSpacing()
	{
		int spacing = 0;
		
		if (bottomMargin >= 0)
		{
			spacing = (int) (bottomMargin*getUnitPointHeight());
		}
		else
		{
			spacing = super.getInnerBottomSpacing();
		}

        if (hasBottomBorder())
        	spacing += (getDoubleBorderWidth() * 2);

		return spacing;
	}

	/**
	 * @return int
	 */
	public int getInnerLeftMargin()
	{
		int spacing = 0;
		if (leftMargin >= 0)
		{
			spacing = (int) (leftMargin*getUnitWidth());
		}
		else
		{
			spacing = super.getInnerLeftMargin();
		}

        if (hasLeftBorder())
        	spacing += (getDoubleBorderWidth() * 2);

		return spacing;
	}

	/**
	 * @return int
	 */
	public int getInnerRightMargin()
	{
		int spacing = 0;
		if (rightMargin >= 0)
		{
			spacing = (int) (rightMargin*getUnitWidth());
		}
		else
		{
			spacing = super.getInnerRightMargin();
		}
		
        if (hasRightBorder())
        	spacing += (getDoubleBorderWidth() * 2);

		return spacing;
	}
	
	/**
	 * This sets the level Id of the cell
	 * @param levelID
	 */
	public void setLevelID(int levelID)
	{
		this.levelID = levelID;
	}
	
	/**
	 * This will return the level Id of the cell
	 * @return int
	 */
	public int getLevelID()
	{
		return levelID;
	}
	
	/**
	 * Sets the line spacing of the cell
	 * @param lineSpacing
	 */
	public void setLineSpacing(int lineSpacing)
	{
		this.lineSpacing = lineSpacing;
	}
	
	/**
	 * This will return the line spacing of the cell
 	 * @return int
	 */
	public int getLineSpacing()
	{
		return lineSpacing;
	}
}
