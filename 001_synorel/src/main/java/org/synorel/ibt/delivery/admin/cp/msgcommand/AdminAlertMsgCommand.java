/*
 * Handles an admin alert arriving at this station. The alert's entry is always stored in the
 * persisted alert queue. A policy-screen-rejected alert also marks the matching roster candidate
 * as POLICY_REJECTED. Alerts from the server, or alerts already accepted, are then sent again to
 * every admin station of the entry's program admin. The same message object is reused for each
 * send, with its target and sender ids rewritten each time.
 */
package org.synorel.ibt.delivery.admin.cp.msgcommand;

import java.util.List;

import org.synorel.ibt.delivery.admin.common.STNCandidate;
import org.synorel.ibt.delivery.admin.common.STNCandidateStatus;
import org.synorel.ibt.delivery.admin.common.StationStatusData;
import org.synorel.ibt.delivery.admin.common.StationType;
import org.synorel.ibt.delivery.admin.common.communication.IASCFException;
import org.synorel.ibt.delivery.admin.common.message.AdminAlertMsg;
import org.synorel.ibt.delivery.cacheproxy.client.CacheProxyMode5;
import org.synorel.ibt.delivery.common.componentdata.AdminAlert;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class AdminAlertMsgCommand extends AsynchMessageCommand
{
    private static final Logger LOGGER = LoggerFactory.getLogger(AdminAlertMsgCommand.class);

    private static final long serialVersionUID = 8955969132590252218L;

    public AdminAlertMsgCommand(AdminAlertMsg msg,
            CacheProxyMode5 cacheProxy)
    {
        super(msg, cacheProxy);
    }

    @Override
    protected void commandSpecificExecute()
    {
        AdminAlertMsg msg = (AdminAlertMsg) getAsynchMessage();
        
        LOGGER.info("AdminAlertMsgCommand: processing alert : {}.  Seq # {}", msg.getEntry().getAlert(),
                msg.getEntry().getSequenceNum());

        // A sequence number of -1 marks the alert as coming from the server, not from a station.
        // For example, an entry with sequence 42 counts as station-sent.
        boolean isFromServer = (msg.getEntry().getSequenceNum() == -1);
        
        // always update the alert queue when we process the alert
        getCacheProxy().getPersistableObject().addOrReplaceAdminAlertQueueEntry(msg.getEntry());
        if ( msg.getEntry().getAlert().equals(AdminAlert.CLEP_POLICY_SCREEN_REJECTED))
        {
            LOGGER.info("AdminAlertMsgCommand: updating candidate's status {} ......", STNCandidateStatus.POLICY_REJECTED);
            // Looks the candidate up by appointment number and regSysId. A null result means no
            // matching candidate, and the status update is then skipped.
            STNCandidate candidate = CacheProxyMode5.getInstance().getPersistableObject().findSTNCandidate(
                    msg.getEntry().getApptNum(), msg.getEntry().getRegSysId());
            if ( candidate != null )
            {
                candidate.setStatus(STNCandidateStatus.POLICY_REJECTED);
                // Writing the candidate back through the cache proxy persists the new status.
                // Setting it on the object alone would not persist it.
                CacheProxyMode5.getInstance().writeClepRosterCandidate(candidate);
                LOGGER.info("AdminAlertMsgCommand: candidate's status is updated to {}", STNCandidateStatus.POLICY_REJECTED);
            }
        }

        // if the alert comes from the server or was accepted, send it to all
        // admin stations of the alert's program admin; an accepted alert is
        // not sent back to its sender

        String senderStationIdName = msg.getSenderStationId().getName();
        // A station-sent alert that is not yet accepted is only queued and is not sent on. For
        // example, a server alert (sequence -1, not accepted) goes to every admin station,
        // including any whose name equals the sender's.
        if (isFromServer || msg.getEntry().isAccepted())
        {
            List<StationStatusData> adminList = CacheProxyMode5.getInstance().getStationStatus()
                    .getStations(msg.getEntry().getProgAdmKey(), StationType.ADMIN_STATION);
            for (StationStatusData data : adminList)
            {
                // The sender's name was read before the loop because each pass overwrites the
                // message's sender id with this station's id. Comparing against the live sender
                // would fail after the first send.
                if ((msg.getEntry().isAccepted() && senderStationIdName
                        .equals(data.getStationId().getName())))
                {
                    continue;
                }

                LOGGER.info("AdminAlertMsgCommand: sending admin alert to station "
                        + data.getStationId().getName());

                msg.setTargetStationId(data.getStationId());
                msg.setSenderStationId(CacheProxyMode5.getInstance().getStationId());

                // A failed send is logged and the loop goes on, so one unreachable station does
                // not stop delivery to the rest.
                try
                {
                    CacheProxyMode5.getInstance().getAsynchMessageHandler().sendMessage(msg);
                }
                catch (IASCFException e)
                {
                    LOGGER.error("AdminAlertMsgCommand: unable to post AdminAlertMsg to "
                            + data.getStationId(), e);
                }
            }
        }
    }

}
