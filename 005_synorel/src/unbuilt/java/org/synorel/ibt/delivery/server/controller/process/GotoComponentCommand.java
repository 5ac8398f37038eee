/*
 * Handles a goto-component instruction only by ending the currently started log event through the
 * test state process, passing true and the instruction. No navigation takes place in this command.
 */
package org.synorel.ibt.delivery.server.controller.process;

import org.synorel.ibt.delivery.common.instruction.serverinstruction.GotoComponent;
import org.synorel.ibt.delivery.server.controller.common.DataBundleIF;

public class GotoComponentCommand extends TestStateProcessCommand
{
   private static final long serialVersionUID = 2559450098897581386L;

   public GotoComponentCommand(GotoComponent gotoComponent, DataBundleIF dataBundle, TestStateProcess process)
   {
      super(gotoComponent, dataBundle, process);
   }

   @Override
   protected void commandSpecificExecute()
   {
      // Complete the started logging event
      getTestStateProcess().logEndEvent(true, getInstruction());
   }

}
