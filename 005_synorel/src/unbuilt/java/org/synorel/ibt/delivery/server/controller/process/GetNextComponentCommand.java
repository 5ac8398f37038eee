/*
 * Asks the candidate manager for the client instructions of the next component, using the next
 * database index carried by the instruction. Any instructions returned are added to this command's
 * data bundle.
 */
package org.synorel.ibt.delivery.server.controller.process;

import org.synorel.ibt.delivery.common.instruction.clientinstruction.ClientInstruction;
import org.synorel.ibt.delivery.common.instruction.serverinstruction.GetNextComponent;
import org.synorel.ibt.delivery.server.controller.common.DataBundleIF;

public class GetNextComponentCommand extends TestStateProcessCommand
{
   private static final long serialVersionUID = 6663151338438659131L;

   public GetNextComponentCommand(GetNextComponent getNextComponent, DataBundleIF dataBundle, TestStateProcess process)
   {
      super(getNextComponent, dataBundle, process);
   }

   @Override
   protected void commandSpecificExecute()
   {
      GetNextComponent getNextComponent = (GetNextComponent) getInstruction();

      ClientInstruction[] instructions = getTestStateProcess().getCandidateManager().processGetNextComponent(
         getNextComponent.getNextDBIndex());
      // A null result leaves the data bundle unchanged.
      if (instructions != null)
      {
         getDataBundle().addInstruction(instructions);
      }
   }

}
