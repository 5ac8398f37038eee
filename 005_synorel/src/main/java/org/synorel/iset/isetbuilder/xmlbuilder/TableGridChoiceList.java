/*
 * Builds a grid-style choice table from a document element (de) and a metadata element (me),
 * storing its rows as this object's instruct data. updateData reads the table's children in
 * document order and creates a title, voice text, header rows, choice rows, Quantity A/B cells and
 * images. While it does so it raises rowCount to the widest row and records the cells of each
 * choice row. It then checks that numeric IDs are unique, pads the header and choice rows with
 * empty cells up to rowCount, and moves the header row and header cells as the TableGridModel's
 * placement requires. Most getters read from the TableGridModel and fall back to fixed defaults,
 * while colours and fonts come from the parent.
 */
package org.synorel.iset.isetbuilder.xmlbuilder;

import java.awt.Color;
import java.util.Vector;

import org.synorel.iset.isetbuilder.xmlbuilder.voice.SayAsElement;
import org.synorel.iset.isetbuilder.xmlbuilder.voice.XmlVoiceChoiceText;
import org.synorel.iset.isetbuilder.xmlbuilder.voice.XmlVoiceExplanatoryTextData;
import org.synorel.iset.isetbuilder.xmlbuilder.voice.XmlVoiceInstructionBase;

public class TableGridChoiceList extends XmlInstructionBoxBase {

  /**
   * addEmptyCells pads each row to this many cells, so it acts as the target cell count per row.
   * It is raised to the largest getRowCount of the header and choice rows read so far.
   */
  private int rowCount;
  /**
   * Holds one cell vector per choice row read from a 2396 child; validateNumericIds scans only
   * these, so rows made by createChoiceRow are not checked.
   */
  private Vector choiceRows = new Vector();
  private String labelText;
  /**
   * Replaced, not merged, each time a 2396-nested 2395 header row is read, so the last header
   * row's widths are kept.
   */
  private Vector customHeaderCellWidths = new Vector();

  public TableGridChoiceList() {
    super();
  }

  /**
   * Beyond the base copy, only rowCount is copied; choiceRows, labelText, header widths and
   * columnCount keep this class's initial values.
   */
  public TableGridChoiceList(TableGridChoiceList row) throws Exception {
    super(row);
    this.setRowCount(row.getRowCount());
  }

  public TableGridChoiceList(XmlInstructionBase base, ItemNode de,
      ItemNode me) throws Exception {
    // The model is set before updateData runs because updateData and its helpers cast
    // getInstructModel to TableGridModel.
    setInstructionTask(1039);
    setParent(base);
    setInstructModel(new TableGridModel(me));
    updateData(de, me);
  }

  /**
   * Read information about table(HeaderRows and GridChoiceRows) from the XML
   * document.
   *
   * @param de
   *            Reference to the DocumentElement.
   * @param me
   *            Reference to the MetaDataElement.
   * @exception Exception
   */
  public void updateData(ItemNode de, ItemNode me) throws Exception {
    // These hold the most recently created rows so that later 2651/2652 children attach their
    // cells to them.
    GridChoiceRow gridChoiceRow = null;
    HeaderRow headerRow = null;
    de.setItemAttrib();
    for (ItemAttribute attribute = de.getFirstAttribute(); attribute != null; attribute = de
        .getNextAttribute()) {
      switch (attribute.getTagType()) {
      case 2724:
        setBookMarkString(attribute.getStringValue());
        break;

      }
    }

    boolean good;
    // pushState/popState around the child walk put de back where the caller left it.
    de.pushState();
    for (good = de.setToChild(); good; good = de.setToNext()) {
      switch (de.getTagType()) {
      case 4021:
        addTitle(de, me);
        break;
      case 2714:
        addItemData(new XmlVoiceExplanatoryTextData(this,
            1119, de));
        break;
      case 2720:
        addItemData(new XmlVoiceChoiceText(1123, de));
        break;
      case 2122:
        // Header and choice rows are nested inside this element.
        de.setItemAttrib();
        for (ItemAttribute attribute = de.getFirstAttribute(); attribute != null; attribute = de
            .getNextAttribute()) {
          switch (attribute.getTagType()) {
          case 2724:
            setBookMarkString(attribute.getStringValue());
            break;
          }
        }
        de.pushState();
        for (boolean child = de.setToChild(); child; child = de.setToNext()) {
          switch (de.getTagType()) {
          case 2395:
            // me is moved to the alignment tag only while the row is built; popState restores it
            // for the next child.
            me.pushState();
            me.setCurrentTag("headerrowalignment");
            headerRow = new HeaderRow(this, de, me);
            this.customHeaderCellWidths = headerRow.getCustomHeaderCellWidths();
            // Math.max keeps rowCount at the widest row seen, e.g. a header of 3 followed by a
            // choice row of 5 gives 5.
            setRowCount(Math.max(getRowCount(), headerRow.getRowCount()));
            addItemData(headerRow);
            me.popState();
            break;
          case 2396:
            me.pushState();
            me.setCurrentTag("headercolumnalignment");
            gridChoiceRow = new GridChoiceRow(this, de, me);
            // The row's cell vector is kept so validateNumericIds can compare the cells later.
            getChoiceRows().add(gridChoiceRow.getInstructData());
            addItemData(gridChoiceRow);
            setRowCount(Math.max(getRowCount(), gridChoiceRow.getRowCount()));
            me.popState();
            break;
          case 2714:
            addItemData(new XmlVoiceExplanatoryTextData(this,
                1119, de));
            break;
          }
        }
        de.popState();
        break;
      case 2651:
        // The first 2651 child creates a choice row, which is also added to instruct data, unless
        // a 2396 row already set gridChoiceRow; in that case the cells go into that existing row.
        if (gridChoiceRow == null)
          gridChoiceRow = createChoiceRow(de, me);

        // An empty header row is created on demand so the Quantity A header cell has a row to
        // join.
        if (headerRow == null) {
          headerRow = new HeaderRow(this);
          addItemData(headerRow);
        }

        me.pushState();
        CellData cellData = null;
        headerRow.addItemData(new HeaderCell(headerRow, "Quantity A",
            13034));
        cellData = new CellData(gridChoiceRow, 1070);
        cellData.updateData(de, me);
        // The cell and box models are created if absent, so the horizontal alignment 6002 can
        // always be applied.
        if (cellData.getInstructModel() == null)
          cellData.setInstructModel(new CellModel());

        if (((CellModel) cellData
            .getInstructModel()).getBoxModel() == null)
          ((CellModel) cellData
              .getInstructModel()).setBoxModel(new BoxModel());

        ((CellModel) cellData
            .getInstructModel()).getBoxModel().setHorizontalAlignmentType(
            6002);
        me.popState();
        gridChoiceRow.addItemData(cellData);
        break;

      case 2652:
        // The Quantity B cell goes into whichever choice row is current at this point; no choice
        // row is created here.
        if (headerRow == null) {
          headerRow = new HeaderRow(this);
          addItemData(headerRow);
        }
        addQuantityBCell(de, me, gridChoiceRow, headerRow);
        break;
      case 2159:
        addItemData(new StandAloneImage(this, de, me));
      }
    }

    de.popState();

    // Runs before addEmptyCells, so the padding cells added next are never compared; the first
    // duplicate ID found throws and stops the build.
    TableGridChoiceList.this.validateNumericIds();
    addEmptyCells(me);

    // Placement 8007 moves the header row to the end; e.g. [title, header, r1, r2] gives head 1
    // and tail 3, and swap produces [title, r1, r2, header].
    if (((TableGridModel) (getInstructModel()))
        .getHeaderRowPlacement() == 8007) {
      int headPostion = getHeadPostion();
      int tail = getInstructData().size() - 1;
      if (headPostion != -1 && headPostion < tail)
        swap(getInstructData(), headPostion, tail);
    }
    // Placement 8006 moves the header row to index 0, ahead of any title added earlier.
    if (((TableGridModel) (getInstructModel()))
        .getHeaderRowPlacement() == 8006) {
      int headPostion = getHeadPostion();
      int firstPostion = 0;
      if (headPostion != -1 && headPostion != firstPostion)
        swap(getInstructData(), headPostion, firstPostion);
    }

    // Placement 8005 runs on every item in instruct data and moves a leading HeaderCell to the end
    // of that item's cells.
    if (((TableGridModel) (getInstructModel()))
        .getHeaderColumnPlacement() == 8005) {
      for (int x = 0; x < getInstructData().size(); x++) {
        shiftHeaderRight(getInstructData().elementAt(x)
            .getInstructData());
      }
    }
  }

  /**
   * Adds the "Quantity B" header cell and its cell to the given choice row.
   *
   * @param de
   * @param me
   * @param currentGridChoiceRow
   * @param hd
   * @throws Exception
   */
  private void addQuantityBCell(ItemNode de, ItemNode me,
      GridChoiceRow currentGridChoiceRow, HeaderRow hd) throws Exception {
    // Mirrors the Quantity A path in updateData: one header cell plus one data cell aligned 6002,
    // both added to the given rows.
    hd.addItemData(new HeaderCell(hd, "Quantity B", 13034));

    /*
     * This is additional column cell and corresponding strut.
     */
    me.pushState();
    CellData quantityBCell = new CellData(currentGridChoiceRow,
        1070);
    quantityBCell.updateData(de, me);
    if (quantityBCell.getInstructModel() == null)
      quantityBCell.setInstructModel(new CellModel());
    if (((CellModel) quantityBCell
        .getInstructModel()).getBoxModel() == null)
      ((CellModel) quantityBCell
          .getInstructModel()).setBoxModel(new BoxModel());
    ((CellModel) quantityBCell
        .getInstructModel()).getBoxModel().setHorizontalAlignmentType(
        6002);
    me.popState();
    currentGridChoiceRow.addItemData(quantityBCell);
  }

  private void addTitle(ItemNode de, ItemNode me) throws Exception {
    TitleData title = new TitleData(this, de, me);
    // The title gets the item display's title model, and that model object is then given vertical
    // line spacing and a bottom spacing of 1.0.
    title.setInstructModel(getItemDataManager().getInfoModel()
        .getItemDisplayModel().getTitleModel());
    ((BlockModel) title
        .getInstructModel()).setIsVerticalLineSpcing(true);
    ((BlockModel) title
        .getInstructModel()).setBottomSpacing(1.0f);
    addItemData(title);
  }

  /**
   * @param de
   * @param me
   * @return the newly created choice row
   * @throws Exception
   */
  private GridChoiceRow createChoiceRow(ItemNode de, ItemNode me)
      throws Exception {
    GridChoiceRow currentGridChoiceRow;
    currentGridChoiceRow = new GridChoiceRow(this, de, me);
    // Besides building the row, this makes sure the table's box and alignment models exist, sets
    // vertical alignment 6022, and copies it into the model's cell vertical alignment.
    if (((TableGridModel) getInstructModel()).getBoxModel() == null) {
      ((TableGridModel) getInstructModel()).setBoxModel(new BoxModel());
    }

    if (((TableGridModel) getInstructModel()).getBoxModel()
        .getAlignmentModel() == null) {
      ((TableGridModel) getInstructModel()).getBoxModel().setAlignmentModel(
          new AlignmentModel());
    }
    ((TableGridModel) getInstructModel()).getBoxModel().setVerticalAlignmentType(
        6022);
    ((TableGridModel) getInstructModel()).setCellVerticalAlignment(
        ((TableGridModel) getInstructModel()).getBoxModel()
            .getVerticalAlignment());
    addItemData(currentGridChoiceRow);
    return currentGridChoiceRow;
  }

  public int getHeadPostion() {
    // Returns the index of the first HeaderRow whose task is not 1151, or -1 if there is none; the
    // placement code in updateData skips the move on -1.
    for (int x = 0; x < getInstructData().size(); x++) {
      if ((getInstructData().elementAt(x) instanceof HeaderRow)
          && getInstructData().elementAt(x)
              .getInstructionTask() != 1151) {
        return x;
      }
    }
    return -1;
  }

  /**
   * Removes and reinserts instead of exchanging, so the elements in between shift by one:
   * [a,b,c,d] with (0,3) gives [b,c,d,a], and with (2,0) gives [c,a,b,d].
   */
  public void swap(Vector vector, int head, int tail) {
    Object o = vector.elementAt(head);
    vector.removeElementAt(head);
    vector.insertElementAt(o, tail);
  }

  public void shiftHeaderRight(Vector Header) {
    // Only a row that starts with a HeaderCell is changed; its first cell becomes its last.
    if (Header.elementAt(0) instanceof HeaderCell) {
      swap(Header, 0, Header.size() - 1);
    }
  }

  /**
   * Returns the number of items in instruct data (rows plus any title, text or image), while
   * getNumberofRows returns rowCount, the cells per row.
   */
  public int getNumberofColumns() {
    return getInstructData().size();
  }

  public int getNumberofRows() {
    return getRowCount();
  }

  public float getHeaderCellWidth() {
    // Each model-backed getter returns a fixed default (0, -1, null, 1, 15001 or
    // DEFAULT_BACK_COLOR) when no model or border is set.
    if (getInstructModel() != null)
      return ((TableGridModel) getInstructModel()).getHeaderCellWidth();
    return 0.0f;
  }

  public float getResponseCellWidth() {
    if (getInstructModel() != null)
      return ((TableGridModel) getInstructModel()).getResponseCellWidth();
    return 0.0f;
  }

  public boolean hasBorder() {
    if (getInstructModel() != null
        && ((TableGridModel) getInstructModel()).getBorder() != null)
      return true;
    return false;
  }

  /**
   * Validates whether the Numeric Id's have same value in different cells.
   *
   * @exception Exception
   */
  protected void validateNumericIds() throws Exception {
    Vector rowCells;
    Vector otherRowCells;
    // Compares every GridChoiceCell with every other cell in choiceRows and skips only the same
    // (row, cell) position. The message gives row numbers from 1 and cell indexes from 0.
    for (int y = 0; y < getChoiceRows().size(); y++) {
      rowCells = (Vector) getChoiceRows().elementAt(y);
      for (int x = 0; x < rowCells.size(); x++) {
        if (rowCells.elementAt(x) instanceof GridChoiceCell) {
          GridChoiceCell ch = (GridChoiceCell) rowCells
              .elementAt(x);
          for (int j = 0; j < (getChoiceRows().size()); j++) {
            otherRowCells = (Vector) getChoiceRows().elementAt(j);
            for (int v = 0; v < otherRowCells.size(); v++) {
              if ((y != j) || (x != v)) {
                if (otherRowCells.elementAt(v) instanceof GridChoiceCell) {
                  GridChoiceCell gc = (GridChoiceCell) otherRowCells
                      .elementAt(v);
                  if (gc.getNumericID() == ch.getNumericID()) {
                    throw new Exception("Same numeric identifier "
                        + gc.getNumericID() + " assigned for  " + "[" + (y + 1)
                        + "," + x + "]" + "and " + "[" + (j + 1) + "," + v
                        + "]");
                  }
                }
              }
            }
          }
        }
      }
    }

  }

  /**
   * Adds rowCount minus the current cell count; e.g. rowCount 4 and a row of 2 cells gets 2 empty
   * cells. A row that is already longer gets a negative count, so the loop adds nothing, and items
   * that are neither GridChoiceRow nor HeaderRow are left alone.
   */
  public void addEmptyCells(ItemNode instRef) throws Exception {
    for (int x = 0; x < getInstructData().size(); x++) {
      int noCells = getRowCount()
          - getInstructData().elementAt(x)
              .getInstructData().size();
      for (int y = 0; y < noCells; y++) {
        if (getInstructData().elementAt(x) instanceof GridChoiceRow) {
          getInstructData().elementAt(x)
              .getInstructData().addElement(
                  new GridChoiceCell(this, instRef));
        } else if (getInstructData().elementAt(x) instanceof HeaderRow) {
          getInstructData().elementAt(x)
              .getInstructData().addElement(new HeaderCell(this));
        }
      }
    }

  }

  public Color getBorderColor() {
    if (getInstructModel() != null && ((TableGridModel) getInstructModel()).getBorder() != null)
      return ((TableGridModel) getInstructModel()).getBorder()
          .getColor();
    return DEFAULT_BACK_COLOR;
  }

  public int getBorderWidth() {
    if (getInstructModel() != null && ((TableGridModel) getInstructModel()).getBorder() != null)
      return ((TableGridModel) getInstructModel()).getBorder().getWidth();
    return 1;
  }

  public int getBorderType() {
    if (getInstructModel() != null && ((TableGridModel) getInstructModel()).getBorder() != null)
      return ((TableGridModel) getInstructModel()).getBorder().getBorderType();
    return 15001;
  }

  public boolean isTop() {
    // These placement tests cast without a null check, so they need a TableGridModel to be set.
    return ((TableGridModel) getInstructModel()).getHeaderRowPlacement() == 8006;
  }

  public boolean isBottom() {
    return ((TableGridModel) getInstructModel()).getHeaderRowPlacement() == 8007;
  }

  public boolean isLeft() {
    return ((TableGridModel) getInstructModel()).getHeaderColumnPlacement() == 8004;
  }

  public boolean isRight() {
    return ((TableGridModel) getInstructModel()).getHeaderColumnPlacement() == 8005;
  }

  public int getHorizontalCellGap() {
    if (getInstructModel() != null)
      return ((TableGridModel) getInstructModel()).getHorizontalCellGap();
    return -1;
  }

  public int getVeritcalCellGap() {
    if (getInstructModel() != null)
      return ((TableGridModel) getInstructModel()).getVerticalCellGap();
    return -1;
  }

  public String getLabelCellText() {
    if (getInstructModel() != null)
      return ((TableGridModel) getInstructModel()).getLabelCellText();
    return null;
  }

  public int getHorizontalRowAlignmentType() {
    // Uses the header row alignment if the model has one, and otherwise the base class value, not
    // this class's cell alignment override.
    if ((getInstructModel() != null)
        && (getInstructModel() instanceof TableGridModel)
        && (((TableGridModel) getInstructModel())
            .getHeaderRowHorizontalAlignment() != null))
      return ((TableGridModel) getInstructModel())
          .getHeaderRowHorizontalAlignment().getAlignmentType();
    else
      return super.getHorizontalAlignmentType();
  }

  public int getColumnHorizontalAlignmentType() {
    if ((getInstructModel() != null)
        && (getInstructModel() instanceof TableGridModel)
        && (((TableGridModel) getInstructModel())
            .getHeaderColumnHorizontalAlignment() != null))
      return ((TableGridModel) getInstructModel())
          .getHeaderColumnHorizontalAlignment().getAlignmentType();
    else
      return super.getHorizontalAlignmentType();
  }

  public int getHorizontalAlignmentType() {
    // Overrides the base alignment with the model's cell alignment; the header row and header
    // column getters call super directly and so bypass this override.
    if ((getInstructModel() != null)
        && (getInstructModel() instanceof TableGridModel)
        && (((TableGridModel) getInstructModel())
            .getCellAlignment() != null))
      return ((TableGridModel) getInstructModel())
          .getCellAlignment().getAlignmentType();
    else
      return super.getHorizontalAlignmentType();
  }

  public float getInnerTopSpacing() {
    // A ListModel is accepted as well, so these spacings also work when the model is not a
    // TableGridModel.
    if (getInstructModel() != null) {
      if (getInstructModel() instanceof TableGridModel)
        return ((TableGridModel) getInstructModel()).getInnerTopSpacing();
      if (getInstructModel() instanceof ListModel)
        return ((ListModel) getInstructModel()).getInnerTopSpacing();
    }
    return 0.0f;
  }

  public float getInnerBottomSpacing() {
    if (getInstructModel() != null) {
      if (getInstructModel() instanceof TableGridModel)
        return ((TableGridModel) getInstructModel()).getInnerBottomSpacing();
      if (getInstructModel() instanceof ListModel)
        return ((ListModel) getInstructModel()).getInnerBottomSpacing();
    }
    return 0.0f;
  }

  public Color getForeColor() {
    // Colours, fonts and transparency all come from the parent, which must be set before these are
    // called.
    return getParent().getForeColor();
  }

  public Color getBackColor() {
    return getParent().getBackColor();
  }

  public Color getForeColor(int osType) {
    return getParent().getForeColor(osType);
  }

  public Color getBackColor(int osType) {
    return getParent().getBackColor(osType);
  }

  public ItemFont getItemFont() {
    return getParent().getItemFont();
  }

  public boolean isBackColorTransparent() {
    return getParent().isBackColorTransparent();
  }

  int getRowCount() {
    return rowCount;
  }

  void setRowCount(int rowCount) {
    this.rowCount = rowCount;
  }

  Vector getChoiceRows() {
    return choiceRows;
  }

  /**
   * Fills currentRow from de's children: a 2133 child becomes a label header cell and a 2174 child
   * a choice cell, both added in document order.
   */
  public void addNewChoiceList(XmlInstructionBase currentRow, ItemNode de,
      ItemNode me) throws Exception {
    boolean good;
    de.pushState();
    for (good = de.setToChild(); good; good = de.setToNext()) {
      switch (de.getTagType()) {
      case 2133:
        // This must run before the header cell is built, because it sets the labelText that the
        // cell's text is joined from; me is left on the label cell tag.
        updateLabelText(de, me);
        me.setCurrentTag("labelcellmodel");
        // The text is the model's label cell text, a space, and labelText, which keeps its earlier
        // value when no text child was found.
        HeaderCell hdrCell = new HeaderCell(this, getLabelCellText() + " "
            + getLabelTextStr(), me);
        hdrCell.setParent(this);
        hdrCell.setInstructionTask(1041);
        currentRow.addItemData(hdrCell);
        break;

      case 2174:
        me.setCurrentTag("iteminlinechoiceresponsemodel");
        GridChoiceCell gridChoiceCell = new GridChoiceCell(this, de, me);
        gridChoiceCell.updateTextData(de, me);
        currentRow.addItemData(gridChoiceCell);
        break;
      }
    }
    de.popState();
  }

  public void updateLabelText(ItemNode de, ItemNode me) throws Exception {
    boolean good;
    de.pushState();
    // When several children carry text, the last one wins. Emphasis and say-as entries are also
    // added as item data of this list, not of the row.
    for (good = de.setToChild(); good; good = de.setToNext()) {
      switch (de.getTagType()) {
      case 4003:
        TextData text = new TextData(this, de, me);
        labelText = text.getString();
        break;
      case 2706:
        XmlVoiceInstructionBase emphEntry = new XmlVoiceInstructionBase(this,
            1117);
        emphEntry.updateVoiceEmphasisData(de);
        // Takes the string of the last emphasis child whose task is 1008.
        for (int x = 0; x < emphEntry.getInstructData().size(); x++) {
          if (emphEntry.getInstructData().elementAt(x)
              .getInstructionTask() == 1008) {
            labelText = ((TextData) emphEntry.getInstructData().elementAt(x))
                .getString();
          }
        }
        addItemData(emphEntry);
        break;

      case 2704:
        SayAsElement sayas = new SayAsElement(1116,
            this, de);
        labelText = sayas.getSayAsText().getString();
        addItemData(sayas);
        break;

      }
    }
    de.popState();
  }

  public String getLabelTextStr() {
    return labelText;
  }

  public boolean hasDoubleBorder() {
    if (getInstructModel() != null
        && getInstructModel() instanceof TableGridModel)
      return ((TableGridModel) getInstructModel()).hasDoubleBorder();
    return false;
  }

  public Vector getCustomHeaderCellWidths() {
    return customHeaderCellWidths;
  }

  /** Number of cells of the widest row. */
  private int columnCount;

  public int getColumnCount() {
    return columnCount;
  }

  public void setColumnCount(int columnCount) {
    this.columnCount = columnCount;
  }

  /** Raises the column count to the number of cells of the widest row. */
  public void normalizeColumns() {
    // Only raises columnCount and counts every item in instruct data, including title and image
    // items, so a larger value set earlier stays.
    for (int i = 0; i < getInstructData().size(); i++) {
      columnCount = Math.max(columnCount, getInstructData().get(i).getInstructData().size());
    }
  }
}
