/*
 * Applies an EnableInstructionType instruction by passing its start and end of range, its
 * instruction type and its enable flag to the test state of the owning process.
 */
package org.synorel.ibt.delivery.server.controller.process;

import org.synorel.ibt.delivery.common.instruction.stateinstruction.EnableInstructionType;
import org.synorel.ibt.delivery.server.controller.common.DataBundleIF;

/**
 * Enables or disables instructions by type within a range.
 */
public class EnableInstructionTypeCommand extends TestStateProcessCommand
{
   private static final long serialVersionUID = 6445433162061861634L;

   public EnableInstructionTypeCommand(EnableInstructionType instruction, DataBundleIF dataBundle,
      TestStateProcess process)
   {
      super(instruction, dataBundle, process);
   }

   @Override
   protected void commandSpecificExecute()
   {
      EnableInstructionType ei = (EnableInstructionType) getInstruction();
      int startRange = ei.getStartRange();
      int endRange = ei.getEndRange();
      int instructionType = ei.getInstructionType();
      // The flag chooses the action: true enables the matching instructions and false disables
      // them.
      boolean enable = ei.isEnabledAction();

      // All four values go to the test state in a single call, so the test state decides how the
      // range bounds are treated.
      getTestStateProcess().getTestState().enableInstructionType(startRange, endRange, instructionType, enable);
   }

}
