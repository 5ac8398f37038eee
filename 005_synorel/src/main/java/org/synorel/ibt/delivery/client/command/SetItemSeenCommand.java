/*
 * Sets the current item's seen flag to the value in the SetItemSeen instruction, true or false,
 * then moves on to and executes the next instruction.
 */
package org.synorel.ibt.delivery.client.command;

import org.synorel.ibt.delivery.client.control.AppCentral;
import org.synorel.ibt.delivery.client.state.TestStateNavigator;
import org.synorel.ibt.delivery.common.instruction.stateinstruction.SetItemSeen;

public class SetItemSeenCommand extends ClientCommand {

	public SetItemSeenCommand(SetItemSeen instruction) {
		super(instruction);
	}

	@Override
	protected void doFinalMove() {
		TestStateNavigator.moveNextAndExecute();
	}

	protected void commandSpecificExecute() {
		SetItemSeen seen = (SetItemSeen) getInstruction();
		AppCentral.getTestState().getCurrentItem().setSeen(seen.isItemSeen());
	}
}
