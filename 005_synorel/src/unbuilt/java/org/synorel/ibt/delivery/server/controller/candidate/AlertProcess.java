/*
 * Handles the admin and status alerts a candidate session raises. Each alert is first written to
 * the parent's event log when the parent asks for XML results. It is then forwarded only when the
 * matching notifier data was built in the constructor and, for a CandidateManagerProcess parent,
 * the session is a real test session. Forwarding either posts an event to the local-server message
 * queue (container type 3) or sends through a PrometricNotifier (container type 1). Status alerts
 * flagged as CBSR also report status 20 with a substatus of "name:componentId". sendStatusMsg does
 * nothing here because every alert is handled as it arrives.
 */
package org.synorel.ibt.delivery.server.controller.candidate;

import java.io.Serializable;

import org.synorel.ibt.delivery.common.componentdata.AdminAlert;
import org.synorel.ibt.delivery.common.componentdata.PrometricStartParameters;
import org.synorel.ibt.delivery.common.componentdata.StatusAlert;
import org.synorel.ibt.delivery.common.instruction.serverinstruction.ClientAdminAlert;
import org.synorel.ibt.delivery.common.instruction.serverinstruction.ClientStatusAlert;
import org.synorel.ibt.delivery.common.instruction.serverinstruction.ServerInstruction;
import org.synorel.ibt.delivery.localserver.common.LSCandAlertEvent;
import org.synorel.ibt.delivery.localserver.common.LSCandCBSRAlertEvent;
import org.synorel.ibt.delivery.localserver.common.LSMessageQueue;
import org.synorel.ibt.delivery.server.common.paramdata.LogData;
import org.synorel.ibt.delivery.server.utility.ServerProperties;
import org.synorel.ibt.external.clients.prometric.PrometricNotifier;
import org.synorel.ibt.external.clients.prometric.PrometricNotifierData;
import org.synorel.ibt.registration.StatusBroker;
import org.synorel.ibt.registration.StatusBrokerException;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class AlertProcess implements Serializable, AlertProcessIF {

	private static final Logger log = LoggerFactory.getLogger(AlertProcess.class);

	private static final long serialVersionUID = 6042152192029711561L;

	/**
	 * Session process whose start parameters, registration data and process data decide whether
	 * and where alerts go; it is null when the no-arg constructor is used.
	 */
	private ProcessIF parent;

	private PrometricNotifierData adminNotifierData;

	private PrometricNotifierData statusNotifierData;

	private String centerType;

	public AlertProcess() {
		super();
	}

	/**
	 * Decides once, from the parent's start parameters, which notifier data exists, and later
	 * calls depend on that choice. For example, a review launch leaves both fields null, so no
	 * alert is ever forwarded and only the event log is written.
	 */
	public AlertProcess(ProcessIF parent) {
		super();
		this.parent = parent;
		centerType = parent.getRegistrationProcess().getRegistrationData().getTestCenter().getSiteType();
		// A registration system id of "DUAL" suppresses both notifiers, the same way a review
		// launch does.
		boolean replay = parent.getIbtStartParameter().getRegistrationSystemId().equals("DUAL");
		PrometricStartParameters pspd = parent.getIbtStartParameter().getPrometricStartParameters();
		// Admin notifier data needs everything status data needs, plus the "APnC" center type.
		if (!replay && !parent.getIbtStartParameter().isReviewLaunch() && centerType != null
				&& centerType.equals("APnC")) {
			adminNotifierData = new PrometricNotifierData(pspd.getAlertURL(), "ALERT",
					pspd.getSiteCode(), pspd.getLabCode(), "EVENT",
					parent.getIbtStartParameter().getCandidateId());
			log.debug("Prometric Alert Notifier is initialized");
		}
		// Status data is built for every center type, so status alerts from other centers still
		// reach the CBSR branch below.
		if (!replay && !parent.getIbtStartParameter().isReviewLaunch()) {
			statusNotifierData = new PrometricNotifierData(pspd.getStatusURL(),
					"STATUS", pspd.getSiteCode(), pspd.getLabCode(),
					"EVENT", parent.getIbtStartParameter().getCandidateId());
			log.debug("Prometric Status Notifier is initialized");
		}
	}

	/**
	 * @see AlertProcessIF#processAdminAlert(ServerInstruction)
	 */
	@Override
	public void processAdminAlert(ServerInstruction instruction) {
		logAdminAlertEvent(instruction);
		// adminNotifierData is only non-null when centerType was "APnC", so this also rules out
		// sending for sessions built without a parent.
		boolean send = (adminNotifierData != null && centerType != null) ? true : false;
		// For a CandidateManagerProcess parent the earlier decision is replaced: the alert goes
		// out only if the package type is neither "PRACTICE" nor "REVIEW" and the session is a
		// test session.
		if (send && parent instanceof CandidateManagerProcess) {
			CandidateManagerProcess p = (CandidateManagerProcess) parent;
			String pkgType = p.getProcessData().getPackageAdminData().getPkgType();
			send = !pkgType.equals("PRACTICE") && !pkgType.equals("REVIEW") && p.getProcessData().isTestSession() ? true : false;
		}
		if (send) {
			AdminAlert aa = ((ClientAdminAlert) instruction).getAdminAlert();
			// Only alerts marked as Prometric alerts are sent, and never in local mode.
			if (aa.isPrometricAlert() && centerType.equals("APnC") && !parent.getIbtStartParameter().isLocalMode()) {
				// Container types other than 3 or 1 send nothing on this path.
				if (ServerProperties.getContainerType() == 3) {
					LSMessageQueue.getInstance().postMessage(
							new LSCandAlertEvent(adminNotifierData.getEndpoint(), adminNotifierData.getSiteCode(),
									adminNotifierData.getLabCode(), adminNotifierData.getSourceId(), aa.getPrometricCode()));
					log.debug("Admin alert {} is posted to LSMessageQueue", aa.getPrometricCode());
				} else if (ServerProperties.getContainerType() == 1) {
					// A new notifier is built for each alert. Any failure is logged and swallowed,
					// so the caller never sees it.
					try {
						PrometricNotifier notifier = new PrometricNotifier(adminNotifierData.getEndpoint(),
								adminNotifierData.getMessageType(), adminNotifierData.getSiteCode(),
								adminNotifierData.getLabCode(), adminNotifierData.getSourceType(),
								adminNotifierData.getSourceId());
						notifier.sendMessage(aa.getPrometricCode());
					} catch (Exception e) {
						log.error("Unable to establish the Prometric admin notifier", e);
					}
				}
			}
		}
	}

	/**
	 * @see AlertProcessIF#processStatusAlert(ServerInstruction)
	 */
	@Override
	public void processStatusAlert(ServerInstruction instruction) {
		logStatusAlertEvent(instruction);

		// Unlike admin alerts, only the status data is required here. The "APnC" check is applied
		// further down and guards the notifier branch alone.
		boolean send = statusNotifierData != null ? true : false;
		if (send && parent instanceof CandidateManagerProcess) {
			CandidateManagerProcess p = (CandidateManagerProcess) parent;
			String pkgType = p.getProcessData().getPackageAdminData().getPkgType();
			send = !pkgType.equals("PRACTICE") && !pkgType.equals("REVIEW") && p.getProcessData().isTestSession() ? true : false;
		}
		if (send) {
			ClientStatusAlert ca = (ClientStatusAlert) instruction;
			StatusAlert statusAlert = ca.getStatusAlert();
			// The string literal comes first in the comparison, so a null centerType just skips
			// this branch.
			if (statusAlert.isPrometricAlert() && "APnC".equals(centerType) && !parent.getIbtStartParameter().isLocalMode()) {
				if (ServerProperties.getContainerType() == 3) {
					LSMessageQueue.getInstance().postMessage(
							new LSCandAlertEvent(statusNotifierData.getEndpoint(), statusNotifierData.getSiteCode(),
									statusNotifierData.getLabCode(), statusNotifierData.getSourceId(), statusAlert.getPrometricCode()));
					log.debug("Status alert {} is posted to LSMessageQueue", statusAlert.getPrometricCode());
				} else if (ServerProperties.getContainerType() == 1) {
					try {
						PrometricNotifier notifier = new PrometricNotifier(statusNotifierData.getEndpoint(),
								statusNotifierData.getMessageType(), statusNotifierData.getSiteCode(),
								statusNotifierData.getLabCode(), statusNotifierData.getSourceType(),
								statusNotifierData.getSourceId());
						notifier.sendMessage(statusAlert.getPrometricCode());
					} catch (Exception e) {
						log.error("Unable to establish the Prometric admin notifier", e);
					}
				}
			}
			// Runs whatever the center type is. For example, a CBSR alert from an "IT" center
			// skips the notifier branch but still reports status 20 with "alertName:componentId".
			if (statusAlert.isCBSRAlert()) {
				// Here any container type other than 3 falls back to StatusBroker, not only type
				// 1.
				if (ServerProperties.getContainerType() == 3) {
					LSMessageQueue.getInstance().postMessage(
							new LSCandCBSRAlertEvent(parent.getIbtStartParameter().getCandidateId(), parent.getIbtStartParameter().getRegistrationSystemId(),
									20, statusAlert.getName() + ":" + ca.getComponentId()));
					log.debug("CBSR status alert [{}, {}] is posted to LSMessageQueue", 20,
							(statusAlert.getName() + ":" + ca.getComponentId()));
				} else {
					try {
						StatusBroker.getDefaultInstance().setTestDeliveryStatus(parent.getIbtStartParameter().getCandidateId(),
								parent.getIbtStartParameter().getRegistrationSystemId(), 20,
								statusAlert.getName() + ":" + ca.getComponentId());
					} catch (StatusBrokerException e) {
						// The broker failure is logged, and the alert is treated as handled.
						log.error("{}", "Unable to set the iSER status = 20, substatus = " + statusAlert.getName()
								+ ":" + ca.getComponentId(), e);
					}
				}
			}
		}
	}

	/**
	 * Nothing is buffered in this class, so there is nothing to flush.
	 */
	@Override
	public void sendStatusMsg() { /* nothing to do */
	}

	/**
	 * Writes one event-log record per admin alert, and only when the parent asks for XML results.
	 * The cast below assumes that parent is a CandidateManagerProcess.
	 */
	protected void logAdminAlertEvent(ServerInstruction instruction) {
		if (parent != null && parent.isWriteResultToXML()) {
			AdminAlert adminAlert = ((ClientAdminAlert) instruction).getAdminAlert();
			LogData ld = new LogData();
			ld.setEventType("97");
			ld.setEventStatus("6");
			ld.setCandidateId(parent.getIbtStartParameter().getCandidateId());
			ld.setTimeStamp(instruction.getTimestamp());
			ld.setEventAction("Admin Alert");
			String compDesc = "";
			// The description is prefixed with the destination only for "APnC" or "IT" centers.
			// For example, an "APnC" center with START_BREAK gives "Destination: APnC, Break
			// started".
			if ("APnC".equals(centerType) || "IT".equals(centerType)) {
				compDesc += "Destination: " + centerType + ", ";
			}
			if (adminAlert.equals(AdminAlert.START_USB)) {
				compDesc += "USB started";
			} else if (adminAlert.equals(AdminAlert.END_USB)) {
				compDesc += "USB ended";
			} else if (adminAlert.equals(AdminAlert.START_BREAK)) {
				compDesc += "Break started";
			} else if (adminAlert.equals(AdminAlert.BREAK_TIME_EXPIRED)) {
				compDesc += "Break time expired";
			} else if (adminAlert.equals(AdminAlert.CANDIDATE_INVOKED_UUB)) {
				compDesc += "Candidate invoked UUB";
			} else if (adminAlert.equals(AdminAlert.CANDIDATE_ENDED_UUB)) {
				compDesc += "Candidate ended UUB";
			} else if (adminAlert.equals(AdminAlert.FATAL_ERROR)) {
				compDesc += "Fatal error";
			} else if (adminAlert.equals(AdminAlert.US_LOCALE_NOT_AVAILABLE)) {
				compDesc += "US locale is not availble";
			} else if (adminAlert.equals(AdminAlert.MICROPHONE_CHECK_FAILED)) {
				compDesc += "Microphone check failed";
			} else if (adminAlert.equals(AdminAlert.ZOOM_TEXT_ERROR)) {
				compDesc += "Zoom text error";
			}
			// An alert that matches none of the cases leaves only the prefix, or an empty string
			// if there is no prefix.
			ld.setCompDesc(compDesc);
			((CandidateManagerProcess) parent).getEventLog().addEventLogQueue(ld);
		}
	}

	/**
	 * Same record layout as the admin log. The description states whether the center type is
	 * "APnC", the CBSR flag and the alert name.
	 */
	protected void logStatusAlertEvent(ServerInstruction instruction) {
		if (parent != null && parent.isWriteResultToXML()) {
			StatusAlert statusAlert = ((ClientStatusAlert) instruction).getStatusAlert();
			LogData ld = new LogData();
			ld.setEventType("97");
			ld.setEventStatus("6");
			ld.setCandidateId(parent.getIbtStartParameter().getCandidateId());
			ld.setTimeStamp(instruction.getTimestamp());
			ld.setEventAction("Status Alert");
			ld.setCompDesc(
					"Send to Prometric = " + "APnC".equals(centerType) + ", Send to CBSR = " + statusAlert.isCBSRAlert() + "; Status = " + statusAlert.getName());
			((CandidateManagerProcess) parent).getEventLog().addEventLogQueue(ld);
		}
	}

}
