package org.synorel.ibt.delivery.client.control.viewevent;

/**
 * Executes all tasks needed when the item authors' prep time started callback
 * is triggered.
 */
public class PrepTimeStartedCommand extends ViewEventCommand
{
	/*
	 * Upon being notified that prep time has started, there is nothing to do
	 * within this Command.
	 */
	@Override
	protected void commandSpecificExecute() throws Exception
	{
	}
}
