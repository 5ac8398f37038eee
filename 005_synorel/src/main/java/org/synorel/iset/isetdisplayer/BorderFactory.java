/*
 * Turns the border settings of an instruction box into a Swing Border. buildBorder reads the
 * border type, color and width from an InstructionBoxBase and picks one of three custom
 * AbstractBorder painters or a LineBorder. For the black, width-one solid, top-line and
 * bottom-line cases it returns shared static instances instead of building new ones. Each custom
 * painter installs its own stroke on the Graphics2D and puts the original stroke back afterwards,
 * but leaves the color it set.
 */
package org.synorel.iset.isetdisplayer;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Component;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Insets;
import java.awt.RenderingHints;
import java.awt.Stroke;
import java.awt.geom.GeneralPath;
import java.awt.geom.RoundRectangle2D;

import javax.swing.border.AbstractBorder;
import javax.swing.border.Border;
import javax.swing.border.LineBorder;

import org.synorel.iset.instructionset.DisplayConstants;
import org.synorel.iset.instructionset.InstructionBoxBase;

public class BorderFactory{
	/**
	 * Bit flags that are OR-ed together to choose sides, so ALL_LINES is 1|2|4|8 = 15.
	 */
	public static final int TOP_LINE = 1;  
	public static final int LEFT_LINE = 2; 
	public static final int RIGHT_LINE = 4; 
	public static final int BOTTOM_LINE = 8;
	public static final int ALL_LINES = 15;
	/**
	 * Shared instances that buildBorder hands out for the common black, width-one case; their
	 * fields are set only in construction, so every caller can use the same object.
	 */
	private static final Border  solidBorder = new LineBorder(Color.black, 1);
	private static final Border  topLineBorder = new  SingleLineBorder(Color.black, 1, TOP_LINE);
	private static final Border  bottomLineBorder = new  SingleLineBorder(Color.black, 1, BOTTOM_LINE);
	
	/*
	   * The class SingleLineBorder is used to create top line, bottom line, left line or right line as a border. 
	   * You can create any lines.
	   * 
	   * For example: 
	   * 
	   *  To get a single top line border, you can use {@link #createSingleLineBorder createSingleLineBorder}(Color.black, 1, BorderFactory.TOP_LINE).
	   *  To get a single bottom line border, you can use {@link #createSingleLineBorder createSingleLineBorder}(Color.black, 1, BorderFactory.BOTTOM_LINE).
	   *  To get a single left line border, you can use {@link #createSingleLineBorder createSingleLineBorder}(Color.black, 1, BorderFactory.LEFT_LINE).
	   *  To get a single right line border, you can use {@link #createSingleLineBorder createSingleLineBorder}(Color.black, 1, BorderFactory.RIGHT_LINE).
	   *  To get a top-bottom double line border, you can use {@link #createSingleLineBorder createSingleLineBorder}(Color.black, 1, BorderFactory.TOP_LINE | BorderFactory.BOTTOM_LINE).
	   * 
	*/

	private static class SingleLineBorder extends AbstractBorder{
		private BasicStroke  stroke;
		private Color clr;
		private int thickness;
		private int lineType = TOP_LINE;   
		public SingleLineBorder(Color clr, int thickness, int lineType){
			this.clr = clr;
			this.thickness = thickness;
			// The stroke width equals the thickness and is centered on the path, which is why
			// paintBorder shifts each line inward by half the thickness.
			stroke = new BasicStroke(this.thickness, BasicStroke.CAP_ROUND, BasicStroke.JOIN_ROUND);
			this.lineType = lineType;
		}
		/**
		 * The insets are thickness + 2 on all four sides whatever lineType is, so a top-only
		 * border still reserves space at the left, right and bottom.
		 */
		public Insets getBorderInsets(Component c) {
			return new Insets(thickness + 2, thickness + 2, thickness + 2, thickness + 2);
		}

		public void paintBorder(Component c, Graphics g, int x, int y, int width, int height) {
			// Moves the centered stroke inside the border area: with thickness 4 the offset is 2,
			// so a top line drawn at y+2 covers y to y+4.
			int offset = thickness / 2;
			Stroke origStroke = ((Graphics2D)g).getStroke();
			((Graphics2D)g).setStroke(stroke);
			g.setColor(clr);
			// Each flag is tested on its own, so a combined lineType such as TOP_LINE |
			// BOTTOM_LINE draws several sides.
			if((lineType & TOP_LINE) == TOP_LINE )
			   ((Graphics2D)g).drawLine(x, y + offset, x + width, y + offset);
			// Bottom edge example: with thickness 4 and height 20 the line is drawn at y+18 and
			// covers y+16 to y+20, ending at the bottom of the area.
			if((lineType & BOTTOM_LINE) == BOTTOM_LINE ) 
			   ((Graphics2D)g).drawLine(x, y + height - thickness + offset, x + width, y + height - thickness + offset);
			if((lineType & LEFT_LINE) == LEFT_LINE ) 
			   ((Graphics2D)g).drawLine(x + offset, y, x + offset, y + height);
			if((lineType & RIGHT_LINE) == RIGHT_LINE ) 
			   ((Graphics2D)g).drawLine(x + width - thickness + offset, y, x + width - thickness + offset, y + height);
			((Graphics2D)g).setStroke(origStroke);
		}
	}

	private static class CompoundBorder extends AbstractBorder{
		private BasicStroke  stroke;
		private Color clr;
		private int thickness;
		
		public CompoundBorder(Color clr, int thickness){
			this.clr = clr;
			this.thickness = thickness;
			stroke = new BasicStroke(this.thickness, BasicStroke.CAP_ROUND, BasicStroke.JOIN_ROUND);
		}

		public void paintBorder(Component c, Graphics g, int x, int y, int width, int height) {
			// The inner rectangle is always inset by a fixed 6 pixels, whatever the thickness.
			int gap = 6;
			int x0 = x;
			int y0 = y;
			int w0 = width;
			int h0 = height;

			int x1 = x + gap;
			int y1 = y + gap;
			int w1 = width - 2*gap;
			int h1 = height - 2*gap;

			RoundRectangle2D.Float roundedRectangle0 = new RoundRectangle2D.Float(x0, y0, w0, h0, 0, 0);
			RoundRectangle2D.Float roundedRectangle1 = new RoundRectangle2D.Float(x1, y1, w1, h1, 0, 0);

			// Each triangle path has only two points, from an outer corner to the matching inner
			// corner, so drawing it gives one diagonal corner line.
			GeneralPath triangle1 = new GeneralPath();
			triangle1.moveTo(x0, y0);
			triangle1.lineTo(x1, y1);
			triangle1.closePath();

			GeneralPath triangle2 = new GeneralPath();
			triangle2.moveTo(x0, y0 + h0);
			triangle2.lineTo(x1, y1 + h1);
			triangle2.closePath();

			GeneralPath triangle3 = new GeneralPath();
			triangle3.moveTo(x0 + w0, y0);
			triangle3.lineTo(x1 + w1, y1);
			triangle3.closePath();

			GeneralPath triangle4 = new GeneralPath();
			triangle4.moveTo(x0 + w0, y0 + h0);
			triangle4.lineTo(x1 + w1, y1 + h1);
			triangle4.closePath();

			// The polygon runs outer top-right, inner top-right, inner bottom-right, inner
			// bottom-left, outer bottom-left, outer bottom-right. It covers the right and bottom
			// bands between the two rectangles, so only those bands are shaded.
			GeneralPath borderArea = new GeneralPath();
			borderArea.moveTo(x0 + w0, y0);
			borderArea.lineTo(x1 + w1, y1);
			borderArea.lineTo(x1 + w1, y1 + h1);
			borderArea.lineTo(x1, y1 + h1);
			borderArea.lineTo(x0, y0 + h0);
			borderArea.lineTo(x0 + w0, y0 + h0);
			borderArea.closePath();

			// The shaded bands are filled before the outlines so that the lines drawn afterwards
			// sit on top of the fill.
			g.setColor(clr.brighter());
			((Graphics2D)g).fill(borderArea);

			g.setColor(clr);
			Stroke origStroke = ((Graphics2D)g).getStroke();
			((Graphics2D)g).setStroke(stroke);
			((Graphics2D)g).draw(roundedRectangle1);
			((Graphics2D)g).draw(roundedRectangle0);
			((Graphics2D)g).draw(triangle1);
			((Graphics2D)g).draw(triangle2);
			((Graphics2D)g).draw(triangle3);
			((Graphics2D)g).draw(triangle4);
			((Graphics2D)g).setStroke(origStroke);

		}
	}

	private static class RoundCornerBorder extends AbstractBorder{
		private BasicStroke  stroke;
		private Color clr;
		private int thickness;
		private int unit ;  
		public RoundCornerBorder(Color clr, int thickness, int unit){
			this.clr = clr;
			this.thickness = thickness;
			this.unit = unit;
			stroke = new BasicStroke(this.thickness, BasicStroke.CAP_ROUND, BasicStroke.JOIN_ROUND);
		}

		public void paintBorder(Component c, Graphics g, int x, int y, int width, int height) {

			// The rectangle is inset by half the thickness so the centered stroke stays inside the
			// area. With thickness 2 and width 40 it starts at x+1 with width 38 and covers x to
			// x+40; an odd thickness loses one more pixel. An arc size of unit*2 gives a corner
			// radius of unit.
			int sub = thickness %2 ;
			RoundRectangle2D.Float roundedRectangle = new RoundRectangle2D.Float(x + thickness/2, y + thickness/2, width - thickness -sub, height -thickness -sub, unit*2, unit*2);
			// The original hints are saved because antialiasing is switched on only for this
			// curved outline and the hints are restored at the end.
			RenderingHints origRenderingHints = ((Graphics2D)g).getRenderingHints();
			((Graphics2D)g).setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
			Stroke origStroke = ((Graphics2D)g).getStroke();
			((Graphics2D)g).setStroke(stroke);
			g.setColor(clr);
			((Graphics2D)g).draw(roundedRectangle);
			((Graphics2D)g).setStroke(origStroke);
			((Graphics2D)g).setRenderingHints(origRenderingHints);
		}
	}

	/*
	 * To get round-corner border, you can use
	 * {@link #createRoundCornerBorder createRoundCornerBorder}(Color.blue, 2, unit)
	 * 
	 */
	static Border buildBorder(InstructionBoxBase ibb, int unit) {
	    Border border = null;
	    // A null box yields null, and so does any border type not listed below, through the
	    // default branch.
	    if(ibb == null) return null;
	    switch(ibb.getBorderType()){
	        case DisplayConstants.LINE_BOTTOM_BORDER: // bottom line
	            // The shared bottomLineBorder is used only when the color equals black exactly and
	            // the width is 1; any other combination gets a new SingleLineBorder.
	            if( ibb.getBorderColor().equals(Color.black) && ibb.getBorderWidth() == 1)
	                border = bottomLineBorder;
	            else
	                border = BorderFactory.createSingleLineBorder(ibb.getBorderColor(), ibb.getBorderWidth(), BorderFactory.BOTTOM_LINE);
	            break;
	        case DisplayConstants.LINE_TOP_BORDER: // top line
	            if( ibb.getBorderColor().equals(Color.black) && ibb.getBorderWidth() == 1)
	                border = topLineBorder;
	            else
	                border = BorderFactory.createSingleLineBorder(ibb.getBorderColor(), ibb.getBorderWidth(), BorderFactory.TOP_LINE);
	            break;
	        case DisplayConstants.ROUND_BORDER: // round corner
	            // The round-corner and compound borders are always new instances, because the
	            // round one depends on the unit passed in.
	            border = BorderFactory.createRoundCornerBorder(ibb.getBorderColor(),ibb.getBorderWidth(), unit);
	            break;
	        case DisplayConstants.COMPOUND_BORDER: // double line
	            border = new CompoundBorder(ibb.getBorderColor(),ibb.getBorderWidth());
	            break;
	        case DisplayConstants.LINE_BORDER: // solid
	            if( ibb.getBorderColor().equals(Color.black) && ibb.getBorderWidth() == 1)
	                border = solidBorder;
	            else
	               border = BorderFactory.createLineBorder(ibb.getBorderColor(),ibb.getBorderWidth());
	            break;
	        default:
	            break;
	    }
	    return border;
        }
	/**
	 * Thin factories over the private classes, so callers in the package never name the border
	 * types directly.
	 */
	static Border createSingleLineBorder(Color clr, int thickness, int lineType){
		return new SingleLineBorder(clr, thickness, lineType);
	}

	static Border createLineBorder(Color clr, int thickness){
		return new LineBorder(clr, thickness);
	}

	static Border createRoundCornerBorder(Color clr, int thickness, int unit){
		return new RoundCornerBorder(clr, thickness, unit);
	}
}
