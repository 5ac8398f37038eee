package org.synorel.util.gui;

import java.awt.Color;
import java.awt.GradientPaint;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.LayoutManager;

import javax.swing.JPanel;

/**
 * Panel whose background is a horizontal gradient from the first color at the left edge to the
 * second color at the right edge.
 */
public class GradientPanel extends JPanel {

    private final Color color1;
    private final Color color2;

    /**
     * Panel with the default colors, white to dark blue.
     *
     * @param layout the layout manager
     */
    public GradientPanel(LayoutManager layout) {
        this(layout, Color.WHITE, new Color(0x17, 0x55, 0x91));
    }

    public GradientPanel(LayoutManager layout, Color color1, Color color2) {
        this(layout, color1, color2, true);
    }

    /**
     * @param layout the layout manager
     * @param color1 the color at the left edge
     * @param color2 the color at the right edge
     * @param isDoubleBuffered as for {@link JPanel#JPanel(LayoutManager, boolean)}
     */
    public GradientPanel(LayoutManager layout, Color color1, Color color2, boolean isDoubleBuffered) {
        super(layout, isDoubleBuffered);
        this.color1 = color1;
        this.color2 = color2;
    }

    @Override
    protected void paintComponent(Graphics g) {
        Graphics2D g2 = (Graphics2D) g.create();
        g2.setPaint(new GradientPaint(0, 0, color1, getWidth(), 0, color2));
        g2.fillRect(0, 0, getWidth(), getHeight());
        g2.dispose();
    }
}
