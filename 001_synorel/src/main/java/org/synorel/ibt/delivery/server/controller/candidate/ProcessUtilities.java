/*
 * Groups server instructions between rollback and commit points and stores instruction batches as
 * compressed session records for the candidate of the owning process. Open rollback ids are kept
 * in a sorted map marked "Uncommit" or "Commit". While any id is open, ordinary instructions and
 * their session data are held, marked invalid, under the highest open id. When a commit closes the
 * lowest open id, every leading committed id is released: its instructions become valid and its
 * stored records are deleted and written again through persistDelta. The write methods serialize
 * an instruction array, compress it and insert it through the parent's result access.
 */
package org.synorel.ibt.delivery.server.controller.candidate;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.TreeMap;

import org.synorel.ibt.delivery.common.instruction.serverinstruction.LogEvent;
import org.synorel.ibt.delivery.common.instruction.serverinstruction.ServerInstruction;
import org.synorel.ibt.delivery.common.instruction.serverinstruction.SetCommitPoint;
import org.synorel.ibt.delivery.common.instruction.serverinstruction.SetRollbackPoint;
import org.synorel.ibt.delivery.server.common.instruction.LogEventServer;
import org.synorel.ibt.delivery.server.common.instruction.ServerStatus;
import org.synorel.ibt.delivery.server.common.instruction.WorkstationStatus;
import org.synorel.ibt.delivery.server.common.paramdata.TestSessionData;
import org.synorel.ibt.delivery.server.utility.ServerUtility;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class ProcessUtilities implements Serializable
{
    private static final Logger Log = LoggerFactory.getLogger(ProcessUtilities.class);
    private static final long serialVersionUID = -890664176324600580L;

    protected static final String LRC_STARTED = "Results collector is started";
    protected static final String LRC_ENDED = "Results collector is end";

    /**
     * Owning process: supplies the candidate and registration system ids and the result access
     * used for every database read and write here.
     */
    private ProcessIF parent = null;

    public ProcessUtilities(ProcessIF parent)
    {
        this.parent = parent;
    }

    public String getCandidateId()
    {
        return parent.getIbtStartParameter().getCandidateId();
    }

    public String getPkgId()
    {
        return parent.getIbtStartParameter().getPackageId();
    }

    /**
     * Returns true when the instruction was taken as a rollback or commit marker or was held under
     * an open rollback id, and false when the caller should handle it directly. The maps hold the
     * open state, so they must be the same objects across calls for one session. rollbackDataList
     * may be null, in which case no session data is tracked. processInst may be null, in which
     * case released instructions are not handed back.
     */
    public boolean groupInstructionRollbackCommit(TestSessionData instData, ServerInstruction instruction, TreeMap<Integer, String> unCommitIdList,
                                                  HashMap<Integer, ArrayList<ServerInstruction>> rollbackInstList,
                                                  HashMap<Integer, HashMap<Integer, TestSessionData>> rollbackDataList,
                                                  ArrayList<ServerInstruction> processInst)
    {
        if (instruction instanceof org.synorel.ibt.delivery.common.instruction.serverinstruction.SetRollbackPoint)
        {
            SetRollbackPoint inst = (SetRollbackPoint) instruction;
            Integer rollbackId = inst.getId();
            unCommitIdList.put(rollbackId, "Uncommit");
            rollbackInstList.put(rollbackId, new ArrayList<>());
            if (rollbackDataList != null)
            {
                // The record that carried the rollback point is stored first, so it is written
                // again with the rest of the group on commit.
                HashMap<Integer, TestSessionData> data = new HashMap<>();
                data.put(instData.getRecordSeq(), instData);
                rollbackDataList.put(rollbackId, data);
            }
            return true;
        }
        else if (instruction instanceof SetCommitPoint)
        {
            Integer commitId = ((SetCommitPoint) instruction).getId();
            unCommitIdList.put(commitId, "Commit");
            // Example: with open ids 1, 2 and 3, committing 2 only marks it, since 1 is still
            // first. Committing 1 then releases 1 and 2 and stops at 3, which is still
            // uncommitted.
            Integer firstKey = unCommitIdList.firstKey();
            ArrayList<Integer> commitList = new ArrayList<>();
            // Only the leading run of committed ids can be released
            if (firstKey.intValue() == commitId.intValue())
            {
                for (Integer id : unCommitIdList.keySet())
                {
                    if (unCommitIdList.get(id).equals("Commit"))
                    {
                        commitList.add(id);
                    }
                    else
                    {
                        break;
                    }
                }
            }
            for (Integer id : commitList)
            {
                ArrayList<ServerInstruction> list = rollbackInstList.get(id);
                for (ServerInstruction inst : list)
                {
                    inst.setValid(true);
                }
                if (processInst != null)
                {
                    processInst.addAll(list);
                }
                rollbackInstList.remove(id);
                if (rollbackDataList != null)
                {
                    HashMap<Integer, TestSessionData> dataList = rollbackDataList.get(id);
                    for (TestSessionData data : dataList.values())
                    {
                        // Each held record is replaced: the stored row is deleted by its sequence,
                        // and a synchronization record is written with the same sequence, batch
                        // sequence and LRC flag.
                        parent.getResult1Access().deleteSessionRecordBySeq(getCandidateId(), parent.getIbtStartParameter().getRegistrationSystemId(),
                                data.getDataType(), data.getRecordSeq());
                        persistDelta(data.getInstructionList(), data.getRecordSeq(), data.getLastBatchSeq(), data.isLRC());
                    }
                    rollbackDataList.remove(id);
                }
            }
            // Removal is kept out of the keySet loop above, where changing the TreeMap would break
            // the iteration. Ids left uncommitted stay for a later commit.
            for (Integer id : commitList)
            {
                unCommitIdList.remove(id);
            }
            return true;
        }
        else
        {
            // Ordinary instructions are held only while at least one rollback id is open, and
            // always under the highest one.
            if (!unCommitIdList.isEmpty() && unCommitIdList.lastKey() != null)
            {
                // Status instructions and the listed log events are not held even inside an open
                // group, so false is returned and the caller handles them at once.
                if (!isSetValidInstruction(instruction))
                {
                    instruction.setValid(false);
                    Integer rollbackId = unCommitIdList.lastKey();
                    rollbackInstList.get(rollbackId).add(instruction);
                    if (rollbackDataList != null)
                    {
                        HashMap<Integer, TestSessionData> data = rollbackDataList.get(rollbackId);
                        data.put(instData.getRecordSeq(), instData);
                    }
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * True for workstation and server status instructions, for server log events whose component
     * description is either results-collector message, and for log events with id 23.
     */
    private boolean isSetValidInstruction(ServerInstruction inst)
    {
        return (inst instanceof WorkstationStatus || inst instanceof ServerStatus) ||
                (inst instanceof LogEventServer && (((LogEventServer) inst).getData().getCompDesc().equals(LRC_STARTED)
                        || ((LogEventServer) inst).getData().getCompDesc().equals(LRC_ENDED))) ||
                (inst instanceof LogEvent && ((LogEvent) inst).getLogEventID() == 23) ;
    }

    /**
     * The stored record keeps both the original and the compressed byte length next to the
     * compressed data.
     */
    public void persistDelta(ServerInstruction[] serverInst, int deltaSeq, int batchSeq, boolean isLRC)
    {
        byte[] byteArray = ServerUtility.convertObjectToByte(serverInst);
        byte[] compressedData = ServerUtility.compressData(byteArray);

        TestSessionData data = new TestSessionData(getCandidateId(), parent.getIbtStartParameter().getRegistrationSystemId(),
                TestSessionData.SYNCHRONIZATION_INSTRUCTION, deltaSeq);
        data.setLRC(isLRC);
        data.setRecoveryData(compressedData, byteArray.length, compressedData.length);
        data.setLastBatchSeq(batchSeq);
        parent.getResult1Access().insertSessionRecordData(data);
    }

    /**
     * Writes the whole queue as one record and then empties it; a null or empty queue writes
     * nothing.
     */
    public void writeAllDelta(ArrayList<ServerInstruction> instructionQueue, int deltaSeq, int lastBatchSeq)
    {
        if ((instructionQueue != null) && (!instructionQueue.isEmpty()))
        {
            printInstructionQueue(instructionQueue);
            ServerInstruction[] instList = new ServerInstruction[instructionQueue.size()];
            instructionQueue.toArray(instList);
            writeDelta(instList, deltaSeq, lastBatchSeq);
            instructionQueue.clear();
        }
    }

    /**
     * Invalid instructions, still held under an open rollback id, are put back into the queue in
     * their original order. Example: the queue [A valid, B invalid, C valid] writes [A, C] and
     * leaves [B]. If every instruction is invalid, nothing is written and the queue is rebuilt
     * unchanged.
     */
    public void writeValidDelta(ArrayList<ServerInstruction> instructionQueue, int deltaSeq, int lastBatchSeq)
    {
        if ((instructionQueue != null) && (!instructionQueue.isEmpty()))
        {
            ArrayList<ServerInstruction> validInstList = new ArrayList<>();
            ArrayList<ServerInstruction> invalidInstList = new ArrayList<>();

            for (ServerInstruction inst : instructionQueue)
            {
                if (inst.isValid())
                {
                    validInstList.add(inst);
                }
                else
                {
                    invalidInstList.add(inst);
                }
            }

            if (validInstList.size() > 0)
            {
                ServerInstruction[] instList = new ServerInstruction[validInstList.size()];
                validInstList.toArray(instList);
                writeDelta(instList, deltaSeq, lastBatchSeq);
            }
            instructionQueue.clear();
            instructionQueue.addAll(invalidInstList);
        }
    }

    /**
     * Unlike persistDelta, this does not set the LRC flag, and it logs each successful insert.
     */
    public void writeDelta(ServerInstruction[] instList, int deltaSeq, int lastBatchSeq)
    {

        TestSessionData data = new TestSessionData(getCandidateId(), parent.getIbtStartParameter().getRegistrationSystemId(),
            TestSessionData.SYNCHRONIZATION_INSTRUCTION, deltaSeq);
        byte[] byteArray = ServerUtility.convertObjectToByte(instList);
        byte[] compressedData = ServerUtility.compressData(byteArray);
        data.setRecoveryData(compressedData, byteArray.length, compressedData.length);
        data.setLastBatchSeq(lastBatchSeq);
        parent.getResult1Access().insertSessionRecordData(data);

        Log.info("writeDelta(): success. candidateId = {}, deltaSeq = {}, lastBatchSeq = {}", getCandidateId(), deltaSeq, lastBatchSeq);
    }

    private void printInstructionQueue(ArrayList<ServerInstruction> instructionQueue)
    {
        Log.debug("***** Instruction Queue:");
        for (int i = 0; i < instructionQueue.size(); i++)
        {
            Log.debug("  Instruction {}: {}", (i + 1), instructionQueue.get(i));
        }
        Log.debug("***** End Instruction Queue");
    }
}
