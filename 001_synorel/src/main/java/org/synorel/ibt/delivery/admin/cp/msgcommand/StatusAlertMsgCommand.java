/*
 * Maps an incoming status alert to a candidate status and applies it to the matching candidate in
 * the program admin's roster, then pushes the change to admin stations. The roster is looked up by
 * program admin key and the candidate by candidate id plus RegSysId; if either is missing, the
 * command logs and stops. Linked appointments decide whether the UpdateSTNRoster carries one
 * candidate or a group. On a CLEP primary cache proxy the candidate is also written to the CLEP
 * roster, whether or not its status changed.
 */
package org.synorel.ibt.delivery.admin.cp.msgcommand;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.synorel.ibt.delivery.admin.common.AdminUtilities;
import org.synorel.ibt.delivery.admin.common.STNCandidate;
import org.synorel.ibt.delivery.admin.common.STNCandidateStatus;
import org.synorel.ibt.delivery.admin.common.STNRoster;
import org.synorel.ibt.delivery.admin.common.message.StatusAlertMsg;
import org.synorel.ibt.delivery.admin.common.message.UpdateSTNRoster;
import org.synorel.ibt.delivery.cacheproxy.client.CacheProxyMode5;
import org.synorel.ibt.delivery.common.componentdata.StatusAlert;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class StatusAlertMsgCommand extends AsynchMessageCommand {
    private static final Logger LOGGER = LoggerFactory.getLogger(StatusAlertMsgCommand.class);
    
    private static final long serialVersionUID = 6796327110815103158L;

    /**
     * Constructor.
     * @param msg StatusAlertMsg
     * @param cacheProxy CacheProxyMode5
     */
    public StatusAlertMsgCommand(StatusAlertMsg msg, CacheProxyMode5 cacheProxy) {
        super(msg, cacheProxy);
    }

    @Override
    protected void commandSpecificExecute() {
        StatusAlertMsg msg = (StatusAlertMsg)getAsynchMessage();
        STNRoster roster = getCacheProxy().getPersistableObject().getSTNRoster(msg.getProgramAdminKey());
        if (roster == null) {
            LOGGER.info("StatusAlertMsgCommand: can't find STNRoster; admin code = " + msg.getAdminCode());
            return;
        }
        STNCandidate candidate = roster.findCandidate(msg.getCandidateId(), msg.getRegSysId());
        if (candidate == null) {
            LOGGER.info("StatusAlertMsgCommand: can't find STNCandidate; admin code = " + msg.getAdminCode()
                    +  ", candidate = " + msg.getCandidateId() + ", reg system = " + msg.getRegSysId());
            return;
        }
        StatusAlert statusAlert = msg.getStatusAlert();
        // An alert with no entry in STATUS_ALERT_MAP yields null; then nothing is changed or
        // broadcast, and only the CLEP write below can still run.
        STNCandidateStatus candidateStatus = AdminUtilities.STATUS_ALERT_MAP.get(statusAlert);
        UpdateSTNRoster updateSTNRoster = null;
        // Both lists start empty, so the branches below can call size() and add() without null
        // checks.
        List<STNCandidate> linkedCandidates = new ArrayList<STNCandidate>();
        ArrayList<STNCandidate> mergedCandidates = new ArrayList<STNCandidate>();
        if (candidateStatus != null) {
            linkedCandidates = AdminUtilities.getLinkedAppointments(candidate, roster);
            // This is true only on a transition into IN_PROGRESS or into FINISHED. For example, a
            // candidate already IN_PROGRESS that gets another IN_PROGRESS alert falls to the inner
            // else branch below, where it is re-set and sent alone.
            if ((!candidate.getStatus().equals(STNCandidateStatus.IN_PROGRESS) && candidateStatus.equals(STNCandidateStatus.IN_PROGRESS)) || 
                    (!candidate.getStatus().equals(STNCandidateStatus.FINISHED) && candidateStatus.equals(STNCandidateStatus.FINISHED))) {
                // With linked appointments, the candidate is appended to its linked list and the
                // persistable object merges the group; the roster update then carries the merged
                // list instead of the single candidate.
                if (linkedCandidates.size() > 0) {
                    // The status is set before the candidate joins the list handed to the merge
                    // call.
                    candidate.setStatus(candidateStatus);
                    linkedCandidates.add(candidate);
                    mergedCandidates = getCacheProxy().getPersistableObject().updateSTNRosterForLinkedAppts(candidate, linkedCandidates, msg.getSenderStationId());
                    updateSTNRoster = new UpdateSTNRoster(msg.getProgramAdminKey(), mergedCandidates, msg.getSenderStationId());
                } else {
                    candidate.setStatus(candidateStatus);
                    updateSTNRoster = new UpdateSTNRoster(msg.getProgramAdminKey(), candidate, msg.getSenderStationId());
                }
            } else {
                // COMPUTER_DOWN or PAUSED on a candidate with linked appointments releases the
                // pending partners; any other status that is not an entry into IN_PROGRESS or
                // FINISHED is applied to this candidate only.
                if ((candidateStatus.equals(STNCandidateStatus.COMPUTER_DOWN) || candidateStatus.equals(STNCandidateStatus.PAUSED)) && linkedCandidates.size() > 0) {
                    candidate.setStatus(candidateStatus);

                    /*
                     * When a computer down or paused status comes for a candidate that is part of a linked
                     * appointment, the pending linked candidates are made startable.
                     */
                    Iterator<STNCandidate> linkedCandidate = linkedCandidates.iterator();
                    while (linkedCandidate.hasNext()) {
                        STNCandidate cand = linkedCandidate.next();
                        if (cand.getStatus().equals(STNCandidateStatus.LINKED_PENDING)) {
                            LOGGER.info("Changing status to LINKED_STARTABLE for appointment " + cand.getApptNum());
                            cand.setStatus(STNCandidateStatus.LINKED_STARTABLE);
                        }
                    }
                    
                    linkedCandidates.add(candidate);
                    // The group sent here is the changed partners plus this candidate, without the
                    // persistable-object merge used for IN_PROGRESS and FINISHED transitions.
                    updateSTNRoster = new UpdateSTNRoster(msg.getProgramAdminKey(), (ArrayList<STNCandidate>)linkedCandidates, msg.getSenderStationId());
                }  else {
                    candidate.setStatus(candidateStatus);
                    updateSTNRoster = new UpdateSTNRoster(msg.getProgramAdminKey(), candidate, msg.getSenderStationId());
                }
            }
            // Every branch above assigns updateSTNRoster, so the broadcast and the status-change
            // log always run once the alert maps to a status.
            CacheProxyMode5.getInstance().updateAdminStation(updateSTNRoster, null);
            CacheProxyMode5.getInstance().logSTNCandidateStatusChange(candidate, "StatusAlertMsgCommand");
        }
        
     // flags for CLEP
		if (CacheProxyMode5.getInstance().isCLEP() && CacheProxyMode5.getInstance().getCPFinder().isPrimary()){
			CacheProxyMode5.getInstance().writeClepRosterCandidate(candidate);
		}
        
    }
}
