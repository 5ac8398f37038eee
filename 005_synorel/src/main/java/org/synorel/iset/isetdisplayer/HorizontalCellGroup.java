/*
 * Lays a row of child cells side by side as one baseline-aligned cell. Children come in through
 * addCell, and the layout sets their widths and heights. The group's size is derived from them:
 * its width is the sum of child widths, and its height, ascent and descent are the largest among
 * the children. setStartPoint places the children left to right from an offset chosen by
 * vertAlign. Drawing, hit testing, colour inversion and baseline values are forwarded to every
 * child in list order.
 */
package org.synorel.iset.isetdisplayer;

import java.awt.Graphics;
import java.awt.Point;
import java.util.ArrayList;

class HorizontalCellGroup implements BaselineCell {

    /**
     * Holds the children in insertion order, which is also their left-to-right order on screen.
     */
    private ArrayList cells = new ArrayList();

    private int cellWidth, cellHeight;

    private int vertAlign = 6001;

    /**
     * Constructor.
     *  
     */
    public HorizontalCellGroup() {
        super();
    }

    /**
     * The only setter here that changes vertAlign; setVertAlignment leaves it as it is.
     */
    public void setVertAlign(int value) {
        vertAlign = value;
    }

    /**
     * Each child is cast to BaselineCell, so every child must implement it before this is called,
     * or a ClassCastException is thrown.
     */
    public void setBaselineAscent(int value) {
        for (int i = 0; i < cells.size(); i++) {
            Cell cell = (Cell) cells.get(i);
            ((BaselineCell) cell).setBaselineAscent(value);
        }
    }

    /*
     * (non-Javadoc)
     * 
     * @see org.synorel.iset.isetdisplayer.BaselineCell#setVertAlignment(int)
     */
    public void setVertAlignment(int value) {

    }

    public void setBaselineDescent(int value) {
        for (int i = 0; i < cells.size(); i++) {
            Cell cell = (Cell) cells.get(i);
            ((BaselineCell) cell).setBaselineDescent(value);
        }
    }

    public void addCell(Cell cell) {
        cells.add(cell);
    }

    /*
     * (non-Javadoc)
     * 
     * @see org.synorel.iset.isetdisplayer.Cell#draw(java.awt.Graphics)
     */
    public void draw(Graphics gp) {
        for (int i = 0; i < cells.size(); i++) {
            Cell cell = (Cell) cells.get(i);
            cell.draw(gp);
        }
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
        // Uses each child's assigned height, not its minimum, so child heights must be set first.
        // An empty group returns 0.
        int max = 0;
        for (int i = 0; i < cells.size(); i++) {
            Cell cell = (Cell) cells.get(i);
            max = Math.max(cell.getCellHeight(), max);
        }
        return max;
    }

    /*
     * (non-Javadoc)
     * 
     * @see org.synorel.iset.isetdisplayer.Cell#getMinCellWidth()
     */
    public int getMinCellWidth() {
        // Sums the assigned child widths: 30 and 40 give 70. setStartPoint compares this total
        // against cellWidth.
        int sum = 0;
        for (int i = 0; i < cells.size(); i++) {
            Cell cell = (Cell) cells.get(i);
            sum += (cell.getCellWidth());
        }
        return sum;
    }

    /*
     * (non-Javadoc)
     * 
     * @see org.synorel.iset.isetdisplayer.Cell#resetDrawArea()
     */
    public void resetDrawArea() {
        // Drops the children rather than resetting them, so the group must be refilled with
        // addCell.
        cells.clear();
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
        // Slack is cellWidth minus the children's total width. With cellWidth 100 and children of
        // 30 and 40, 6002 adds 15 and 6003 adds 30; other values keep x.
        switch (vertAlign) {
        case 6002:
            x += (cellWidth - getMinCellWidth()) / 2;
            break;
        case 6003:
            x += cellWidth - getMinCellWidth();
            break;
        default:
        }

        // Each child starts where the previous one ends: in the 6002 example, the children start
        // at x + 15 and x + 45.
        for (int i = 0; i < cells.size(); i++) {
            Cell cell = (Cell) cells.get(i);
            cell.setStartPoint(x, y);
            x += cell.getCellWidth();
        }
    }

    /*
     * (non-Javadoc)
     * 
     * @see org.synorel.iset.isetdisplayer.Cell#containsPointInsideData(java.awt.Point)
     */
    public boolean containsPointInsideData(Point pt) {
        // Stops at the first child that reports a hit.
        for (int i = 0; i < cells.size(); i++) {
            Cell cell = (Cell) cells.get(i);
            if (cell.containsPointInsideData(pt)) {
                return true;
            }
        }
        return false;
    }

    /*
     * (non-Javadoc)
     * 
     * @see org.synorel.iset.isetdisplayer.Cell#invertColor(boolean)
     */
    public void invertColor(boolean b) {
        for (int i = 0; i < cells.size(); i++) {
            Cell cell = (Cell) cells.get(i);
            cell.invertColor(b);
        }
    }

    /*
     * (non-Javadoc)
     * 
     * @see org.synorel.iset.isetdisplayer.Cell#getAscent()
     */
    public int getAscent() {
        int max = 0;
        for (int i = 0; i < cells.size(); i++) {
            Cell cell = (Cell) cells.get(i);
            max = Math.max(cell.getAscent(), max);
        }
        return max;
    }

    /*
     * (non-Javadoc)
     * 
     * @see org.synorel.iset.isetdisplayer.Cell#getDescent()
     */
    public int getDescent() {
        int max = 0;
        for (int i = 0; i < cells.size(); i++) {
            Cell cell = (Cell) cells.get(i);
            max = Math.max(cell.getDescent(), max);
        }
        return max;
    }


}
