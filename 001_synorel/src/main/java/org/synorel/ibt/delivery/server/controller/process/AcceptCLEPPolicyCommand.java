/*
 * Records that a candidate accepted the CLEP policy and, outside write-result-to-XML mode,
 * consumes the candidate's CLEP ticket. The appointment's launch mode picks the route. Modes 5 and
 * 6 go through CacheProxyMode5 with a GetClepConsume request built from cached candidate and
 * program-admin data. Every other mode sends a ClepRequest to ClepPortalUtility. Both routes skip
 * the call when the ticket id is null or the launch is a review launch, and both catch and log a
 * failed consume. The policy event is queued after the ticket step, in XML mode as well.
 */
package org.synorel.ibt.delivery.server.controller.process;

import org.synorel.ibt.delivery.admin.common.ProgramAdmin;
import org.synorel.ibt.delivery.admin.common.STNCandidate;
import org.synorel.ibt.delivery.admin.common.clep.ClepRequest;
import org.synorel.ibt.delivery.admin.common.instruction.adminserverinstruction.GetClepConsume;
import org.synorel.ibt.delivery.cacheproxy.client.CacheProxyMode5;
import org.synorel.ibt.delivery.admin.common.ProgramAdminKey;
import org.synorel.ibt.delivery.common.instruction.serverinstruction.AcceptCLEPPolicy;
import org.synorel.ibt.delivery.localserver.common.LSMessageQueue;
import org.synorel.ibt.delivery.localserver.common.LSStationLogEvent;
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
 * This class will be used to do a consume ticket call for the server
 */
public class AcceptCLEPPolicyCommand extends TestStateProcessCommand {

	private static final Logger Log = LoggerFactory.getLogger(AcceptCLEPPolicyCommand.class);

	private static final long serialVersionUID = -8854030815918141033L;

	public AcceptCLEPPolicyCommand(final AcceptCLEPPolicy instruction, final DataBundleIF dataBundle, final TestStateProcess testStateProcess) {
		super(instruction, dataBundle, testStateProcess);
    }

	@Override
	protected void commandSpecificExecute() {

		final TestAppointmentData appData = getTestStateProcess().getCandidateManager().getTestAppointmentData();
		final boolean isWriteResultToXML = getTestStateProcess().getCandidateManager().isWriteResultToXML();
		if(!isWriteResultToXML){
			// For example, launch mode 5 or 6 goes to consumeCLEPTicket, while launch mode 1 or
			// any other value goes to consumeCLEPTicketMode1.
			if(appData.getLaunchMode() != 5 && appData.getLaunchMode() != 6) {
				consumeCLEPTicketMode1();
			}else {
				consumeCLEPTicket();
			}
		}

		// The event is built with new LogData rather than createLogData, so the candidate id and
		// timestamp are set here by hand from the appointment and the instruction.
		final LogData logData = new LogData();

        logData.setEventType("97");
        logData.setEventStatus("6");
        logData.setCandidateId(appData.getCandidateId());
        logData.setTimeStamp(getInstruction().getTimestamp());
        logData.setEventAction("CLEP Policy");
        logData.setCompDesc("Candidate accepted the CLEP policy");
        // The event is only queued; unlike the stop commands, no persistEventLogQueueXML call
        // follows here.
        getTestStateProcess().getCandidateManager().getEventLog().addEventLogQueue(logData);
	}

	private void consumeCLEPTicket() {

		final CandidateManagerProcess cm = getTestStateProcess().getCandidateManager();

		final TestAppointmentData appData = cm.getTestAppointmentData();

		// The extra registration data must be a ClepExtraRegData, or this cast throws.
		final ClepExtraRegData extraRegData = (ClepExtraRegData) cm.getRegistrationProcess().getExtraRegistrationData();
		if(extraRegData.getTicketId() != null && !cm.getProcessData().getIbtParam().isReviewLaunch()){

			// The candidate is looked up in the cache proxy's persistable store by candidate id
			// and registration system id. Without it, the admin code and program for the
			// ProgramAdminKey are unknown, so the method logs and returns without consuming.
			final STNCandidate candidate = CacheProxyMode5.getInstance().getPersistableObject().findSTNCandidate(appData.getCandidateId(), appData.getRegistrationSystemId());
			if (candidate == null) {
				Log.error("Candidate not found, cannot consume CLEP ticket {}", extraRegData.getTicketId());
				return;
			}

			final RegData regData = cm.getRegistrationProcess().getRegistrationData();
			final ProgramAdminKey key = new ProgramAdminKey(candidate.getAdminCode(), candidate.getProgram());
			final ProgramAdmin programAdmin =CacheProxyMode5.getInstance().getPersistableObject().getProgramAdmin(key);
			// The request carries two candidate ids: the one in the CLEP extra registration data
			// and the appointment's own candidate id, along with the round-trip indicator from the
			// extra data.
			final GetClepConsume request = new GetClepConsume(programAdmin, extraRegData.getTicketId(),
					extraRegData.getCandidateID(), appData.getCandidateId(),
					appData.getRegistrationSystemId(),
					regData.getTestTakerName().getLastName(),
					appData.getTestCenterCode(),
					extraRegData.isRoundTripTestInd());

            try {
            CacheProxyMode5.getInstance().doClepConsume(request);
        } catch (final Exception e) {
            // A failed consume is logged and also posted as a station log event on the
            // local-server message queue, naming the ticket, candidate, registration system and
            // site code. The command itself still completes.
            Log.error("Unable to consume the ticket = {}", extraRegData.getTicketId(), e);
            final String msg = "Unable to consume the ticket for:ticketId=" + extraRegData.getTicketId() + ",candidateId = " + appData.getCandidateId() + ", regSysId = " + appData.getRegistrationSystemId() + ",siteCode=" + appData.getTestCenterCode();
            final LSStationLogEvent event = new LSStationLogEvent(msg);
            LSMessageQueue.getInstance().postMessage(event);
         }
		}
	}

	// Consumes the ticket through the CLEP portal
	private void consumeCLEPTicketMode1() {

		final CandidateManagerProcess cm = getTestStateProcess().getCandidateManager();
		final ClepExtraRegData extraRegData = (ClepExtraRegData) cm.getRegistrationProcess().getExtraRegistrationData();
		if(extraRegData.getTicketId() != null && !cm.getProcessData().getIbtParam().isReviewLaunch()){

			final RegData regData = cm.getRegistrationProcess().getRegistrationData();
			 final ClepExtraRegData extRegData = (ClepExtraRegData) cm.getRegistrationProcess().getExtraRegistrationData();
	         final String ticketId = extRegData.getTicketId();
	         final RegData.PersonName testTaker = regData.getTestTakerName();
	         final String lastName = testTaker.getLastName();
	         final String candId = extRegData.getCandidateID();
	         // The site code here comes from the registration data's test center, whereas
	         // consumeCLEPTicket takes it from the appointment data.
	         final String siteCode = regData.getTestCenter().getTestCenterCode();
	         final String instCode = extRegData.getCLEPTestCenterCode();
	         // The first constructor argument is null and the last is false. The candidate id and
	         // the CLEP test-center code are set on the request afterwards.
	         final ClepRequest req = new ClepRequest(null, ticketId, lastName, siteCode, false);
	         req.setCandidateID(candId);
	         req.setClepDICode(instCode);

			try {
				ClepPortalUtility.clepConsumeTicket(req);
			} catch (final Exception e) {
				// Failures on this route are only logged; no station log event is posted, unlike
				// consumeCLEPTicket.
				Log.error("Unable to consume the ticket = {}", extraRegData.getTicketId(), e);
			}
	    }
	}

}
