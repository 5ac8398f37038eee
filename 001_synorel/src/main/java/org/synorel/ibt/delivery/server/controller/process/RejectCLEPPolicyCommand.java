/*
 * Handles a candidate's rejection of the CLEP policy. commandSpecificExecute branches first on
 * whether results are written to XML and then on the launch mode. Modes 5 and 6 update the roster
 * candidate and raise an admin alert through the CacheProxyMode5 singleton, then cancel the ticket
 * in cancelCLEPTicket. Other modes cancel through ClepPortalUtility in cancelCLEPTicketMode1.
 * After cancellation the registration status is set and a Shutdown is queued in the data bundle,
 * and in every case an event log entry is queued last.
 */
package org.synorel.ibt.delivery.server.controller.process;

import org.synorel.ibt.delivery.admin.common.AdminAlertQueueEntry;
import org.synorel.ibt.delivery.admin.common.ProgramAdmin;
import org.synorel.ibt.delivery.admin.common.STNCandidate;
import org.synorel.ibt.delivery.admin.common.STNCandidateStatus;
import org.synorel.ibt.delivery.admin.common.clep.ClepRequest;
import org.synorel.ibt.delivery.admin.common.instruction.adminserverinstruction.GetClepCancel;
import org.synorel.ibt.delivery.admin.common.message.AdminAlertMsg;
import org.synorel.ibt.delivery.cacheproxy.client.CacheProxyMode5;
import org.synorel.ibt.delivery.admin.common.ProgramAdminKey;
import org.synorel.ibt.delivery.common.componentdata.AdminAlert;
import org.synorel.ibt.delivery.common.instruction.clientinstruction.Shutdown;
import org.synorel.ibt.delivery.common.instruction.serverinstruction.RejectCLEPPolicy;
import org.synorel.ibt.delivery.server.common.paramdata.LogData;
import org.synorel.ibt.delivery.server.common.paramdata.TestAppointmentData;
import org.synorel.ibt.delivery.server.controller.candidate.CandidateManagerProcess;
import org.synorel.ibt.delivery.server.controller.common.DataBundleIF;
import org.synorel.ibt.delivery.server.utility.ClepPortalUtility;
import org.synorel.ibt.registration.RegData;
import org.synorel.ibt.registration.clep.ClepExtraRegData;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * RejectCLEPPolicy Command runs when the candidate rejects the CLEP Policy. It
 * sends a stop message to the client, closes the test, and cancels the CLEP
 * ticket.
 */
public class RejectCLEPPolicyCommand extends TestStateProcessCommand {
    /** Logger */
    private static final Logger Log = LoggerFactory
            .getLogger(RejectCLEPPolicyCommand.class);
    /**
     * Serializable interface version number
     */
    private static final long serialVersionUID = 962744391169830121L;

    /**
     * Constructor.
     * @param instruction RejectCLEPPolicy server instruction
     * @param dataBundle CM DataBundle object
     * @param testStateProcess the TestStateProcess object
    */
    public RejectCLEPPolicyCommand(RejectCLEPPolicy instruction,
            DataBundleIF dataBundle, TestStateProcess testStateProcess) {

        super(instruction, dataBundle, testStateProcess);
    }

    /**
     * commandSpecificExecute will close the test, send the stop message to the
     * client, cancel the CLEP ticket, and log that the candidate rejected the
     * CLEP policy
     */
    @Override
    protected void commandSpecificExecute() {

        // Fetched before the XML check because the event log entry at the end needs the candidate
        // id even when every other step is skipped.
        TestAppointmentData appData = getTestStateProcess()
                .getCandidateManager().getTestAppointmentData();

        // When results are written to XML, no roster update, alert, ticket cancellation, status
        // change or Shutdown happens; only the event log entry below is queued.
        if (!getTestStateProcess().getCandidateManager()
                .isWriteResultToXML()) {

            // Launch modes 5 and 6
            if (appData.getLaunchMode() == 5
                    || appData.getLaunchMode() == 6) {
              
                // Looked up by candidate id plus registration system id; a null result skips the
                // roster update and admin alert, but cancelCLEPTicket is still called below.
                STNCandidate candidate = CacheProxyMode5.getInstance()
                        .getPersistableObject()
                        .findSTNCandidate(appData.getCandidateId(),
                                appData.getRegistrationSystemId());
                
                if (candidate != null) {
                    
                    // Only the primary writes the POLICY_REJECTED status to the roster, while the
                    // admin alert below is sent whether or not this is the primary.
                    if (CacheProxyMode5.getInstance().getCPFinder()
                            .isPrimary()) {

                        candidate.setStatus(STNCandidateStatus
                                .POLICY_REJECTED);

                        CacheProxyMode5.getInstance()
                                .writeClepRosterCandidate(candidate);
                    }
                    
                    Log.debug("Clep policy rejected, Sending admin alert");
                    // The alert is keyed by the candidate's program admin key, appointment number
                    // and registration system id, all taken from the roster record.
                    AdminAlertQueueEntry queueEntry = new 
                            AdminAlertQueueEntry(AdminAlert.
                                    CLEP_POLICY_SCREEN_REJECTED,
                                    candidate.getProgramAdminKey(), 
                                    candidate.getApptNum(),
                                    candidate.getRegSysId());

                    queueEntry.setText("Candidate rejected the CLEP Policy, "
                            + "terminating the test.");

                    AdminAlertMsg alertMsg = new AdminAlertMsg(queueEntry);

                    CacheProxyMode5.getInstance().processAdminAlertMessage
                    (alertMsg);
                }
                // cancelCLEPTicket repeats the candidate lookup itself, so it also runs when the
                // lookup above returned null.
                cancelCLEPTicket();
            } 
            else {
             
                cancelCLEPTicketMode1();
            }
            
            // Set after the cancellation attempt, which cannot throw out of either helper's cancel
            // call, so the status change and Shutdown still follow a failed cancel.
            getTestStateProcess().getCandidateManager()
                    .getRegistrationProcess().setStatus(0, 
                            "Reject CLEP Policy");
            
            
            // Send stop message.
            getDataBundle().addInstruction(
                    new Shutdown("Candidate rejected the CLEP policy.", true));
        }

        // Log that the candidate rejected the CLEP policy
        RejectCLEPPolicy inst = (RejectCLEPPolicy) getInstruction();

        // The entry takes its timestamp from the instruction and names the policy screen number
        // the RejectCLEPPolicy instruction carries; it is queued on the event log, not written
        // directly.
        LogData logData = new LogData();
        logData.setEventType("97");
        logData.setEventStatus("6");
        logData.setCandidateId(appData.getCandidateId());
        logData.setTimeStamp(getInstruction().getTimestamp());
        logData.setEventAction("CLEP Policy");
        logData.setCompDesc("Candidate rejected the CLEP policy from the "
                + "policy screen " + inst.getPolicyScreenNum());

        getTestStateProcess().getCandidateManager().getEventLog()
                .addEventLogQueue(logData);
    }

    /**
     * This method is used to cancel the CLEP ticket for MODES 5 and 6.
     */
    private void cancelCLEPTicket() {
        
        CandidateManagerProcess cm = getTestStateProcess()
                .getCandidateManager();

        TestAppointmentData appData = cm.getTestAppointmentData();
        
        // The cast requires the registration's extra data to be ClepExtraRegData; any other type
        // throws ClassCastException before any cancel is attempted.
        ClepExtraRegData extRegData = (ClepExtraRegData) cm
                .getRegistrationProcess().getExtraRegistrationData();

        // A null ticket id means there is nothing to cancel, so the method returns without
        // logging.
        if (extRegData.getTicketId() != null) {
            
            STNCandidate candidate = 
                CacheProxyMode5.getInstance().getPersistableObject()
                    .findSTNCandidate(appData.getCandidateId(),
                            appData.getRegistrationSystemId());
            
            // Without the roster record there is no admin code or program to build the
            // ProgramAdminKey, so cancellation is abandoned with an error.
            if (candidate == null) {
                Log.error("Candidate not found, cannot cancel CLEP ticket {}",
                        extRegData.getTicketId());
                return;
            }

            RegData regData = cm.getRegistrationProcess().getRegistrationData();

            // The key from the candidate's admin code and program selects the ProgramAdmin passed
            // as the first argument of the cancel request.
            ProgramAdminKey key = new ProgramAdminKey(candidate.getAdminCode(),
                    candidate.getProgram());
            
            ProgramAdmin programAdmin = CacheProxyMode5.getInstance()
                    .getPersistableObject().getProgramAdmin(key);

            // Last name comes from the registration data, the CLEP candidate id and round-trip
            // flag from the CLEP extra data, and the candidate, system and test center codes from
            // the appointment.
            GetClepCancel request = new GetClepCancel(programAdmin, extRegData
                    .getTicketId(), regData.getTestTakerName().getLastName(),
                    extRegData.getCandidateID(), appData.getCandidateId(),
                    appData.getRegistrationSystemId(), appData
                            .getTestCenterCode(), extRegData
                            .isRoundTripTestInd());

            // Marks the cancellation as caused by the policy rejection rather than another reason.
            request.setRejectedClepPolicy(true);
            try {
                // Any exception from the cancel call is caught and logged with the ticket id, so
                // the caller still proceeds to the status change, Shutdown and event logging.
                CacheProxyMode5.getInstance().doClepCancel(request);
            } catch (Exception e) {
                Log.error("Call to cancel CLEP ticket {} failed", extRegData
                        .getTicketId(), e);
            }
        }

    }
    /**
     * This method is used to cancel the CLEP ticket for MODE 1 through the
     * CLEP portal.
     */
    private void cancelCLEPTicketMode1() {
        
        CandidateManagerProcess cm = getTestStateProcess()
                .getCandidateManager();

        cm.getTestAppointmentData();
        
        ClepExtraRegData extRegData = (ClepExtraRegData) cm
                .getRegistrationProcess().getExtraRegistrationData();

        // Same null ticket guard as the mode 5 and 6 path, but this path needs no cache lookup or
        // ProgramAdmin.
        if (extRegData.getTicketId() != null) {

            String ticketId = extRegData.getTicketId();

            RegData regData = cm.
                    getRegistrationProcess().getRegistrationData();

            RegData.PersonName testTaker = regData.getTestTakerName();

            String lastName = testTaker.getLastName();
            String candId = extRegData.getCandidateID();
            // The site code comes from the registration's test center, whereas the CLEP test
            // center code from the extra data is sent separately as the DI code.
            String siteCode = regData.getTestCenter().getTestCenterCode();
            String instCode = extRegData.getCLEPTestCenterCode();

            // Candidate id, DI code and the rejection flag are set after construction rather than
            // passed to the constructor.
            ClepRequest req = new ClepRequest(null, ticketId, lastName, 
                    siteCode, false);
            
            req.setCandidateID(candId);
            req.setClepDICode(instCode);
            req.setRejectedClepPolicy(true);

            try {
                // Failures are caught and logged with the ticket id, matching the mode 5 and 6
                // path.
                ClepPortalUtility.clepCancelTicket(req);
            } catch (Exception e) {
                Log.error("Call to cancel CLEP ticket {} failed", extRegData
                        .getTicketId(), e);
            }
        }
    }
}
