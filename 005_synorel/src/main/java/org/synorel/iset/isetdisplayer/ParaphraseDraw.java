/*
 * Shows one of several alternative wordings of a paraphrase at a time. For a PAINT_PARAPHRASE
 * instruction, it builds one BoxDraw for each PAINT_CHOICE in the choice list. Text is given the
 * paraphrase's back color and a bold choice font. It records the largest box width and height, so
 * the area's size stays fixed whichever box is shown. selectId picks a box by its index among the
 * draw objects and repaints; draw centers that box vertically, and with -1 it draws nothing.
 */
package org.synorel.iset.isetdisplayer;

import java.awt.Font;
import java.awt.Graphics;
import java.util.Vector;

import org.synorel.ibt.delivery.common.font.FontLoader;
import org.synorel.iset.instructionset.Choice;
import org.synorel.iset.instructionset.InstructionBase;
import org.synorel.iset.instructionset.Paraphrase;
import org.synorel.iset.instructionset.TextData;

public class ParaphraseDraw extends BoxDraw {
   private InstructionBase choiceList;
   /**
    * Must be -1 or a valid index into the draw objects, which hold only PAINT_CHOICE boxes in list
    * order.
    */
   private int selectedIndex = -1;
   /**
    * Running maxima over all boxes built; they grow across calls to setChoiceList, which appends
    * boxes rather than replacing them.
    */
   private int maxWidth;
   private int maxHeight;
   /**
    * Set once, from the first choice seen, and shared by all choices.
    */
   private Font choiceFont;
   private Paraphrase paraphrase;

   public ParaphraseDraw(int width) throws DisplayException {
      super(width);
   }

   public void selectId(int selectedIndex) {
      this.selectedIndex = selectedIndex;
      this.getParentPane().repaint();
   }

   public int getDrawAreaAlignment() {
      return LEFT_ALIGN;
   }

   public void executeInstruction(InstructionBase instruction) throws DisplayException {
      switch(instruction.getInstructionTask()) {
      case PAINT_PARAPHRASE:
         this.paraphrase = (Paraphrase)instruction;
         this.setChoiceList(this.paraphrase.getChoiceList());
      }

   }

   public void setChoiceList(InstructionBase choiceList) throws DisplayException {
      this.choiceList = choiceList;
      Vector choices = this.choiceList.getInstructionData();

      for(int i = 0; i < choices.size(); ++i) {
         Choice choice = (Choice)choices.get(i);
         int instructionTask = choice.getInstructionTask();
         // bold variant of the first choice's font
         if(this.choiceFont == null) {
            this.choiceFont = choice.getFont();
            // OR-ing the style with 1 adds Font.BOLD while keeping any italic bit.
            this.choiceFont = FontLoader.getFont(this.choiceFont.getName(), this.choiceFont.getStyle() | 1, this.choiceFont.getSize());
         }

         switch(instructionTask) {
         case PAINT_CHOICE:
            Vector choiceData = choice.getInstructionData();
            // Each box is laid out within this area's width less its margins.
            BoxDraw box = new BoxDraw(this.getnAvailableWidth() - this.getLeftMargin() - this.getRightMargin());
            box.setParentDrawArea(this);
            box.setParentPanel(this.getParentPane());
            box.executeSubInstructions(this.copyWithParaphraseColors(choiceData));
            this.getDrawObjects().add(box);
            this.maxWidth = Math.max(this.maxWidth, box.getDrawAreaWidth());
            this.maxHeight = Math.max(this.maxHeight, box.getDrawAreaHeight());
         }
      }

   }

   public int getDrawAreaHeight() {
      // Sized from the tallest box plus spacing, so switching choices does not change layout.
      return this.maxHeight + this.getTopSpacing() + this.getBottomSpacing();
   }

   public int getDrawAreaWidth() {
      return this.maxWidth + this.getLeftMargin() + this.getRightMargin();
   }

   /**
    * Inner spacing is one unit line height above and below, and one unit width at each side.
    */
   public int getInnerTopSpacing() {
      return this.getUnitLineHeight();
   }

   public int getInnerBottomSpacing() {
      return this.getUnitLineHeight();
   }

   public int getInnerLeftMargin() {
      return this.getUnitWidth();
   }

   public int getInnerRightMargin() {
      return this.getUnitWidth();
   }

   // copies text instructions with the paraphrase's back color and the choice font
   Vector copyWithParaphraseColors(Vector instructions) {
      // Recurses into nested instruction data. Text-like entries are rebuilt with every field
      // copied except the back color and font; other entries are added as the same objects. Null
      // or empty input returns null.
      if(instructions != null && !instructions.isEmpty()) {
         Vector result = new Vector();

         for(int i = 0; i < instructions.size(); ++i) {
            InstructionBase instruction = (InstructionBase)instructions.elementAt(i);
            switch(instruction.getInstructionTask()) {
            case PAINT_TEXT:
            case PAINT_SUPERSCRIPT:
            case PAINT_SUBSCRIPT:
               TextData textData = (TextData)instruction;
               result.add(new TextData(textData.getInstructionTask(), this.copyWithParaphraseColors(textData.getInstructionData()), textData.getForeColor(), this.paraphrase.getBackColor(), this.choiceFont, textData.isBackColorTransparent(), textData.getBorderType(), textData.getBorderWidth(), textData.getBorderColor(), textData.getString(), textData.getPadding(), textData.getUnderLineType(), textData.isUnderline(), textData.getBookMarkString()));
               break;
            default:
               result.add(instruction);
            }
         }

         return result;
      } else {
         return null;
      }
   }

   public void draw(Graphics graphics) {
      if(!this.canDraw()) {
         return;
      }

      if(this.selectedIndex != -1) {
         BoxDraw box = (BoxDraw)this.getDrawObjects().get(this.selectedIndex);
         int x = this.getPtStartPoint().x;
         int y = this.getPtStartPoint().y;
         if(box != null) {
            // The shared start point is shifted in place for the child and restored below, so this
            // area's own position is unchanged afterwards.
            this.getPtStartPoint().x += this.getLeftMargin();
            int drawAreaHeight = this.getDrawAreaHeight();
            int boxHeight = box.getDrawAreaHeight();
            // Centers the box: an area 60 high with a box 40 high shifts it down 10.
            this.getPtStartPoint().y += (drawAreaHeight - boxHeight) / 2;
            box.setStartPoint(this.getPtStartPoint());
            box.setEnableAlignment(false);
            box.draw(graphics);
         }

         this.getPtStartPoint().x = x;
         this.getPtStartPoint().y = y;
      }

   }
}
