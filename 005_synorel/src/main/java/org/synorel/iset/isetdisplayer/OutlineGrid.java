package org.synorel.iset.isetdisplayer;

import java.awt.Color;
import java.awt.Graphics;
import java.util.Vector;

import javax.swing.border.Border;
import javax.swing.border.LineBorder;

import org.synorel.iset.instructionset.InstructionBase;

/**
 * <p>
 * Title: OutlineGrid
 * </p>
 * <p>
 * Description: This is the primary subclass of BoxDraw for an outline list
 * component. Object subclasses should consult this class for manipulating grid
 * structures with multiple cells in a grid row and columns.
 * </p>
 * 
 * @see BoxDraw
 * @see OutlineDataDraw
 */
public class OutlineGrid extends BoxDraw {

	/** A vector of rows */
	private Vector rowVectors;

	private int verticalGap;

	private int horizontalGap;

	private TitleDraw titleDraw;

	private ItemDraw explaintoryVoiceItem;
	private int newAscent;
	private int extraHeight;
	private int extraWidth;

	/**
	 * Creates a new OutlineGrid instance
	 */
	public OutlineGrid() {
		rowVectors = new Vector<Object>();
	}

	/**
	 * Creates a new OutlineGrid instance
	 * 
	 * 
	 * @param nAvlWidth
	 *            The draw area width
	 * @throws DisplayException
	 *             Thrown if an error occurs trying to initialize the
	 *             instruction data for this object.
	 */
	public OutlineGrid(int nAvlWidth) throws DisplayException {
		super(nAvlWidth);
		rowVectors = new Vector<Object>();
	}

	/**
	 * Indicates that a new row in this table has been created
	 */
	public void createRow() {
		getRowVectors().add(new Vector());

	}

	/**
	 * Returns a vector of Cell objects for the specified row
	 * 
	 * @param nRow
	 *            The number (index) of the row to be retrieved
	 * @return A vector of Cells in the specified row
	 */
	public Vector getRowAt(int nRow) {
		// An index past the end returns null instead of throwing; a negative index still throws.
		if (getRowVectors().size() > nRow)
			return (Vector) getRowVectors().elementAt(nRow);
		else
			return null;
	}

	/**
	 * Adds a Cell to the last row of this grid
	 * 
	 * @param oCell
	 *            The cell to be added
	 */
	public void addToLastRow(Cell oCell) {
		// When no row has been created yet, the cell is dropped with no error.
		if (getRowVectors().size() > 0)
			((Vector) getRowVectors().get(getRowVectors().size() - 1)).add(oCell);
	}

	/**
	 * Returns all the rows in this grid component
	 * 
	 * @return All the rows in this grid component
	 */
	public Vector getRows() {
		return getRowVectors();
	}

	/**
	 * Retrieves a list of Cell objects in this object
	 * 
	 * @return A vector of Cell obejcts in a flattened list
	 */
	public Vector getDrawObjects() {
		Vector cellVector = new Vector();
		Cell oCell = null;
		// Short rows contribute null entries, so the list always holds rows times the maximum
		// column count.
		for (int i = 0; i < getTotalRows(); i++)
			for (int j = 0; j < getTotalColumns(); j++) {
				oCell = getCellAt(i, j);
				cellVector.add(oCell);
			}
		return cellVector;
	}

	/**
	 * Resets the draw area for each row
	 */
	public void resetDrawArea() {
		Cell oCell = null;
		for (int i = 0; i < getTotalRows(); i++)
			for (int j = 0; j < getTotalColumns(); j++) {
				oCell = getCellAt(i, j);
				if (oCell != null) {
					oCell.resetDrawArea();
				}
			}
		// Cells are reset before the rows are cleared, because the loop reaches them through the
		// row vectors.
		getRowVectors().removeAllElements();
		if (getTitleDraw() != null) {
			getTitleDraw().resetDrawArea();
		}
		setTitleDraw((TitleDraw) null);
		super.resetDrawArea();
	}

	/**
	 * Returns the total number of vertical records in the grid
	 * 
	 * @return The total number of vertical records in the grid
	 */
	public int getTotalRows() {
		int nCount = 0;
		nCount = getRowVectors().size();
		return nCount;
	}

	/**
	 * Returns the total number of horizontal records in this grid row
	 * 
	 * @return The total number of horizontal records in this grid row
	 */
	public int getNoOfColumns(int nRow) {
		return ((Vector) getRowVectors().get(nRow)).size();
	}

	/**
	 * Returns the total number of Cell objects in this grid. When laying out
	 * list items, the column with the most number of cells sets the number of
	 * columns for the entire list.
	 * 
	 * @return An integer value corresponding to the number of columns in the
	 *         list
	 */
	public int getTotalColumns() {
		int nCols = 0;
		int nSize = getRowVectors().size();
		for (int i = 0; i < nSize; i++) {
			// The column count is the longest row, so shorter rows are treated as having empty
			// trailing columns.
			nCols = Math.max(((Vector) getRowVectors().get(i)).size(), nCols);
		}
		return nCols;
	}

	/**
	 * Retries a cell object a the specified row and column index
	 * 
	 * @param nRow
	 *            The row of the cell to be retrieved
	 * @param nCol
	 *            The position in the row of the cell to be retrieved
	 * @return A Cell object at the specified row index and column index
	 */
	public Cell getCellAt(int nRow, int nCol) {
		Vector vec;
		Cell oCell = null;
		if (nRow < getRowVectors().size()) {
			vec = ((Vector) getRowVectors().get(nRow));
			if (nCol < vec.size()) {
				oCell = (Cell) vec.get(nCol);
			}
		}
		return oCell;
	}

	/**
	 * Retrieves the width of the specified cell
	 * 
	 * @param nRow
	 *            The row position of the cell
	 * @param nCol
	 *            The column position of the cell
	 * @return The width in document units of the specified cell
	 */
	public int getWidthOfCell(int nRow, int nCol) {
		Cell oCell = getCellAt(nRow, nCol);
		int nCols = getNoOfColumns(nRow);
		int nWidth = 0;

		if (oCell != null) {
			nWidth += oCell.getCellWidth();
		}
		// The gap is added after every cell but the last one in its own row, so the row width
		// includes the gaps between its cells.
		if (nCol < (nCols - 1)) {
			nWidth += getHorizontalGap();
		}

		return nWidth;
	}

	/**
	 * Returns the height, in document units, of the specified cell
	 * 
	 * @param nRow
	 *            The row index of the cell
	 * @param nCol
	 *            The column index of the cell
	 * @return The height in document units, of the specified cell
	 */
	public int getHeightOfCell(int nRow, int nCol) {
		Cell oCell = getCellAt(nRow, nCol);
		int nHeight = 0;

		if (oCell != null) {
			nHeight += oCell.getCellHeight();
		}

		return nHeight;
	}

	/**
	 * Returns the width of the specified column
	 * 
	 * @param nCol
	 *            The column to be evaluated
	 * @return The width of the specified column
	 */
	public int getWidthOfCol(int nCol) {
		int nWidth = 0;
		Cell oCell = null;
		int nCols = getTotalColumns();

		for (int i = 0; i < getTotalRows(); i++) {
			oCell = getCellAt(i, nCol);
			if (oCell != null)
				nWidth = Math.max(nWidth, oCell.getCellWidth());
		}
		if (nCol < (nCols - 1)) {
			nWidth += getHorizontalGap();
		}
		return nWidth;
	}

	/**
	 * Returns the sum of the heights of the records in the specified column
	 * 
	 * @param nCol
	 *            The column position
	 * @return The sum of the heights of the records in the specified column
	 */
	public int getHeightOfCol(int nCol) {
		int nHeight = 0;
		Cell oCell = null;
		int nRows = getTotalRows();

		for (int i = 0; i < nRows; i++) {
			oCell = getCellAt(i, nCol);
			if (oCell != null)
				nHeight += oCell.getCellHeight();
		}
		// For example, 3 rows add 2 vertical gaps.
		if (nRows > 1) {
			nHeight += getVerticalGap() * (nRows - 1);
		}
		return nHeight;
	}

	/**
	 * Returns the cumulative width of a row
	 * 
	 * @param nRow
	 *            The row index
	 * @return The cumulative width of a row
	 */
	public int getWidthOfRow(int nRow) {
		int nWidth = 0;
		Cell oCell = null;
		int nCols = getTotalColumns();

		for (int i = 0; i < nCols; i++) {
			oCell = getCellAt(nRow, i);
			if (oCell != null)
				nWidth += oCell.getCellWidth();
		}
		if (nCols > 1) {
			nWidth += (getHorizontalGap() * (nCols - 1));
		}

		return nWidth;
	}

	/**
	 * Returns the greatest height in this row
	 * 
	 * @param nRow
	 *            The row index
	 * @return The greatest height in this row
	 */
	public int getHeightOfRow(int nRow) {
		int nHeight = 0;
		Cell oCell = null;
		int nRowNo = getTotalRows();

		for (int i = 0; i < getTotalColumns(); i++) {
			oCell = getCellAt(nRow, i);
			if (oCell != null)
				nHeight = Math.max(nHeight, oCell.getCellHeight());
		}
		// Every row except the last carries one vertical gap below it, so summing the row heights
		// already includes the gaps.
		if (nRow < (nRowNo - 1)) {
			nHeight += getVerticalGap();
		}
		return nHeight;
	}

	/**
	 * Returns whether this grid has a border
	 * 
	 * @return false (always)
	 */
	public boolean hasBorder() {
		return false;
	}

	/**
	 * Returns the border width for this list
	 */
	public int getBorderWidth() {
		return 0;
	}

	/**
	 * Returns the border style
	 */
	int getBorderStyle() {
		return 0;
	}

	/**
	 * Returns the border color
	 */
	Color getBorderColor() {
		return null;
	}

	/**
	 * Returns the content width of the grid
	 * 
	 * @return The content width of the grid
	 */
	int getContentWidth() {
		int nWidth = 0;

		for (int i = 0; i < getTotalRows(); i++) {
			nWidth = Math.max(nWidth, getWidthOfRow(i));
		}

		// hasBorder is always false here, so this step only applies in subclasses that override
		// it.
		if (hasBorder())
			nWidth += (getTotalColumns() + 1) * getBorderWidth();

		return nWidth;
	}

	/**
	 * Returns the content height of the grid
	 * 
	 * @return The content height of the grid
	 */
	int getContentHeight() {
		int nHeight = 0;

		for (int i = 0; i < getTotalRows(); i++)
			nHeight += getHeightOfRow(i);

		if (hasBorder())
			nHeight += (getTotalRows() + 1) * getBorderWidth();

		return nHeight;

	}

	int getTitleWidth() {
		int nWidth = 0;
		if (getTitleDraw() != null)
			nWidth = getTitleDraw().getDrawAreaWidth();
		return nWidth;
	}

	int getTitleHeight() {
		int nHeight = 0;
		if (getTitleDraw() != null) {
			nHeight = getTitleDraw().getDrawAreaHeight();
			// Two extra units always separate the title from the content below it.
			nHeight += 2;
		}
		return nHeight;
	}

	public int getDrawAreaWidth() {
		return getLeftMargin() + getRightMargin()
				+ (Math.max(getContentWidth(), getTitleWidth())) + extraWidth;
	}

	public int getDrawAreaHeight() {
		return getTopSpacing() + getBottomSpacing() + getTitleHeight()
				+ getContentHeight() + extraHeight;
	}

	/**
	 * Ensures that all the widths of the cell elements along each column have
	 * the same width
	 */
	public void synchronizeCellWidths() throws DisplayException {
		int nRowCount = getTotalRows();
		int nColCount = getTotalColumns();
		Cell oCell = null;
		int nWidth = 0;

		for (int i = 0; i < nColCount; i++) {
			nWidth = 0;
			for (int j = 0; j < nRowCount; j++) {
				oCell = getCellAt(j, i);
				// Each column is widened to its widest minimum width; the cells of that column are
				// then set to that width.
				if (oCell != null)
					nWidth = Math.max(oCell.getMinCellWidth(), nWidth);
			}
			for (int j = 0; j < nRowCount; j++) {
				oCell = getCellAt(j, i);
				if (oCell != null)
					oCell.setCellWidth(nWidth);
			}
		}
	}

	/**
	 * Ensures that all the heights of the cell elements along each row have the
	 * same height
	 */
	public void sychronizeCellHeights() throws DisplayException {
		int nRowCount = getTotalRows();
		int nColCount = getTotalColumns();
		Cell oCell = null;
		int nHeight = 0;

		for (int i = 0; i < nRowCount; i++) {
			nHeight = 0;
			for (int j = 0; j < nColCount; j++) {
				oCell = getCellAt(i, j);
				// Each row is raised to its tallest minimum height, which is how the bullet and
				// text in a row end up with the same height.
				if (oCell != null)
					nHeight = Math.max(oCell.getMinCellHeight(), nHeight);
			}
			for (int j = 0; j < nColCount; j++) {
				oCell = getCellAt(i, j);
				if (oCell != null)
					oCell.setCellHeight(nHeight);
			}
		}
	}

	/**
	 * 
	 * Same as calling the synchronizeCellWidths and synchronizeCellHeights
	 * methods
	 */
	public void synchronizeCellDimensions() throws DisplayException {
		synchronizeCellWidths();
		sychronizeCellHeights();
	}

	/**
	 * Draws this object on a specified graphics context
	 * 
	 * @param g
	 *            The graphics context to be drawn upon
	 */
	public void draw(Graphics g) {
		if (!canDraw())
			return;

		Cell cell = null;

		int xPos = getLeftMargin() + getPtStartPoint().x;
		int yPos = getTopSpacing() + getPtStartPoint().y;

		Border b = null;
		if (hasBorder()) {
			switch (getBorderStyle()) {
			case LINE_BORDER:
				b = new LineBorder(getBorderColor(), getBorderWidth());
				break;
			}
		}

		int afterTitle = 0;
		int beforeTitle = 0;

		// the narrower of title and content is centered on the wider one
		if (getContentWidth() > getTitleWidth()) {
			beforeTitle = (getContentWidth() - getTitleWidth()) / 2;
		} else {
			afterTitle = (getTitleWidth() - getContentWidth()) / 2;
		}

		if (getTitleDraw() != null) {
			getTitleDraw().setStartPoint(xPos + beforeTitle, yPos);
			getTitleDraw().draw(g);
			yPos += getTitleHeight();

		}

		xPos = getLeftMargin() + getPtStartPoint().x + afterTitle;
		for (int i = 0; i < getTotalRows(); i++) {
			drawRow(i, xPos, yPos, g, b);
			// Unlike OutlineDataDraw.draw, no line spacing is added here; only the gaps folded
			// into getHeightOfRow separate the rows.
			yPos += getBorderWidth() + getHeightOfRow(i);
		}

	}

	/**
	 * Draws a specified row of the table
	 * 
	 * @param nRowIndex
	 *            The row to be drawn
	 * @param xPos
	 *            The current x position with respect to the specified graphics
	 *            context
	 * @param yPos
	 *            The current y position with respect to the specified graphics
	 *            context
	 * @param g
	 *            The graphics context to be drawn upon
	 * @param b
	 *            The current border for the row element
	 */
	public void drawColumnRow(int nRowIndex, int xPos, int yPos, Graphics g,
			Border b) {
		Cell cell = null;

		int i = 0;

		int yOffset1 = 0;
		int yOffset2 = 0;
		newAscent = 0;

		Cell cellObj = null;
		Cell cellObj1 = null;
		Cell cellObj2 = null;

		for (i = 0; i < getNoOfColumns(nRowIndex); i++) {
			cellObj = getCellAt(nRowIndex, i);
			if (i >= 1) {
				// shift by the ascent difference between adjacent columns of the first row
				cellObj1 = getCellAt(0, i);
				cellObj2 = getCellAt(0, i - 1);
				yOffset1 = cellObj1 != null ? cellObj1.getAscent() : 0;
				yOffset2 = cellObj2 != null ? cellObj2.getAscent() : 0;
				// The offset is taken from row 0 whatever row is drawn, and yPos accumulates
				// across columns, so the shifts add up along the row.
				if (yOffset2 != 0 || yOffset2 == yOffset1) {
					newAscent = yOffset2 - yOffset1;
				}
				yPos += newAscent;
			}
			if (cellObj != null) {
				cellObj.setStartPoint(xPos + getBorderWidth(), yPos
						+ getBorderWidth());
				cell = cellObj;
				cell.draw(g);
			}

			if (b != null)
				b.paintBorder(getParentPane(), g, xPos, yPos, cellObj
						.getCellWidth()
						+ getBorderWidth(), cellObj.getCellHeight()
						+ getBorderWidth());

			xPos += getWidthOfCell(nRowIndex, i) + getBorderWidth();
		}
	}

	public void drawRow(int nRowIndex, int xPos, int yPos, Graphics g, Border b) {
		Cell cell = null;

		int i = 0;

		Cell cellObj = null;

		for (i = 0; i < getNoOfColumns(nRowIndex); i++) {
			cellObj = getCellAt(nRowIndex, i);
			if (cellObj != null) {
				cellObj.setStartPoint(xPos + getBorderWidth(), yPos
						+ getBorderWidth());
				cell = cellObj;
				cell.draw(g);
			}
			if (b != null)
				b.paintBorder(getParentPane(), g, xPos, yPos, cellObj
						.getCellWidth()
						+ getBorderWidth(), cellObj.getCellHeight()
						+ getBorderWidth());

			xPos += getWidthOfCell(nRowIndex, i) + getBorderWidth();

		}

	}

	/**
	 * Returns the explantory voice for this list
	 * 
	 * @return The explantory voice for this list
	 */
	public ItemDraw getExplaintoryVoiceText() {
		return explaintoryVoiceItem;
	}

	/**
	 * Sets the explantory voice for this list
	 * 
	 * @param itemDraw
	 *            The explantory voice for this list
	 */
	public void setExplaintoryVoiceText(ItemDraw itemDraw) {
		this.explaintoryVoiceItem = itemDraw;
	}

	public void executeInstruction(InstructionBase o) throws DisplayException {
		switch (o.getInstructionTask()) {
		case PAINT_TITLE:

			setTitleDraw(new TitleDraw(getnAvailableWidth()));
			getTitleDraw().setParentDrawArea(this);
			getTitleDraw().setParentPanel(getParentPane());
			getTitleDraw().executeInstruction(o);
			break;

		case PAINT_EXPLANATORY_VOICE_TEXT:
			this.explaintoryVoiceItem = ItemDrawFactory
					.createItemDraw(o, getnAvailableWidth(), this,
							getParentPane());
			break;

		}

	}

	Vector getRowVectors() {
		return rowVectors;
	}

	int getVerticalGap() {
		return verticalGap;
	}

	void setVerticalGap(int verticalGap) {
		this.verticalGap = verticalGap;
	}

	int getHorizontalGap() {
		return horizontalGap;
	}

	TitleDraw getTitleDraw() {
		return titleDraw;
	}

	void setTitleDraw(TitleDraw titleDraw) {
		this.titleDraw = titleDraw;
	}

	public int getNewAscent() {
		return newAscent;
	}

	public void setHeight(int height) {
		// This stores extra height added by getDrawAreaHeight, not the total height.
		this.extraHeight = height;
	}

	public void setWidth(int width) {
		this.extraWidth = width;
	}
}
