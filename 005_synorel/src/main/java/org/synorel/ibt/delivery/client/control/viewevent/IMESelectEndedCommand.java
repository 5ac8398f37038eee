/*
 * When the candidate confirms the IME selection, moves to the next item and runs it inside a
 * transition.
 */
package org.synorel.ibt.delivery.client.control.viewevent;

import org.synorel.ibt.delivery.client.control.AppCentral;
import org.synorel.ibt.delivery.client.state.TestStateNavigator;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * User has made selection(s), press Go to move to the next item.
 */
public class IMESelectEndedCommand extends ViewEventCommand {

	private static final Logger logger = LoggerFactory.getLogger(IMESelectEndedCommand.class);

	@Override
	protected void commandSpecificExecute() throws Exception {

		logger.debug("Starting transition.");
		AppCentral.getTransitionController().startTransitionWhenNotInTransition();

		try {
			logger.info("Moving to next item.");
			TestStateNavigator.moveNextAndExecute();
		} finally {
			// Ending in finally keeps the transition balanced with the start even when navigation
			// throws.
			logger.debug("Ending transition.");
			AppCentral.getTransitionController().endTransition();
		}

	}
}
