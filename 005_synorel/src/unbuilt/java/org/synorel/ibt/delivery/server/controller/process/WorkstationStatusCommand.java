package org.synorel.ibt.delivery.server.controller.process;

import org.synorel.ibt.delivery.server.common.instruction.WorkstationStatus;
import org.synorel.ibt.delivery.server.controller.common.DataBundleIF;

/**
 * WorkstationStatusCommand is the command implementation for
 * WorkstationStatus.
 */
public class WorkstationStatusCommand extends TestStateProcessCommand {
	
	private static final long serialVersionUID = 192354395160955162L;

	/**
	 * Constructor required by the factory.
	 * @param instruction The instruction that is driving this command.
	 * @param paramData The parameter object of this command.
	 * @param process The test state process to execute this command.
	 */
	public WorkstationStatusCommand(
			WorkstationStatus instruction,
			DataBundleIF paramData,
			TestStateProcess process) {
		super(instruction, paramData, process);
	}

	/**
	 * Obtain the instruction and pass the log data to the test state
	 * event log.
	 */
	@Override
	protected void commandSpecificExecute() {
		WorkstationStatus instr = (WorkstationStatus) getInstruction();
		// The instruction's own data is queued as it arrives, with no LogData built from the
		// process, unlike TimerExpiredCommand.
		getTestStateProcess().getEventLog().addEventLogQueue(instr.getData());
	}

}
