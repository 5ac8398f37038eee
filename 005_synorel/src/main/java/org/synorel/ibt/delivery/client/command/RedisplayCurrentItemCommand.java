/*
 * Shows the current item again by resetting the state pointer to the same item index and executing
 * from there, with no move to the next instruction afterwards.
 */
package org.synorel.ibt.delivery.client.command;

import org.synorel.ibt.delivery.client.control.AppCentral;
import org.synorel.ibt.delivery.client.state.TestStateNavigator;
import org.synorel.ibt.delivery.common.instruction.clientinstruction.RedisplayCurrentItem;
import org.synorel.ibt.delivery.common.state.TestState;

public class RedisplayCurrentItemCommand extends ClientCommand {

	public RedisplayCurrentItemCommand(RedisplayCurrentItem instruction) {
		super(instruction);
	}

	@Override
	protected void doFinalMove() {
		// not needed
	}

	protected void commandSpecificExecute() {
		TestState state = AppCentral.getTestState();
		// The item index is unchanged and the position goes back to 1, the first slot in the
		// 1-based instruction numbering that ResetCurrentItemUICommand loops over.
		state.moveStatePointer(state.getCurrentItemIndex(), 1);
		TestStateNavigator.executeCurrent();
	}

}
