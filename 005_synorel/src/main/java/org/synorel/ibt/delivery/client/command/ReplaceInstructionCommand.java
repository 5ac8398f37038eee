/*
 * Swaps one instruction inside a stored item for a new one, then moves on to and executes the next
 * instruction.
 */
package org.synorel.ibt.delivery.client.command;

import org.synorel.ibt.delivery.client.control.AppCentral;
import org.synorel.ibt.delivery.client.state.TestStateNavigator;
import org.synorel.ibt.delivery.common.instruction.stateinstruction.ReplaceInstruction;

public class ReplaceInstructionCommand extends ClientCommand {

	public ReplaceInstructionCommand(ReplaceInstruction instruction) {
		super(instruction);
	}

	@Override
	protected void doFinalMove() {
		TestStateNavigator.moveNextAndExecute();
	}

	protected void commandSpecificExecute() {
		ReplaceInstruction ri = (ReplaceInstruction) getInstruction();
		// The target item comes from the instruction's item number, not from the current item, so
		// any item held in the test state can be changed.
		AppCentral.getTestState().getItem(ri.getItemNumber()).replaceInstruction(ri.getInstructionPosition(), ri.getInstruction());
	}

}
