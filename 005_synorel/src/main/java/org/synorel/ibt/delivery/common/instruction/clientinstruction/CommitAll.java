package org.synorel.ibt.delivery.common.instruction.clientinstruction;

/**
 * Client command to provoke a commit of all outstanding data.
 * 
 */
public class CommitAll extends ClientInstructionBase {

   private static final long serialVersionUID = 8721179946867434354L;

   @Override
   public int getType() {
      // The returned code identifies this instruction type and must stay distinct from every other
      // instruction's code.
      return 1051;
   }

   @Override
   public String myToString() {
      return "";
   }
}
