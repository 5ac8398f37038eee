/*
 * Replays grouped instructions when a commit point arrives. The test state process fills a fresh
 * list from this instruction through groupInstructionRollbackCommit. Each returned instruction is
 * then fed back through processEvent, in list order, with this command's data bundle.
 */
package org.synorel.ibt.delivery.server.controller.process;

import java.util.ArrayList;

import org.synorel.ibt.delivery.common.instruction.serverinstruction.ServerInstruction;
import org.synorel.ibt.delivery.common.instruction.serverinstruction.SetCommitPoint;
import org.synorel.ibt.delivery.server.controller.common.DataBundleIF;

public class SetCommitPointCommand extends TestStateProcessCommand 
{
	private static final long serialVersionUID = 5702725384513809620L;

	public SetCommitPointCommand(SetCommitPoint instruction,
			DataBundleIF dataBundle, TestStateProcess testStateProcess) 
	{
		super(instruction, dataBundle, testStateProcess);
	}

	@Override
	protected void commandSpecificExecute() 
	{
		ArrayList<ServerInstruction> instList = new ArrayList<ServerInstruction>();
		// The list starts empty, so when nothing is grouped, no instruction is replayed.
		getTestStateProcess().groupInstructionRollbackCommit(getInstruction(), instList);
		if (instList.size() > 0) {
			for (ServerInstruction inst : instList) {				
				getTestStateProcess().processEvent(inst, getDataBundle());
			}			
		}
	}
}
