/*
 * Applies an enable-instruction request to the test state. It copies the start range, end range,
 * instruction number and enabled flag from the instruction into a single enableInstruction call.
 */
package org.synorel.ibt.delivery.server.controller.process;

import org.synorel.ibt.delivery.common.instruction.stateinstruction.EnableInstruction;
import org.synorel.ibt.delivery.server.controller.common.DataBundleIF;

public class EnableInstructionCommand extends TestStateProcessCommand
{
   private static final long serialVersionUID = -14587706677552528L;

   public EnableInstructionCommand(EnableInstruction instruction, DataBundleIF dataBundle, TestStateProcess process)
   {
      super(instruction, dataBundle, process);
   }

   @Override
   protected void commandSpecificExecute()
   {
      EnableInstruction ei = (EnableInstruction) getInstruction();
      int startRange = ei.getStartRange();
      int endRange = ei.getEndRange();
      int instructionNumber = ei.getInstructionNum();
      boolean enable = ei.isEnabledAction();

      // No range check is made here; the four values pass straight through to the test state.
      getTestStateProcess().getTestState().enableInstruction(startRange, endRange, instructionNumber, enable);
   }

}
