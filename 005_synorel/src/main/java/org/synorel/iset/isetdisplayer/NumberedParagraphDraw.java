/*
 * Draws a paragraph with a left gutter that holds either line numbers or a single paragraph
 * number. Each executeInstruction first calls setupNumbering. With paragraph numbering on, it
 * builds a ParaNumberDraw; otherwise, once line number data is set, it builds a LineNumberDraw. It
 * attaches that draw to this area and its pane and reports the width to the superclass;
 * getLeftMargin adds the same width. Labels are collected during draw, after the superclass has
 * drawn, from each LineDraw's start point. resetDrawArea clears the line-number labels so the next
 * draw rebuilds them.
 */
package org.synorel.iset.isetdisplayer;

import java.awt.Graphics;
import java.awt.Point;
import java.util.Iterator;
import java.util.Vector;

import org.synorel.iset.instructionset.InstructionBase;
import org.synorel.iset.instructionset.LineNumberData;

class NumberedParagraphDraw extends ParagraphDraw {
   /**
    * Start number, interval, last-line rule and font for numbering; while null, draw neither
    * collects nor draws line numbers and setupNumbering builds no LineNumberDraw.
    */
   private LineNumberData lineNumberData;
   private LineNumberDraw lineNumberDraw;
   private ParaNumberDraw paraNumberDraw;
   /**
    * Only has effect when the data says the last line is not numbered; isLineNumbered then leaves
    * the final absolute line bare.
    */
   private boolean skipLastLine;
   /**
    * Stops addLineNumbers and addParaNumber from adding labels, but getLeftMargin still reserves
    * the gutter width.
    */
   private boolean suppressNumbers;
   private boolean paraNumbered;
   /**
    * Must be non-null before updateParaNumbering runs with paraNumbered true, because it is
    * unboxed there.
    */
   private Integer paraStartNumber;

   public void resetDrawArea() {
      if(this.getLineNumberDraw() != null) {
         this.getLineNumberDraw().clearLabels();
      }

      super.resetDrawArea();
   }

   /**
    * Label x positions in addLineNumbers and addParaNumber use super.getLeftMargin(), so labels
    * are placed at the unwidened margin, the gutter width left of this value.
    */
   public int getLeftMargin() {
      int leftMargin = super.getLeftMargin();
      if(this.getLineNumberDraw() != null) {
         leftMargin += this.getLineNumberDraw().getTotalWidth();
      }

      if(this.paraNumberDraw != null) {
         leftMargin += this.paraNumberDraw.getNumberAreaWidth();
      }

      return leftMargin;
   }

   public NumberedParagraphDraw(int width) throws DisplayException {
      super(width);
   }

   public void setSkipLastLine(boolean skipLastLine) {
      this.skipLastLine = skipLastLine;
   }

   public void setLineNumberData(LineNumberData lineNumberData) {
      this.lineNumberData = lineNumberData;
   }

   /**
    * Runs before every instruction. With paragraph numbering on, it replaces the ParaNumberDraw on
    * each call; otherwise it creates the LineNumberDraw only once, the first time line data is
    * present.
    */
   void setupNumbering() {
      if(this.isParaNumbered()) {
         this.updateParaNumbering();
      } else if(this.getLineNumberDraw() == null && this.lineNumberData != null) {
         this.setLineNumberDraw(new LineNumberDraw());
         this.getLineNumberDraw().setParentDrawArea(this);
         this.getLineNumberDraw().setParentPanel(this.getParentPane());
         this.getLineNumberDraw().setLineNumberData(this.lineNumberData);
         super.setLineNumberOn(this.getLineNumberDraw().getTotalWidth());
      }
   }

   void updateParaNumbering() {
      if(this.isParaNumbered()) {
         // The fresh draw starts with no labels, so addParaNumber fills it again on the next draw.
         this.setParaNumberDraw(new ParaNumberDraw(this.paraStartNumber.intValue()));
         this.paraNumberDraw.setParentDrawArea(this);
         this.paraNumberDraw.setParentPanel(this.getParentPane());
         this.paraNumberDraw.setLineNumberData(this.lineNumberData);
         super.setParaNumOn(this.paraNumberDraw.getNumberAreaWidth());
      }

   }

   private void setParaNumberDraw(ParaNumberDraw paraNumberDraw) {
      this.paraNumberDraw = paraNumberDraw;
   }

   public void executeInstruction(InstructionBase instruction) throws DisplayException {
      this.setupNumbering();
      super.executeInstruction(instruction);
   }

   boolean isLineNumbered(int lineNumber) {
      int lineStartNumber = this.lineNumberData.getLineStartNumber();
      if(lineStartNumber > lineNumber) {
         return false;
      } else if(this.skipLastLine && !this.lineNumberData.isLastLineNumbered() && lineNumber == this.getAbsoluteLineCount()) {
         return false;
      } else {
         return (lineNumber - lineStartNumber) % this.lineNumberData.getLineNumberingInterval() == 0;
      }
   }

   /**
    * Builds labels only while the list is empty, so they are made once and reused until
    * resetDrawArea clears them. Only LineDraw items advance the counter, which starts at
    * getLineNumberOffset; suppressed numbering stops counting too.
    */
   void addLineNumbers() {
      if(this.getLineNumberDraw().isEmpty()) {
         int defaultX = super.getLeftMargin() + this.getPtStartPoint().x;
         Iterator iterator = this.getDrawObjects().iterator();
         Object current = null;
         int lineNumber = this.getLineNumberOffset();

         while(iterator.hasNext()) {
            Point point = new Point();
            ItemDraw draw = (ItemDraw)iterator.next();
            if(draw instanceof LineDraw && !this.suppressNumbers) {
               ++lineNumber;
               if(this.isLineNumbered(lineNumber)) {
                  int x;
                  // lines beside a left-positioned wrapped image are numbered to the right of the image
                  if(super.getWrappedImage() != null && draw.getStartPoint().y > super.getWrappedImage().getStartHeight() && draw.getStartPoint().y < super.getWrappedImage().getStartHeight() + super.getWrappedImage().getImgHeight() && super.getWrappedImage().getStartHeight() > 0 && super.getWrappedImage().getPosition() == 6001) {
                     // This x is taken from the image width alone, without the area's start point
                     // or margin.
                     x = super.getWrappedImage().getImgWidth() + 5;
                  } else {
                     x = super.getLeftMargin() + this.getPtStartPoint().x;
                  }

                  point.x = x;
                  point.y = draw.getStartPoint().y;
                  this.getLineNumberDraw().addLineNumber(lineNumber, point);
               }
            }
         }
      }

   }

   /**
    * Paragraph numbering takes precedence: while it is on, line numbers are neither collected nor
    * drawn.
    */
   public void draw(Graphics graphics) {
      if(!this.canDraw()) {
         return;
      }

      super.draw(graphics);
      if(!this.isParaNumbered()) {
         if(this.lineNumberData != null) {
            this.addLineNumbers();
         }

         if(this.getLineNumberDraw() != null) {
            this.getLineNumberDraw().draw(graphics);
         }
      } else if(this.paraNumberDraw != null) {
         this.addParaNumber();
         this.paraNumberDraw.draw(graphics);
      }

   }

   /**
    * Adds one label beside the first draw object, and only if that object is a line. The number
    * passed is getLineNumberOffset plus one (offset 3 gives 4), though ParaNumberDraw shows its
    * own start number.
    */
   private void addParaNumber() {
      if(this.paraNumberDraw.isEmpty()) {
         int defaultX = super.getLeftMargin() + this.getPtStartPoint().x;
         Vector drawObjects = this.getDrawObjects();
         Object current = null;
         int lineNumber = this.getLineNumberOffset();
         Point point = new Point();
         if(drawObjects != null && !drawObjects.isEmpty()) {
            ItemDraw draw = (ItemDraw)drawObjects.get(0);
            if(draw instanceof LineDraw && !this.suppressNumbers) {
               ++lineNumber;
               int x;
               if(super.getWrappedImage() != null && draw.getStartPoint().y > super.getWrappedImage().getStartHeight() && draw.getStartPoint().y < super.getWrappedImage().getStartHeight() + super.getWrappedImage().getImgHeight() && super.getWrappedImage().getStartHeight() > 0 && super.getWrappedImage().getPosition() == 6001) {
                  // Unlike the line-number case, the label clears the image by the number area
                  // width rather than by 5.
                  x = super.getWrappedImage().getImgWidth() + this.paraNumberDraw.getNumberAreaWidth();
               } else {
                  x = super.getLeftMargin() + this.getPtStartPoint().x;
               }

               point.x = x;
               point.y = draw.getStartPoint().y;
               this.paraNumberDraw.addNumber(lineNumber, point);
            }
         }
      }

   }

   LineNumberDraw getLineNumberDraw() {
      return this.lineNumberDraw;
   }

   void setLineNumberDraw(LineNumberDraw lineNumberDraw) {
      this.lineNumberDraw = lineNumberDraw;
   }

   public void setSuppressNumbers(boolean suppressNumbers) {
      this.suppressNumbers = suppressNumbers;
   }

   /**
    * Stored in ParagraphDraw, which passes it to its own superclass only inside
    * executeInstruction, so set it before instructions run.
    */
   public void setPartID(String partId) {
      super.setCompositePartID(partId);
   }

   public void setPartName(String partName) {
      super.setCompositePartName(partName);
   }

   public boolean isParaNumbered() {
      return this.paraNumbered;
   }

   public void setParaNumbered(boolean paraNumbered) {
      this.paraNumbered = paraNumbered;
   }

   public void setParaStartNumber(Integer paraStartNumber) {
      this.paraStartNumber = paraStartNumber;
   }
}
