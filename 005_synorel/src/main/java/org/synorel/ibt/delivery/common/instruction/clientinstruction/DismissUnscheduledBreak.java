package org.synorel.ibt.delivery.common.instruction.clientinstruction;

/**
 * Command to provoke removal of an unscheduled break timer window from the client.
 * 
 */
public class DismissUnscheduledBreak extends ClientInstructionBase {

   private static final long serialVersionUID = 30916293440533064L;

   @Override
   public int getType() {
      // Type code for this instruction. It must stay unique among all instruction types.
      return 1050;
   }

   @Override
   public String myToString() {
      return "";
   }
}
