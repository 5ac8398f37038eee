/*
 * Moves both the item pointer and the instruction pointer to the indices the instruction carries,
 * unlike the instruction-pointer variant, which keeps the current item. It executes there only if
 * the flag is set, and the empty doFinalMove leaves any further movement to this method.
 */
package org.synorel.ibt.delivery.client.command;

import org.synorel.ibt.delivery.client.control.AppCentral;
import org.synorel.ibt.delivery.client.state.TestStateNavigator;
import org.synorel.ibt.delivery.common.instruction.stateinstruction.MoveStateItemPointer;

public class MoveStateItemPointerCommand extends ClientCommand {

	public MoveStateItemPointerCommand(MoveStateItemPointer instruction) {
		super(instruction);
	}

	@Override
	protected void doFinalMove() {
		// will control moving pointers/executing
	}

	@Override
	protected void commandSpecificExecute() {
		MoveStateItemPointer msipi = (MoveStateItemPointer)getInstruction();
		AppCentral.getTestState().moveStatePointer(msipi.getItemIndex(), msipi.getInstructionIndex());
		if(msipi.isExecuteAfterMove()) {
			TestStateNavigator.executeCurrent();
		}
	}
}
