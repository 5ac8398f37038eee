/*
 * Toggles the ADA control display on the item toolbar and does nothing else, with no navigation
 * afterwards.
 */
package org.synorel.ibt.delivery.client.command;

import org.synorel.ibt.delivery.client.control.AppCentral;
import org.synorel.ibt.delivery.common.instruction.clientinstruction.DisplayADAOptions;
import org.synorel.ibt.plugin.client.ControllerException;
import org.synorel.ibt.plugin.client.ToolbarException;

/**
 * Displays the various ADA options
 */
public class DisplayADAOptionsCommand extends ClientCommand {

    public DisplayADAOptionsCommand(DisplayADAOptions instruction) {
        super(instruction);
    }

    /**
     * Empty, so running this command leaves the test position unchanged.
     */
    @Override
    protected void doFinalMove() {
        // do nothing
    }

    /**
     * Toolbar and controller exceptions from the toggle are passed up to the caller.
     */
    protected void commandSpecificExecute() throws ToolbarException, ControllerException {
        AppCentral.getItemView().getToolbar().toggleADAControlDisplay();
    }

}
