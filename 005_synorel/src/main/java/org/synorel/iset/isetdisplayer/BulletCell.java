/*
 * Wraps a bullet shape as a cell that lines up on a shared text baseline. The layout sets
 * baselineAscent and baselineDescent. The minimum height and the vertical offset use whichever is
 * larger, these values or the shape's own metrics, while getAscent and getDescent report only the
 * shape. setStartPoint works out the final position and hands it to the shape, which draw then
 * paints.
 */
package org.synorel.iset.isetdisplayer;

import java.awt.Graphics;
import java.awt.Point;

class BulletCell implements BaselineCell {

    private BulletShape shape;

    private int cellWidth, cellHeight;

    private int vertAlign = 6001;

    private int baselineAscent;

    private int baselineDescent;

    /**
     * Static, so one limit is shared by every bullet cell, and setMaxWidth on any instance changes
     * it for all. It is 0 until first set.
     */
    private static int maxWidth;

    public void setBaselineAscent(int value) {
        baselineAscent = value;
    }

    public void setBaselineDescent(int value) {
        baselineDescent = value;
    }

    /*
     * (non-Javadoc)
     * 
     * @see org.synorel.iset.isetdisplayer.BaselineCell#setVertAlignment(int)
     */
    public void setVertAlignment(int value) {

    }

    /**
     * Constructor.
     *  
     */
    public BulletCell(BulletShape shape) {
        super();
        this.shape = shape;
    }

    public void setMaxWidth(int value){
        BulletCell.maxWidth = value;
    }

    /*
     * (non-Javadoc)
     * 
     * @see org.synorel.iset.isetdisplayer.Cell#invertColor(boolean)
     */
    public void invertColor(boolean b) {
        // nothing to do
    }

    /*
     * (non-Javadoc)
     * 
     * @see org.synorel.iset.isetdisplayer.Cell#getAscent()
     */
    public int getAscent() {
        return shape.getAscent();
    }

    /*
     * (non-Javadoc)
     * 
     * @see org.synorel.iset.isetdisplayer.Cell#getDescent()
     */
    public int getDescent() {
        return shape.getDescent();
    }

    /**
     * Takes the larger of the line's descent and the shape's, so a small bullet still reserves the
     * full line height.
     */
    private int getEffectiveDescent() {
        return Math.max(baselineDescent, getDescent());
    }

    private int getEffectiveAscent() {
        return Math.max(baselineAscent, getAscent());
    }

    /*
     * (non-Javadoc)
     * 
     * @see org.synorel.iset.isetdisplayer.Cell#containsPointInsideData(java.awt.Point)
     */
    public boolean containsPointInsideData(Point pt) {
        return false;
    }

    /*
     * (non-Javadoc)
     * 
     * @see org.synorel.iset.isetdisplayer.Cell#draw(java.awt.Graphics)
     */
    public void draw(Graphics gp) {
        shape.draw(gp);
    }

    /*
     * (non-Javadoc)
     * 
     * @see org.synorel.iset.isetdisplayer.Cell#getCellHeight()
     */
    public int getCellHeight() {
        return cellHeight;
    }

    /*
     * (non-Javadoc)
     * 
     * @see org.synorel.iset.isetdisplayer.Cell#getCellWidth()
     */
    public int getCellWidth() {
        return cellWidth;
    }

    /*
     * (non-Javadoc)
     * 
     * @see org.synorel.iset.isetdisplayer.Cell#getMinCellHeight()
     */
    public int getMinCellHeight() {
        // E.g. baseline ascent 12 and descent 4, with a shape of ascent 8 and descent 0, give 12 +
        // 4 = 16.
        return getEffectiveAscent() + getEffectiveDescent();
    }

    /*
     * (non-Javadoc)
     * 
     * @see org.synorel.iset.isetdisplayer.Cell#getMinCellWidth()
     */
    public int getMinCellWidth() {
        return shape.getWidth();
    }

    public int getShapeMaxWidth(){
        return shape.getMaxWidth();
    }
    /*
     * (non-Javadoc)
     * 
     * @see org.synorel.iset.isetdisplayer.Cell#resetDrawArea()
     */
    public void resetDrawArea() {
    }

    /*
     * (non-Javadoc)
     * 
     * @see org.synorel.iset.isetdisplayer.Cell#setCellHeight(int)
     */
    public void setCellHeight(int height) {
        this.cellHeight = height;

    }

    /*
     * (non-Javadoc)
     * 
     * @see org.synorel.iset.isetdisplayer.Cell#setCellWidth(int)
     */
    public void setCellWidth(int width) throws DisplayException {
        this.cellWidth = width;
    }

    /*
     * (non-Javadoc)
     * 
     * @see org.synorel.iset.isetdisplayer.Cell#setStartPoint(int, int)
     */
    public void setStartPoint(int x, int y) {
        // Moves the shape down by the gap between line ascent and shape ascent, so its ascent ends
        // on the shared baseline: line ascent 12 and shape ascent 8 give y + 4.
        y += (getEffectiveAscent() - shape.getAscent());
        int fillStartX = x;
        // Only 6002 and 6003 shift x; any other value keeps it. With 6002 the half-slack step
        // falls through into the full-slack step, so both amounts are added.
        switch (vertAlign) {
        case 6002:
            fillStartX += (cellWidth - shape.getWidth()) / 2;
            // falls through
        case 6003:
            fillStartX += cellWidth - shape.getWidth();
            break;
        default:
        }
        // A shape wider than the shared limit is pulled left by the excess: width 14 with a limit
        // of 10 moves it 4 to the left.
        if (shape.getWidth() > maxWidth) {
            fillStartX = fillStartX - (shape.getWidth() - maxWidth);
        }
        shape.setStartPoint(fillStartX, y);
    }
}
