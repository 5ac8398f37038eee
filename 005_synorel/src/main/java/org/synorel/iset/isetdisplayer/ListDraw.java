/*
 * Builds a list as a table grid and lays it out. executeInstruction stores the ListData, sets the
 * column gap and row spacing, then runs the sub-instructions. A grid choice row becomes a row
 * holding an optional bullet and a content cell, and a labeled paragraph becomes a row holding a
 * label cell. Titles, code blocks and code tables are appended as draw objects. After that, label
 * cells get one shared indent, each column is widened to its widest cell, and unless the list
 * allows variable cell height every draw object gets the same baseline ascent and descent. The
 * cells and labels vectors back the focus lookups, and resetDrawArea clears them.
 */
package org.synorel.iset.isetdisplayer;

import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.Point;
import java.util.Iterator;
import java.util.Vector;

import org.synorel.iset.instructionset.InstructionBase;
import org.synorel.iset.instructionset.InstructionBox;
import org.synorel.iset.instructionset.InstructionBoxBase;
import org.synorel.iset.instructionset.ListData;

/**
 * List draw class.
 *
 */
public class ListDraw extends TableGrid {

    /**
     * Row count of ListDraw.
     */
    private int rowCount;

    /**
     * Vector holding instances of Cell.
     */
    private Vector<BaseCell> cells;

    /**
     * Vector holding instances of AxisLabelCell.
     */
    private Vector<AxisLabelCell> labels;

    /**
     * Flag holding list border details.
     */
    private boolean listBorder = false;

    /**
     * Floating number for getting the the paragraph indentation.
     */
    private float hangingIndent;

    /**
     * Total baseline of the list required for draw.
     */
    private int listBaseLine;

    /**
     * Actual size of list.
     */
    private int listHeight;

    /**
     * Constructs a List instance.
     *
     * @param availableWidth The available width for the list
     * @throws DisplayException handles the exception
     */
    public ListDraw(int availableWidth) throws DisplayException {
        super(availableWidth);
    }

    /**
     * To check whether this point is inside the bounds.
     *
     * @param point The point to check for inside
     * @return status of point set
     */
    public boolean containsPointInsideData(Point point) {
        return getBounds().contains(point);
    }

    /**
     * Set the List height.
     *
     * @param height The height for the list
     */
    public void setListHeight(int height) {
        listHeight = height;
    }

    /**
     * Calculate the ascent.
     *
     * @return The ascent value
     */
    public int getAscent() {
        int i = 0;
        if (labels != null) {
            i = super.getAscent() - listHeight - listBaseLine;
        } else {
            i = -listBaseLine;
        }
        return i;
    }

    /**
     * Setter method for listBaseLine.
     *
     * @param listBaseLine List base line
     */
    public void setListBaseLine(int listBaseLine) {
        this.listBaseLine = listBaseLine;
    }

    /**
     * Getter method for listbaseline.
     *
     * @return List base line
     */
    public int getListBaseLine() {
        return listBaseLine;
    }

    /**
     * Returns the border space.
     *
     * @return Border space
     */
    public int getBorderSpace() {
        return 0;
    }

    /**
     * Reset the draw area in ListDraw.
     */
    public void resetDrawArea() {
        super.resetDrawArea();
        // Restarting rowCount at zero makes the next build number its bullets from 1 again,
        // because the counter is bumped before each bullet is made.
        rowCount = 0;

        // Nulling the vectors, and not only emptying them, matters: executeInstruction and
        // getAscent test labels for null, and the focus methods pick cells over labels by null
        // checks.
        if (cells != null) {
            cells.removeAllElements();
            cells = null;
        }

        if (labels != null) {
            labels.removeAllElements();
            labels = null;
        }
    }

    /**
     * To process sub instructions.
     *
     * @param instbase InstructionBase class reference as a parameter
     * @throws DisplayException handles the exception
     */
    public void executeSubInstruction(InstructionBase instbase)
            throws DisplayException {

        // Any task not listed below is ignored.
        switch (instbase.getInstructionTask()) {
            case PAINT_GRID_CHOICE_ROW:
                // The counter rises before createBullet reads it, so the first grid row is item 1.
                rowCount++;
                createRow();
                executeGridChoiceRow(instbase);
                break;
            case PAINT_TITLE:
                // The title is given half the available width, not the width less margins.
                TitleDraw title = new TitleDraw(getnAvailableWidth() / 2);
                title.setParentDrawArea(this);
                title.setParentPanel(getParentPane());
                title.executeInstruction(instbase);
                getDrawObjects().add(title);
                break;
            case PAINT_LABELED_PARAGRAPH:
                ListData listdata = (ListData) getInstruction();
                // The raw hanging indent is kept here so that layoutLabels can later add it,
                // scaled by getLabeLListHangingIndent, to each label's spacing.
                hangingIndent = listdata.getHangingIndent();
                createRow();
                // The label cell is built at the content width. Its indent is only provisional,
                // because layoutLabels sets the final indent once all labels are known and runs
                // the cell's instruction again.
                AxisLabelCell listcell = new AxisLabelCell(
                        getnAvailableWidth()
                        - getLeftMargin()
                        - getRightMargin());
                listcell.setParentDrawArea(this);
                listcell.setParentPanel(getParentPane());
                listcell.setupLabel(instbase,
                        listdata.getPunctuationString(),
                        listdata.getLabelPunctuationFont());
                addToLastRow(listcell);
                // The vector is created lazily, so a non-null labels field means at least one
                // labeled paragraph was seen.
                if (labels == null) {
                    labels = new Vector<AxisLabelCell>();
                }
                labels.addElement(listcell);
                break;
            case PAINT_CODE:
                CodeDraw code = new CodeDraw(
                        getnAvailableWidth()
                        - getLeftMargin()
                        - getRightMargin());
                code.setParentDrawArea(this);
                code.setParentPane(getParentPane());
                code.executeInstruction(instbase);
                getDrawObjects().add(code);
                break;
                // A code table becomes a free draw object and is not placed in a grid row.
                case PAINT_TABLE_CODE:
                CodeTableDraw codeTable = new CodeTableDraw(
                                getnAvailableWidth() -
                                getLeftMargin() -
                                getRightMargin());
                codeTable.setParentDrawArea(this);
                codeTable.setParentPane(getParentPane());
                codeTable.executeInstruction(instbase);
                getDrawObjects().add(codeTable);
                break;
            default:
                break;
        }
    }

    /**
     * To process instructions.
     *
     * @param instbase InstructionBase class reference as a parameter
     * @throws DisplayException Throws DisplayException
     */
    public void executeInstruction(InstructionBase instbase)
            throws DisplayException {
        // The instruction must be stored first, because computeLineSpacing and the later helpers
        // all read it back through getInstruction.
        setInstruction(instbase);
        ListData listdata = (ListData) instbase;
        // The point gap is given in units and becomes pixels through the unit width.
        setColumnGap(listdata.getPointGap() * getUnitWidth());
        setRowSpacing(computeLineSpacing());
        executeSubInstructions(instbase.getInstructionData());
        // Labels can only be laid out here, after every sub-instruction has run, because the
        // shared indent depends on the widths of all labels.
        if (labels != null) {
            layoutLabels();
        }
        // Widths are equalized before the baseline and height passes, because the cells' ascents
        // and heights can depend on their final width.
        synchronizeCellWidths();
        // In fixed-height mode, a first pass finds the largest ascent and descent over all draw
        // objects and a second pass gives those values to each of them. For example, ascents 10
        // and 14 with descents 4 and 3 leave every cell at 14 over 4, aligned on the baseline.
        if (!listdata.isVariableCellHeight()) {
            Vector vec = getDrawObjects();
            int cellOfAscent = 0;
            int cellOfDescent = 0;

            for (int i = 0; i < vec.size(); i++) {
                BaselineCell cell = (BaselineCell) vec.elementAt(i);
                cellOfAscent = Math.max(cellOfAscent, cell.getAscent());
                cellOfDescent = Math.max(cellOfDescent, cell.getDescent());
            }

            for (int j = 0; j < vec.size(); j++) {
                BaselineCell cell = (BaselineCell) vec.elementAt(j);
                cell.setBaselineAscent(cellOfAscent);
                cell.setBaselineDescent(cellOfDescent);
                cell.setVertAlignment(BASELINE_ALIGN);
            }
        }
        // Heights are synchronized last, once the shared baseline values are in place.
        sychronizeCellHeights();
    }

    public boolean hasFocusData() {
        Vector v = null;

        // When list cells exist, only they are searched and label cells are never consulted.
        if (cells != null) {
            v = cells;
        } else if (labels != null) {
            v = labels;
        }

        if (v != null) {
            for (Object c : v) {
                if (((BoxDraw) c).hasFocusData()) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * The offset is top spacing plus the heights of all cells before the first one holding focus
     * data, plus that cell's own offset. For example, top spacing 4, heights 20 and 30, and a
     * third cell with offset 5 give 59. With no focus cell, the sum of all heights is returned.
     */
    public int getFocusDataOffset() {
        int calculatedHeight = getTopSpacing();

        Vector v = null;

        if (cells != null) {
            v = cells;
        } else if (labels != null) {
            v = labels;
        }

        if (v != null) {
            for (Object c : v) {
                if (((BoxDraw) c).hasFocusData()) {
                    return (calculatedHeight + ((BoxDraw) c).getFocusDataOffset());
                }
                calculatedHeight += ((BoxDraw) c).getDrawAreaHeight();
            }
            return calculatedHeight;
        }
        return calculatedHeight;
    }

    /**
     * Method getter for the minimum length name.
     *
     * @return minimum length name
     */
    private int minLongNameWidth() {
        // The width is the minimum long-name count times the widest advance of the list font in
        // italic. For example, a count of 3 and an advance of 12 give 36 pixels.
        FontMetrics fmFont;
        InstructionBoxBase box = (InstructionBoxBase) getInstruction();
        Font fontData = box.getFont();
        fontData = fontData.deriveFont(Font.ITALIC);
        fmFont = getParentPane().getFontMetrics(fontData);
        return ((ListData) getInstruction()).getMinLongName()
                * fmFont.getMaxAdvance();
    }

    /**
     * Method getter for the minimum spacing width.
     *
     * @return minimum spacing width
     */
    private int minSpacingWidth() {
        // Measured the same way as minLongNameWidth, but using the minimum spacing count.
        FontMetrics fmFont;
        InstructionBoxBase box = (InstructionBoxBase) getInstruction();
        Font fontData = box.getFont();
        fontData = fontData.deriveFont(Font.ITALIC);
        fmFont = getParentPane().getFontMetrics(fontData);
        return ((ListData) getInstruction()).getMinSpacing()
                * fmFont.getMaxAdvance();
    }

    /**
     * Boolean value for narrow labels.
     *
     * @return true if it has narrow labels
     */
    private boolean hasNarrowLabels() {
        int minLongNameWidth = minLongNameWidth();

        for (int i = 0; i < labels.size(); i++) {
            AxisLabelCell axisCell = labels.elementAt(i);
            // Zero-width labels are skipped; only a label with a non-zero width below the
            // long-name width counts as narrow.
            if ((axisCell.getLabelWidth() != 0)
                    && (axisCell.getLabelWidth() < minLongNameWidth)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Method for the maximum width of the Narrow label.
     *
     * @return maximum narrow label width
     */
    private int maxNarrowLabelWidth() {
        int maxWidth = 0;

        int minNameWidth = minLongNameWidth();

        for (int i = 0; i < labels.size(); i++) {
            AxisLabelCell axisCell = labels.elementAt(i);
            if ((axisCell.getLabelWidth() != 0)
                    && (axisCell.getLabelWidth() < minNameWidth)) {
                maxWidth = Math.max(maxWidth,
                        axisCell.getLabelWidth());
            }
        }
        return maxWidth;
    }

    /**
     * Computing for the label indent.
     *
     * @return minimum label indent
     */
    private int computeLabelIndent() {
        // The indent defaults to the minimum spacing width and is replaced by the widest narrow
        // label when there is one. For example, with a long-name width of 36 and label widths 0,
        // 20 and 50, only 20 is narrow, so the indent is 20.
        int labelIndent = minSpacingWidth();
        int maxNarrowWidth = maxNarrowLabelWidth();

        if (hasNarrowLabels()) {
            labelIndent = maxNarrowWidth;
        }
        return labelIndent;
    }

    /**
     * Method to layout the labels.
     *
     * @throws DisplayException throws and handles the exception
     */
    void layoutLabels() throws DisplayException {
        int labelIndent = computeLabelIndent();

        for (int i = 0; i < labels.size(); i++) {
            AxisLabelCell axisCell = labels.elementAt(i);
            // Every label gets the same first-line indent, and its spacing adds the list's hanging
            // indent. Re-executing the instruction then lays the cell out again with these values.
            axisCell.setFirstLineIndent(labelIndent);
            axisCell.setSpacing(
                    labelIndent + getLabeLListHangingIndent());
            axisCell.executeInstruction(axisCell.getInstruction());
        }
    }

    /**
     * Getter method for the list border marker.
     *
     * @return Boolean value for the List border
     */
    public boolean hasListBorder() {
        // The flag is read again from the instruction on each call, so the field always mirrors
        // the current ListData.
        listBorder = ((ListData) getInstruction()).hasBorder();
        return listBorder;
    }

    /**
     * Method to synchronize the cell widths.
     *
     * @throws DisplayException throws and handles the exception
     */
    public void synchronizeCellWidths()
            throws DisplayException {
        // These locals hide the rowCount field; they hold the grid's current size, not the bullet
        // counter.
        int rowCount = getTotalRows();
        int colCount = getTotalColumns();

        ListData listdata = (ListData) getInstruction();

        for (int col = 0; col < colCount; col++) {

            int maxWidth = 0;

            // A minimum of -1 means none. Otherwise the minimum in units becomes a pixel floor,
            // the widest cell minimum in the column can raise it, and every cell in the column
            // gets the result. For example, 10 units at 8 pixels gives 80, and cells needing 60
            // and 95 all become 95 wide.
            if (listdata.getMinimumCellWidth(col) != -1) {
                maxWidth = (int) (listdata.getMinimumCellWidth(col) * getUnitWidth());
            }

            for (int row = 0; row < rowCount; row++) {
                Cell cell = getCellAt(row, col);
                if (cell != null) {
                    maxWidth = Math.max(cell.getMinCellWidth(), maxWidth);
                }
            }

            for (int row = 0; row < rowCount; row++) {
                Cell cell = getCellAt(row, col);
                if (cell != null) {
                    cell.setCellWidth(maxWidth);
                }
            }
        }

    }

    /**
     * Method to compute line gap.
     *
     * @return int which is the line gap
     */
    int computeLineSpacing() {

        ListData listdata = (ListData) getInstruction();
        int lineGap = 0;

        float gap = listdata.getLineSpacing();

        // -1 is passed through unchanged, 0 becomes a fixed 2 pixels, and any other value is
        // scaled by the unit line height. For example, 1.5 times 12 gives 18.
        if (gap == -1) {
            lineGap = -1;
        } else if (gap == 0) {
            lineGap = 2;
        } else {
            lineGap = (int) (gap * getUnitLineHeight());
        }
        return lineGap;
    }

    /**
     * Method to compute the Horizontalcellgap.
     *
     * @return Horizontal cell gap
     */
    int computeHorizontalCellGap() {

        ListData listdata = (ListData) getInstruction();
        int hgap = 0;

        float gap = listdata.getHorizontalCellGap();

        // Follows the same rules as computeLineSpacing, but scales by the unit width.
        if (gap == -1) {
            hgap = -1;
        } else if (gap == 0) {
            hgap = 2;
        } else {
            hgap = (int) (gap * getUnitWidth());
        }

        return hgap;
    }

    /**
     * Method to Draw in Graphics.
     *
     * @param g Graphics class reference as a parameter
     */
    public void draw(Graphics g) {
        // The grid draws first, so the border is painted over the cells.
        super.draw(g);
        if (canDraw()) {
            if (hasListBorder()) {
                drawBorder((InstructionBox) getInstruction(), g);
            }
        }
    }

    /**
     * This method is used to execute the GridChoice Row.
     * @param instbase this classes type is InstructionBase
     * @throws DisplayException throws an exception
     */
    public void executeGridChoiceRow(InstructionBase instbase)
            throws DisplayException {

        // The remaining width shrinks by each cell's drawn width, so a column without a minimum
        // width takes whatever is left in the row.
        Iterator citer = instbase.getInstructionData().iterator();
        ListData listdata = (ListData) getInstruction();
        BulletShapeCell bullet = null;

        int availableWidth = (getnAvailableWidth() - getLeftMargin() - getRightMargin());
        int colIndex = 0;
        float widthCell = 0;

        while (citer.hasNext()) {
            InstructionBase column = (InstructionBase) citer.next();
            switch (column.getInstructionTask()) {
                case PAINT_CELL_DATA:
                    widthCell = listdata.getMinimumCellWidth(colIndex);
                    this.setColumnSpacing(computeHorizontalCellGap());
                    // For example, with 400 pixels left, no minimum and a gap of 2, the cell is
                    // built 398 wide.
                    int width = widthCell == -1
                            ? availableWidth
                            : (int) (widthCell * getUnitWidth());
                    width -= computeHorizontalCellGap();
                    BaseCell cell = new BaseCell(width);
                    cell.setEnableAlignment(false);
                    cell.setParentDrawArea(this);
                    cell.setParentPanel(getParentPane());
                    cell.executeInstruction(column);
                    addToLastRow(cell);
                    availableWidth = availableWidth - cell.getDrawAreaWidth();
                    colIndex++;
                    break;
                // Assume it is group of composite cells
                case PAINT_LIST_CELL:
                    widthCell = listdata.getMinimumCellWidth(colIndex);
                    // Leading is scaled by the unit line height, and the hanging indent by the
                    // unit width.
                    int lineLeading = (int) (listdata.
                            getLineLeadingSpacing() * getUnitLineHeight());
                    int hangingIndent = (int) (listdata.
                            getHangingIndent() * getUnitWidth());
                    int cellWidth = widthCell == -1
                            ? availableWidth
                            : (int) (widthCell * getUnitWidth());
                    // When there is a bullet, it goes into the row before the content cell, and
                    // the content cell gives up the bullet's width plus the column spacing.
                    bullet = createBullet(listdata, rowCount);
                    if (bullet != null) {
                        addToLastRow(bullet);
                        cellWidth = cellWidth - bullet.getMaxCellWidth() - getColumnSpacing();
                    }
                    cell = new BaseCell(cellWidth);
                    cell.setEnableAlignment(false);
                    cell.setParentDrawArea(this);
                    cell.setParentPanel(getParentPane());
                    // Double-arc punctuation gets no hanging indent. Otherwise a zero list indent
                    // falls back to the point gap in units, or to one unit when the gap is not
                    // positive.
                    if (listdata.getPunctuationType() != DOUBLE_ARC) {
                        if (hangingIndent == 0) {
                            cell.setHangingIndent(listdata.getPointGap() > 0
                                    ? listdata.getPointGap() * getUnitWidth()
                                    : getUnitWidth());
                        } else {
                            cell.setHangingIndent(hangingIndent);
                        }
                    }
                    cell.setLineLeading(lineLeading);
                    cell.executeInstruction(column);
                    // Bullet and cell swap ascent and descent, so the bullet sits on the baseline
                    // of the cell's text.
                    if (bullet != null) {
                        bullet.setBaselineAscent(cell.getAscent());
                        bullet.setBaselineDescent(cell.getDescent());
                        cell.setVertAlignment(BASELINE_ALIGN);
                        cell.setBaselineAscent(bullet.getAscent());
                        cell.setBaselineDescent(bullet.getDescent());
                    }
                    addToLastRow(cell);
                    if (cells == null) {
                        cells = new Vector<BaseCell>();
                    }
                    cells.add(cell);
                    availableWidth = availableWidth - cell.getDrawAreaWidth();
                    colIndex++;
                    break;
                // Unlike the cell cases, this case does not advance colIndex or reduce the
                // remaining width.
                case PAINT_TABLE_CODE:
                        CodeTableDraw codeTable = new CodeTableDraw(
                                        getnAvailableWidth() -
                                        getLeftMargin() -
                                        getRightMargin());
                        codeTable.setParentDrawArea(this);
                        codeTable.setParentPane(getParentPane());
                        codeTable.executeInstruction(column);
                        getDrawObjects().add(codeTable);
                        break;
                default:
                    break;
            }
        }
    }

    /**
     * Method to Create the Bullet.
     *
     * @param listdata ListData class reference as a parameter
     * @param counter the item number used for the label
     * @return the BulletShape Cell
     */
    BulletShapeCell createBullet(ListData listdata, int counter) {
        BulletShapeCell shapeCell = null;
        BulletShape shape = null;

        // Character bullets are formatted from the item number, the punctuation and the case flag.
        // Circles and diamonds are squares half the font height on a side, so a 16-pixel font
        // gives 8 by 8. Any other type returns null, meaning no bullet.
        switch (listdata.getBulletType()) {

            case CharBullet.NUMERIC:
            case CharBullet.ARROW:
            case CharBullet.ALPHABETIC:
            case CharBullet.ROMAN:
                CharBullet cbullet = new CharBullet();
                cbullet.setColor(listdata.getColor());
                cbullet.setFont(listdata.getFont());
                cbullet.setComponent(getParentPane());
                cbullet.setType(listdata.getBulletType());
                cbullet.formatLabel(counter,
                        listdata.getPunctuationType(),
                        listdata.isUpperCase());
                shape = cbullet;
                break;
            case ShapeBullet.CIRCLE:
            case ShapeBullet.DIAMOND:
                FontMetrics fmFont =
                        getParentPane().
                        getFontMetrics(listdata.getFont());
                ShapeBullet sbullet = new ShapeBullet();
                sbullet.setType(listdata.getBulletType());
                sbullet.setFilled(listdata.isFilled());
                sbullet.setColor(listdata.getColor());
                // make it 50% of height
                sbullet.setHeight(fmFont.getHeight() / 2);
                sbullet.setWidth(fmFont.getHeight() / 2);
                shape = sbullet;
                break;
        }

        if (shape != null) {
            shapeCell = new BulletShapeCell(shape);

            // Roman numerals are right-aligned so that labels of different lengths end at the same
            // edge.
            if (listdata.getBulletType() == CharBullet.ROMAN) {
                shapeCell.setAlignment(RIGHT_ALIGN);
            }
        }
        return shapeCell;
    }

    /**
     *
     * @return label hanging indent
     */
    public int getLabeLListHangingIndent() {
        // The stored indent is in units; the return value is in pixels.
        return (int) (hangingIndent * getUnitWidth());
    }
}
