package org.synorel.ibt.delivery.client.command;

import org.synorel.ibt.delivery.client.control.AppCentral;
import org.synorel.ibt.delivery.client.state.TestStateNavigator;
import org.synorel.ibt.delivery.common.instruction.clientinstruction.ClientInstruction;
import org.synorel.ibt.delivery.common.instruction.clientinstruction.DisplayReview;
import org.synorel.ibt.delivery.common.instruction.clientinstruction.Displayable;
import org.synorel.ibt.delivery.common.instruction.clientinstruction.ReturnToWhereIWas;
import org.synorel.ibt.delivery.common.state.TestState;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class ReturnToWhereIWasCommand extends ClientCommand {

	private static final Logger logger = LoggerFactory.getLogger(ReturnToWhereIWasCommand.class);
	
	public ReturnToWhereIWasCommand(ReturnToWhereIWas instruction) {
		super(instruction);
	}

	@Override
	protected void doFinalMove() {
		// not needed
	}

	protected void commandSpecificExecute() throws Exception {
		TestState state = AppCentral.getTestState();
		int itemIndex = state.getCurrentItemIndex();
		int instructionIndex = state.getCurrentInstructionIndex();

		ClientInstruction memento = state.getItem(itemIndex).getInstruction(instructionIndex);
		
		// A disabled DisplayReview memento instruction is skipped instead of being
		// returned to; we simply do a moveNextAndExecute(). These are the conditions we look for:
		//
		// 1) We are in review launch
		// 2) The memento instruction is a DisplayReview
		// 3) The DisplayReview instruction is not enabled
		//
		// All conditions are required to trigger this behavior.
		if (AppCentral.getProperties().isReviewLaunch() && (memento instanceof DisplayReview) &&
			(memento.isEnabled() == false)) {
				logger.debug("ReturnToWhereIWasCommand: ignoring DisplayReview instruction because we are in review mode and it is disabled.  Instead, we move next.");
				TestStateNavigator.moveNextAndExecute(); // go past the offending instruction
				return;  // SHORT-CIRCUIT!!!
		}

		
		if (((ReturnToWhereIWas)getInstruction()).isDisplayIgnorePreviousState()) {
			if (memento instanceof Displayable) {
				((Displayable)memento).setDisplayed(false);
			}
		}
		
		ClientCommand command = ClientCommandFactory.buildCommand(memento);
		
		command.execute();
		
	}

}
