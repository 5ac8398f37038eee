/*
 * Asks the global timer to resume timers through resumeAllRunning, the counterpart of
 * PauseAllTimersCommand, then moves on to and executes the next instruction.
 */
package org.synorel.ibt.delivery.client.command;

import org.synorel.ibt.delivery.client.control.AppCentral;
import org.synorel.ibt.delivery.client.state.TestStateNavigator;
import org.synorel.ibt.delivery.common.instruction.clientinstruction.ResumeAllTimers;

public class ResumeAllTimersCommand extends ClientCommand {

	public ResumeAllTimersCommand(ResumeAllTimers instruction) {
		super(instruction);
	}

	@Override
	protected void doFinalMove() {
		TestStateNavigator.moveNextAndExecute();
	}

	protected void commandSpecificExecute() {
		AppCentral.getGlobalTimer().resumeAllRunning();
	}

}
