/*
 * Draws a see-through copy of the cell being dragged on a glass pane. setSource builds the copy by
 * running the source cell's instruction again in a new BaseCell that has zero margins and this
 * pane as its parent. paintComponent then draws that copy at the stored location shifted by
 * topLeft. A null source clears the copy, so nothing is painted.
 */
package org.synorel.iset.isetdisplayer;

import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Point;

import javax.swing.JComponent;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * <p>
 * DragDropGlassPane class implements the glasspane that represents the draged item across the drawarea cells.
 *
 */
class DragDropGlassPane extends JComponent {

    private Point location = new Point(0, 0);
    private Point topLeft = new Point(0, 0);
    private BaseCell sourceCellCopy;

    private static final Logger logger = LoggerFactory.getLogger(DragDropGlassPane.class);

    public void setSource(SourceCell source) {
        if (source == null) {
            this.sourceCellCopy = null;
            return;
        }
        try {
            // COPY THE SOURCE AND MAKE IT TRANSPARENT
            this.sourceCellCopy = new BaseCell(source.getCellWidth() - source.getLeftMargin() - source.getRightMargin());
            this.sourceCellCopy.setParentDrawArea(source.getParentDrawArea());
            this.sourceCellCopy.setParentPanel(this);
            this.sourceCellCopy.setMargins(0.0F, 0.0F, 0.0F, 0.0F);
            this.sourceCellCopy.executeInstruction(source.getInstruction());
            // After layout, the cell size is taken from the laid-out draw area.
            this.sourceCellCopy.setCellWidth(this.sourceCellCopy.getDrawAreaWidth());
            this.sourceCellCopy.setCellHeight(this.sourceCellCopy.getDrawAreaHeight());

            for (int i = 0; i < this.sourceCellCopy.getDrawObjects().size(); i++) {
                ((ItemDraw) (this.sourceCellCopy.getDrawObjects().get(i))).setTransparent(true);
            }
        } catch (DisplayException e) {
            logger.error("Error in copying the source ", e);
        }
    }

    public Point getTopLeft() {
        return this.topLeft;
    }

    public void setTopLeft(int _x, int _y) {
        this.topLeft.x = _x;
        this.topLeft.y = _y;
    }

    /**
     * The coordinates are copied into this pane's own Point, so later changes to the caller's
     * Point do not move the copy.
     */
    public void setPoint(Point _location) {
        if (!this.location.equals(_location)) {
            this.location.x = _location.x;
            this.location.y = _location.y;
        }
    }

    /**
     * Returns null before any source is set and after a null source.
     */
    public BaseCell getHotSource() {
        return this.sourceCellCopy;
    }

    /**
     * Paints the transparent copy of the dragged source at the current location.
     */
    @Override
    protected void paintComponent(Graphics g) {
        if (this.sourceCellCopy == null) {
            return;
        }
        Graphics2D g2d = (Graphics2D) g;
        // FORCE IT TO PAINT FRESH 
        if (this.sourceCellCopy.getDrawObjects() == null) {
            return;
        }
        // Transparency is applied again, and alignment and the border are turned off on each
        // paint, before the copy is drawn.
        for (int i = 0; i < this.sourceCellCopy.getDrawObjects().size(); i++) {
            ((ItemDraw) (this.sourceCellCopy.getDrawObjects().get(i))).setTransparent(true);
        }
        this.sourceCellCopy.setEnableAlignment(false);
        this.sourceCellCopy.setDisableBorder(true);
        this.sourceCellCopy.setTransparent(true);
        // The draw position is the location plus topLeft; a location of (30,40) with topLeft
        // (100,50) draws at (130,90).
        this.sourceCellCopy.setStartPoint(this.location.x + topLeft.x, this.location.y + topLeft.y);
        this.sourceCellCopy.draw(g);
    }
}
