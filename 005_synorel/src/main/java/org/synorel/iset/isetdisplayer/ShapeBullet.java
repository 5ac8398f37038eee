package org.synorel.iset.isetdisplayer;

import java.awt.Color;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.RenderingHints;

/**
 * A list bullet drawn as a shape: a circle (13012) or a diamond (13024), filled or outlined.
 * The list sets its size to half the font height; the shape sits a third of its height above
 * the text baseline.
 */
class ShapeBullet implements BulletShape {

	static final int CIRCLE = 13012;
	static final int DIAMOND = 13024;

	private int type = CIRCLE;
	private boolean filled = true;
	private Color color = Color.black;
	private int width = 6;
	private int height = 6;
	private int x;
	private int y;

	public void setType(int type) {
		this.type = type;
	}

	public void setFilled(boolean filled) {
		this.filled = filled;
	}

	public void setColor(Color color) {
		if (color != null) {
			this.color = color;
		}
	}

	public void setWidth(int width) {
		this.width = Math.max(1, width);
	}

	public void setHeight(int height) {
		this.height = Math.max(1, height);
	}

	public int getWidth() {
		return width;
	}

	public int getMaxWidth() {
		return width;
	}

	public int getHeight() {
		return height;
	}

	/** Shape height plus the lift above the baseline. */
	public int getAscent() {
		return height + height / 3;
	}

	public int getDescent() {
		return 0;
	}

	/** Top left corner of the shape's ascent box. */
	public void setStartPoint(int x, int y) {
		this.x = x;
		this.y = y;
	}

	public void draw(Graphics g) {
		g.setColor(color);
		if (g instanceof Graphics2D) {
			((Graphics2D) g).setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
		}
		if (type == DIAMOND) {
			int[] xs = { x + width / 2, x + width, x + width / 2, x };
			int[] ys = { y, y + height / 2, y + height, y + height / 2 };
			if (filled) {
				g.fillPolygon(xs, ys, 4);
			} else {
				g.drawPolygon(xs, ys, 4);
			}
		} else if (filled) {
			g.fillOval(x, y, width, height);
		} else {
			g.drawOval(x, y, width - 1, height - 1);
		}
	}
}
