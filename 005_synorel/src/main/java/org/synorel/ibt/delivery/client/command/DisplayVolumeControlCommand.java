package org.synorel.ibt.delivery.client.command;

import org.synorel.ibt.delivery.client.control.AppCentral;
import org.synorel.ibt.delivery.common.instruction.clientinstruction.DisplayVolumeControl;
import org.synorel.ibt.plugin.client.ControllerException;
import org.synorel.ibt.plugin.client.ToolbarException;

/**
 * This class handles the instruction to display the volume control.
 */
public class DisplayVolumeControlCommand extends ClientCommand {

    public DisplayVolumeControlCommand(DisplayVolumeControl instruction) {
        super(instruction);
    }

    @Override
    protected void doFinalMove() {
        // display volume control command does not move test state.
    }

    @Override
    protected void commandSpecificExecute() throws ToolbarException, ControllerException {
        // The same instruction both shows and hides the control, since each call toggles its
        // display.
        AppCentral.getItemView().getToolbar().toggleVolumeControlDisplay();
    }
}
