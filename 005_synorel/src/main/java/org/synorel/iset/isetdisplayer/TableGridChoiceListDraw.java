/*
 * Draws a grid of choice cells and connects it to a grid response handler. executeInstruction
 * sizes the columns from the table instruction and builds each row through executeGridChoiceRow.
 * It then gives the response-cell table and the exclusivity mode to the handler, and registers a
 * mouse listener on the parent pane and this object as a set-response listener. A click becomes a
 * {row, column} pair sent to the handler. The handler's set notification comes back through
 * responseChanged, which redraws the cells. resetDrawArea removes both registrations.
 */
package org.synorel.iset.isetdisplayer;

import java.awt.Color;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.util.Iterator;
import java.util.Vector;

import org.synorel.iset.common.GenericItemResponse;
import org.synorel.iset.common.ItemResponse;
import org.synorel.iset.instructionset.GridChoiceCell;
import org.synorel.iset.instructionset.InstructionBase;
import org.synorel.iset.instructionset.InstructionBox;
import org.synorel.iset.instructionset.ParagraphData;
import org.synorel.iset.instructionset.TableGridChoiceList;

public class TableGridChoiceListDraw extends TableGridChoiceDraw implements ResponseChangeListener {

    private BaseRespHandler respHandler;
    /**
     * One listener instance is kept so that resetDrawArea removes exactly the object that
     * executeInstruction added to the parent pane.
     */
    private CellClickListener cellListener = new CellClickListener();
    private TableGridChoiceList tablist;
    /**
     * Overwritten by every grid choice cell in the rows, so the last cell built decides it. When
     * it is true, hasBorder reports no border whatever the table says.
     */
    private boolean oval;		
    /**
     * When non-null, clicks go to the root draw area's response handler with this ID, and
     * composite handlers register and unregister this object under the same ID.
     */
    private String compositePartID;	

    public TableGridChoiceListDraw(int assignedWidth) throws DisplayException {
        super(assignedWidth);
    }

    public void resetDrawArea() {
        getParentPane().removeMouseListener(cellListener);
        if (respHandler != null) {
            // Composite handlers keep listeners per part ID, so removal passes the same ID used at
            // registration in executeInstruction.
            if (respHandler instanceof CompositeRespHandler || respHandler instanceof CompositeCRRespHandler)
                respHandler.removeSetResponseListener(this, this.compositePartID);
            else
                respHandler.removeSetResponseListener(this);
        }
        super.resetDrawArea();
    }

    public void setRespHandler(BaseRespHandler h) {
        respHandler = h;
    }

    /**
     * Clears every cell first and then turns on only the cells whose id, as a string, is in the
     * response. For example, a response holding "12" leaves only the cell with id 12 selected. It
     * repaints once after the full pass.
     */
    public void responseChanged(ItemResponse response)
    {
        int nRows = getResponseCells().size();
        for (int rowIndex = 0; rowIndex < nRows; rowIndex++) {
            Vector row = (Vector)getResponseCells().get(rowIndex);
            int nCols = row.size();
            for (int colIndex = 0; colIndex < nCols; colIndex++) {
                GridCell cell = (GridCell)row.get(colIndex);
                int id = cell.getId();
                cell.setState(false);
                if (((GenericItemResponse)response).isResponseExists(String.valueOf(id)))
                    cell.setState(true);
            }
        }
        getParentPane().repaint();

    }

    /**
     * Scans every response cell and does not stop at the first hit. Only cells that allow a state
     * change and contain the press point report their indices, which are the same positions the
     * handler indexes through setGrids.
     */
    class CellClickListener extends MouseAdapter
    {
        public void mousePressed(MouseEvent e) {
            if (respHandler == null) return;
            int nRows = getResponseCells().size();
            for (int rowIndex = 0; rowIndex < nRows; rowIndex++) {
                Vector row = (Vector)getResponseCells().get(rowIndex);
                int nCols = row.size();
                for (int colIndex = 0; colIndex < nCols; colIndex++) {
                    GridCell cell = (GridCell)row.get(colIndex);
                    if (cell.canChangeState() && cell.containsPoint(e.getPoint())) {
                        if (compositePartID != null)	
                        {
                            // In composite mode the click bypasses this object's handler and goes
                            // to the root handler, with the part ID and flags 0.
                            getRootDrawArea().getResponseHandler().userResponseChanged(new int[] {rowIndex, colIndex}, compositePartID, 0);	
                        }
                        else
                            respHandler.userResponseChanged(new int[] {rowIndex, colIndex});
                    }
                }
            }
        }
    }

    public void executeInstruction(InstructionBase inst) throws DisplayException
    {
        switch (inst.getInstructionTask()) {
            case PAINT_TABLE_GRID_CHOICE_LIST:
                setInstruction(inst);
                tablist = (TableGridChoiceList)inst;
                // Widths are given in units and raised to at least 3. For example, a header width
                // of 2 becomes 3 * getUnitWidth(). Header cells later use the right width and
                // response cells the left width.
                int hw = (int)tablist.getHeaderCellWidth();
                if (hw < 3) hw = 3;
                setRightWidth(hw * getUnitWidth());	
                int cw = (int)tablist.getResponseCellWidth();
                if (cw < 3) cw = 3;
                setLeftWidth(cw * getUnitWidth());	

                setColumnGap(getHorizontalGap());
                setRowGap(getVerticalGap());
                // Each child is a row instruction and goes back through executeInstruction,
                // reaching the PAINT_GRID_CHOICE_ROW case.
                Vector gridRows = inst.getInstructionData();
                Iterator it0 = gridRows.iterator();
                while (it0.hasNext()) {
                    InstructionBase gridRow = (InstructionBase)it0.next();
                    executeInstruction(gridRow);
                }
                // The casts require any handler set here to be a TableGridResponseHandler. The
                // base font is applied only when a handler exists.
                if (respHandler != null) {

                    ((TableGridResponseHandler)respHandler).setGrids(getResponseCells());
                    ((TableGridResponseHandler)respHandler).setExclusivity(tablist.getExclusivity());
                    GridCell.setBaseFont(tablist.getFont());
                }
                // Runs only after all rows exist, so every cell is sized together, and before the
                // double borders are applied.
                synchronizeCellDimensions();
                getParentPane().addMouseListener(cellListener);
                if (respHandler != null)
                {
                    if (respHandler instanceof CompositeRespHandler || respHandler instanceof CompositeCRRespHandler)
                        respHandler.addSetResponseListener(this, this.compositePartID);	
                    else
                        respHandler.addSetResponseListener(this);
                }
                applyDoubleBorders();
                break;

            case PAINT_GRID_CHOICE_ROW:
                executeGridChoiceRow(inst);
                break;

            default:
                super.executeInstruction(inst);
                break;
        }
    }

    private void applyDoubleBorders()
    {
        // Works only for a bordered, non-oval table with double borders. nAcross is leading cells
        // divided by response rows, e.g. 6 over 3 gives 2. For three headers with nAcross 1, not
        // bottom and not left, the flags come out as 10, 8 and 9.
        if (!hasBorder() || !tablist.hasDoubleBorder()) return;
        Vector headerCells = getHeaderCells();
        int nAcross = getLeadingCells().size() / getNoOfRespRows();
        for (int i = 0; i < headerCells.size(); i++)
        {
            BaseCell cell = (BaseCell)headerCells.elementAt(i);
            int kind = 0;
            // edge flags handed to setDoubleBorders
            int border = tablist.isBottom() ? 4 : 8;
            if (i == 0 && tablist.isLeft()) border |= 2;
            if (i < nAcross) border |= 2;
            if (i == headerCells.size() - 1 && !tablist.isLeft()) border |= 1;
            cell.setDoubleBorders(tablist, border);
        }
        Vector rows = getLeadingCells();
        for (int i = 0; i < rows.size(); i++)
        {
            BaseCell cell = (BaseCell)rows.elementAt(i);
            // Every leading cell gets flag 2 when the table is left-sided, otherwise flag 1.
            cell.setDoubleBorders(tablist, tablist.isLeft() ? 2 : 1);
        }
    }

    /**
     * Appends a new response row and a parallel row-data vector before reading any slots, so even
     * an empty row takes an index. Header cells go only into the leading cells and the row data.
     * Choice, cell-data and list cells go into both the response row and the row data, so a
     * click's column index counts only non-header cells.
     */
    public void executeGridChoiceRow(InstructionBase inst) throws DisplayException
    {

        Iterator it = inst.getInstructionData().iterator();
        Vector row = new Vector();
        getResponseCells().add(row);
        Vector rowData = new Vector();
        getRowList().add(rowData);
        BaseCell response = null;
        BaseCell leader = null;
        while (it.hasNext())
        {
            InstructionBase slot = (InstructionBase)it.next();
            switch (slot.getInstructionTask()) {
                case PAINT_HEADER_CELL:
                    leader = new BaseCell(getRightWidth());
                    leader.setAvailableMinimum(true);
                    // An alignment type of 0 falls back to TOP_ALIGN; any other value is used as
                    // given.
                    if (((ParagraphData)slot).getVerticalAlignmentType() == 0)
                    {
                        leader.setVertAlignment(TOP_ALIGN);
                    }
                    else
                    {
                        leader.setVertAlignment(((ParagraphData)slot).getVerticalAlignmentType());
                    }
                    leader.setMargins(1, 1, 1, 1);	
                    initCell(leader, slot);	
                    getLeadingCells().add(leader);
                    rowData.add(leader);
                    break;

                case PAINT_GRID_CHOICE_CELL:
                    oval = ((GridChoiceCell)(Object)slot).isOval();
                    response = new GridCell(getLeftWidth());
                    initCell(response, slot);
                    row.add(response);
                    rowData.add(response);
                    break;
                case PAINT_CELL_DATA:
                case PAINT_LIST_CELL:	
                {
                    BaseCell comptCell = new BaseCell(getLeftWidth());
                    comptCell.setEnableAlignment(false);
                    initCell(comptCell, slot);
                    rowData.add(comptCell);
                    row.add(comptCell);
                    break;
                }
                default:
                    break;
            }
        }

        // baseline alignment: every cell of the row gets the row's largest ascent and descent
        if (((InstructionBox)inst).getVerticalAlignmentType() == BASELINE_ALIGN)
        {
            // For example, ascents 10 and 14 with descents 3 and 5 give every cell in the row
            // ascent 14 and descent 5.
            int maxAscent = 0;
            int maxDescent = 0;
            for (int i = 0; i < rowData.size(); i++)
            {
                BaseCell cell = (BaseCell)rowData.elementAt(i);
                maxAscent = Math.max(cell.getAscent(), maxAscent);
                maxDescent = Math.max(cell.getDescent(), maxDescent);
            }

            for (int i = 0; i < rowData.size(); i++)
            {
                BaseCell cell = (BaseCell)rowData.elementAt(i);
                cell.setBaselineAscent(maxAscent);
                cell.setBaselineDescent(maxDescent);
                cell.setVertAlignment(BASELINE_ALIGN);
            }
        }
    }

    private void initCell(BaseCell cell, InstructionBase instruction) throws DisplayException
    {
        // Parent links are attached before the cell executes its instruction.
        cell.setParentDrawArea(this);
        cell.setParentPanel(getParentPane());
        cell.executeInstruction(instruction);
    }

    /**
     * Oval grids never report a border, so getBorderWidth also returns 0 for them.
     */
    public boolean hasBorder()
    {
        boolean result = false;
        if (!oval)
            result = tablist.hasBorder();
        return result;
    }

    public int getBorderWidth()
    {
        int result = 0;
        if (hasBorder()) result = tablist.getBorderWidth();
        return result;
    }

    /**
     * Reads tablist, so it is valid only after a PAINT_TABLE_GRID_CHOICE_LIST instruction has been
     * executed.
     */
    int getGridBorderType()
    {
        return tablist.getBorderType();
    }

    Color getGridBorderColor() {
        return tablist.getBorderColor();
    }


    public void setCompositePartID(String partID)
    {
        this.compositePartID = partID;
    }
}
