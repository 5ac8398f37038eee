/*
 * Places one drop-target cell over a graphic. executeInstruction builds a TargetPositionCell,
 * which registers its target with the response handler, and keeps it. draw takes each cell's
 * rectangle from the instruction's target points, offsets it by the graphic's top-left, and then
 * asks the cell to draw. setIsOrderMatchImage must come before executeInstruction and setGraphic
 * before draw.
 */
package org.synorel.iset.isetdisplayer;

import java.awt.Color;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Point;
import java.awt.Rectangle;
import java.util.Vector;

import javax.swing.border.Border;

import org.synorel.iset.instructionset.InstructionBase;
import org.synorel.iset.instructionset.InstructionBox;
import org.synorel.iset.instructionset.TargetPositionChildData;

public class TargetPositionChildDraw extends TableGridChoiceDraw {
    private GraphicDraw graphic;
    private int targetId;
    /**
     * All cells built by executeInstruction, which draw walks; cell keeps only the most recent
     * one, and resetDrawArea resets that one.
     */
    private Vector cells = new Vector();
    private Point startPoint;
    private Point dragPoint;
    private int alignmentType;
    private int width;
    private TargetPositionCell cell;
    private boolean isOrderMatchImage;
    private String partName;

    public TargetPositionChildDraw(int nWidth, int targetId, int alignmentType) throws DisplayException {
        super(nWidth);
        this.width = nWidth;
        this.targetId = targetId;
        this.alignmentType = alignmentType;
    }

    public TargetPositionChildDraw(int nWidth, int targetId, int alignmentType, String partName) throws DisplayException {
        super(nWidth);
        this.width = nWidth;
        this.targetId = targetId;
        this.alignmentType = alignmentType;
        this.partName = partName;
    }

    public void resize() {

    }

    @Override
    public void executeInstruction(InstructionBase instructionData) throws DisplayException {
        setInstruction(instructionData);
        Vector line = new Vector();
        this.getResponseCells().add(line);
        // The cell gets the available width minus this area's margins; the order flag is copied
        // now, so setIsOrderMatchImage affects only cells created after it is called.
        cell = new TargetPositionCell(getnAvailableWidth() - getLeftMargin() - getRightMargin(), targetId, partName);
        ((BaseCell) cell).setMargins(1.0F, 1.0F, 1.0F, 1.0F);
        ((BaseCell) cell).setVertAlignment(TOP_ALIGN);
        cell.setParentDrawArea(this);
        cell.setIsOrderMatchImage(isOrderMatchImage);
        cell.setParentPanel(getParentPane());
        cell.executeInstruction(instructionData);
        cells.add(cell);
    }

    @Override
    public void draw(Graphics g) {
        int alignment = 0;
        for (int idx = 0; idx < cells.size(); idx++) {
            // The graphic's top-left is the origin for the target points, so setGraphic must have
            // been called.
            Point pt = graphic.getGraphBounds().getLocation();
            TargetPositionCell _cell = (TargetPositionCell) cells.get(idx);
            TargetPositionChildData instruction = ((TargetPositionChildData) _cell.getInstruction());
            Vector ptarray = instruction.getTargetPoints();
            switch (this.alignmentType) {
                case LEFT_ALIGN:
                    alignment = 0;
                    break;
                case CENTER_ALIGN:
                    alignment = (this.width - graphic.getWidth()) / 2;
                    break;
                case RIGHT_ALIGN:
                    alignment = this.width - graphic.getWidth();
                    break;
            }
            // Points 0 and 2 are taken as opposite corners. With the graphic at (10, 20), point 0
            // at (5, 5) and point 2 at (45, 30), the cell starts at (15, 25) and is 40 by 25.
            Point first = (Point) ptarray.get(0);
            Point last = (Point) ptarray.get(2);
            Point newpt = new Point(first.x + pt.x, first.y + pt.y);
            int width = last.x - first.x;
            int height = last.y - first.y;
            _cell.setTargetPositionWidth(width);
            _cell.setTargetPositionHeight(height);
            _cell.setTargetPositionStartPoint(new Point(newpt.x , newpt.y));
            _cell.draw(g);
        }
    }

    public boolean isPreselected() {
        return true;
    }

    public Target getTarget() {
        return getRespHandler().getTarget(getTargetId());
    }

    public DragDropRespHandler getRespHandler() {
        // Unlike TargetPositionCell, this ignores partName and casts the root handler directly.
        return (DragDropRespHandler) getRootDrawArea().getResponseHandler();
    }

    public int getTargetId() {
        return targetId;
    }


    @Override
    public void drawBox(InstructionBox box, Graphics g) {
        fillBox(box, g);
        drawBorder(box, g);
    }

    @Override
    public void fillBox(InstructionBox box, Graphics g) {
        if (box == null) {
            return;
        }
        Rectangle rect = getInnerBounds();
        if (getBackColor() != null) {
            g.setColor(getBackColor());
            ((Graphics2D) g).fill(rect);
        }
    }


    @Override
    public Rectangle getInnerBounds() {
        Rectangle rect = getSizeToContentBounds();
        rect.x = rect.x - getInnerLeftMargin();
        rect.y -= getInnerTopSpacing();
        rect.width += getInnerLeftMargin() + getInnerRightMargin();
        rect.height += getInnerTopSpacing() + getInnerBottomSpacing();
        return rect;
    }

    public void setGraphic(GraphicDraw graphic) {
        this.graphic = graphic;
    }

    @Override
    public void drawCellBorders(Vector cells, Graphics g) {
        g.setColor(Color.RED);
        // Each cell that has a border triggers the same fixed rectangle from drawBorder.
        for (int i = 0; i < cells.size(); i++) {
            BoxDraw _cell = (BoxDraw) cells.get(i);
            if (_cell.hasBorder()) {
                drawBorder((InstructionBox) _cell.getInstruction(), g);
            }
        }
    }

    @Override
    public void drawBorder(InstructionBox _instruction, Graphics g) {
        // Paints a blue single-line border of fixed size 40 by 25, offset 50 right and 50 down
        // from the graphic's top-left, for any non-null instruction.
        if (_instruction == null)
            return;
        Rectangle r = graphic.getGraphBounds();
        BorderFactory factory = new BorderFactory();
        Border border = factory.createSingleLineBorder(Color.blue, 1, 1);
        if (border != null)
            border.paintBorder(getParentPane(), g, r.x + 50, r.y + 50, 40, 25);
    }

    public Point getTargetStartPoint(BaseCell source) {
        // Copies startPoint, so setTargetStartPoint must have been called first.
        return new Point(getStartPoint());
    }

    public Point getTargetDragPoint(Point pointer) {
        return this.dragPoint;
    }

    @Override
    public Point getStartPoint() {
        return this.startPoint;
    }

    public void setTargetStartPoint(Point point) {
        this.startPoint = point;
    }


    @Override
    public void resetDrawArea() {
        // Clears the cell list and resets the last created cell, which unregisters its target;
        // executeInstruction must have run first so that cell exists.
        super.resetDrawArea();
        cells.removeAllElements();
        cell.resetDrawArea();
    }

    public void setIsOrderMatchImage(boolean isOrderMatchImage) {
        this.isOrderMatchImage = isOrderMatchImage;
    }

    public boolean getIsOrderMatchImage() {return this.isOrderMatchImage;}

}
