package org.synorel.iset.isetdisplayer;

import java.awt.Graphics;
import java.awt.Point;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.Vector;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * This class is to draw a line
 *
 */
public class LineDraw extends ItemDraw {
	/**
	 * Field leadingSpace
	 */
	private int leadingSpace;

	/**
	 * Field ascent
	 */
	private int ascent;
	
	/**
	 * Field remainingWidth
	 */
	private int remainingWidth;

	/**
	 * Field drawAreaWidth
	 */
	private int drawAreaWidth ;
	
	/**
	 * Field descent
	 */
	private int descent;
	
	// Line Alignment
	private int lineAlignment = -1;
	
	// omitted Line
	private boolean omittedLine ;
	private int baseWidth ;
	/**
	 * These counters are static, so they are shared across all lines. resetDrawArea clears them
	 * for all instances.
	 */
	private static  int drawCount = 0 ;
	private static  int lineCount = 0;
	private static  int imageLineCount = 0;
	private static  int startY = 0; // to know whether currently drawing line is inside image or not
	private static boolean noImageFlag = false;
	/**
	 * The OS name is read once at class load. isMac uses it to choose how negative-width spaces
	 * are handled.
	 */
	private static String osName = System.getProperty("os.name").toLowerCase();
	private final static Logger logger = LoggerFactory.getLogger(LineDraw.class);
	
	/**
	 * Constructor
	 * @param remainingWidth
	 */
	public LineDraw(int remainingWidth) throws DisplayException
	{
		super(remainingWidth);
		this.remainingWidth = remainingWidth;
		try	{
			// Lines beside a wrapped image with a nonzero position count as image lines instead,
			// and their width is reduced by the image width.
			lineCount++;
			if (super.getWrappedImage() != null)
			{
				if (super.getWrappedImage().getPosition() != 0 )
				{
					imageLineCount++;
					lineCount--;
					this.remainingWidth = remainingWidth - super.getWrappedImage().getImgWidth();
					baseWidth = remainingWidth;
				}
			} else
				noImageFlag = true;	
		} catch (Exception e){
		}
	}	
	
	/**
	 * This will reset the draw area
	 */
	public void resetDrawArea()
	{
		ItemDrawUtil.resetInlineComponents(getDrawObjects());
		
		getDrawObjects().removeAllElements();
		baseWidth = 0;
		drawCount = 0;
		lineCount = 0;
		imageLineCount =0;
		startY = 0;
		noImageFlag = false;
	}

	/**
	 * This will set the draw area
	 * @param dwidth
	 */
	public void setDrawAreaWidth(int dwidth)
	{
		// Keeps the used width when the available width changes. For example, available 200 with
		// 50 remaining, set to 300, leaves 150 remaining.
		remainingWidth += dwidth-getnAvailableWidth();
		setnAvailableWidth(dwidth);
	}

	/**
	* @return int
	*/
	public int getAscent()
	{
		return ascent;
	}

	/**
	* @return int
	*/
	public int getDescent()
	{
		// The leading space is reported as part of the descent, so the line below sits after the
		// leading.
		return descent + leadingSpace;
	}

	/**
	 * @return int
	 */
	public int getRemainingWidth()
	{
		return remainingWidth;
	}
	
	/**
	 * This will return the height of the draw area
	 */
	public int getDrawAreaHeight()
	{
		//TODO might be wrong .. line spacings
		return leadingSpace + descent + ascent + getExtraspace();
	}

	/**
	 * This will check whether the draw object contains space 
	 * only and no inline component else
	 * @return boolean
	 */
	boolean containsOnlySpaces()
	{
		for (InlineComponent dobj : (Vector<InlineComponent>) getDrawObjects())
		{
			if (!(dobj instanceof InlineComponentSpace))
				return false;
		}
		return true;
	}
	
	/**
	 * This will add the InlineComponent to the draw area
	 * @param comp
	 * @return boolean
	 */
	public boolean addInlineComponent(InlineComponent comp)
	{
		int compWidth = comp.getWidth();
		try{
			if( startY == 0 )
				startY = comp.getBounds().y;
			if (super.getWrappedImage() != null && 
					super.getWrappedImage().getPosition() > 0 )
			{
			int offset = 0;
			if( getLineNumberOn() > 0 || getParaNumOn() > 0 )
				offset = 23;
			else
				offset = 15;
				// The offset is 23 when line or paragraph numbers are on, and 15 otherwise.
				if( startY > (super.getWrappedImage().getImgHeight()- offset))
				{
					baseWidth -= compWidth;
					remainingWidth = baseWidth + 30;
				}					
			}
			
		} catch ( Exception e ){
		}
		
		// A component that does not fit is rejected, unless the line so far holds only spaces. In
		// that case it is accepted, so a line is never left with nothing but whitespace.
		if (remainingWidth < compWidth)
		{
			if (imageLineCount  > 0 )
				startY+=comp.getBounds().height;
			remainingWidth = 0;
			if (containsOnlySpaces())
				{
					//if line contains only spaces then fall ready to allow one more inline component
				}
				else
				{
					return false;
				}
		}
		
		// Negative-width spaces take one extra pixel off the remaining width, except on Mac, where
		// they are ignored. draw and drawAreaWidth follow the same rule so all three stay
		// consistent.
		if (comp instanceof InlineComponentSpace && comp.getWidth() < 0) {
			if (isMac())
				logger.info("Drawing line in MAC - ignoring Negative Width \t"
						+ comp.getWidth());
			else
				remainingWidth -= (compWidth + 1);
		} else
			remainingWidth -= compWidth;
		ascent = Math.max(ascent, comp.getAscent());
		descent = Math.max(descent, comp.getDescent());
		
		
		if (comp instanceof InlineComponentSpace && comp.getWidth() < 0) {
			if (isMac())
				logger.info("Drawing line in MAC - ignoring Negative Width \t"
						+ comp.getWidth());
			else
				drawAreaWidth += compWidth;
		} else
			drawAreaWidth += compWidth;
		
		try{
			if (super.getWrappedImage() != null && 
					super.getWrappedImage().getPosition() != 0 &&
					(ItemDrawPanel)getParentPane() != null &&
					super.getWrappedImage().getImgPanelNumber() == ((ItemDrawPanel)getParentPane())
							.getParentPanel().getPaneNumber() &&
					startY < super.getWrappedImage().getImgHeight())
				{
					// While the line sits beside the image on the same panel, the reported width
					// is pinned to baseWidth.
					drawAreaWidth  = baseWidth;
				}
		} catch (Exception e ){
		}
		getDrawObjects().add(comp);
		return true;
	}

	public int getDrawAreaWidth()
	{
		return drawAreaWidth;
	}

	/**
	 * This will check whether the point is inside the draw area or not
	 * @param p
	 * @return boolean
	 */
	public boolean containsPointInsideData(Point p)
	{
		return ItemDrawUtil.containsPointInsideInlineComponents(getDrawObjects(), p);
	}

	/**
	 * This inverts the color for the given component
	 */
	@Override
	public void invertColor(boolean invert)
	{
		setInvertColor(invert);
		ItemDrawUtil.invertColorInlineComponents(getDrawObjects(), invert);
	}
	
	public void setTransparent(boolean transperency)
	{
		super.setTransparent(transperency);
		ItemDrawUtil.setTransperantInlineComponents(getDrawObjects(), transperency);
	}
	
	public String getVoiceText()
	{
		return null;
	}
	
	public void drawBackground(Graphics g, int x, int y, int width, int height)
	{
		for (InlineComponent comp : (Vector<InlineComponent>) getDrawObjects())
		{
			if ((comp instanceof InlineComponentSpace))
				comp.drawBackground(g, x, y, width, height);
			else
				comp.drawBackground(g, x, y, comp.getWidth(), height);
			x  += comp.getWidth();
		}
	}
	
	/**
	 * Overridden method to traverse through components and draw them
	 * @param graphics
	 */
	public void draw(Graphics graphics)
	{
		drawCount = LineDraw.drawCount + 1;
		
		if (!canDraw())
			return;
		
		//TODO Remove Iterator
		Iterator itr = getDrawObjects().iterator();
		
		// updates the component's x position and y position according to draw start point
		int x = getPtStartPoint().x; 
		int y = getPtStartPoint().y;
		
		try
		{
			if (super.getWrappedImage() != null && 
					super.getWrappedImage().getPosition() != 0 && ( ItemDrawPanel )getParentPane() != null )
			{
				if( super.getWrappedImage().getImgPanelNumber() 
						== (( ItemDrawPanel )getParentPane()).getParentPanel().getPaneNumber() )
				{
					if( super.getWrappedImage().getStartHeight() > 0  && 
							y > super.getWrappedImage().getStartHeight())
					{
						// Lines below the image start are moved up by the image height.
						y -= getWrappedImage().getImgHeight();
						if( y < super.getWrappedImage().getStartHeight() + super.getWrappedImage().getImgHeight() )
						{
							int linewidth = 0;
							if( super.getLineNumberOn() > 0 )
								linewidth = super.getLineNumberOn();
							else if( super.getParaNumOn() > 0  )
								linewidth = super.getParaNumOn();
							
							if( super.getWrappedImage().getPosition() == LEFT_ALIGN )
							{
								if( noImageFlag && y < super.getWrappedImage().getStartHeight())
									x = ( super.getWrappedImage().getImgWidth())+ linewidth + 20;
								if( y < super.getWrappedImage().getImgHeight() + super.getWrappedImage().getStartHeight() )
									x = ( super.getWrappedImage().getImgWidth())+ linewidth + 20;
							}
						}
					}
					setStartPoint(x, y);
				}
				else
				{
					// Lines on a different panel from the image undo this draw's count increment.
					drawCount--;
				}
			}
		} catch(Exception e) {
		}
 		
		// loops until all DrawObjects are not drawn
		while (itr.hasNext()) 
		{
			InlineComponent comp = (InlineComponent) itr.next();
			// Align the start point of the inline component to the baseline of the draw area
			comp.setStartPoint(x, y + getAscent() - comp.getAscent());
			if (isFocusCustomBg())
				comp.drawBackground(graphics, x, y, comp.getWidth(), getLeadingSpace());
			else
				comp.drawBackground(graphics, x, y, comp.getWidth(), getDrawAreaHeight());
			comp.draw(graphics);

			if (comp instanceof InlineComponentSpace && comp.getWidth() < 0) {
				if (isMac())
					logger.info("Drawing line in MAC - ignoring Negative Width \t"
							+ comp.getWidth());
				else
					x += comp.getWidth() + 1;
			} else
				x += comp.getWidth();
		}
	}
	
	public int getDrawAreaAlignment()
	{
		if (lineAlignment != -1)
			return lineAlignment;
		return super.getDrawAreaAlignment();
	}
	
	/**
	 * This sets the line alignment
	 * @param align
	 */
	public void setLineAlignment(int align)
	{
		lineAlignment = align;
	}
	public void setOmittedLine( boolean omitted )
	{
		omittedLine = omitted;
	}
	public boolean isOmittedLine()
	{
		return omittedLine ;
	}
	public ArrayList<FocusItemDraw> hasFocusinsameLine( ArrayList<FocusItemDraw> hasFocusItem )
	{
		for(Object comp:getDrawObjects()){
			if( comp instanceof FocusItemDraw )
			{
				FocusItemDraw lineAreaFocusDraw = ( FocusItemDraw )comp ;
				if(lineAreaFocusDraw.isInFocus())
					hasFocusItem.add( lineAreaFocusDraw );
			}
			else if(comp instanceof LineDraw){
					// Nested lines are searched recursively, and the same list gathers focused
					// items from every level.
					hasFocusItem = ((LineDraw)comp).hasFocusinsameLine(hasFocusItem);
			}
		}	
		return hasFocusItem ;
	}
	
    /**
     * This method is to indicate whether operating system is Mac or not.
     *        
     * @return
     */
    public static boolean isMac() {
        return (osName.indexOf("mac") >= 0);
    }
}
