/*
 * Routes candidate alerts as asynchronous messages to the station named "IASLocalServer" through
 * the CacheProxyMode5 message handler. It does not use the notifiers the base class would set up.
 * Admin alerts are sent at once. Status alerts are buffered per target station in statusMsgMap and
 * only go out when sendStatusMsg flushes the map and then clears it. Both kinds carry a
 * ProgramAdminKey built from the appointment's station admin code and the Program looked up by its
 * station program code. Every method catches and logs its own exceptions.
 */
package org.synorel.ibt.delivery.server.controller.candidate;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.synorel.ibt.delivery.admin.common.AdminAlertQueueEntry;
import org.synorel.ibt.delivery.admin.common.ProgramAdminKey;
import org.synorel.ibt.delivery.admin.common.StationId;
import org.synorel.ibt.delivery.admin.common.message.AdminAlertMsg;
import org.synorel.ibt.delivery.admin.common.message.AsynchMessage;
import org.synorel.ibt.delivery.admin.common.message.StatusAlertMsg;
import org.synorel.ibt.delivery.cacheproxy.client.CacheProxy;
import org.synorel.ibt.delivery.cacheproxy.client.CacheProxyMode5;
import org.synorel.ibt.delivery.cacheproxy.client.CacheProxyUtil;
import org.synorel.ibt.delivery.common.componentdata.AdminAlert;
import org.synorel.ibt.delivery.common.componentdata.Program;
import org.synorel.ibt.delivery.common.componentdata.StatusAlert;
import org.synorel.ibt.delivery.common.instruction.serverinstruction.ClientAdminAlert;
import org.synorel.ibt.delivery.common.instruction.serverinstruction.ClientStatusAlert;
import org.synorel.ibt.delivery.common.instruction.serverinstruction.ServerInstruction;
import org.synorel.ibt.delivery.localserver.common.LSCandCBSRAlertEvent;
import org.synorel.ibt.delivery.localserver.common.LSMessageQueue;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class AlertProcessMode5 extends AlertProcess {

	private static final Logger log = LoggerFactory.getLogger(AlertProcessMode5.class);

	private static final long serialVersionUID = -5979463144750408846L;

	/**
	 * Separate from the base class field. The no-arg base constructor builds no notifier data, so
	 * none of the inherited forwarding takes place.
	 */
	private CandidateManagerProcess parent;

	/**
	 * Buffered status messages, one list per target station id. A list is created the first time
	 * its key is seen and is emptied by sendStatusMsg.
	 */
	private Map<StationId, ArrayList<AsynchMessage>> statusMsgMap = new HashMap<StationId, ArrayList<AsynchMessage>>();

	public AlertProcessMode5(CandidateManagerProcess parent) {
		super();
		this.parent = parent;
	}

	@Override
	public void processAdminAlert(ServerInstruction instruction) {
		try {
			AdminAlert adminAlert = ((ClientAdminAlert) instruction).getAdminAlert();
			log.info("AlertProcessMode5: processing admin alert {}", adminAlert.toString());
			logAdminAlertEvent(instruction);
			// Outside a test session, the alert is only logged and nothing is sent.
			if (parent != null && parent.getProcessData().isTestSession()) {
				// The program is looked up through CacheProxyUtil's map here, while status alerts
				// use the CacheProxy program data provider.
				Program program = (Program) CacheProxyUtil.getProgramCodeMap().get(parent.getTestAppointmentData().getStnProgramCode());
				ProgramAdminKey programAdminKey = new ProgramAdminKey(parent.getTestAppointmentData().getStnAdminCode(), program);
				AdminAlertQueueEntry entry = new AdminAlertQueueEntry(adminAlert, programAdminKey, parent.getTestAppointmentData().getCandidateId(),
						parent.getTestAppointmentData().getRegistrationSystemId());
				AdminAlertMsg msg = new AdminAlertMsg(entry);
				StationId id = new StationId("IASLocalServer");
				msg.setTargetStationId(id);
				msg.setSenderStationId(CacheProxyMode5.getInstance().getStationId());
				CacheProxyMode5.getInstance().getAsynchMessageHandler().sendMessage(msg);
			}
		} catch (Exception e) {
			log.error("Unable to send admin alert message", e);
		}
	}

	@Override
	public void processStatusAlert(ServerInstruction instruction) {
		try {
			ClientStatusAlert ca = (ClientStatusAlert) instruction;
			StatusAlert statusAlert = ca.getStatusAlert();
			logStatusAlertEvent(instruction);
			// Only test sessions buffer a message. The CBSR branch below runs either way.
			if (parent != null && parent.getProcessData().isTestSession()) {
				log.info("Processing status alert {}", statusAlert.toString());
				Program program = (Program) CacheProxy.getInstance().getCpProgramDataProvider().getServerDataClientInstance().getPROGRAM_CODE_MAP()
						.get(parent.getTestAppointmentData().getStnProgramCode());
				ProgramAdminKey programAdminKey = new ProgramAdminKey(parent.getTestAppointmentData().getStnAdminCode(), program);
				StatusAlertMsg msg = new StatusAlertMsg(programAdminKey, parent.getTestAppointmentData().getCandidateId(), parent.getTestAppointmentData().getRegistrationSystemId(), statusAlert);
				StationId id = new StationId("IASLocalServer");
				msg.setTargetStationId(id);
				msg.setSenderStationId(CacheProxyMode5.getInstance().getStationId());
				ArrayList<AsynchMessage> msgArr = statusMsgMap.get(id);
				if (msgArr == null) {
					msgArr = new ArrayList<AsynchMessage>();
					statusMsgMap.put(id, msgArr);
				}
				msgArr.add(msg);
			}
			// CBSR status is always posted to the local-server queue here, with status 20 and a
			// substatus of "alertName:componentId", whatever the container type.
			if (statusAlert.isCBSRAlert()) {
				LSMessageQueue.getInstance().postMessage(
						new LSCandCBSRAlertEvent(parent.getIbtStartParameter().getCandidateId(), parent.getIbtStartParameter().getRegistrationSystemId(),
								20, statusAlert.getName() + ":" + ca.getComponentId()));
				log.debug("CBSR status alert [{}, {}:{}] is posted to LSMessageQueue", 20, statusAlert.getName(),
						ca.getComponentId());
			}
		} catch (Exception e) {
			log.error("Unable to send status alert message", e);
		}
	}

	@Override
	public void sendStatusMsg() {
		try {
			if (parent != null && parent.getProcessData().isTestSession()) {
				// Each station's list goes out in one send call, addressed by the station's name.
				for (StationId id : statusMsgMap.keySet()) {
					CacheProxyMode5.getInstance().getAsynchMessageHandler().sendMessage(id.getName(), statusMsgMap.get(id));
				}
			}
			// Also runs outside a test session, so buffered messages are then discarded. If a send
			// throws, this line is skipped and the whole map stays for the next call, including
			// lists that were already sent.
			statusMsgMap.clear();
		} catch (Exception e) {
			log.error("Unable to send status alert message", e);
		}
	}

}
