/*
 * Draws a small outlined or filled geometric bullet. Its size, colour, fill and shape type are set
 * through setters before draw. Its ascent is its full height and its descent 0, so a cell that
 * aligns it on a baseline places it wholly above the line. setStartPoint only records the top-left
 * corner that draw uses.
 */
package org.synorel.iset.isetdisplayer;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Point;
import java.awt.Polygon;
import java.awt.RenderingHints;
import java.awt.Shape;
import java.awt.Stroke;
import java.awt.geom.Ellipse2D;

class ShapeBulletDraw implements BulletShape {

    private int width;
    private int height;
    private Point startPoint = new Point();
    private Color color;
    private boolean filled;

    private int shapeType;

    /**
     * One 1-pixel round-capped stroke shared by all instances and used for outlines.
     */
    static private final BasicStroke defaultStroke = new BasicStroke(1f,
            BasicStroke.CAP_ROUND, BasicStroke.JOIN_ROUND);

    /**
     * Constructor.
     */
    public ShapeBulletDraw() {
        super();
    }

    public void setWidth(int value) {
        width = value;
    }

    public void setHeight(int value) {
        height = value;
    }

    /*
     * (non-Javadoc)
     * @see org.synorel.iset.isetdisplayer.BulletShape#getWidth()
     */
    public int getWidth() {
        return width;
    }

    @Override
    public int getMaxWidth() {
        return this.getWidth();
    }

    /*
     * (non-Javadoc)
     * @see org.synorel.iset.isetdisplayer.BulletShape#getHeight()
     */
    public int getHeight() {
        return height;
    }

    /*
     * (non-Javadoc)
     * @see org.synorel.iset.isetdisplayer.BulletShape#getAscent()
     */
    public int getAscent() {
        return getHeight();
    }

    /*
     * (non-Javadoc)
     * @see org.synorel.iset.isetdisplayer.BulletShape#getDescent()
     */
    public int getDescent() {
        return 0;
    }

    /*
     * (non-Javadoc)
     * @see org.synorel.iset.isetdisplayer.BulletShape#setStartPoint(int, int)
     */
    public void setStartPoint(int x, int y) {
        startPoint.x = x;
        startPoint.y = y;
    }

    public void setColor(Color c) {
        color = c;
    }

    public void setFilled(boolean value) {
        filled = value;
    }

    public void setType(int value) {
        shapeType = value;
    }

    /*
     * (non-Javadoc)
     * 
     * @see org.synorel.iset.isetdisplayer.BulletShape#draw(java.awt.Graphics)
     */
    public void draw(Graphics g) {
        Shape shape = null;
        int x = startPoint.x;
        int y = startPoint.y;
        // The caller's stroke is saved so it can be put back after drawing.
        Stroke oldStroke = ((Graphics2D) g).getStroke();
        ((Graphics2D) g).setRenderingHint(RenderingHints.KEY_ANTIALIASING,
                RenderingHints.VALUE_ANTIALIAS_ON);

        ((Graphics2D) g).setStroke(defaultStroke);
        g.setColor(color);

        // 13012 gives an ellipse that fills the width-by-height box. 13024 gives a four-point
        // polygon through the midpoints of the box's sides: x 0, y 0, width 10 and height 8 give
        // (5,0), (10,4), (5,8), (0,4). Other values leave shape null.
        switch (shapeType) {
        case 13012:
            shape = new Ellipse2D.Double(x, y, width, height);
            break;

        case 13024:
            int xpoints[] = {x + width / 2, x + width, x + width / 2, x};
            int ypoints[] = {y, y + height / 2, y + height, y + height / 2};
            int npoints = 4;
            shape = new Polygon(xpoints, ypoints, npoints);
            break;

        default:
            break;
        }

        // Filled bullets are painted solid; otherwise only the outline is stroked with the shared
        // stroke. Afterwards antialiasing is turned off and the saved stroke is put back.
        if (filled)
            ((Graphics2D) g).fill(shape);
        else
            ((Graphics2D) g).draw(shape);

        ((Graphics2D) g).setRenderingHint(RenderingHints.KEY_ANTIALIASING,
                RenderingHints.VALUE_ANTIALIAS_OFF);
        ((Graphics2D) g).setStroke(oldStroke);
    }

}
