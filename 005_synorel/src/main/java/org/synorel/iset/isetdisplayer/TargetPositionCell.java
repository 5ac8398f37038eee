/*
 * Acts as one drop target in a drag-and-drop response: executeInstruction registers the target
 * with the response handler, and resetDrawArea removes it again. The parent draw area supplies the
 * target rectangle through the setters before each draw. draw then paints the attached source, or
 * every attached source when the handler reuses targets, and adds a border while a drag is in
 * progress. computeSourcePoint works out where a source sits inside the rectangle for drawing,
 * drop and drag. Three static fields carry layout state across all cells between passes.
 */
package org.synorel.iset.isetdisplayer;

import java.awt.Color;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Point;
import java.awt.Rectangle;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;
import java.util.TreeMap;

import javax.swing.border.Border;

import org.synorel.iset.instructionset.InstructionBase;
import org.synorel.iset.instructionset.InstructionBox;
import org.synorel.iset.instructionset.InstructionBoxBase;
import org.synorel.iset.instructionset.TargetPositionChildData;

public class TargetPositionCell extends BaseCell implements Target.TargetContainer {
    /**
     * Top-left, width and height of the target area; draw copies them into the cell's own start
     * point, width and height, so the setters must have been called beforehand.
     */
    private Point targetPositionStartPoint;
    private int targetPositionWidth;
    private int targetPositionHeight;
    private int targetId;
    /**
     * Selects the placement branch in computeSourcePoint; false unless setIsOrderMatchImage is
     * called.
     */
    private boolean isOrderMatchImage;
    private String partName;
    /**
     * Static, so it is shared by every cell: it holds the target index last laid out by
     * drawMultipleSources and is how a pass notices it has moved on to a different target.
     */
    private static int lastTargetId;
    /**
     * Static map from "sourceId,targetId" to two points, the top-left and far corner of where that
     * source was drawn. drawMultipleSources fills it and hands the whole map to the response
     * handler after each entry; this class only overwrites entries and never removes them.
     */
    private static HashMap<String, ArrayList<Point>> sourcePoints = new HashMap<String, ArrayList<Point>>();
    /**
     * The widest source seen since the last resetDrawArea, shared across cells. It is the column
     * width in drawMultipleSources and stays 0 until a response has been processed.
     */
    private static int maxSourceWidth = 0;

    public TargetPositionCell(int nWidth, int targetId, String partName) throws DisplayException {
        super(nWidth);
        this.targetId = targetId;
        this.partName = partName;

    }

    @Override
    public void resize() {
    }

    /**
     * With a partName and a root handler of either composite type, the part's own handler is
     * looked up by name; otherwise the root handler itself is cast. The cast throws
     * ClassCastException if the handler found is not a DragDropRespHandler.
     */
    public DragDropRespHandler getRespHandler() {
        if (this.partName != null) {
            if (getRootDrawArea().getResponseHandler() instanceof CompositeRespHandler){
                return (DragDropRespHandler)((CompositeRespHandler)getRootDrawArea().getResponseHandler()).getPartRespHandler(partName);
            }
            else if (getRootDrawArea().getResponseHandler() instanceof CompositeCRRespHandler){
                return (DragDropRespHandler)((CompositeCRRespHandler)getRootDrawArea().getResponseHandler()).getPartRespHandler(partName);
            }
        }
        return (DragDropRespHandler) getRootDrawArea().getResponseHandler();
    }

    public int getTargetId() {
        return targetId;
    }

    boolean isPreselected() {
        return false;
    }

    boolean isSelectable() {
        return true;
    }

    private int getDeselectionType() {
        return ((TargetPositionChildData) getInstruction()).getTargetPositionDeselectionType();
    }

    private boolean isTargetReplaceAllowed() {
        return ((TargetPositionChildData) getInstruction()).isTargetReplaceAllowed();
    }

    private boolean isClickEnabled() {
        return false;
    }

    @Override
    public void executeInstruction(InstructionBase instructionData) throws DisplayException {
        // Set before super runs, so super.executeInstruction already sees a hanging indent of two
        // unit widths.
        setHangingIndent(getUnitWidth() * 2);
        super.executeInstruction(instructionData);
        // isSelectable is fixed true and isPreselected fixed false here, so every executed cell
        // registers its target id with its pane, deselection type, replace flag and a click flag
        // that is always false.
        if (this.isSelectable() && !this.isPreselected()) {
            getRespHandler().addTarget(getTargetId(), this.getParentPane(), this, getDeselectionType(), isTargetReplaceAllowed(), isClickEnabled());
        }
    }

    public Target getTarget() {
        return getRespHandler().getTarget(getTargetId());
    }

    @Override
    public void draw(Graphics g) {
        // The setters for start point, width and height must have run first;
        // TargetPositionChildDraw.draw calls them just before calling this.
        setStartPoint(getTargetPositionStartPoint());
        storeWidth(getTargetPositionWidth());
        setCellHeight(getTargetPositionHeight());
        if (isPreselected()) {
            setEnableAlignment(false);
            super.draw(g);
        } else if (getTarget() != null && getTarget().hasSourceAttached() && !getTarget().isHighlighted()) {
            if (getRespHandler().getIsTargetReused()) {
                drawMultipleSources(g);
            }
            else {
                Source.SourceContainer assignedSource = getTarget().getAssignedSourceContainer();
                Point pSourceStart = computeSourcePoint((BaseCell) assignedSource);
                // The single source is recoloured with the instruction's fore and back colours and
                // marked transparent before being painted at the computed point.
                assignedSource.setForeAndBackColor(((InstructionBoxBase) getInstruction()).getForeColor(), ((InstructionBoxBase) getInstruction()).getBackColor());
                assignedSource.setTransparent(true);
                assignedSource.drawInTarget(g, pSourceStart.x, pSourceStart.y);
                assignedSource.setTransparent(true);
            }
        }

        drawTargetBorder(g);
    }

    /**
     * Lays out every source assigned to this target as a grid. The number of columns is cell width
     * divided by maxSourceWidth, but at least one; for example, 300 / 90 gives 3 columns. Each source's drawn
     * rectangle is recorded in sourcePoints.
     */
    private void drawMultipleSources(Graphics g){
        int footerheight = 0, footerwidth = 0;
        int counter = 0;
        ArrayList ids = getRespHandler().getAllResponses();
        // group the "sourceId,targetId" responses by target, ordered by target id
        TreeMap<Integer, ArrayList> targetToSources = new TreeMap();
        // Every response is scanned here, not only this target's, so maxSourceWidth grows to the
        // widest source across all targets.
        for (int i = 0; i < ids.size(); i++) {
            String[] idval = ids.get(i).toString().split(",");
            int id = Integer.parseInt(idval[0]);
            int targetid = Integer.parseInt(idval[1]);
            Source.SourceContainer myassignedsource = getTarget().getSourceContainerAt(id);
            maxSourceWidth = Math.max(maxSourceWidth, myassignedsource.getWidth());
            if(targetToSources.containsKey(targetid)){
                ArrayList alist = targetToSources.get(targetid);
                alist.add(id);
                targetToSources.put(targetid, alist);
            }
            else{
                ArrayList alist = new ArrayList();
                alist.add(id);
                targetToSources.put(targetid, alist);
            }
        }
        // The returned response list is cleared and refilled in target-id order; within one target
        // the sources keep their original relative order.
        ids.clear();
        for(Map.Entry pair : targetToSources.entrySet()){
            Integer tid = (Integer)pair.getKey();
            ArrayList asources = (ArrayList)pair.getValue();
            for(int i=0;i<asources.size();i++){
                ids.add(asources.get(i) + "," + tid.toString());
            }
        }
        int maxrows = 0;
        int columnsInRow = 0;
        int maxCols = 0;
        for (int i = 0; i < ids.size(); i++) {
            String[] idval = ids.get(i).toString().split(",");
            int id = Integer.parseInt(idval[0]);
            int targetid = Integer.parseInt(idval[1]);
            // Only this target's entries are drawn; an entry for another target resets counter, so
            // the grid starts again when this target's run begins.
            if(getTarget().getTargetIndex() == targetid){
                boolean istargetchanged;
                // True on the first entry after lastTargetId pointed at another target; because
                // lastTargetId is static, it also changes when a pass moves from one cell to
                // another.
                if(lastTargetId != getTarget().getTargetIndex()){
                    istargetchanged = true;
                }
                else{
                    istargetchanged = false;
                }
                lastTargetId = getTarget().getTargetIndex();
                Source.SourceContainer assignedSource = getTarget().getSourceContainerAt(id);
                // Clamped to at least one column, so the modulo below never divides by zero.
                maxCols = Math.max(1, getCellWidth() / maxSourceWidth);
                Point pSourceStart = computeSourcePoint((BaseCell) assignedSource);
                assignedSource.setForeAndBackColor(((InstructionBoxBase) getInstruction()).getForeColor(), ((InstructionBoxBase) getInstruction()).getBackColor());
                assignedSource.setTransparent(true);
                // footerheight still holds the previous source's width at this point, so
                // footerwidth becomes the larger of the previous and current widths; that value
                // sets the right edge of the recorded rectangle.
                footerwidth = Math.max(footerheight, assignedSource.getWidth());
                footerheight = assignedSource.getWidth();
                // A source goes straight to the computed point only when the target has just
                // changed and the handler's current target status is -1 or less; every other
                // source is placed in the grid.
                boolean overflow = (getRespHandler().getCurrentTargetStatus() > -1 || !istargetchanged);
                if (!overflow) {
                    counter++;
                } else {
                    // With maxCols 3 and counter starting at 0, counters 0, 1 and 2 give columns
                    // 0, 1 and 2, and counter 3 (3 % 3 == 0) starts row 1 at column 0. After a
                    // direct placement counter is 1 while columnsInRow stays 0, so the next grid
                    // source lands in column 1.
                    if (counter > 0 && counter % maxCols == 0) {
                        columnsInRow = 0;
                        maxrows++;
                    } else if (counter == 0) {
                        columnsInRow = 0;
                    } else {
                        columnsInRow++;
                    }
                    // x steps by maxSourceWidth per column and y by this source's height per row,
                    // both measured from the computed start point.
                    pSourceStart.x = computeSourcePoint((BaseCell) assignedSource).x + (maxSourceWidth * columnsInRow);
                    pSourceStart.y += (assignedSource.getBounds().height * maxrows);
                    counter++;
                }
                assignedSource.drawInTarget(g, pSourceStart.x, pSourceStart.y);
                // The recorded rectangle runs from the drawn top-left to that point plus
                // footerwidth across and this source's height down.
                ArrayList<Point> pts = new ArrayList<Point>();
                Point lastpt = new Point();
                lastpt.x = pSourceStart.x + footerwidth;
                lastpt.y = pSourceStart.y + assignedSource.getBounds().height;
                pts.add(pSourceStart);
                pts.add(lastpt);
                sourcePoints.put(id + "," + targetid, pts);
                getRespHandler().setSourcePoints(sourcePoints);
                assignedSource.setTransparent(true);
            }
            else{
                counter = 0;
            }
        }
    }

    public Point getTargetPositionStartPoint() {
        return targetPositionStartPoint;
    }

    public void setTargetPositionStartPoint(Point targetPositionStartPoint) {
        this.targetPositionStartPoint = targetPositionStartPoint;
    }

    public int getTargetPositionWidth() {
        return targetPositionWidth;
    }

    public void setTargetPositionWidth(int targetPositionWidth) {
        this.targetPositionWidth = targetPositionWidth;
    }

    public int getTargetPositionHeight() {
        return targetPositionHeight;
    }

    public void setTargetPositionHeight(int targetPositionHeight) {
        this.targetPositionHeight = targetPositionHeight;
    }

    @Override
    public void drawBox(InstructionBox box, Graphics g) {
        fillBox(box, g);
    }

    /**
     * getBackColor returns null in this class, so nothing is filled unless a subclass overrides
     * it; a null box returns at once.
     */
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
        // Content bounds grown by the inner margins: content at x 10, width 100, with left margin
        // 3 and right margin 4 gives x 7 and width 107.
        Rectangle rect = getSizeToContentBounds();
        rect.x = rect.x - getInnerLeftMargin();
        rect.y -= getInnerTopSpacing();
        rect.width += getInnerLeftMargin() + getInnerRightMargin();
        rect.height += getInnerTopSpacing() + getInnerBottomSpacing();
        return rect;
    }

    @Override
    public Color getBackColor() {
        return null;
    }


    /**
     * Drawn only while the target reports a drag and the instruction asks for a line border; it
     * uses the instruction's colour and width and spans this cell's bounds, one pixel less than
     * the full height.
     */
    private void drawTargetBorder(Graphics g) {
        if (getTarget() != null && getTarget().isDragging()) {
            TargetPositionChildData instructionData = (TargetPositionChildData) this.getInstruction();
            if (instructionData.getBorderType() == LINE_BORDER) {
                Border border = BorderFactory.createLineBorder(instructionData.getBorderColor(), instructionData.getBorderWidth());
                if (border != null)
                    border.paintBorder(getParentPane(), g, this.getBounds().x, this.getBounds().y, this.getBounds().width, this.getBounds().height - 1);
            }
        }
    }

    /**
     * Three placements are possible. With isOrderMatchImage false, the source is aligned
     * horizontally by the instruction and then offset by the margins. Reused targets with the flag
     * set draw at the bare start point. Any other case centres the source both ways.
     */
    private Point computeSourcePoint(BaseCell assignedSource) {
        int linewidth = assignedSource.getDrawAreaWidth();
        int availableWidth = getCellWidth();
        int drawareaheight = assignedSource.getDrawAreaHeight();
        Point pSourceStart = new Point(getPtStartPoint());
        int availableheight = getCellHeight();
        int drawalign = ((InstructionBox) getInstruction()).getHorizontalAlignmentType();
        // The vertical branch is driven by this local, which is set to TOP_ALIGN, not by the
        // instruction.
        int align = TOP_ALIGN;
        if(!isOrderMatchImage){
            if (drawalign == CENTER_ALIGN) {
                // Example: available width 200 and source width 80 gives 60 for centre alignment
                // and 120 for right alignment.
                pSourceStart.x += (availableWidth - linewidth) / 2;
            }
            if (drawalign == RIGHT_ALIGN) {
                pSourceStart.x += availableWidth - linewidth;
            }
            if (align == BOTTOM_ALIGN) {
                pSourceStart.y += availableheight - drawareaheight;
            }
            if (align == CENTER_ALIGN) {
                pSourceStart.y += (availableheight - drawareaheight) / 2;
            }
            // Margins are added only in this branch; the other two branches place the source
            // relative to the bare start point.
            pSourceStart.x += getLeftMargin(); //dx
            pSourceStart.y += getTopSpacing();
        }
        else if(getRespHandler().getIsTargetReused() && isOrderMatchImage){
            pSourceStart.x += 0; //dx
            pSourceStart.y += 0;
        }
        else{
            // Example: a 200 by 60 cell and an 80 by 20 source give offsets (60, 20).
            pSourceStart.x += (availableWidth - linewidth) / 2;
            pSourceStart.y += (availableheight - drawareaheight) / 2;
        }
        return pSourceStart;
    }

    @Override
    public void resetDrawArea() {
        // Unregisters the target added in executeInstruction and zeroes the shared maxSourceWidth,
        // which affects every cell; lastTargetId and sourcePoints keep their values.
        super.resetDrawArea();
        if (this.isSelectable() && !this.isPreselected())
            getRespHandler().removeTarget(getTargetId());
        maxSourceWidth = 0;
    }


    @Override
    public Point getTargetStartPoint(BaseCell assignedSource) {
        return computeSourcePoint(assignedSource);
    }

    @Override
    public Point getTargetDragPoint(Point pointer) {
        // Defaults to one unit width right and one unit height down from the start point; once a
        // source is attached, the source's computed position is used instead.
        Point startPoint = new Point(this.getStartPoint());
        startPoint.x += this.getUnitWidth();
        startPoint.y += this.getUnitPointHeight();
        if (getTarget() != null && getTarget().hasSourceAttached()) {
            startPoint = this.computeSourcePoint((BaseCell) getTarget().getAssignedSourceContainer());
        }
        return startPoint;
    }

    public void setIsOrderMatchImage(boolean isOrderMatchImage) {
        this.isOrderMatchImage = isOrderMatchImage;
    }

}
