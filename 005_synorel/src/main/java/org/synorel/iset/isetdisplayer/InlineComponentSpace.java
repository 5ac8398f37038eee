/*
 * Blank horizontal gap in a line of inline content, with a width but no ascent, descent or hit
 * area. When built with placeholder data it can fill its background, using the foreground color
 * while inverted, and draw an underline in the placeholder's foreground color. The pixel-width
 * constructor leaves the placeholder data null, so drawing such a space does nothing.
 */
package org.synorel.iset.isetdisplayer;

import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.Point;
import java.awt.Rectangle;

import org.synorel.iset.instructionset.PlaceholderData;

public class InlineComponentSpace extends ItemDraw {
	private int width;
	private Point startPoint = new Point();
	private int sizeType; 
	private PlaceholderData placeholderData;
	private boolean inverted;
	
	/**
	 * A POINTS width is multiplied by 72, divided by TextDraw.TWIPSPERPIXELS and truncated to int;
	 * widths of any other size type are kept as given.
	 */
	public InlineComponentSpace(int width, int sizeType, PlaceholderData placeholderData){
		this.sizeType = sizeType;
		if(sizeType == POINTS){
			width = (int)(width * 72/TextDraw.TWIPSPERPIXELS); 
		}
		this.width = width;
		this.placeholderData = placeholderData;
	}
	
	public InlineComponentSpace(int width){
		this.sizeType = PIXELS;
		this.width = width;
		
	}
	public void setStartPoint(int xrow, int yrow) {
		startPoint.x = xrow;
		startPoint.y = yrow;
	}
	/**
	 * A zero-width space still fills a strip 36.0/TextDraw.TWIPSPERPIXELS wide, always in the back
	 * color.
	 */
	public void drawBackground(Graphics g, int xrow, int yrow, int xcord,
			int width) {
		//the last argument is used as the fill height
		if(placeholderData != null && placeholderData.getBackColor() != null){
			g.setColor(placeholderData.getBackColor());
			if(this.getWidth() == 0){
				g.fillRect(xrow, yrow, (int)(36.0/TextDraw.TWIPSPERPIXELS), width);
			}
			else{
				if(this.inverted){
					g.setColor(placeholderData.getForeColor());
					g.fillRect(xrow, yrow, this.getWidth(), width);
				}
				else
					g.fillRect(xrow, yrow, this.getWidth(), width);
			}
		}
	}
	/**
	 * Fills with whatever color the Graphics already holds, ignoring the placeholder colors.
	 */
	public void drawSpecificBackground(Graphics g, int xrow, int yrow,
			int xcord, int width) {
		{
			g.fillRect(xrow, yrow, this.getWidth(), width);
		}
	}

	public void draw(Graphics g) {
		if(placeholderData != null && placeholderData.isUnderline()){
			int underLineY = getUnderlineOffset(getParentPane().getFontMetrics(placeholderData.getFont()));
			g.setColor(placeholderData.getForeColor());
			g.drawLine(startPoint.x, startPoint.y + underLineY, 
					startPoint.x + this.getWidth(), 
					startPoint.y + underLineY);
		
		}
	}

	public int getAscent() {
		return 0;
	}

	public int getDescent() {
		return 0;
	}

	public int getWidth() {
		return width;
	}

	public boolean containsPointInsideData(Point point) {
		return false;
	}

	public void invertColor(boolean bInvert) {
		inverted = bInvert;
	}

	public Point getStartPoint() {
		return startPoint;
	}

	public void setTransparent(boolean bTransparent) {
		
	}

	/**
	 * Zero height, matching the zero ascent and descent.
	 */
	public Rectangle getBounds() {
		return new Rectangle(startPoint.x, startPoint.y, this.getWidth(), 0);
	}

	public void reset() {
		
	}

	public String getVoiceText() {
		return " ";
	}

	/**
	 * Offset below the start point: 1 pixel by default, the font descent plus 1 for
	 * UNDERLINE_LOWER_1, and the descent alone for UNDERLINE_LOWER. With a descent of 4 these give
	 * 5 and 4.
	 */
	private int getUnderlineOffset(FontMetrics fm){
		int underLineY = 1;
		switch(placeholderData.getUnderLineType()){
			case UNDERLINE_LOWER_1: 
				underLineY = fm.getDescent() + 1; 
				break;
			case UNDERLINE_LOWER:
				underLineY = fm.getDescent();
				break;
		}
		return underLineY;
		
	}
}
