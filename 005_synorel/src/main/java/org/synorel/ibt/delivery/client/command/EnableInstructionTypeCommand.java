/*
 * Works like enabling a single instruction, but targets instructions by type rather than by number
 * within the carried start and end range. The enable flag decides whether they are switched on or
 * off, and afterwards the command moves next and executes.
 */
package org.synorel.ibt.delivery.client.command;

import org.synorel.ibt.delivery.client.control.AppCentral;
import org.synorel.ibt.delivery.client.state.TestStateNavigator;
import org.synorel.ibt.delivery.common.instruction.stateinstruction.EnableInstructionType;

public class EnableInstructionTypeCommand extends ClientCommand {

	public EnableInstructionTypeCommand(EnableInstructionType instruction) {
		super(instruction);
	}

	@Override
	protected void doFinalMove() {
		TestStateNavigator.moveNextAndExecute();
	}

	@Override
	protected void commandSpecificExecute() {
		EnableInstructionType instruction = (EnableInstructionType)getInstruction();
		AppCentral.getTestState().enableInstructionType(instruction.getStartRange(), instruction.getEndRange(), 
                                                        instruction.getInstructionType(), instruction.isEnabledAction());
	}
}
