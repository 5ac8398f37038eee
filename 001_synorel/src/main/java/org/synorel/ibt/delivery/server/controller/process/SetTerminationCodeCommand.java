/*
 * Records the termination code on the test state process and, for code "5", closes out the
 * session. Outside XML-result mode and outside instruction recovery, that close-out updates the
 * registration status, writes all deltas and persists the test state. For that code, the event log
 * queue is then persisted in every mode. Other codes are only recorded.
 */
package org.synorel.ibt.delivery.server.controller.process;

import org.synorel.ibt.delivery.common.instruction.serverinstruction.SetTerminationCode;
import org.synorel.ibt.delivery.server.controller.common.DataBundleIF;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class SetTerminationCodeCommand extends TestStateProcessCommand
{
	private static final long serialVersionUID = 7244488682321505177L;

	private final static Logger Log = LoggerFactory.getLogger(SetTerminationCodeCommand.class);

	public SetTerminationCodeCommand(SetTerminationCode instruction,
			DataBundleIF dataBundle, TestStateProcess testStateProcess) 
	{
		super(instruction, dataBundle, testStateProcess);
	}

	@Override
	protected void commandSpecificExecute() 
	{
		String terminationCode = ((SetTerminationCode)getInstruction()).getCode();

		// The code is stored before any special handling, so it is recorded whatever happens in
		// the steps below.
		getTestStateProcess().setTerminationCode(terminationCode);

		// Process special termination codes
		if(terminationCode.equals("5"))	// End of session reached
		{
			// This block is skipped in XML-result mode and during instruction recovery, so in
			// those cases neither the status nor the test state is updated from here.
			if(!getTestStateProcess().getCandidateManager().isWriteResultToXML()
					&& !getTestStateProcess().isProcessInstructionRecovery())
			{
				// Update the exam status
				if (getTestStateProcess().getCandidateManager().getProcessData().getPackageData().isRestart()) {
					getTestStateProcess().getCandidateManager().getRegistrationProcess().setStatus(32, "");  // Restart break
				} else {
					getTestStateProcess().getCandidateManager().getRegistrationProcess().setStatus(52, "");  // End Of Session reached 
				}
				// Deltas are written before the test state is persisted. The status set just above
				// is 32 when the package is marked as a restart and 52 otherwise.
				getTestStateProcess().writeAllDelta();
				getTestStateProcess().getCandidateManager().persistTestState(2);	// update test state before the event log is persisted
			}
			
			// Save event log
			getTestStateProcess().getEventLog().persistEventLogQueueXML();
		}
	}
}
