package org.synorel.ibt.delivery.common.instruction.clientinstruction;

/**
 * Command to provoke removal of an ADA break timer window from the client.
 * 
 */
public class DismissADABreak extends ClientInstructionBase {

   private static final long serialVersionUID = 4678511467461425118L;

   @Override
   public int getType() {
      // Type code for this instruction. It must not collide with DisplayADABreak, which uses 1052.
      return 1053;
   }

   @Override
   public String myToString() {
      return "";
   }
}
