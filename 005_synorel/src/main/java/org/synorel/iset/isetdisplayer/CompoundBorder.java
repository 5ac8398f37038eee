/*
 * Paints a bevelled frame as a Swing border. It draws an outer rectangle on the given bounds and
 * an inner rectangle inset by a fixed offset, then joins their four corners with diagonals. The
 * right and bottom bands between them are filled with a brighter shade of the colour, and every
 * outline is drawn in the base colour with the configured stroke.
 */
package org.synorel.iset.isetdisplayer;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Component;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Stroke;
import java.awt.geom.GeneralPath;
import java.awt.geom.RoundRectangle2D;

import javax.swing.border.AbstractBorder;

class CompoundBorder extends AbstractBorder {
    private BasicStroke stroke;
    private Color clr;
    private int thickness;

    public CompoundBorder(Color _clr, int _thickness) {
        this.clr = _clr;
        this.thickness = _thickness;
        // Round caps and joins soften the ends of the corner diagonals and the rectangle corners;
        // the thickness is the stroke width in pixels.
        this.stroke = new BasicStroke(this.thickness, BasicStroke.CAP_ROUND, BasicStroke.JOIN_ROUND);
    }

    @Override
    public void paintBorder(Component c, Graphics g, int x, int y, int width, int height) {
        int offset = 6;
        int x1, y1, width1, height1;
        x1 = x;
        y1 = y;
        width1 = width;
        height1 = height;

        int x2, y2, width2, height2;
        // The inner rectangle is inset 6 on every side; for a 100 by 40 border it sits at x+6, y+6
        // and is 88 by 28, and it gets a negative size when the border is under 12 pixels across.
        x2 = x + offset;
        y2 = y + offset;
        width2 = width - offset * 2;
        height2 = height - offset * 2;

        // Arc width and height of 0 give square corners.
        RoundRectangle2D.Float shape1 = new RoundRectangle2D.Float(x1, y1, width1, height1, 0, 0);
        RoundRectangle2D.Float shape2 = new RoundRectangle2D.Float(x2, y2, width2, height2, 0, 0);
        // Shapes 3 to 6 are single segments from each outer corner to the matching inner corner;
        // closePath only returns to the start point.
        GeneralPath shape3 = new GeneralPath();
        shape3.moveTo(x1, y1);
        shape3.lineTo(x2, y2);
        shape3.closePath();

        GeneralPath shape4 = new GeneralPath();
        shape4.moveTo(x1, y1 + height1);
        shape4.lineTo(x2, y2 + height2);
        shape4.closePath();

        GeneralPath shape5 = new GeneralPath();
        shape5.moveTo(x1 + width1, y1);
        shape5.lineTo(x2 + width2, y2);
        shape5.closePath();

        GeneralPath shape6 = new GeneralPath();
        shape6.moveTo(x1 + width1, y1 + height1);
        shape6.lineTo(x2 + width2, y2 + height2);
        shape6.closePath();

        // Traces the right band and the bottom band as one polygon from the outer top-right corner
        // round to the outer bottom-right corner.
        GeneralPath shape7 = new GeneralPath();
        shape7.moveTo(x1 + width1, y1);
        shape7.lineTo(x2 + width2, y2);
        shape7.lineTo(x2 + width2, y2 + height2);
        shape7.lineTo(x2, y2 + height2);
        shape7.lineTo(x1, y1 + height1);
        shape7.lineTo(x1 + width1, y1 + height1);
        shape7.closePath();

        // The fill comes first so that the outlines drawn next stay visible on top of it.
        g.setColor(clr.brighter());
        ((Graphics2D) g).fill(shape7);

        g.setColor(clr);
        // The caller's stroke is saved and put back at the end, so painting after the border does
        // not inherit the thick stroke.
        Stroke orig = ((Graphics2D) g).getStroke();
        ((Graphics2D) g).setStroke(stroke);
        ((Graphics2D) g).draw(shape2);
        ((Graphics2D) g).draw(shape1);
        ((Graphics2D) g).draw(shape3);
        ((Graphics2D) g).draw(shape4);
        ((Graphics2D) g).draw(shape5);
        ((Graphics2D) g).draw(shape6);

        ((Graphics2D) g).setStroke(orig);
    }
}
