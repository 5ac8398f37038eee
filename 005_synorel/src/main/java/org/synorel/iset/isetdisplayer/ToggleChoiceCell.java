/*
 * Wraps a toggle-choice draw as a cell that lines up on a shared text baseline. The layout sets
 * the line's ascent and descent, and the cell reports the larger of those and the inner draw's
 * metrics. setStartPoint shifts the inner draw down so its ascent ends on that baseline. Drawing,
 * hit testing and reset pass straight to the inner draw.
 */
package org.synorel.iset.isetdisplayer;

import java.awt.Graphics;
import java.awt.Point;

class ToggleChoiceCell implements BaselineCell {

    private ToggleChoiceDraw inner;

    private int cellWidth, cellHeight;

    private int vertAlign = 6001;

    private int baselineAscent;

    private int baselineDescent;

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
    public ToggleChoiceCell(ToggleChoiceDraw inner) {
        super();
        this.inner = inner;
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
        // Never smaller than the line's ascent, so the cell takes the full line height even for a
        // short toggle.
        return Math.max(baselineAscent, inner.getAscent());
    }

    /*
     * (non-Javadoc)
     * 
     * @see org.synorel.iset.isetdisplayer.Cell#getDescent()
     */
    public int getDescent() {
        return Math.max(baselineDescent, inner.getDescent());
    }

    /*
     * (non-Javadoc)
     * 
     * @see org.synorel.iset.isetdisplayer.Cell#containsPointInsideData(java.awt.Point)
     */
    public boolean containsPointInsideData(Point pt) {
        return inner.containsPointInsideData(pt);
    }

    /*
     * (non-Javadoc)
     * 
     * @see org.synorel.iset.isetdisplayer.Cell#draw(java.awt.Graphics)
     */
    public void draw(Graphics gp) {
        inner.draw(gp);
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
        // E.g. line ascent 14 and descent 4, with an inner draw of ascent 10 and descent 2, give
        // 14 + 4 = 18.
        return getAscent() + getDescent();
    }

    /*
     * (non-Javadoc)
     * 
     * @see org.synorel.iset.isetdisplayer.Cell#getMinCellWidth()
     */
    public int getMinCellWidth() {
        // The minimum width comes from the inner draw's own area width. The assigned cellWidth is
        // kept separately and is not passed on.
        return inner.getDrawAreaWidth();
    }

    /*
     * (non-Javadoc)
     * 
     * @see org.synorel.iset.isetdisplayer.Cell#resetDrawArea()
     */
    public void resetDrawArea() {
        // Resets the inner draw's content; the assigned cell sizes stay as they are.
        inner.resetDrawArea();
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
        // The offset is line ascent minus inner ascent: 14 and 10 move the inner draw down by 4.
        // When the inner draw is the taller, the offset is 0.
        y += (getAscent() - inner.getAscent());
        inner.setStartPoint(x, y);
    }

}
