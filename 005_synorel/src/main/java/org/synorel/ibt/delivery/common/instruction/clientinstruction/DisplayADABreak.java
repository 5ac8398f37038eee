package org.synorel.ibt.delivery.common.instruction.clientinstruction;

/**
 * Command to provoke display of an ADA break timer window on the client screen.
 * 
 */
public class DisplayADABreak extends ClientInstructionBase {

   private static final long serialVersionUID = 4165813812095776261L;

   @Override
   public int getType() {
      return 1052;
   }

   public int getStartedInstructionLogEvent() {
      // Log event codes for start and finish of this break. DisplayBreak uses 15 and 16.
      return 35;
   }

   public int getFinishedInstructionLogEvent() {
      return 36;
   }

   @Override
   public String myToString() {
      return "";
   }
}
