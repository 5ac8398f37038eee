/*
 * Handles a candidate's rejection of the CLEP policy screen by updating the cached roster
 * candidate, alerting administrators, cancelling any CLEP ticket, logging the event and shutting
 * the client down. commandSpecificExecute drives the sequence, and cancelClepTicket uses the same
 * candidate manager and CacheProxyMode5 singleton to find the candidate and issue the cancel
 * request. The event log entry, the registration status change and the Shutdown instruction happen
 * on every path, whether or not results are written to XML.
 */
package org.synorel.ibt.delivery.server.controller.process;

import org.synorel.ibt.delivery.admin.common.AdminAlertQueueEntry;
import org.synorel.ibt.delivery.admin.common.ProgramAdmin;
import org.synorel.ibt.delivery.admin.common.ProgramAdminKey;
import org.synorel.ibt.delivery.admin.common.STNCandidate;
import org.synorel.ibt.delivery.admin.common.STNCandidateStatus;
import org.synorel.ibt.delivery.admin.common.instruction.adminserverinstruction.GetClepCancel;
import org.synorel.ibt.delivery.admin.common.message.AdminAlertMsg;
import org.synorel.ibt.delivery.cacheproxy.client.CacheProxyMode5;
import org.synorel.ibt.delivery.common.componentdata.AdminAlert;
import org.synorel.ibt.delivery.common.instruction.clientinstruction.Shutdown;
import org.synorel.ibt.delivery.common.instruction.serverinstruction.RejectCLEPPolicy;
import org.synorel.ibt.delivery.server.common.paramdata.LogData;
import org.synorel.ibt.delivery.server.common.paramdata.TestAppointmentData;
import org.synorel.ibt.delivery.server.controller.candidate.CandidateManagerProcess;
import org.synorel.ibt.delivery.server.controller.common.DataBundleIF;
import org.synorel.ibt.registration.RegData;
import org.synorel.ibt.registration.clep.ClepExtraRegData;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * <B>Description:</B> RejectCLEPPolicyCommand represents command objects used
 * to handle communication of events from the front end client to the server.
 * <p>
 * <p>
 * </P>
 */
public class RejectCLEPPolicyCommand extends TestStateProcessCommand {

    private static final long serialVersionUID = 962744391169830121L;

    private static final Logger log = LoggerFactory
            .getLogger(RejectCLEPPolicyCommand.class);

    /**
     * Class constructor.
     *
     * @param instruction RejectCLEPPolicy
     * @param dbif        DataBundleIF
     * @param tsp         TestStateProcess
     */
    public RejectCLEPPolicyCommand(RejectCLEPPolicy instruction,
                                   DataBundleIF dbif, TestStateProcess tsp) {
        super(instruction, dbif, tsp);

    }

    @Override
    protected void commandSpecificExecute() {

        // The appointment data is fetched before the branch because the event log entry below also
        // needs its candidate id.
        TestAppointmentData tad = getTestStateProcess().getCandidateManager()
                .getTestAppointmentData();
        // Roster updates, admin alerts and ticket cancellation only happen when results are not
        // written to XML; otherwise the method goes straight to logging and shutdown.
        if (!getTestStateProcess().getCandidateManager().isWriteResultToXML()) {
            if (tad.getLaunchMode() == 5 || tad.getLaunchMode() == 6) { // update status
                STNCandidate sc = CacheProxyMode5.getInstance()
                        .getPersistableObject()
                        .findSTNCandidate(tad.getCandidateId(),
                                tad.getRegistrationSystemId());
                // When no roster candidate is found for this candidate id and registration system
                // id, the status update and alert are skipped, but ticket cancellation is still
                // attempted.
                if (sc != null) {
                    // Only the primary node writes the POLICY_REJECTED status to the roster, while
                    // the admin alert below is sent from any node that found the candidate.
                    if (CacheProxyMode5.getInstance().getCPFinder().isPrimary()) {
                        sc.setStatus(STNCandidateStatus.POLICY_REJECTED);
                        CacheProxyMode5.getInstance().writeClepRosterCandidate(
                                sc);
                    }
                    // send admin message
                    log.debug("Clep policy rejected, Sending admin alert");
                    // The alert is keyed by the candidate's program admin key, appointment number
                    // and registration system id, all taken from the cached roster entry.
                    AdminAlertQueueEntry aae = new AdminAlertQueueEntry(
                            AdminAlert.CLEP_POLICY_SCREEN_REJECTED,
                            sc.getProgramAdminKey(), sc.getApptNum(),
                            sc.getRegSysId());
                    aae.setText("Candidate rejected the CLEP Policy, terminating the test.");
                    AdminAlertMsg aam = new AdminAlertMsg(aae);

                    CacheProxyMode5.getInstance().processAdminAlertMessage(aam);
                }
            }
            // Cancel the clep ticket
            cancelClepTicket();

        }

        // The policy screen number from the instruction goes into the log description, so the log
        // shows which screen was rejected.
        RejectCLEPPolicy rcp = (RejectCLEPPolicy) getInstruction();
        LogData ld = new LogData();
        ld.setEventType("97");
        ld.setEventStatus("6");
        ld.setCandidateId(tad.getCandidateId());
        ld.setTimeStamp(getInstruction().getTimestamp());

        ld.setEventAction("CLEP Policy");
        String description = "Candidate rejected the CLEP policy from the policy screen "
                + rcp.getPolicyScreenNum();
        ld.setCompDesc(description);

        // The event is queued whatever branch ran above, so a rejection is logged even when
        // results go to XML.
        getTestStateProcess().getCandidateManager().getEventLog()
                .addEventLogQueue(ld);

        // set reg status before shutdown
        getTestStateProcess().getCandidateManager().getRegistrationProcess()
                .setStatus(0, "Reject CLEP Policy");
        // The Shutdown goes into the data bundle instead of running here, so it reaches the client
        // after this command finishes.
        Shutdown shutdown = new Shutdown(
                "Candidate rejected the CLEP policy.", true);
        getDataBundle().addInstruction(shutdown);

    }

    private void cancelClepTicket() {
        CandidateManagerProcess cmp = getTestStateProcess()
                .getCandidateManager();
        TestAppointmentData tad = cmp.getTestAppointmentData();
        // The cast assumes the registration process holds CLEP extra registration data, which
        // carries the ticket id and round-trip flag used below.
        ClepExtraRegData cerd = (ClepExtraRegData) cmp
                .getRegistrationProcess().getExtraRegistrationData();

        // With no ticket id there is nothing to cancel, so the method returns without touching the
        // cache.
        if (cerd.getTicketId() != null) {
            STNCandidate sc = CacheProxyMode5.getInstance()
                    .getPersistableObject()
                    .findSTNCandidate(tad.getCandidateId(),
                            tad.getRegistrationSystemId());
            // A missing candidate means the admin code and program needed for the ProgramAdmin
            // lookup are unavailable, so cancellation is abandoned with a warning.
            if (sc == null) {
                log.warn("No candidate found, CLEP ticket {} not cancelled",
                        cerd.getTicketId());
                return;
            }
            RegData regData = cmp.getRegistrationProcess().getRegistrationData();
            // The ProgramAdmin for the candidate's admin code and program is looked up from the
            // cache and passed into the cancel request.
            ProgramAdminKey padk = new ProgramAdminKey(sc.getAdminCode(),
                    sc.getProgram());
            ProgramAdmin pa = CacheProxyMode5.getInstance()
                    .getPersistableObject().getProgramAdmin(padk);
            GetClepCancel cancelTicket = new GetClepCancel(pa, cerd
                    .getTicketId(), regData.getTestTakerName().getLastName(),
                    cerd.getCandidateID(), tad.getCandidateId(), tad
                    .getRegistrationSystemId(), tad.getTestCenterCode(),
                    cerd.isRoundTripTestInd());
            // Any failure of the cancel call is logged and swallowed, so the caller still goes on
            // to logging and queueing the shutdown.
            try {
                CacheProxyMode5.getInstance().doClepCancel(cancelTicket);
            } catch (Exception e) {
                log.error("Call to cancel CLEP ticket {} failed",
                        cerd.getTicketId(), e);
            }
        }
    }
}
