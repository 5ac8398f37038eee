package org.synorel.iset.isetdisplayer;

import java.awt.Color;
import java.awt.Graphics;
import java.awt.Point;

import javax.swing.JComponent;

/**
 * Base of the simple vector shapes (lines, arbitrary shapes) used by chart draws. A shape keeps
 * its geometry relative to its own origin; {@link #translate(int, int)} sets that origin
 * (it replaces the previous one, it does not add to it), and subclasses add the origin when
 * they paint. Colour and stroke thickness are shared by all shapes.
 * <p>
 * Shapes live in the draw object lists of chart draws next to ordinary draws, so they also
 * answer the {@link ItemDrawArea} calls made on such lists: their size is their bounding box and
 * resetting them does nothing.
 */
public abstract class ShapeDrawBase implements GeneralShapeDraw, ItemDrawArea {

	private Point origin = new Point(0, 0);
	private Color foreColor = Color.black;
	private int thickness = 1;
	private JComponent component;
	private ItemDrawArea parentDrawArea;

	public Point getOrigin() {
		return origin;
	}

	public void translate(int dx, int dy) {
		origin = new Point(dx, dy);
	}

	public void translate(Point p) {
		origin = (p == null) ? new Point(0, 0) : new Point(p);
	}

	public Color getForeColor() {
		return foreColor;
	}

	public void setForeColor(Color foreColor) {
		if (foreColor != null) {
			this.foreColor = foreColor;
		}
	}

	public int getThickness() {
		return thickness;
	}

	public void setThickness(int thickness) {
		this.thickness = Math.max(0, thickness);
	}

	/** The component painted on; kept for subclasses that need font or device information. */
	public JComponent getComponent() {
		return component;
	}

	public void setComponent(JComponent component) {
		this.component = component;
	}

	public abstract Point getRelativeTopLeft();

	public abstract Point getRelativeBottomRight();

	public abstract void drawShape(Graphics g);

	/** Same as {@link #drawShape(Graphics)}. */
	public void draw(Graphics g) {
		drawShape(g);
	}

	// ItemDrawArea

	public int getDrawAreaWidth() {
		return getRelativeBottomRight().x - getRelativeTopLeft().x;
	}

	public void setDrawAreaWidth(int width) {
	}

	public int getDrawAreaHeight() {
		return getRelativeBottomRight().y - getRelativeTopLeft().y;
	}

	public void setParentDrawArea(ItemDrawArea parent) {
		this.parentDrawArea = parent;
	}

	public void resetDrawArea() {
	}

	public int getDrawAreaAlignment() {
		return parentDrawArea == null ? LEFT_ALIGN : parentDrawArea.getDrawAreaAlignment();
	}

	public RootItemDrawArea getRootDrawArea() {
		return parentDrawArea == null ? null : parentDrawArea.getRootDrawArea();
	}

	public Color getBackColor() {
		return parentDrawArea == null ? Color.white : parentDrawArea.getBackColor();
	}
}
