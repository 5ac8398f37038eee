package org.synorel.ibt.delivery.client.control.viewevent;

/**
 * Executes all tasks needed when the item authors' pause time started callback
 * is triggered. Currently there is nothing to do.
 */
public class PauseTimeStartedCommand extends ViewEventCommand
{
	/**
	 * Intentionally empty: mapped for PAUSE_TIME_STARTED so raising the event never hits the
	 * unsupported-event path.
	 */
	@Override
	protected void commandSpecificExecute() throws Exception
	{
	}
}
