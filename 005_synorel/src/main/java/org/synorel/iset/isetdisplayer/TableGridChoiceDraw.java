/*
 * Lays out a grid-choice table on top of TableGrid: header and footer rows become BaseCell
 * objects, and all other instruction tasks go to the inherited handling. Each row built here is
 * recorded twice. It goes into the inherited row list and into a header or footer list, and those
 * lists are then combined with the response rows into the cell groups used for sizing. Width
 * synchronization first grows the stored widths to the largest minimum width of each group and
 * then pushes them back onto the cells. Height synchronization does the same with heights.
 * resetDrawArea clears the cell lists and zeroes the sizes so that a later layout starts fresh.
 */
package org.synorel.iset.isetdisplayer;

import java.awt.Graphics;
import java.util.Vector;

import org.synorel.iset.instructionset.InstructionBase;
import org.synorel.iset.instructionset.InstructionBox;
import org.synorel.iset.instructionset.TableGridChoiceList;

class TableGridChoiceDraw extends TableGrid{

	/**
	 * Stored sizes used during layout; each one only grows during synchronization, and
	 * resetDrawArea sets most of them back to zero.
	 */
	private int leftWidth;
	private int topHeight;
	private int rightWidth;
	private int bottomHeight;

	/**
	 * Response rows are held as a Vector of row Vectors, one inner Vector per row.
	 */
	private Vector leadingCells = new Vector();
	private Vector headerCells = new Vector();
	private Vector responseRows = new Vector();
	/**
	 * The header cell at the first or last position, depending on alignment; it is kept apart so
	 * some groups can add or exclude it.
	 */
	private BaseCell leftCell;
	private int leftHeight;

	private Vector footerCells = new Vector();
	private int bottomWidth;
	private int topRightHeight;
	private int footerHeight;
	/**
	 * The footer cell at the first or last position; it plays the same role for footer groups that
	 * leftCell plays for header groups.
	 */
	private BaseCell rightCell;

	/**
	 * Set to true by executeGridChoiceHeaderRow when the instruction lists custom header widths;
	 * width synchronization then copies header widths down the columns.
	 */
	private boolean useCustomHeaderWidths;

	/**
	 * Initializes a new instance of the TableGridChoiceDraw class.
	 */
	public TableGridChoiceDraw() {
	}

	/**
	 * Initializes a new instance of the TableGridChoiceDraw class.
	 *
	 * @throws DisplayException
	 */
	public TableGridChoiceDraw(int decorationType) throws DisplayException {
		super(decorationType);
	}

	public TableGridChoiceDraw(int decorationType, String backImage) throws DisplayException {
		super(decorationType);
	}

	@Override
	public void resetDrawArea() {

		// The inherited state is reset first; then this class's own lists and sizes are cleared so
		// that the next synchronization grows from zero.
		super.resetDrawArea();

		getLeadingCells().removeAllElements();
		getHeaderCells().removeAllElements();
		getResponseCells().removeAllElements();
		getFooterCells().removeAllElements();

		setLeftWidth(0);
		setTopHeight(0);
		setRightWidth(0);
		setBottomHeight(0);

		setLeftHeight(0);
		setFooterHeight(0);

	}

	int getHorizontalGap() {

		TableGridChoiceList tableInstruction = (TableGridChoiceList) getInstruction();
		int horizontalGap = 0;

		// A gap of 0 maps to a fixed 2. A gap of -1 maps to the negated border width, so a border
		// of 1 gives -1. Any other value is scaled, so a gap of 3 with a unit width of 8 gives 24.
		switch (tableInstruction.getHorizontalCellGap()) {
		case 0:
			horizontalGap = 2;
			break;

		case -1:
			horizontalGap = -tableInstruction.getBorderWidth();
			break;

		default:
			horizontalGap = tableInstruction.getHorizontalCellGap() * getUnitWidth();
			break;

		}

		return horizontalGap;
	}

	int getVerticalGap() {

		TableGridChoiceList tableInstruction = (TableGridChoiceList) getInstruction();
		int verticalGap = 0;

		// Uses the same mapping as getHorizontalGap, but scales by the unit point height instead
		// of the unit width.
		switch (tableInstruction.getVeritcalCellGap()) {
		case 0:
			verticalGap = 2;
			break;

		case -1:
			verticalGap = 0 - tableInstruction.getBorderWidth();
			break;

		default:
			verticalGap = tableInstruction.getVeritcalCellGap() * getUnitPointHeight();
			break;

		}

		return verticalGap;
	}

	public Cell getResponseCell(int rowNo, int colNo) {

		// Returns null when the row or column index is past the end. A negative index is not
		// caught and makes Vector.elementAt throw.
		if (responseRows.size() > rowNo) {

			Vector respCells = (Vector) responseRows.elementAt(rowNo);
			if (respCells.size() > colNo) {
				return (Cell) respCells.elementAt(colNo);
			} else {
				return null;
			}

		} else {
			return null;
		}

	}

	public int getNoOfRespRows() {

		int colNo = 0;

		// Counts only the response rows; header and footer rows are held in other lists and are
		// not included.
		int localResponseRows = getResponseCells().size();

		return localResponseRows;

	}

	public int getNoOfRespColumns() {
		int colNo = 0;

		int localResponseRows = getResponseCells().size();

		// The column count is the length of the longest row, so rows of 3 and 5 cells give 5, and
		// no rows give 0.
		for (int rCount = 0; rCount < localResponseRows; rCount++) {
			colNo = Math.max(((Vector) getResponseCells().get(rCount)).size(), colNo);
		}

		return colNo;

	}

	@Override
	public void executeInstruction(InstructionBase instBase) throws DisplayException {

		switch (instBase.getInstructionTask()) {

		// grid choice header row
		case PAINT_HEADER_ROW:
			// Only header and footer rows are handled here; every other task falls through to
			// TableGrid.
			executeGridChoiceHeaderRow(instBase);
			break;

		// grid choice footer row
		case PAINT_FOOTER_ROW:
			executeGridChoiceFooterRow(instBase);
			break;

		default:
			super.executeInstruction(instBase);
		}

	}

	public void executeGridChoiceFooterRow(InstructionBase instruction) throws DisplayException {

		Vector childs = instruction.getInstructionData();
		BaseCell childDraw;
		InstructionBase childInstruction;

		// The row Vector is added to the row list before any cell is built, so the row is
		// registered even if it ends up with no cells.
		Vector rowList = new Vector();
		getRowList().add(rowList);

		TableGridChoiceList tableInstruction = (TableGridChoiceList) getInstruction();

		for (int count = 0; count < childs.size(); count++) {

			childInstruction = (InstructionBase) childs.get(count);
			childDraw = null;

			// Children that are not footer cells are skipped, but they still advance count, which
			// decides the first and last positions.
			switch (childInstruction.getInstructionTask()) {

			// footer cell and empty footer cell
			case PAINT_FOOTER_CELL:
			case PAINT_EMPTY_FOOTER_CELL:
				childDraw = null;

				if (tableInstruction.isLeft() && count == 0) {

					// For a left-aligned table, the first footer cell is sized from topRightHeight
					// and kept as rightCell. For a right-aligned table, the last one is.
					rightCell = new BaseCell(getTopRightHeight());

					childDraw = rightCell;

				} else if (tableInstruction.isRight() && count == childs.size() - 1) {

					rightCell = new BaseCell(getTopRightHeight());

					childDraw = rightCell;

				}

				if (childDraw == null) {
					// Every other footer cell is constructed from leftHeight.
					childDraw = new BaseCell(getLeftHeight());
				}

				// The parent area and panel are set before executeInstruction runs, so the cell
				// has its context when it processes its own instruction.
				childDraw.setAvailableMinimum(true);
				childDraw.setMargins(1.0F, 1.0F, 1.0F, 1.0F);
				childDraw.setParentDrawArea(this);
				childDraw.setParentPanel(getParentPane());
				childDraw.executeInstruction(childInstruction);

				// Each cell is added to footerCells for sizing and to rowList for the grid.
				getFooterCells().add(childDraw);
				rowList.add(childDraw);

				break;

			}

		}

	}

	public void executeGridChoiceHeaderRow(InstructionBase instruction) throws DisplayException {

		Vector childs = instruction.getInstructionData();
		BaseCell childDraw;
		InstructionBase childInstruction;

		Vector rowList = new Vector();
		getRowList().add(rowList);

		TableGridChoiceList tableInstruction = (TableGridChoiceList) getInstruction();

		// Any non-empty custom width list turns on the custom-width path for this and later header
		// rows.
		if (tableInstruction.getCustomHeaderWidths().size() > 0) {
			useCustomHeaderWidths = true;
		}

		for (int count = 0; count < childs.size(); count++) {

			childInstruction = (InstructionBase) childs.get(count);

			switch (childInstruction.getInstructionTask()) {

			// header cell types
			case PAINT_HEADER_CELL:
			case PAINT_EMPTY_HEADER_CELL:
				childDraw = null;

				if (tableInstruction.isLeft() && count == 0) {

					if (useCustomHeaderWidths) {
						try {
							// The custom width is read at the child's position and raised to at
							// least 3 units, so an entry of 2 with a unit width of 8 gives 24. A
							// missing entry or a non-Integer entry is reported as a
							// DisplayException.
							int width = ((Integer) tableInstruction.getCustomHeaderWidths().get(count)).intValue();
							if (width < 3) {
								width = 3;
							}
							leftCell = new BaseCell(width * getUnitWidth());

						} catch (Exception e) {
							throw new DisplayException(
									"Width Attribute not defined for all Header Row Cells", e);
						}

					} else {
						leftCell = new BaseCell(getRightWidth());
					}

					childDraw = leftCell;

				} else if (tableInstruction.isRight() && count == childs.size() - 1) {

					// For a right-aligned table, the last header cell is stored as leftCell and
					// sized from rightWidth. It does not use the custom widths.
					leftCell = new BaseCell(getRightWidth());
					childDraw = leftCell;

				}

				if (childDraw == null) {

					if (useCustomHeaderWidths) {
						try {
							int width = ((Integer) tableInstruction.getCustomHeaderWidths().get(count)).intValue();
							if (width < 3) {
								width = 3;
							}
							childDraw = new BaseCell(width * getUnitWidth());

						} catch (Exception e) {
							throw new DisplayException(
									"Width Attribute not defined for all Header Row Cells", e);
						}

					} else {
						// Without custom widths, the remaining header cells start from the current
						// leftWidth.
						childDraw = new BaseCell(getLeftWidth());
					}
				}

				childDraw.setAvailableMinimum(true);
				childDraw.setMargins(1.0F, 1.0F, 1.0F, 1.0F);
				childDraw.setParentDrawArea(this);
				childDraw.setParentPanel(getParentPane());
				childDraw.executeInstruction(childInstruction);

				getHeaderCells().add(childDraw);
				rowList.add(childDraw);

				break;

			}

		}

	}

	Vector collectResponseCells() {

		Vector columns = new Vector();

		for (int rCount = 0; rCount < getResponseCells().size(); rCount++) {
			// Flattens the response rows in row order into one Vector.
			columns.addAll((Vector) getResponseCells().get(rCount));
		}

		return columns;

	}

	Vector getHeaderAndResponseCells() {

		Vector headCells = new Vector();

		Vector columns = collectResponseCells();

		// Leading cells come first and response cells follow; the reverse order is built by
		// getResponseAndHeaderCells.
		headCells.addAll(getLeadingCells());
		headCells.addAll(columns);

		return headCells;

	}

	Vector getResponseAndHeaderCells() {

		Vector headCells = new Vector();

		Vector columns = collectResponseCells();

		headCells.addAll(columns);
		headCells.addAll(getLeadingCells());

		return headCells;

	}

	Vector getLeftHeaderCells() {

		Vector headCells = new Vector();

		headCells.addAll(getLeadingCells());

		// leftCell joins this group only when it exists and there is at least one leading cell.
		if (leftCell != null) {
			if (!getLeadingCells().isEmpty()) {
				headCells.add(leftCell);
			}
		}

		return headCells;

	}

	Vector getRightHeaderCells() {

		Vector headCells = new Vector();

		headCells.addAll(getLeadingCells());

		if (rightCell != null) {
			if (!getLeadingCells().isEmpty()) {
				headCells.add(rightCell);
			}
		}

		return headCells;

	}

	Vector getHeaderCellsWithoutLeft() {

		Vector headCells = new Vector();

		Vector columns = collectResponseCells();

		headCells.addAll(getHeaderCells());
		headCells.addAll(columns);

		// Vector.remove drops the first element equal to leftCell. It does so only when there are
		// leading cells, the same condition getLeftHeaderCells uses to include it.
		if (leftCell != null) {
			if (!getLeadingCells().isEmpty()) {
				headCells.remove(leftCell);
			}
		}

		return headCells;

	}

	Vector getResponseAndFooterWithoutRight() {

		Vector footCells = new Vector();

		Vector columns = collectResponseCells();

		footCells.addAll(columns);
		footCells.addAll(getFooterCells());

		// rightCell is removed under the same leading-cells condition that getRightHeaderCells
		// uses to include it.
		if (rightCell != null) {
			if (!getLeadingCells().isEmpty()) {
				footCells.remove(rightCell);
			}
		}

		return footCells;

	}

	int getHeaderResponseHeight() {

		// Each measure below passes one cell group to the inherited getLargestMinCellHeight or
		// getLargestMinCellWidth.
		return getLargestMinCellHeight(getHeaderAndResponseCells());
	}

	int getResponseHeaderHeight() {

		return getLargestMinCellHeight(getResponseAndHeaderCells());
	}

	int getLeftHeaderWidth() {

		return getLargestMinCellWidth(getLeftHeaderCells());

	}

	int getRightHeaderWidth() {

		return getLargestMinCellWidth(getRightHeaderCells());

	}

	int getResponseFooterWidth() {

		return getLargestMinCellWidth(getResponseAndFooterWithoutRight());

	}

	int getHeaderWidth() {

		return getLargestMinCellWidth(getHeaderCellsWithoutLeft());
	}

	int getHeaderRowHeight() {

		return getLargestMinCellHeight(getHeaderCells());

	}

	int getFooterRowHeight() {

		return getLargestMinCellHeight(getFooterCells());

	}

	void applyLeftHeaderWidth(int width) throws DisplayException {
		// Each apply method writes one size to every cell of the matching group, using the
		// inherited setCellWidths or setCellHeights.
		setCellWidths(getLeftHeaderCells(), width);
	}

	void applyRightHeaderWidth(int width) throws DisplayException {
		setCellWidths(getRightHeaderCells(), width);
	}

	void applyHeaderResponseHeight(int height) {
		setCellHeights(getHeaderAndResponseCells(), height);
	}

	void applyHeaderWidth(int width) throws DisplayException {
		setCellWidths(getHeaderCellsWithoutLeft(), width);
	}

	void applyResponseFooterWidth(int width) throws DisplayException {
		setCellWidths(getResponseAndFooterWithoutRight(), width);
	}

	void applyHeaderHeight(int height) {
		setCellHeights(getHeaderCells(), height);
	}

	void applyFooterHeight(int height) {
		setCellHeights(getFooterCells(), height);
	}

	@Override
	public void setDrawAreaWidth(int width) {
		// Only records the available width; cell widths change only through synchronizeCellWidths.
		setnAvailableWidth(width);
	}

	@Override
	public int getDrawAreaAlignment() {

		// Without an instruction, the alignment comes from the parent area, so a parent must be
		// set in that case.
		if (getInstruction() != null) {
			return ((InstructionBox) getInstruction()).getHorizontalAlignmentType();
		} else {
			return getParentDrawArea().getDrawAreaAlignment();
		}

	}

	int getLeftWidth() {
		return leftWidth;
	}

	void setLeftWidth(int leftWidth) {
		this.leftWidth = leftWidth;
	}

	int getLeftHeight() {
		return leftHeight;
	}

	void setLeftHeight(int leftHeight) {
		this.leftHeight = leftHeight;
	}

	int getTopHeight() {
		return topHeight;
	}

	void setTopHeight(int topHeight) {
		this.topHeight = topHeight;
	}

	int getRightWidth() {
		return rightWidth;
	}

	void setRightWidth(int rightWidth) {
		this.rightWidth = rightWidth;
	}

	int getBottomWidth() {
		return bottomWidth;
	}

	void setBottomWidth(int bottomWidth) {
		this.bottomWidth = bottomWidth;
	}

	int getTopRightHeight() {
		return topRightHeight;
	}

	void setTopRightHeight(int topRightHeight) {
		this.topRightHeight = topRightHeight;
	}

	int getBottomHeight() {
		return bottomHeight;
	}

	void setBottomHeight(int bottomHeight) {
		this.bottomHeight = bottomHeight;
	}

	int getFooterHeight() {
		return footerHeight;
	}

	void setFooterHeight(int footerHeight) {
		this.footerHeight = footerHeight;
	}

	Vector getLeadingCells() {
		return leadingCells;
	}

	Vector getHeaderCells() {
		return headerCells;
	}

	Vector getFooterCells() {
		return footerCells;
	}

	public Vector getResponseCells() {
		return responseRows;
	}

	void synchHeaderCellHeights() throws DisplayException {

		// Runs the inherited height synchronization, then recomputes topHeight from the leading
		// and response cells.
		super.sychronizeCellHeights();

		setTopHeight(getHeaderResponseHeight());

	}

	@Override
	public void sychronizeCellHeights() throws DisplayException {

		TableGridChoiceList tableInstruction = (TableGridChoiceList) getInstruction();

		// Header row heights are equalized first. Leading and response cells are equalized next,
		// and footer cells last. Each stored height comes from the current cells before it is
		// applied.
		setBottomHeight(getHeaderRowHeight());
		applyHeaderHeight(getBottomHeight());

		setTopHeight(getHeaderResponseHeight());
		applyHeaderResponseHeight(getTopHeight());

		setFooterHeight(getFooterRowHeight());
		applyFooterHeight(getFooterHeight());

		setBottomWidth(getResponseHeaderHeight());

	}

	public boolean isVariableRowHeight() {

		TableGridChoiceList tableInstruction = (TableGridChoiceList) getInstruction();

		return tableInstruction.isVariableRowHeight();

	}

	@Override
	public void synchronizeCellWidths() throws DisplayException {

		// Custom header widths take priority; the other branches size the grid from the grown
		// stored widths instead.
		if (useCustomHeaderWidths) {
			synchWidthForIrregularHeaders();
		} else {

			if (getFooterCells().isEmpty()) {

				int headerWidth = getHeaderWidth();
				if (getLeftWidth() < headerWidth) {
					setLeftWidth(headerWidth);
				}

				int rightHeaderWidth = getLeftHeaderWidth();
				if (getRightWidth() < rightHeaderWidth) {
					setRightWidth(rightHeaderWidth);
				}

				// When the left header group has more cells than the table has rows, both groups
				// get the average of the two widths. For example, leftWidth 40 and rightWidth 20
				// give 30 for each.
				if (getLeftHeaderCells().size() > getTotalRows()) {

					int fixedWidth = (getLeftWidth() + getRightWidth()) / 2;

					applyHeaderWidth(fixedWidth);
					applyLeftHeaderWidth(fixedWidth);

				} else {

					applyHeaderWidth(getLeftWidth());
					applyLeftHeaderWidth(getRightWidth());

				}
			} else {

				// All four group widths are measured before any of them is applied, so the apply
				// calls below do not change the inputs.
				int headerWidth = getHeaderWidth();
				int footerWidth = getResponseFooterWidth();
				int topLeftWidth = getLeftHeaderWidth();
				int rightHeaderWidth = getRightHeaderWidth();

				if (getLeftWidth() < headerWidth) {
					setLeftWidth(headerWidth);
				}

				if (getLeftWidth() < footerWidth) {
					setLeftWidth(footerWidth);
				}

				if (getRightWidth() < topLeftWidth) {
					setRightWidth(topLeftWidth);
				}

				if (getRightWidth() < rightHeaderWidth) {
					setRightWidth(rightHeaderWidth);
				}

				applyHeaderWidth(getLeftWidth());
				applyLeftHeaderWidth(getRightWidth());

				// leftHeight and topRightHeight are grown here from the measured widths, and they
				// then size the footer-side groups.
				if (getLeftHeight() < footerWidth) {
					setLeftHeight(footerWidth);
				}

				if (getLeftHeight() < headerWidth) {
					setLeftHeight(headerWidth);
				}

				if (getTopRightHeight() < rightHeaderWidth) {
					setTopRightHeight(rightHeaderWidth);
				}

				if (getTopRightHeight() < topLeftWidth) {
					setTopRightHeight(topLeftWidth);
				}

				applyResponseFooterWidth(getLeftHeight());
				applyRightHeaderWidth(getTopRightHeight());


			}
		}

	}

	 public void drawCellBorders(Vector cells, Graphics g) {

		for (int count = 0; count < cells.size(); count++) {
			// Each element must be a BoxDraw. Only cells that report a border are drawn, and each
			// uses its own box instruction.
			BoxDraw baseCell = (BoxDraw) cells.get(count);
			if (baseCell.hasBorder()) {
				baseCell.drawBorder((InstructionBox) baseCell.getInstruction(), g);
			}
		}
	}

	public void synchWidthForIrregularHeaders() throws DisplayException {

		// Each header cell's width is copied to the cell at the same index in every row. For
		// example, 2 headers and 4 rows set 8 cells. Every row needs at least as many cells as
		// there are headers.
		int rows = getTotalRows();
		int leadingCellWidth;

		for (int count = 0; count < getHeaderCells().size(); count++) {
			leadingCellWidth = ((Cell) getHeaderCells().get(count)).getCellWidth();
			for (int rCount = 0; rCount < rows; rCount++) {
				getCellAt(rCount, count).setCellWidth(leadingCellWidth);
			}
		}

	}

}
