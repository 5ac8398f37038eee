package org.synorel.iset.isetdisplayer;

import java.awt.Color;
import java.awt.Component;
import java.awt.Cursor;
import java.awt.Font;
import java.awt.Rectangle;
import java.util.Collections;
import java.util.Comparator;
import java.util.Vector;

import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.JComponent;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.ScrollPaneConstants;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;
import javax.swing.table.AbstractTableModel;
import javax.swing.table.TableModel;

import org.synorel.ibt.plugin.client.ReviewData;
import org.synorel.ibt.plugin.client.ReviewItem;
import org.synorel.iset.common.GenericItemResponse;
import org.synorel.iset.common.ItemResponse;
import org.synorel.iset.instructionset.GraphicData;
import org.synorel.iset.instructionset.InstructionBase;
import org.synorel.iset.instructionset.InstructionBoxBase;
import org.synorel.iset.instructionset.ReviewColumnData;
import org.synorel.iset.instructionset.ReviewSectionTableData;
import org.synorel.iset.instructionset.TextData;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Draw a table that lets the test taker review their progress.
 * 
 */
@SuppressWarnings("serial")
public class ReviewSectionTableDraw extends BoxDraw implements
		ResponseChangeListener {

	private static final Logger LOGGER = LoggerFactory
			.getLogger(ReviewSectionTableDraw.class);

	/**
	 * The table used to contain all the data.
	 */
	private TableGrid sectionTable;

	/**
	 * The table used to draw the column headers.
	 */
	private TableGrid headerTable;

	/**
	 * The table column data.
	 */
	private Vector reviewColumns;

	/**
	 * The items in their current display order.
	 */
	private Vector<ReviewItemIndex> sortedItems;

	/**
	 * The state of the row sorting.
	 */
	private SortComparator sortState;

	/**
	 * The currently selected table row.
	 */
	private ReviewItemIndex selectedItem;

	/**
	 * The JComponent holding a set of tables.
	 */
	private JPanel tablePanel;

	// Table data
	private GraphicDraw sortUpDraw;
	private GraphicDraw sortDownDraw;

	private Vector<TablePage> tablePages = new Vector<TablePage>();

	private ReviewData reviewTableData;

	public ReviewSectionTableDraw(final int drawType) throws DisplayException {
		super(drawType);

		// Sort by the position column (201) by default.
		this.sortState = new SortComparator(201);
		tablePanel = new JPanel();
		tablePanel.setLayout(new BoxLayout(tablePanel, BoxLayout.X_AXIS));
	}

	/**
	 * Returns the current row height.
	 * 
	 * @return The height of the first row.
	 */
	public int getCellHeight() {
		return sectionTable.getHeightOfRow(0);
	}

	/**
	 * Get the table containing the section information.
	 * 
	 * @return The table.
	 */
	public TableGrid getSectionTable() {
		return sectionTable;
	}

	/**
	 * Get the table containing the header information.
	 * 
	 * @return The table.
	 */
	public TableGrid getHeaderInfo() {
		return headerTable;
	}

	/**
	 * Get the items in display order.
	 * 
	 * @return The ReviewItemIndexes in display order.
	 */
	public Vector getSortedData() {
		return sortedItems;
	}

	/**
	 * Get the selected item.
	 * 
	 * @return The selected item.
	 */
	public ReviewItemIndex getSelection() {
		return selectedItem;
	}

	/**
	 * {@InheritDoc}
	 */
	@Override
	public int getDrawAreaWidth() {
		int width = 0;

		if (sectionTable != null) {
			width = tablePanel.getPreferredSize().width;
		}

		// Adds 10 pixels of slack beyond the panel's preferred width. This applies even before any
		// table exists.
		width = width + 10;

		return width + (this.getLeftMargin() + this.getRightMargin());
	}

	/** {@InheritDoc} */
	@Override
	public int getDrawAreaHeight() {
		int height = 0;

		if (sectionTable != null) {
			height = tablePanel.getPreferredSize().height;
		}

		return height + (this.getTopSpacing() + this.getBottomSpacing());
	}

	/** {@InheritDoc} */
	@Override
	public void responseChanged(ItemResponse ir) {
		// The response must be a GenericItemResponse. The cast throws ClassCastException
		// otherwise.
		int responseCount = ((GenericItemResponse) ir).getResponseCount();
		// At most one review row may be selected. Zero responses leave the current selection
		// untouched.
		if (responseCount > 1) {
			throw new RuntimeException(
					"review selection count is must be 1, value = "
							+ responseCount);
		}

		if (responseCount == 1) {

			// The response holds the item's position in the test as a decimal string. A
			// non-numeric value throws NumberFormatException.
			int selectedIndex = Integer.parseInt(
					((GenericItemResponse) ir).getResponse(0));
			ReviewItemIndex reviewSelection = this
					.findItemByPosition(selectedIndex);

			// Identity comparison. If no item has that position, reviewSelection is null, and
			// indexOf then gives -1, which no page contains.
			if (selectedItem != reviewSelection) {
				int selectionIndex = sortedItems.indexOf(reviewSelection);
				selectedItem = reviewSelection;

				for (int i = 0; i < tablePages.size(); i++) {
					TablePage table = tablePages.elementAt(i);
					table.syncSelection(selectionIndex);
				}
			}
		}
	}

	/** {@InheritDoc} */
	@Override
	public void resetDrawArea() {
		if (this.reviewTableData != null) {
			getRootDrawArea().getResponseHandler()
					.removeSetResponseListener(this);
			if (sectionTable != null) {
				sectionTable.resetDrawArea();
			}
			if (headerTable != null) {
				headerTable.resetDrawArea();
			}
		}

	}

	/**
	 * The ReviewItemIndex contains an index and a review item. The index is
	 * the item's storage location and the review item stores the data of a
	 * review item.
	 */
	public class ReviewItemIndex {

		/**
		 * The data for a review item.
		 */
		private ReviewItem reviewItem;

		/**
		 * An integer position in the main item list. This can be used for
		 * sorting.
		 */
		private int index;

		public ReviewItemIndex(final int theIndex,
				final ReviewItem theReviewItem) {
			index = theIndex;
			reviewItem = theReviewItem;
		}

		/**
		 * Get the storage location.
		 * 
		 * @return the index.
		 */
		public int getIndex() {
			return index;
		}

		/**
		 * Get the review item.
		 * 
		 * @return the review item.
		 */
		public ReviewItem getReviewItem() {
			return reviewItem;
		}
	}

	private void initItems(final ReviewData theReviewTableData) {
		reviewTableData = theReviewTableData;
		// Storage indices follow the ReviewData order. Sorting later reorders the items but never
		// changes these indices.
		sortedItems = new Vector<ReviewItemIndex>(
				reviewTableData.getNumberOfItems());

		for (int i = 0; i < reviewTableData.getNumberOfItems(); i++) {
			ReviewItemIndex item = new ReviewItemIndex(i,
					reviewTableData.getItem(i));
			sortedItems.add(item);
		}
	}

	private ReviewItemIndex findItemByPosition(final int position) {
		for (int i = 0; i < sortedItems.size(); i++) {
			ReviewItemIndex item = sortedItems.elementAt(i);
			// Matches on position in the test, not storage index, and returns the first match or
			// null.
			if (item.getReviewItem().getPositionInTest() == position) {
				return item;
			}
		}

		return null;
	}

	/**
	 * Create the text data instruction.
	 * 
	 * @param text
	 *            The text to display.
	 * @param font
	 *            The text's font.
	 * @param color
	 *            The text color.
	 * 
	 * @return The text data that can be used as an instruction.
	 */
	private TextData createText(final String text, final Font font,
			final Color color) {
		return new TextData(1008, null, color, null,
				font, true, 15001, 0, null, text, 0,
				13001, false, 0, null);
	}

	/**
	 * Create the cell text for a column
	 * 
	 * @param text
	 *            The column's text value.
	 * @param column
	 *            The column holding the text.
	 * @param indexReviewItem
	 *            The column's row item.
	 * 
	 * @return The instruction with the column's text.
	 */
	private TextData createColumnText(final String text,
			final ReviewColumnData column,
			final ReviewItemIndex indexReviewItem) {

		InstructionBoxBase baseData = (InstructionBoxBase) findInstructionByTask(
				column, PAINT_CELL_DATA);
		Font tmpFont = baseData.getFont();
		Color foreColor = getItemColor(indexReviewItem);

		return createText(text, tmpFont, foreColor);
	}

	/**
	 * Create the paraphrase text
	 * 
	 * @param column
	 *            The column's data.
	 * @param indexReviewItem
	 *            The item in a column.
	 * 
	 * @return The text as an instruction.
	 * @throws DisplayException
	 *             Thrown if the item has no paraphrase.
	 */
	private TextData createParaphraseText(final ReviewColumnData column,
			final ReviewItemIndex indexReviewItem) throws DisplayException {

		ReviewItem reviewItem = indexReviewItem.getReviewItem();

		if (reviewItem.getItemParaphrase() == null) {
			throw new DisplayException("Item Paraphrase is null : "
					+ reviewItem.getItemParaphrase());
		}

		return createColumnText(reviewItem.getItemParaphrase(), column,
				indexReviewItem);
	}

	/**
	 * Create a text for a column's position in a test section.
	 * 
	 * @param column
	 *            The column of the position.
	 * @param indexReviewItem
	 *            The item the position is associated with.
	 * 
	 * @return An instruction that renders the text.
	 */
	private TextData createPositionText(final ReviewColumnData column,
			final ReviewItemIndex indexReviewItem) {

		InstructionBoxBase baseData = (InstructionBoxBase) findInstructionByTask(
				column, PAINT_CELL_DATA);

		Color colorReviewScreenFont = getItemColor(indexReviewItem);

		// Displays the storage index plus one. The first item shows "1", whatever the current sort
		// order.
		int itemDisplayPosition = indexReviewItem.getIndex() + 1;
		return createText(String.valueOf(itemDisplayPosition),
				baseData.getFont(), colorReviewScreenFont);
	}

	/**
	 * Get the color for a set of items.
	 * 
	 * @param indexReviewItem
	 *            The item position and user data.
	 * 
	 * @return The color to render the item.
	 */
	private Color getItemColor(final ReviewItemIndex indexReviewItem) {
		ReviewItem reviewItem = indexReviewItem.getReviewItem();
		ReviewSectionTableData taskData = (ReviewSectionTableData) this
				.getInstruction();

		Color colorReviewScreenFont = null;
		// Seen or answered items use the selectable colour. This matches isSelectable when unseen
		// items are not selectable.
		if (reviewItem.isSeenStatus() || reviewItem.isAnsweredStatus()) {
			colorReviewScreenFont = taskData.getSelectableForeColor();
		} else {
			colorReviewScreenFont = taskData.getUnSelectableForeColor();
		}

		return colorReviewScreenFont;
	}

	/**
	 * Create an instruction that will render a mark decoration.
	 * 
	 * @param column
	 *            The instruction associated with the text and font to render
	 *            the cell.
	 * @param indexReviewItem
	 *            The indexed item used for rendering the text.
	 * 
	 * @return An instruction
	 */
	private InstructionBase createMarkContent(final ReviewColumnData column,
			final ReviewItemIndex indexReviewItem) {

		InstructionBoxBase baseData = (InstructionBoxBase) findInstructionByTask(
				column, PAINT_CELL_DATA);
		ReviewItem reviewItem = indexReviewItem.getReviewItem();

		Font tmpFont = baseData.getFont();
		Color foreColor = getItemColor(indexReviewItem);

		GraphicData[] graphics = { column.getMarkedGraphic(),
				column.getUnmarkedGraphic() };
		String[] strings = { column.getMarkedString(),
				column.getUnmarkedString() };
		boolean[] hasGraphics = { column.hasMarkedGraphic(),
				column.hasUnmarkedGraphic() };
		// Index 0 is marked and 1 is unmarked, matching the array order above.
		int index = 1;
		if (reviewItem.isMarkedStatus()) {
			index = 0;
		}

		InstructionBase instruction = null;
		if (hasGraphics[index]) {
			instruction = graphics[index];
		} else {
			instruction = createText(strings[index], tmpFont, foreColor);
		}

		return instruction;
	}

	/**
	 * Create an instruction that will render a status decoration.
	 * 
	 * @param column
	 *            The instruction associated with the text and font to render
	 *            the cell.
	 * @param indexReviewItem
	 *            The indexed item used for rendering the text.
	 * 
	 * @return An instruction
	 */
	private InstructionBase createStatusContent(final ReviewColumnData column,
			final ReviewItemIndex indexReviewItem) {

		InstructionBoxBase baseData = (InstructionBoxBase) findInstructionByTask(
				column, PAINT_CELL_DATA);
		Font tmpFont = baseData.getFont();
		ReviewItem reviewItem = indexReviewItem.getReviewItem();

		Color foreColor = getItemColor(indexReviewItem);

		GraphicData[] graphics = { column.getAnsweredGraphic(),
				column.getSeenGraphic(), column.getUnseenGraphic(),
				column.getIncompleteGraphic() };
		String[] strings = { column.getAnsweredString(),
				column.getSeenString(), column.getUnseenString(),
				column.getIncompleteString() };
		boolean[] hasGraphics = { column.hasAnsweredGraphic(),
				column.hasSeenGraphic(), column.hasUnseenGraphic(),
				column.hasIncompleteGraphic() };

		// Status index: 0 is answered, 1 is seen, 2 is unseen, and 3 is incomplete. The arrays
		// below follow this order.
		int index = 2;
		if (reviewItem.isAnsweredStatus()) {
			index = 0;
		} else if (reviewItem.isSeenStatus()) {
			index = 1;
		}

		// Incomplete replaces answered only for partially answered items when the column defines
		// an incomplete string. Having only an incomplete graphic is not enough.
		if (index == 0 && reviewItem.isPartiallyAnsweredStatus()
				&& column.hasIncompleteString()) {
			index = 3;
		}

		InstructionBase instruction = null;
		if (hasGraphics[index]) {
			instruction = graphics[index];
		} else {
			instruction = createText(strings[index], tmpFont, foreColor);
		}

		return instruction;
	}

	/**
	 * Create an instruction that will render a score decoration.
	 * 
	 * @param column
	 *            The instruction associated with the text and font to render
	 *            the cell.
	 * @param indexReviewItem
	 *            The indexed item used for rendering the text.
	 * 
	 * @return An instruction
	 */
	private InstructionBase createScoreContent(final ReviewColumnData column,
			final ReviewItemIndex indexReviewItem) {

		// By default create an empty box.
		InstructionBase instruction = new InstructionBase();

		InstructionBoxBase baseData = (InstructionBoxBase) findInstructionByTask(
				column, PAINT_CELL_DATA);
		Font tmpFont = baseData.getFont();
		ReviewItem reviewItem = indexReviewItem.getReviewItem();
		Color foreColor = getItemColor(indexReviewItem);

		GraphicData[] graphics = { column.getIncorrectScoreGraphic(),
				column.getCorrectScoreGraphic(), column.getOmitScoreGraphic(),
				column.getUnseenScoreGraphic() };
		String[] strings = { column.getIncorrectScoreString(),
				column.getCorrectScoreString(), column.getOmitScoreString(),
				column.getUnseenScoreString() };
		boolean[] hasGraphics = { column.hasIncorrectScoreGraphic(),
				column.hasCorrectScoreGraphic(), column.hasOmitScoreGraphic(),
				column.hasUnseenScoreGraphic() };

		// We have optional scoring items. Check the score before using it.
		if (reviewItem.getScore() != null
				&& !reviewItem.getScore().equalsIgnoreCase("")) {
			// Parse the review item.
			int index = Integer.parseInt(reviewItem.getScore());

			// Choose what to render.
			if (hasGraphics[index]) {
				instruction = graphics[index];
			} else {
				instruction = createText(strings[index], tmpFont, foreColor);
			}
		}

		return instruction;
	}

	/**
	 * Get the review table data object.
	 * 
	 * @return The review table data.
	 */
	public ReviewData getReviewData() {
		return reviewTableData;
	}

	@Override
	public void executeInstruction(final InstructionBase parentCellData)
			throws DisplayException {

		setInstruction(parentCellData);

		// Review data comes from the root area's token resolver. Without it, nothing can be built.
		reviewTableData = getRootDrawArea().getTokenResolver()
				.getReviewData();
		if (reviewTableData == null) {
			throw new DisplayException("Review Data is null");
		}

		// Registers for response changes here. resetDrawArea removes the registration only when
		// reviewTableData was set.
		getRootDrawArea().getResponseHandler().addSetResponseListener(this);

		// Create an index list and populate it before any sorting takes place.
		initItems(reviewTableData);

		//
		// Get information for the header table.
		//
		reviewColumns = parentCellData.getInstructionData();

		// Sort the columns.
		Collections.sort(reviewColumns, new ColumnOrderComparator());

		headerTable = new TableGrid(this.getnAvailableWidth()
				- getLeftMargin() - getRightMargin());
		headerTable.setParentDrawArea(this);
		headerTable.setParentPanel(getParentPane());
		headerTable.createRow();
		// Dispatches each column to executeSubInstruction, which fills the single header row.
		this.executeSubInstructions(reviewColumns);

		headerTable.sychronizeCellHeights();

		//
		// Get instruction data for the main table.
		//
		sectionTable = new TableGrid(this.getnAvailableWidth()
				- getLeftMargin() - getRightMargin());
		sectionTable.setParentDrawArea(this);
		sectionTable.setParentPanel(getParentPane());
		sectionTable.setRowSpacing(0);
		sectionTable.setColumnSpacing(0);

		// Construct the table to display the data.
		buildTable();
		createTablePages();
	}

	/**
	 * Determine if a column can be sorted.
	 * 
	 * @param column
	 *            The column to check.
	 * @return True if the column can be sorted and false otherwise.
	 */
	private boolean isColumnSortable(final ReviewColumnData column) {
		boolean isSortable = false;

		if (reviewTableData.isSortingAllowed()) {
			switch (column.getColumnType()) {
			case 201: // position
			case 203: // status
			case 204: // mark
			case 205: // score
				isSortable = true;
				break;

			default:
				isSortable = false;
				break;
			}
		}

		return isSortable;
	}

	/**
	 * Construct the data table.
	 * 
	 * @throws DisplayException
	 */
	private void buildTable() throws DisplayException {

		LOGGER.debug("Review Flags ->  Allow sorting = "
				+ reviewTableData.isSortingAllowed()
				+ " Is Non seen Selectable "
				+ reviewTableData.isNotSeenSelectable());

		ReviewSectionTableData taskData = (ReviewSectionTableData) this
				.getInstruction();

		BaseCell currentCell = null;
		InstructionBoxBase baseData = null;

		int numTotalRows = sortedItems.size();
		for (int row = 0; row < numTotalRows; row++) {

			ReviewItemIndex indexReviewItem = sortedItems
					.get(row);

			sectionTable.createRow();
			for (int columnPosition = 0; columnPosition < reviewColumns.size(); columnPosition++) {

				// Get column instruction
				ReviewColumnData column = (ReviewColumnData) reviewColumns
						.elementAt(columnPosition);

				int cellRelativeWidth = column.getCellWidth()
						* this.getUnitWidth();

				// Find basic data information
				baseData = (InstructionBoxBase) findInstructionByTask(column,
						PAINT_CELL_DATA);

				currentCell = createCell(baseData, cellRelativeWidth);

				column.getColumnType();

				sectionTable.addToLastRow(currentCell);

				InstructionBase instruction = createCellContent(column,
						indexReviewItem);

				// Place the instruction inside the cell.
				if (instruction != null) {
					// A null instruction, from an unknown column type, leaves the cell with its
					// base content and opaque.
					currentCell.executeSubInstruction(instruction);
					currentCell.setTransparent(true);
				}
			}
		}

		// Create the sort graphics. They will be reused.
		GraphicData sortData = taskData.getSortDownGraphic();
		if (sortData != null) {
			sortDownDraw = (GraphicDraw) ItemDrawFactory.createItemDraw(
					sortData, getnAvailableWidth(), this, getParentPane());
		}

		sortData = taskData.getSortUpGraphic();
		if (sortData != null) {
			sortUpDraw = (GraphicDraw) ItemDrawFactory.createItemDraw(sortData,
					getnAvailableWidth(), this, getParentPane());
		}

		// Row heights are aligned after all rows exist, so each row matches its tallest cell.
		sectionTable.sychronizeCellHeights();
	}

	/**
	 * Construct the cell content for a row and column.
	 * 
	 * @param column
	 *            Get the instruction data for rendering.
	 * @param indexReviewItem
	 *            The item to render.
	 * 
	 * @return The new cell content.
	 * 
	 * @throws DisplayException
	 *             Thrown if an illegal display action is attempted.
	 */
	private InstructionBase createCellContent(
			final ReviewColumnData column,
			final ReviewItemIndex indexReviewItem) throws DisplayException {

		int columnType = column.getColumnType();

		InstructionBase instruction = null;

		switch (columnType) {
		case 201: // position
			instruction = createPositionText(column, indexReviewItem);
			break;

		case 202: // paraphrase
			instruction = createParaphraseText(column, indexReviewItem);
			break;

		case 203: // status
			instruction = createStatusContent(column, indexReviewItem);
			break;

		case 204: // mark
			instruction = createMarkContent(column, indexReviewItem);
			break;

		case 205: // score
			instruction = createScoreContent(column, indexReviewItem);
			break;

		default:
			break;
		}

		return instruction;
	}

	/**
	 * Sort all the rows by a column. If the instructions do not allow the
	 * column to be sorted then nothing will happen.
	 * 
	 * @param columnType
	 *            The column to use for comparison.
	 */
	private void sortByColumn(final int columnType) {

		// If sorting is not allowed then skip it.
		if (!reviewTableData.isSortingAllowed()) {
			return;
		}

		// Do not allow the paraphrase to be sorted.
		if (columnType == 202) {
			return;
		}

		// Sort the table.
		sortState.setColumn(columnType);
		// Sorts sortedItems in place, so every page, which all index into it, reflects the new
		// order after refresh.
		Collections.sort(sortedItems, sortState);

		// Redraw the table.
		for (int i = 0; i < tablePages.size(); i++) {
			TablePage tablePage = tablePages.elementAt(i);
			tablePage.refresh();
		}
	}

	/**
	 * Order columns by their column order.
	 * 
	 * 
	 */
	private class ColumnOrderComparator implements Comparator<Object> {

		@Override
		public int compare(final Object firstObject, final Object secondObject) {

			ReviewColumnData columnA = (ReviewColumnData) firstObject;
			ReviewColumnData columnB = (ReviewColumnData) secondObject;

			// Subtraction comparison. It assumes the column orders are small enough that the
			// difference cannot overflow.
			return columnA.getColumnOrder() - columnB.getColumnOrder();
		}
	}

	/**
	 * Order the rows by a column. This will change their ordering.
	 * 
	 * 
	 */
	private class SortComparator implements Comparator<Object> {

		/**
		 * The last column to sort.
		 */
		private int column;

		/**
		 * True if the sorting should be reversed and false otherwise.
		 */
		private boolean reversed;

		/**
		 * Initialize the sort comparator.
		 * 
		 * @param theColumn
		 *            The initial column to sort by.
		 */
		SortComparator(final int theColumn) {
			this.column = theColumn;
		}

		/**
		 * Get the current column to sort on.
		 * 
		 * @return The current column.
		 */
		public int getColumn() {
			return column;
		}

		/**
		 * Change the sorting behavior. Choosing the same column again flips
		 * the direction; a new column resets it.
		 * 
		 * @param theColumn
		 *            The column to sort on.
		 */
		public void setColumn(final int theColumn) {

			// Check for the sort order. If the columns are different then reset
			// the direction.
			if (column != theColumn) {
				reversed = false;
			} else {
				reversed = !reversed;
			}

			this.column = theColumn;
		}

		/**
		 * Order the data based on whether or not the row is marked.
		 * 
		 * @param item
		 *            The item to use for evaluation.
		 * 
		 * @return The row's rank; marked rows will be rank 0 and unmarked ones
		 *         will be 1.
		 */
		int markedRank(final ReviewItem item) {
			return item.isMarkedStatus() ? 0 : 1;
		}

		/**
		 * Order the data by its score.
		 * 
		 * @param item
		 *            The item to use for computing the rank.
		 * 
		 * @return The score as an integer.
		 */
		int scoreRank(final ReviewItem item) {
			// The score must parse as an integer. Items with a null or empty score, which
			// createScoreContent also tolerates, rank before all scored items.
			if (item.getScore() == null || item.getScore().equalsIgnoreCase("")) {
				return -1;
			}
			return Integer.parseInt(item.getScore());
		}

		/**
		 * Order the data by its status.
		 * 
		 * @param item
		 *            The item to use for determining its ordering.
		 * 
		 * @return A rank as an integer.
		 */
		int statusRank(final ReviewItem item) {
			// Answered ranks before seen, and seen ranks before unseen. Answered takes precedence
			// when both flags are set.
			return item.isAnsweredStatus() ? 0 : item.isSeenStatus() ? 1 : 2;
		}

		@Override
		public int compare(final Object firstObject, final Object secondObject) {

			ReviewItemIndex indexItemA = (ReviewItemIndex) firstObject;
			ReviewItemIndex indexItemB = (ReviewItemIndex) secondObject;

			ReviewItem itemA = indexItemA.getReviewItem();
			ReviewItem itemB = indexItemB.getReviewItem();

			// Use the default order.
			int order = indexItemA.getIndex() - indexItemB.getIndex();

			// Other columns keep the position order.
			switch (column) {
			case 203: // status
				int rankA = statusRank(itemA);
				int rankB = statusRank(itemB);
				if (rankA != rankB) {
					order = rankA - rankB;
				}
				break;

			case 204: // mark
				rankA = markedRank(itemA);
				rankB = markedRank(itemB);
				if (rankA != rankB) {
					order = rankA - rankB;
				}
				break;

			case 205: // score
				rankA = scoreRank(itemA);
				rankB = scoreRank(itemB);

				if (rankA != rankB) {
					order = rankA - rankB;
				}
				break;

			default:
				break;
			}

			if (reversed) {
				order = -order;
			}

			return order;
		}

		/**
		 * Check if the sorting order of the data is reversed.
		 * 
		 * @return True if the sorting order is reversed and false otherwise.
		 */
		public boolean isReversed() {
			return reversed;
		}
	}

	/**
	 * Find the child instruction of an instruction. If none matches, the last
	 * child is returned.
	 * 
	 * @param instruction
	 *            The instruction to search.
	 * @param name
	 *            The instruction task to look for.
	 * 
	 * @return The associated InstructionBase or null.
	 */
	private InstructionBase findInstructionByTask(
			final ReviewColumnData instruction, final int name) {

		// If no child matches, the loop leaves baseData at the last child examined. With no
		// children at all, it returns null.
		InstructionBase baseData = null;
		Vector instructionData = instruction.getInstructionData();

		for (int i = 0; i < instructionData.size(); i++) {
			baseData = (InstructionBase) instructionData.elementAt(i);

			if (baseData.getInstructionTask() == name) {
				break;
			}
		}

		return baseData;
	}

	/**
	 * Create a base cell used in a row or column.
	 * 
	 * @param baseData
	 *            The data associated with the base cell.
	 * @param cellRelativeWidth
	 *            The cell's relative width.
	 * 
	 * @return A basecell that can be inserted into a row or column, or null
	 *         if it could not be created.
	 */
	BaseCell createCell(final InstructionBase baseData,
			final int cellRelativeWidth) {

		BaseCell columnCell = null;

		try {

			columnCell = new BaseCell(cellRelativeWidth);
			columnCell.setParentDrawArea(this);
			columnCell.setParentPanel(getParentPane());
			columnCell.executeInstruction(baseData);
			columnCell.setDisableBorder(true);
			columnCell.setMargins(1.0f, 1.0f, 0, 0);

		} catch (DisplayException e) {
			// A cell whose instruction fails is returned as null. Callers add it to the row as is.
			columnCell = null;
		}

		return columnCell;
	}

	/**
	 * {@InheritDoc}
	 */
	@Override
	public void executeSubInstruction(InstructionBase instructionBase)
			throws DisplayException {

		switch (instructionBase.getInstructionTask()) {
		case PAINT_REVIEW_COLUMN: // review column data
			ReviewColumnData column = (ReviewColumnData) instructionBase;

			int cellRelatieWidth = column.getCellWidth() * this.getUnitWidth();

			// Find the header data information
			InstructionBase baseData = findInstructionByTask(column, PAINT_HEADER_CELL);

			// Header cells use the column's 1041 child, while body cells use its 1062 child.
			headerTable.addToLastRow(createCell(baseData, cellRelatieWidth));
			break;

		default:
			break;
		}
	}

	public JComponent getHeaderComponent() {
		return null;
	}

	public JComponent getTableComponent() {
		return tablePanel;
	}

	/**
	 * The table page contains a separate ReviewTable.
	 * 
	 * 
	 */
	class TablePage implements ReviewTable.ReviewTableInterface {
		/**
		 * The table's start row.
		 */
		private int startRow;

		/**
		 * The table's end row.
		 */
		private int endRow;

		/**
		 * The table.
		 */
		private ReviewTable table;

		/**
		 * The scroll pane.
		 */
		private JScrollPane scrollPane;

		/**
		 * Initialize the table page.
		 * 
		 * @param theStartRow
		 *            The starting row.
		 * @param theEndRow
		 *            The ending row.
		 */
		public TablePage(final int theStartRow, final int theEndRow) {

			this.startRow = theStartRow;
			this.endRow = theEndRow;

			table = new ReviewTable(this);
			scrollPane = new JScrollPane(table);
			scrollPane
					.setHorizontalScrollBarPolicy(ScrollPaneConstants.HORIZONTAL_SCROLLBAR_NEVER);
			// Scrolls one row at a time, using the height of the first row.
			scrollPane.getVerticalScrollBar().setUnitIncrement(
					ReviewSectionTableDraw.this.getCellHeight());
		}

		/**
		 * Get the table's scrollPane.
		 * 
		 * @return The scroll pane.
		 */
		public JScrollPane getScrollPane() {
			return scrollPane;
		}

		/**
		 * Toggle the selection of a row if it belongs to this table.
		 * 
		 * @param row
		 *            The row to toggle.
		 */
		public void selectRow(final int row) {
			if (containsRow(row)) {
				int localRow = row - startRow;
				// Toggle mode flips the row's selected state, so selectItem uses this to clear the
				// previous selection on its page.
				table.changeSelection(localRow, 0, true, false);
				// repaintRow receives local row + 1, not local row. It also skips any index at or
				// past getRowCount.
				this.repaintRow(localRow + 1);
			}
		}

		/**
		 * Synchronize the tables row selections. If the row is not part of
		 * this table, any selection in this table is toggled.
		 * 
		 * @param row
		 *            The row to select.
		 */
		public void syncSelection(final int row) {

			if (containsRow(row)) {
				// Find the local row. If its not different then skip this
				// table.
				int localRow = row - startRow;

				// Only changes the selection when it differs, so it does not fire a redundant
				// selection event back into selectItem.
				if (localRow != table.getSelectedRow()) {
					table.changeSelection(localRow, 0, false, false);
				}

				this.repaintRow(localRow + 1);
			} else {
				// Deselect the row if it is selected in the table.
				if (table.getSelectedRow() != -1) {
					// For a row outside this page, the row currently selected here is toggled off.
					int localRow = table.getSelectedRow();
					table.changeSelection(localRow, 0, true, false);
					this.repaintRow(localRow + 1);
				}
			}
		}

		/**
		 * Create a listener to respond to row selections and deselections.
		 * 
		 * @return A listener that will respond to selection events.
		 */
		private ListSelectionListener createSelectionListener() {

			ListSelectionListener selectionListener = new ListSelectionListener() {

				@Override
				public void valueChanged(final ListSelectionEvent e) {

					int selectedRow = table.getSelectedRow();

					// A cleared selection reports -1. It is ignored here, so deselection never
					// reaches selectItem.
					if (selectedRow == -1) {
						return;
					}

					// Calculate the row index relative to layout.
					int rowIndex = selectedRow + startRow;
					selectItem(rowIndex);
				}
			};

			return selectionListener;
		}

		/**
		 * Repaint a row to display any new data.
		 * 
		 * @param row
		 *            The row to repaint.
		 */
		private void repaintRow(final int row) {
			if (row < table.getRowCount()) {
				for (int column = 0; column < table.getColumnCount(); column++) {
					Rectangle cellRect = table.getCellRect(row, column, true);
					table.repaint(cellRect);
				}
			}
		}

		/**
		 * Mouse was clicked on a column header.
		 * 
		 * @param mouseX
		 *            The column that was clicked.
		 */
		@Override
		public void mouseClicked(final int mouseX) {

			// A negative index means the click missed every column header.
			if (mouseX >= 0) {

				ReviewColumnData column = (ReviewColumnData) reviewColumns
						.get(mouseX);
				// oldColumn is read but not used. sortByColumn itself decides between flipping and
				// resetting.
				int oldColumn = sortState.getColumn();

				// Change the column or flip the sorting order.
				sortByColumn(column.getColumnType());
			}
		}

		/**
		 * Refresh the position in the table and reload any data.
		 */
		public void refresh() {

			((AbstractTableModel) table.getModel()).fireTableDataChanged();

			// Select the currently selection item.
			if (selectedItem != null) {
				// The selection is tracked by item, not row, so after a sort its new row index is
				// recomputed. Only the page holding it reselects.
				int selectedIndex = sortedItems.indexOf(selectedItem);
				if (containsRow(selectedIndex)) {
					int localRow = selectedIndex - startRow;
					// Non-toggle selection replaces whatever this page had selected.
					table.changeSelection(localRow, 0, false, false);
				}
			}

			table.getTableHeader().repaint();
		}

		/**
		 * Check if the table contains a global index.
		 * 
		 * @param row
		 *            The global index.
		 * @return True if the index is in the table and false otherwise.
		 */
		private boolean containsRow(final int row) {
			return row >= startRow && row < endRow;
		}

		/** {@InheritDoc} */
		@Override
		public Cursor getCursor(final int mouseX) {
			
			// -1 marks the mouse as being outside every header column.
			if (mouseX != -1) {
				ReviewColumnData column = (ReviewColumnData) reviewColumns
						.get(mouseX);
				if (isColumnSortable(column)) {
					return Cursor.getPredefinedCursor(Cursor.HAND_CURSOR);
				}
			}

			return Cursor.getPredefinedCursor(Cursor.DEFAULT_CURSOR);
		}

		/** {@InheritDoc} */
		@Override
		public boolean isSortable(final ReviewColumnData column) {
			return ReviewSectionTableDraw.this.isColumnSortable(column);
		}

		/** {@InheritDoc} */
		@Override
		public int getSortStatus(final ReviewColumnData column) {

			int direction = -1;

			// Returns -1 when the column is unsortable or not the active sort, 1 for ascending and
			// 0 for reversed.
			if (isColumnSortable(column) && column.getColumnType() == sortState.getColumn()) {
				if (sortState.isReversed()) {
					direction = 0;
				} else {
					direction = 1;
				}
			}

			return direction;
		}

		/** {@InheritDoc} */
		@Override
		public int getUnitWidth() {
			return ReviewSectionTableDraw.this.getUnitWidth();
		}

		/** {@InheritDoc} */
		@Override
		public int getTotalRows() {
			// Detect the end row at the very last moment.
			if (endRow == -1) {
				// Resolves the -1 end marker on first use. After this, endRow is fixed, so
				// containsRow checks against the real size.
				endRow = sortedItems.size();
			}

			return endRow - startRow;
		}

		/** {@InheritDoc} */
		@Override
		public int getTotalColumns() {
			return reviewColumns.size();
		}

		/** {@InheritDoc} */
		@Override
		public int getHeightOfRow(final int row) {
			
			// Translate a local row index into a global one.
			int globalRow = row + startRow;
			return sectionTable.getHeightOfRow(globalRow);

		}

		/** {@InheritDoc} */
		@Override
		public BaseCell getCellAt(final int row, final int column) {
			// The row is a storage index (ReviewItemIndex.getIndex, as ReviewTable passes it), so
			// it is already global and startRow is not added.
			return (BaseCell) sectionTable.getCellAt(row, column);
		}

		/** {@InheritDoc} */
		@Override
		public ReviewItemIndex getReviewItem(final int row) {
			
			// Translate a local row index into a global one.
			int globalRow = row + startRow;
			return sortedItems.get(globalRow);
		}

		/** {@InheritDoc} */
		@Override
		public ReviewColumnData getColumnDataAt(final int column) {
			return (ReviewColumnData) reviewColumns.elementAt(column);
		}

		/** {@InheritDoc} */
		@Override
		public ItemDrawArea getParentDrawArea() {
			return ReviewSectionTableDraw.this;
		}

		/** {@InheritDoc} */
		@Override
		public boolean isSelectable(final int row) {

			// If the mouse drag is outside of the rows then just ignore it.
			if (row == -1) {
				return false;
			}

			// Translate a local row index into a global one.
			int globalRow = row + startRow;

			// When unseen items are selectable, every real row is selectable regardless of status.
			if (reviewTableData.isNotSeenSelectable()) {
				return true;
			}

			ReviewItem item = sortedItems.get(globalRow).getReviewItem();
			if (item.isAnsweredStatus() || item.isSeenStatus()) {
				return true;
			}

			return false;
		}

		/** {@InheritDoc} */
		@Override
		public GraphicDraw getSortDownGraphic() {
			return sortDownDraw;
		}

		/** {@InheritDoc} */
		@Override
		public GraphicDraw getSortUpGraphic() {
			return sortUpDraw;
		}

		@Override
		public int getDataCellBorderType() {
			return ((ReviewSectionTableData)getInstruction()).getDataCellBorderType();
		}

		@Override
		public Color getDataCellBorderColor() {
			return ((ReviewSectionTableData)getInstruction()).getDataCellBorderColor();
		}

		@Override
		public int getDataCellBorderWidth() {
			return ((ReviewSectionTableData)getInstruction()).getDataCellBorderWidth();
		}

		@Override
		public Color getHighlightedBackColor() {
			return ((ReviewSectionTableData)getInstruction()).getHighlightedBackColor();
		}

		@Override
		public Color getHighlightedBorderColor() {
			return ((ReviewSectionTableData)getInstruction()).getHighlightedBorderColor();
		}

		@Override
		public int getHighlightedBorderWidth() {
			return ((ReviewSectionTableData)getInstruction()).getHighlightedBorderWidth();
		}

		@Override
		public int getHighlightedBorderType() {
			return ((ReviewSectionTableData)getInstruction()).getHighlightedBorderType();
		}

		/**
		 * Determine the background color for a row. It will change based on the
		 * row's properties.
		 * 
		 * @param indexReviewItem
		 *            The item to generate the color for.
		 * 
		 * @return The background color to use for a row.
		 */
		@Override
		public Color getBackColorForItem(final ReviewItemIndex indexReviewItem) {
			ReviewItem reviewItem = indexReviewItem.getReviewItem();
			ReviewSectionTableData taskData = (ReviewSectionTableData) ReviewSectionTableDraw.this
					.getInstruction();

			Color backColor = null;

			// Background color depends on the seen or answered status
			if (reviewItem.isSeenStatus() || reviewItem.isAnsweredStatus()) {
				backColor = taskData.getSelectableBackColor();
			} else {
				backColor = taskData.getUnSelectableBackColor();
			}

			return backColor;
		}

		/** {@InheritDoc} */
		@Override
		public ListSelectionListener getListSelectionListener() {
			return createSelectionListener();
		}

		/** {@InheritDoc} */
		@Override
		public TableModel getTableModel() {

			TableModel tableModel = new AbstractTableModel() {
				
				@Override
				public Class<InstructionBase> getColumnClass(int columnIndex) {
					return InstructionBase.class;
				}

				@Override
				public int getColumnCount() {
					return getTotalColumns();
				}

				@Override
				public int getRowCount() {
					return getTotalRows();
				}

				@Override
				public Object getValueAt(int rowIndex, int columnIndex) {
					return null;
				}
			};

			return tableModel;
		}
	}

	/**
	 * Select a row in all the visible tables and deselect the previous item.
	 * 
	 * @param selectionIndex
	 *            The index to select.
	 */
	private void selectItem(final int selectionIndex) {

		// Just get the index connected with the data.
		ReviewItemIndex reviewSelection = sortedItems.get(selectionIndex);

		// We already selected this index.
		if (selectedItem == reviewSelection) {
			return;
		}

		// Deselect the previous selection.
		if (selectedItem != null) {
			// The previous item is looked up by identity in the current sort order, because
			// sorting may have moved it since it was selected.
			int deselectedIndex = sortedItems.indexOf(selectedItem);

			for (int i = 0; i < tablePages.size(); i++) {
				TablePage table = tablePages.elementAt(i);
				// selectRow toggles the row, so calling it on the still-selected previous row
				// clears it on the page that owns it. Pages that don't contain it ignore the call.
				table.selectRow(deselectedIndex);
			}
		}

		// Select the currently selectedItem index.
		selectedItem = reviewSelection;
		for (int i = 0; i < tablePages.size(); i++) {
			TablePage table = tablePages.elementAt(i);
			table.syncSelection(selectionIndex);
		}

		Integer selectedPosition = selectedItem.getReviewItem()
				.getPositionInTest();
		LOGGER.info(" Review item user selection:" + selectedPosition.intValue());

		LOGGER.info(" Calling response handler... :"
				+ getRootDrawArea().getResponseHandler().toString());

		// The response is unlocked only for the duration of userResponseChanged and then always
		// relocked. As a result, selections can only be reported through this method.
		if (getRootDrawArea().getResponseHandler().isResponseLocked()) {
			getRootDrawArea().getResponseHandler().unlockResponse();
		}

		// The reported value is the item's position in the test, not its row. responseChanged maps
		// it back with findItemByPosition.
		getRootDrawArea().getResponseHandler().userResponseChanged(selectedPosition);

		// Lock the response again after reporting the selection.
		getRootDrawArea().getResponseHandler().lockResponse();

		LOGGER.info("Review Selected = " + selectedPosition);
	}

	/**
	 * Get the instruction data and use it to create the tables and JPanel to
	 * display them.
	 */
	private void createTablePages() {

		// Get the total number of rows to split across the pages.
		int totalRows = sortedItems.size();
		ReviewSectionTableData taskData = (ReviewSectionTableData) this
				.getInstruction();

		// Get the number of table pages.
		int numTablePages = taskData.getNumberofReviewTables();
		int tableSpacing = taskData.getInnerTableSpace()
				* this.getUnitWidth();
		tablePanel.setBackground(taskData.getBackColor());

		int startRow = 0;
		for (int i = 0; i < numTablePages; i++) {

			// Splits rows evenly across pages with integer division. With 10 rows and 3 pages, the
			// boundaries are 3, 6 and 10, so pages hold 3, 3 and 4 rows. Any remainder always
			// lands on later pages.
			int endRow = (totalRows * (i + 1)) / numTablePages;
			if (i == numTablePages - 1) {
				// The last page gets the end marker -1 instead of a computed bound, so
				// getTotalRows resolves it to sortedItems.size() when it is first asked. This also
				// means the next startRow is -1, but no page follows the last one.
				endRow = -1;
			}

			TablePage page = new TablePage(startRow, endRow);
			tablePages.add(page);

			tablePanel.add(page.getScrollPane());

			if (i != numTablePages - 1) {
				Component horizontalSpacer = Box
						.createHorizontalStrut(tableSpacing);
				horizontalSpacer.setBackground(taskData.getBackColor());
				tablePanel.add(horizontalSpacer);
			}

			// Each page starts where the previous one ended, so the pages tile the sorted rows
			// without gaps or overlap.
			startRow = endRow;
		}
	}
}
