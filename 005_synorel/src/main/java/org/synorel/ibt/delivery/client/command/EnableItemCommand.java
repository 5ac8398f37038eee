/*
 * Sets the enabled flag on each item from the start index to the end index, then moves next and
 * executes so the following step runs straight away.
 */
package org.synorel.ibt.delivery.client.command;

import org.synorel.ibt.delivery.client.control.AppCentral;
import org.synorel.ibt.delivery.client.state.TestStateNavigator;
import org.synorel.ibt.delivery.common.instruction.stateinstruction.EnableItem;
import org.synorel.ibt.delivery.common.state.TestState;

public class EnableItemCommand extends ClientCommand {

	public EnableItemCommand(EnableItem instruction) {
		super(instruction);
	}

	@Override
	protected void doFinalMove() {
		TestStateNavigator.moveNextAndExecute();
	}

	@Override
	protected void commandSpecificExecute() throws Exception {
		TestState testState = AppCentral.getTestState();
		EnableItem instruction = (EnableItem)getInstruction();
		// Both bounds are inclusive. Example: start 3 and end 5 updates items 3, 4 and 5. A start
		// above the end updates nothing.
		for(int i = instruction.getStartRange(); i <= instruction.getEndRange(); i++) {
                    testState.getItem(i).setEnabled(instruction.isEnabledAction());
		}
	}
}
