/*
 * Enables or disables a numbered instruction across the start and end range that the instruction
 * carries. It then advances the state pointer and executes the next step at once, so the change
 * takes effect with no user action in between.
 */
package org.synorel.ibt.delivery.client.command;

import org.synorel.ibt.delivery.client.control.AppCentral;
import org.synorel.ibt.delivery.client.state.TestStateNavigator;
import org.synorel.ibt.delivery.common.instruction.stateinstruction.EnableInstruction;

public class EnableInstructionCommand extends ClientCommand {

	public EnableInstructionCommand(EnableInstruction instruction) {
		super(instruction);
	}

	@Override
	protected void doFinalMove() {
		TestStateNavigator.moveNextAndExecute();
	}

	@Override
	protected void commandSpecificExecute() {
		EnableInstruction instruction = (EnableInstruction)getInstruction();
		AppCentral.getTestState().enableInstruction(instruction.getStartRange(), instruction.getEndRange(), 
                                                    instruction.getInstructionNum(), instruction.isEnabledAction());
	}
}
