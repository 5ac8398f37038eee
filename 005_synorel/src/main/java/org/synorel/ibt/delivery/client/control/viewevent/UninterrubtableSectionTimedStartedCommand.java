package org.synorel.ibt.delivery.client.control.viewevent;

import org.synorel.ibt.delivery.client.control.AOController;
import org.synorel.ibt.delivery.client.control.AppCentral;
import org.synorel.ibt.delivery.client.view.ToolbarUtilities;

/**
 * Disables navigation toolbar buttons for a timed uninterruptable section.
 * The global timer is not stopped or paused.
 */
public class UninterrubtableSectionTimedStartedCommand extends ViewEventCommand
{

	/**
	 * The timers keep running here; only navigation and admin overrides are locked until the
	 * timed-ended event.
	 */
	protected void commandSpecificExecute() throws Exception
	{
		//update the toolbar
		ToolbarUtilities.disableNavigation(AppCentral.getItemView().getToolbar());
		AppCentral.getAOController().blockAO(AOController.NO_AO_DURING_UNINTERRUPTABLE_SECTION);  
	}

}
