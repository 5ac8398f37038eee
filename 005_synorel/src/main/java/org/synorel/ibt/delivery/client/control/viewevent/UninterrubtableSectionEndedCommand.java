package org.synorel.ibt.delivery.client.control.viewevent;

import org.synorel.ibt.delivery.client.control.AOController;
import org.synorel.ibt.delivery.client.control.AppCentral;
import org.synorel.ibt.delivery.client.view.ToolbarUtilities;

/**
 * Sets the global timer to resume running all timers that were running before an uninterruptable section started.  Reenables
 * toolbar navigation and allows admin overrides again.
 */
public class UninterrubtableSectionEndedCommand extends ViewEventCommand
{
	/**
	 * Undoes UninterrubtableSectionStartedCommand step for step: navigation, paused timers, and
	 * the admin override block under the same reason key.
	 */
	protected void commandSpecificExecute() throws Exception
	{
		//update the toolbar
		ToolbarUtilities.reenableNavigation(AppCentral.getItemView().getToolbar());
		AppCentral.getGlobalTimer().resumeAllRunning();  
		// Must use the same key as blockAO in the started command or the block is not lifted.
		AppCentral.getAOController().allowAO(AOController.NO_AO_DURING_UNINTERRUPTABLE_SECTION);  
	}
}
