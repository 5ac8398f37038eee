package org.synorel.ibt.delivery.client.control.viewevent;

import org.synorel.ibt.delivery.client.control.AppCentral;
import org.synorel.ibt.delivery.common.instruction.serverinstruction.LogEvent;

/**
 * Admin override cancelled command is issued when the operator clicks on the Cancel button.
 * A log instruction records when and where AO was cancelled.
 */
public class AdminOverrideCancelledCommand extends ViewEventCommand {

	@Override
	protected void commandSpecificExecute() throws Exception {
		        // Code 29 records where AO was cancelled; it pairs with code 27, logged when AO
		        // starts.
		        AppCentral.getTestStateSynchronizer().addServerInstruction(new LogEvent(29, 
                "Admin Override"));
	}

}
