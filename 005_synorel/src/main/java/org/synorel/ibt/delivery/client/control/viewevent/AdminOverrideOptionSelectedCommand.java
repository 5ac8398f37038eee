package org.synorel.ibt.delivery.client.control.viewevent;

public class AdminOverrideOptionSelectedCommand extends ViewEventCommand {

	/**
	 * Has no action; the option is run through fireAOOptionSelected instead.
	 */
	@Override
	protected void commandSpecificExecute() throws Exception {
		// Nothing to do when an admin override option is selected.
	}

}
