/*
 * Buffers server instructions that arrive between a rollback point and its commit point, holding
 * them invalid until their group commits. It also serializes and compresses instruction arrays
 * into session records written through the parent's Result1 access. Three caller-owned maps share
 * the point id as key: commitPoints, sorted by id, marks each point Uncommit or Commit;
 * groupInstructions holds the buffered instructions; sessionRecords holds the session data for
 * that point. A rollback point must be seen before instructions or a commit for its id, since
 * those steps look up its group.
 */
package org.synorel.ibt.delivery.server.controller.candidate;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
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

public class ProcessUtilities implements Serializable {
	private static final Logger logger = LoggerFactory
			.getLogger(ProcessUtilities.class);
	private static final long serialVersionUID = -890664176324600580L;

	protected static final String LRC_STARTED = "Results collector is started";
	protected static final String LRC_ENDED = "Results collector is end";

	private ProcessIF parent;

	public ProcessUtilities(ProcessIF process) {
		this.parent = process;
	}

	public String getCandidateId() {
		return parent.getIbtStartParameter().getCandidateId();
	}

	public String getPkgId() {
		return parent.getIbtStartParameter().getPackageId();
	}

	/**
	 * Returns true when it consumed the instruction (a rollback point, a commit point or a
	 * buffered instruction) and false when the caller should handle it. sessionRecords and
	 * instructions may be null to skip session rewriting or the output list.
	 */
	public boolean groupInstructionRollbackCommit(TestSessionData sessionData,
			ServerInstruction instruction,
			TreeMap<Integer, String> commitPoints,
			HashMap<Integer, ArrayList<ServerInstruction>> groupInstructions,
			HashMap<Integer, HashMap<Integer, TestSessionData>> sessionRecords,
			ArrayList<ServerInstruction> instructions) {
		if (instruction instanceof SetRollbackPoint) {
			Integer id = ((SetRollbackPoint) instruction).getId();
			commitPoints.put(id, "Uncommit");
			groupInstructions.put(id, new ArrayList<ServerInstruction>());
			if (sessionRecords != null) {
				HashMap<Integer, TestSessionData> sessions = new HashMap<Integer, TestSessionData>();
				sessions.put(sessionData.getRecordSeq(), sessionData);
				sessionRecords.put(id, sessions);
			}
			return true;
		}

		if (instruction instanceof SetCommitPoint) {
			Integer id = ((SetCommitPoint) instruction).getId();
			commitPoints.put(id, "Commit");

			// Groups are released only as a leading run of committed ids. Example: rollback points
			// 1 and 2, then commit 2, leaves {1=Uncommit, 2=Commit}. firstKey is 1, so nothing is
			// released. A later commit 1 makes ids [1, 2].
			Integer firstId = commitPoints.firstKey();
			ArrayList<Integer> ids = new ArrayList<Integer>();
			// if this id is first in group
			if (firstId.intValue() == id.intValue()) {
				for (Integer key : commitPoints.keySet()) {
					if (commitPoints.get(key).equals("Commit")) {
						ids.add(key);
					} else {
						// Stops at the first Uncommit, so later committed groups stay pending
						// until the earlier one commits.
						break;
					}
				}
			}

			// if contains first mark point, instruction become valid
			for (Integer key : ids) {
				ArrayList<ServerInstruction> groupInstruction = groupInstructions
						.get(key);
				// Each released id needs the group created by its rollback point, so every commit
				// id must have been opened first.
				for (ServerInstruction instr : groupInstruction) {
					instr.setValid(true);
				}
				if (instructions != null) {
					instructions.addAll(groupInstruction);
				}
				groupInstructions.remove(key);
				if (sessionRecords != null) {
					HashMap<Integer, TestSessionData> tmp = sessionRecords
							.get(key);
					Collection<TestSessionData> sessionRecords2Collec = tmp
							.values();
					for (Iterator<TestSessionData> it = sessionRecords2Collec
							.iterator(); it.hasNext();) {
						TestSessionData sessionRecord2 = (TestSessionData) it
								.next();
						// Each buffered session record is deleted by its sequence and written
						// again via persistDelta. The new record keeps the same record sequence,
						// last batch sequence and LRC flag.
						parent.getResult1Access().deleteSessionRecordBySeq(
								getCandidateId(),
								parent.getIbtStartParameter()
										.getRegistrationSystemId(),
								sessionRecord2.getDataType(),
								sessionRecord2.getRecordSeq());
						persistDelta(sessionRecord2.getInstructionList(),
								sessionRecord2.getRecordSeq(),
								sessionRecord2.getLastBatchSeq(),
								sessionRecord2.isLRC());
					}
					sessionRecords.remove(key);
				}
			}

			// remove commit points
			for (Integer key : ids) {
				commitPoints.remove(key);
			}
			return true;
		}

		// add the instruction to the group of the latest rollback point
		if ((!commitPoints.isEmpty()) && commitPoints.lastKey() != null) {
			if (!isSkippable(instruction)) {
				// Marked invalid so that writeValidDelta holds it back until its group commits.
				instruction.setValid(false);
				Integer id = commitPoints.lastKey();
				ArrayList<ServerInstruction> groupInstruction = groupInstructions
						.get(id);
				groupInstruction.add(instruction);
				if (sessionRecords != null) {
					HashMap<Integer, TestSessionData> tmp = sessionRecords
							.get(id);
					// A session record whose sequence is already buffered replaces the earlier
					// entry for that group.
					tmp.put(sessionData.getRecordSeq(), sessionData);
				}
				return true;
			}
		}
		return false;
	}

	/**
	 * Matches workstation and server status instructions, LogEventServer events whose component
	 * description is one of the two results-collector messages, and LogEvent with id 23. These
	 * bypass the rollback groups.
	 */
	private boolean isSkippable(ServerInstruction instruction) {
		return instruction instanceof WorkstationStatus
				|| instruction instanceof ServerStatus || (
				instruction instanceof LogEventServer
						&& (((LogEventServer) instruction).getData()
								.getCompDesc().equals(LRC_STARTED) 
										|| ((LogEventServer) instruction)
										.getData().getCompDesc()
										.equals(LRC_ENDED))
						) || (instruction instanceof LogEvent && ((LogEvent) instruction)
						.getLogEventID() == 23);
	}

	/**
	 * Serializes, compresses and inserts a session record built with 3 as the third constructor
	 * argument, storing both the uncompressed and compressed lengths. Unlike writeDelta, it also
	 * sets the LRC flag.
	 */
	public void persistDelta(ServerInstruction[] instructions,
			int currentRecord, int batchSeq, boolean isLRC) {
		byte[] instructionData = ServerUtility
				.convertObjectToByte(instructions);
		byte[] deflatedInstruction = ServerUtility
				.compressData(instructionData);
		TestSessionData sessionData = new TestSessionData(getCandidateId(),
				parent.getIbtStartParameter().getRegistrationSystemId(),
				3, currentRecord);
		sessionData.setLRC(isLRC);
		sessionData.setRecoveryData(deflatedInstruction,
				instructionData.length, deflatedInstruction.length);
		sessionData.setLastBatchSeq(batchSeq);
		parent.getResult1Access().insertSessionRecordData(sessionData);
	}

	public void writeAllDelta(ArrayList<ServerInstruction> instructions,
			int currentRecord, int batchSeq) {
		// A null or empty list writes nothing. Otherwise the whole list is written as one record
		// and then cleared.
		if (instructions != null && !instructions.isEmpty()) {
			ServerInstruction[] instrs = new ServerInstruction[instructions
					.size()];
			instructions.toArray(instrs);
			writeDelta(instrs, currentRecord, batchSeq);
			instructions.clear();
		}
	}

	public void writeValidDelta(ArrayList<ServerInstruction> instructions,
			int currentRecord, int batchSeq) {
		if (instructions != null && !instructions.isEmpty()) {
			ArrayList<ServerInstruction> validInst = new ArrayList<ServerInstruction>();
			ArrayList<ServerInstruction> invalidInst = new ArrayList<ServerInstruction>();
			// Splits by validity while keeping order. Only valid instructions are written; the
			// invalid ones are put back into the caller's list for a later pass.
			for (ServerInstruction instr : instructions) {
				if (instr.isValid()) {
					validInst.add(instr);
				} else {
					invalidInst.add(instr);
				}
			}
			if (validInst.size() > 0) {
				ServerInstruction[] instrs = new ServerInstruction[validInst
						.size()];
				validInst.toArray(instrs);
				writeDelta(instrs, currentRecord, batchSeq);
			}
			instructions.clear();
			instructions.addAll(invalidInst);
		}
	}

	/**
	 * Same encoding and insert as persistDelta, but it does not set the LRC flag.
	 */
	public void writeDelta(ServerInstruction[] instructions, int currentRecord,
			int batchSeq) {
		TestSessionData sessionData = new TestSessionData(getCandidateId(),
				parent.getIbtStartParameter().getRegistrationSystemId(),
				3, currentRecord);
		byte[] instructionData = ServerUtility
				.convertObjectToByte(instructions);
		byte[] deflatedInstruction = ServerUtility
				.compressData(instructionData);
		sessionData.setRecoveryData(deflatedInstruction,
				instructionData.length, deflatedInstruction.length);
		sessionData.setLastBatchSeq(batchSeq);
		parent.getResult1Access().insertSessionRecordData(sessionData);
	}
}
