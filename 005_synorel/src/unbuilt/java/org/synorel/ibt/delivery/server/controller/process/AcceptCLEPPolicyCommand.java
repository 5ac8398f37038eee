/*
 * Records a candidate's acceptance of the CLEP policy. Unless results are written to XML, it first
 * asks the cache proxy to consume the candidate's CLEP ticket; it then always queues an acceptance
 * log event on the candidate manager's event log. The consume request combines the appointment
 * data, the CLEP extra registration data, the test taker's last name and a program admin found
 * through the STN candidate's admin code and program. A failed consume call is only logged, so the
 * acceptance event is still queued.
 */
package org.synorel.ibt.delivery.server.controller.process;

import org.synorel.ibt.delivery.admin.common.ProgramAdmin;
import org.synorel.ibt.delivery.admin.common.ProgramAdminKey;
import org.synorel.ibt.delivery.admin.common.STNCandidate;
import org.synorel.ibt.delivery.admin.common.instruction.adminserverinstruction.GetClepConsume;
import org.synorel.ibt.delivery.cacheproxy.client.CacheProxyMode5;
import org.synorel.ibt.delivery.common.instruction.serverinstruction.AcceptCLEPPolicy;
import org.synorel.ibt.delivery.server.common.paramdata.LogData;
import org.synorel.ibt.delivery.server.common.paramdata.TestAppointmentData;
import org.synorel.ibt.delivery.server.controller.candidate.CandidateManagerProcess;
import org.synorel.ibt.delivery.server.controller.common.DataBundleIF;
import org.synorel.ibt.registration.RegData;
import org.synorel.ibt.registration.clep.ClepExtraRegData;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class AcceptCLEPPolicyCommand extends TestStateProcessCommand
{
   private static final Logger log = LoggerFactory.getLogger(AcceptCLEPPolicyCommand.class);

   private static final long serialVersionUID = -8854030815918141033L;

   public AcceptCLEPPolicyCommand(AcceptCLEPPolicy AcceptCLEPPolicy, DataBundleIF dataBundle, TestStateProcess process)
   {
      super(AcceptCLEPPolicy, dataBundle, process);
   }

   @Override
   protected void commandSpecificExecute()
   {
      /**
       * Trigger the ticket consume
       */
      if (!getTestStateProcess().getCandidateManager().isWriteResultToXML())
      {
         consumeClepTicket();
      }

      // appointmentData is dereferenced without a null check; if the candidate manager has none, a
      // NullPointerException is thrown here.
      TestAppointmentData appointmentData = getTestStateProcess().getCandidateManager().getTestAppointmentData();
      // Built directly rather than through createLogData, so the candidate id and the instruction
      // timestamp are set by hand.
      LogData eventLog = new LogData();
      eventLog.setEventType("97");
      eventLog.setEventStatus("6");
      eventLog.setCandidateId(appointmentData.getCandidateId());
      eventLog.setTimeStamp(getInstruction().getTimestamp());
      eventLog.setEventAction("CLEP Policy");
      eventLog.setCompDesc("Candidate accepted the CLEP policy");
      // The event is only queued here; unlike the stop and break-lock commands, this command does
      // not call persistEventLogQueueXML.
      getTestStateProcess().getCandidateManager().getEventLog().addEventLogQueue(eventLog);
   }

   private void consumeClepTicket()
   {
      CandidateManagerProcess cmProcess = getTestStateProcess().getCandidateManager();
      TestAppointmentData appointmentData = cmProcess.getTestAppointmentData();
      // The cast requires the registration process to hold ClepExtraRegData; any other type throws
      // ClassCastException before any consume is attempted.
      ClepExtraRegData clepExtraRegData = (ClepExtraRegData) cmProcess.getRegistrationProcess().getExtraRegistrationData();
      // Without a ticket id, nothing is looked up or consumed.
      if (clepExtraRegData.getTicketId() != null)
      {
         // This lookup and the program admin lookup sit outside the try block, so a failure in
         // them propagates out of the command instead of being logged.
         STNCandidate stnCandidate = CacheProxyMode5.getInstance().getPersistableObject().
                 findSTNCandidate(appointmentData.getCandidateId(), appointmentData.getRegistrationSystemId());
         RegData regData = cmProcess.getRegistrationProcess().getRegistrationData();
         ProgramAdminKey key = new ProgramAdminKey(stnCandidate.getAdminCode(), stnCandidate.getProgram());
         ProgramAdmin programAdmin = CacheProxyMode5.getInstance().getPersistableObject().getProgramAdmin(key);
         GetClepConsume getClepConsume = new GetClepConsume(programAdmin, clepExtraRegData.getTicketId(),
            clepExtraRegData.getCandidateID(), appointmentData.getCandidateId(),
            appointmentData.getRegistrationSystemId(), regData.getTestTakerName().getLastName(),
            appointmentData.getTestCenterCode(), clepExtraRegData.isRoundTripTestInd());
         try
         {
            // Only this call is guarded; any exception is logged with the ticket id and swallowed.
            CacheProxyMode5.getInstance().doClepConsume(getClepConsume);
         }
         catch (Exception e)
         {
            log.error("Unable to consume the ticket = {}", clepExtraRegData.getTicketId(), e);
         }
      }
   }

}
