package org.synorel.ibt.delivery.client.control.viewevent;

/**
 * Executes all tasks needed when the item authors' pause time ended callback is
 * triggered. Currently there is nothing to do.
 */
public class PauseTimeEndedCommand extends ViewEventCommand
{
	/**
	 * Intentionally empty: the factory maps PAUSE_TIME_ENDED here, so the event runs without error
	 * but has no effect of its own.
	 */
	@Override
	protected void commandSpecificExecute() throws Exception
	{
	}
}
