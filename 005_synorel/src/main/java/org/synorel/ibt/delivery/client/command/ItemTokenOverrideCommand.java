/*
 * Stores the instruction's value under its token key in test state, then moves to the next
 * location and executes it, so the override is in place before anything after it runs.
 */
package org.synorel.ibt.delivery.client.command;

import org.synorel.ibt.delivery.client.control.AppCentral;
import org.synorel.ibt.delivery.client.state.TestStateNavigator;
import org.synorel.ibt.delivery.common.instruction.stateinstruction.ItemTokenOverride;

public class ItemTokenOverrideCommand extends ClientCommand {

	public ItemTokenOverrideCommand(ItemTokenOverride instruction) {
		super(instruction);
	}

	@Override
	protected void doFinalMove() {
		TestStateNavigator.moveNextAndExecute();
	}

	@Override
	protected void commandSpecificExecute() throws Exception {
		ItemTokenOverride instruction = (ItemTokenOverride)getInstruction();
		AppCentral.getTestState().setItemTokenValue(instruction.getTokenKey(), instruction.getValue());
	}
}
