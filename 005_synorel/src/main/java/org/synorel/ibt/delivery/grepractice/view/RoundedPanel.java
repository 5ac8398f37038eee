/*
 * A panel that fills its background with bgColor and then paints a rounded shape in fgColor,
 * offset 10 pixels from the top-left corner. The setters change the stored colors, but setBgColor
 * only stores the value; the background that super.paintComponent paints is the one the
 * constructor set.
 */
package org.synorel.ibt.delivery.grepractice.view;

import java.awt.Color;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.RenderingHints;

import javax.swing.JPanel;

public class RoundedPanel extends JPanel {

	private Color fgColor, bgColor;

	public Color getFgColor() {
		return fgColor;
	}

	public void setFgColor(Color fgColor) {
		this.fgColor = fgColor;
	}

	public Color getBgColor() {
		return bgColor;
	}

	public void setBgColor(Color bgColor) {
		this.bgColor = bgColor;
	}

	private int arcSize = 50;

	public RoundedPanel(Color fgColor, Color bgColor) {
		this.fgColor = fgColor;
		this.bgColor = bgColor;
		this.setBackground(this.bgColor);
	}

	public RoundedPanel() {
		this(Color.WHITE, Color.WHITE);
	}

	/**
	 * Builds the shape from full circles of diameter arcSize placed at x and x + width on the top
	 * and bottom edges, joined by two overlapping rectangles. With arcSize 50, each corner rounds
	 * at a 25-pixel radius.
	 */
	private void drawRoundedRect(Graphics2D g2, int x, int y, int width,
			int height) {
		// The antialiasing hint stays set on this Graphics for the rest of the paint.
		g2.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
		
		// BottomRight
		g2.fillArc(x + width, y + height - arcSize, arcSize, arcSize, 0, 360);
		// BottomLeft
		g2.fillArc(x, y + height - arcSize, arcSize, arcSize, 0, 360);

		// Middle Square.
		g2.fillRect(x + (arcSize / 2), y, width, height);
		g2.fillRect(x, y + arcSize / 2, width + arcSize, height - arcSize);

		// TopRight
		g2.fillArc(x + width, y, arcSize, arcSize, 0, 360);
		// TopLeft
		g2.fillArc(x, y, arcSize, arcSize, 0, 360);
		
	}

	public void paintComponent(Graphics g) {
		super.paintComponent(g);
		Graphics2D g2 = (Graphics2D) g;
		// The color is set on the shared Graphics object, so it also applies to every fill in
		// drawRoundedRect.
		g.setColor(fgColor);
		int x = 10;
		int y = 10;
		if(this.getSize()!=null){
			drawRoundedRect(g2, x, y, (int) this.getSize().getWidth(),
				(int) this.getSize().getHeight());
		}
	}
}
