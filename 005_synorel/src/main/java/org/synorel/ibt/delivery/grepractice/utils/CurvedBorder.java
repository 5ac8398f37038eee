package org.synorel.ibt.delivery.grepractice.utils;

import java.awt.Color;
import java.awt.Component;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Insets;
import java.awt.RenderingHints;

import javax.swing.border.AbstractBorder;

/**
 * A one pixel gray line around a component, with rounded corners.
 */
public class CurvedBorder extends AbstractBorder {

	private static final long serialVersionUID = 1L;

	/** Diameter of the corner arcs, in pixels. */
	private static final int ARC = 20;

	private final Color color = Color.GRAY;

	@Override
	public void paintBorder(Component c, Graphics g, int x, int y, int width, int height) {
		Graphics2D g2 = (Graphics2D) g.create();
		g2.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
		g2.setColor(color);
		g2.drawRoundRect(x, y, width - 1, height - 1, ARC, ARC);
		g2.dispose();
	}

	@Override
	public Insets getBorderInsets(Component c) {
		return new Insets(ARC / 2, ARC / 2, ARC / 2, ARC / 2);
	}
}
