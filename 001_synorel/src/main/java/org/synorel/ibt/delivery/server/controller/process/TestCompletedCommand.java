/*
 * Finishes a test in four steps: it queues the instruction on the test state process, writes all
 * deltas unless results go to XML, persists the event log queue, and updates the candidate
 * manager's test info with "End of Test".
 */
package org.synorel.ibt.delivery.server.controller.process;

import org.synorel.ibt.delivery.common.instruction.serverinstruction.TestCompleted;
import org.synorel.ibt.delivery.server.controller.common.DataBundleIF;

public class TestCompletedCommand extends TestStateProcessCommand
{
	private static final long serialVersionUID = 6847518275780560400L;

	public TestCompletedCommand(TestCompleted instruction,
			DataBundleIF dataBundle, TestStateProcess testStateProcess) 
	{
		super(instruction, dataBundle, testStateProcess);
	}

	@Override
	protected void commandSpecificExecute() 
	{
		getTestStateProcess().addInstructionToQueue(getInstruction());
	
		if(!getTestStateProcess().getCandidateManager().isWriteResultToXML()){
			getTestStateProcess().writeAllDelta();
		}
		// The event log is persisted in both modes, after any delta write.
		getTestStateProcess().getEventLog().persistEventLogQueueXML(); 
		
		getTestStateProcess().getCandidateManager().updateTestInfo("End of Test");
	}
}
