/*
 * Builds a target-position area from a list of child instructions. A graphic instruction creates
 * the shared GraphicDraw, and each target-position child instruction creates a
 * TargetPositionChildDraw tied to that graphic. Both kinds are added to the draw objects in list
 * order. The remaining methods supply the start and drag points the drag-and-drop handling asks
 * for, plus a fixed border drawn relative to the graphic.
 */
package org.synorel.iset.isetdisplayer;

import java.awt.Color;
import java.awt.Graphics;
import java.awt.Point;
import java.awt.Rectangle;
import java.util.Vector;

import javax.swing.border.Border;

import org.synorel.iset.instructionset.GridChoiceCell;
import org.synorel.iset.instructionset.InstructionBase;
import org.synorel.iset.instructionset.InstructionBox;
import org.synorel.iset.instructionset.TargetPositionChildData;

public class TargetPositionDraw extends BoxDraw {
    private GraphicDraw graphic;
    private Vector targetPoints = new Vector();
    /**
     * Holds only the last child built; every child is also kept in the draw objects.
     */
    private TargetPositionChildDraw childDraw;
    private Point startPoint;
    private int alignment;
    private String partName;

    public TargetPositionDraw(int nWidth) throws DisplayException {
        super(nWidth);
    }
    public TargetPositionDraw(int nWidth, String partName) throws DisplayException {
        super(nWidth);
        this.partName = partName;
    }

    @Override
    public void executeInstruction(InstructionBase data) throws DisplayException {

        int instructionType = data.getInstructionTask();
        Vector instructionData = data.getInstructionData();
        for (int i = 0; i < instructionData.size(); i++) {
            InstructionBase instruction = (InstructionBase) instructionData.elementAt(i);
            switch (instruction.getInstructionTask()) {
                case PAINT_GRAPHIC:
                    graphic = new GraphicDraw(getnAvailableWidth() - getLeftMargin() - getRightMargin());
                    graphic.setParentPanel(getParentPane());
                    graphic.setParentDrawArea(this);
                    graphic.executeInstruction(instruction);
                    // The alignment comes from the graphic's parent draw area, which is this
                    // object, and is passed to every child built afterwards.
                    alignment = graphic.getParentDrawArea().getDrawAreaAlignment();
                    getDrawObjects().add(graphic);
                    break;
                case PAINT_TARGET_POSITION_CHILD:
                    TargetPositionChildData childData = (TargetPositionChildData) instruction;
                    // Each child receives the graphic built so far, so the graphic instruction
                    // must come earlier in the list; all children share that one graphic.
                    childDraw = new TargetPositionChildDraw(getnAvailableWidth() - getLeftMargin() - getRightMargin(), childData.getTargetNumericID(), this.alignment, partName);
                    childDraw.setParentPane(this.getParentPane());
                    childDraw.setParentDrawArea(this);
                    childDraw.setGraphic(graphic);
                    childDraw.executeInstruction((TargetPositionChildData) instruction);
                    getDrawObjects().add(childDraw);
                    break;
            }
        }
    }

    public Target getTarget() {
        // Always asks the handler for target 1, whatever ids the children use.
        return getRespHandler().getTarget(1);
    }

    public int getTargetId() {
        // Casts the instruction through Object to GridChoiceCell, which throws ClassCastException
        // for any other instruction type.
        return ((GridChoiceCell) (Object) getInstruction()).getNumericID();
    }

    public DragDropRespHandler getRespHandler() {
        return (DragDropRespHandler) getRootDrawArea().getResponseHandler();
    }

    @Override
    public void setStartPoint(int x, int y) {
        // Writes into the point returned by getPtStartPoint, which is separate from the startPoint
        // field that getStartPoint returns.
        getPtStartPoint().x = x;
        getPtStartPoint().y = y;
    }

    public void toggleState() {
    }

    public boolean getState() {
        return false;
    }

    public void setState(boolean state) {
    }

    public int getId() {
        return 0;
    }

    public void setId(int id) {
    }

    public void setTargetPoints(Vector targetPoints) {
        this.targetPoints = targetPoints;
    }

    public Point getTargetStartPoint(BaseCell source) {
        // Aligns the source's bottom with this area's bottom: start y 100, area height 60, and a
        // source 30 high with top and bottom spacing of 5 each give 100 + 60 - 20 = 140.
        Point startPoint = new Point(this.getStartPoint());
        startPoint.y += this.getDrawAreaHeight();
        startPoint.y -= (source.getDrawAreaHeight() - source.getTopSpacing() - source.getBottomSpacing());
        return startPoint;
    }

    public Point getTargetDragPoint(Point pointer) {
        // One unit width right and one unit height down from startPoint, whatever the pointer
        // position.
        Point startPoint = new Point(this.getStartPoint());
        startPoint.x += this.getUnitWidth();
        startPoint.y += this.getUnitPointHeight();
        return startPoint;
    }

    @Override
    public Point getStartPoint() {
        return this.startPoint;
    }

    public void setTargetStartPoint(Point point) {
        this.startPoint = point;
    }

    public void resize() {

    }


    public void drawCellBorders(Vector cells, Graphics g) {
        // For each bordered cell, the cell draws its own border and then this area's fixed border
        // is drawn.
        g.setColor(Color.RED);
        for (int i = 0; i < cells.size(); i++) {
            BoxDraw _cell = (BoxDraw) cells.get(i);
            if (_cell.hasBorder()) {
                _cell.drawBorder((InstructionBox) _cell.getInstruction(), g);
                drawBorder((InstructionBox) _cell.getInstruction(), g);
            }
        }
    }

    @Override
    public void drawBorder(InstructionBox _instruction, Graphics g) {
        if (_instruction == null)
            return;
        // Needs the graphic from a PAINT_GRAPHIC instruction; the rectangle is fixed at 40 by 25,
        // offset 50 right and 50 down from the graphic's top-left.
        Rectangle r = graphic.getGraphBounds();
        BorderFactory factory = new BorderFactory();
        Border border = factory.createSingleLineBorder(Color.blue, 1, 1);
        if (border != null)
            border.paintBorder(getParentPane(), g, r.x + 50, r.y + 50, 40, 25);
    }
}
