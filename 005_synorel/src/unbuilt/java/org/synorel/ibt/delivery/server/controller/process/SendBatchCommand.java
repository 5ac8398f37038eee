package org.synorel.ibt.delivery.server.controller.process;

import org.synorel.ibt.delivery.common.instruction.serverinstruction.SendBatch;
import org.synorel.ibt.delivery.common.instruction.serverinstruction.ServerInstruction;
import org.synorel.ibt.delivery.common.instruction.serverinstruction.SetCommitPoint;
import org.synorel.ibt.delivery.server.controller.common.DataBundleIF;

/**
 * <B>Description:</B> SendBatchCommand represents command objects used to handle
 * communication of events from the front end client to the server.
 * <p>
 * <p>
 * </P>
 */
public class SendBatchCommand extends TestStateProcessCommand
{

	private static final long serialVersionUID = -2928672860606458116L;

	/**
	 * Class constructor.
	 * 
	 * @param instruction
	 *            SendBatch
	 * @param dbif
	 *            DataBundleIF
	 * @param tsp
	 *            TestStateProcess
	 */
	public SendBatchCommand(SendBatch instruction, DataBundleIF dbif,
			TestStateProcess tsp)
	{
		super(instruction, dbif, tsp);
	}

	@Override
	protected void commandSpecificExecute()
	{
		SendBatch sb = (SendBatch) getInstruction();
		ServerInstruction[] serverInstructions = sb.getInstructions();
		// A sequence number of -1 leaves the client-started status and the last batch sequence
		// unchanged. Any other value marks the client as started and records that number.
		if (sb.getSequenceNumber() != -1)
		{
			getTestStateProcess().setClientStartedStatus();
			getTestStateProcess().setLastBatchSeq(sb.getSequenceNumber());
		}
		for (ServerInstruction serverInstr : serverInstructions)
		{
			getTestStateProcess().addInstructionToQueue(serverInstr);
			// Every instruction is queued before it is processed. A commit point is always
			// processed here. Any other instruction is processed only when
			// groupInstructionRollbackCommit returns false for it.
			if (serverInstr instanceof SetCommitPoint
					|| !getTestStateProcess().groupInstructionRollbackCommit(
							serverInstr, null))
			{
				getTestStateProcess().processEvent(serverInstr, getDataBundle());
			}
		}

		// An empty batch does not add to the heartbeat count, but the threshold below is still
		// checked.
		if (serverInstructions.length > 0)
		{
			getTestStateProcess().incHeartbeatCount();
		}
		if (getTestStateProcess().isHeartbeatCountReached())
		{
			// The delta file is skipped when results go to XML. The event log is still persisted
			// either way, and then the count is reset.
			if (!getTestStateProcess().getCandidateManager()
					.isWriteResultToXML())
			{
				// write Delta file after certain number of instructions
				getTestStateProcess().writeValidDelta();
			}
			getTestStateProcess().getCandidateManager().getEventLog()
					.persistEventLogQueueXML();
			getTestStateProcess().resetHeartbeatCount();
		}

	}
}
