/*
 * Pauses the single global timer whose id the PauseTimer instruction carries, then moves on to and
 * executes the next instruction; any exception from pause propagates, since commandSpecificExecute
 * declares throws Exception.
 */
package org.synorel.ibt.delivery.client.command;

import org.synorel.ibt.delivery.client.control.AppCentral;
import org.synorel.ibt.delivery.client.state.TestStateNavigator;
import org.synorel.ibt.delivery.common.instruction.clientinstruction.PauseTimer;

public class PauseTimerCommand extends ClientCommand {

	public PauseTimerCommand(PauseTimer instruction) {
		super(instruction);
	}

	@Override
	protected void doFinalMove() {
		TestStateNavigator.moveNextAndExecute();
	}

	protected void commandSpecificExecute() throws Exception {
		AppCentral.getGlobalTimer().pause(((PauseTimer)getInstruction()).getTimerId());
	}

}
