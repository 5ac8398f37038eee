/*
 * Lays out code as a grid of label and non-label cells with an optional title. executeInstruction
 * walks the instruction's children: each grid row becomes a row of CodeBaseCellDisplay cells
 * through executeGridRow, a title becomes a CodeTitleDraw at half the available width, and other
 * tasks go to TableGrid. It then gives all label cells one shared width and all non-label cells
 * another, sets each cell's baseline, and synchronizes the cell dimensions. draw paints the title
 * and then each row, with drawRow shifting non-label cells right past the label column.
 * drawnObjects collects the title and cells, and getAscent reads from it.
 */
package org.synorel.iset.isetdisplayer;

import java.awt.Graphics;
import java.awt.Point;
import java.util.Iterator;
import java.util.Vector;

import javax.swing.border.Border;
import javax.swing.border.LineBorder;

import org.synorel.iset.instructionset.CodeCellData;
import org.synorel.iset.instructionset.InstructionBase;
import org.synorel.iset.instructionset.InstructionBox;

public class CodeTableDraw extends TableGrid {

    /**
     * Label cells share one width, the largest minimum width found among them; nonLabelCells works
     * the same way for the other cells.
     */
    private Vector<CodeBaseCellDisplay> labelCells;
    private ToggleChoiceDraw toggleChoice;
    private Vector<CodeBaseCellDisplay> nonLabelCells;
    /**
     * Holds the title and the cells in creation order; getAscent reads from it, and drawRow adds
     * any cell that is not yet in it.
     */
    private Vector<BoxDraw> drawnObjects;
    /**
     * Holds the alignment of the most recently read code-line cell.
     */
    private int horizontalAlignment;
    private int codeHeight;
    private int codeBaseline;

    public CodeTableDraw(int nWidth) throws DisplayException {
        super(nWidth);
        drawnObjects = new Vector<>();
        labelCells = new Vector<>();
        nonLabelCells = new Vector<>();
    }

    public CodeTableDraw(int nWidth, ToggleChoiceDraw parent) throws DisplayException {
        this(nWidth);
        toggleChoice = parent;
    }

    public void setCodeHeight(int codeHeight) {
        this.codeHeight = codeHeight;
    }

    public void setCodeBaseline(int codeBaseline) {
        this.codeBaseline = codeBaseline;
    }

    @Override
    public void draw(Graphics oGraph) {
        if (!canDraw()) {
            return;
        }
        int x = getLeftMargin() + getPtStartPoint().x;
        int y = getTopSpacing() + getPtStartPoint().y;
        LineBorder oLineBorder = null;
        if (hasBorder()) {
            switch (getGridBorderType()) {
                case LINE_BORDER:
                    oLineBorder = new LineBorder(getGridBorderColor(), getBorderWidth());
                    break;
                default:
                    break;
            }
        }
        // The title starts at the unmargined start x, while the rows start after the left margin.
        int nXPos = getPtStartPoint().x;
        if (getTitleDraw() != null) {
            getTitleDraw().setStartPoint(nXPos, y);
            getTitleDraw().draw(oGraph);
            y = y + getTitleHeight();
        }
        x = getLeftMargin() + getPtStartPoint().x;
        for (int i = 0; i < getTotalRows(); i++) {
            drawRow(i, x, y, oGraph, oLineBorder);
            // Each row moves y down by the border width plus the row height; with border 1 and row
            // heights 12 and 15 starting at y 5, the rows are drawn at 5 and 18.
            y = y + getBorderWidth() + getHeightOfRow(i);
        }
    }

    /**
     * Returns zero when there is no title.
     */
    @Override
    int getTitleHeight() {
        int height = 0;
        if (getTitleDraw() != null) {
            height = getTitleDraw().getDrawAreaHeight();
        }
        return height;
    }

    @Override
    public Point getPtStartPoint() {
        return super.getPtStartPoint();
    }

    @Override
    public void setStartPoint(Point pt) {
        super.setStartPoint(pt);
    }

    /**
     * Precondition: the instruction data must be non-null. All rows have to be read before the
     * shared widths are computed, because those widths come from every label and non-label cell.
     */
    public void executeInstruction(InstructionBase oIns) throws DisplayException {
        int y;
        int maxAscent;
        Iterator it;
        CodeBaseCellDisplay oCellDisplay;
        setInstruction(oIns);
        Vector allCells = new Vector<>();
        InstructionBase oSubIns;
        for (it = oIns.getInstructionData().iterator(); it.hasNext(); ) {
            oSubIns = (InstructionBase) it.next();
            switch (oSubIns.getInstructionTask()) {
                case PAINT_CODE_GRID_ROW: {
                    executeGridRow(oSubIns, allCells);
                    break;
                }
                case PAINT_TITLE: {
                    // The title gets half of the available width.
                    CodeTitleDraw oDraw = new CodeTitleDraw(getnAvailableWidth() / 2);
                    setTitleDraw(oDraw);
                    getTitleDraw().setParentDrawArea(this);
                    getTitleDraw().setParentPanel(getParentPane());
                    getTitleDraw().executeInstruction(oSubIns);
                    drawnObjects.add(oDraw);
                    break;
                }
                default:
                    super.executeInstruction(oSubIns);
            }
        }
        maxAscent = 0;
        y = 0;
        int nLabelCellWidth = getLargestMinCellWidth(labelCells);
        int nNonLabelCellWidth = getLargestMinCellWidth(nonLabelCells);
        // maxAscent is a running maximum, so each cell's baseline is the largest ascent among
        // itself and the earlier cells; ascents 10, 14 and 12 give baselines 10, 14 and 14. Widths
        // are in units and are multiplied by the unit width.
        for (int i = 0; i < allCells.size(); i++) {
            oCellDisplay = (CodeBaseCellDisplay) allCells.elementAt(i);
            maxAscent = Math.max(oCellDisplay.getAscent(), maxAscent);
            y = Math.max(oCellDisplay.getDescent(), y);
            oCellDisplay.setBaselineAscent(maxAscent);
            if (oCellDisplay.isLabel()) {
                oCellDisplay.setCellWidth(nLabelCellWidth * getUnitWidth());
            } else {
                oCellDisplay.setCellWidth(nNonLabelCellWidth * getUnitWidth());
            }

            oCellDisplay.setEnableAlignment(true);
        }
        nLabelCellWidth = getLargestMinCellWidth(labelCells);
        nNonLabelCellWidth = getLargestMinCellWidth(nonLabelCells);
        synchronizeCellDimensions();
    }

    /**
     * The parent area and panel are set before the instruction runs, and the cell is then recorded
     * in drawnObjects.
     */
    private void addCell(BaseCell oNewCell, InstructionBase oSubIns) throws DisplayException {
        oNewCell.setParentDrawArea(this);
        oNewCell.setParentPanel(getParentPane());
        oNewCell.executeInstruction(oSubIns);
        drawnObjects.add(oNewCell);
    }

    /**
     * The row vector is registered in getRows before it is filled, so a row with no code-line
     * children still counts as a row. Each child must be CodeCellData or the cast throws; tasks
     * other than PAINT_CODE_LINE are skipped.
     */
    public void executeGridRow(InstructionBase oIns, Vector<CodeBaseCellDisplay> allCells) throws DisplayException {
        Iterator it;
        CodeCellData cellData;
        BaseCell oNewCell;
        it = oIns.getInstructionData().iterator();
        Vector rowCells = new Vector<>();
        getRows().add(rowCells);
        for (; it.hasNext(); ) {
            cellData = (CodeCellData) it.next();
            switch (cellData.getInstructionTask()) {
                case PAINT_CODE_LINE:
                    InstructionBox oInsBox = (InstructionBox) cellData;
                    horizontalAlignment = oInsBox.getHorizontalAlignmentType();
                    // Maximum cell width is 70 units for labels and 130 for other cells; with a
                    // unit width of 8 that is 560 or 1040 pixels.
                    int maxWidth = 70;
                    if (!cellData.isLabel()) {
                        maxWidth = 130;
                    }
                    oNewCell = new CodeBaseCellDisplay(maxWidth * getUnitWidth(), cellData);
                    addCell(oNewCell, cellData);
                    if (((CodeBaseCellDisplay) oNewCell).isLabel()) {
                        labelCells.add((CodeBaseCellDisplay) oNewCell);
                    } else
                        nonLabelCells.add((CodeBaseCellDisplay) oNewCell);
                    rowCells.add(oNewCell);
                    allCells.add((CodeBaseCellDisplay) oNewCell);
                    break;
            }

        }

    }

    /**
     * Inside a toggle choice, or when the alignment is -1, the table is left aligned.
     */
    @Override
    public int getDrawAreaAlignment() {
        if (toggleChoice == null) {
            if (horizontalAlignment != -1) {
                return horizontalAlignment;
            }
            return LEFT_ALIGN;
        } else {

            return LEFT_ALIGN;
        }
    }

    @Override
    public int getWidthOfCell(int nRowIndex, int nColIndex) {
        CodeBaseCellDisplay oCell = (CodeBaseCellDisplay) getCellAt(nRowIndex, nColIndex);
        int nNoOfCols = getNoOfColumns(nRowIndex);
        int nCellWidth = 0;
        if (oCell != null) {
            nCellWidth += oCell.getDrawAreaWidth();
        }
        if (nColIndex < (nNoOfCols - 1)) {
            nCellWidth += getColumnSpacing();
        }
        return nCellWidth;
    }

    @Override
    int getLargestMinCellWidth(Vector oRow) {
        CodeBaseCellDisplay oCell;
        int nRows = oRow.size();
        int nMaxWidth = 0;
        for (int i = 0; i < nRows; i++) {
            oCell = (CodeBaseCellDisplay) oRow.get(i);
            nMaxWidth = Math.max(nMaxWidth, oCell.getMinCellWidth());

        }
        return nMaxWidth;

    }

    /**
     * Label cells are placed at the running x. Each non-label cell is moved right by the label
     * column width plus its own indent. Example: unit width 8, label width 10 units and indent 2
     * move the cell by 80 + 16 pixels.
     */
    public void drawRow(int nRowIndex, int nXPos, int nYPos, Graphics oGraph, Border ignored) {
        int nIndent;
        int x;
        int y;
        int nLabelCellWidth = 1;
        x = nXPos;
        y = nYPos;
        // Measured in units and multiplied by the unit width, since it is added to a pixel x.
        nLabelCellWidth = getLargestMinCellWidth(labelCells) * getUnitWidth();
        Cell oCell;
        CodeBaseCellDisplay oCodeCell;
        for (int i = 0; i < getNoOfColumns(nRowIndex); i++) {
            oCell = getCellAt(nRowIndex, i);
            if (oCell != null) {
                oCodeCell = (CodeBaseCellDisplay) oCell;
                nIndent = oCodeCell.getIndent();
                // Only positive indents are converted from units to pixels.
                if (nIndent > 0) {
                    nIndent *= getUnitWidth();
                }
                if (!oCodeCell.isLabel()) {
                    x = x + nLabelCellWidth + nIndent;
                }
                oCell.setStartPoint(x, y + getBorderWidth());
                // The cell is added only if it is not in the list yet, so repaints do not grow it.
                if (!drawnObjects.contains(oCodeCell)) {
                    drawnObjects.add(oCodeCell);
                }
                oCell.draw(oGraph);
            }
            // Each column also advances x by the border width.
            x += getBorderWidth();
        }
    }

    /**
     * Takes the ascent of the first drawn object that has children, then adjusts it. Example: an
     * ascent of 18, top spacing 4, codeHeight 14 and codeBaseline 3 give 18 + 4 - 14 + 2 - 3 = 7.
     * With no drawn objects the base ascent is 0.
     */
    @Override
    public int getAscent() {
        int ascent = 0;
        if (drawnObjects.size() > 0) {
            ItemDraw code = drawnObjects.get(0);
            int i = 0;
            // Finds the first drawn object that has children. If no object has children, the
            // last object in the list is used.
            while (code != null && code.getDrawObjects().size() == 0 && i + 1 < drawnObjects.size()) {
                i++;
                code = drawnObjects.get(i);
            }
            ascent = code.getAscent();
        }
        return ascent + getTopSpacing() - codeHeight + 2 - codeBaseline;
    }
}
