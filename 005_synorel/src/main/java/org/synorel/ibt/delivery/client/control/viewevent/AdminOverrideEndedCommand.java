package org.synorel.ibt.delivery.client.control.viewevent;

public class AdminOverrideEndedCommand extends ViewEventCommand {

	/**
	 * Has no action; the base command handles any common work.
	 */
	@Override
	protected void commandSpecificExecute() throws Exception {
		// Nothing to do when the admin override ends.
	}

}
