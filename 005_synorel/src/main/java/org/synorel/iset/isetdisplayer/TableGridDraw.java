/*
 * Builds and lays out a table grid whose response cells are drop targets for a drag-and-drop
 * response handler. For a target-list instruction, executeInstruction sizes the columns, recurses
 * into the sub-instructions and then registers the grid with the handler. Row instructions go to
 * buildRowCells, which creates target cells, header cells or whole nested grids. The class keeps
 * its own lists of target cells and nested grids beside the superclass's row, response, leading,
 * header and footer lists. syncWithTable and applyColumnWidths use these to match dimensions
 * against another grid, and resetDrawArea clears both lists and detaches the grid from the
 * handler.
 */
package org.synorel.iset.isetdisplayer;

import java.awt.Graphics;
import java.util.Iterator;
import java.util.Vector;

import org.synorel.iset.instructionset.InstructionBase;
import org.synorel.iset.instructionset.TableGridChoiceList;

/**
 * Table grid whose response cells are drag and drop targets.
 */

class TableGridDraw extends TableGridChoiceDraw {
    /**
     * Holds only TargetCell instances, which draw relies on when it casts each entry.
     */
    private Vector cells = new Vector();

    /**
     * Passed on to nested grids, and used to pick a part handler when this grid belongs to a
     * composite item.
     */
    private String compositePartId; // for composite items

    /**
     * Nested grids created for target-list entries inside rows. When this list is non-empty,
     * syncWithTable syncs these grids rather than this grid's own columns.
     */
    private Vector nestedTables = new Vector();

    private boolean dragDropEnabled = true;

    public TableGridDraw() {
        setDragDropEnabled(true);
    }

    public void setCompositePartID(String partId) {
        compositePartId = partId;
    }

    DragDropRespHandler getDragDropHandler() {
        // With a part id, a composite root handler of either type returns the handler for that
        // part. Without one, or when the root handler is neither composite type, the root handler
        // itself is cast. Either result must be a DragDropRespHandler, or the cast throws.
        if (compositePartId != null) {
            BaseRespHandler rsHandler = getRootDrawArea().getResponseHandler();
            if (rsHandler instanceof CompositeRespHandler)
                return (DragDropRespHandler) ((CompositeRespHandler) rsHandler)
                        .getPartRespHandler(compositePartId);
            else if (rsHandler instanceof CompositeCRRespHandler)
                return (DragDropRespHandler) ((CompositeCRRespHandler) rsHandler)
                        .getPartRespHandler(compositePartId);
        }
        return (DragDropRespHandler) getRootDrawArea().getResponseHandler();
    }

    /**
     * Constructor.
     *  
     */
    public TableGridDraw(int availableWidth) throws DisplayException {
        super(availableWidth);
        setDragDropEnabled(true);
    }

    /**
     * Constructor.
     * 
     * @param availableWidth
     * @param cpId
     * @exception DisplayException
     */
    public TableGridDraw(int availableWidth, String cpId)
            throws DisplayException {
        super(availableWidth);
        setDragDropEnabled(true);
        compositePartId = cpId;
    }

    /**
     * Method executeInstruction.
     * 
     * @param subIns
     * @exception DisplayException
     */
    public void executeInstruction(InstructionBase subIns)
            throws DisplayException {
        Vector subInstructions;
        switch (subIns.getInstructionTask()) {
        case PAINT_TARGET_LIST:
            // Starts from an empty target list, so a repeated instruction does not keep old cells.
            cells.removeAllElements();
            setInstruction(subIns);
            TableGridChoiceList choiceList = (TableGridChoiceList) subIns;
            setColumnGap(getHorizontalGap());
            setRowGap(getVerticalGap());
            // Each width from the instruction is truncated to whole units and raised to at least
            // 3: 1.5 becomes 1, then 3, giving 3 * unitWidth pixels. The header width sets the
            // right column, the footer width the top-right height, and the response width both the
            // left width and the left height.
            int hcw = (int) choiceList.getHeaderCellWidth();
            if (hcw < 3)
                hcw = 3;
            setRightWidth(hcw * getUnitWidth());

            hcw = (int) choiceList.getFooterCellWidth();
            if (hcw < 3)
                hcw = 3;
            setTopRightHeight(hcw * getUnitWidth());

            hcw = (int) choiceList.getResponseCellWidth();
            if (hcw < 3)
                hcw = 3;
            setLeftWidth(hcw * getUnitWidth());
            setLeftHeight(hcw * getUnitWidth());

            subInstructions = subIns.getInstructionData();
            // Sub-instructions re-enter this method, so rows reach buildRowCells and other tasks
            // go to the superclass.
            for (Iterator insIter = subInstructions.iterator(); insIter
                    .hasNext();) {
                InstructionBase eachIns = (InstructionBase) insIter.next();
                executeInstruction(eachIns);
            }
            // The grid is registered only after all rows are built, so the handler receives the
            // complete target list.
            if (isDragDropEnabled()) {
                getDragDropHandler().initTargetListDraw(this);
            }
            break;

        case PAINT_GRID_CHOICE_ROW:
            buildRowCells(subIns, compositePartId);
            break;
        default:
            super.executeInstruction(subIns);
        }
    }

    /**
     * Method applyColumnWidths.
     * 
     * @param cw
     * @exception DisplayException
     */
    void applyColumnWidths(int cw) throws DisplayException {
        setLeftWidth(cw);
        applyHeaderWidth(cw);
        applyResponseFooterWidth(cw);

        // Heights are read only after the new column width has been applied to the header and
        // response-footer cells.
        setTopHeight(getHeaderResponseHeight());
        setBottomHeight(getHeaderRowHeight());
        applyHeaderHeight(getBottomHeight());

        setFooterHeight(getFooterRowHeight());

        applyFooterHeight(getFooterHeight());

        applyHeaderResponseHeight(getTopHeight());

    }

    /*
     * (non-Javadoc)
     * 
     * @see org.synorel.iset.isetdisplayer.TableGridChoiceDraw#resetDrawArea()
     */
    public void resetDrawArea() {
        cells.removeAllElements();
        nestedTables.removeAllElements();
        // Detaches the handler from this grid and resets its scroll index before the superclass
        // clears the rest.
        if (isDragDropEnabled()) {
            getDragDropHandler().setTargetListDraw(null);
            getDragDropHandler().setScrollIndex(0);
        }
        super.resetDrawArea();
    }

    /*
     * (non-Javadoc)
     * 
     * @see org.synorel.iset.isetdisplayer.ItemDraw#draw(java.awt.Graphics)
     */
    public void draw(Graphics g) {
        super.draw(g);
        if (canDraw()) {
            Vector selectedVector = new Vector();
            // Target cells are outlined first. Preselected ones are outlined again so their
            // borders are painted last, over their neighbours. Leading, header and footer cells
            // follow.
            drawCellBorders(cells, g);
            for (int i = 0; i < cells.size(); i++) {
                TargetCell cell = (TargetCell) cells.get(i);
                if (cell.isPreselected())
                    selectedVector.add(cell);
            }
            drawCellBorders(selectedVector, g);
            drawCellBorders(getLeadingCells(), g);
            drawCellBorders(getHeaderCells(), g);
            drawCellBorders(getFooterCells(), g);
        }
    }

    public void buildRowCells(InstructionBase rowIns, String cpId)
            throws DisplayException {

        Iterator dataIter = rowIns.getInstructionData().iterator();
        Vector rowResponseCells = new Vector();
        // The new row vectors are registered before they are filled, so the superclass lists
        // include the row even when it has no recognised entries.
        getResponseCells().add(rowResponseCells);
        Vector rowCells = new Vector();
        getRowList().add(rowCells);

        InstructionBase eachIns;
        ItemDraw cell = null;
        while (dataIter.hasNext()) {
            eachIns = (InstructionBase) dataIter.next();
            switch (eachIns.getInstructionTask()) {
            case PAINT_TARGET_LIST:
                // A nested grid is created at the current left width and takes this grid's
                // composite part id. Its own executeInstruction also registers it with the
                // handler, since its constructor enables drag and drop.
                cell = new TableGridDraw(getLeftWidth());

                cell.setParentDrawArea(this);
                cell.setParentPanel(getParentPane());
                ((TableGridDraw) cell).setCompositePartID(compositePartId);
                cell.executeInstruction(eachIns);
                rowResponseCells.add(cell);
                rowCells.add(cell);
                nestedTables.add(cell);
                break;

            case PAINT_TARGET:
                // Target cells get margins of 1 on every side and top alignment. They count as
                // response cells, row cells and drop targets.
                cell = new TargetCell(getLeftWidth(), cpId);
                ((BaseCell) cell).setMargins(1f, 1f, 1f, 1f);
                ((BaseCell) cell).setVertAlignment(TOP_ALIGN);
                cell.setParentDrawArea(this);
                cell.setParentPanel(getParentPane());
                cell.executeInstruction(eachIns);
                rowResponseCells.add(cell);
                rowCells.add(cell);
                cells.add(cell);
                break;

            case PAINT_HEADER_CELL:
                // Header cells use the right width and go to the leading cells and the row, not to
                // the response cells.
                cell = new BaseCell(getRightWidth());
                ((BaseCell) cell).setMargins(1f, 1f, 1f, 1f);

                cell.setParentDrawArea(this);
                cell.setParentPanel(getParentPane());
                cell.executeInstruction(eachIns);

                getLeadingCells().add(cell);
                rowCells.add(cell);
                break;
            // Other tasks in a row are ignored.
            default:
            }
        }
    }

    /**
     * Method syncWithTable.
     * 
     * @param tb
     * @exception DisplayException
     */
    public void syncWithTable(TableGridChoiceDraw tb) throws DisplayException {
        // Dimensions only grow. An own left width of 60 against tb's 80 becomes 80 and the columns
        // are re-applied at 80, while 90 would stay 90. The same rule holds for the top height.
        if (nestedTables.isEmpty()) {
            synchronizeCellDimensions();

            if (this.getLeftWidth() < tb.getLeftWidth()) {

                setLeftWidth(tb.getLeftWidth());
                setLeftHeight(tb.getLeftWidth());
                applyColumnWidths(getLeftWidth());
            }
            if (this.getTopHeight() < tb.getTopHeight()) {
                setTopHeight(tb.getTopHeight());
                setBottomWidth(tb.getBottomWidth());

                applyHeaderResponseHeight(getTopHeight());
            }
        } else {
            // With nested grids, each one is synced and grown against tb instead. This grid then
            // realigns its own cell widths and heights around them; with variable row heights,
            // only header cell heights are synced.
            for (int i = 0; i < nestedTables.size(); i++) {
                TableGridDraw table = (TableGridDraw) nestedTables.elementAt(i);
                table.synchronizeCellDimensions();
                if (table.getLeftWidth() < tb.getLeftWidth()) {
                    table.setLeftWidth(tb.getLeftWidth());
                    table.setLeftHeight(tb.getLeftHeight());
                    table.applyColumnWidths(table.getLeftWidth());
                }

                if (table.getTopHeight() < tb.getTopHeight()) {
                    table.setTopHeight(tb.getTopHeight());
                    table.setBottomWidth(tb.getBottomWidth());

                    table.applyHeaderResponseHeight(table.getTopHeight());
                }
            }

            synchronizeCellWidths();

            if (isVariableRowHeight())
                synchHeaderCellHeights();
            else
                sychronizeCellHeights();

        }
    }

    boolean isDragDropEnabled() {
        return dragDropEnabled;
    }

    void setDragDropEnabled(boolean b) {
        dragDropEnabled = b;
    }

}
