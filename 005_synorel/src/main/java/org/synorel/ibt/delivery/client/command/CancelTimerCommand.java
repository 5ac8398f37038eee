/*
 * Command that cancels one timer, whose id is captured from the instruction at construction. It
 * removes the timer from the global timer and from the test state's active timers, then moves the
 * navigator on.
 */
package org.synorel.ibt.delivery.client.command;

import org.synorel.ibt.delivery.client.control.AppCentral;
import org.synorel.ibt.delivery.client.state.GlobalTimer;
import org.synorel.ibt.delivery.client.state.TestStateNavigator;
import org.synorel.ibt.delivery.common.instruction.clientinstruction.CancelTimer;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class CancelTimerCommand extends ClientCommand {

	private static final Logger logger = LoggerFactory.getLogger(CancelTimerCommand.class);

	private String timerId;

	public CancelTimerCommand(final CancelTimer cancelTimer) {
		super(cancelTimer);
		this.timerId = cancelTimer.getTimerId();
	}

	/**
	 * Go to next command.
	 */
	@Override
    protected void doFinalMove() {
		TestStateNavigator.moveNextAndExecute();
    }

	@Override
    protected void commandSpecificExecute() throws Exception {
		final GlobalTimer gt = AppCentral.getGlobalTimer();
		logger.debug("CancelTimerCommand: Cancelling timer {}", timerId);
		// Both stores are cleared so that the global timer and the test state's active list stay
		// in step.
		gt.remove(timerId);
		AppCentral.getTestState().removeActiveTimer(timerId);
		logger.debug("CancelTimerCommand: Timer {}  is removed from GlobalTimer and from test state", timerId);
    }
}
