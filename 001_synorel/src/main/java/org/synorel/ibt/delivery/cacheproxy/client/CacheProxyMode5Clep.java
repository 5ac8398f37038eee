/*
 * Runs CLEP ticket check-in, cancel and consume for a mode 5 cache proxy. Each request goes either
 * to the local server service or straight to the portal through a portal client, depending on
 * CacheProxyConfiguration.isServerLessClepPortalCall(). A failed call is reported as a CPR station
 * log message on LSMessageQueue and as an admin alert handed to the parent. Roster changes are
 * applied locally, or sent to the primary when this proxy is not the primary. Checked-in
 * candidates are also kept as encrypted per-appointment files in a ClepRoster folder; these feed
 * roster queries, the round-trip flag and roster replay to the primary, and are pruned by age.
 * Every instance method works through the static parent, so the constructor must run first.
 */
package org.synorel.ibt.delivery.cacheproxy.client;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

import javax.crypto.SecretKey;

import org.codehaus.jackson.annotate.JsonAutoDetect;
import org.codehaus.jackson.annotate.JsonMethod;
import org.codehaus.jackson.map.ObjectMapper;
import org.synorel.ibt.cf.common.service.CFMessage;
import org.synorel.ibt.delivery.admin.common.AdminAlertQueueEntry;
import org.synorel.ibt.delivery.admin.common.ClepQuickLaunchCandidate;
import org.synorel.ibt.delivery.admin.common.ProgramAdmin;
import org.synorel.ibt.delivery.admin.common.STNCandidate;
import org.synorel.ibt.delivery.admin.common.STNCandidateSaxParser;
import org.synorel.ibt.delivery.admin.common.STNCandidateStatus;
import org.synorel.ibt.delivery.admin.common.STNRoster;
import org.synorel.ibt.delivery.admin.common.StationLogMessage;
import org.synorel.ibt.delivery.admin.common.StationLogType;
import org.synorel.ibt.delivery.admin.common.StationStatusData;
import org.synorel.ibt.delivery.admin.common.StationType;
import org.synorel.ibt.delivery.admin.common.clep.CancelResponse;
import org.synorel.ibt.delivery.admin.common.clep.CheckinResponse;
import org.synorel.ibt.delivery.admin.common.clep.ClepRequest;
import org.synorel.ibt.delivery.admin.common.clep.CompleteErrorInfo;
import org.synorel.ibt.delivery.admin.common.clep.ConsumeResponse;
import org.synorel.ibt.delivery.admin.common.clep.PortalCancelResponse;
import org.synorel.ibt.delivery.admin.common.clep.PortalCheckinResponse;
import org.synorel.ibt.delivery.admin.common.clep.PortalConsumeResponse;
import org.synorel.ibt.delivery.admin.common.clep.PortalRequest;
import org.synorel.ibt.delivery.admin.common.communication.IASCFException;
import org.synorel.ibt.delivery.admin.common.cpr.CPRData;
import org.synorel.ibt.delivery.admin.common.instruction.adminserverinstruction.GetClepCancel;
import org.synorel.ibt.delivery.admin.common.instruction.adminserverinstruction.GetClepCheckin;
import org.synorel.ibt.delivery.admin.common.instruction.adminserverinstruction.GetClepConsume;
import org.synorel.ibt.delivery.admin.common.instruction.adminserverinstruction.GetClepQuickLaunchCandidate;
import org.synorel.ibt.delivery.admin.common.instruction.adminserverinstruction.GetClepRoster;
import org.synorel.ibt.delivery.admin.common.instruction.adminserverinstruction.GetRoundTripFlag;
import org.synorel.ibt.delivery.admin.common.instruction.stationinstruction.GetClepCancelResponse;
import org.synorel.ibt.delivery.admin.common.instruction.stationinstruction.GetClepCheckinResponse;
import org.synorel.ibt.delivery.admin.common.instruction.stationinstruction.GetClepConsumeResponse;
import org.synorel.ibt.delivery.admin.common.instruction.stationinstruction.GetClepQuickLaunchCandidateResponse;
import org.synorel.ibt.delivery.admin.common.instruction.stationinstruction.GetClepRosterResponse;
import org.synorel.ibt.delivery.admin.common.instruction.stationinstruction.GetRoundTripFlagResponse;
import org.synorel.ibt.delivery.admin.common.message.AdminAlertMsg;
import org.synorel.ibt.delivery.admin.common.message.CleanupAdminAlerts;
import org.synorel.ibt.delivery.admin.common.message.ClepRosterCandidateMsg;
import org.synorel.ibt.delivery.admin.common.message.DeleteSTNRoster;
import org.synorel.ibt.delivery.admin.common.message.UpdateSTNRoster;
import org.synorel.ibt.delivery.admin.common.ui.CPRTypeConstants;
import org.synorel.ibt.delivery.cacheproxy.common.PackageDataCP;
import org.synorel.ibt.delivery.common.ClepPortalServiceClient;
import org.synorel.ibt.delivery.common.JnlpUtil;
import org.synorel.ibt.delivery.admin.common.ProgramAdminKey;
import org.synorel.ibt.delivery.common.componentdata.AdminAlert;
import org.synorel.ibt.delivery.localserver.common.LSMessageQueue;
import org.synorel.ibt.delivery.server.utility.CLEPDataUtility;
import org.synorel.ibt.delivery.server.utility.ServerProperties;
import org.synorel.ibt.delivery.server.utility.ServerUtility;
import org.synorel.ibt.registration.RegData;
import org.synorel.ibt.registration.clep.ClepExtraRegData;
import org.synorel.util.encryption.DecryptionHelperMultiAlgorithm;
import org.synorel.util.logging.IbtLogUtil;
import org.synorel.util.os.Platform;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Helper owned by a CacheProxyMode5 that holds the CLEP-specific request handling. It reaches
 * station identity, persistence, the package cache and messaging only through the parent.
 */
public class CacheProxyMode5Clep
{

    private static final Logger LOG = LoggerFactory.getLogger(CacheProxyMode5Clep.class);

    /**
     * Shared by all instances and overwritten by each constructor call, so every method uses the
     * parent from the most recent construction. It stays null until the first construction.
     */
    private static CacheProxyMode5 parent = null;
    /**
     * Appended to the test launch data root as a plain string. A root of "/data/tl" gives
     * "/data/tl/../ClepRoster", which resolves to the sibling folder "/data/ClepRoster".
     */
    private static final String CLEP_ROSTER_LOCATION = "/../ClepRoster";
    /**
     * Fallback password pattern used in getDecryptedRosterEntry. The appointment id fills both
     * placeholders.
     */
    private static final String ENCRYPT_DECRYPT_FORMAT = "sec%s%sret";

    /**
     * Error code put into the CompleteErrorInfo when a check-in finds no usable test package. Both
     * doClepCheckin and makeCheckinPortalCall use it.
     */
    public static final String CLEP_NO_PKG_AVAILABLE_ERROR = "412";
    /**
     * The single placeholder is filled with the package code in doClepCheckin and with the portal
     * exam code in makeCheckinPortalCall. A null value formats as 'null'.
     */
    public static final String CLEP_NO_PKG_AVAILABLE_USER_MSG = "The test, '%s', indicated by this ticket is not available on the IAS server.";
    public static final String CLEP_NO_PKG_AVAILABLE_MORE_MSG = "The ticket has been cancelled.";

    /**
     * Used only in serverless mode. It is built once by the constructor, so changes to the URL or
     * credentials after construction are not picked up.
     */
    ClepPortalServiceClient serverLessClient;

    /**
     * Constructor:
     * 
     * @param parent The parent CacheProxyMode5 instance
     */
    protected CacheProxyMode5Clep(final CacheProxyMode5 parent)
    {
        // Assigned first so the static parent is in place before any other method of this class
        // can run.
        CacheProxyMode5Clep.parent = parent;
        String url = CacheProxyConfiguration.getClepServerLessServiceUrl();
        LOG.info("Clep Serverless URL:" + url);
        String userId = CacheProxyConfiguration.getClepServerLessServiceUserId();
        String password = CacheProxyConfiguration.getClepServerLessServicePasswd();
        // The URL, user id and password are read from configuration once, at this point.
        serverLessClient = new ClepPortalServiceClient(url, userId, password);
    }

    /**
     * Handle the CLEP checkin at the instance of CP
     * 
     * @param CheckinRequest
     * @return CheckinResponse
     * @throws Exception
     */
    protected GetClepCheckinResponse doClepCheckin(final GetClepCheckin request) throws Exception
    {
        // Stays null only if the local server service returns null. The error check below
        // tolerates null, but the success path reads its candidate.
        CheckinResponse ciResponse = null;

        LOG.info("doClepCheckin() reached in IAS server with for ticket #: " + request.getTicketNumber());

        // Local server path: the ticket, last name, test center, round-trip flag, skip-portal flag
        // and unify flag are all forwarded, and the service does the portal work.
        if (!CacheProxyConfiguration.isServerLessClepPortalCall()) {
            final ClepRequest ciRequest =
                    new ClepRequest(request.getProgAdmin(), request.getTicketNumber(), request.getLastName(),
                            request.getTestCenterCode(), request.isRoundTripTestInd(), request.isSkipPortalCall());
            ciRequest.setUnify(request.isUnify());
            ciResponse = (CheckinResponse) parent.getLocalServerManager().getLSService().clepCheckinTicket(ciRequest);
        } else {
            // An empty or missing token is only logged. The portal call still goes ahead with that
            // token.
            String token = CogAuthTokenManager.getInstance().getToken();
            if (token == null || token.length() <= 0) {
                LOG.info("doClepCheckin() token is empty in #: {}", request.getTicketNumber());
            }

            // The portal check-in also resolves the package id and builds the candidate. An
            // unknown exam code comes back here as an error response.
            ciResponse = makeCheckinPortalCall(request, token);

        }

        // Error path: the failure is reported but does not change the result. The caller gets the
        // portal or service error response unchanged. Exceptions raised while reporting are
        // caught, so reporting never hides the response.
        if (ciResponse != null && ciResponse.isError()) {
            String errorMessage = "Checking the CLEP ticket:" + request.getTicketNumber() + " has failed.";
            // The error code is added to the message only when error info and its code are both
            // present, for example "... has failed. Error Code:E1".
            if (ciResponse.getCompleteErrorInfo() != null && ciResponse.getCompleteErrorInfo().getErrorCode() != null) {
                errorMessage += " Error Code:" + ciResponse.getCompleteErrorInfo().getErrorCode();
            }
            try {
                LOG.info(errorMessage);
                // No candidate is attached here, because a failed check-in has produced none.
                final CPRData cprData = new CPRData(CPRTypeConstants.OTHER, parent.getSiteCode(), errorMessage, "", null);
                final StationLogMessage statusMessage = new StationLogMessage(parent.getStationId(),
                        StationLogType.LOG_MESSAGE, null, parent.getSitecode(), cprData.toXML());
                // Posted to the front of the queue, ahead of messages already waiting. Cancel
                // posts its CPR to the back instead.
                LSMessageQueue.getInstance().postMessageToFront(statusMessage);
                final AdminAlertQueueEntry queueEntry = new AdminAlertQueueEntry(
                        AdminAlert.CLEP_PORTAL_CHECK_IN_ERROR, request.getProgAdmin().getProgramAdminKey(), null, null);
                AdminAlertMsg alertMsg = new AdminAlertMsg(queueEntry);
                parent.processAdminAlertMessage(alertMsg);
            } catch (final Exception e) {
                LOG.error("Unable to submit CPR");
            }
            GetClepCheckinResponse response = new GetClepCheckinResponse(ciResponse);
            LOG.info("Got a response. Returning a '{}' type object", response.getClass().getName());

            return response;
        }
        // Success path: the package code is read back from the candidate's serialized RegData. In
        // serverless mode makeCheckinPortalCall wrote that value from the cache list.
        final STNCandidate cand = ciResponse.getCandidate();
        final RegData regData = (RegData) ServerUtility.fromXML(cand.getRegDataXML());
        final String pkgID = regData.getTestPackageCode();
        // Success is returned only when the package code is non-empty and the parent reports that
        // package as loaded. Every other case falls through to the cancel-and-error path below.
        if (pkgID != null && !pkgID.isEmpty())
        {
            //
            // Parse out the test package ID and check
            // to see if that test package is loaded on the instance
            //

            if (parent.isPackageLoaded(pkgID)) {

                GetClepCheckinResponse response = new GetClepCheckinResponse(ciResponse);
                LOG.info("Got a response. Returning a " + response.getClass().getName() + " type object");

                return response;
            }

        }

        // Error: No packages available on the IAS server. Cancel this ticket
        LOG.error("No package availabe for ticket {}. This ticket wii be cancelled", request.getTicketNumber());
        // Round-trip tickets are left alone. Any other ticket is cancelled through doClepCancel,
        // whose response is ignored. That call also removes the candidate from the roster if one
        // is persisted.
        if (!request.isRoundTripTestInd()) {
            GetClepCancel cancelReq =
                    new GetClepCancel(request.getProgAdmin(), request.getTicketNumber(), request.getLastName(),
                            cand.getStnCandidateId(), cand.getApptNum(), cand.getRegSysId(), request.getTestCenterCode(),
                            request.isRoundTripTestInd());
            doClepCancel(cancelReq);
        }
        // With a package code of "P1" the user message reads "The test, 'P1', indicated by this
        // ticket is not available on the IAS server."
        String errorMsg = String.format(CLEP_NO_PKG_AVAILABLE_USER_MSG, pkgID);
        CompleteErrorInfo errorInfo =
                new CompleteErrorInfo(CLEP_NO_PKG_AVAILABLE_ERROR, errorMsg, CLEP_NO_PKG_AVAILABLE_MORE_MSG, "");
        // A fresh CheckinResponse is built from the error info alone, so the candidate from the
        // portal is not passed back to the caller.
        return new GetClepCheckinResponse(new CheckinResponse(errorInfo));

    }

    /**
     * Handle the CLEP cancel at the instance of CP
     * 
     * @param CancelRequest
     * @return CancelResponse
     * @throws Exception
     */
    protected GetClepCancelResponse doClepCancel(final GetClepCancel request) throws Exception
    {
        // Cancels a ticket through the service or the portal, reports any failure, and then
        // removes the candidate from the roster whatever the outcome.
        LOG.info("doClepCancel() reached in IAS server with for ticket #: " + request.getTicketNumber());
        CancelResponse ciResponse = null;
        final String apptId = request.getAppointmentId();
        final String regSysId = request.getRegSysId();
        boolean skipClepPortalCall = false;
        // The persisted candidate is looked up by appointment id and registration system id. Only
        // a ClepQuickLaunchCandidate turns on the skip flag; a missing candidate leaves it off.
        STNCandidate cand = parent.getPersistableObject().findSTNCandidate(apptId, regSysId);
        if (cand != null && cand instanceof ClepQuickLaunchCandidate) {
            skipClepPortalCall = true; // skip portal call in case of quick launch
        }
        // The skip flag computed above replaces whatever the request carried, so quick-launch
        // candidates never reach the portal on cancel.
        if (!CacheProxyConfiguration.isServerLessClepPortalCall()) {
            ClepRequest ciRequest =
                    new ClepRequest(request.getProgAdmin(), request.getTicketNumber(), request.getLastName(),
                            request.getTestCenterCode(), request.isRoundTripTestInd(), skipClepPortalCall);
            ciRequest.setCandidateID(request.getClepCandidateID());
            ciResponse = (CancelResponse) parent.getLocalServerManager().getLSService().clepCancelTicket(ciRequest);
        } else {
            // Serverless cancel request. The institution code from the site info is sent as the DI
            // code, and the candidate id comes from the request.
            PortalRequest ciRequest =
                    new PortalRequest(2, request.getTicketNumber(), request.getLastName(),
                            request.getTestCenterCode(), request.isRoundTripTestInd(), skipClepPortalCall);
            ciRequest.setCandidateID(request.getClepCandidateID());
            ciRequest.setClepDICode(parent.getSiteInfoData().getInstitutionCode());

            // The appointment is removed in the CLEP portal unless it is a round trip or the CLEP policy was rejected
            ciRequest.setRemoveAppt(!request.isRoundTripTestInd() && !request.isRejectedClepPolicy());

            String token = CogAuthTokenManager.getInstance().getToken();
            if (token == null || token.length() <= 0) {
                LOG.info("doClepCancel() token is empty in #: " + request.getTicketNumber());
            }

            ciRequest.setCognitoToken(token);
            ciRequest.setRequestFromCP(true);
            // The client's answer is cast to PortalCancelResponse and turned into a
            // CancelResponse. It holds the error info on failure, or the returned links on
            // success.
            PortalCancelResponse resp = (PortalCancelResponse) serverLessClient.makePortalRequest(ciRequest);
            if (resp.isError()) {
                ciResponse = new CancelResponse(resp.getCompleteErrorInfo());
            } else {
                ciResponse = new CancelResponse(resp.getLinks());
            }
        }
        // Error path. The CPR carries the persisted candidate and goes to the back of the queue,
        // and a CLEP_PORTAL_CANCEL_ERROR alert names the appointment. If no candidate matches, the
        // dereference throws inside the try and only "Unable to submit CPR" is logged.
        if (ciResponse != null && ciResponse.isError()) {
            String errorMessage = "Cancelling CLEP ticket:" + request.getTicketNumber() + " has failed ";
            if (ciResponse.getCompleteErrorInfo() != null && ciResponse.getCompleteErrorInfo().getErrorCode() != null) {
                errorMessage += " Error Code:" + ciResponse.getCompleteErrorInfo().getErrorCode();
                // The user message is logged only when an error code is present.
                LOG.error("Error cancelling CLEP ticket: " + request.getTicketNumber() + "\n"
                        + ciResponse.getCompleteErrorInfo().getUserMessage());
            }
            final String appointmentId = request.getAppointmentId();
            try {
                LOG.info(errorMessage);
                final STNCandidate candidate =
                        parent.getPersistableObject().findSTNCandidate(appointmentId, request.getRegSysId());
                final CPRData cprData = new CPRData(CPRTypeConstants.OTHER, parent.getSitecode(), errorMessage, "",
                        candidate);
                final StationLogMessage statusMessage = new StationLogMessage(parent.getStationId(),
                        StationLogType.CPR_DATA, candidate.getProgramAdminKey(), parent.getSiteCode(),
                        cprData.toXML());
                statusMessage.setCandidate(candidate);
                LSMessageQueue.getInstance().postMessage(statusMessage);

                final AdminAlertQueueEntry queueEntry = new AdminAlertQueueEntry(AdminAlert.CLEP_PORTAL_CANCEL_ERROR,
                        candidate.getProgramAdminKey(), candidate.getApptNum(), candidate.getRegSysId());

                // The composed failure text is attached so the admin alert shows the ticket and
                // code.
                queueEntry.setText(errorMessage);
                AdminAlertMsg alertMsg = new AdminAlertMsg(queueEntry);

                parent.processAdminAlertMessage(alertMsg);
            } catch (Exception e) {
                LOG.error("Unable to submit CPR");
            }
        }

        // Remove the candidate from the roster in the Admin station

        STNCandidate candidate =
                parent.getPersistableObject().findSTNCandidate(request.getAppointmentId(), request.getRegSysId());
        // Runs after success and after failure alike. A ticket with no persisted candidate skips
        // the roster change.
        if (candidate != null) {
            DeleteSTNRoster deleteRoster =
                    new DeleteSTNRoster(candidate.getProgramAdminKey(), candidate, parent.getStationId());
            // A null CP finder counts as primary. A non-primary proxy sends the delete to the
            // primary as a CFMessage, stamped with this station as sender, and does not delete
            // locally.
            if (parent.getCPFinder() != null && !parent.getCPFinder().isPrimary()) {
                deleteRoster.setSenderStationId(parent.getStationId());
                parent.sendMessageToPrimary(new CFMessage(deleteRoster));
            } else {
                parent.deleteSTNRoster(deleteRoster);
            }
        }
        // The wrapped response may still be an error. Callers check isError themselves.
        GetClepCancelResponse response = new GetClepCancelResponse(ciResponse);

        LOG.info("Got a response. Returning a " + response.getClass().getName() + " type object");
        return response;
    }

    /**
     * Handle the CLEP consume at the instance of CP
     * 
     * @param ConsumeRequest
     * @return ConsumeResponse
     * @throws Exception
     */
    protected GetClepConsumeResponse doClepConsume(final GetClepConsume request) throws Exception
    {
        // Consumes a ticket and then marks the candidate as no longer checked in, whatever the
        // portal outcome was.
        LOG.info("doClepCosume() reached in IAS server with for ticket #: " + request.getTicketNumber());
        final String apptId = request.getAppointmentId();
        final String regSysId = request.getRegSysId();
        boolean skipClepPortalCall = false;
        ConsumeResponse ciResponse = null;
        // As in doClepCancel, only a persisted quick-launch candidate sets the skip flag.
        STNCandidate cand = parent.getPersistableObject().findSTNCandidate(apptId, regSysId);
        if (cand != null && cand instanceof ClepQuickLaunchCandidate) {
            skipClepPortalCall = true; // skip portal call in case of quick launch
        }
        if (!CacheProxyConfiguration.isServerLessClepPortalCall()) {
            ClepRequest ciRequest =
                    new ClepRequest(request.getProgAdmin(), request.getTicketNumber(), request.getLastName(),
                            request.getTestCenterCode(), request.isRoundTripTestInd(), skipClepPortalCall);
            ciRequest.setCandidateID(request.getClepCandidateID());
            ciResponse = (ConsumeResponse) parent.getLocalServerManager().getLSService().clepConsumeTicket(ciRequest);
        } else {
            // Serverless consume request. A successful portal answer carries nothing the proxy
            // needs, so success becomes an empty ConsumeResponse.
            PortalRequest ciRequest =
                    new PortalRequest(3, request.getTicketNumber(), request.getLastName(),
                            request.getTestCenterCode(), request.isRoundTripTestInd(), skipClepPortalCall);
            ciRequest.setClepDICode(parent.getSiteInfoData().getInstitutionCode());
            ciRequest.setCandidateID(request.getClepCandidateID());

            String token = CogAuthTokenManager.getInstance().getToken();
            if (token == null || token.length() <= 0) {
                LOG.info("doClepConsume() token is empty in #: " + request.getTicketNumber());
            }
            ciRequest.setCognitoToken(token);
            ciRequest.setRequestFromCP(true);
            PortalConsumeResponse resp = (PortalConsumeResponse) serverLessClient.makePortalRequest(ciRequest);
            if (resp.isError()) {
                ciResponse = new ConsumeResponse(resp.getCompleteErrorInfo());
            } else {
                ciResponse = new ConsumeResponse();
            }
        }
        // Error path. It works like the cancel path, but the CPR goes to the front of the queue
        // and the alert type is CLEP_PORTAL_CONSUME_ERROR. A missing candidate again ends in the
        // "Unable to submit CPR" log.
        if (ciResponse != null && ciResponse.isError()) {
            String errorMessage = "Consuming CLEP ticket:" + request.getTicketNumber() + " has failed.";
            if (ciResponse.getCompleteErrorInfo() != null && ciResponse.getCompleteErrorInfo().getErrorCode() != null) {
                errorMessage += " Error Code:" + ciResponse.getCompleteErrorInfo().getErrorCode();
                LOG.error("Error consuming CLEP ticket [{}]\n{}", request.getTicketNumber(),
                        ciResponse.getCompleteErrorInfo().getUserMessage());
            }
            final String appointmentId = request.getAppointmentId();
            try {
                LOG.info(errorMessage);
                final STNCandidate candidate =
                        parent.getPersistableObject().findSTNCandidate(appointmentId, request.getRegSysId());
                final CPRData cprData = new CPRData(CPRTypeConstants.OTHER, parent.getSitecode(), errorMessage, "",
                        candidate);
                final StationLogMessage statusMessage = new StationLogMessage(parent.getStationId(),
                        StationLogType.CPR_DATA, candidate.getProgramAdminKey(), parent.getSiteCode(),
                        cprData.toXML());
                statusMessage.setCandidate(candidate);
                LSMessageQueue.getInstance().postMessageToFront(statusMessage);

                final AdminAlertQueueEntry queueEntry = new AdminAlertQueueEntry(AdminAlert.CLEP_PORTAL_CONSUME_ERROR,
                        candidate.getProgramAdminKey(), candidate.getApptNum(), candidate.getRegSysId());
                queueEntry.setText(errorMessage);
                AdminAlertMsg alertMsg = new AdminAlertMsg(queueEntry);

                parent.processAdminAlertMessage(alertMsg);
            } catch (Exception e) {
                LOG.error("Unable to submit CPR");
            }

        }

        // Clearing the checked-in flag means later cleanup in cleanupCheckinUnfinishedCandidates
        // and clepCandidateCleanup no longer cancels this ticket remotely. Any failure here is
        // logged, and the response is still returned.
        try {
            STNCandidate candidate =
                    parent.getPersistableObject().findSTNCandidate(request.getAppointmentId(), request.getRegSysId());
            if (candidate != null) {
                candidate.setClepCheckedInState(false);
                UpdateSTNRoster updateRoster =
                        new UpdateSTNRoster(candidate.getProgramAdminKey(), candidate, parent.getStationId());
                // Non-primary proxies forward the update to the primary. A primary, or a proxy
                // with no finder, applies it locally.
                if (parent.getCPFinder() != null && !parent.getCPFinder().isPrimary()) {
                    updateRoster.setSenderStationId(parent.getStationId());
                    parent.sendMessageToPrimary(new CFMessage(updateRoster));
                } else {
                    // A second UpdateSTNRoster with the same arguments is built for the local
                    // update, and no sender id is set on it.
                    parent.updateSTNRoster(
                            new UpdateSTNRoster(candidate.getProgramAdminKey(), candidate, parent.getStationId()));
                }
            }
        } catch (Exception e) {
            LOG.error("Unable to update the checked state of the candidate:" + request.getAppointmentId());
        }
        GetClepConsumeResponse response = new GetClepConsumeResponse(ciResponse);
        // The consume response wraps ciResponse whether or not it holds an error.
        LOG.info("Got a response. Returning a '{} type object", response.getClass().getName());
        return response;
    }

    /**
     * When an candidate is checked in, this candidate will be persisted in the CLEP ROSTER. Used for the error handling
     * 
     * @param candidate
     */
    protected void writeClepRosterCandidate(final STNCandidate candidate)
    {
        // Every failure is caught and logged as a warning, so callers never see an exception from
        // this write.
        try {

            // Quick-launch candidates are never written to disk. A null candidate passes this
            // check and fails at getApptNum, and that failure ends in the warning log.
            if (candidate != null && candidate instanceof ClepQuickLaunchCandidate) {
                return;
            }

            // The folder is not created here. cleanupClepRosterFolder creates it when it is
            // missing.
            File clepDir = new File(ServerProperties.getTestLaunchDataRootDirectory() + CLEP_ROSTER_LOCATION);

            String apptId = candidate.getApptNum();
            // The key comes from the appointment id. getDecryptedRosterEntry derives the same key
            // from the file name, so the name must stay apptId + ".dat".
            SecretKey secretKey = ServerUtility.generateSecretKey(apptId);

            // One file per appointment: appointment "A7" is stored as "A7.dat". Any earlier file
            // is deleted before the rewrite.
            File rosterFile = new File(clepDir, apptId + ".dat");
            if (rosterFile.exists()) {
                rosterFile.delete();
            }

            // Stamped before serialization. This timestamp drives age pruning in
            // cleanupClepRosterFolder and the date window in retrieveClepRosterList.
            candidate.setStatusUpdateTimestamp(new Date());

            ServerUtility.writeXMLFile(rosterFile, candidate.convertToXML(), secretKey, false);
        } catch (Exception e) {
            LOG.warn(e.toString());
        }
    }

    /**
     * Replays every stored roster file to the primary as a ClepRosterCandidateMsg holding the
     * decrypted candidate XML. A missing folder sends nothing. The first failure is logged and
     * rethrown, so later files are not sent.
     */
    protected void sendClepRosterToPrimary() throws Exception
    {
        File clepDir = new File(ServerProperties.getTestLaunchDataRootDirectory() + CLEP_ROSTER_LOCATION);
        // listFiles returns null when the folder is missing or is not a directory, and the method
        // then returns quietly.
        if (clepDir.listFiles() == null) {
            return;
        }
        try {
            for (File file : clepDir.listFiles()) {
                // The file is decrypted with the same two-step key logic the roster queries use.
                String xml = getDecryptedRosterEntry(file);
                ClepRosterCandidateMsg clepRosterCandidateMsg = new ClepRosterCandidateMsg(xml);
                clepRosterCandidateMsg.setSenderStationId(parent.getStationId());
                parent.sendMessageToPrimary(new CFMessage(clepRosterCandidateMsg));
            }
        } catch (final Exception ex) {
            LOG.error("sendClepRosterToPrimary() error:\n", ex);
            throw ex;
        }
    }

    /**
     * Retrieve the roster from the cached files under the CLEP roster folder
     * 
     * @param inst
     * @return
     * @throws Exception
     */
    protected GetClepRosterResponse<STNCandidate> getClepRoster(GetClepRoster inst) throws Exception
    {
        // Stale files are pruned first, which also creates the folder if it is missing.
        // retrieveClepRosterList prunes again before reading.
        cleanupClepRosterFolder();

        File clepDir = new File(ServerProperties.getTestLaunchDataRootDirectory() + CLEP_ROSTER_LOCATION);
        // Null is returned only when the folder could not be created by the cleanup above.
        if (!clepDir.exists()) {
            return null;
        }

        // Both dates become epoch milliseconds for the inclusive window check in
        // retrieveClepRosterList. Neither date may be null.
        long startDate = inst.getStartDate().getTime();
        long endDate = inst.getEndDate().getTime();
        boolean isComplete = inst.isComplete();
        boolean isScoreAvailable = inst.isScoreAvailable();

        ArrayList<STNCandidate> clepRoster = retrieveClepRosterList(startDate, endDate, isComplete, isScoreAvailable);

        // The list excludes quick-launch candidates and anything outside the window or failing the
        // completion and score filters.
        return new GetClepRosterResponse<STNCandidate>(clepRoster);

    }

    /**
     * Retrieve the roster based on the timeout to determine if the CLEP roundtrip flag should be on or off
     * 
     * @param inst
     * @return
     * @throws Exception
     */
    protected GetRoundTripFlagResponse getRoundTripFlag(final GetRoundTripFlag inst) throws Exception
    {
        // The default is replaced at once by the configured value. Only a configured value of zero
        // or less brings the 36 hours back.
        int roundTripTimeout = 36; // 36 hours
        roundTripTimeout = CacheProxyConfiguration.getClepRoundTripTimeout();

        LOG.info("CLEP round trip timeout specified in the config:'{}'", roundTripTimeout);

        if (roundTripTimeout <= 0) {
            roundTripTimeout = 36;
        }

        // Calculate the start/end date based on timeout hours
        long endtime = System.currentTimeMillis();
        // Hours become milliseconds: with the default of 36 the window starts 36 × 3,600,000 =
        // 129,600,000 ms before now.
        long starttime = endtime - roundTripTimeout * 60 * 60 * 1000L;

        // Only finished candidates whose status timestamp falls in the window count; scores are
        // not required.
        ArrayList<STNCandidate> list = retrieveClepRosterList(starttime, endtime, true, false);
        // Any finished candidate in the window turns the flag off. An empty or null list turns it
        // on. The timeout in use is returned either way.
        if (list != null && list.size() > 0) {
            return new GetRoundTripFlagResponse(false,roundTripTimeout);
        }

        return new GetRoundTripFlagResponse(true,roundTripTimeout);

    }

    /**
     * Clean up the CLEP unfinished candidates at the start of CP or at the end of day. On start-up, the candidates of
     * the current program admins that are not checked in are cleaned up. For program admins of an earlier day, the
     * candidates that are not in progress or on break are cancelled in the CLEP portal when checked in, and removed
     * from the roster; then the program admin date is reset and the admin stations are told to clean up their alerts.
     * 
     * @param startup , a boolean variable indicating whether it is the start-up call
     */
    protected void clepCandidateCleanup(boolean startup)
    {
        // The end-of-day run first raises a CLEP_END_OF_DAY_CLEAN_UP alert with no program admin
        // key. The start-up run skips the alert.
        if (!startup) {
            final AdminAlertQueueEntry queueEntry = new AdminAlertQueueEntry(
                    AdminAlert.CLEP_END_OF_DAY_CLEAN_UP, null, null, null);
            AdminAlertMsg alertMsg = new AdminAlertMsg(queueEntry);

            parent.processAdminAlertMessage(alertMsg);
        }

        // One try covers the whole loop, so an exception for one program admin stops the cleanup
        // of the rest. It is logged and not rethrown.
        try {
            // Cleanup based on the date of the program admin
            LOG.info("Starting CLEP roster cleanup...");

            ArrayList<ProgramAdmin> list = parent.getPersistableObject().getProgramAdmin();

            for (ProgramAdmin admin : list) {
                ProgramAdminKey key = admin.getProgramAdminKey();

                // The admin date and the current time are compared only by their day-of-month
                // field. Equal day numbers count as the same day.
                Date date1 = admin.getAdminDate();
                Calendar calendar1 = Calendar.getInstance();
                calendar1.setTime(date1);
                Date date2 = new Date();
                Calendar calendar2 = Calendar.getInstance();
                calendar2.setTime(date2);

                LOG.info("DATE 1:" + date1);
                LOG.info("DATE 2:" + date2);

                LOG.info("DATE 1:" + calendar1.get(Calendar.DAY_OF_MONTH));
                LOG.info("DATE 2:" + calendar2.get(Calendar.DAY_OF_MONTH));

                if (calendar1.get(Calendar.DAY_OF_MONTH) != calendar2.get(Calendar.DAY_OF_MONTH)) {
                    // Earlier-day branch. Even with no roster, it still resets the program admin
                    // date and notifies the admin stations below.
                    STNRoster roster = parent.getPersistableObject().getSTNRoster(key);
                    if (roster != null) {
                        ArrayList<STNCandidate> candList = roster.getCandidates();

                        if (candList != null) {
                            LOG.info("Candidate List:" + candList.size());
                        }
                        // Candidates in progress or on break are kept off the list. All others,
                        // including finished ones and those with no status, are cleaned.
                        ArrayList<STNCandidate> filteredList = filterCandidatesTobeCleaned(candList);

                        if (filteredList != null) {
                            LOG.info("filtered candidate List to be cleaned :" + filteredList.size());
                        }
                        // Only candidates still checked in at the portal are cancelled remotely. A
                        // failed cancel is logged and the loop continues. doClepCancel may itself
                        // delete the candidate from the roster or forward that delete.
                        for (STNCandidate cand : filteredList) {
                            LOG.info("cand.isClepCheckedInState():" + cand.isClepCheckedInState());

                            // First cancel the candidate remotely
                            if (cand.isClepCheckedInState()) {
                                try {
                                    LOG.info(
                                            "clepCandidateCleanup(): tokenId:'{}' candidateId:'{}' lastName:'{}' roundtrip:'{}",
                                            cand.getClepTokenId(),
                                            cand.getStnCandidateId(),
                                            cand.getLastName(),
                                            cand.getRoundTrip());
                                    GetClepCancel request =
                                            new GetClepCancel(admin, cand.getClepTokenId(), cand.getLastName(),
                                                    cand.getStnCandidateId(), cand.getApptNum(), cand.getRegSysId(),
                                                    parent.getSiteCode(), cand.getRoundTrip());
                                    doClepCancel(request);

                                } catch (Exception e) {
                                    LOG.error("Error cancelling clep ticket {}\n", cand.getClepTokenId(), e);
                                }
                            }
                        }
                        // Delete the roster
                        if (!filteredList.isEmpty()) {
                            // Need to check if the roster exists in the admin station copy
                            ArrayList<STNCandidate> toBeDeletedList = new ArrayList<STNCandidate>();
                            // Candidates are looked up again because doClepCancel may already have
                            // removed them. Only those still persisted go into the single bulk
                            // delete.
                            for (STNCandidate cand : filteredList) {
                                if (parent.getPersistableObject()
                                        .findSTNCandidate(cand.getApptNum(), cand.getRegSysId()) != null) {
                                    toBeDeletedList.add(cand);
                                }
                            }
                            DeleteSTNRoster dl = new DeleteSTNRoster(key, toBeDeletedList, parent.getStationId());
                            // The bulk delete is applied locally and is not forwarded to a
                            // primary.
                            parent.deleteSTNRoster(dl);
                        }
                    }
                    // Reset the program date
                    parent.getPersistableObject().resetProgramAdminDate(admin.getProgramAdminKey());

                    // Notify the admin stations to cleanup their alert list

                    List<StationStatusData> adminStationList = parent.getStationStatus().getStations(
                            admin.getProgramAdminKey(), StationType.ADMIN_STATION);
                    // One message object is reused, with the target station replaced for each
                    // admin station of this program admin. A send failure to one station is logged
                    // and the others are still tried.
                    CleanupAdminAlerts response = new CleanupAdminAlerts(admin.getProgramAdminKey());
                    for (StationStatusData data : adminStationList) {
                        LOG.info("clepCandidateCleanup(): Sending CleanupAdminAlerts to '{}'",
                                data.getStationId().getName());
                        response.setTargetStationId(data.getStationId());
                        response.setSenderStationId(parent.getStationId());
                        try {
                            parent.getAsynchMessageHandler().sendMessage(response);
                        } catch (IASCFException e) {
                            LOG.error("clepCandidateCleanup(): Unable to post CleanupAdminAlerts to '{}'",
                                    data.getStationId(), e);
                        }
                    }
                } else if (startup) {
                    // Same day: on start-up, clean up the candidates that have not been checked in
                    STNRoster roster = parent.getPersistableObject().getSTNRoster(key);
                    // Same-day branch, at start-up only: candidates still NOT_CHECKED_IN are
                    // cancelled if checked in at the portal and then removed. A same-day,
                    // non-start-up run does nothing for that admin.
                    if (roster != null && roster.getCandidates() != null) {
                        ArrayList<STNCandidate> toBeDeleted = new ArrayList<STNCandidate>();
                        for (STNCandidate cand : roster.getCandidates()) {
                            if (cand.getStatus().equals(STNCandidateStatus.NOT_CHECKED_IN)) {
                                toBeDeleted.add(cand);
                            }
                        }
                        cleanupCheckinUnfinishedCandidates(toBeDeleted);
                    }
                }
            }
            LOG.info("Finished cleaning up CLEP roster cleanup.");

        } catch (Exception e) {
            LOG.error("Error during clepCandidateCleanup():\n", e);
        }

    }

    /**
     * Gets a quick-launch candidate by running an ordinary check-in with a fixed ticket number and
     * last name, the round-trip flag set and portal calls skipped. Because the check-in is round
     * trip, a missing package never triggers a cancel. An error gives a response with a null
     * candidate and the portal's user message.
     */
    protected GetClepQuickLaunchCandidateResponse getClepQuickLaunchCandidate(final GetClepQuickLaunchCandidate request)
            throws Exception
    {
        GetClepCheckin req = new GetClepCheckin(request.getProgAdmin(), "00000000", "QuickLaunch", request.getTestCenterCode(),
                true, request.isUnify());
        // The skip flag travels into the ClepRequest or, in serverless mode, into
        // PortalRequest.setSkipClepPortalCall.
        req.setSkipPortalCall(true);

        GetClepCheckinResponse resp = doClepCheckin(req);
        if (resp.getResponse() != null && resp.getResponse().isError()) {
            String errorMessage = "Getting the quick launch candidate info for CLEP failed.";
            LOG.info(errorMessage);
            GetClepQuickLaunchCandidateResponse qlaunchResponse = new GetClepQuickLaunchCandidateResponse(null);
            // Only the user message is passed on. The error code is logged by doClepCheckin's CPR
            // but not returned here.
            qlaunchResponse.setError(resp.getResponse().getCompleteErrorInfo().getUserMessage());
            return qlaunchResponse;
        }
        GetClepQuickLaunchCandidateResponse response = new GetClepQuickLaunchCandidateResponse(resp.getResponse()
                .getCandidate());
        LOG.info("Got a response. Returning a '{}' type object", response.getClass().getName());
        LOG.info("Returning CLEP quick launch candidate:" + resp.getResponse().getCandidate().toString());

        return response;
    }

    /**
     * Cleanup the unfinished clep candidate so those candidate won't show up in the row.
     */
    protected void doClepCheckinCleanupForAdminStation(final String stationId)
    {
        // Gathers, from every roster, the candidates whose data source equals the given station id
        // and whose status is NOT_CHECKED_IN. Null data sources and statuses are skipped, not
        // matched.
        ArrayList<STNCandidate> toBeDeleted = new ArrayList<STNCandidate>();
        for (STNRoster roster : parent.getPersistableObject().getRosterList().values()) {
            for (STNCandidate cand : roster.getCandidates()) {
                if (cand.getCandidateDataSource() != null && cand.getCandidateDataSource().equals(stationId)
                        && cand.getStatus() != null && cand.getStatus().equals(STNCandidateStatus.NOT_CHECKED_IN)) {
                    toBeDeleted.add(cand);
                }
            }
        }
        LOG.info("Cleanup Unfinished Checked-in candidates:" + toBeDeleted.size());
        // Those candidates are cancelled at the portal if checked in there, then removed from the
        // roster.
        cleanupCheckinUnfinishedCandidates(toBeDeleted);
    }

    /**
     * Remove the roster files whose status update is older than the configured number of days. Files that cannot be
     * decrypted are moved to a backup folder. Creates the roster folder if it does not exist.
     * 
     * @throws Exception
     */
    protected void cleanupClepRosterFolder() throws Exception
    {
        File clepDir = new File(ServerProperties.getTestLaunchDataRootDirectory() + CLEP_ROSTER_LOCATION);

        // A missing folder is created and the method returns, because a new folder has nothing to
        // prune.
        if (!clepDir.exists()) {
            boolean created = clepDir.mkdirs();
            LOG.info("CLEP roster folder created = :" + created);
            return;
        }
        try {
            for (File file : clepDir.listFiles()) {
                LOG.info("Attempting to parse file:{}", file.getName());
                String candidateXml = null;
                try {
                    // A file that cannot be decrypted is copied to a sibling ClepRoster_backup
                    // folder and then deleted. If the copy fails, the original stays and the error
                    // is logged. The loop then moves to the next file.
                    candidateXml = getDecryptedRosterEntry(file);
                } catch (Exception e) {
                    LOG.error("Unable to parse the file:" + file.getName(), e);
                    try {
                        String backupClepDir = ServerProperties.getTestLaunchDataRootDirectory()
                                + "/../ClepRoster_backup";
                        // The backup keeps the original file name. An existing backup with that
                        // name is overwritten by the copy.
                        File newFile = new File(backupClepDir + File.separator + file.getName());
                        LOG.error("Moving the file to the backup location:{}", backupClepDir);
                        File backupFolder = new File(backupClepDir);
                        if (!backupFolder.exists()) {
                            boolean folderCreated = backupFolder.mkdirs();
                            LOG.info("CLEP back roster folder created = :" + folderCreated);
                        }
                        copyFileUsingFileStreams(file, newFile);
                        file.delete();
                    } catch (Exception ignore) {
                        LOG.error("Unable to move the file:" + file.getName() + " to the backupFolder", ignore);
                    }
                    continue;
                }
                STNCandidateSaxParser parser = new STNCandidateSaxParser();
                STNCandidate c = parser.parse(candidateXml);

                // Cutoff is now minus the configured number of days. With 30 days, a file stamped
                // 31 days ago is deleted and one stamped 29 days ago is kept. With 0, any file
                // stamped before now is deleted.
                Calendar calendar = Calendar.getInstance();
                int daysback = CacheProxyConfiguration.getCLEProsterCleanUpDays();
                calendar.add(Calendar.DAY_OF_MONTH, -daysback);

                if (c.getStatusUpdateTimestamp().getTime() < calendar.getTimeInMillis()) {
                    file.delete();
                    LOG.info("clean up CLEP roster file: " + file.getName());
                }
            }
        } catch (Exception ex) {
            LOG.error("cleanupClepRosterFolder() error:\n", ex);
        }
    }

    /**
     * Check out the checked-in but invalid candidates so that the tickets are no longer valid on the CLEP portal
     * 
     * @param toBeDeleted
     */
    private void cleanupCheckinUnfinishedCandidates(final ArrayList<STNCandidate> toBeDeleted)
    {
        // A null or empty list is a no-op.
        if (toBeDeleted == null || toBeDeleted.isEmpty()) {
            return;
        }
        for (STNCandidate cand : toBeDeleted) {
            ProgramAdminKey key = cand.getProgramAdminKey();
            // The program admin is looked up from the candidate's own key and passed into the
            // cancel request as found.
            ProgramAdmin admin = parent.getPersistableObject().getProgramAdmin(key);
            // Only portal-checked-in candidates are cancelled remotely. Failures are logged and
            // the local delete still follows.
            if (cand.isClepCheckedInState()) {
                try {
                    LOG.info("{}tokenId:'{}' candidateId:'{}' lastName:'{}'roundtrip:'{}",
                            "cleanupCheckinUnfinishedCandidates():",
                            cand.getClepTokenId(),
                            cand.getStnCandidateId(),
                            cand.getLastName(),
                            cand.getRoundTrip());
                    GetClepCancel request =
                            new GetClepCancel(admin, cand.getClepTokenId(), cand.getLastName(), cand
                                    .getStnCandidateId(), cand.getApptNum(), cand.getRegSysId(), parent.getSiteCode(),
                                    cand.getRoundTrip());
                    doClepCancel(request);
                } catch (Exception e) {
                    LOG.error("Error cancelling CLEP ticket {}\n", cand.getClepTokenId(), e);
                }
            }
            LOG.info("Deleting CLEP candidate '{}' from the roster", cand.getClepTokenId());
            // The local delete always runs, even when doClepCancel already removed or forwarded
            // the candidate.
            DeleteSTNRoster deleteRoster =
                    new DeleteSTNRoster(cand.getProgramAdminKey(), cand, parent.getStationId());
            parent.deleteSTNRoster(deleteRoster);
        }
    }

    /**
     * Retrieve the candidate list at the specified stations during the period
     * 
     * @param startDate start date of the non-terminated candidate
     * @param endDate end date of the non-terminated candidate
     * @param isComplete if the candidate finishes the test
     * @param isScoreAvailable if the candidate has the scores
     * @return the candidate list
     * @throws Exception
     */
    private ArrayList<STNCandidate> retrieveClepRosterList(long startDate, long endDate, boolean isComplete,
            boolean isScoreAvailable) throws Exception
    {
        // Pruning first means files past the retention period, and files that cannot be decrypted,
        // are gone before filtering.
        cleanupClepRosterFolder();

        File clepDir = new File(ServerProperties.getTestLaunchDataRootDirectory() + CLEP_ROSTER_LOCATION);

        if (!clepDir.exists()) {
            return null;
        }

        ArrayList<STNCandidate> clepRoster = new ArrayList<STNCandidate>();
        try {

            // A file that fails to decrypt here is skipped. Failures while parsing or filtering go
            // to the outer catch and abort the whole query.
            for (File file : clepDir.listFiles()) {
                String candidateXml = null;
                try {
                    candidateXml = getDecryptedRosterEntry(file);
                } catch (Exception e) {
                    LOG.error("Could not decrypt the file:" + file.getName(), e);
                    continue;
                }
                STNCandidateSaxParser parser = new STNCandidateSaxParser();
                STNCandidate stnCandidate = parser.parse(candidateXml);

                // Quick launch candidates are not part of the roster
                if (stnCandidate != null
                        && stnCandidate instanceof ClepQuickLaunchCandidate) {
                    continue;
                }

                // A candidate with no status timestamp bypasses the date window and is still
                // subject to the other filters. The bounds are inclusive, so a timestamp equal to
                // startDate or endDate is kept.
                if (stnCandidate.getStatusUpdateTimestamp() != null) {
                    // Consider the timestamp boundary
                    if (stnCandidate.getStatusUpdateTimestamp().getTime() < startDate
                            || stnCandidate.getStatusUpdateTimestamp().getTime() > endDate) {
                        continue;
                    }
                }

                // Consider the isComplete boundary
                if (isComplete && !stnCandidate.getStatus().equals(STNCandidateStatus.FINISHED)) {
                    continue;
                }

                // Consider the isScoreAvailable boundary
                if (isScoreAvailable
                        && (!stnCandidate.getStatus().equals(STNCandidateStatus.FINISHED) || !stnCandidate
                                .isScoreAvailable())) {
                    continue;
                }

                clepRoster.add(stnCandidate);
            }

            return clepRoster;
        } catch (final Exception ex) {
            LOG.error("retrieveClepRosterList() error:\n", ex);
            // The error is logged here and rethrown to the caller.
            throw ex;
        }
    }

    /**
     * Check if an daily automated CLEP clean-up is needed. 1. If any candidates are in "In Progress" or "Break" state,
     * then no clean-up 2. If any candidates are in "Checked-In" state, they should be expired and removed from the
     * grid. 3. If all candidates are in "Finished" state or no candidate list, then clean-up and reset the program
     * admin date
     * 
     * @param candidates , the affected candidate list
     * @return the filtered candidate list that needs to be cleaned
     */
    private ArrayList<STNCandidate> filterCandidatesTobeCleaned(final ArrayList<STNCandidate> candidates)
    {
        // Builds a new list holding every candidate except those IN_PROGRESS or on BREAK. A
        // candidate with a null status is kept. The input list is left unchanged.
        ArrayList<STNCandidate> filteredList = new ArrayList<STNCandidate>();
        for (STNCandidate candidate : candidates) {
            LOG.info("ApptID:" + candidate.getApptNum() + ";" + candidate.getStatus());
            if (candidate.getStatus() != null
                    && (candidate.getStatus().equals(STNCandidateStatus.IN_PROGRESS) || candidate.getStatus().equals(
                            STNCandidateStatus.BREAK))) {
                continue;
            }
            filteredList.add(candidate);
        }
        return filteredList;
    }

    /**
     * Decrypt a roster file, keyed by the appointment id in its name. Falls back to the multi-algorithm decryption
     * when the default key fails.
     * 
     * @param file the roster file
     * @return the candidate XML
     * @throws Exception
     */
    private String getDecryptedRosterEntry(File file) throws Exception
    {

        // The raw bytes are kept for the fallback decryption. The first attempt reads the file
        // again through ServerUtility.readXMLFile.
        FileInputStream fis = new FileInputStream(file);
        byte[] data = new byte[(int) file.length()];
        fis.read(data);
        fis.close();

        // The appointment id is the file name with ".dat" removed, so "A7.dat" gives "A7". This
        // mirrors the naming in writeClepRosterCandidate.
        String appointmentID = file.getName().replace(".dat", "");
        String xmlObject;

        try {
            // First attempt: the same appointment-derived key that writeClepRosterCandidate uses.
            SecretKey secretKey = ServerUtility.generateSecretKey(appointmentID);
            xmlObject = ServerUtility.readXMLFile(file, secretKey).toString();
        } catch (Exception e) {
            // Fallback: a password is built from the pattern and the appointment id, several
            // candidate keys are derived from it, and the decrypted bytes are parsed as XML. A
            // failure here goes to the caller, which backs the file up in cleanupClepRosterFolder
            // or skips it in retrieveClepRosterList.
            String password = String.format(ENCRYPT_DECRYPT_FORMAT, appointmentID, appointmentID);
            SecretKey[] keys = DecryptionHelperMultiAlgorithm.generateSecretKeys(password);
            xmlObject = ServerUtility.fromXML(new String(DecryptionHelperMultiAlgorithm.decrypt(data, keys))).toString();
        }

        return xmlObject;
    }

    /**
     * Start-up entry point. It initializes the platform, redirects the cache proxy log and a
     * second appender to their own files, and applies environment settings carried in the
     * arguments. It then creates the mode 5 proxy, sets its site code from configuration and
     * starts it.
     */
    public static void main(String[] args) throws Throwable
    {
        Platform.init();

        IbtLogUtil.overrideAppLogDirectoryAndFileName(IbtLogUtil.IbtApplicationId.CACHEPROXY, "cacheproxy.log");
        IbtLogUtil.overrideAppLogDirectoryAndFileNameForAppender(IbtLogUtil.IbtApplicationId.CACHEPROXY,
                "ESKM_FILE_APPENDER", "oasys.slog");

        // The returned array replaces args, so later code sees the arguments that remain after the
        // environment settings are applied.
        args = JnlpUtil.setEnvFromArgs(args);

        try {
            // The mode 5 cache proxy is created here (with its CLEP helper, this class); asking
            // for an instance that does not exist yet would fail.
            CacheProxyMode5 cp = CacheProxyMode5.createInstance();
            // The site code must be set before startup, which runs next.
            cp.setSitecode(CacheProxyConfiguration.getProperty("ibt.cplaunch.param.sitecode"));
            cp.startup();
        } catch (Throwable startupException) {
            try {
                // A start-up failure is logged, or printed to standard error if logging itself
                // fails. It is then rethrown, so the process still sees the original error.
                LOG.info("Failure during local server startup:\n", startupException);
            } catch (Throwable logException) {
                startupException.printStackTrace();
            }
            throw startupException;
        }
    }

    /**
     * Byte-for-byte copy in 1024-byte chunks, used to back up roster files that cannot be
     * decrypted. Both streams are closed in the finally block.
     */
    private static void copyFileUsingFileStreams(File source, File dest)
            throws IOException
    {
        InputStream input = null;
        OutputStream output = null;
        try {
            input = new FileInputStream(source);
            output = new FileOutputStream(dest);
            byte[] buf = new byte[1024];
            int bytesRead;
            // The loop ends when read returns zero or -1. Each write copies only the bytes
            // actually read.
            while ((bytesRead = input.read(buf)) > 0) {
                output.write(buf, 0, bytesRead);
            }
        } finally {
            input.close();
            output.close();
        }
    }
    
	/**
	 * Serverless check-in. It asks the portal about the ticket, maps the returned exam code to a
	 * cached package by friendly name, and builds the candidate with its registration data. An
	 * unmapped exam code gives the no-package error, after cancelling the ticket at the portal
	 * unless it is a round trip.
	 */
	public  CheckinResponse makeCheckinPortalCall(GetClepCheckin request, String token) throws Exception
	{
		
		// The five-argument constructor is used, so the skip flag is set separately below from the
		// request.
		PortalRequest req = new PortalRequest(1, request.getTicketNumber(),
							  request.getLastName(), request.getTestCenterCode(), request.isRoundTripTestInd());
		
		req.setClepDICode( parent.getSiteInfoData().getInstitutionCode());
		req.setSkipClepPortalCall(request.isSkipPortalCall());
		req.setCognitoToken(token);
		req.setRequestFromCP(true);
					
		PortalCheckinResponse portalResp = (PortalCheckinResponse) serverLessClient.makePortalRequest(req);

		// A portal error is passed back as-is. No package lookup or cancel happens.
		if (portalResp.isError())
		{
			return new CheckinResponse(portalResp.getCompleteErrorInfo());
		}
					
		String examCode = portalResp.getExamCode();
									
		// The lookup key is the exam code with a "CLI:" prefix. An exam code of "BIO" gives
		// "CLI:BIO", or "CLI:BIOUNF" for a round-trip unify request.
		String lookupCode = "CLI:" + examCode;
									
		String pkgId = null;
					
		// Unify packages are looked up with a trailing "UNF" on the friendly name
		String unifySuffix = "UNF";

		// The suffix is added only when the request is both round trip and unify. A unify request
		// that is not a round trip looks up the plain name.
		if (request.isRoundTripTestInd() && request.isUnify())
		{
			lookupCode = lookupCode + unifySuffix;
		}

		// The first cached package whose friendly name matches exactly supplies the id. With a
		// null cache list, pkgId stays null and the error path runs.
		HashMap<String, PackageDataCP> pkgMap = parent.getCacheList();
		if (pkgMap != null)
		{
			for (PackageDataCP map : pkgMap.values())
			{
				String friendlyName = map.getFriendlyName();
				if (friendlyName != null && friendlyName.equals(lookupCode))
				{
					pkgId = map.getId();
					break;
				}
			}
		}

		if (pkgId == null)
		{

			LOG.error("No package mapping exists for '{}'", portalResp.getExamCode());

			// Only non-round-trip tickets are cancelled. The cancel uses the candidate id from the
			// portal answer, and its own response is ignored.
			if (! req.isRoundTripTestInd())
			{
				// Package not found. Cancel this ClepPortalCall

				PortalRequest ciRequest = new PortalRequest(2, request.getTicketNumber(),
						  request.getLastName(), request.getTestCenterCode(), request.isRoundTripTestInd());
				ciRequest.setCandidateID(portalResp.getCandidateId());
				ciRequest.setClepDICode( parent.getSiteInfoData().getInstitutionCode());

				String tokenCancel = CogAuthTokenManager.getInstance().getToken();
				if (tokenCancel == null || tokenCancel.length() <= 0) {
					LOG.info("doClepCancel() tokenCancel is empty in #: " + request.getTicketNumber());
				}
					
				ciRequest.setCognitoToken(tokenCancel);
				ciRequest.setRequestFromCP(true);
							
				serverLessClient.makePortalRequest(ciRequest); 
			}
							
			// Unlike doClepCheckin, the message names the portal exam code, not a package code.
			String errorMsg = String.format(CacheProxyMode5Clep.CLEP_NO_PKG_AVAILABLE_USER_MSG, portalResp.getExamCode());					
			CompleteErrorInfo errorInfo = new CompleteErrorInfo(CacheProxyMode5Clep.CLEP_NO_PKG_AVAILABLE_ERROR, 
																errorMsg,
																CacheProxyMode5Clep.CLEP_NO_PKG_AVAILABLE_MORE_MSG,
																"");
								
			return new CheckinResponse(errorInfo);
		}

		// The registration data is built from the portal answer, and the package id found above is
		// stored in it. doClepCheckin reads this code back from the candidate and still requires
		// the parent to report it loaded.
		RegData regdata = CLEPDataUtility.getRegData(portalResp, parent.getSiteInfoData(), request.isSkipPortalCall());
		regdata.setTestPackageCode(pkgId);
					
		ClepExtraRegData extraRegData = CLEPDataUtility.getClepExtraRegData(portalResp, parent.getSiteInfoData());

		// The candidate carries both the registration data and the extra CLEP data as XML.
		// doClepCheckin parses the registration XML.
		STNCandidate cand = CLEPDataUtility.getSTNCandidate(request.getProgAdmin(), portalResp, request.isSkipPortalCall());
		cand.setRegDataXML(ServerUtility.toXML(regdata));
		cand.setExtraRegDataXML(ServerUtility.toXML(extraRegData));

		return new CheckinResponse(cand);

	}
	
	/**
	 * Serializes an object with a Jackson 1 mapper that reads fields of any visibility and ignores
	 * getters and is-getters. On failure it prints the stack trace and returns an empty string.
	 */
	public static String convertToJSON(Object obj){
		ObjectMapper mapper = new ObjectMapper().setVisibility(JsonMethod.FIELD,JsonAutoDetect.Visibility.ANY)
							.setVisibility(JsonMethod.GETTER,JsonAutoDetect.Visibility.NONE)
							.setVisibility(JsonMethod.IS_GETTER,JsonAutoDetect.Visibility.NONE);
		
		
		String strJSONRequest = "";
		try {
			strJSONRequest = mapper.writeValueAsString(obj);
		} catch (Exception e) {
			e.printStackTrace();
		}
        
        return strJSONRequest;
	}

	
}
