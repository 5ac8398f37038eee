package org.synorel.ibt.delivery.common.instruction.clientinstruction;

/**
 * Command to provoke removal of a break timer window from the client.
 * 
 */
public class DismissBreak extends ClientInstructionBase {

   private static final long serialVersionUID = -5921495861446693250L;

   @Override
   public int getType() {
      // Type code for this instruction. It must stay unique among all client and state
      // instructions.
      return 1054;
   }

   @Override
   public String myToString() {
      return "";
   }
}
