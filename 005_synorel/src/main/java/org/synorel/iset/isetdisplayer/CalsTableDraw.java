/*
 * Converts a CALS table instruction tree into one HTML table string. executeInstruction reads the
 * table-level attributes (type code, frame and separators) and picks a frame style.
 * executeSubInstruction is then called for each child: titles are gathered, block text is queued
 * above or below, and a tgroup triggers buildTable, which walks column specs, header rows and body
 * rows into the shared CalsTables holder, one CalsCellData per entry. getHTMLString calls getHTML,
 * which renders codes 500, 501 and 503 to 507 itself and hands 502 to getHTMLEx, then flattens the
 * result onto one line. Many fields carry state between these calls, such as the latest column,
 * row and entry attributes, the header-row count and the separator seen/mixed flags.
 */
package org.synorel.iset.isetdisplayer;

import java.awt.Font;
import java.util.Iterator;
import java.util.StringTokenizer;
import java.util.Vector;

import org.synorel.iset.instructionset.CalsTableData;
import org.synorel.iset.instructionset.FormattedLineBreakData;
import org.synorel.iset.instructionset.GraphicData;
import org.synorel.iset.instructionset.InstructionBase;
import org.synorel.iset.instructionset.InstructionBox;
import org.synorel.iset.instructionset.LabeledParagraph;
import org.synorel.iset.instructionset.ListData;
import org.synorel.iset.instructionset.ParagraphData;
import org.synorel.iset.instructionset.PlaceholderData;
import org.synorel.iset.instructionset.TableBodyData;
import org.synorel.iset.instructionset.TableColumnsData;
import org.synorel.iset.instructionset.TableEntryData;
import org.synorel.iset.instructionset.TableHeaderData;
import org.synorel.iset.instructionset.TableRowData;
import org.synorel.iset.instructionset.TextData;

public class CalsTableDraw extends BoxDraw {
	/**
	 * Holds the last result of getHTMLString; each call overwrites it.
	 */
	private String htmlOutput = "";
	/**
	 * Internal type code (500 to 507) set by applyTableData from the instruction's table type;
	 * getHTML dispatches on it, and 503, 505 and 506 get extra border handling. The default
	 * constructor sets 500, while the page-width constructor leaves it 0 until executeInstruction
	 * runs.
	 */
	private int tableType;
	private CalsTableData tableData;
	/**
	 * Text that setFrameBasedTableBorder writes into the opening table tag, adding the closing
	 * quote itself. Several methods compare it with exact literals to choose cellspacing and
	 * spacer cells, so the wording of those literals must match across the class.
	 */
	private String frameStyle = " style=\"border-style:solid;border-width:1px;border-color:#A0A0A0;"; // default is full frame
	/**
	 * Shared holder for the title, block text, column defaults and every header and body entry. It
	 * is created lazily by the first title, tgroup or title collection that needs it.
	 */
	private CalsTables tables;
	/**
	 * The entry currently being filled. buildCellEntries replaces it for every entry, so after
	 * building it refers to the last entry, and that object is what getHTML passes to the caption,
	 * block and bookmark helpers.
	 */
	private CalsCellData cellData; 
	/**
	 * List of title lines; each element is a Vector holding the text, graphic and placeholder
	 * instructions of one line.
	 */
	private Vector<Object> titleData; 
	/**
	 * Column count from the tgroup. It sizes the colspec bookkeeping array in buildTable and the
	 * dummy-column fill.
	 */
	private int numberOfCols;
	private String entryWidth;
	private String defaultHAlign = " align=\"left\"";
	private String alignCharacter = ".";
	private String columnName;
	private boolean hasTopBlockText;
	private boolean hasCharAlign;
	/**
	 * Table-level separators, with -1 meaning not given. Tgroup and colspec values replace them,
	 * so later columns inherit the last value set.
	 */
	private int colSep = -1;
	private int rowSep = -1;
	/**
	 * Separator from the current header or body row, -1 when the row gives none; the row
	 * collectors then fall back to rowSep.
	 */
	private int theadRowEntrySep = -1;
	private int tbodyRowEntrySep = -1;
	private int colNumber;
	/**
	 * Fallback horizontal alignment for a colspec whose own alignment value is 0.
	 */
	private String tgroupHAlign = defaultHAlign;
	/**
	 * Default header and body vertical alignments. Each header or body instruction may replace
	 * them, and the values persist on this object across tables.
	 */
	private String theadVAlign = " valign=\"middle\"";
	private String tbodyVAlign = " valign=\"middle\"";
	/**
	 * Row-level overrides, reset to null at each row so that a row without a recognised alignment
	 * uses the header or body default.
	 */
	private String theadRowVAlign;
	private String tbodyRowVAlign;
	private String entryVAlign;
	private String entryAlignChar;
	private String entryHAlign;
	/**
	 * Written as the cellpadding attribute and also passed to the column width calculation.
	 */
	private int cellPadding = 1;
	private int pgWide;
	private int pageWidth;
	/**
	 * Subtracted from pageWidth to get the width that column widths are computed against.
	 */
	private int widthMargin = 150;
	private boolean frameBordered;
	private boolean frameBorderedEx;
	private String entryColName;
	private String entryNamest;
	private String entryNameend;
	private int entryColSep;
	private int entryRowSep;
	/**
	 * Count of extra rows the current entry spans, copied into its cell; a positive value marks
	 * the cells below it as covered during rendering.
	 */
	private int moreRows;
	private String entryStyle = "";
	private HtmlJarManager htmlJarManager;
	/**
	 * Separator flags shared by table, tgroup, colspec, row and entry processing. "Seen" means a
	 * nonzero value (including -1) occurred, and "mixed" means a zero came after one. They are
	 * never cleared, so earlier instructions on this object still count.
	 */
	private boolean colSepSeen;
	private boolean rowSepSeen;
	private boolean colSepMixed;
	private boolean rowSepMixed;
	/**
	 * Counts header and body rows together; the body renderers subtract headRowCount to size their
	 * row-span grids.
	 */
	private int rowCount;
	private String accNumStr;
	private Font font;
	/**
	 * The title line currently being filled by collectTitleData.
	 */
	private Vector<Object> currentEntryVector;
	/**
	 * Set by the kind of the last list item seen in any cell (labeled paragraph or grid choice
	 * row). The single value is passed to every list rendering call.
	 */
	private boolean inLabelList;
	private CalsTableDrawUtil drawUtil;
	/**
	 * Number of header rows in the current tgroup; it sizes the header row-span grid.
	 */
	private int headRowCount;

	/**
	 * Leaves drawUtil, htmlJarManager and tables unset. Only the page-width constructor creates
	 * drawUtil, which the rendering methods call.
	 */
	public CalsTableDraw() {
		tableType = 500;
		this.accNumStr = "";
		tableData = null;
		font = null;
	}

	/**
	 * Passes the page width to BoxDraw and keeps it for column width calculations. The helper is
	 * given this object so that it can read back frame and column data.
	 */
	public CalsTableDraw(int pageWidth) throws DisplayException {
		super(pageWidth);
		this.pageWidth = pageWidth;
		htmlJarManager = HtmlJarManager.getInstance();
		accNumStr = "";
		if (drawUtil == null) {
			drawUtil = new CalsTableDrawUtil(this);
		}

	}

	/**
	 * Order matters: applyTableData must run before adjustFrameStyle because it sets frameStyle
	 * and the separator flags that method tests. The instruction is cast to CalsTableData, so any
	 * other instruction type fails with a ClassCastException.
	 */
	@Override
	public void executeInstruction(InstructionBase instruction)
			throws DisplayException {
		setInstruction(instruction);
		tableData = (CalsTableData) instruction; 
		applyTableData(tableData); 
		super.executeInstruction(instruction);
		adjustFrameStyle(tableType, 0); // Set default a frame table
	}

	/**
	 * Routes each child of the table. A tgroup applies its attributes and then builds the whole
	 * table body; blocks are queued by vertical alignment; a title starts title collection.
	 */
	@Override
	public void executeSubInstruction(InstructionBase instruction)
			throws DisplayException {
		setInstruction(instruction);
		switch (instruction.getInstructionTask()) {
		// applyTgroupData must come first, because buildTable sizes its arrays from numberOfCols,
		// which is set there.
		case PAINT_T_GROUP:
			applyTgroupData();
			buildTable(instruction);
			break;
		case PAINT_BLOCK:
			int valignType = ((InstructionBox) instruction)
					.getVerticalAlignmentType();
			// Only top-aligned blocks set hasTopBlockText; getHTML then places them above the
			// table after the caption, and every other alignment is rendered after the closing
			// table tag.
			if (valignType == TOP_ALIGN) {
				tables.addTopBlockTextData(instruction);
				hasTopBlockText = true;
			} else {
				tables.addBottomBlockTextData(instruction);
			}
			break;
		// After collecting, control falls into the empty default, so nothing more happens for a
		// title.
		case PAINT_TITLE:
			if (tables == null)
				tables = new CalsTables();
			collectTitleData(instruction);

		default:
		}

	}

	/**
	 * Gathers the lines of a title into titleData and registers that vector with tables. A
	 * subtitle recurses into this method and appends its lines to the same vector, so title and
	 * subtitle lines end up in one ordered list.
	 */
	private void collectTitleData(InstructionBase instruction) {
		Iterator Iterator_ = instruction.getInstructionData().iterator();
		if (tables == null) {
			tables = new CalsTables();
		}
		if (titleData == null) {
			titleData = new Vector<Object>();
		} else {
			tables.addTitleData(titleData);
		}
		while (Iterator_.hasNext()) {
			InstructionBase nextInstr = (InstructionBase) Iterator_.next();
			switch (nextInstr.getInstructionTask()) {
			// Each line gets a fresh vector. Only text, graphic and space instructions are kept;
			// any other child of the line is dropped.
			case PAINT_LINE:
				currentEntryVector = new Vector<Object>();
				titleData.addElement(currentEntryVector);
				Vector<InstructionBase> titleVector = nextInstr
						.getInstructionData();
				Iterator itr = titleVector.iterator();
				while (itr.hasNext()) {
					InstructionBase instruction_ = ((InstructionBase) itr.next());
					switch (instruction_.getInstructionTask()) {
					case PAINT_TEXT:
						TextData text = (TextData) instruction_;
						currentEntryVector.addElement(text);
						break;
					case PAINT_GRAPHIC:
						GraphicData grphicsData_ = (GraphicData) instruction_;
						currentEntryVector.addElement(grphicsData_);
						break;
					case PAINT_SPACE:
						PlaceholderData placeholderData_ = (PlaceholderData) instruction_;
						currentEntryVector.addElement(placeholderData_);
						break;
					}
				}
				break;
			case PAINT_SUBTITLE:
				collectTitleData(nextInstr);
				break;
			}

		}
		if (titleData != null) {
			tables.addTitleData(titleData);
		}
	}

	/**
	 * Walks the tgroup children twice. The first pass only records which column numbers have a
	 * colspec and counts them. The second pass applies column, header and body data in document
	 * order. Afterwards, columns without a colspec get dummy defaults so that every per-column
	 * vector in tables covers numberOfCols columns.
	 */
	private void buildTable(InstructionBase tgrpInstruction)
			throws DisplayException {
		int colCounter = 0;
		// Counters are reset for each tgroup so that row totals and header counts do not carry
		// over from an earlier group.
		rowCount = 0;
		headRowCount = 0;
		moreRows = 0;
		int isColspec = 0;
		// Indexed by column number starting at 1, so slot 0 stays unused. A colspec whose column
		// number exceeds numberOfCols would index past the end.
		Boolean[] colArray = new Boolean[numberOfCols + 1];
		Vector lfdis = tgrpInstruction.getInstructionData();
		Iterator Iterator_ = lfdis.iterator();
		InstructionBase instruction_;
        Iterator cols_Iterator = lfdis.iterator();
		if (tables == null)
			tables = new CalsTables();

		/** Initialise the Colspan Array **/
		for (int i = 0; i <= numberOfCols; i++)
			colArray[i] = false;

		tables.setNColumns(numberOfCols); 
		// Loop to iterate the defined columns
		while (cols_Iterator.hasNext()) { 
			InstructionBase cols_Instr = (InstructionBase) cols_Iterator.next();
			switch (cols_Instr.getInstructionTask()) {
			case PAINT_TABLE_COLUMNS:
				TableColumnsData tableColumnsData_ = (TableColumnsData) cols_Instr;
				isColspec = 1;
				colCounter++;
				colNumber = tableColumnsData_.getColNumber();// Column number

				// A column number of 0 is treated as undeclared, so that column still gets a dummy
				// entry later.
				if (colNumber != 0) {
					colArray[colNumber] = true; // Set true for defined
												// columns
				}
				break;
			}
		}
		while (Iterator_.hasNext()) { 
			instruction_ = (InstructionBase) Iterator_.next();
			switch (instruction_.getInstructionTask()) {
			// The current colspec attributes are copied into tables by the one-argument setters,
			// once per colspec and in document order. The fill-in loop below uses the index-taking
			// overloads instead.
			case PAINT_TABLE_COLUMNS:
				applyColumnData((TableColumnsData) instruction_);
				tables.setEntryWidth(entryWidth);
				tables.setDefaultHAlign(defaultHAlign);
				tables.setDefaultACharacter(alignCharacter);
				tables.setColumnName(columnName);
				tables.setDefaultColsSep(colSep);
				break;
			// The row context is switched off before header rows are collected and switched on
			// before body rows. This tells tables which collection the following entries belong
			// to.
			case PAINT_TABLE_HEADER:
				TableHeaderData headerData = (TableHeaderData) instruction_;
				tables.setRowContext(false);
				applyHeaderData(headerData);
				collectHeaderRows(instruction_);
				break;
			case PAINT_TABLE_BODY:
				applyBodyData((TableBodyData) instruction_);
				tables.setRowContext(true);
				collectBodyRows(instruction_);
				break;

			}
		}

		// Example: with numberOfCols 3 and colspecs only for columns 1 and 3, colCounter is 2, so
		// column index 1 (i = 2) gets width "1*", left alignment, ".", the name "null" and
		// separator -1.
		if ((isColspec != 0) && (colCounter < numberOfCols)) {
			/*
			 * no proper table information on colspec entries, reconstruct
			 * dummies for those that were not defined
			 */
			for (int i = 1; i <= numberOfCols; i++) {
				/* check if column defined */
				if (!colArray[i]) {
					/*
					 * no colspec entry for this column -- reconstruct dummy
					 * entry
					 */
					tables.setEntryWidth((i - 1), "1*");
					tables.setDefaultHAlign((i - 1), " align=\"left\"");
					tables.setDefaultACharacter((i - 1), ".");
					tables.setColumnName((i - 1), "null");
					tables.setDefaultColsSep((i - 1), -1);
				}
			}
		}
		// With no colspec at all, numberOfCols copies of the current defaults are stored.
		// Alignment character and separator come from the tgroup, while width and name are
		// whatever the fields still hold, which is null before any colspec has been seen.
		if (isColspec == 0) {
			/* no colspec element - reconstruct dummy entries */
			for (int i = 0; i < numberOfCols; i++) {
				tables.setEntryWidth(entryWidth);
				tables.setDefaultHAlign(defaultHAlign);

				tables.setDefaultACharacter(alignCharacter);
				tables.setColumnName(columnName);
				tables.setDefaultColsSep(colSep);
			}
		}

	}

	/**
	 * For each header row, applies the row attributes, counts the row, and stores the row
	 * alignment or, failing that, the header alignment. It then stores the row separator or, when
	 * the row gives -1, the inherited rowSep, and collects the row's entries.
	 */
	private void collectHeaderRows(InstructionBase tHeadInstr) {
        Iterator thead_Iterator = tHeadInstr.getInstructionData().iterator();
		/** Holds the data for the entries**/
		if (cellData == null) 
			cellData = new CalsCellData(); 
		 
		while (thead_Iterator.hasNext()) {
			InstructionBase theadInst = (InstructionBase) thead_Iterator.next();
			switch (theadInst.getInstructionTask()) {
			case PAINT_TABLE_ROW:
				applyHeadRowData((TableRowData) theadInst); 
				headRowCount++;// counts the rows in Header Rows.
				if(theadRowVAlign !=  null)
					tables.setDefaultTheadVAlign(theadRowVAlign);
					else tables.setDefaultTheadVAlign(theadVAlign);

				if (theadRowEntrySep != -1) {
					tables.setDefaultTheadRowSep(theadRowEntrySep);
				} else {
					tables.setDefaultTheadRowSep(rowSep);
				}
				collectRowEntries(theadInst);
				break;
			}
		}

	}

	/**
	 * Same steps as the header collector but with body defaults; headRowCount is not changed here.
	 */
	private void collectBodyRows(InstructionBase tBodyInstr) {
        Iterator thead_Iterator = tBodyInstr.getInstructionData().iterator();
		//Hold the rows in data table Body.
		if (cellData == null) 
			cellData = new CalsCellData(); 
			while (thead_Iterator.hasNext()) {
			InstructionBase tbodyInst = (InstructionBase) thead_Iterator.next();
			switch (tbodyInst.getInstructionTask()) {
			case PAINT_TABLE_ROW:
				applyBodyRowData((TableRowData) tbodyInst); 

				if(tbodyRowVAlign != null)
					tables.setDefaultTbodyVAlign(tbodyRowVAlign);
					else tables.setDefaultTbodyVAlign(tbodyVAlign);
				if (tbodyRowEntrySep != -1) {
					tables.setDefaultTbodyRowSep(tbodyRowEntrySep);
				} else {
					tables.setDefaultTbodyRowSep(rowSep);
				}
				collectRowEntries(tbodyInst);
				break;
			}
		}

	}

	/**
	 * rowCount grows for header and body rows alike, and tables receives the running total, so
	 * after the last row it holds the total of both. Only entry children are processed, and
	 * applyEntryData must precede buildCellEntries because the cell copies the entry fields.
	 */
	private void collectRowEntries(InstructionBase entryRowInstr) {
        Iterator rows_Iterator = entryRowInstr.getInstructionData().iterator();
		rowCount++;
		tables.setNRows(rowCount);
		//Storage for the Entry Data inside the rows data.
		if (cellData == null)
			cellData = new CalsCellData();
		while (rows_Iterator.hasNext()) { 
			InstructionBase row_Instructn = (InstructionBase) rows_Iterator
					.next();
			switch (row_Instructn.getInstructionTask()) {

			case PAINT_ENTRY:
				applyEntryData((TableEntryData) row_Instructn);
				buildCellEntries(row_Instructn);

				break;

			}
		}
	}

	/**
	 * Creates a new cell for the entry, copies the current entry attributes into it and registers
	 * it with tables before adding content. Content objects are appended in document order. The
	 * two list indices start at 0 for every entry and advance once per list, so the first list in
	 * a cell uses index 0 and a second one uses 1.
	 */
	private void buildCellEntries(InstructionBase entryTextInstr) {
		Vector entrytextVector = entryTextInstr.getInstructionData();
		Vector bulletVect = null;
		Vector labelVect = null;
		Vector spareVect1 = null;
		Vector spareVect2 = null;
		int currentListIdx = 0;
		int currentLabelListIdx = 0;
		Iterator textIterator = entrytextVector.iterator();// Iterator for the
															// Text data values
															// for the cell

		cellData = new CalsCellData();
		applyCellAttributes(cellData); 
		tables.addTableData(cellData);
		while (textIterator.hasNext()) { 
			InstructionBase txt_Instruction = (InstructionBase) textIterator
					.next();
			switch (txt_Instruction.getInstructionTask()) {
			case PAINT_PARAGRAPH:
				ParagraphData paraData = (ParagraphData) txt_Instruction;
				cellData.addEntryData(paraData);
				break;
			case PAINT_FORMATTED_LINE_BREAK:
				FormattedLineBreakData formatData = (FormattedLineBreakData) txt_Instruction;
				cellData.addEntryData(formatData);
			 
				break;
			case PAINT_TITLE:
				cellData.addEntryData(txt_Instruction);
				break;
			case PAINT_TEXT:
				TextData text = (TextData) txt_Instruction;
				cellData.addEntryData(text);
			 
				break;
			// List properties are stored on the cell itself, so a second list in the same entry
			// overwrites the bullet, ordering and spacing values of the first.
			case PAINT_LIST:
				ListData listData = (ListData) txt_Instruction;
				cellData.addEntryData(listData);
				cellData.setBulletType(listData.getBulletType());
				cellData.setBulletLowerCase(!(listData.isUpperCase()));
				cellData.setOrdered(listData.isOrdered());
				cellData.setBulletFill(listData.isFilled());
				cellData.setListLineSpacing(listData.getLineSpacing());
				cellData.setLabelPunctuation(listData.getPunctuationString());
				Vector<InstructionBase> lls = txt_Instruction
						.getInstructionData();
				Iterator itr = lls.iterator();
				while (itr.hasNext()) {
					InstructionBase instruction = ((InstructionBase) itr.next());
					switch (instruction.getInstructionTask()) {
					// Labeled paragraphs store both their label lines and their body under the
					// current label-list index.
					case PAINT_LABELED_PARAGRAPH:
						inLabelList = true;
						addListLabels(currentLabelListIdx,
								instruction);
						cellData.addLabelListEntryData(currentLabelListIdx,
								instruction);
						break;
					// Grid choice rows store their list cells under the current list index.
					case PAINT_GRID_CHOICE_ROW:
 						inLabelList = false;
						addListEntries(currentListIdx, instruction);
						break;
					// A plain paragraph inside a list is appended to the entry's general content,
					// not to the list data.
					case PAINT_PARAGRAPH:
						ParagraphData listParaData = (ParagraphData) instruction;
						cellData.addEntryData(listParaData);
						break;
					}
				}
				currentListIdx++;
				currentLabelListIdx++;

				break;
			case PAINT_SPACE:
				PlaceholderData placeData = (PlaceholderData) txt_Instruction;
				cellData.addEntryData(placeData);
				break;
			case PAINT_GRAPHIC:
				GraphicData grphicsData = (GraphicData) txt_Instruction;
				cellData.addEntryData(grphicsData);
				break;
			}

		}
	}

	/**
	 * Apply the cell attributes before building the cell itself
	 */
	private void applyCellAttributes(CalsCellData cellData) {
		cellData.setHAlign(entryHAlign);
		cellData.setEntryColName(entryColName);
		cellData.setEntryColNamest(entryNamest);
		cellData.setEntryColNameend(entryNameend);
		cellData.setVAlign(entryVAlign);
		cellData.setAlignCharacter(entryAlignChar);
		cellData.setEntryColSep(entryColSep);
		cellData.setOrigEntryColSep(entryColSep);
		cellData.setEntryRowSep(entryRowSep);
		cellData.setOrigEntryRowSep(entryRowSep); 
		cellData.setNmorerows(moreRows);
		cellData.setStrEntryStyle(entryStyle);
	}

	// this will set the colSepSeen is ColSep Seen and rowSepSeen is RowSep seen
	// and the colSepMixed is colSep mixed value and rowSepMixed is rowSep mixed
	// value
	private void updateEntrySepFlags() {
		if (entryColSep > 0 || entryColSep < 0) {

			colSepSeen = true;
		} else {
			if (colSepSeen) {
				colSepMixed = true;
			}
		}
		if (entryRowSep > 0 || entryRowSep < 0) {
			rowSepSeen = true;
		} else {
			if (rowSepSeen) {
				rowSepMixed = true;
			}
		}

	}

	/**
	 * Only list-cell children of the row are kept, each stored under idx in the current cell.
	 */
	private void addListEntries(int idx, InstructionBase instr) {
		Vector listVect = instr.getInstructionData();
		Iterator listIterator = listVect.iterator();
		while (listIterator.hasNext()) { 
			InstructionBase list_Instruction = (InstructionBase) listIterator
					.next();
			switch (list_Instruction.getInstructionTask()) {
			case PAINT_LIST_CELL:
				cellData.addListEntryData(idx, list_Instruction);
				break;
			}

		}

	}

	/**
	 * An empty label still stores a null under idx, so that position in the label data is taken.
	 * Only line children of the label are stored.
	 */
	private void addListLabels(int idx, InstructionBase instr) {
		Vector labelVect;
		Vector spareVect1 = null;
		Vector spareVect2 = null;
		Vector spareVect3 = null;
		labelVect = ((LabeledParagraph) instr).getLabelData()
				.getInstructionData();
		if (labelVect.size() == 0) {
			cellData.addLabelData(idx, null);
		}
		Iterator labelListIterator = labelVect.iterator();
		while (labelListIterator.hasNext()) { 
			InstructionBase labelList_Instruction = (InstructionBase) labelListIterator
					.next();
			switch (labelList_Instruction.getInstructionTask()) {
			case PAINT_LINE:
				cellData.addLabelData(idx, labelList_Instruction);
				break;
			}
		}
	}

	/**
	 * Renders the general table types. The instr argument must be the CalsTables holder. The steps
	 * are: caption from the title, optional top block text, frame decision, header rows, body
	 * rows, character-alignment bookmark fixes, closing tag, and finally bottom block text. Any
	 * type code not listed goes to getHTMLEx.
	 */
	public String getHTML(int tableType, Object instr) {
		String returnStr = "";
		switch (tableType) {
		case 500:
		case 501:
		case 503:
		case 504:
		case 505:
		case 506:
		case 507:
			CalsTables ctables = (CalsTables) instr;
			int nCols = ctables.getNColumns();/* No.of cols */
			Vector tableTitle = ctables.getTitleData(); 
			String tableCaption = drawUtil.getTitleHTML(returnStr, ctables,
					tableTitle, cellData);
			if (hasTopBlockText) {
				tableCaption = drawUtil.getBlockObjectHTML(tableCaption, ctables,
						true, cellData);
			}
			Vector theadRowData = ctables.getHeaderData();
			Vector tbodyRowData = ctables.getCellData();
			Vector entryW = ctables.getEntryWidth();
			/* Calculate total entry width */
			double toth = drawUtil.getTotalEntryWidths(entryW);
			int idxtV = 0;
			Vector rDefHAlign = ctables.getDefaultHAlign();
			Vector theadrDefvAlign = ctables.getDefaultTheadVAlign();
			Vector tbodyrDefvAlign = ctables.getDefaultTbodyVAlign();
			Vector rAligncharacter = ctables.getDefaultACharacter();
			Vector rcolsep = ctables.getDefaultColSep();
			Vector thead_row_sep = ctables.getDefaultTheadRowSep();
			Vector tbody_row_sep = ctables.getDefaultTbodyRowSep();
			String align = "";
			String rDefvAlign = "";
			int flag_col = 0;
			int colwidth = 0;
			int colIdxHD = 0;
			int idxhV = 0;
			int extraCell = 0;
			int flag_row = 0;
			int lblist_num = 1;
			int list_number = 1;
			boolean F_coldrawn = false;
			int idxh_valign = 0;
			int idxMax = drawUtil.getMaxColSpanValue(theadRowData,
					ctables);
			// Example: nCols 5, two header entries and a maximum colspan value of 1 give 2 + 1 <
			// 5, so with no row spans the table is marked frame-bordered. It is then opened with
			// border=0, and the frame style is reset to the full-frame text.
			frameBordered = needsExtraRow(nCols, theadRowData, drawUtil.isRowSpan(theadRowData), idxMax);
			 
			String frameTbl = drawUtil.getFrameBasedBorderStyle(frameStyle, frameBordered);
			if (frameBordered) {
				this.frameStyle = " style=\"border-style:solid;border-width:1px;border-color:#A0A0A0;";
				frameTbl = drawUtil.getFrameBasedBorderStyle(frameStyle, frameBordered);
				F_coldrawn = true;
				returnStr = tableCaption
						+ "<table cellpadding="
						+ cellPaddingStr()
						+ " align=\"center\""
						+ " cellspacing=0 border=0>"; 
			} else {
				// Otherwise the opening tag carries the frame style itself, with cellspacing
				// chosen by setFrameBasedTableBorder.
				returnStr = setFrameBasedTableBorder(tableCaption);
			}
			/* Header row processing */
			drawUtil.processTheadColRowSep(ctables, nCols, frameTbl, theadRowData,
					rcolsep, thead_row_sep, flag_col, extraCell, flag_row, lblist_num, list_number,
					this.tableType);
			// attribs carries the header cursor state through buildHeadHTML: columns drawn, rows
			// drawn, alignment indices and the first- and third-column border flags. buildHeadHTML
			// changes it in place, so its border flags and row count are read afterwards.
			CalsCellAttributes attribs = new CalsCellAttributes(theadRowData, 0,
					F_coldrawn, "", ctables, entryW, toth,
					idxtV, nCols, colwidth, colIdxHD, 0, false, idxhV, 0, rDefvAlign,
					align, theadrDefvAlign, rDefHAlign, 0, 0, 0);
			attribs.setFColdborderDrawn(false); 
			attribs.setTColdborderDrawn(false);
			
			String tTotH = buildHeadHTML(returnStr, attribs);

			/**
			 * Set the horizontal borders if mulitiple rows are defined in the
			 * header row (theadrow)
			 */
			String tTotHrdraw = drawUtil.drawHorzDoubleBorders(tTotH, nCols,
					attribs.getNRowsDrawn(), headRowCount, this.tableType); 

			int idxBD = 0;
			int colIdxBD = 0;
			int rowIdxBD = 0;
			int flag = 0;
			int bookmarkIdx = 0;
			Vector rbookmarks = new Vector();
			int extraCellBD = 0;
			int l_num = 1;
			int list_num = 1; 
			int flg = 0;
			// Type 505 gets its own border setup and its own body renderer in place of the general
			// separator pass.
			if (this.tableType == 505) {

				drawUtil.setStyle5Border(frameTbl, tbodyRowData);
			} else { 
				drawUtil.processTbodyColRowSep(ctables, nCols, frameTbl, tbodyRowData,
						rcolsep, tbody_row_sep, flag, extraCellBD, flg, l_num, list_num, this.tableType);
			}
			int num_cols = 0;
			
			/*
			 * Builds the table row data
			 */
			if (this.tableType == 505) { 
				returnStr = drawUtil.processTableBodyDataForStyle5(tTotHrdraw,
						ctables, nCols, tbodyRowData, entryW, toth,
						idxBD, rDefHAlign, tbodyrDefvAlign, rAligncharacter,
						num_cols, colIdxBD, rowIdxBD, attribs.isFColdborderDrawn(),
						attribs.isTColdborderDrawn(), bookmarkIdx, rbookmarks,
						this.tableType, frameStyle, hasCharAlign, inLabelList, headRowCount);
			} else {
				returnStr = buildRowsHTML(tTotHrdraw, ctables, nCols, tbodyRowData, entryW,
						toth, idxBD, rDefHAlign, tbodyrDefvAlign,
						rAligncharacter, num_cols, colIdxBD, rowIdxBD,
						attribs.isFColdborderDrawn(), attribs.isTColdborderDrawn(), bookmarkIdx,
						rbookmarks);
			}
			// hasCharAlign is set while body cells are rendered, so this check only works after
			// the body is built.
			if (hasCharAlign)
				returnStr = drawUtil.updateBookmarks(returnStr, rbookmarks, cellData);
			returnStr += "</table>";
			returnStr = drawUtil
					.getBlockObjectHTML(returnStr, ctables, false, cellData);
			break;
		default:
			returnStr = getHTMLEx(tableType, instr);

		}

		return returnStr;
	}

	/**
	 * True only when header data exists, header entries plus the maximum colspan value stay below
	 * the column count, and no header entry spans rows.
	 */
	private boolean needsExtraRow(int nCols, Vector<CalsCellData> rwdata, boolean romorecol, int maxWD) {

		return rwdata.size() != 0 && (rwdata.size() + maxWD) < nCols && !romorecol ? true : false;
	}

	/**
	 * Renders type 502 and returns an empty string for anything else. The header goes through
	 * buildTbodyHTML, which adds spacer columns and a closing filler row, and the body through
	 * buildTbodyRowsHTML.
	 */
	public String getHTMLEx(int tableType, Object instr) {
		String returnStr = "";
		switch (tableType) {
		case 502:
			CalsTables ctables = (CalsTables) instr;
			Vector theadRowData = ctables.getHeaderData();
			ctables.getCellData();
			Vector tbodyRowData = ctables.getCellData();
			int nCols = ctables.getNColumns();
			Vector titleV = ctables.getTitleData();
			String caption = drawUtil.getTitleHTML(returnStr, ctables, titleV, cellData);
			if (hasTopBlockText) {
				caption = drawUtil.getBlockObjectHTML(caption, ctables, true,
						cellData);
			}
			Vector cwidths = ctables.getEntryWidth();
			double totWidth = drawUtil.getTotalEntryWidths(cwidths);
			int colIdx = 0;
			Vector defaultRowvAligns = ctables.getDefaultHAlign();
			Vector defaultTheadvAligns = ctables.getDefaultTheadVAlign();
			Vector defaultTbodyvAligns = ctables.getDefaultTbodyVAlign();
			Vector defaultACharacter = ctables.getDefaultACharacter();
			Vector defaultColsep = ctables.getDefaultColSep(); 
			Vector theadRowSep = ctables.getDefaultTheadRowSep(); 
			Vector tbodyRowSep = ctables.getDefaultTbodyRowSep(); 
			int flag = 0;
			int alignIdx_ = 0;
			int valignIdxH = 0;
			int alignIdx = 0;
			frameBorderedEx = needsExtraRowEx(theadRowData, nCols,
					drawUtil.getMaxColSpanValue(theadRowData, ctables));
			String ftable_bdr_style = drawUtil.getFrameBasedBorderStyle(frameStyle,
					frameBorderedEx);
			// Without the extra row, the frame style is replaced by the text that
			// setFrameBasedTableBorder matches, so this table opens with cellspacing=2.
			if (!frameBorderedEx) {
				this.frameStyle = " style=\"border-color:#A0A0A0; border-style:solid; border: 1px;"
						+ "background-color: #A0A0A0; cellspacing='2'";
				ftable_bdr_style = drawUtil.getFrameBasedBorderStyle(frameStyle,
						frameBorderedEx);
			}
			if (frameBorderedEx) {
				this.frameStyle = " style=\"border-style:solid;border-width:1px;border-color:#A0A0A0;";
				ftable_bdr_style = drawUtil.getFrameBasedBorderStyle(frameStyle,
						frameBorderedEx); 
				returnStr = caption + "<table cellpadding=" + cellPaddingStr()
						+ " align=\"center\"" + " cellspacing=0 border=0>";
			} else {
				returnStr = setFrameBasedTableBorder(caption);
			}
			int extraCell = 0;
			int flg = 0;
			int varAlignIdx = -1;
			int rowFlag = -1;
			int l_num = 1;
			int list_number = 1;
			int lblist_num = 0;
			int list_num = 0;
			drawUtil.processTheadColRowSep(ctables, nCols, ftable_bdr_style, theadRowData,
					defaultColsep, theadRowSep, flag, extraCell, flg, l_num, list_number, 
					this.tableType);
			returnStr = buildTbodyHTML(returnStr, ctables, theadRowData, nCols,
					cwidths, totWidth, colIdx, defaultRowvAligns,
					defaultTheadvAligns, 0, alignIdx_, valignIdxH,
					lblist_num, list_num);
			returnStr = returnStr + "</tr>";
			int idxVT = 0;
			int alignIdx1 = 0;
			int rowT = 0;
			int moreRowEpdCol = 0;
			Vector bookmarks = new Vector();
			int idxrowT = 0;
			int idxrowDT = 0;
			int colIndexT = 0;
			int num_rowDrawn = -1;
			int fileIdx = -1;
			// The trailing 1, 1 are fixed list counters for the body pass, unlike the header pass,
			// which passes the local counters.
			drawUtil.processTbodyColRowSep(ctables, nCols, ftable_bdr_style, tbodyRowData,
					defaultColsep, tbodyRowSep, moreRowEpdCol, idxrowDT, colIndexT, 1, 1,
					this.tableType); 
			returnStr = buildTbodyRowsHTML(returnStr, ctables, tbodyRowData, nCols,
					cwidths, totWidth, idxVT, defaultRowvAligns,
					defaultTbodyvAligns, defaultACharacter, 0, alignIdx1,
					rowT, bookmarks, idxrowT);
			if (hasCharAlign)
				returnStr = drawUtil.updateBookmarks(returnStr, bookmarks, cellData);

			returnStr = returnStr + "</table>";
			returnStr = drawUtil
					.getBlockObjectHTML(returnStr, ctables, false, cellData);
			break;
		default:
			break;
		}
		return returnStr;
	}

	/**
	 * Same test as needsExtraRow, with the row-span check made inside instead of passed in.
	 */
	private boolean needsExtraRowEx(Vector<CalsCellData> rwdata, int nCols,
			int maxWD) {
		if (rwdata.size() == 0)
			return false; 
		if (rwdata.size() + maxWD < nCols && !drawUtil.isRowSpan(rwdata))
			return true; 
		else
			return false;
	}

	/**
	 * Decimal text of cellPadding, written unquoted into the cellpadding attribute.
	 */
	private String cellPaddingStr() {
		return new Integer(cellPadding).toString();
	}

	/**
	 * Splits the rendered HTML on newlines, trims each piece and joins them with no separator, so
	 * any space at a line boundary is lost. It then looks at the first place where a font tag
	 * closes, a non-breaking space follows and a font tag reopens. If the reopened tag equals the
	 * last font tag opened before that point, every copy of the close-space-reopen sequence is
	 * replaced by a bare non-breaking space. Example: <font face="A">x</font>&nbsp;<font
	 * face="A">y becomes <font face="A">x&nbsp;y.
	 */
	public String getHTMLString() {
		String tmp = "";
		StringBuilder outputBuffer = new StringBuilder();
		htmlOutput = getHTML(tableType, tables);
		StringTokenizer st = new StringTokenizer(htmlOutput, "\n");
		while (st.hasMoreTokens()) {
			tmp = st.nextToken();
			tmp = tmp.trim();
			outputBuffer.append(tmp);
		}
		htmlOutput = outputBuffer.toString();
		int indx1 = htmlOutput.indexOf("</font>&nbsp;<font");
		// The search starts at indx1, so indx2 ends at the quote and bracket of the reopened tag;
		// indx2 + 2 in back includes both characters.
		int indx2 = htmlOutput.indexOf("\">", indx1);
		if (indx1 != -1 && indx2 != -1) { 
			String prefix = htmlOutput.substring(0, indx1);
			int in1 = prefix.lastIndexOf("<font");
			int in2 = prefix.indexOf(">", in1); 
			String front = htmlOutput.substring(in1, in2 + 1); 
			String back = htmlOutput.substring(indx1, indx2 + 2); 
			if (front.equalsIgnoreCase(back.substring(back.indexOf("<font")))) {
				// replaceAll treats back as a regular expression pattern, not as literal text.
				htmlOutput = htmlOutput.replaceAll(back, "&nbsp;");
			}
		}

		return htmlOutput;
	}

	/**
	 * A null type counts as 1, and other text is parsed with Integer.parseInt, which throws
	 * NumberFormatException on non-numeric text. Mapping: 1 to 500, 2 to 501, 3 to 503, 4 to 502,
	 * 5 to 505, 6 to 506, 7 to 507, 8 to 504; any other number leaves the previous code. An
	 * unlisted frame type keeps the previous frameStyle.
	 */
	private void applyTableData(CalsTableData tableData) throws DisplayException {
		String tableTitleType_ = tableData.getCalsTableType();
		int tableType = 0;
		if (tableTitleType_ == null) {
			tableType = 1;
		}
		if (tableTitleType_ != null) {
			tableType = Integer.parseInt(tableTitleType_);
		}
		switch (tableType) {
		case 1:
			this.tableType = 500;
			break;

		case 2:
			this.tableType = 501;
			break;
		case 3:
			this.tableType = 503;
			break;
		case 4:
			this.tableType = 502;
			break;
		case 5:
			this.tableType = 505;
			break;
		case 6:
			this.tableType = 506;
			break;
		case 7:
			this.tableType = 507;
			break;
		case 8:
			this.tableType = 504;
			break;
		}
		switch (tableData.getFrameType()) { 
		case FRAME_TOP:
			this.frameStyle = " border-style:top;";
			break;
		case FRAME_BOTTOM:
			this.frameStyle = " border-style:bottom";
			break;
		case FRAME_TOP_BOT:
			this.frameStyle = " border-style:top-bot";
			break;
		case FRAME_SIDES:
			this.frameStyle = " border-style:left-right";
			break;
		case FRAME_ALL:
			this.frameStyle = " style=\"border-style:solid;border-width:1px;border-color:#A0A0A0;";
			break;
		case FRAME_NONE:
			this.frameStyle = " style=\"border-style:solid;border-color:#ffffff; border-width:1px;";
			break;
		default:
			break; 
		}
		/* Set table col,row separator related flags */
		this.colSep = tableData.getTableColSep();
		this.rowSep = tableData.getTableRowSep();
		updateTableSepFlags();
		// Set the page wide
		this.pgWide = tableData.getPgWide();
	}

	/**
	 * Applies the seen/mixed rule to the current colSep and rowSep: nonzero (including -1) marks
	 * seen, and zero after a seen value marks mixed.
	 */
	private void updateTableSepFlags() {
		if ((colSep > 0) || (colSep < 0)) {
			if (!colSepSeen) {
				colSepSeen = true;
			}
		} else if (colSepSeen) {
			colSepMixed = true;
		}
		if ((rowSep > 0) || (rowSep < 0)) {
			if (!rowSepSeen) {
				rowSepSeen = true;
			}
		} else if (rowSepSeen) {
			rowSepMixed = true;
		}
	}

	/**
	 * Acts only while frameStyle is still the full-frame text. With mixed separators, 505 gets the
	 * cellspacing-2 style, and character alignment or type 501 gets the cellspacing-0 style, which
	 * wins if both apply. With consistent separators, 501 gets cellspacing-0, and other types get
	 * cellspacing-2 only when both rowSep and colSep are negative. With no separators seen,
	 * cellspacing-2 is chosen. Because it runs right after the table attributes are read,
	 * entryHAlign still holds the value from any earlier entry.
	 */
	private void adjustFrameStyle(int table_type, int maxColspan) {
		// Set default a frame table
		if ((table_type == 500)
				|| (table_type == 501)
				|| (table_type == 503)
				|| (table_type == 505)
				|| (table_type == 506)
				|| (table_type == 507)
				|| (table_type == 504)) {
			// the default table
			if (" style=\"border-style:solid;border-width:1px;border-color:#A0A0A0;"
					.equals(frameStyle)) {
				if ((colSepSeen && colSepMixed) || (rowSepSeen && rowSepMixed)) {
					// Table has mixed col/row sep
					if (table_type == 505) {
						this.frameStyle = " style=\"border-color:#A0A0A0; border-style:solid; border: 1px;"
								+ "background-color: #A0A0A0; cellspacing='2'";
					}
					if ((" align=\"char\"".equals(entryHAlign))
							|| (501 == table_type)) {

						frameStyle = " style=\"border-color:#A0A0A0; border-style:solid; border-width: 1px;"
								+ "background-color: #A0A0A0; cellspacing='0'";
					}
				} else if ((colSepSeen && !colSepMixed)
						|| (rowSepSeen && !rowSepMixed)) {
					if (table_type == 501) {

						frameStyle = " style=\"border-color:#A0A0A0; border-style:solid; border-width: 1px;"
								+ "background-color: #A0A0A0; cellspacing='0'";
					} else {

						if (rowSep < 0 && colSep < 0) {
							frameStyle = " style=\"border-color:#A0A0A0; border-style:solid; border: 1px;"
									+ "background-color: #A0A0A0; cellspacing='2'";
						}
					}
				} else {

					this.frameStyle = " style=\"border-color:#A0A0A0; border-style:solid; border: 1px;"
							+ "background-color: #A0A0A0; cellspacing='2'";
				}
			}
		}
	}

	/**
	 * Copies the entry's attributes into the fields that applyCellAttributes reads next. A style
	 * of null becomes the empty string.
	 */
	private void applyEntryData(TableEntryData entryInstruction) {
		entryColSep = entryInstruction.getEntryColSep();
		entryRowSep = entryInstruction.getEntryRowSep(); 
		entryColName = entryInstruction.getEntryColName();
		entryNamest = entryInstruction.getEntryNamest();
		entryNameend = entryInstruction.getEntryNameend();
		entryAlignChar = entryInstruction.getEntryAlignCharacter();
		moreRows = entryInstruction.getMoreRows();
		if (entryInstruction.getStrEntryStyle() != null) {
			entryStyle = entryInstruction.getStrEntryStyle();
		} else {
			entryStyle = "";
		}
		int entryVAlignValue = entryInstruction.getEntryVerticalAlignment();
		// A value of 0 clears the alignment, while a nonzero value not matched below keeps the
		// previous entry's alignment.
		if (entryVAlignValue == 0) {
			entryVAlign = null;
		}
		switch (entryVAlignValue) {
		case MIDDLE_ALIGN:
			entryVAlign = " valign=\"middle\"";
			break;
		case TOP_ALIGN:
			entryVAlign = " valign=\"top\"";
			break;
		case BOTTOM_ALIGN:
			entryVAlign = " valign=\"bottom\"";
			break;
		}
		int entryHAlignValue = entryInstruction.getEntryHorzAlignment();
		// The same rule applies to horizontal alignment: 0 clears it, and an unmatched nonzero
		// value keeps the previous one.
		if (entryHAlignValue == 0) {
			entryHAlign = null;
		}

		switch (entryHAlignValue) {
		case LEFT_ALIGN:
			entryHAlign = " align=\"left\"";
			break;
		case RIGHT_ALIGN:
			entryHAlign = " align=\"right\"";
			break;
		case CENTER_ALIGN:
			entryHAlign = " align=\"center\"";
			break;
		case JUSTIFY:
			entryHAlign = " align=\"justify\"";
			break;
		case CHARACTER: 
			entryHAlign = " align=\"char\"";
			break;
		}
		updateEntrySepFlags();
	} 
	/**
	 * Unlike the body version, the header row separator does not update the seen/mixed flags.
	 */
	private void applyHeadRowData(TableRowData headRowInstruction) {
		 
		theadRowEntrySep = headRowInstruction .getRowEntrySep();
		int vAlign = headRowInstruction .getRowVerticalAlignment();
		theadRowVAlign = null;
		switch (vAlign) {
		case MIDDLE_ALIGN:
			theadRowVAlign= " valign=\"middle\"";
			break;
		case TOP_ALIGN:
			theadRowVAlign = " valign=\"top\"";
			break;
		case BOTTOM_ALIGN:
			theadRowVAlign = " valign=\"bottom\"";
			break;
		}
	}

	/**
	 * The body row separator feeds the row seen/mixed flags with the same nonzero/zero rule used
	 * elsewhere.
	 */
	private void applyBodyRowData(TableRowData bodyRowInstruction) {
		tbodyRowEntrySep = (bodyRowInstruction).getRowEntrySep();
		if ((tbodyRowEntrySep > 0) || (tbodyRowEntrySep < 0)) {
			if (!rowSepSeen)
				rowSepSeen = true;
		} else {
			if (rowSepSeen)
				rowSepMixed = true;
		}
		int vAlign = (bodyRowInstruction).getRowVerticalAlignment();
		tbodyRowVAlign = null;

		switch (vAlign) {
		case MIDDLE_ALIGN:
			tbodyRowVAlign = " valign=\"middle\"";
			break;
		case TOP_ALIGN:
			tbodyRowVAlign = " valign=\"top\"";
			break;
		case BOTTOM_ALIGN:
			tbodyRowVAlign = " valign=\"bottom\"";
			break;
		}
	}

	/**
	 * An unmatched value keeps the previous tbodyVAlign, which starts as middle.
	 */
	private void applyBodyData(TableBodyData bodyInstruction) {
		int vAlignValue = bodyInstruction
				.getTBodyRowsVerticalAlignment();
		switch (vAlignValue) {
		case MIDDLE_ALIGN:
			tbodyVAlign = " valign=\"middle\"";
			break;
		case TOP_ALIGN:
			tbodyVAlign = " valign=\"top\"";
			break;
		case BOTTOM_ALIGN:
			tbodyVAlign = " valign=\"bottom\"";
			break;
		}
	}

	private void applyHeaderData(TableHeaderData headerInstruction) {
		int vAlignValue = headerInstruction
				.getTHeaderRowsVerticalAlignment();
		switch (vAlignValue) {
		case MIDDLE_ALIGN:
			theadVAlign = " valign=\"middle\"";
			break;
		case TOP_ALIGN:
			theadVAlign = " valign=\"top\"";
			break;
		case BOTTOM_ALIGN:
			theadVAlign = " valign=\"bottom\"";
			break;
		}
	}

	/**
	 * A separator of -1 inherits, while any other value overwrites the shared colSep or rowSep, so
	 * later colspecs inherit from earlier ones. Example: tgroup colsep 1, column 1 colsep 0,
	 * column 2 colsep -1 gives column 2 a separator of 0.
	 */
	private void applyColumnData(TableColumnsData colInst) {
		colNumber = colInst.getColNumber();
		columnName = colInst.getColumnName();
		entryWidth = colInst.getColumnWidth();
		if (colInst.getColumnSep() != -1)
			colSep = colInst.getColumnSep();
		if (colInst.getColumnRowSep() != -1)
			rowSep = colInst.getColumnRowSep();
		int hAlignValue = colInst.getColumnHorzAlignment();
		// A horizontal alignment of 0 falls back to the tgroup alignment; an unmatched nonzero
		// value keeps the previous column's alignment.
		if (hAlignValue == 0) {

			defaultHAlign = tgroupHAlign;
		}

		switch (hAlignValue) {
		case LEFT_ALIGN:
			defaultHAlign = " align=\"left\"";
			break;
		case RIGHT_ALIGN:
			defaultHAlign = " align=\"right\"";
			break;
		case CENTER_ALIGN:
			defaultHAlign = " align=\"center\"";
			break;
		case JUSTIFY:
			defaultHAlign = " align=\"justify\"";
			break;
		case CHARACTER: 
			defaultHAlign = " align=\"char\"";
			break;
		}
		if (colInst.getAlignCharacter() == null) {
			alignCharacter = ".";
		} else {

			alignCharacter = colInst.getAlignCharacter();
		}
		updateTableSepFlags();
	}

	/**
	 * Reads from tableData, so executeInstruction must have run first. Tgroup separators of -1
	 * leave the table-level values in place.
	 */
	private void applyTgroupData() {
		numberOfCols = tableData.getNumberofCols(); 
		if (tableData.getTgroupColSep() != -1) { 
			colSep = tableData.getTgroupColSep();
		}
		if (tableData.getTgroupRowSep() != -1) { 
			rowSep = tableData.getTgroupRowSep();
		}
		int hAlignValue = tableData.getTgroupHorzAlignment();
		switch (hAlignValue) {
		case LEFT_ALIGN:
			tgroupHAlign = " align=\"left\"";
			break;
		case RIGHT_ALIGN:
			tgroupHAlign = " align=\"right\"";
			break;
		case CENTER_ALIGN:
			tgroupHAlign = " align=\"center\"";
			break;
		case JUSTIFY:
			tgroupHAlign = " align=\"justify\"";
			break;
		case CHARACTER:
			tgroupHAlign = " align=\"char\"";
			break;
		}
		if (tableData.getStrtgroupAlignCharacter() == null) {
			alignCharacter = ".";
		} else {

			alignCharacter = tableData.getStrtgroupAlignCharacter();
		}
		updateTableSepFlags();
	}

	/**
	 * Delegates to the helper, so it reflects whatever the helper recorded while rendering.
	 */
	public boolean isImageEntry() {
		return drawUtil.isImageEntry();		
	}

	public String getAccNumStr() {
		return accNumStr;
	}

	public void setAccNumStr(String accnumStr) {
		this.accNumStr = accnumStr;
	}

	/**
	 * Exposes the HtmlJarManager instance fetched by the page-width constructor.
	 */
	public HtmlJarManager getHInstance() {
		return this.htmlJarManager;
	}

	/**
	 * Returns the width attribute for the column at the given index.
	 */
	public String setNewColumnWidth(CalsTables ctables, Vector<?> cwidths,
			double totWidth, int colIdx) {
		String colWidth;
		if (cwidths.get(colIdx) == null) {
			colWidth = "";
		} else
			colWidth = ctables
					.getTableEntryWidth(cwidths.get(colIdx).toString(), ((pageWidth - widthMargin)), totWidth, cellPadding);
		return colWidth;
	}

	/**
	 * Set the Table frame and Table Border based on the BorderStyle during the
	 * start of table in default and other tables in Cals tables
	 * 
	 * @param str HTML preceding the table
	 * @return the HTML with the opening table tag appended
	 */
	public String setFrameBasedTableBorder(String str) {
		String return_str = null;
		if (this.frameStyle.equalsIgnoreCase(" style=\"border-color:#A0A0A0; border-style:solid; border: 1px;"
						+ "background-color: #A0A0A0; cellspacing='2'")) {
			return_str = str + "<table cellpadding=" + cellPaddingStr()
					+ " cellspacing=2 " + " align=\"center\"" + frameStyle
					+ "\">";
		} else {
			return_str = str + "<table cellpadding=" + cellPaddingStr()
					+ " cellspacing=0 " + " align=\"center\"" + frameStyle
					+ "\">";
		}
		return return_str;
	}

	/** Appends the HTML for the objects present in a header entry.
	 * @param str HTML built so far
	 * @return the HTML with the entry contents appended */
	private String buildCellHTML(CalsCellData cellData, String str,
			String strhAlign, int listNum, int l_num) {
		String tbodyValue = str;
		Object cell = null;
		Vector cellV = cellData.getEntryData();
		Iterator cellIterator = cellV.iterator(); 
		while (cellIterator.hasNext()) { 
			cell = cellIterator.next();
			if (strhAlign == " align=\"justify\"") {
				tbodyValue += "<p align=\"justify\">";
			}
			if (cellData.isPlaceHolderObject(cell) == true) { // space template
				tbodyValue = drawUtil.getSpaceHTML(tbodyValue, cell);
			} else if (cellData.isTextObject(cell)) { // Text
				tbodyValue = drawUtil.getTextObjectHTML(tbodyValue, cell, this.cellData);

			} else if (cellData.isFormattedLineBreak(cell) == true) {
				tbodyValue = drawUtil.getLineBreakHTML(tbodyValue, cell);
			} else if (cellData.isListObject(cell)) { // list type
				tbodyValue = drawUtil.drawListObject(tbodyValue, listNum, l_num,
						cellData, inLabelList);
				l_num++;
				listNum++;
			} else if (cellData.isParagraphObject(cell)) { // paragraph type
				tbodyValue = drawUtil.getParaObjectHTML(tbodyValue, cellData, cell);
			} else if (cellData.isGraphicObject(cell)) {// Graphic images Entry
				// drawn here .
				tbodyValue = drawUtil.getGraphicObjectHTML(tbodyValue, cell);
			} else if (this.cellData.isTitleObject(cell)) {// Title type cell
				tbodyValue = drawUtil.getTitleObjectHTML(tbodyValue, this.cellData, cell);
			}
			if (strhAlign == " align=\"justify\"") {
				tbodyValue += "</p>";
			}

		}
		return tbodyValue;
	}

	/**
	 * Builds the HTML for the body rows of the table.
	 */
	private String buildRowsHTML(String str, CalsTables tables, int totalCols,
			Vector<CalsCellData> rowData, Vector<?> cwidths,
			double totWidth, int index, Vector<?> defaultHAligns,
			Vector<?> verticAligns, Vector<?> defaultCharAlign, int cols,
			int hAlignIdx, int _hAlignIdx, boolean isFdrawn,
			boolean isTdrawn, int bookmarkIdx, Vector<CalsCharAlignCellData> bookmarks) {
		String tbodyValue = str;
		Iterator<CalsCellData> dataIterator = rowData.iterator();
		int rowSpanCol = 0;
		int idx = 0;
		String entryHAlign;
		String entryVAlign;
		String strBookMark;
		String colWidth;
		int listNum = 0;
		int l_num = 0;
		int colSpan;
		// The grid covers body rows only, so rowSpanCol must stay below tables.getNRows() -
		// headRowCount.
		int tbodyRows = tables.getNRows() - headRowCount;
		boolean[][] rowSpanCellVector = new boolean[tbodyRows][totalCols];
		drawUtil.populateTbodyRowSpanVector(totalCols, tbodyRows, rowSpanCellVector);

		while (dataIterator.hasNext()) { 
			CalsCellData cellEntryData = dataIterator.next();
			// Counts the bookmark pieces of this entry; it restarts at 0 for every entry.
			int hAlginIdx = 0;
			listNum = 0;
			l_num = 0;
			if (cols == 0) { // col = new column (new rows)
				/* start a new row */
				tbodyValue += "<tr>";
			} else if (cols == 1) {
				/* handle column separator borders for first column */
				if (((tableType == 503) || (tableType == 506))
						&& !isFdrawn) {
					/* have a column separator border in first column */
					tbodyValue = drawUtil.setVertFirstColDBorders(tbodyValue, tables);
					isFdrawn = true;
				}

			} else if ((tableType == 506) && (cols == 3)
					&& !isTdrawn) {
				/* have col separator border in third column */ 
				tbodyValue = drawUtil.setVertThirdColDBorders(tbodyValue, tables);
				isTdrawn = true;
			} else if (cols == totalCols) { 
				tbodyValue += "</tr><tr>";
				rowSpanCol++;
				cols = 0;
				hAlignIdx = 0;
				index = 0;
				_hAlignIdx++;
			}

			// Example: with 3 columns and column 0 covered by an entry above, sCol moves to 1, so
			// cols and index become 1 and the entry takes the second column's width and alignment.
			int sCol = cols;
			int rowSpanStaticColumn = 0;
			while ((sCol <= (totalCols - 1)) && (rowSpanCellVector[rowSpanCol][sCol])) { 
				sCol++;
				rowSpanStaticColumn++;
			}

			// Every remaining column of this row is covered, so the row is closed and the covered
			// columns at the start of the next row are skipped the same way.
			if (sCol == totalCols) { /* New line; reset output column pointer */
				tbodyValue += "</tr><tr>";// Closing and Starting the new row
				rowSpanCol++;
				_hAlignIdx++;

				sCol = cols = index = hAlignIdx = rowSpanStaticColumn = 0;
				/* Skip covered cols in the new line */
				while ((sCol <= totalCols - 1)
						&& (rowSpanCellVector[rowSpanCol][sCol])) {
					sCol++;
					rowSpanStaticColumn++;
				}
				hAlignIdx = hAlignIdx + rowSpanStaticColumn;
				index = index + rowSpanStaticColumn;
				cols += rowSpanStaticColumn;

			} else { /* Same line; skip currently covered cols */
				hAlignIdx = hAlignIdx + rowSpanStaticColumn;
				index = index + rowSpanStaticColumn;
				cols += rowSpanStaticColumn;
			}
			colSpan = drawUtil.getColSpanValue(cellEntryData.getEntryColNamest(),
					cellEntryData.getEntryColNamend(),
					tables.getColumnName());
			// cols advances past this entry's columns, using the colspan computed from its start
			// and end column names.
			cols = drawUtil.getNumberofColsDrawn(cols, colSpan);
			entryVAlign = drawUtil.setFinalEntryValign(verticAligns,
					_hAlignIdx, cellEntryData);
			entryHAlign = drawUtil.setFinalEntryHalign(defaultHAligns,
					hAlignIdx, cellEntryData);
			colWidth = setNewColumnWidth(tables, cwidths, totWidth, index);
			// Character-aligned cells are centred in the table cell; the alignment within the
			// column is handled through the bookmark pieces.
			if (entryHAlign == " align=\"char\"") {
				tbodyValue = tbodyValue + "<td " + entryVAlign + " align=\"center\""
						+ colWidth + drawUtil.getColspanStr(colSpan)
						+ cellEntryData.getBorderStyle()
						+ drawUtil.getTDBackColor(cellEntryData.getStrEntryStyle(), false)
						+ "padding-left: 4px;padding-right: 4px;padding-bottom: 2px;"
						+ "padding-top: 2px;\""
						+ drawUtil.getRowSpanStr(drawUtil.
						getRowSpan(cellEntryData)) + ">";
			} else {
				tbodyValue = tbodyValue + "<td " + entryVAlign + entryHAlign + colWidth
						+ drawUtil.getColspanStr(colSpan)
						+ cellEntryData.getBorderStyle()
						+ drawUtil.getTDBackColor(cellEntryData.getStrEntryStyle(), false)
						+ "padding-left: 4px;padding-right: 4px;padding-bottom: 2px;"
						+ "padding-top: 2px;\""
						+ drawUtil.getRowSpanStr(drawUtil
						.getRowSpan(cellEntryData)) + ">";
			}

			// The row span is recorded after cols has advanced, so setRowSpanCells receives the
			// cursor past this entry's columns.
			if (cellEntryData.getNmorerows() > 0) {
				int moreRows_ = cellEntryData.getNmorerows();
				drawUtil.setRowSpanCells(moreRows_, rowSpanCol, cols,
						rowSpanCellVector);
			} 
			tbodyValue = drawUtil.setFrameTopBorder(tbodyValue, frameStyle);
			Vector cellV = cellEntryData.getEntryData();
			Iterator cellIterator = cellV.iterator();
			// Collects the pieces of a character-aligned cell; it is added to bookmarks only when
			// the cell uses character alignment.
			CalsCharAlignCellData rbookmark = new CalsCharAlignCellData();
			if (entryHAlign == " align=\"char\"") { 
				bookmarks.addElement(rbookmark);
			}
			while (cellIterator.hasNext()) { 
				Object cell_ = cellIterator.next();
				tbodyValue = drawUtil.setJustifyHAlign(tbodyValue, entryHAlign);
				if (cellEntryData.isPlaceHolderObject(cell_) == true) { // cell_ is of type space
					tbodyValue = drawUtil.getSpaceHTML(tbodyValue, cell_);
				} else if (cellEntryData.isFormattedLineBreak(cell_) == true) {
					tbodyValue = drawUtil.getLineBreakHTML(tbodyValue, cell_);

				} else if (cellEntryData.isTextObject(cell_)) { // cell_ is of type Text
					if (entryHAlign == " align=\"char\"") { 
						hasCharAlign = true;

						String strings[] = new String[3];
						String strbForCharAlign_;
						strbForCharAlign_ = drawUtil.setFinalAlignChar(
								defaultCharAlign, hAlignIdx, cellEntryData);
						rbookmark.setAlignChar(strbForCharAlign_);
						TextData text = (TextData) cell_;
						String strCalsByte = text.getString();
						// Empty text, or a cell with more than one object, is written as a single
						// piece with one bookmark. A blank piece follows when the cell holds two
						// or three objects and this is its second piece. continue skips the
						// justify closing tag for this object.
						if ((strCalsByte.length() < 1) || (cellV.size() != 1)) {
							strBookMark = drawUtil.getCharAlignBookMark(
									bookmarkIdx, hAlginIdx);
							tbodyValue = tbodyValue + strBookMark;
							rbookmark.addData(strCalsByte, text.getFont(),
									strBookMark); 
							if ((cellV.size() == 2) && ((hAlginIdx) == 1)) {
								strBookMark = drawUtil.getCharAlignBookMark(
										bookmarkIdx, (hAlginIdx + 1));
								tbodyValue = tbodyValue + strBookMark;
								rbookmark.addData(" ", text.getFont(),
										strBookMark);
							} else if ((cellV.size() == 3) && (hAlginIdx == 1)) {
								strBookMark = drawUtil.getCharAlignBookMark(
										bookmarkIdx, (hAlginIdx + 1));
								tbodyValue = tbodyValue + strBookMark;
								rbookmark.addData(" ", text.getFont(),
										strBookMark);
							}
							hAlginIdx++;
							continue;
						}
						// The text is split into three pieces with one bookmark each. Example:
						// separator "." and "12.5" give "12", "." and "5" under indices 0, 1 and
						// 2.
						splitAlignChar(strbForCharAlign_, strings, strCalsByte);
						for (int half = 0; half < strings.length; half++) {
							strBookMark = drawUtil.getCharAlignBookMark(
									bookmarkIdx, hAlginIdx);
							tbodyValue = tbodyValue + strBookMark;
							rbookmark.addData(strings[half], text.getFont(),
									strBookMark);
							hAlginIdx++;
						}
					} else {
						tbodyValue = drawUtil.getTextObjectHTML(tbodyValue, cell_,
								cellEntryData);
					}
				} else if (cellEntryData.isListObject(cell_)) {
					tbodyValue = drawUtil.drawListObject(tbodyValue, l_num,
							listNum, cellEntryData, inLabelList);

					listNum++;
					l_num++;
				} else if (cellEntryData.isParagraphObject(cell_)) {
					tbodyValue = drawUtil.getParaObjectHTML(tbodyValue, cellEntryData,
							cell_);

				} else if (cellEntryData.isGraphicObject(cell_)) {
					tbodyValue = drawUtil.getGraphicObjectHTML(tbodyValue, cell_);
				} else if (cellEntryData.isTitleObject(cell_)) {// if entry type is
					// title
					tbodyValue = drawUtil.getTitleObjectHTML(tbodyValue,
							cellEntryData, cell_);
				}
				if (entryHAlign == " align=\"justify\"") {
					tbodyValue += "</p>";
				}

			} 
			// The piece counter is bumped here, but the next entry resets it to 0; index,
			// hAlignIdx and bookmarkIdx move on to the next column.
			tbodyValue = drawUtil.setTopBotBorders(tbodyValue, frameStyle);
			index++;
			hAlignIdx++;
			hAlginIdx++;
			bookmarkIdx++;

		} 
		return tbodyValue;
	}
 
	/**
	 * The checks run in order (starts with, ends with, contains), so a text that both starts and
	 * ends with the separator is split after it. Examples with ".": ".5" gives ".", "5", " ";
	 * "12." gives "12", ".", " "; "12" gives "12", " ", " ".
	 */
	private void splitAlignChar(String strbForCharAlign_, String[] strings,
			String strCalsByte) {
		if (strCalsByte.startsWith(strbForCharAlign_)) {
			splitAfterSeparator(strbForCharAlign_, strings, strCalsByte);
		} else if (strCalsByte.endsWith(strbForCharAlign_)) {
			splitBeforeSeparator(strbForCharAlign_, strings, strCalsByte);
		} else if (strCalsByte.contains(strbForCharAlign_)) {
			splitAtMiddle(strbForCharAlign_, strings, strCalsByte);
		} else {
			splitWithoutSeparator(strbForCharAlign_, strings, strCalsByte);
		}
	}

	/**
	 * With a comma separator the text goes in the last slot, and with any other separator in the
	 * first.
	 */
	private void splitWithoutSeparator(String strbForCharAlign_,
			String[] strings, String strCalsByte) {
		if (strbForCharAlign_.equals(",")) {
			strings[0] = " ";
			strings[1] = " ";
			strings[2] = strCalsByte;
		} else {
			strings[0] = strCalsByte;
			strings[1] = " ";
			strings[2] = " ";
		}
	}

	/**
	 * A comma splits at its last occurrence and only for texts longer than three characters;
	 * shorter comma texts leave the array as the caller created it. Other separators split at the
	 * first occurrence: "1.2.3" gives "1", ".", "2.3", and "1,234,5" gives "1,234", ",", "5".
	 */
	private void splitAtMiddle(String strbForCharAlign_, String[] strings,
			String strCalsByte) {
		if (strbForCharAlign_.equalsIgnoreCase(",")) {
			if (strCalsByte.length() > 3) {
				strings[0] = strCalsByte.substring(0, strCalsByte
						.lastIndexOf(strbForCharAlign_));
				strings[1] = strbForCharAlign_;
				strings[2] = strCalsByte.substring(strCalsByte
						.lastIndexOf(strbForCharAlign_) + 1);
			}
		} else {
			strings[0] = strCalsByte.substring(0, strCalsByte
					.indexOf(strbForCharAlign_));
			strings[1] = strbForCharAlign_;
			strings[2] = strCalsByte.substring(strCalsByte
					.indexOf(strbForCharAlign_) + 1);
		}
	}

	/**
	 * Everything before the first separator goes first, then the separator, then a blank.
	 */
	private void splitBeforeSeparator(String strbForCharAlign_,
			String[] strings, String strCalsByte) {
		strings[0] = strCalsByte.substring(0, strCalsByte
				.indexOf(strbForCharAlign_));
		strings[1] = strbForCharAlign_;
		strings[2] = " ";
	}

	/**
	 * The separator goes first, then the text after its first occurrence, then a blank.
	 */
	private void splitAfterSeparator(String strbForCharAlign_,
			String[] strings, String strCalsByte) {
		strings[0] = strbForCharAlign_;
		strings[1] = strCalsByte.substring(strCalsByte
				.indexOf(strbForCharAlign_) + 1);
		strings[2] = " ";
	}

	/**
	 * Appends the HTML for the objects present in an entry of a style 2
	 * header row.
	 */
	private String buildCellEntriesHTML(CalsCellData cData, String str,
			String strhAlign, int listNum, int l_num) {
		Object cell = null;
		Vector<?> cellV = cData.getEntryData();
		Iterator cellIterator = cellV.iterator();
		while (cellIterator.hasNext()) { 
			cell = cellIterator.next();

			if (strhAlign == " align=\"justify\"") {
				str += "<p align=\"justify\">";
			}
			if (cData.isPlaceHolderObject(cell) == true) { 				
				str = drawUtil.getSpaceHTML(str, cell);
			} else if (cData.isFormattedLineBreak(cell) == true) {				
				str = drawUtil.getLineBreakHTML(str, cell);
				} else if (cData.isTextObject(cell) == true) { // Text cell_ is of
				// type
				str = drawUtil.getTextObjectHTML(str, cell, cellData);
			} else if (cData.isParagraphObject(cell) == true) // Paragraph
				// cell_ type
				str = drawUtil.getParaObjectHTML(str, cData, cell);			 
			else if (cellData.isGraphicObject(cell) == true) {
			    // GraphicRelated images get drawn here. 
				str = drawUtil.getGraphicObjectHTML(str, cell);
				}
			if (strhAlign == " align=\"justify\"") {
				str = str + "</p>";
			}

		}
		return str;
	}

	/**
	 * Builds the header rows of a style 2 table, with the vertical and
	 * horizontal alignments and the column widths.
	 */
	private String buildTbodyHTML(String str, CalsTables tables, Vector<CalsCellData> rowData,
			int totalCols, Vector<?> cwidths, double totWidth, int index,
			Vector<?> defaultHAligns,
			Vector<?> verticAligns, int cols, int hAlignIdx, int _hAlignIdx, int list_num,
			int l_num) {
		String tbodyValue = str;
		Iterator<CalsCellData> dataIterator = rowData.iterator();
		CalsCellData data;
		int rowSpanCol = 0;
		int idx = 0;
		boolean extraCol = false;
		String entryHAlign;
		String entryVAlign;
		String colWidth;
		int colSpan;
		int idx2 = 0;
		boolean extracellDrawn = false;
		boolean rowSpan = drawUtil.isRowSpan(rowData);
		if (needsExtraRow(totalCols, rowData, rowSpan, drawUtil.getMaxColSpanValue(rowData, tables))) {
			extraCol = true;
		}
		boolean[][] rowSpanCellVector = new boolean[headRowCount][totalCols];
		for (int r = 0; r < (headRowCount); r++) {

			for (int c = 0; c < totalCols; c++) {
				rowSpanCellVector[r][c] = false;
			}
		}
		// Example: 4 columns, one header row, 3 entries and a row span give 4 - (4 - 3) = 3. With
		// two header rows and 6 of 8 entries, 8 - (8 - 6) = 6. When row spans exist, the value
		// therefore equals the entry count; without them the spacer is drawn only when entries
		// fill the grid exactly.
		int defaultVLength = 0;
		if (headRowCount >= 1) {
			defaultVLength = totalCols * headRowCount;
			if ((rowData.size() < defaultVLength) && rowSpan) {
				if (headRowCount > 1) {
					defaultVLength = defaultVLength - (defaultVLength - rowData
							.size());
				} else {

					defaultVLength = defaultVLength
							- (totalCols - rowData.size());
				}
			}
		}

		while (dataIterator.hasNext()) { 

			data = dataIterator.next();

			// The row-start width is computed for the leading empty cell, and index moves one
			// column ahead to make room for it.
			if (cols == 0) { 
				tbodyValue += "<tr>";
				colWidth = setNewColumnWidth(tables, cwidths, totWidth, index);
				if (extraCol == true) {
					index = index + 1;
					tbodyValue = tbodyValue + "<td align=\"center\""
							+ colWidth + "></td>"
							+ "<td align=\"center\" rowspan="
							+ (tables.getNRows() + 1)
							+ " width=4 style=\"border-style:solid;background-color:#ffffff;"
							+ "border-color:#A0A0A0;border-width:1px;\"></td>";
				}

			} else if ((cols == 1) && (rowData.size() == defaultVLength)
					&& (extracellDrawn == false)) {
				// This comparison works by reference; a constant concatenation of literals yields
				// the same interned string that was assigned to frameStyle. Only that style's
				// spacer omits width=4.
				if (frameStyle == " style=\"border-color:#A0A0A0; border-style:solid; border: 1px;"
						+ "background-color: #A0A0A0; cellspacing='2'") {
					tbodyValue = tbodyValue + "<td align=\"center\" rowspan="
							+ (tables.getNRows() + 1) + " "
							+ "style=\"border-style:solid;background-color:#ffffff;"
							+ "border-color:#A0A0A0;border:1px;\"></td>";
				} else {
					tbodyValue = tbodyValue + "<td align=\"center\" rowspan="
							+ (tables.getNRows() + 1) + " width=4 "
							+ "style=\"border-style:solid;background-color:#ffffff;"
							+ "border-color:#A0A0A0;border:1px;\"></td>";
				}
				extracellDrawn = true;
			} else if (cols == totalCols) { 
				tbodyValue += "</tr><tr>";
				rowSpanCol++;
				index = 0;
				hAlignIdx = 0;
				_hAlignIdx++;
				cols = 0;
			}
			int sCol = cols;
			int rowSpanStaticColumn = 0;
			while ((sCol <= (totalCols - 1))
					&& (rowSpanCellVector[rowSpanCol][sCol])) {

				sCol++;
				rowSpanStaticColumn++;
			}

			if (sCol == totalCols) { 
				tbodyValue += "</tr><tr>";
				rowSpanCol++;
				_hAlignIdx++;

				sCol = cols = index = hAlignIdx = rowSpanStaticColumn = 0;

				while ((sCol <= totalCols - 1)
						&& (rowSpanCellVector[rowSpanCol][sCol])) {
					sCol++;
					rowSpanStaticColumn++;
				}
				hAlignIdx = hAlignIdx + rowSpanStaticColumn;
				index = index + rowSpanStaticColumn;
				cols += rowSpanStaticColumn;

			} else { 									
				hAlignIdx = hAlignIdx + rowSpanStaticColumn;
				index = index + rowSpanStaticColumn;
				cols += rowSpanStaticColumn;

			}
			colSpan = drawUtil.getColSpanValue(data.getEntryColNamest(),
					data.getEntryColNamend(), tables.getColumnName());
			cols = drawUtil.getNumberofColsDrawn(cols, colSpan);
			entryVAlign = drawUtil.setdbFinalEntryValign(rowData, totalCols,
					verticAligns, _hAlignIdx, data);
			entryHAlign = drawUtil.setdbFinalEntryHalign(rowData, totalCols,
					defaultHAligns, hAlignIdx, data);

			colWidth = setNewColumnWidth(tables, cwidths, totWidth, index);
			String showntChildern = "<td " + entryVAlign + entryHAlign + colWidth
					+ drawUtil.getColspanStr(colSpan)
					+ data.getBorderStyle()
					+ drawUtil.getTDBackColor(data.getStrEntryStyle(), extraCol)
					+ "padding-left: 4px;padding-right: 4px;padding-bottom: 2px;"
					+ "padding-top: 2px;\""
					+ drawUtil.getRowSpanStr(drawUtil
					.getRowSpan(data)) + ">";

			tbodyValue += showntChildern;
			if (data.getNmorerows() > 0)
				drawUtil.setRowSpanCells(data.getNmorerows(), rowSpanCol, cols,
						rowSpanCellVector);
			tbodyValue = buildCellEntriesHTML(data, tbodyValue, entryHAlign,
					l_num, list_num);
			index++;
			hAlignIdx++;
		}
		// With the leading extra column, the filler row has one empty cell plus one cell spanning
		// all columns. Without it, a single cell spans totalCols + 1 to cover the spacer column.
		if (extraCol == true) {
			tbodyValue = tbodyValue
					+ "</tr>"
					+ "<tr>"
					+ "<td align=\"center\">"
					+ drawUtil.getNBSPFont()
					+ "</td>"
					+ "<td "
					+ drawUtil.getdefBorderStyle()
					+ "colspan= "
					+ totalCols
					+ ">"
					+ drawUtil.getNBSPFont() + "</td>"
					+ "</tr>";
		} else {
			tbodyValue += "</tr><tr><td " + drawUtil.getdefBorderStyle()
					+ "colspan=" + (totalCols + 1) + ">"
					+ drawUtil.getNBSPFont() + "</td></tr>";
		}
		return tbodyValue;
	}

	/**
	 * Same row and column-span walk as buildRowsHTML, but without the first- and third-column
	 * border cells. Only a two-object cell adds the extra blank piece, and the justify paragraph
	 * is closed through closeJustifyHAlign.
	 */
	private String buildTbodyRowsHTML(String str, CalsTables tables,
			Vector<CalsCellData> rowData, int totalCols,
			Vector<?> cwidths, double totWidth, int index, Vector<?> defaultHAligns,
			Vector<?> verticAligns, Vector<?> defaultCharAlign, int cols, int hAlignIdx,
			int _hAlignIdx, Vector<CalsCharAlignCellData> bookmarks, int bookmarkIdx) {
		String tbodyValue = str;
		Iterator<CalsCellData> dataIterator = rowData.iterator();
		CalsCellData data;
		int rowSpanCol = 0;
		int idx = 0;
		String entryHAlign;
		String entryVAlign;
		String strBookMark;
		String colWidth;
		int listNum = 0;
		int l_num_ = 0;
		int colSpan;
		int tbodyRows = tables.getNRows() - headRowCount;
		boolean[][] rowSpanCellVector = new boolean[tbodyRows][totalCols];
		drawUtil.populateTbodyRowSpanVector(totalCols, tbodyRows, rowSpanCellVector);
		while (dataIterator.hasNext()) { 
			data = dataIterator.next();
			int hAlginIdx = 0;
			listNum = 0;
			l_num_ = 0;
			if (cols == 0) { 
				tbodyValue += "<tr>";
			} else if (cols == totalCols) { 
				tbodyValue += "</tr><tr>";
				rowSpanCol++;
				index = 0;
				hAlignIdx = 0;
				_hAlignIdx++;
				cols = 0;
			}

			int sCol = cols;
			int rowSpanStaticColumn = 0;
			while ((sCol <= (totalCols - 1))
					&& (rowSpanCellVector[rowSpanCol][sCol])) {
				sCol++;
				rowSpanStaticColumn++;
			}
			if (sCol == totalCols) { 
				tbodyValue += "</tr><tr>";
				rowSpanCol++;
				_hAlignIdx++;

				sCol = cols = index = hAlignIdx = rowSpanStaticColumn = 0;
				while ((sCol <= totalCols - 1)
						&& (rowSpanCellVector[rowSpanCol][sCol])) {
					sCol++;
					rowSpanStaticColumn++;
				}
				hAlignIdx = hAlignIdx + rowSpanStaticColumn;
				index = index + rowSpanStaticColumn;
				cols += rowSpanStaticColumn;

			} else { 
				hAlignIdx = hAlignIdx + rowSpanStaticColumn;
				index = index + rowSpanStaticColumn;
				cols += rowSpanStaticColumn;
			}
			colSpan = drawUtil.getColSpanValue(data.getEntryColNamest(), data
					.getEntryColNamend(), tables.getColumnName());
			cols = drawUtil.getNumberofColsDrawn(cols, colSpan);
			entryVAlign = drawUtil.setFinalEntryValign(verticAligns, _hAlignIdx,
					data);
			entryHAlign = drawUtil.setFinalEntryHalign(defaultHAligns,
					hAlignIdx, data);
			colWidth = setNewColumnWidth(tables, cwidths, totWidth, index);
			if (entryHAlign == " align=\"char\"") {
				tbodyValue = tbodyValue + "<td " + entryVAlign + " align=\"center\""
						+ colWidth + drawUtil.getColspanStr(colSpan)
						+ data.getBorderStyle()
						+ drawUtil.getTDBackColor(data.getStrEntryStyle(), false)
						+ "padding-left: 4px;padding-right: 4px;padding-bottom: 2px;"
						+ "padding-top: 2px;\""
						+ drawUtil.getRowSpanStr(drawUtil.
						getRowSpan(data)) + ">";
			} else {
				tbodyValue = tbodyValue + "<td " + entryVAlign + entryHAlign + colWidth
						+ drawUtil.getColspanStr(colSpan)
						+ data.getBorderStyle()
						+ drawUtil.getTDBackColor(data.getStrEntryStyle(), false)
						+ "padding-left: 4px;padding-right: 4px;padding-bottom: 2px;"
						+ "padding-top: 2px;\""
						+ drawUtil.getRowSpanStr(drawUtil
						.getRowSpan(data)) + ">";
			}
			if (data.getNmorerows() > 0) {
				int moreRows_ = data.getNmorerows();
				drawUtil.setRowSpanCells(moreRows_, rowSpanCol, cols,
						rowSpanCellVector);
			}

			tbodyValue = drawUtil.setFrameTopBorder(tbodyValue, frameStyle);

			Vector cellV = data.getEntryData();
			Iterator cellIterator = cellV.iterator();
			CalsCharAlignCellData rbookmark = new CalsCharAlignCellData();
			if (entryHAlign == " align=\"char\"")
				bookmarks.addElement(rbookmark);

			while (cellIterator.hasNext()) {
				Object cell_ = cellIterator.next();
				tbodyValue = drawUtil.setJustifyHAlign(tbodyValue, entryHAlign);
				if (data.isPlaceHolderObject(cell_) == true) {				
					tbodyValue = drawUtil.getSpaceHTML(tbodyValue, cell_);
				}  else if (data.isFormattedLineBreak(cell_) == true) {
					tbodyValue = drawUtil.getLineBreakHTML(tbodyValue, cell_);
			    } else if (data.isTextObject(cell_)) {
					if (entryHAlign == " align=\"char\"") {
						hasCharAlign = true;					
						String strs[] = new String[3];
						String strbForCharAlign_;
						strbForCharAlign_ = drawUtil.setFinalAlignChar(
								defaultCharAlign, hAlignIdx, data);
						rbookmark.setAlignChar(strbForCharAlign_);
						TextData text = (TextData) cell_;
						String strCalsByte = text.getString();
						if ((strCalsByte.length() < 1) || (cellV.size() != 1)) {
							strBookMark = drawUtil.getCharAlignBookMark(
									bookmarkIdx, hAlginIdx);
							tbodyValue = tbodyValue + strBookMark;
							rbookmark.addData(strCalsByte, text.getFont(),
									strBookMark); 
							if ((cellV.size() == 2) && ((hAlginIdx) == 1)) {
								strBookMark = drawUtil.getCharAlignBookMark(
										bookmarkIdx, (hAlginIdx + 1));
								tbodyValue = tbodyValue + strBookMark;
								rbookmark.addData(" ", text.getFont(),
										strBookMark);
							}
							hAlginIdx++;
							continue;
						}
						splitAlignChar(strbForCharAlign_, strs, strCalsByte);
						for (int half = 0; half < strs.length; half++) {
							strBookMark = drawUtil.getCharAlignBookMark(
									bookmarkIdx, hAlginIdx);
							tbodyValue = tbodyValue + strBookMark;
							rbookmark.addData(strs[half], text.getFont(),
									strBookMark);
							hAlginIdx++;
						}
					} else {
						tbodyValue = drawUtil.getTextObjectHTML(tbodyValue, cell_,
								data);
					}
				} else if (data.isListObject(cell_)) {
					tbodyValue = drawUtil.drawListObject(tbodyValue, l_num_,
							listNum, data, inLabelList);
					listNum++;
					l_num_++;
				} else if (data.isParagraphObject(cell_)) {
					tbodyValue = drawUtil.getParaObjectHTML(tbodyValue, data, cell_);
				} else if (data.isGraphicObject(cell_)) {
					tbodyValue = drawUtil.getGraphicObjectHTML(tbodyValue, cell_);
				} else if (data.isTitleObject(cell_)) {
					tbodyValue = drawUtil.getTitleObjectHTML(tbodyValue, data,
							cell_);
				}
				tbodyValue = closeJustifyHAlign(tbodyValue, entryHAlign);
			} 
			tbodyValue = drawUtil.setTopBotBorders(tbodyValue, frameStyle);
			index++;
			bookmarkIdx++;
			hAlignIdx++;
			hAlginIdx++;

		} 
		return tbodyValue;
	}

	/**
	 * Closes the paragraph opened for justified text, using the same reference-equality test as
	 * the opening.
	 */
	public String closeJustifyHAlign(String str, String strhAlign) {
		String strRet = str;
		if (strhAlign == " align=\"justify\"") {
			strRet += "</p>";
		}
		return strRet;
	}

	/**
	 * This method draws the headrow in a table.
	 * 
	 * @param str_ HTML built so far
	 * @param cdata attributes of the header cells
	 * @return the HTML with the header rows appended
	 */
	private String buildHeadHTML(String str_, CalsCellAttributes cdata) {
		String theadValue = str_;
		Iterator<CalsCellData> dataIterator = cdata.getHd().iterator();
		CalsCellData data;
		int column;
		boolean[][] rowSpanCellVector = new boolean[headRowCount][cdata.getCols()];
		drawUtil.populateTheadRowSpanVector(cdata, rowSpanCellVector, headRowCount);
		while (dataIterator.hasNext()) { 
			data = dataIterator.next(); 
			// Cells could have covered or empty cells to fill, do this first:
			if (cdata.getNumColsDrawn() == 0) { 
				theadValue += "<tr>";
				if (cdata.isEmptyHeaderCells()) { 
					column = cdata.getCols()
							- cdata.getHd().size();
					for (int idxC = 0; idxC < column; idxC++) {
						cdata.setNewColWidth(setNewColumnWidth(cdata
								.getCTables(), cdata.getColwidth(), cdata.getTotEntriesWidth(),
								cdata.getColIndex()));

						theadValue = drawUtil.drawEmptyHeaderCells(theadValue,
								cdata.getNewColWidth());
						cdata.setColIndex(cdata.getColIndex() + 1);
						cdata.setHalignindex(cdata.getHalignindex() + 1);
					}
				}

			} else if ((cdata.getNumColsDrawn() == 1)
					&& (!cdata.isFColdborderDrawn())) {
				/* have a column separator border in first column */
				if ((tableType == 503) || (tableType == 506)) {
					// The spacer spans every header and body row, and one more for type 506.
					int row = cdata.getCTables().getNRows();
					if (tableType == 506) {
						row += 1;
					}
					if (frameStyle == " style=\"border-color:#A0A0A0; border-style:solid; border: 1px;"
							+ "background-color: #A0A0A0; cellspacing='2'") {
						theadValue = theadValue + "<td align=\"center\" rowspan="
								+ row + " " + "width=1 "
								+ "style=\"border-style:solid;background-color:#ffffff;"
								+ "border:1px;\">"
								+ "</td>";
					} else {
						theadValue = theadValue + "<td align=\"center\" rowspan="
								+ row + " " + "width=1 "
								+ "style=\"border-style:solid;border-color:#A0A0A0;"
								+ "border-width:1px;\">"
								+ "</td>";
					}
					cdata.setFColdborderDrawn(true);
				}
			} else if (tableType == 506 && cdata.getNumColsDrawn() == 3
					&& !cdata.isTColdborderDrawn()) {
				if (frameStyle == " style=\"border-color:#A0A0A0; border-style:solid; border: 1px;"
						+ "background-color: #A0A0A0; cellspacing='2'") {
					theadValue = theadValue + "<td align=\"center\" rowspan="
							+ (cdata.getCTables().getNRows() + 1) + " "
							+ "width=1 "
							+ "style=\"border-style:solid;background-color:#ffffff;"
							+ "border:1px;\">"
							+ "</td>";
				} else {
					theadValue = theadValue + "<td align=\"center\" rowspan="
							+ (cdata.getCTables().getNRows() + 1) + " "
							+ "width=1 "
							+ "style=\"border-style:solid;background-color:#ffffff;"
							+ "border-color:#A0A0A0;border-width:1px;\">"
							+ "</td>";
				}
				cdata.setTColdborderDrawn(true);
			} else if (cdata.getNumColsDrawn() == cdata.getCols()) { 
				theadValue += "</tr><tr>";
				cdata.setNRowsDrawn(cdata.getNRowsDrawn() + 1);
				cdata.setNumColsDrawn(0);
				cdata.setHalignindex(0);
				cdata.setColIndex(0);
				cdata.setValignindex(cdata.getValignindex() + 1);
			}
			/* Skip over covered-columns */
			int sCols = cdata.getNumColsDrawn();
			int rowSpanStaticColumn = 0;
			while ((sCols <= (cdata.getCols() - 1))
					&& (rowSpanCellVector[cdata.getNRowsDrawn()][sCols])) {
				sCols++;
				rowSpanStaticColumn++;

			}
			if (sCols == cdata.getCols()) { 
				theadValue += "</tr><tr>";// Closing and Starting the new row
				cdata.setNRowsDrawn(cdata.getNRowsDrawn() + 1);
				cdata.setNumColsDrawn(0);
				cdata.setHalignindex(0);
				cdata.setColIndex(0);
				cdata.setValignindex(cdata.getValignindex() + 1);
				int col = 0;
				int coveredCols = 0;

				while ((col <= (cdata.getCols() - 1))
						&& (rowSpanCellVector[cdata.getNRowsDrawn()][col])) {
					col++;
					coveredCols++;
				}
				cdata.setNumColsDrawn(cdata.getNumColsDrawn() + coveredCols);
				cdata.setHalignindex(cdata.getHalignindex() + coveredCols);
				cdata.setColIndex(cdata.getColIndex() + coveredCols);

			} else { 
				cdata.setNumColsDrawn(cdata.getNumColsDrawn() + rowSpanStaticColumn);
				cdata.setHalignindex(cdata.getHalignindex()
						+ rowSpanStaticColumn);
				cdata.setColIndex(cdata.getColIndex() + rowSpanStaticColumn);

			}
			cdata.setColspan(drawUtil.getColSpanValue(data.getEntryColNamest(),
					data.getEntryColNamend(),
					cdata.getCTables().getColumnName()));
			cdata.setNumColsDrawn(drawUtil.getNumberofColsDrawn(cdata
					.getNumColsDrawn(), cdata.getColspan()));
			// The row span is stored in cdata and marked in the grid starting from the cursor
			// after this entry's columns.
			if (data.getNmorerows() > 0) {
				cdata.setMoreRows(data.getNmorerows());
				drawUtil.setRowSpanCells(cdata.getMoreRows(), cdata
						.getNRowsDrawn(), cdata.getNumColsDrawn(),
						rowSpanCellVector);
			}
			cdata.setVAlign(drawUtil.setFinalEntryValign(cdata.getDefthvAlign(),
					cdata.getValignindex(), data));
			cdata.setHAlign(drawUtil.setFinalEntryHalign(cdata.getDefHAlign(),
					cdata.getHalignindex(), data));
			cdata.setNewColWidth(setNewColumnWidth(cdata.getCTables(), cdata
					.getColwidth(), cdata.getTotEntriesWidth(), cdata
					.getColIndex()));
			/* Finish start of this entry */
			theadValue += "<td " + cdata.getVAlign() + cdata.getHAlign()
					+ cdata.getNewColWidth()
					+ drawUtil.getColspanStr(cdata.getColspan())
					+ data.getBorderStyle()
					+ drawUtil.getTDBackColor(data.getStrEntryStyle(), false)
					+ "padding-left: 4px;padding-right: 4px;padding-bottom: 2px;"
					+ "padding-top: 2px;\""
					+ drawUtil.getRowSpanStr(drawUtil
					.getRowSpan(data)) + ">";
			
			// The entry tag is written here and closed after its content; the column and alignment
			// indices then move on by one.
			theadValue = buildCellHTML(data, theadValue, cdata.getHAlign(),
					cdata.getLblistNum(), cdata.getListNum());
			theadValue += "</td>";
			cdata.setColIndex(cdata.getColIndex() + 1);
			cdata.setHalignindex(cdata.getHalignindex() + 1);
		}
		return theadValue;
	}
	
	/**
	 * Returns the current frame style text, which reflects any changes made by the frame decisions
	 * during rendering.
	 */
	public String getFrameType(){
		return this.frameStyle;
	}

}
