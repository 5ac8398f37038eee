/*
 * Panel of subpane type "Paraphrase" that stores its instruction and runs it as a sub-instruction.
 * getBorderSpace gives the box's border width, or 0 when there is no instruction or its border
 * type is EMPTY_BORDER.
 */
package org.synorel.iset.isetdisplayer;

import org.synorel.iset.instructionset.InstructionBase;
import org.synorel.iset.instructionset.InstructionBox;

public class ParaphraseDrawPanel extends ItemDrawPanel {
   public ParaphraseDrawPanel(int width) throws DisplayException {
      super(width);
      this.setStrSubPaneType("Paraphrase");
   }

   public void executeInstruction(InstructionBase instruction) throws DisplayException {
      this.setInstructionBase(instruction);
      this.executeSubInstruction(instruction);
   }

   public int getBorderSpace() {
      if(this.getInstruction() != null) {
         InstructionBox box = (InstructionBox)this.getInstruction();
         if(box.getBorderType() != EMPTY_BORDER) {
            return box.getBorderWidth();
         }
      }

      return 0;
   }
}
