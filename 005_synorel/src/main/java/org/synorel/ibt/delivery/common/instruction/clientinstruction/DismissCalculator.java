package org.synorel.ibt.delivery.common.instruction.clientinstruction;

/**
 * Command to provoke removal of the calculator window from the client.
 * 
 */
public class DismissCalculator extends ClientInstructionBase {
   private static final long serialVersionUID = 5721056472066225592L;

   @Override
   public int getType() {
      // Type code for this instruction. It pairs with DisplayCalculator, which uses 1033.
      return 1064;
   }

   @Override
   public String myToString() {
      return "";
   }
}
