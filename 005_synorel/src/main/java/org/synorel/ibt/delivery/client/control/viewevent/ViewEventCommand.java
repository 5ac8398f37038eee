/*
 * Base for every view event command, overriding the pre- and post-execute hooks of Command to log
 * the command's name at info level unless the client runs as a load test. Subclasses only supply
 * commandSpecificExecute.
 */
package org.synorel.ibt.delivery.client.control.viewevent;

import org.synorel.ibt.delivery.client.control.ClientProperties;
import org.synorel.util.command.Command;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public abstract class ViewEventCommand extends Command
{
    private static final Logger logger = LoggerFactory.getLogger(
            ViewEventCommand.class);

    protected void commandSpecificPreExecute() throws Exception
    {
        if (!ClientProperties.isLoadTest())
        {
            // The logged name is the class name with its package and the following dot cut off, so
            // org.synorel.ibt.delivery.client.control.viewevent.RenderEndedCommand logs as
            // RenderEndedCommand. A class with no package logs its full name.
            logger.info("Executing ViewEventCommand: {}",
                    (this.getClass()
                            .getPackage()) != null
                                    ? this.getClass()
                                    		.getName()
                                                    .substring(this.getClass()
                                                            .getPackage()
                                                            .getName()
                                                            .length()
                                                            + 1)
                                    : this.getClass()
                                            .getName());
        }
    }

    protected void commandSpecificPostExecute() throws Exception
    {
        if (!ClientProperties.isLoadTest())
        {
            // Uses the same name trimming as the pre-execute log, so the start and finish lines
            // for a command match.
            logger.info("Finished executing ViewEventCommand: {}",
                    (this.getClass()
                            .getPackage()) != null
                                    ? this.getClass()
                                    		.getName()
                                                    .substring(this.getClass()
                                                            .getPackage()
                                                            .getName()
                                                            .length()
                                                            + 1)
                                    : this.getClass()
                                            .getName());
        }
    }
}
