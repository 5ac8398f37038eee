package org.synorel.ibt.delivery.client.control.viewevent;

/**
 * Executes all tasks needed when the item authors' prep time ended callback is
 * triggered. Currently there is nothing to do.
 */
public class PrepTimeEndedCommand extends ViewEventCommand
{
	/**
	 * Intentionally empty: mapped for PREP_TIME_ENDED so the event is accepted, logged, and
	 * otherwise ignored.
	 */
	@Override
	protected void commandSpecificExecute() throws Exception
	{
	}
}
