/*
 * Handles an instruction saying the break lock time has expired. It always queues a log event,
 * persists the log queue and clears the ISER interrupted event flag. The remaining steps run only
 * when the candidate manager is not writing results to XML: it sets registration status 51, may
 * raise a test-success status alert for launch modes 5 and 6, writes all state deltas and persists
 * the test state.
 */
package org.synorel.ibt.delivery.server.controller.process;

import org.synorel.ibt.delivery.common.componentdata.StatusAlert;
import org.synorel.ibt.delivery.common.instruction.serverinstruction.BreakLockTimeExpired;
import org.synorel.ibt.delivery.common.instruction.serverinstruction.ClientStatusAlert;
import org.synorel.ibt.delivery.server.common.paramdata.LogData;
import org.synorel.ibt.delivery.server.common.paramdata.TestAppointmentData;
import org.synorel.ibt.delivery.server.controller.common.DataBundleIF;

public class BreakLockTimeExpiredCommand extends TestStateProcessCommand
{
   private static final long serialVersionUID = -6230336482054794738L;

   public BreakLockTimeExpiredCommand(BreakLockTimeExpired breakLockTimeExpired, DataBundleIF dataBundle,
      TestStateProcess process)
   {
      super(breakLockTimeExpired, dataBundle, process);
   }

   @Override
   protected void commandSpecificExecute()
   {
      // Write the break lock expired log event
      LogData logData = getTestStateProcess().createLogData(getInstruction());
      logData.setEventType("30");
      logData.setEventStatus("6");
      logData.setCompDesc("Break lock time is expired");
      getTestStateProcess().setLastAction("Break lock time expired", 0L);
      getTestStateProcess().getEventLog().addEventLogQueue(logData);
      // The queue is persisted right after the event is added, so the log entry is written even
      // when the branch below is skipped.
      getTestStateProcess().getEventLog().persistEventLogQueueXML();

      // Cleared on both paths, before any status change or persist below runs.
      getTestStateProcess().getCandidateManager().setSendISERInterruptedEvent(false);

      if (!getTestStateProcess().getCandidateManager().isWriteResultToXML())
      {

         // Set the test status to break lock expired
         getTestStateProcess().getCandidateManager().getRegistrationProcess()
            .setStatus(51, "Break Lock Time Expired");

         TestAppointmentData testAppointmentData = getTestStateProcess().getCandidateManager().getTestAppointmentData();
         // Without appointment data the alert is skipped, but the delta write and test state
         // persist still run.
         if (testAppointmentData != null
            && (testAppointmentData.getLaunchMode() == 5 || testAppointmentData.getLaunchMode() == 6))
         {
            getTestStateProcess().getCandidateManager().getAlertProcess()
               .processStatusAlert(new ClientStatusAlert(StatusAlert.TEST_SUCCESS));
         }

         // Save test state data
         getTestStateProcess().writeAllDelta();

         // Exit the test
         getTestStateProcess().getCandidateManager().persistTestState(2);
      }
   }

}
