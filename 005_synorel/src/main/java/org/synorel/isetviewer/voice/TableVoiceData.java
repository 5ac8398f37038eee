package org.synorel.isetviewer.voice;

import java.util.ArrayList;

import org.synorel.iset.isetdisplayer.BaseCell;
import org.synorel.iset.isetdisplayer.Cell;
import org.synorel.iset.isetdisplayer.TableGridChoiceListDraw;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * <p>
 * This class represents displayer's table as a voice data. its voice text is
 * composed of its cells' voice text, spoken row by row or column by column.
 * 
 * Requirements:
 * 	1.discrimination among row,column and cell VoiceData
 * 	2.speaking by row or speaking by column.
 * </p>
 * 
 */
public class TableVoiceData extends BaseVoiceData {

	/**
	 * no of rows
	 */
	private int rows;

	/**
	 * no of columns;
	 */
	private int columns;

	/** row headers */
	private VoiceData rowHeaders[];

	/** column headers */
	private VoiceData columnHeaders[];
	private VoiceData cells[][];

	/** grid draw */
	private TableGridChoiceListDraw gridDraw;

	/** explanatory text */
	private VoiceData explanatoryData;

	/** byColumn flag indicating whether to speak by column */
	private boolean byColumn;

	private static final Logger logger = LoggerFactory
			.getLogger(TableVoiceData.class);

	/**
	 * Constructor
	 * 
	 * @param rows
	 * @param cols
	 * @param vdMgr
	 * @param parent
	 */
	public TableVoiceData(int rows, int cols, VoiceDataManager vdMgr,
			VoiceData parent) {
		super(parent);
		this.rows = rows;
		columns = cols;
		this.cells = new VoiceData[rows][cols];
		this.rowHeaders = new VoiceData[rows];
		this.columnHeaders = new VoiceData[cols];
		setVoiceDataManager(vdMgr);
	}

	/**
	 * Constructor
	 * 
	 * @param gridDraw
	 * @param vdMgr
	 * @param parent
	 */
	public TableVoiceData(TableGridChoiceListDraw gridDraw,
			VoiceDataManager vdMgr, VoiceData parent) {
		super(parent);
		this.gridDraw = gridDraw;
		setVoiceDataManager(vdMgr);
	}

	/**
	 * Method to initialize the Table Voice data
	 * <ol>
	 * <li>creates the explanatory voice data</li>
	 * <li>creates the responses voice data</li>
	 * <li>creates the headers voice data</li>
	 * </ol>
	 */
	@Override
	public void init() throws Exception {
		super.init();
		// Cells are named with this prefix plus ".row<i>.col<j>", for example
		// "ctx.table.row1.col2" for row 1, column 2.
		setSegmentName(getVoiceDataManager().getContext() + ".table");
		if (gridDraw != null) {
			createExplanatoryVoiceData();
			createResponseVoiceData();
			// Headers must come after responses, because createResponseVoiceData allocates the
			// header arrays; in the gridDraw constructor they are null until then.
			createHeaderVoiceData();
		}
		if (getVoiceDataManager().getCurVoiceGender() != null)
			setVoiceProperty(VoiceData.VOICE_ATTRIB, getVoiceDataManager()
					.getCurVoiceGender());

		// Runs after the VOICE property is set so the table's gender is taken into account.
		optimizeVoiceGenderAttribute();
	}

	/**
	 * explantory voice data
	 * 
	 * @throws Exception
	 */
	private void createExplanatoryVoiceData() throws Exception {
		if (gridDraw.getExplaintoryVoiceText() != null) {
			explanatoryData = getVoiceDataManager().createVoiceData(
					gridDraw.getExplaintoryVoiceText(), this);
		}
	}

	/**
	 * response cell voice data; also sizes the cell and header arrays
	 */
	private void createResponseVoiceData() {
		this.rows = gridDraw.getNoOfRespRows();
		this.columns = gridDraw.getNoOfRespColumns();
		// Rows and columns are reset from the grid's response area, so the sizes passed to the
		// other constructor never apply here; header arrays get the same sizes, one slot per
		// response row or column.
		cells = new VoiceData[rows][columns];
		rowHeaders = new VoiceData[rows];
		columnHeaders = new VoiceData[columns];

		for (int i = 0; i < rows; i++) {
			for (int j = 0; j < columns; j++) {
				Cell respCell = gridDraw.getResponseCell(i, j);
				// A failure on one cell is logged and that cell is left null, so the rest of the
				// table is still built and null cells are skipped when speaking.
				try {
					VoiceData cellVd = getVoiceDataManager().createVoiceData(
							respCell, this);
					if (cellVd != null) {
						cellVd.setSegmentName(getVoiceDataManager()
								.getContext() + ".table" + ".row" + i + ".col"
								+ j);
						// setData sets the same segment name again, so the name set just above is
						// overwritten with an equal value.
						setData(i, j, cellVd);
					}
				} catch (Exception e) {
					logger.info("Error", e);
				}
			}
		}

	}

	/**
	 * This method creates the column and row header voice data
	 * 
	 * @throws Exception
	 */
	private void createHeaderVoiceData() throws Exception {
		int totalRows = gridDraw.getTotalRows();
		int totalCols = gridDraw.getTotalColumns();
		for (int i = 0; i < totalRows; i++) {
			for (int j = 0; j < totalCols; j++) {
				// Row 0 and column 0 of the full grid hold the headers, so grid cell (0, j) maps
				// to columnHeaders[j - 1] and (i, 0) to rowHeaders[i - 1]; for a 3x4 grid, (0, 2)
				// fills columnHeaders[1]. The corner cell (0, 0) has no header slot.
				if (!(i == 0 && j == 0)) {
					// Cells at i > 0 and j > 0 are skipped here; only BaseCell headers become
					// voice data.
					if (gridDraw.getCellAt(i, j) != null) {
						Cell headerCell = gridDraw.getCellAt(i, j);
						if (headerCell instanceof BaseCell) {
							if (i == 0) {
								// column headers
								columnHeaders[j - 1] = getVoiceDataManager()
										.createVoiceData(headerCell, this);
							} else if (j == 0) {
								// row headers
								rowHeaders[i - 1] = getVoiceDataManager()
										.createVoiceData(headerCell, this);
							}
						}
					}
				}
			}
		}
	}

	/**
	 * returns no. of rows
	 * 
	 * @return rows
	 */
	public int getNoOfRows() {
		return rows;
	}

	/**
	 * returns no. of columns
	 * 
	 * @return columns
	 */
	public int getNoOfColumns() {
		return columns;
	}

	/**
	 * return the row number which containing the data
	 * 
	 * @param data
	 * @return int row
	 */
	public int getRowOf(VoiceData data) {
		int row = -1;
		for (int i = 0; i < cells.length; i++) {
			VoiceData row_cells[] = cells[i];
			for (int j = 0; j < row_cells.length; j++) {
				// The break leaves only the inner loop, so scanning carries on through later rows;
				// with each cell stored once, the first match is the only one. Returns -1 when
				// data is not in the table.
				if (row_cells[j] != null && row_cells[j] == data) {
					row = i;
					break;
				}
			}
		}
		return row;
	}

	/**
	 * returns the VoiceData associated with give segmentName
	 * 
	 * @param segmentName
	 * 
	 */
	@Override
	public VoiceData findVoiceData(String segmentName) {
		// The segment name is used as a regular expression pattern, not compared literally, so
		// names with regex characters may match other segments.
		if (getSegmentName() != null && getSegmentName().matches(segmentName))
			return this;
		for (int i = 0; i < cells.length; i++) {
			VoiceData row_cells[] = cells[i];
			for (int j = 0; j < row_cells.length; j++) {
				if (row_cells[j] != null) {
					VoiceData vd = row_cells[j].findVoiceData(segmentName);
					if (vd != null)
						return vd;
				}
			}
		}
		return null;

	}

	/**
	 * returns the row heder for the given index
	 * 
	 * @param index
	 * @return rowheader
	 */
	public VoiceData getRowHeader(int index) {
		if (rowHeaders != null) {
			// A negative index is not rejected and throws ArrayIndexOutOfBoundsException; an index
			// past the end returns null.
			if (rowHeaders.length > index)
				return rowHeaders[index];
		}
		return null;
	}

	/**
	 * returns column header at the given index
	 * 
	 * @param index
	 * @return columnheader
	 */
	public VoiceData getColumnHeader(int index) {
		if (columnHeaders != null) {
			if (columnHeaders.length > index)
				return columnHeaders[index];
		}
		return null;

	}

	/**
	 * returns the column associated with the voice data
	 * 
	 * @param data
	 * @return column
	 */
	public int getColumnOf(VoiceData data) {
		int column = -1;
		for (int i = 0; i < cells.length; i++) {
			VoiceData row_cells[] = cells[i];
			for (int j = 0; j < row_cells.length; j++) {
				// Same as getRowOf: -1 when not found; the break exits only the current row.
				if (row_cells[j] != null && row_cells[j] == data) {
					column = j;
					break;
				}
			}
		}
		return column;
	}

	/**
	 * Method to set the data for the row and column
	 * 
	 * @param row
	 *            row
	 * @param column
	 *            column
	 * @param data
	 *            voice data
	 */
	public void setData(int row, int column, VoiceData data) {
		// Null data is ignored and leaves any existing cell in place.
		if (data == null)
			return;
		data.setSegmentName(getVoiceDataManager().getContext() + ".table"
				+ ".row" + row + ".col" + column);
		cells[row][column] = data;
	}

	/**
	 * Method to set the row header
	 * 
	 * @param row
	 *            row
	 * @param data
	 *            voiceData
	 */
	public void setRowHeader(int row, VoiceData data) {
		// Unlike getRowHeader, this has no bounds check and throws on an index outside the array.
		rowHeaders[row] = data;
	}

	/**
	 * Method to set the column header
	 * 
	 * @param col
	 *            col
	 * @param data
	 *            voiceData
	 */
	public void setColumnHeader(int col, VoiceData data) {
		columnHeaders[col] = data;
	}

	/*
	 * @see VoiceData#getVoiceText()
	 */
	@Override
	public String getVoiceText() {
		StringBuffer text = new StringBuffer();

		if (explanatoryData != null)
			text.append(explanatoryData.getVoiceTextComplete());
		int noOfRows = this.getNoOfRows();
		int noOfColumns = getNoOfColumns();
		// byColumn speaks down each column before moving right; otherwise left to right across
		// each row. Explanatory text always comes first.
		if (this.byColumn) {
			for (int j = 0; j < noOfColumns; j++) {
				for (int i = 0; i < noOfRows; i++) {
					VoiceData vd = this.getVoiceData(i, j);
					if (vd != null) {
						String txt = vd.getVoiceTextComplete();
						text.append(txt);
					}
				}
			}
		} else {
			for (int i = 0; i < noOfRows; i++) {
				for (int j = 0; j < noOfColumns; j++) {
					VoiceData vd = this.getVoiceData(i, j);
					if (vd != null) {
						String txt = vd.getVoiceTextComplete();
						text.append(txt);
					}
				}

			}
		}

		return text.toString();
	}

	/**
	 * sets the byColumn flag with the given value
	 * 
	 * @param byColumn
	 *            byColumn
	 */
	public void setVoiceTextByColumn(boolean byColumn) {
		this.byColumn = byColumn;
	}

	/**
	 * returns the voiceData at given row and column
	 * 
	 * @param row
	 * @param col
	 * @return VoiceData
	 */
	public VoiceData getVoiceData(int row, int col) {
		return cells[row][col];
	}

	/**
	 * No bounds check, unlike getRowHeader.
	 */
	public VoiceData getHeaderRowData(int row) {
		return rowHeaders[row];
	}

	public VoiceData getHeaderColumnData(int column) {
		return columnHeaders[column];
	}

	/**
	 * @see org.synorel.isetviewer.voice.VoiceData#getChildCount()
	 */
	@Override
	public int getChildCount() {
		// The child list is rebuilt from the cell grid on each call, so getChildCount and
		// getChildAt are O(rows*cols); headers and explanatory data are not children.
		return this.getVoiceChildren().size();
	}

	/**
	 * @see org.synorel.isetviewer.voice.VoiceData#getChildAt(int)
	 */
	@Override
	public VoiceData getChildAt(int index) {
		// Index counts only non-null cells in row-major order, so it does not match a grid
		// position when some cells are null.
		return getVoiceChildren().get(index);
	}

	@Override
	public ArrayList<VoiceData> getVoiceChildren() {
		ArrayList<VoiceData> lst = new ArrayList<VoiceData>();
		for (int i = 0; i < this.cells.length; i++) {
			VoiceData row_cells[] = cells[i];
			for (int j = 0; j < row_cells.length; j++) {
				if (row_cells[j] != null) {
					lst.add(row_cells[j]);
				}
			}
		}
		return lst;
	}

	/**
	 * @see org.synorel.isetviewer.voice.VoiceData#getType()
	 */
	@Override
	public Type getType() {
		return Type.TABLE;
	}

}
