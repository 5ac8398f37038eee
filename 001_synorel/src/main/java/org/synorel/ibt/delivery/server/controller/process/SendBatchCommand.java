package org.synorel.ibt.delivery.server.controller.process;

import org.synorel.ibt.delivery.common.instruction.serverinstruction.ClientStatusAlert;
import org.synorel.ibt.delivery.common.instruction.serverinstruction.SendBatch;
import org.synorel.ibt.delivery.common.instruction.serverinstruction.ServerInstruction;
import org.synorel.ibt.delivery.common.instruction.serverinstruction.SetCommitPoint;
import org.synorel.ibt.delivery.localserver.common.LSMessageQueue;
import org.synorel.ibt.delivery.localserver.common.LSStationLogEvent;
import org.synorel.ibt.delivery.server.common.exception.CandidateProcessException;
import org.synorel.ibt.delivery.server.common.paramdata.TestAppointmentData;
import org.synorel.ibt.delivery.server.controller.candidate.CandidateManagerProcess;
import org.synorel.ibt.delivery.server.controller.common.DataBundleIF;
import org.synorel.ibt.delivery.server.utility.ServerProperties;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * SendBatchCommand divides a SendBatch server instruction into separate server
 * instruction. Each separate server instruction is processed by
 * TestStateProcess individually.
 */
public class SendBatchCommand extends TestStateProcessCommand {

    /**
     * Logger.
     */
    private static final Logger Log = LoggerFactory
            .getLogger(SendBatchCommand.class);

    /**
     * Serial ID.
     */
    private static final long serialVersionUID = -2928672860606458116L;

    /**
     * Constructor.
     * 
     * @param instruction SendBatch server instruction from client
     * @param dataBundle data bundle
     * @param testStateProcess the TestStateProcess object
     */
    public SendBatchCommand(SendBatch instruction,
            DataBundleIF dataBundle, TestStateProcess testStateProcess) {

        super(instruction, dataBundle, testStateProcess);
    }

    /**
     * commandSpecificExecute divides a batch of server instruction (coming from
     * client) into several server instructions. This divided form allows the
     * TestStateProcess to make proper decisions.
     */
    @Override
    protected void commandSpecificExecute() {
        SendBatch batch = (SendBatch)getInstruction();
        CandidateManagerProcess cmp = getTestStateProcess()
                .getCandidateManager();
        String candidateId = cmp.getProcessData().getCandidateId();
        String regSysId = cmp.getProcessData().getRegistrationSystemId();
        String pkgId = cmp.getProcessData().getPackageId();
        
        Log.info("SendBatch: candidateId = {}, regSysId = {}, " +
                "package = {}, batch = {}",
                candidateId, regSysId, pkgId, batch.getSequenceNumber());

        // Verify if this is a duplicated SendBatch from client.
        // if seqNum is -1, then skip this check
        if ((!cmp.getProcessData().getIbtParam().isReviewLaunch()) &&
                (batch.getSequenceNumber() != -1) &&
                (getTestStateProcess().getLastBatchSeq() == 
                batch.getSequenceNumber())) {

            // This batch repeats the last accepted sequence number (e.g. last 7, batch 7). Review
            // launches and sequence -1 bypass the check. The batch is dropped without error, so a
            // resent batch is not applied twice.
            String msg = "Duplicated SendBatch. candidateId = " + candidateId +
                ", regSysId = " + regSysId + ", package = " + pkgId +
                ", lastBatch = " + batch.getSequenceNumber();

            Log.info(msg);

            TestAppointmentData appData = cmp.getTestAppointmentData();

            // Post a station log event for launch mode 5 and above
            if (appData.getLaunchMode() >= 5) {
                // The station log event is posted only for launch mode 5 and higher.
                LSStationLogEvent event = new LSStationLogEvent(msg);
                LSMessageQueue.getInstance().postMessage(event);
            }

            // Ignore the duplicated batch
            return;
        }

        // If it is out of sequence, throw exception
        if ((!cmp.getProcessData().getIbtParam().isReviewLaunch()) &&
                (batch.getSequenceNumber() != -1) &&
                (batch.getSequenceNumber() != 
                getTestStateProcess().getLastBatchSeq() + 1)) {

            // Only last+1 is accepted: with last 7, batch 8 passes, while 9 or 5 lands here. None
            // of the batch is processed.
            String msg = "SendBatch is out of sequence. candidateId = " +
                candidateId + ", regSysId = " + regSysId + ", package = " +
                pkgId + ", CMP lastBatch = " + getTestStateProcess()
                .getLastBatchSeq() + ", batch = " + batch.getSequenceNumber();

            Log.info(msg);

            TestAppointmentData appData = cmp.getTestAppointmentData();

            // Post a station log event for launch mode 5 and above
            if (appData.getLaunchMode() >= 5) {
                LSStationLogEvent event = new LSStationLogEvent(msg);
                LSMessageQueue.getInstance().postMessage(event);
            }

            CandidateProcessException exp = new CandidateProcessException(msg);
            exp.setSubstatus("Batch Out of Sequence " +
                    batch.getSequenceNumber());

            // This is thrown before setLastBatchSeq, so the stored number is unchanged and the
            // next valid batch is still last+1.
            throw exp;
        }

        // Batches with sequence -1 are processed but neither advance lastBatchSeq nor set the
        // client-started status.
        if (batch.getSequenceNumber() != -1) {
            // Set status is client started when receives a batch
            getTestStateProcess().setClientStartedStatus();

            getTestStateProcess().setLastBatchSeq(
                    batch.getSequenceNumber());
        }

        // Get server instruction array of SendBatch instruction
        ServerInstruction[] instList = batch.getInstructions();

        // Put all server instructions in the batch into queue for processing
        for (ServerInstruction inst : instList) {
            // Each instruction carries its batch number, including -1 for unsequenced batches.
            inst.setBatchSequence(batch.getSequenceNumber());

            // Put server instruction in TestStateProcess for processing
            getTestStateProcess().addInstructionToQueue(inst);

            // Instructions grouped for rollback/commit are not processed
            // here, except SetCommitPoint.
            if (!(inst instanceof SetCommitPoint)) {
                // Every instruction is queued first. Those claimed by
                // groupInstructionRollbackCommit skip immediate processing, while SetCommitPoint
                // always reaches processEvent.
                if (getTestStateProcess().groupInstructionRollbackCommit(
                        inst, null)) {

                    continue;
                }
            }

            if (inst instanceof ClientStatusAlert) {
                // Only ClientStatusAlert instructions get the candidate id copied from the
                // SendBatch.
                inst.setCandidateId(getInstruction().getCandidateId());
            }

            // Process the instruction
            getTestStateProcess().processEvent(inst, getDataBundle());
        }

        // Zero means no timestamp is stored yet, so the first batch only records its own. Later
        // the last-updated time is written only when the gap exceeds the interval. E.g. interval
        // 60000, stored 1000, batch 62000 gives a gap of 61000, so it writes and stores 62000.
        if (getTestStateProcess().getSendBatchTimestamp() == 0L) {
            getTestStateProcess().setSendBatchTimestamp(
                    batch.getTimestamp());
        }
        else { // update the timestamp if it is greater than a threshold
            if (batch.getTimestamp()
                    - getTestStateProcess().getSendBatchTimestamp() 
                    > ServerProperties.getLastUpdatedTimeInterval()) {

                TestAppointmentData appData = cmp.getTestAppointmentData();

                cmp.getResult1Access().updateLastUpdatedTime(
                        appData.getCandidateId(), appData.getRegistrationSystemId());

                getTestStateProcess().setSendBatchTimestamp(
                        batch.getTimestamp());

                Log.info("Last updated timestamp. candidateId = {}", 
                        appData.getCandidateId());
            }
        }

        // Update heartbeat count
        if (instList.length > 0) {
            // Empty batches do not count toward the heartbeat.
            getTestStateProcess().incHeartbeatCount();
        }

        // When the count is reached, the TestState delta is written (skipped for XML result
        // output). The event log queue is then always persisted and the count reset.
        if (getTestStateProcess().isHeartbeatCountReached()) {
            // Write TestState delta and event log queue
            
            if (!cmp.isWriteResultToXML()) {
                getTestStateProcess().writeValidDelta();    
            }
            
            cmp.getEventLog().persistEventLogQueueXML();
            getTestStateProcess().resetHeartbeatCount();
        }
    }
}
