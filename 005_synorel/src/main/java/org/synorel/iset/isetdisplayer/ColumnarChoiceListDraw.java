/*
 * Lays out and draws a choice list as a table: a header row, then one row per choice, each holding
 * a toggle cell and data cells. executeSubInstruction builds the rows into grid, divideChoices
 * then sizes the cells and computes row gaps, and draw paints the rows top to bottom with a fill
 * or box indicator on selected rows. Mouse presses on the parent pane are matched against each
 * ColumnToggle's row cells and reported as that toggle's id to the root response handler. Cells
 * aligned on a character are split in two and also tracked in per-column grids, so the split parts
 * can be sized alike across rows.
 */
package org.synorel.iset.isetdisplayer;

import java.awt.Graphics;
import java.awt.Point;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.util.HashMap;
import java.util.Vector;

import org.synorel.iset.common.IsetUtil;
import org.synorel.iset.instructionset.ChoiceList;
import org.synorel.iset.instructionset.InstructionBase;
import org.synorel.iset.instructionset.TargetData;
import org.synorel.iset.instructionset.TextData;

/**
 * Row 0 of grid is the header row; every row from 1 on is a choice row.
 */
public class ColumnarChoiceListDraw extends ChoiceListDraw {

  private TableGrid grid;

  /**
   * Keyed by a data cell's position in its row's instruction data; each character-aligned cell
   * adds one row holding its left and right parts to that position's grid. Created lazily, so it
   * stays null when no cell is character-aligned.
   */
  private HashMap<Integer, TableGrid> gridsByWidth;

  /**
   * Holds one ColumnToggle per PAINT_CHOICE instruction, in the order rows were added;
   * getResponseObjects hands out this same Vector.
   */
  private Vector columnToggles = new Vector();

  private MouseListener mouseListener;

  /**
   * The toggle cell of each choice row that had one (the last if a row had several);
   * computeRowGaps reads ascents and descents from it.
   */
  private Vector<ToggleChoiceCell> rowCells = new Vector<ToggleChoiceCell>();

  /**
   * Extra vertical offset between consecutive choice rows; null until computeRowGaps runs, and
   * draw and getDrawAreaHeight skip it while null.
   */
  private int[] rowGaps;

  /**
   * Passed to createToggleChoice for every toggle built in addChoiceRow.
   */
  private String label;

  public ColumnarChoiceListDraw() {
  }

  public ColumnarChoiceListDraw(int unitWidth) throws DisplayException {
    super(unitWidth);
    grid = new TableGrid(unitWidth);
    grid.setParentDrawArea(this);
  }

  public ColumnarChoiceListDraw(int unitWidth, String label) throws  DisplayException {
    super(unitWidth);
    grid = new TableGrid(unitWidth);
    grid.setParentDrawArea(this);
    this.label = label;
  }

  public TableGrid getTableGrid() {
    return grid;
  }

  /*
  Creates a mouse listener to handle user response for this choice list
  */
  public void executeInstruction(final InstructionBase instruction) throws DisplayException {

    // The first toggle whose row contains the press point wins, and the loop stops there, so at
    // most one response is sent per press.
    mouseListener =
        new MouseAdapter() {
          public void mousePressed(MouseEvent event) {
            for (int i = 0; i < columnToggles.size(); i++) {
              ColumnToggle columnToggle = (ColumnToggle) columnToggles.elementAt(i);
              if (columnToggle.containsPoint(event.getPoint())) {
                getRootDrawArea().getResponseHandler().userResponseChanged(new Integer(columnToggle.getId()));
                break;
              }
            }
          }
        };

    // The listener is registered before the superclass runs the instruction; resetDrawArea removes
    // this same instance.
    getParentPane().addMouseListener(mouseListener);

    super.executeInstruction(instruction);
  }

  public void executeSubInstruction(InstructionBase instruction) throws DisplayException {

    switch (instruction.getInstructionTask()) {

      case PAINT_HEADER_ROW:
        addHeaderRow(instruction);
        break;

      case PAINT_GRID_CHOICE_ROW:
        addChoiceRow(instruction);
        break;

      default:
        throw new DisplayException("Unknown Instruction " + instruction.getInstructionTask());
    }
  }

  /**
   * column holds grid.getTotalRows() at the moment the toggle was made, which is its grid row
   * index plus one, so every lookup here uses column - 1.
   */
  private class ColumnToggle implements ToggleState {
    private int column;
    private ToggleChoiceDraw toggleDraw;

    public ColumnToggle(int column) {
      this.column = column;
    }

    public void setToggleDraw(ToggleChoiceDraw toggleDraw) {
      this.toggleDraw = toggleDraw;
    }

    public void toggleState() {
      toggleDraw.toggleState();
    }

    public boolean getState() {
      return toggleDraw.getState();
    }

    public int getColumn() {
      return column;
    }

    public void setState(boolean value) {

      toggleDraw.setState(value);
      // With a fill indicator, each cell in this toggle's row has invertColor called with the new
      // state, matching the rectangle drawIndicator fills for a selected row.
      if (isFillIndicator()) {
        //invert colors of the entire row
        int noOfColumns = grid.getNoOfColumns(column - 1);
        for (int i = 0; i < noOfColumns; i++) {
          Cell cell = grid.getCellAt(column - 1, i);
          cell.invertColor(value);
        }
      }
    }

    public int getId() {
      return toggleDraw.getId();
    }

    public void setId(int id) {
      toggleDraw.setId(id);
    }

    /**
     * Tests the point against the data area of each non-null cell in this toggle's row, so a press
     * anywhere on the row's contents selects it.
     */
    public boolean containsPoint(Point point) {

      int noOfColumns = grid.getNoOfColumns(column - 1);

      for (int i = 0; i < noOfColumns; i++) {
        Cell cell = grid.getCellAt(column - 1, i);

        if (cell != null) {
          if (cell.containsPointInsideData(point)) {
            return true;
          }
        }
      }
      return false;
    }
  }

  public Vector getResponseObjects() {
    return this.columnToggles;
  }

  private void addChoiceRow(InstructionBase instruction) throws DisplayException {

    // The new row becomes the last row, which addToLastRow, the toggle's row number and the
    // baseline pass below all depend on.
    grid.createRow();
    Vector instructionData = instruction.getInstructionData();

    ToggleChoiceCell rowCell = null;
    //each instruction represents a column
    for (int i = 0; i < instructionData.size(); i++) {
      InstructionBase instructionBase = (InstructionBase) instructionData.elementAt(i);

      switch (instructionBase.getInstructionTask()) {
        case PAINT_CHOICE:

          int unitWidth = getUnitWidth();
          // The minimum width is cast to int before being multiplied by the unit width, so a
          // fractional part is dropped rather than scaled.
          int choiceColWidth = (int) ((ChoiceList)getInstruction()).getMinChoiceCellWidth() * unitWidth;

          ToggleChoiceDraw toggleDraw =
              createToggleChoice(instructionBase, choiceColWidth, label);

          rowCell = new ToggleChoiceCell(toggleDraw);

          grid.addToLastRow(rowCell);

          // Read after addToLastRow, so for the first choice row (grid rows 0 and 1) this is 2.
          ColumnToggle columnToggle = new ColumnToggle(grid.getTotalRows());
          columnToggle.setToggleDraw(toggleDraw);
          columnToggles.add(columnToggle);
          break;

        case PAINT_CELL_DATA:
          TargetData targetData = (TargetData) instructionBase;
          // i is the position in instruction data, so a character-aligned cell at the same
          // position in every row shares one grid in gridsByWidth.
          addColumnCell(targetData, i);
          break;
      }
    }

    //set baseline for the last row just added
    Vector lastRow = grid.getRowAt(grid.getTotalRows() -1);

    // Gives every cell in the row the tallest ascent and deepest descent found, so their baselines
    // line up; e.g. cells with ascent 12/descent 3 and ascent 9/descent 5 all get 12 and 5.
    int maxAscent = 0;
    int maxDescent = 0;

    for (int i = 0; i < lastRow.size(); i++) {

      BaselineCell cell = (BaselineCell) lastRow.elementAt(i);

      maxAscent = Math.max(cell.getAscent(), maxAscent);
      maxDescent = Math.max(cell.getDescent(), maxDescent);
    }

    for (int i = 0; i < lastRow.size(); i++) {
      BaselineCell cell = (BaselineCell) lastRow.elementAt(i);

      cell.setBaselineAscent(maxAscent);
      cell.setBaselineDescent(maxDescent);
    }

    if (rowCell != null) {
      rowCells.add(rowCell);
    }
  }


  /**
   * Pads each pair of consecutive rows so that previous descent plus next ascent plus gap is the
   * same for every pair. Example: pairs summing to 13 and 10 give a maximum of 13 and gaps [0, 3].
   */
  private void computeRowGaps() {
    int i;

    ToggleChoiceCell rowCell = null;
    ToggleChoiceCell prevRowCell = null;

    //one gap between each pair of consecutive rows
    rowGaps = new int[rowCells.size() -1];

    int maxAdvanceHeight = 0;
    for (i = 1; i < rowCells.size(); i++) {
      rowCell = rowCells.elementAt(i);
      prevRowCell = rowCells.elementAt(i-1);

      int advanceHeight = rowCell.getAscent() + prevRowCell.getDescent();
      maxAdvanceHeight = Math.max(advanceHeight, maxAdvanceHeight);
    }

    for (i = 1; i < rowCells.size(); i++) {
      rowCell = rowCells.elementAt(i);
      prevRowCell = rowCells.elementAt(i-1);

      int advanceHeight = rowCell.getAscent() + prevRowCell.getDescent();
      int gap = maxAdvanceHeight - advanceHeight;
      rowGaps[i-1] = gap;
    }
  }

  private void addColumnCell(TargetData targetData, int column) throws DisplayException {

    Vector instructionData = targetData.getInstructionData();

    int unitWidth = getUnitWidth();
    // Every data cell gets the same minimum width, cast to int before scaling by the unit width.
    int cellColWidth = (int)((ChoiceList)getInstruction()).getMinColnNameCellWidth() * unitWidth;

    int alignCellType = targetData.getHorizontalAlignmentType();

    // Only CHARACTER alignment splits the cell; any other alignment yields one baseline-aligned
    // cell.
    if (alignCellType == CHARACTER) {
      addAlignedCell(targetData, cellColWidth, column);
    }
    else {
      BaseCell cell = createBaseCell(cellColWidth, targetData);
      cell.setVertAlignment(BASELINE_ALIGN);
      grid.addToLastRow(cell);
    }
  }

  private void addAlignedCell(TargetData targetData, int cellColWidth, int column) throws DisplayException {
    Character alignChar = targetData.getAlignCharacter();
    Vector instructionData = targetData.getInstructionData();

    // An unset align character is reported as a DisplayException before anything is added to the
    // row.
    if (alignChar == null)
      throw new DisplayException("Error: Align Character is not set.");

    Vector left = null;
    Vector right = null;
    left = new Vector();
    right = new Vector();
    splitAtAlignChar(instructionData, alignChar.charValue(), left, right);

    // The left part is right-aligned and the right part left-aligned, so the two meet at the split
    // point.
    TargetData leftData = IsetUtil.cloneCellData(targetData,
        RIGHT_ALIGN, left);

    TargetData rightData = IsetUtil.cloneCellData(targetData,
        LEFT_ALIGN, right);

    BaseCell leftCell = createBaseCell(cellColWidth, leftData);
    BaseCell rightCell = createBaseCell(cellColWidth, rightData);

    HorizontalCellGroup splitCell = new HorizontalCellGroup();
    splitCell.addCell(leftCell);
    splitCell.addCell(rightCell);
    splitCell.setVertAlign(6001);
    leftCell.setVertAlignment(BASELINE_ALIGN);
    rightCell.setVertAlignment(BASELINE_ALIGN);

    grid.addToLastRow(splitCell);

    // Each split cell also goes into its column's own grid, one row per table row, so
    // divideChoices can synchronize left and right part dimensions across rows.
    if (gridsByWidth == null) gridsByWidth = new HashMap<Integer, TableGrid>();

    TableGrid gridByWidth = gridsByWidth.get(new Integer(column));
    if (gridByWidth == null) {
      gridByWidth = new TableGrid();
      gridsByWidth.put(new Integer(column), gridByWidth);
    }

    gridByWidth.createRow();
    gridByWidth.addToLastRow(leftCell);
    gridByWidth.addToLastRow(rightCell);
  }

  /**
   * Walks the elements in order, sending everything to left until the first text element
   * containing alignChar (or, failing that, '%') is split; every element after the split goes to
   * right. If no text matches, right stays empty.
   */
  private void splitAtAlignChar(Vector instructionData, char alignChar, Vector<InstructionBase> left,
                                Vector<InstructionBase> right) {
    boolean isRightStarted = false;

    for (int i = 0; i < instructionData.size(); i++) {
      InstructionBase element = (InstructionBase) instructionData.elementAt(i);
      if (isRightStarted) {
        right.add(element);
        continue;
      }

      //now check whether alignChar is present or not
      if (element.getInstructionTask() != PAINT_TEXT) {
        left.add(element);
        continue;
      }

      TextData textData = (TextData) element;
      String theStr = textData.getString();
      int index = theStr.indexOf(alignChar);
      if (index == -1) {
        //check for %
        index = theStr.indexOf('%');
      }

      String headStr = null;
      String tailStr = null;
      // The head excludes the split character and the tail starts with it; e.g. "12.50" split on
      // '.' gives "12" to left and ".50" to right.
      if (index != -1) {
        isRightStarted = true;

        headStr = theStr.substring(0, index);
        tailStr = theStr.substring(index);

        TextData newLeftTextData = null;
        TextData newRightTextData = null;

        if (headStr != null) {
          newLeftTextData = IsetUtil.cloneTextData(textData, headStr);
          left.add(newLeftTextData);
        }
        if (tailStr != null) {
          newRightTextData = IsetUtil.cloneTextData(textData, tailStr);
          right.add(newRightTextData);
        }
      }
      else {
        left.add(element);
      }
    }
  }

  /**
   * Cells are transparent and bound to this area and its pane before the instruction runs, since
   * executeInstruction lays out the data immediately.
   */
  private BaseCell createBaseCell(int cellColWidth, TargetData targetData) throws DisplayException {
    BaseCell baseCell = new BaseCell(cellColWidth);
    baseCell.setTransparent(true);
    baseCell.setParentDrawArea(this);
    baseCell.setParentPanel(getParentPane());
    baseCell.executeInstruction(targetData);
    return baseCell;
  }

  public void resetDrawArea() {
    super.resetDrawArea();
    grid.resetDrawArea();
    // Removes the listener added in executeInstruction, so a reset area no longer responds to
    // presses.
    getParentPane().removeMouseListener(mouseListener);
  }


  public int getDrawAreaWidth() {
    return grid.getDrawAreaWidth();
  }

  public int getDrawAreaHeight() {
    // Adds the header gap and one line spacing per toggle after the first to the grid's own
    // height, then the row gaps.
    int height = grid.getDrawAreaHeight() + getVerticalGap()
        + ((columnToggles.size() - 1) * getLineSpacing());

    if (rowGaps != null) {
      for (int i = 0; i < rowGaps.length; i++) {
        height += rowGaps[i];
      }
    }

    // Two pixels per toggle match the one-pixel steps draw takes before and after each row when
    // boxing.
    if (isBoxIndicator())
      height += columnToggles.size() * 2;
    return height;
  }

  private boolean isFillIndicator() {
    int lcrActionType = ((ChoiceList)getInstruction()).getIndicatorAction();
    int lcrShapeType = ((ChoiceList)getInstruction()).getIndicatorShape();

    // True only for one of two indicator shape codes combined with the INVERT action.
    if ((lcrShapeType == 13013
        || lcrShapeType == 10004)
        && lcrActionType == INVERT)
      return true;
    return false;
  }

  private boolean isBoxIndicator() {
    int lcrActionType = ((ChoiceList)getInstruction()).getIndicatorAction();
    int lnrShapeType = ((ChoiceList)getInstruction()).getIndicatorShape();

    // True only for one shape code combined with the BORDER action.
    if (lnrShapeType == 10004
        && lcrActionType == BORDER)
      return true;
    return false;
  }

  public void draw(Graphics g) {

    //startPoint is starting x position of first cell, and startPoint.y gives the
    //displacement from the top of the parent panel

    //Columns are rendered left to right on each successive rows

    //draw columns header
    grid.setStartPoint(getStartPoint().x, getStartPoint().y);

    int xPos = getStartPoint().x;
    int yPos = getStartPoint().y;

    // The header row is drawn first, and the vertical gap separates it from the first choice row.
    grid.drawColumnRow(0, xPos, yPos, g, null);

    yPos = yPos + getVerticalGap() + grid.getHeightOfRow(0);

    int rowCount = grid.getTotalRows();
    for (int row = 1; row < rowCount; row++) {   //skip column header

      int rowHeight = grid.getHeightOfRow(row);
      int rowWidth = grid.getWidthOfRow(row);

      // The indicator starts after column 0's width, so it covers the row minus the first column.
      int startIndicatorDraw = xPos + grid.getWidthOfCol(0); //one column wide


      // Shifts the row down one pixel so the box drawn one pixel outside it does not overlap the
      // row above.
      if (isBoxIndicator())
        yPos++;


      drawIndicator(row, g, startIndicatorDraw, yPos, rowWidth, rowHeight);
      grid.drawRow(row, xPos, yPos, g, null);

      yPos = yPos + rowHeight + getLineSpacing();

      // rowGaps[row - 1] is the gap after choice row row, so the last choice row, with no
      // following row, adds none.
      if (rowGaps != null && rowGaps.length >= row) {
        //There are (rowCount-1) rowgaps
        yPos += rowGaps[row - 1];
      }

      if (isBoxIndicator())
        yPos++;
    }
  }

  private void drawIndicator(int row, Graphics g, int startIndicatorDraw, int yPos, int rowWidth, int rowHeight) {
    for (int i = 0; i < columnToggles.size(); i++) {
      ColumnToggle colToggle = (ColumnToggle) columnToggles.elementAt(i);
      // getColumn equals row + 1 for the toggle belonging to this row, and only a set toggle
      // paints anything.
      if (colToggle.getColumn() == (row + 1) && colToggle.getState()) {
        if (isFillIndicator()) {
          g.setColor(((ChoiceList)getInstruction()).getForeColor());
          g.fillRect(startIndicatorDraw, yPos, rowWidth, rowHeight);
        }
        if (isBoxIndicator()) {
          g.setColor(((ChoiceList)getInstruction()).getForeColor());
          // The rectangle extends one pixel beyond the row on every side.
          g.drawRect(startIndicatorDraw - 1, yPos - 1, rowWidth + 1, rowHeight + 1);
        }
      }
    }
  }

  private int getVerticalGap() {
    // Cell gap count times the unit point height; used under the header in both draw and
    // getDrawAreaHeight.
    return ((ChoiceList)getInstruction()).getVerticalCellGap() * getUnitPointHeight();
  }


  private int getLineSpacing() {
    // Fractional spacing times unit line height is truncated to whole pixels.
    return (int) (((ChoiceList)getInstruction()).getChoiceLineSpacing() * getUnitLineHeight());
  }

  public void divideChoices() {
    try {
      if (gridsByWidth != null) {
        // The per-column split grids are synchronized first, so their cells already have shared
        // dimensions when the main grid sizes its columns.
        for (TableGrid gGrid : gridsByWidth.values()) {
          gGrid.synchronizeCellDimensions();
        }
      }

      grid.setParentPanel(getParentPane());
      //columns are rendered such that they have constant gap between them
      grid.setColumnGap(((ChoiceList)getInstruction()).getHorizontalCellGap() * getUnitWidth());
      grid.synchronizeCellDimensions();
      // Gaps are computed only when cell height is not variable; otherwise rowGaps stays null and
      // rows stack with line spacing alone.
      if(!((ChoiceList)getInstruction()).isVariableCellHeight()) {
        computeRowGaps();
      }
    }
    catch (DisplayException e) {
      // A layout failure is reported through the root area instead of being rethrown.
      getRootDrawArea().fatalError("Error in columnar choice ", e);
    }
  }

  private void addHeaderRow(InstructionBase instruction) throws DisplayException {
    grid.createRow();
    Vector instructionData = instruction.getInstructionData();

    int maxAscent = 0;
    for (int i = 0; i < instructionData.size(); i++) {

      InstructionBase instructionBase = (InstructionBase) instructionData.elementAt(i);
      // Every header cell uses the column-name cell width, the same width data cells use.
      int width = (int)((ChoiceList)getInstruction()).getMinColnNameCellWidth() * getUnitWidth();
      BaseCell baseCell = new BaseCell(width);
      baseCell.setParentDrawArea(this);
      baseCell.setParentPanel(getParentPane());

      baseCell.executeInstruction(instructionBase);
      // maxAscent is the height of the tallest header cell in the row, and every header cell is
      // aligned to it once the whole row has been built.
      maxAscent = Math.max(maxAscent, baseCell.getDrawAreaHeight());
      baseCell.setHeaderAdjust(true);
      baseCell.setVertAlignment(BOTTOM_ALIGN);
      grid.addToLastRow(baseCell);
    }

    Vector headerRow = grid.getRowAt(grid.getTotalRows() - 1);
    // Runs after the whole row is built, because the tallest height is known only then.
    for (int i = 0; i < headerRow.size(); i++) {
      ((BaseCell) headerRow.elementAt(i)).setHeaderAlignmentHeight(maxAscent);
    }
  }
}
