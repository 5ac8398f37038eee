/*
 * Handles an admin-override stop-test instruction in the same order as the break-lock-expired
 * command. It queues and persists a log event and clears the ISER interrupted event flag. Unless
 * results are written to XML, it then sets registration status 31 with an empty description,
 * writes all deltas and persists the test state. Unlike that command, it raises no status alert.
 */
package org.synorel.ibt.delivery.server.controller.process;

import org.synorel.ibt.delivery.common.instruction.serverinstruction.AOStopTest;
import org.synorel.ibt.delivery.server.common.paramdata.LogData;
import org.synorel.ibt.delivery.server.controller.common.DataBundleIF;

public class AOStopTestCommand extends TestStateProcessCommand
{
   private static final long serialVersionUID = 3525062666928896876L;

   public AOStopTestCommand(AOStopTest aoStopTest, DataBundleIF dataBundle, TestStateProcess process)
   {
      super(aoStopTest, dataBundle, process);
   }

   @Override
   protected void commandSpecificExecute()
   {
      // Write the stop test log event
      LogData logData = getTestStateProcess().createLogData(getInstruction());
      logData.setEventType("28");
      logData.setEventStatus("6");
      logData.setCompDesc("Admin override - stop test");
      getTestStateProcess().setLastAction("AO stop test", 0L);
      getTestStateProcess().getEventLog().addEventLogQueue(logData);
      getTestStateProcess().getEventLog().persistEventLogQueueXML();

      getTestStateProcess().getCandidateManager().setSendISERInterruptedEvent(false);

      // When the candidate manager writes results to XML, only the log event and the flag change
      // above take effect.
      if (!getTestStateProcess().getCandidateManager().isWriteResultToXML())
      {

         // Stop the test
         getTestStateProcess().getCandidateManager().getRegistrationProcess().setStatus(31, "");

         // Save test state data
         getTestStateProcess().writeAllDelta();

         // Exit the test
         getTestStateProcess().getCandidateManager().persistTestState(2);
      }
   }
}
