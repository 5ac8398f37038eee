/*
 * Contract for a drawable table cell: sized from its minimum, given width (which may throw
 * DisplayException) and height, placed, drawn, hit-tested and inverted.
 */
package org.synorel.iset.isetdisplayer;

import java.awt.Graphics;
import java.awt.Point;

public interface Cell 
{
    int getMinCellWidth();
    int getMinCellHeight();
    int getCellWidth();
    int getCellHeight();
    void setCellWidth(int width) throws DisplayException;
    void setCellHeight(int height);
    void setStartPoint(int x, int y);
    void resetDrawArea();
    void draw(Graphics d);
    boolean containsPointInsideData(Point point);
    void invertColor(boolean invertFlag);
    int getAscent();
    int getDescent();
}
