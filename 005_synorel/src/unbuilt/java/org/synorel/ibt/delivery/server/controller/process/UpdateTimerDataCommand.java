package org.synorel.ibt.delivery.server.controller.process;

import org.synorel.ibt.delivery.common.instruction.serverinstruction.UpdateTimerData;
import org.synorel.ibt.delivery.common.state.TestStateException;
import org.synorel.ibt.delivery.server.controller.common.DataBundleIF;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * UpdateTimerDataCommand is the command implementation for
 * UpdateTimerData. Note that should the update throw a state
 * exception (i.e. timer not found), the exception will be logged 
 * and suppressed.
 */
public class UpdateTimerDataCommand extends TestStateProcessCommand {
	
	/**
	 * The class logger.
	 */
	private static final Logger logger =
			LoggerFactory.getLogger(UpdateTimerDataCommand.class);

	private static final long serialVersionUID = 5811227852017515784L;

	/**
	 * Constructor required by the factory.
	 * @param instruction The instruction that is driving this command.
	 * @param paramData The parameter object of this command.
	 * @param process The test state process to execute this command.
	 */
	public UpdateTimerDataCommand(
			UpdateTimerData instruction,
			DataBundleIF paramData,
			TestStateProcess process) {
		super(instruction, paramData, process);
	}

	/**
	 * Find the timer in the test specific test state, then update it.
	 * If the timer expired before the update line is processed by the queue,
	 * the timer will be absent. This is not an error.
	 */
	@Override
	protected void commandSpecificExecute() {
		UpdateTimerData updateTimerData = (UpdateTimerData) getInstruction();
		try {
			// When no active timer has the given id, findActiveTimer throws TestStateException
			// instead of returning null. That is what lets this chain call update directly.
			getTestStateProcess()
			.getTestState()
			.findActiveTimer(updateTimerData.getTimerId())
			.update(updateTimerData);
		} catch (TestStateException e) {
			// The exception is logged at info level and not rethrown, because a timer that has
			// already expired is an expected race and not a failure of the command.
			logger.info("Can't update the time since the timer has been removed: "
					+ "{}", updateTimerData.getTimerId());
		}
	}

}
