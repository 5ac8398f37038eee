/*
 * Draws a quote box: its prose children are laid out by the inherited box drawing, and a border is
 * then painted around the inner bounds. executeInstruction must run before draw, because it copies
 * the border type, colour, width and both margins from the StandaloneQuoteData into fields that
 * draw reads. Border objects come from createBorder, which returns a shared static instance for
 * black one-pixel borders and builds a new one otherwise. SingleLineBorder paints any mix of the
 * four sides selected by the bit flags.
 */
package org.synorel.iset.isetdisplayer;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Component;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Insets;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.Stroke;
import java.util.Vector;

import javax.swing.border.AbstractBorder;
import javax.swing.border.Border;
import javax.swing.border.LineBorder;

import org.synorel.iset.instructionset.InstructionBase;
import org.synorel.iset.instructionset.ProseData;
import org.synorel.iset.instructionset.StandaloneQuoteData;

public class StandaloneQuoteDraw extends BoxDraw
{	

	/**
	 * Border settings copied from the instruction in executeInstruction; draw passes them to
	 * createBorder.
	 */
	Color borderColor;
	int borderWidth;
	int borderType;
	private float rightMargin;
	private float leftMargin;	
	
	/**
	 * Side flags for SingleLineBorder, combined with bitwise OR; ALL_LINES is 0x01|0x02|0x04|0x08
	 * = 0x0F.
	 */
	public static final int TOP_LINE = 0x01;
    public static final int LEFT_LINE = 0x02;
    public static final int RIGHT_LINE = 0x04;
    public static final int BOTTOM_LINE = 0x08;
    public static final int ALL_LINES = 0x0F;
	
	/**
	 * Shared instances returned by createBorder for black one-pixel borders, so those cases
	 * allocate nothing per paint.
	 */
	private final static Border blackLineBorder = new LineBorder(Color.black, 1);
	private final static Border topLineBorder =  new SingleLineBorder(Color.black, 1, TOP_LINE);
	private final static Border bottomLineBorder = new SingleLineBorder(Color.black, 1, BOTTOM_LINE);

	
    public StandaloneQuoteDraw(int maxWidth) throws DisplayException
    {
        super(maxWidth);
    }
    
    
    public void executeInstruction(org.synorel.iset.instructionset.InstructionBase instruction) throws DisplayException 
	{		
		setInstruction(instruction);
    	// The instruction must be a StandaloneQuoteData; any other type fails this cast.
    	StandaloneQuoteData  pData = (StandaloneQuoteData )getInstruction();
    	this.borderType = pData.getBorderType();
    	this.borderColor = pData.getBorderColor();
    	this.borderWidth = pData.getBorderWidth();
    	
    	this.rightMargin = pData.getRightMargin();
    	this.leftMargin  = pData.getLeftMargin();
    	
    	Vector v = instruction.getInstructionData();
    	
		// Children are only built when the data vector holds at least one entry.
		if ( v != null && v.size() > 0)
			executeSubInstructions(v);  
    	    
	}
    
    public void executeSubInstruction(InstructionBase instruction) throws DisplayException
    {
    	setInstruction(instruction);
    	// Only PAINT_PROSE produces a child; every other task is ignored here.
    	switch(instruction.getInstructionTask())
		{
		case PAINT_PROSE:
		
			// The prose child gets the available width less the left and right margins, so its
			// text fits inside the box.
			ItemDraw itemRenderer = new ProseDraw(getnAvailableWidth()-getLeftMargin()-getRightMargin(), null,false,0,null,null);
			itemRenderer.setParentDrawArea(this);
			itemRenderer.setParentPanel(getParentPane());
			itemRenderer.executeInstruction(instruction);
			getDrawObjects().add(itemRenderer);
			break;
			
		default:
		break;
    	}	
    }
    
   public void draw(Graphics g)
   {
     	int horzAlignment = getDrawAreaAlignment();
    	int iPreDrawAreaWidth = getDrawAreaWidth();
    		
    	// The start point is copied before super.draw and written back after it, so whatever
    	// super.draw does to it, this draw leaves it at the position it had on entry.
    	Point ptOld = new Point(getPtStartPoint().x, getPtStartPoint().y);
        super.draw(g);
        getPtStartPoint().x = ptOld.x;
        getPtStartPoint().y = ptOld.y;	
       	
        Rectangle rec = getInnerBounds();

        
       	int xOffset = 0;

        // lineType 0 is passed; only ROUND_BORDER uses it. An unrecognised border type yields
        // null, and then no border is painted.
        Border  border = createBorder(borderType,borderColor, borderWidth,0);
        if (border != null) {    
        	// 6002: centered alignment
        	if (horzAlignment == CENTER_ALIGN )
        		xOffset = (iPreDrawAreaWidth-(rec.width+(borderWidth-(int) leftMargin * getUnitWidth())))/2;
        	// The border is drawn 20 pixels right of the inner bounds plus any centring offset,
        	// and its width is the inner width less 40 pixels and the right margin in units times
        	// the unit width.
        	border.paintBorder(getParentPane(), g, rec.x + xOffset +20, rec.y, rec.width-((int) rightMargin*getUnitWidth()+40),  rec.height);
        }
    	
   }

    /**
     * Border that draws only the sides named in lineType, each as a stroke of the given thickness
     * with round caps and joins.
     */
    private static class SingleLineBorder extends AbstractBorder
    {

        private BasicStroke stroke;
        
        private Color clr;
        
        private int thickness;
        
        private int lineType = TOP_LINE; 
        
        public SingleLineBorder(Color clr, int  thickness, int lineType)
        {
        	this.clr = clr;
        	this.thickness = thickness;
        	stroke = new BasicStroke(this.thickness,BasicStroke.CAP_ROUND,BasicStroke.JOIN_ROUND);
        	this.lineType = lineType;
        }
        
        public Insets getBorderInsets(Component c)
        {
            // Reserves thickness plus 2 pixels on every side; for thickness 1 each inset is 3.
            return new Insets(thickness+2, thickness+2, thickness+2, thickness+2);	
        }
        
		
		public void paintBorder(Component c, Graphics g, int x, int y, int width, int height) 
	    {
			// Half the thickness places each line inside the border band: for thickness 3 the
			// offset is 1, so the top line is centred on y+1 and the bottom on y+height-2.
			int offset = thickness/2;
		        
			Stroke temp = ((Graphics2D)g).getStroke();		        
		        ((Graphics2D)g).setStroke(stroke);
		        
		        g.setColor(clr);
		        if ((lineType & TOP_LINE) == TOP_LINE)
		        {
		        	((Graphics2D)g).drawLine(x,y+offset,x+width,(y+offset));
		        }
		        if ((lineType & BOTTOM_LINE) == BOTTOM_LINE)
		        {			       
		        	((Graphics2D)g).drawLine(x,y+height-thickness+offset,x+width,(y+height-thickness+offset));
		        }
		        if ((lineType & LEFT_LINE) == LEFT_LINE)
		        {			        
		        	((Graphics2D)g).drawLine(x+offset ,y , x+offset, y+height);		        	
		        }		
		        if ((lineType & RIGHT_LINE) == RIGHT_LINE)
		        {
		        	((Graphics2D)g).drawLine(x+width-thickness+offset,y,x+width-thickness+offset, y+height);
		        }
		        
		        //Restore old stroke
		        ((Graphics2D)g).setStroke(temp);
		}
       
    }
	
    /**
     * Picks a border for a type code, reusing the static black one-pixel instances where they
     * match.
     */
    static Border createBorder(int borderType, Color color, int width, int lineType)
	{
		Border b = null;
		
		switch(borderType)
		{
		case 15009:
			if (color.equals(Color.black) && width == 1)
				b = bottomLineBorder;
			else
				b = createSingleLineBorder(color,width, BOTTOM_LINE);
			
			break;
		
		case COMPOUND_BORDER:
			b = new CompoundBorder(color, width);
			break;

		case LINE_BORDER:
			if (color.equals(Color.black) && width == 1)
				b = blackLineBorder ;
			else
				b = createLineBorder(color, width);
			break;
		case 15008:
			if (color.equals(Color.black) && width == 1)
				b = topLineBorder;
			else
				b = createSingleLineBorder(color,width, TOP_LINE);
			
			break;

		case ROUND_BORDER:
			b = createRoundCornerBorder(color, width, lineType);		
		}
		
		return b;
	}
    
	static Border createSingleLineBorder(Color color, int thickness, int type)
	{
		return new SingleLineBorder(color, thickness, type);
	}

	static Border createLineBorder(Color color, int thickness)
	{
		return new LineBorder(color, thickness) ;
	}
	
	static Border createRoundCornerBorder(Color c, int thickness,int lineType)
	{
		return new RoundCornerBorder(c, thickness,lineType);
	}
    
}
