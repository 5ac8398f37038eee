/*
 * Turns client admin and status alerts into asynchronous messages for the local server station.
 * Admin alerts are sent at once, while status alerts are buffered per target station in
 * statusMsgMap and only go out when sendStatusMsg is called, which then empties the buffer. Both
 * message paths run only when the parent candidate process is in a test session, and build a
 * ProgramAdminKey from the parent's test appointment data. CBSR status alerts are also posted to
 * the local server message queue immediately, outside the test-session check. Exceptions in every
 * method are logged and not rethrown.
 */
package org.synorel.ibt.delivery.server.controller.candidate;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.synorel.ibt.delivery.admin.common.AdminAlertQueueEntry;
import org.synorel.ibt.delivery.admin.common.StationId;
import org.synorel.ibt.delivery.admin.common.message.AdminAlertMsg;
import org.synorel.ibt.delivery.admin.common.message.AsynchMessage;
import org.synorel.ibt.delivery.admin.common.message.StatusAlertMsg;
import org.synorel.ibt.delivery.cacheproxy.client.CacheProxyMode5;
import org.synorel.ibt.delivery.cacheproxy.client.CacheProxyUtil;
import org.synorel.ibt.delivery.admin.common.ProgramAdminKey;
import org.synorel.ibt.delivery.common.componentdata.AdminAlert;
import org.synorel.ibt.delivery.common.componentdata.Program;
import org.synorel.ibt.delivery.common.componentdata.StatusAlert;
import org.synorel.ibt.delivery.common.instruction.serverinstruction.ClientAdminAlert;
import org.synorel.ibt.delivery.common.instruction.serverinstruction.ClientStatusAlert;
import org.synorel.ibt.delivery.common.instruction.serverinstruction.ServerInstruction;
import org.synorel.ibt.delivery.common.serverdata.ProgramDataProvider;
import org.synorel.ibt.delivery.localserver.common.LSCandCBSRAlertEvent;
import org.synorel.ibt.delivery.localserver.common.LSMessageQueue;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class AlertProcessMode5 extends AlertProcess {

    private static final Logger Log = LoggerFactory.getLogger(AlertProcessMode5.class);

    private static final long serialVersionUID = -5979463144750408846L;
    /**
     * Supplies the test-session flag, the test appointment data and the start parameters; when
     * null, no admin or status messages are built.
     */
    private CandidateManagerProcess parent;
    /**
     * Filled by processStatusAlert and drained by sendStatusMsg; with the single target used here
     * it holds at most one list.
     */
    private Map<StationId, ArrayList<AsynchMessage>> statusMsgMap =
            new HashMap<StationId, ArrayList<AsynchMessage>>();

    public AlertProcessMode5(CandidateManagerProcess parent) {
        this.parent = parent;
    }

    /*
     * (non-Javadoc)
     * @see
     * org.synorel.ibt.delivery.server.controller.candidate.AlertProcess#processAdminAlert(org.synorel.ibt.delivery
     * .common.instruction.serverinstruction.ServerInstruction)
     */
    @Override
    public void processAdminAlert(ServerInstruction inst) {
        try {
            // A non-ClientAdminAlert instruction throws ClassCastException here, which the catch
            // below logs, so nothing is sent.
            AdminAlert adminAlert = ((ClientAdminAlert) inst).getAdminAlert();

            Log.info("AlertProcessMode5: processing admin alert {}", adminAlert.toString());

            logAdminAlertEvent(inst);

            if ((parent != null) && (parent.getProcessData().isTestSession())) {
                // The admin path resolves the program through CacheProxyUtil's program code map,
                // keyed by the station program code.
                Program program =
                        CacheProxyUtil.getProgramCodeMap().get(
                                parent.getTestAppointmentData().getStnProgramCode());
                ProgramAdminKey key =
                        new ProgramAdminKey(parent.getTestAppointmentData().getStnAdminCode(),
                                program);

                AdminAlertQueueEntry queueEntry =
                        new AdminAlertQueueEntry(adminAlert, key, parent.getTestAppointmentData()
                                .getCandidateId(), parent.getTestAppointmentData()
                                .getRegistrationSystemId());

                // Unlike status alerts, the admin message is addressed from this station to
                // IASLocalServer and sent immediately instead of being buffered.
                AdminAlertMsg msg = new AdminAlertMsg(queueEntry);
                msg.setTargetStationId(new StationId("IASLocalServer"));
                msg.setSenderStationId(CacheProxyMode5.getInstance().getStationId());
                CacheProxyMode5.getInstance().getAsynchMessageHandler().sendMessage(msg);
            }

        } catch (Exception e) {
            // Any failure, including a bad cast or missing appointment data, ends here; the caller
            // gets no signal that the alert was dropped.
            Log.error("Unable to send admin alert message", e);
        }
    }

    /*
     * (non-Javadoc)
     * @see
     * org.synorel.ibt.delivery.server.controller.candidate.AlertProcess#processStatusAlert(org.synorel.ibt.
     * delivery.common.instruction.serverinstruction.ServerInstruction)
     */
    @Override
    public void processStatusAlert(ServerInstruction inst) {
        try {
            ClientStatusAlert statusInst = (ClientStatusAlert) inst;
            StatusAlert statusAlert = statusInst.getStatusAlert();

            logStatusAlertEvent(inst);

            Log.info("Received status alert {}", statusAlert.toString());
            Log.info("Parent:" + parent);
            if (parent != null) {
                Log.info("Is Test Session:" + parent.getProcessData().isTestSession());
            }

            if ((parent != null) && (parent.getProcessData().isTestSession())) {
                Log.info("Processing status alert {}", statusAlert.toString());

                // The status path looks up the program in ProgramDataProvider's program code map
                // rather than the cache proxy map used for admin alerts.
                Program program =
                        ProgramDataProvider
                                .getInstance()
                                .getData()
                                .getPROGRAM_CODE_MAP()
                                .get(parent.getTestAppointmentData().getStnProgramCode());
                ProgramAdminKey key =
                        new ProgramAdminKey(parent.getTestAppointmentData().getStnAdminCode(),
                                program);

                StatusAlertMsg statusMsg =
                        new StatusAlertMsg(key, parent.getTestAppointmentData().getCandidateId(),
                                parent.getTestAppointmentData().getRegistrationSystemId(),
                                statusAlert);

                StationId target = new StationId("IASLocalServer");
                statusMsg.setTargetStationId(target);
                statusMsg.setSenderStationId(CacheProxyMode5.getInstance().getStationId());

                // The list for a target is created on first use; messages accumulate in arrival
                // order until sendStatusMsg runs.
                ArrayList<AsynchMessage> statusMsgList = statusMsgMap.get(target);
                if (statusMsgList == null) {
                    statusMsgList = new ArrayList<AsynchMessage>();
                    statusMsgMap.put(target, statusMsgList);
                }
                statusMsgList.add(statusMsg);
            }

            // CBSR alerts are posted to the local server queue right away
            if (statusAlert.isCBSRAlert()) {
                // Uses the candidate and registration ids from the start parameters, not the
                // appointment data, passes the fixed value 20, and builds the text as name plus
                // colon plus component id, so an alert named X from component C gives "X:C".
                LSMessageQueue.getInstance().postMessage(
                        new LSCandCBSRAlertEvent(parent.getIbtStartParameter().getCandidateId(),
                                parent.getIbtStartParameter().getRegistrationSystemId(),
                                20, statusAlert.getName()
                                        + ":" + statusInst.getComponentId()));

                Log.debug("CBSR status alert [{}, {}:{}] is posted to LSMessageQueue",
                        new Object[] {Integer.valueOf(20), statusAlert.getName(),
                                statusInst.getComponentId()});
            }
        } catch (Exception e) {
            Log.error("Unable to send status alert message", e);
        }
    }

    @Override
    public void sendStatusMsg() {
        try {
            if ((parent != null) && (parent.getProcessData().isTestSession())) {
                // Each target's whole list goes out in a single call addressed by the station's
                // name.
                for (StationId target : statusMsgMap.keySet()) {
                    CacheProxyMode5.getInstance().getAsynchMessageHandler()
                            .sendMessage(target.getName(), statusMsgMap.get(target));
                }
            }
            // The buffer is cleared even when no send happened because the test-session check
            // failed; if a send throws, this line is skipped and the messages stay for the next
            // call.
            statusMsgMap.clear();
        } catch (Exception e) {
            Log.error("Unable to send status alert message", e);
        }

    }

}
