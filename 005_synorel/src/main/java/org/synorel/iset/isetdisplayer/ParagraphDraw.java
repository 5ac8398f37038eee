/*
 * Applies a paragraph instruction's indents and line leading, then hands it to BoxDraw for layout.
 * Indents and leading arrive in units and are scaled by the unit width or unit line height. A
 * dramatic-script hanging indent overrides the paragraph's own, and a choice-paragraph hanging
 * indent applies only when that one is zero. getAscent shifts the ascent by the stored paragraph
 * height and baseline, and getDrawAreaHeight may give lines extra space inside a multi-paragraph
 * ProseDraw.
 */
package org.synorel.iset.isetdisplayer;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.synorel.iset.instructionset.InstructionBase;
import org.synorel.iset.instructionset.ParagraphData;

public class ParagraphDraw extends BoxDraw {
   private int choiceParaHangingIndent;
   private int dramaticScriptHangingIndent;
   private int paraBaseLine;
   private int paraHeight;
   private String compositePartID;
   private String compositePartName;

   public ParagraphDraw(int width) throws DisplayException {
      super(width);
   }

   public void executeInstruction(InstructionBase instruction) throws DisplayException {
      ParagraphData paragraphData = (ParagraphData)instruction;
      this.setFirstLineIndent(paragraphData.getIndent() * this.getUnitWidth());
      // With unit width 8, a paragraph hanging indent of 3 gives 24 and a dramatic-script value of
      // 2 gives 16; a choice value of 40 is used unscaled.
      if(this.getChoiceParaHangingIndent() == 0 && this.getDramaticScriptHangingIndent() == 0) {
         this.setHangingIndent(paragraphData.getHangingIndent() * this.getUnitWidth());
      } else if(this.getDramaticScriptHangingIndent() != 0) {
         this.setHangingIndent(this.getDramaticScriptHangingIndent() * this.getUnitWidth());
      } else if(this.getChoiceParaHangingIndent() != 0) {
         this.setHangingIndent(this.getChoiceParaHangingIndent());
      }

      // Even spacing wins; auto leading leaves leading unset; otherwise leading is the spacing
      // times the unit line height.
      if(paragraphData.isEvenSpaceLineLeading()) {
         this.setEvenLineSpacing(true);
      } else if(!paragraphData.isAutoLineLeading()) {
         this.setLineLeading((int)(paragraphData.getLineLeadingSpacing() * this.getUnitLineHeight()));
      }

      // The id stored by this class's setCompositePartID override reaches the superclass only
      // here.
      super.setCompositePartID(this.compositePartID);
      super.executeInstruction(instruction);
   }

   public void setParaBaseLine(int paraBaseLine) {
      this.paraBaseLine = paraBaseLine;
   }

   /**
    * The line argument is not used; every line gets the same stored baseline.
    */
   public int getParaBaseLine(int line) {
      return this.paraBaseLine;
   }

   public int getChoiceParaHangingIndent() {
      return this.choiceParaHangingIndent;
   }

   public void setChoiceParaHangingIndent(int choiceParaHangingIndent) {
      this.choiceParaHangingIndent = choiceParaHangingIndent;
   }

   public int getDramaticScriptHangingIndent() {
      return this.dramaticScriptHangingIndent;
   }

   public void setDramaticScriptHangingIndent(int dramaticScriptHangingIndent) {
      this.dramaticScriptHangingIndent = dramaticScriptHangingIndent;
   }

   public int getAscent() {
      // With super ascent 20, paraHeight 10 and baseline 4, this gives 20 - 10 + 2 - 4 = 8.
      return super.getAscent() - this.paraHeight + 2 - this.paraBaseLine;
   }

   public void setParaHeight(int paraHeight) {
      this.paraHeight = paraHeight;
   }

   public void setCompositePartID(String compositePartID) {
      this.compositePartID = compositePartID;
   }

   public void setCompositePartName(String compositePartName) {
      this.compositePartName = compositePartName;
   }

   public void resetDrawArea() {
      super.resetDrawArea();
   }

   /**
    * Boxes each value so Collections.max can be used; an empty array gives an empty list, which
    * the caller checks because max throws on an empty list.
    */
   private List<Integer> toList(int[] values) {
      ArrayList list = new ArrayList<>();

      for(int i = 0; i < values.length; ++i) {
         list.add(new Integer(values[i]));
      }

      return list;
   }

   public int getDrawAreaHeight() {
      for(int i = 0; i < this.getDrawObjects().size(); ++i) {
         ItemDraw draw = (ItemDraw)this.getDrawObjects().elementAt(i);
         // Applies only when the parent is a ProseDraw holding more than one paragraph. With
         // leading spaces {0, -2} the extra space is set; with {0, 3} it is not.
         if(draw instanceof LineDraw && this.getParentParaCount() > 1 && this.getLeadingSpaces() != null) {
            List list = this.toList(this.getLeadingSpaces());
            // without positive leading, lines get the maximum line space as extra space
            if(list != null && list.size() > 0 && ((Integer)Collections.max(list)).intValue() <= 0 && this.getMaxLineSpace() > 0) {
               draw.setExtraSpace(this.getMaxLineSpace());
            }
         }
      }

      return super.getDrawAreaHeight();
   }

   /**
    * 0 when the parent is not a ProseDraw, which disables the extra-space step.
    */
   private int getParentParaCount() {
      if(this.getParentDrawArea() instanceof ProseDraw) {
         ProseDraw proseDraw = (ProseDraw)this.getParentDrawArea();
         return proseDraw.getParacount();
      } else {
         return 0;
      }
   }
}
