/*
 * Contract for an element laid out on a line of text. Its ascent, descent and width size the line,
 * and setStartPoint places it; drawing, background fill, hit testing, inverted highlighting and
 * voice text then work at that position.
 */
package org.synorel.iset.isetdisplayer;

import java.awt.Color;
import java.awt.Graphics;
import java.awt.Point;
import java.awt.Rectangle;

public interface InlineComponent{
	public int getAscent();
	public int getDescent();
	public int getWidth();
	public void draw(Graphics g);
	public void drawBackground(Graphics g, int xrow, int yrow, int width, int height);
	public void setStartPoint(int xrow, int yrow) ;
	public boolean containsPointInsideData(Point point);
	public void invertColor(boolean bInvert);
	public Point getStartPoint();
	public void setTransparent(boolean bTransparent);
	public Rectangle getBounds();
	public void reset();
	public String getVoiceText();
	public void invertColor(boolean invert, Color color);
}
