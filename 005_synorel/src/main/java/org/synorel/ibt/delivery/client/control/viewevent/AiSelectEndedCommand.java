/*
 * When the candidate confirms the AI selection, moves to the next item and runs it inside a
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
public class AiSelectEndedCommand extends ViewEventCommand {

	private static final Logger logger = LoggerFactory.getLogger(AiSelectEndedCommand.class);

	@Override
	protected void commandSpecificExecute() throws Exception {
		logger.debug("Starting transition.");
		AppCentral.getTransitionController().startTransitionWhenNotInTransition();

		try {
			logger.info("Moving next.");
			TestStateNavigator.moveNextAndExecute();
		} finally {
			logger.debug("Ending transition.");
			// Ending in finally keeps the transition balanced with the start above even when
			// navigation throws.
			AppCentral.getTransitionController().endTransition();
		}
	}
}
