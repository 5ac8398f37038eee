/*
 * Handles the candidate rejecting the CLEP policy screens: it only logs inside a transition that
 * is opened and then closed. The RejectCLEPPolicy instruction is sent from
 * ViewContainerControllerImpl.clepPolicyScreenRejected, not from this class.
 */
package org.synorel.ibt.delivery.client.control.viewevent;

import org.synorel.ibt.delivery.client.control.AppCentral;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * User has rejected CLEP policy screens.
 */
public class ClepPolicyScreensRejectedCommand extends ViewEventCommand {

    private static final Logger logger = LoggerFactory.getLogger(ClepPolicyScreensRejectedCommand.class);

    @Override
    protected void commandSpecificExecute() throws Exception {
        logger.debug("Starting transition.");
        AppCentral.getTransitionController().startTransitionWhenNotInTransition();

        try {
            // The item view stays on-screen; nothing else is done here.
            logger.info("Sending instruction: reject CLEP policy screens.");
        }
        finally {
            logger.debug("Ending transition.");
            AppCentral.getTransitionController().endTransition();
        }

    }
}
