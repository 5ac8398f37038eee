/*
 * Moves the test back to the nearest enabled item before the current one and runs it. If the
 * instruction asks for a response check and a check event is delivered, the move is dropped.
 * Otherwise item timers are cancelled, the state pointer is set to the previous item, and
 * executeCurrent runs from there.
 */
package org.synorel.ibt.delivery.client.command;

import org.synorel.ibt.delivery.client.control.AppCentral;
import org.synorel.ibt.delivery.client.control.ErrorHandler;
import org.synorel.ibt.delivery.client.state.TestStateNavigator;
import org.synorel.ibt.delivery.common.instruction.clientinstruction.MoveToPreviousItem;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class MoveToPreviousItemCommand extends ClientCommand {

	private static final Logger logger = LoggerFactory.getLogger(MoveToPreviousItemCommand.class);
	
	public MoveToPreviousItemCommand(MoveToPreviousItem instruction) {
		super(instruction);
	}

	@Override
	protected void doFinalMove() {
		// not needed
	}

	protected void commandSpecificExecute() {
		
		MoveToPreviousItem mtni = (MoveToPreviousItem) getInstruction();
		if (mtni.isCheckResponse()) {
			logger.debug("MoveToPreviousItemCommand: Checking response before executing move...");
			try {
				// A true result means a check event reached the client, so the student stays on
				// the current item and nothing after this point runs.
				boolean hasCheckEvent = TestStateNavigator.triggerResponseCheckEvents();
				if (hasCheckEvent) {
					logger.debug("MoveToPreviousItemCommand: Client response check event delivered - not moving previous");
					return;
				}
			} catch (Exception e) {
				ErrorHandler.fatalError("MoveToPreviousItem failed on call to triggerResponseCheckEvents", e);
			}
		}
		
		// Cancel item timers that might be running.
		TestStateNavigator.cancelItemTimers();
		
		int previous = TestStateNavigator.findPreviousEnabledItem(AppCentral.getTestState().getCurrentItemIndex());
		// -100 means no previous enabled item is available
		if (previous != -100) {
			AppCentral.getTestState().moveStatePointer(previous, 1);
		} else {
			ErrorHandler.fatalError("Attempted to move to previous item when none was available");
		}
		TestStateNavigator.executeCurrent();
	}

}
