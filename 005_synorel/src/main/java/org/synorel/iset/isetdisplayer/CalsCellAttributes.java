package org.synorel.iset.isetdisplayer;

import java.util.Vector;

/**
 * Mutable holder bundling the running layout state of one CALS table cell, so it can be passed
 * between drawing steps as a single object instead of many parameters.
 */
public class CalsCellAttributes {


  /**
	 hd - headers Vector
	 numColsDrawn - Total number cols drawn so far
	 emptyHeaderCells - true if empty header cells
	 newColWidth - Column width
	 cTables - Related to Cals table
	 colwidth - Col width Vector
	 totEntriesWidth - Total width of entries used in colwidth
	 colIndex - Column index
	 cols - Total cols
	 halignindex - Horizontal alignment index
	 valignindex - Vertical alignment index
	 nRowsDrawn - rows drawn till now
	 fColdborderDrawn - Free column border drawn flag
	 tColdborderDrawn - (tgroup) column border drawn flag
	 */
  private int nRowsDrawn, colspan, moreRows;
  /**
   * True when the current entry spans rows; moreRows carries the count of extra rows as a separate
   * value.
   */
  private boolean rowSpan;
  private boolean fColdborderDrawn, tColdborderDrawn;
  private String hAlign, vAlign;
  /**
   * The header cells are held by reference, so changes made by the caller are seen through getHd
   * and the reverse.
   */
  private Vector<CalsCellData> hd;
  /**
   * Untyped vectors: callers must know the element types and cast them when reading.
   */
  private Vector<?> colwidth, defthvAlign, defHAlign;
  private boolean emptyHeaderCells;
  private String newColWidth;
  private CalsTables cTables;
  private int numColsDrawn, halignindex, valignindex, colIndex, cols;
  /**
   * A double, so fractional proportional widths add up without rounding on the way.
   */
  private double totEntriesWidth;
  private int lblistNum, listNum, nEntrieswRowSpan;


  /**
	 *  Constructor for the CalsCellAttributes object
	 *
	 *@param  hd                      head vector
	 *@param  numColsDrawn            Total number cols drawn so far
	 *@param  emptyHeaderCells        true if empty header cells
	 *@param  newColWidth             Column width
	 *@param  cTables                 related to Cals table
	 *@param  colwidth                Column width
	 *@param  totEntriesWidth         Total width of entries used
	 *@param  colIndex                Column Index
	 *@param  cols                    Total cols
	 *@param  halignindex             Horizontal alignment index
	 *@param  valignindex             Vertical alignment index
	 *@param  nRowsDrawn              rows drawn till now
	 */
  public CalsCellAttributes(Vector<CalsCellData> hd, int numColsDrawn, boolean emptyHeaderCells,
			String newColWidth, CalsTables cTables, Vector<?> colwidth, 
			double totEntriesWidth, int colIndex, int cols, int halignindex, 
			int valignindex, int nRowsDrawn, boolean rowSpan, int colspan,
			int moreRows, String vAlign, String hAlign, Vector<?> defthvAlign,
			Vector<?> defHAlign, int lblistNum, int listNum, int nEntrieswRowSpan) {
    // Every argument is stored as given, with no copying or checking; null vectors and negative
    // indexes are kept unchanged.
    this.hd = hd;
    this.numColsDrawn = numColsDrawn;
    this.emptyHeaderCells = emptyHeaderCells;
    this.newColWidth = newColWidth;
    this.cTables = cTables;
    // This is the same vector the caller passed in; later changes to it are visible here.
    this.colwidth = colwidth;
    this.totEntriesWidth = totEntriesWidth;
    this.colIndex = colIndex;
    this.cols = cols;
    this.halignindex = halignindex;
    this.valignindex = valignindex;
    this.nRowsDrawn = nRowsDrawn;
    this.rowSpan = rowSpan;
    this.colspan = colspan;
    this.moreRows = moreRows;
    this.vAlign = vAlign;
    this.hAlign = hAlign;
    this.defthvAlign = defthvAlign;
    this.defHAlign = defHAlign;
    this.lblistNum = lblistNum;
    this.listNum = listNum;
    this.nEntrieswRowSpan = nEntrieswRowSpan;
  }


  /**
	 *  Gets the colIndex attribute of the CalsCellAttributes object
	 *
	 *@return    The colIndex value
	 */
  public int getColIndex() {
    return colIndex;
  }


  /**
	 *  Sets the colIndex attribute of the CalsCellAttributes object
	 *
	 *@param  colIndex  The colIndex to set
	 */
  public void setColIndex(int colIndex) {
    this.colIndex = colIndex;
  }


  /**
	 *  Gets the cols attribute of the CalsCellAttributes object
	 *
	 *@return    The cols value
	 */
  public int getCols() {
    return cols;
  }


  /**
	 *  Sets the cols attribute of the CalsCellAttributes object
	 *
	 *@param  cols  Cols to set
	 */
  public void setCols(int cols) {
    this.cols = cols;
  }


  /**
	 *  Gets the colspan attribute of the CalsCellAttributes object
	 *
	 *@return    The colspan
	 */
  public int getColspan() {
    return colspan;
  }


  /**
	 *  Sets the colspan attribute of the CalsCellAttributes object
	 *
	 *@param  colspan  The colspan to set
	 */
  public void setColspan(int colspan) {
    this.colspan = colspan;
  }


  /**
	 *  Sets the colwidth attribute of the CalsCellAttributes object
	 *
	 *@param  colwidth  The colwidth to set
	 */
  public void setColwidth(Vector<?> colwidth) {
    this.colwidth = colwidth;
  }


  /**
	 *  Gets the colwidth attribute of the CalsCellAttributes object
	 *
	 *@return    The colwidth
	 */
  public Vector<?> getColwidth() {
    return colwidth;
  }


  /**
	 *  Sets the cTables attribute of the CalsCellAttributes object
	 *
	 *@param  cTables  The cTables to set
	 */
  public void setCTables(CalsTables cTables) {
    this.cTables = cTables;
  }


  /**
	 *  Gets the cTables attribute of the CalsCellAttributes object
	 *
	 *@return    The cTables
	 */
  public CalsTables getCTables() {
    return cTables;
  }


  /**
	 *  Sets the defHAlign attribute of the CalsCellAttributes object
	 *
	 *@param  defHAlign  The defHAlign to set
	 */
  public void setDefHAlign(Vector<?> defHAlign) {
    this.defHAlign = defHAlign;
  }


  /**
	 *  Gets the defHAlign attribute of the CalsCellAttributes object
	 *
	 *@return    The defHAlign
	 */
  public Vector<?> getDefHAlign() {
    return defHAlign;
  }


  /**
	 *  Sets the defthvAlign attribute of the CalsCellAttributes object
	 *
	 *@param  defthvAlign  The defthvAlign to set
	 */
  public void setDefthvAlign(Vector<?> defthvAlign) {
    this.defthvAlign = defthvAlign;
  }


  /**
	 *  Gets the defthvAlign attribute of the CalsCellAttributes object
	 *
	 *@return    The defthvAlign
	 */
  public Vector<?> getDefthvAlign() {
    return defthvAlign;
  }


  /**
	 *  Gets the emptyHeaderCells attribute of the CalsCellAttributes object
	 *
	 *@return    The emptyHeaderCells value
	 */
  public boolean isEmptyHeaderCells() {
    return emptyHeaderCells;
  }


  /**
	 *  Sets the emptyHeaderCells attribute of the CalsCellAttributes object
	 *
	 *@param  emptyHeaderCells  the emptyHeaderCells to set
	 */
  public void setEmptyHeaderCells(boolean emptyHeaderCells) {
    this.emptyHeaderCells = emptyHeaderCells;
  }


  /**
	 *  Gets the fColdborderDrawn attribute of the CalsCellAttributes object
	 *
	 *@return    The fColdborderDrawn
	 */
  public boolean isFColdborderDrawn() {
    return fColdborderDrawn;
  }


  /**
	 *  Sets the fColdborderDrawn attribute of the CalsCellAttributes object
	 *
	 *@param  fColdborderDrawn  The fColdborderDrawn to set
	 */
  public void setFColdborderDrawn(boolean fColdborderDrawn) {
    this.fColdborderDrawn = fColdborderDrawn;
  }


  /**
	 *  Sets the hAlign attribute of the CalsCellAttributes object
	 *
	 *@param  hAlign  The hAlign to set
	 */
  public void setHAlign(String hAlign) {
    this.hAlign = hAlign;
  }


  /**
	 *  Gets the hAlign attribute of the CalsCellAttributes object
	 *
	 *@return    The hAlign
	 */
  public String getHAlign() {
    return hAlign;
  }


  /**
	 *  Sets the halignindex attribute of the CalsCellAttributes object
	 *
	 *@param  halignindex  The halignindex to set
	 */
  public void setHalignindex(int halignindex) {
    this.halignindex = halignindex;
  }


  /**
	 *  Gets the halignindex attribute of the CalsCellAttributes object
	 *
	 *@return    The halignindex
	 */
  public int getHalignindex() {
    return halignindex;
  }


  /**
	 *  Sets the hd attribute of the CalsCellAttributes object
	 *
	 *@param  hd  The hd to set
	 */
  public void setHd(Vector<CalsCellData> hd) {
    this.hd = hd;
  }


  /**
	 *  Gets the hd attribute of the CalsCellAttributes object
	 *
	 *@return    The hd
	 */
  public Vector<CalsCellData> getHd() {
    return hd;
  }


  /**
	 *  Sets the rowSpan attribute of the CalsCellAttributes object
	 *
	 *@param  rowSpan  The rowSpan to set
	 */
  public void setRowSpan(boolean rowSpan) {
    this.rowSpan = rowSpan;
  }


  /**
	 *  Gets the rowSpan attribute of the CalsCellAttributes object
	 *
	 *@return    The rowSpan
	 */
  public boolean isRowSpan() {
    return rowSpan;
  }


  /**
	 *  Gets the lblistNum attribute of the CalsCellAttributes object
	 *
	 *@return    The lblistNum value
	 */
  public int getLblistNum() {
    return lblistNum;
  }


  /**
	 *  Sets the lblistNum attribute of the CalsCellAttributes object
	 *
	 *@param  lblistNum  the lblistNum to set
	 */
  public void setLblistNum(int lblistNum) {
    this.lblistNum = lblistNum;
  }


  /**
	 *  Gets the listNum attribute of the CalsCellAttributes object
	 *
	 *@return    The listNum value
	 */
  public int getListNum() {
    return listNum;
  }


  /**
	 *  Sets the listNum attribute of the CalsCellAttributes object
	 *
	 *@param  listNum  the listNum to set
	 */
  public void setListNum(int listNum) {
    this.listNum = listNum;
  }


  /**
	 *  Sets the moreRows attribute of the CalsCellAttributes object
	 *
	 *@param  moreRows  The moreRows to set
	 */
  public void setMoreRows(int moreRows) {
    this.moreRows = moreRows;
  }


  /**
	 *  Gets the moreRows attribute of the CalsCellAttributes object
	 *
	 *@return    The moreRows
	 */
  public int getMoreRows() {
    return moreRows;
  }


  /**
	 *  Gets the newColWidth attribute of the CalsCellAttributes object
	 *
	 *@return    The newColWidth value
	 */
  public String getNewColWidth() {
    return newColWidth;
  }


  /**
	 *  Sets the newColWidth attribute of the CalsCellAttributes object
	 *
	 *@param  newColWidth  the newColWidth to set
	 */
  public void setNewColWidth(String newColWidth) {
    this.newColWidth = newColWidth;
  }


  /**
	 *  Gets the nRowsDrawn attribute of the CalsCellAttributes object
	 *
	 *@return    The nRowsDrawn value
	 */
  public int getNRowsDrawn() {
    return nRowsDrawn;
  }


  /**
	 *  Sets the nRowsDrawn attribute of the CalsCellAttributes object
	 *
	 *@param  nRowsDrawn  the nRowsDrawn to set
	 */
  public void setNRowsDrawn(int nRowsDrawn) {
    this.nRowsDrawn = nRowsDrawn;
  }


  /**
	 *  Gets the numColsDrawn attribute of the CalsCellAttributes object
	 *
	 *@return    The numColsDrawn value
	 */
  public int getNumColsDrawn() {
    return numColsDrawn;
  }


  /**
	 *  Sets the numColsDrawn attribute of the CalsCellAttributes object
	 *
	 *@param  numColsDrawn  the numColsDrawn to set
	 */
  public void setNumColsDrawn(int numColsDrawn) {
    this.numColsDrawn = numColsDrawn;
  }


  /**
	 *  Gets the tColdborderDrawn attribute of the CalsCellAttributes object
	 *
	 *@return    The tColdborderDrawn value
	 */
  public boolean isTColdborderDrawn() {
    return tColdborderDrawn;
  }


  /**
	 *  Sets the tColdborderDrawn attribute of the CalsCellAttributes object
	 *
	 *@param  tColdborderDrawn  the tColdborderDrawn to set
	 */
  public void setTColdborderDrawn(boolean tColdborderDrawn) {
    this.tColdborderDrawn = tColdborderDrawn;
  }


  /**
	 *  Sets the totEntriesWidth attribute of the CalsCellAttributes object
	 *
	 *@param  totEntriesWidth  The totEntriesWidth to set
	 */
  public void setTotEntriesWidth(double totEntriesWidth) {
    this.totEntriesWidth = totEntriesWidth;
  }


  /**
	 *  Gets the totEntriesWidth attribute of the CalsCellAttributes object
	 *
	 *@return    The totEntriesWidth
	 */
  public double getTotEntriesWidth() {
    return totEntriesWidth;
  }


  /**
	 *  Sets the vAlign attribute of the CalsCellAttributes object
	 *
	 *@param  vAlign  The vAlign to set
	 */
  public void setVAlign(String vAlign) {
    this.vAlign = vAlign;
  }


  /**
	 *  Gets the vAlign attribute of the CalsCellAttributes object
	 *
	 *@return    The vAlign
	 */
  public String getVAlign() {
    return vAlign;
  }


  /**
	 *  Sets the valignindex attribute of the CalsCellAttributes object
	 *
	 *@param  valignindex  The valignindex to set
	 */
  public void setValignindex(int valignindex) {
    this.valignindex = valignindex;
  }


  /**
	 *  Gets the valignindex attribute of the CalsCellAttributes object
	 *
	 *@return    The valignindex
	 */
  public int getValignindex() {
    return valignindex;
  }


  /**
	 *  Gets the nEntrieswRowSpan attribute of the CalsCellAttributes object
	 *
	 *@return    The nEntrieswRowSpan value
	 */
  public int getNEntrieswRowSpan() {
    return nEntrieswRowSpan;
  }


  /**
	 *  Sets the nEntrieswRowSpan attribute of the CalsCellAttributes object
	 *
	 *@param  nEntrieswRowSpan  The nEntrieswRowSpan to set
	 */
  public void setNEntrieswRowSpan(int nEntrieswRowSpan) {
    this.nEntrieswRowSpan = nEntrieswRowSpan;
  }
}
