/*
 * Starts the transition controller's transition when the view reports that item rendering has
 * begun.
 */
package org.synorel.ibt.delivery.client.control.viewevent;

import org.synorel.ibt.delivery.client.control.AppCentral;

public class RenderStartedCommand extends ViewEventCommand
{

	protected void commandSpecificExecute() throws Exception
	{
		AppCentral.getTransitionController().startTransition();
	}
}
