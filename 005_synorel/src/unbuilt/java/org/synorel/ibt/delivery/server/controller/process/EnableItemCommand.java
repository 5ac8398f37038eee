/*
 * Sets the enabled flag of the test state's current item from an enable-item instruction. No item
 * reference is read from the instruction, so only the current item changes.
 */
package org.synorel.ibt.delivery.server.controller.process;

import org.synorel.ibt.delivery.common.instruction.stateinstruction.EnableItem;
import org.synorel.ibt.delivery.server.controller.common.DataBundleIF;

public class EnableItemCommand extends TestStateProcessCommand
{
   private static final long serialVersionUID = -5451597920747622710L;

   public EnableItemCommand(EnableItem instruction, DataBundleIF dataBundle, TestStateProcess process)
   {
      super(instruction, dataBundle, process);
   }

   @Override
   protected void commandSpecificExecute()
   {
      EnableItem ei = (EnableItem) getInstruction();
      getTestStateProcess().getTestState().getCurrentItem().setEnabled(ei.isEnabledAction());
   }

}
