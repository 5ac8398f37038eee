/*
 * Forwards the admin and status alerts of one candidate session to outside systems. The
 * constructor reads the center site type and the start parameters once and builds notifier data
 * only for the centers and launch modes that may receive alerts. Each process method first records
 * the alert in the XML event log. It then suppresses sending for practice, GPO and non-test
 * sessions and when the container type disables alerts. Finally it posts the alert through a
 * center-specific poster, the local-server message queue (container type 3) or a direct notifier
 * (container type 1).
 */
package org.synorel.ibt.delivery.server.controller.candidate;

import java.io.Serializable;

import org.synorel.ibt.delivery.common.alert.STNAlertPoster;
import org.synorel.ibt.delivery.common.alert.UASAlertPoster;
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

public class AlertProcess implements AlertProcessIF, Serializable {

	private static final Logger Log = LoggerFactory.getLogger(AlertProcess.class);
	private static final long serialVersionUID = 6042152192029711561L;
	/**
	 * Supplies the registration data, start parameters and event log; it stays null with the
	 * no-arg constructor, and both log methods return early in that case.
	 */
	private ProcessIF parent;
	/**
	 * Null unless the center is "APnC" or "Strategic" and the launch is neither DUAL nor review,
	 * so it can be null while statusNotifierData is set.
	 */
	private PrometricNotifierData adminNotifierData;
	/**
	 * Null only for a DUAL registration system or a review launch.
	 */
	private PrometricNotifierData statusNotifierData;
	/**
	 * Site type of the test center; it is compared by exact string against "APnC", "Strategic" and
	 * "IT" throughout.
	 */
	private String centerType;

	/**
	 * Leaves every field null, so only the null-tolerant log methods can be relied on with an
	 * instance built this way.
	 */
	public AlertProcess () {}
	
	/**
	 * Notifier data is built only for a non-DUAL, non-review launch. Admin alert data is also
	 * limited to "APnC" and "Strategic" centers, so adminNotifierData can be null while statusNotifierData is set.
	 */
	public AlertProcess(ProcessIF parent) {
		this.parent = parent;

		centerType = parent.getRegistrationProcess().getRegistrationData().getTestCenter().getSiteType();
		boolean isDualMode = parent.getIbtStartParameter().getRegistrationSystemId().equals("DUAL");
		PrometricStartParameters param = parent.getIbtStartParameter().getPrometricStartParameters();
		
		// Example: a Strategic center on a normal launch gets both notifier data objects, while an
		// "IT" center gets only statusNotifierData from the next block.
		if(!isDualMode && !parent.getIbtStartParameter().isReviewLaunch() && centerType != null && (centerType.equals("APnC") || centerType.equals("Strategic"))) {
			adminNotifierData = new PrometricNotifierData(param.getAlertURL(), "ALERT", param.getSiteCode(),
					param.getLabCode(), "EVENT", parent.getIbtStartParameter().getCandidateId());
			Log.debug("Prometric Alert Notifier is initialized");
		}

		if(!isDualMode && !parent.getIbtStartParameter().isReviewLaunch()) {
			statusNotifierData = new PrometricNotifierData(param.getStatusURL(),
					"STATUS", param.getSiteCode(), param.getLabCode(), "EVENT",
					parent.getIbtStartParameter().getCandidateId());
			Log.debug("Prometric Status Notifier is initialized");
		}

	}

	@Override
	public void processAdminAlert(ServerInstruction inst) {

		// Logging runs before any filtering, so the alert is written to the event log even when
		// nothing is sent.
		logAdminAlertEvent(inst);

		boolean isSendNotify = adminNotifierData != null && centerType != null;
		// Don't send admin alert to prometric for practice, GPO free, GPO paid and
		// trial exam
		if (isSendNotify && parent instanceof CandidateManagerProcess) {
			CandidateManagerProcess process = (CandidateManagerProcess) parent;
			// Example: pkgType "GPOFREE" turns isSendNotify false; any other type still requires
			// isTestSession() to be true.
			String pkgType = process.getProcessData().getPackageAdminData().getPkgType();
			isSendNotify = !(pkgType.equals("PRACTICE") || pkgType.equals("GPOPAID") || pkgType.equals("GPOFREE"))
					&& process.getProcessData().isTestSession();
		}

		// alertEnabled() is evaluated first in this expression, so it runs and logs on every call,
		// even when sending is already ruled out.
		isSendNotify = alertEnabled() && isSendNotify;

		if(isSendNotify) {
			// The cast requires admin alerts to arrive as ClientAdminAlert instructions.
			ClientAdminAlert adminInst = (ClientAdminAlert) inst;
			AdminAlert adminAlert = adminInst.getAdminAlert();

			if(adminAlert.isPrometricAlert() && centerType != null &&centerType.equals("APnC")) {
				
				if(adminInst.isPostOnCP()) {
					// Both endpoints are dereferenced; for an APnC center the constructor sets
					// both notifier data objects under the same launch conditions, so they are
					// non-null here.
					UASAlertPoster poster = new UASAlertPoster(adminInst.getCandidateId(), "Event",
							statusNotifierData.getEndpoint(), adminNotifierData.getEndpoint());
					poster.postAlert(adminAlert);
				}

				// No need to send alert to prometric in local mode
				if(!parent.getIbtStartParameter().isLocalMode()) {
					// Container type 3 queues the alert with the admin endpoint, site, lab, source
					// id and Prometric code instead of contacting the endpoint directly.
					if(ServerProperties.getContainerType() == 3) {
						LSMessageQueue.getInstance().postMessage(new LSCandAlertEvent(adminNotifierData.getEndpoint(),
								adminNotifierData.getSiteCode(), adminNotifierData.getLabCode(),
								adminNotifierData.getSourceId(), adminAlert.getPrometricCode()));
						Log.debug("Admin alert {} is posted to LSMessageQueue", 
								adminAlert.getPrometricCode());
					} else if (ServerProperties.getContainerType() == 1) {
						try {
							// A new notifier is built per alert; a failure is only logged, so the
							// alert is dropped without a retry.
							PrometricNotifier adminNotifier = new PrometricNotifier(adminNotifierData.getEndpoint(), 
									adminNotifierData.getMessageType(), adminNotifierData.getSiteCode(),
									adminNotifierData.getLabCode(), adminNotifierData.getSourceType(),
									adminNotifierData.getSourceId());

							adminNotifier.sendMessage(adminAlert.getPrometricCode());
						} catch (Exception e) {
							Log.error("Unable to establish the Prometric admin notifier", e);
						}
					}
				}

			} else if(adminAlert.isSTNAlert() && centerType != null && centerType.equals("Strategic") && adminInst.isPostOnCP()) {

				// statusNotifierData and adminNotifierData are dereferenced here. For a Strategic
				// center the constructor sets adminNotifierData.
				STNAlertPoster poster = new STNAlertPoster(adminInst.getCandidateId(), "Event",
						statusNotifierData.getEndpoint(), adminNotifierData.getEndpoint());
				poster.postAlert(adminAlert);
			}
		}
	}

	/**
	 * Returns true unless the container type is 1; if reading the container type throws, the
	 * default true is kept.
	 */
	public boolean alertEnabled() {
		boolean alertEnabled = true;
		boolean mode1Server = false;

		try {
			mode1Server = (ServerProperties.getContainerType() == 1);
			alertEnabled = !mode1Server;
			Log.info("Mode1 Server = {}, Alert Enabled flag ={}", mode1Server, alertEnabled );
		} catch (Exception e) {
			Log.error("Error during alert process", e);
		}

		return alertEnabled;
	}

	@Override
	public void processStatusAlert(ServerInstruction inst) {

		logStatusAlertEvent(inst);

		// Unlike admin alerts, no center type is required here, so an "IT" center passes this
		// check and can still reach the CBSR step below.
		boolean isSendNotify = statusNotifierData != null;
		// Don't send status alert to prometric for practice
		if (isSendNotify && parent instanceof CandidateManagerProcess) {
			CandidateManagerProcess process = (CandidateManagerProcess) parent;
			String pkgType = process.getProcessData().getPackageAdminData().getPkgType();
			isSendNotify = !(pkgType.equals("PRACTICE") || pkgType.equals("GPOPAID") || pkgType.equals("GPOFREE"))
					&& process.getProcessData().isTestSession();

		}
		
		isSendNotify = alertEnabled() && isSendNotify;

		if(isSendNotify) {

			// The cast requires status alerts to arrive as ClientStatusAlert instructions.
			ClientStatusAlert statusInst = (ClientStatusAlert) inst;
			StatusAlert statusAlert = statusInst.getStatusAlert();

			// Prometric delivery applies only to APnC centers; other centers fall through to the
			// Strategic check and then to the CBSR step.
			if(statusAlert != null && statusAlert.isPrometricAlert() && (centerType != null && "APnC".equals(centerType))) {


				if(statusInst.isPostOnCP()) {
					// The UAS poster calls postStatus here, whereas the admin path calls
					// postAlert.
					UASAlertPoster poster = new UASAlertPoster(statusInst.getCandidateId(), "Event",
							statusNotifierData.getEndpoint(), adminNotifierData.getEndpoint());
					poster.postStatus(statusAlert);
				}

				// No need to send status alert to prometric in local mode
				if(!parent.getIbtStartParameter().isLocalMode()) {
					// As in the admin path, type 3 queues the event and type 1 sends it at once,
					// but here with the status endpoint and data.
					if(ServerProperties.getContainerType() == 3) {
						LSMessageQueue.getInstance().postMessage(new LSCandAlertEvent(statusNotifierData.getEndpoint(),
								statusNotifierData.getSiteCode(), statusNotifierData.getLabCode(),
								statusNotifierData.getSourceId(), statusAlert.getPrometricCode()));
						Log.debug("Status alert {} is posted to LSMessageQueue", statusAlert.getPrometricCode());
					} else if (ServerProperties.getContainerType() == 1) {
						try {
							PrometricNotifier statusNotifier = new PrometricNotifier(statusNotifierData.getEndpoint(),
									statusNotifierData.getMessageType(), statusNotifierData.getSiteCode(),
									statusNotifierData.getLabCode(), statusNotifierData.getSourceType(),
									statusNotifierData.getSourceId());

							statusNotifier.sendMessage(statusAlert.getPrometricCode());
						} catch (Exception e) {
							Log.error("Unable to establish the Prometric admin notifier", e);
						}
					}
				}

			} else if(statusAlert.isSTNAlert() && "Strategic".equals(centerType) && statusInst.isPostOnCP()) {

				STNAlertPoster poster = new STNAlertPoster(statusInst.getCandidateId(), "Event",
						statusNotifierData.getEndpoint(), adminNotifierData.getEndpoint());
				poster.postStatus(statusAlert);
			}

			// The CBSR step runs for any center type once sending is allowed, independent of the
			// Prometric and STN branches above.
			if(statusAlert.isCBSRAlert()) {
				if(ServerProperties.getContainerType() == 3) {
					// Queues a CBSR event with status 20 and substatus "name:componentId", for
					// example "X:comp1" for alert name X and component comp1.
					LSMessageQueue.getInstance().postMessage(new LSCandCBSRAlertEvent(parent.getIbtStartParameter().getCandidateId(),
							parent.getIbtStartParameter().getRegistrationSystemId(), 
							20, statusAlert.getName() + ":" + statusInst.getComponentId()));
					Log.debug("CBSR status alert [{}, {}] is posted to LSMessageQueue", 
							20, statusAlert.getName() + ":" + statusInst.getComponentId());
				} else {
					try {
						// Outside container type 3, the status is set directly through the default
						// StatusBroker, and a StatusBrokerException is only logged.
						StatusBroker.getDefaultInstance().setTestDeliveryStatus(
								parent.getIbtStartParameter().getCandidateId(),
								parent.getIbtStartParameter().getRegistrationSystemId(),
								20, 
								statusAlert.getName() + ":" + statusInst.getComponentId());
					} catch(StatusBrokerException e) {
						Log.error("{}", "Unable to set the iSER status = 20, substatus = "
								+ statusAlert.getName() + ":" + statusInst.getComponentId(), e);
					}
				}
			}
		}
	}

	/**
	 * Intentionally empty; this process sends no periodic status messages.
	 */
	@Override
	public void sendStatusMsg() {
	}

	/*
	 * Adds the admin alert to the XML event log when writing results to XML is enabled.
	 */
	protected void logAdminAlertEvent(ServerInstruction inst) {

		// Skips logging when there is no parent or XML result writing is off, so the casts below
		// only run with a parent present.
		if(parent == null || !parent.isWriteResultToXML()) {
			return;
		}

		AdminAlert adminAlert = ((ClientAdminAlert) inst).getAdminAlert();

		LogData logData = new LogData();
		// Both log methods write the same fixed event type and status codes and differ only in the
		// action text and description.
		logData.setEventType("97");
		logData.setEventStatus("6");
		logData.setCandidateId(parent.getIbtStartParameter().getCandidateId());
		logData.setTimeStamp(inst.getTimestamp());
		logData.setEventAction("Admin Alert");

		String desc = "";

		// Example: an APnC center raising START_BREAK gives "Destination: APnC, Break started"; a
		// Strategic center gives just "Break started".
		if("APnC".equals(centerType) || "IT".equals(centerType)) {
			desc += "Destination: " + centerType + ", ";
		}

		if(adminAlert.equals(AdminAlert.START_USB)) {
			desc += "USB started";
		} else if(adminAlert.equals(AdminAlert.END_USB)) {
			desc += "USB ended";
		} else if(adminAlert.equals(AdminAlert.START_BREAK)) {
			desc += "Break started";
		} else if(adminAlert.equals(AdminAlert.BREAK_TIME_EXPIRED)) {
			desc += "Break time expired";
		} else if(adminAlert.equals(AdminAlert.CANDIDATE_INVOKED_UUB)) {
			desc += "Candidate invoked UUB";
		} else if(adminAlert.equals(AdminAlert.CANDIDATE_ENDED_UUB)) {
			desc += "Candidate ended UUB";
		} else if(adminAlert.equals(AdminAlert.FATAL_ERROR)) {
			desc += "Fatal error";
		} else if(adminAlert.equals(AdminAlert.US_LOCALE_NOT_AVAILABLE)) {
			desc += "US locale is not availble";
		} else if(adminAlert.equals(AdminAlert.MICROPHONE_CHECK_FAILED)) {
			desc += "Microphone check failed";
		} else if(adminAlert.equals(AdminAlert.ZOOM_TEXT_ERROR)) {
			desc += "Zoom text error";
		} else if(adminAlert.equals(AdminAlert.AUDIO_SIZE_ERROR)) {
			desc += "Audio recording quality check failure";
		}

		// An alert matching none of the listed constants leaves only the destination prefix, or an
		// empty description.
		logData.setCompDesc(desc);

		((CandidateManagerProcess) parent).getEventLog().addEventLogQueue(logData);
	}

	/*
	 * Adds the status alert to the XML event log when writing results to XML is enabled.
	 */
	protected void logStatusAlertEvent(ServerInstruction inst) {

		if(parent == null || !parent.isWriteResultToXML()) {
			return;
		}

		ClientStatusAlert statusInst = (ClientStatusAlert) inst;
		StatusAlert statusAlert = statusInst.getStatusAlert();

		LogData logData = new LogData();
		logData.setEventType("97");
		logData.setEventStatus("6");
		logData.setCandidateId(parent.getIbtStartParameter().getCandidateId());
		logData.setTimeStamp(inst.getTimestamp());
		logData.setEventAction("Status Alert");

		// Example: "Send to Prometric = true, Send to CBSR = false; Status = X". The first flag
		// reflects only whether the center is APnC, not whether a message was actually sent.
		String desc = "Send to Prometric = " + "APnC".equals(centerType) + ", Send to CBSR = " + statusAlert.isCBSRAlert()
				+ "; Status = " + statusAlert.getName();

		logData.setCompDesc(desc);

		((CandidateManagerProcess) parent).getEventLog().addEventLogQueue(logData);
	}

}
