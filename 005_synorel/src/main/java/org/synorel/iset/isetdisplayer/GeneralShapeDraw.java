package org.synorel.iset.isetdisplayer;

import java.awt.Graphics;
import java.awt.Point;

public interface GeneralShapeDraw {
	/**
	 * Corner relative to the shape's own origin; it is moved by translate.
	 */
	public abstract Point getRelativeTopLeft();

	public abstract Point getRelativeBottomRight();

	void drawShape(Graphics g);

	/**
	 * Translates by dx and dy 
	 */
	public void translate(int dx, int dy);
	/**
	 * Translates by p
	 */
	public void translate(Point p);
}
