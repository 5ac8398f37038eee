/*
 * Asks the global timer to pause its running timers through pauseAllRunning, then moves on to and
 * executes the next instruction.
 */
package org.synorel.ibt.delivery.client.command;

import org.synorel.ibt.delivery.client.control.AppCentral;
import org.synorel.ibt.delivery.client.state.TestStateNavigator;
import org.synorel.ibt.delivery.common.instruction.clientinstruction.PauseAllTimers;

public class PauseAllTimersCommand extends ClientCommand {

	public PauseAllTimersCommand(PauseAllTimers instruction) {
		super(instruction);
	}

	@Override
	protected void doFinalMove() {
		TestStateNavigator.moveNextAndExecute();
	}

	protected void commandSpecificExecute() {
		AppCentral.getGlobalTimer().pauseAllRunning();
	}

}
