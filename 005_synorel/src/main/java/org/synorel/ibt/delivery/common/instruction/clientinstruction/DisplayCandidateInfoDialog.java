package org.synorel.ibt.delivery.common.instruction.clientinstruction;

/**
 * Command to provoke display of the candidate information dialog on the client.
 * 
 */
public class DisplayCandidateInfoDialog extends ClientInstructionBase {

   /**
    * This serialVersionUID has the same value as the one in DisplayADABreak.
    */
   private static final long serialVersionUID = 4165813812095776261L;

   @Override
   public int getType() {
      // Type code for this instruction. It must stay unique among all instruction types.
      return 1068;
   }

   @Override
   public String myToString() {
      return "";
   }
}
