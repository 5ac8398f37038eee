package org.synorel.ibt.delivery.client.control.viewevent;

import org.synorel.ibt.delivery.client.control.AppCentral;

public class RenderEndedCommand extends ViewEventCommand
{
	/**
	 * Closes the transition opened by RenderStartedCommand once the item has finished rendering.
	 */
	@Override
	protected void commandSpecificExecute() throws Exception
	{
		// The item is now rendered, end the transition.
		AppCentral.getTransitionController().endTransition();
	}
}
