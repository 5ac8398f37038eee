/*
 * Handles a WorkstationStatus instruction by putting the data it carries onto the test state
 * process's event log queue, with no other change to test state.
 */
package org.synorel.ibt.delivery.server.controller.process;

import org.synorel.ibt.delivery.server.common.instruction.WorkstationStatus;
import org.synorel.ibt.delivery.server.controller.common.DataBundleIF;

public class WorkstationStatusCommand extends TestStateProcessCommand {

   private static final long serialVersionUID = 192354395160955162L;

   /**
    * Public with exactly these parameter types, so the factory's reflective constructor lookup can
    * find it.
    */
   public WorkstationStatusCommand(WorkstationStatus instruction,
         DataBundleIF dataBundle, TestStateProcess testStateProcess) {
      super(instruction, dataBundle, testStateProcess);
   }

   @Override
   protected void commandSpecificExecute() {
      WorkstationStatus workInst = (WorkstationStatus) getInstruction();

      /* queue the workstation status data in the event log */
      getTestStateProcess().getEventLog().addEventLogQueue(workInst.getData());

   }

}
