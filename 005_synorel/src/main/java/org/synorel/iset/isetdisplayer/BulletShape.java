package org.synorel.iset.isetdisplayer;

import java.awt.Color;
import java.awt.Graphics;

/**
 This interface class is used as an abstraction for draw a bullet-shape.
 */
interface BulletShape {

	/** get width (pixels) of shape */
	int getWidth();
	/** get maximum width (pixels) of shape for drawing */
	int getMaxWidth();
	/** get height (pixels) of shape */
	int getHeight();
	/** get ascent (pixels) above baseline */
	int getAscent();
	/** get descent (pixels) below baseline */
	int getDescent();

	/** set bullet type */
	void setType(int type);
	/** set starting point for drawing shape */
	void setStartPoint(int x, int y);
	/** set drawing color */
	void setColor(Color color);
	/** draw shape */
	void draw(Graphics g);
}
