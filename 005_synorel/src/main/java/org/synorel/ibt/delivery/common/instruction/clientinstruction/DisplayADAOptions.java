package org.synorel.ibt.delivery.common.instruction.clientinstruction;

/**
 * Command to provoke display of the ADA options on the client.
 * 
 */
public class DisplayADAOptions extends ClientInstructionBase {

   private static final long serialVersionUID = 4596127129421163839L;

   @Override
   public int getType() {
      return 1058;
   }

   public int getStartedInstructionLogEvent() {
      // Zero is returned for both start and finish, unlike the break instructions, which return
      // distinct event codes.
      return 0;
   }

   public int getFinishedInstructionLogEvent() {
      return 0;
   }

   @Override
   public String myToString() {
      return "";
   }
}
