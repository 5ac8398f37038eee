package org.synorel.ibt.delivery.client.control.viewevent;

import org.synorel.ibt.delivery.client.control.AppCentral;
import org.synorel.ibt.delivery.client.state.TestStateNavigator;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * User has pressed Accept on CLEP policy screens.  Move to the next item.
 */
public class ClepPolicyScreensEndedCommand extends ViewEventCommand {

    private static final Logger logger = LoggerFactory.getLogger(ClepPolicyScreensEndedCommand.class);

    @Override
    protected void commandSpecificExecute() throws Exception {
        logger.debug("starting transition.");
        // Waits for any transition in progress before moving to the next item.
        AppCentral.getTransitionController().startTransitionWhenNotInTransition();

        try {
            // Move forward and execute item delivery
            logger.debug("moving next.");
            // Accepting the policy moves past the policy screens like a normal Go press.
            TestStateNavigator.moveNextAndExecute();
        }
        finally {
            logger.debug("ending transition.");
            AppCentral.getTransitionController().endTransition();
        }

    }
}
