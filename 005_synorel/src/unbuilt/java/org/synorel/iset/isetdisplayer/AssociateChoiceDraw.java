/*
 * Shows a choice's text as a bordered, centred label tied to a fixed position; equality and
 * hashing use only that position, so two labels at the same point count as equal in hashed
 * collections.
 */
package org.synorel.iset.isetdisplayer;

import java.awt.Color;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.Point;

import javax.swing.BorderFactory;
import javax.swing.JLabel;

public class AssociateChoiceDraw extends JLabel {
	private Point pos;
	private AssociateDraw parent;
	
	public AssociateChoiceDraw(AssociateDraw parent, String text, int x, int y) {
		super(text);
		pos = new Point(x,y);
		this.parent = parent;
		setBorder(BorderFactory.createLineBorder(Color.black));
		setHorizontalAlignment(JLabel.CENTER);
	}
	
	@Override
	public int hashCode() {
		final int prime = 31;
		int result = 1;
		result = prime * result + ((pos == null) ? 0 : pos.hashCode());
		return result;
	}

	@Override
	public boolean equals(Object obj) {
		if (this == obj)
			return true;
		if (obj == null)
			return false;
		if (getClass() != obj.getClass())
			return false;
		AssociateChoiceDraw other = (AssociateChoiceDraw) obj;
		if (pos == null) {
			if (other.pos != null)
				return false;
		} else if (!pos.equals(other.pos))
			return false;
		return true;
	}

	@Override
	public void paintComponent (Graphics g) {
        // After normal painting, resizes the label to the text width plus 8 pixels by the font
        // height at its current location; text 50 wide in a 16-high font gives 58 by 16.
        super.paintComponent(g);
        g = getGraphics();
        FontMetrics m = g.getFontMetrics(g.getFont());
        int h = m.getHeight();
        int w = m.stringWidth(getText());
        setBounds(getX(), getY(), w + 8, h);
	}
	public Point getPosition() {
		return pos;
	}



}
