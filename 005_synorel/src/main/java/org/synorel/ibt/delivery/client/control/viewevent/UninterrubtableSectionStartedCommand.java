package org.synorel.ibt.delivery.client.control.viewevent;

import org.synorel.ibt.delivery.client.control.AOController;
import org.synorel.ibt.delivery.client.control.AppCentral;
import org.synorel.ibt.delivery.client.view.ToolbarUtilities;

/**
 * Pauses any timers currently running.  Places current item view into an uninterruptable state which
 * consists of disabling toolbar navigation and blocking admin overrides.  This section ends once the uninterruptable section ended
 * callback is made
 */
public class UninterrubtableSectionStartedCommand extends ViewEventCommand
{

	/**
	 * The timers are paused first, so no time runs down while navigation and admin overrides are
	 * being locked.
	 */
	protected void commandSpecificExecute() throws Exception
	{
		AppCentral.getGlobalTimer().pauseAllRunning();
		// disable toolbar navigation
		ToolbarUtilities.disableNavigation(AppCentral.getItemView().getToolbar());
		// Blocks admin overrides under a reason key; the ended command releases that same key.
		AppCentral.getAOController().blockAO(AOController.NO_AO_DURING_UNINTERRUPTABLE_SECTION);  
	}
}
