/*
 * Repositions the instruction pointer within the current item while keeping the item index
 * unchanged. The new position is run only when the instruction asks for it.
 */
package org.synorel.ibt.delivery.client.command;

import org.synorel.ibt.delivery.client.control.AppCentral;
import org.synorel.ibt.delivery.client.state.TestStateNavigator;
import org.synorel.ibt.delivery.common.instruction.stateinstruction.MoveStateInstructionPointer;
import org.synorel.ibt.delivery.common.state.TestState;

public class MoveStateInstructionPointerCommand extends ClientCommand {

	public MoveStateInstructionPointerCommand(MoveStateInstructionPointer instruction) {
		super(instruction);
	}

	@Override
	protected void doFinalMove() {
		// will control moving pointers/executing
	}

	@Override
	protected void commandSpecificExecute() {
		MoveStateInstructionPointer msipi = (MoveStateInstructionPointer)getInstruction();
		TestState testState = AppCentral.getTestState();
		testState.moveStatePointer(testState.getCurrentItemIndex(), msipi.getInstructionIndex());
		// Without the execute flag, the pointer just sits at the new index. Because doFinalMove is
		// empty, nothing else in this command advances or runs it.
		if(msipi.isExecuteAfterMove()) {
			TestStateNavigator.executeCurrent();
		}
	}
}
