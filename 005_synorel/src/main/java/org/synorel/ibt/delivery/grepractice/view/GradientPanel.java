/*
 * Paints the panel's whole background as a color gradient between color1 and color2. Without glow
 * it is one diagonal sweep; with glow set it is four quadrants meeting in the middle. isOpaque
 * returns true because paintComponent covers the full bounds itself.
 */
package org.synorel.ibt.delivery.grepractice.view;

import java.awt.Color;
import java.awt.GradientPaint;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Rectangle;

import javax.swing.JPanel;

class GradientPanel extends JPanel {

	private Color color1 = Color.white;
	private Color color2 = new Color(0x17, 0x55, 0x91);
	private boolean glow=false;

	public GradientPanel() {
		super();
	}

	public GradientPanel(Color c1, Color c2) {
		this.color1 = c1;
		this.color2 = c2;
	}
	

	public boolean isOpaque() {
		return true;
	}

	public boolean isGlow() {
		return glow;
	}

	public void setGlow(boolean glow) {
		this.glow = glow;
	}

	/**
	 * Only the width and height of getBounds are used, so drawing starts at the panel's own
	 * origin.
	 */
	public void paintComponent(Graphics g) {
		Graphics2D g2 = (Graphics2D) g;
		Rectangle rect = getBounds();
		if(!this.glow){
			g2.setPaint(new GradientPaint(0, 0, color1, rect.width, rect.height, color2));
			g2.fillRect(0, 0, rect.width, rect.height);
		}else{
			// In glow mode each quadrant fades from color1 at its outer corner to color2 at the
			// center, so color2 shows in the middle and color1 at all four corners. For a 200 by
			// 100 panel, each quadrant is 100 by 50 and ends at (100, 50).
			float xt = 0.0f;
			float yt = 0.0f;
			g2.setPaint(new GradientPaint(xt, yt, color1, rect.width/2, rect.height/2, color2));
			g2.fillRect(0, 0, rect.width/2, rect.height/2);
			g2.setPaint(new GradientPaint(xt, rect.height, color1, rect.width/2, rect.height/2, color2));
			g2.fillRect(0, rect.height/2, rect.width/2, rect.height/2);
			g2.setPaint(new GradientPaint(rect.width, xt, color1, rect.width/2, rect.height/2, color2));
			g2.fillRect(rect.width/2, 0,rect.width/2, rect.height/2);
			g2.setPaint(new GradientPaint(rect.width, rect.height, color1, rect.width/2, rect.height/2, color2));
			g2.fillRect(rect.width/2, rect.height/2,rect.width/2, rect.height/2);
		}
	}

	public Color getColor1() {
		return color1;
	}

	public void setColor1(Color color1) {
		this.color1 = color1;
	}

	public Color getColor2() {
		return color2;
	}

	public void setColor2(Color color2) {
		this.color2 = color2;
	}

}
