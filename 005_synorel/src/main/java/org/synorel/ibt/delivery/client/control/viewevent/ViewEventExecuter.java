/*
 * Turns a raised view event into its command through the factory and runs it. Build failures,
 * including unmapped events, reach the caller as a ControllerException. Failures during execution
 * go to ErrorHandler.fatalError and are not rethrown.
 */
package org.synorel.ibt.delivery.client.control.viewevent;

import org.synorel.ibt.delivery.client.control.ErrorHandler;
import org.synorel.ibt.plugin.client.ControllerException;
import org.synorel.ibt.plugin.client.ViewEvent;

public class ViewEventExecuter
{
    public static void executeViewEvent(ViewEvent itemViewEventRaised)
            throws ControllerException
    {
        ViewEventCommand command;

        try
        {
            command = ViewEventCommandFactory.buildCommand(itemViewEventRaised);
        }
        catch (Exception e)
        {
            throw new ControllerException(
                    "ViewEventExecuter cannot build view event "
                            + itemViewEventRaised,
                    e);
        }

        try
        {
            // A null command, left by a reported reflection failure, throws NullPointerException
            // here, which the catch below handles.
            command.execute();
        }
        catch (Exception e)
        {
            ErrorHandler.fatalError(
                    "ViewEventExecuter: Error executing command", e);
        }

    }
}
