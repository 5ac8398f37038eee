package org.synorel.ibt.delivery.common.instruction.clientinstruction;

/**
 * Command to provoke the display of the calculator on the client.
 * 
 */
public class DisplayCalculator extends ClientInstructionBase {

   private static final long serialVersionUID = -5842238516340204619L;

   @Override
   public int getType() {
      // Type code for this instruction. The matching dismissal is 1064.
      return 1033;
   }

   @Override
   public String myToString() {
      return "";
   }
}
