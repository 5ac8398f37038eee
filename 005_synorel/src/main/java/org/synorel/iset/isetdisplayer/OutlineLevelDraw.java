/*
 * Lays out one outline (list) level as a table grid. Each row instruction becomes a grid row with
 * an optional bullet or ordinal-label cell before each text cell. executeInstruction sets the
 * column gap and row spacing from the LevelData, runs the rows, then equalizes cell widths and
 * heights. rowCount is the item number passed to createBullet, so ordered labels count up across
 * calls and restart when the level id changes. cellIndex keeps growing across rows and calls and
 * picks each cell's minimum width. draw adds a border when the level data asks for one.
 */
package org.synorel.iset.isetdisplayer;

import java.awt.FontMetrics;
import java.awt.Graphics;
import java.util.Iterator;
import java.util.Vector;

import org.synorel.iset.instructionset.InstructionBase;
import org.synorel.iset.instructionset.InstructionBox;
import org.synorel.iset.instructionset.LevelData;

public class OutlineLevelDraw extends TableGrid {
   private boolean listBorder;
   /**
    * Every text cell created so far, across rows and calls; items are only appended.
    */
   private Vector cells;
   private int rowCount;
   /**
    * Starts at 0, so a first level whose id is 0 keeps the initial rowCount of 0.
    */
   private int lastLevelId;
   private int cellIndex;

   public OutlineLevelDraw(int row) throws DisplayException {
      super(row);
   }

   public void executeInstruction(InstructionBase instruction) throws DisplayException {
      this.setInstruction(instruction);
      LevelData levelData = (LevelData)instruction;
      // numbering restarts when a different outline level begins
      if(levelData.getLevelId() != this.lastLevelId) {
         this.rowCount = 0;
      }

      // The point gap is in units and is scaled by the unit width; getCellVertSpace supplies the
      // row spacing.
      this.setColumnGap(levelData.getPointGap() * this.getUnitWidth());
      this.setRowSpacing(this.getCellVertSpace());
      this.executeSubInstructions(instruction.getInstructionData());
      this.synchronizeCellWidths();
      this.sychronizeCellHeights();
      this.lastLevelId = levelData.getLevelId();
   }

   /**
    * Only PAINT_GRID_CHOICE_ROW is handled. The counter is bumped before the row is built, so the
    * first row is numbered 1.
    */
   public void executeSubInstruction(InstructionBase instruction) throws DisplayException {
      switch(instruction.getInstructionTask()) {
      case PAINT_GRID_CHOICE_ROW:
         ++this.rowCount;
         this.createRow();
         this.executeGridChoiceRow(instruction);
      default:
      }
   }

   public void draw(Graphics graphics) {
      super.draw(graphics);
      if(this.canDraw() && this.hasListBorder()) {
         this.drawBorder((InstructionBox)this.getInstruction(), graphics);
      }

   }

   /**
    * Re-reads the border flag from the current instruction on every call rather than caching it.
    */
   public boolean hasListBorder() {
      this.listBorder = ((LevelData)this.getInstruction()).hasBorder();
      return this.listBorder;
   }

   public void executeGridChoiceRow(InstructionBase row) throws DisplayException {
      Iterator iterator = row.getInstructionData().iterator();
      LevelData levelData = (LevelData)this.getInstruction();
      Object bulletObject = null;
      // Width still free in this row; each cell's drawn width is subtracted, so a later cell with
      // no minimum gets the rest. With 500 available and margins of 20 and 20, this starts at 460.
      int remainingWidth = this.getnAvailableWidth() - this.getLeftMargin() - this.getRightMargin();
      float minimumWidth = 0.0F;
      int lineLeading = 0;
      Object cellObject = null;

      while(iterator.hasNext()) {
         InstructionBase item = (InstructionBase)iterator.next();
         switch(item.getInstructionTask()) {
         case PAINT_LIST_CELL:
            // cellIndex counts cells across all rows handled so far, not within this row.
            float minimumCellWidth = levelData.getMinimumCellWidth(this.cellIndex);
            lineLeading = (int)(levelData.getLineLeadingSpacing() * this.getUnitLineHeight());
            int hangingIndent = (int)(levelData.getHangingIndent() * this.getUnitWidth());
            // A minimum of -1 means none, and the cell takes all remaining width; otherwise the
            // minimum is in units.
            int cellWidth = minimumCellWidth == -1.0F?remainingWidth:(int)(minimumCellWidth * this.getUnitWidth());
            // One bullet is made for each list cell, numbered with the current row.
            BulletShapeCell bullet = this.createBullet(levelData, this.rowCount);
            if(bullet != null) {
               this.addToLastRow(bullet);
               // The bullet's width and the column spacing come out of the text width so the row
               // still fits; for example, 460 minus a 20-wide bullet and spacing of 10 gives 430.
               cellWidth = cellWidth - bullet.getMaxCellWidth() - this.getColumnSpacing();
            }

            BaseCell cell = new BaseCell(cellWidth);
            cell.setEnableAlignment(true);
            cell.setParentDrawArea(this);
            cell.setParentPanel(this.getParentPane());
            // Unless punctuation is DOUBLE_ARC, text gets a hanging indent: the explicit one, else
            // the point gap in units, else one unit width.
            if(levelData.getPunctuationType() != DOUBLE_ARC) {
               if(hangingIndent == 0) {
                  cell.setHangingIndent(levelData.getPointGap() > 0?levelData.getPointGap() * this.getUnitWidth():this.getUnitWidth());
               } else {
                  cell.setHangingIndent(hangingIndent);
               }
            }

            cell.setLineLeading(lineLeading);
            cell.executeInstruction(item);
            if(bullet != null) {
               // align the bullet and the cell text on a common baseline
               bullet.setBaselineAscent(cell.getAscent());
               bullet.setBaselineDescent(cell.getDescent());
               cell.setVertAlignment(BASELINE_ALIGN);
               cell.setBaselineAscent(bullet.getAscent());
               cell.setBaselineDescent(bullet.getDescent());
            }

            this.addToLastRow(cell);
            if(this.cells == null) {
               this.cells = new Vector();
            }

            this.cells.add(cell);
            remainingWidth -= cell.getDrawAreaWidth();
            ++this.cellIndex;
         }
      }

   }

   /**
    * Ordinal and text-mark types become an OrderLabelShape formatted from number with the level's
    * punctuation and case. CIRCLE and DIAMOND become a drawn shape half the font height square, 7
    * by 7 for a 14-pixel font. Any other type returns null, so no bullet cell is added and the
    * text keeps its full width.
    */
   BulletShapeCell createBullet(LevelData levelData, int number) {
      Object labelObject = null;
      Object markerObject = null;
      BulletShapeCell bulletCell = null;
      BulletShape shape = null;
      switch(levelData.getBulletType()) {
      case 5:
      case ARROW:
      case HYPHENBULLET:
      case ALPHABETIC:
      case ROMAN:
         OrderLabelShape labelShape = new OrderLabelShape();
         labelShape.setColor(levelData.getColor());
         labelShape.setFont(levelData.getFont());
         labelShape.setComponent(this.getParentPane());
         labelShape.setType(levelData.getBulletType());
         labelShape.formatLabel(number, levelData.getPunctuationType(), levelData.isUpperCase());
         shape = labelShape;
         break;
      case CIRCLE:
      case DIAMOND:
         FontMetrics fontMetrics = this.getParentPane().getFontMetrics(levelData.getFont());
         ShapeBulletDraw bulletDraw = new ShapeBulletDraw();
         bulletDraw.setType(levelData.getBulletType());
         bulletDraw.setFilled(levelData.isFilled());
         bulletDraw.setColor(levelData.getColor());
         bulletDraw.setHeight(fontMetrics.getHeight() / 2);
         bulletDraw.setWidth(fontMetrics.getHeight() / 2);
         shape = bulletDraw;
      }

      if(shape != null) {
         bulletCell = new BulletShapeCell(shape);
         if(levelData.getBulletType() == ROMAN) {
            // Right alignment lines up Roman labels of different lengths on their right edge.
            bulletCell.setAlignment(RIGHT_ALIGN);
         }
      }

      return bulletCell;
   }

   /**
    * A line spacing of -1 passes through as -1, 0 becomes 2, and anything else is scaled by the
    * unit line height, so 1.5 with a 12-pixel unit gives 18.
    */
   public int getCellVertSpace() {
      LevelData levelData = (LevelData)this.getInstruction();
      int spacing = 0;
      float lineSpacing = levelData.getLineSpacing();
      int vertSpace;
      if(lineSpacing == -1.0F) {
         vertSpace = -1;
      } else if(lineSpacing == 0.0F) {
         vertSpace = 2;
      } else {
         vertSpace = (int)(lineSpacing * this.getUnitLineHeight());
      }

      return vertSpace;
   }
}
