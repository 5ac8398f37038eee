package org.synorel.ibt.delivery.client.control.viewevent;

import org.synorel.ibt.delivery.client.control.AOController;
import org.synorel.ibt.delivery.client.control.AppCentral;
import org.synorel.ibt.delivery.client.view.ToolbarUtilities;

/**
 * Reenables toolbar navigation disabled during the uninterruptable section of a timed item.
 */
public class UninterrubtableSectionTimedEndedCommand extends ViewEventCommand
{
	/**
	 * The timed variant does not touch the global timer, because the started variant never paused
	 * it.
	 */
	protected void commandSpecificExecute() throws Exception
	{
		//update the toolbar
		ToolbarUtilities.reenableNavigation(AppCentral.getItemView().getToolbar());
		AppCentral.getAOController().allowAO(AOController.NO_AO_DURING_UNINTERRUPTABLE_SECTION);  
	}
}
