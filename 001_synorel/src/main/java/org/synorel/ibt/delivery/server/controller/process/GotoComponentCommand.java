/*
 * Handles a GotoComponent instruction by closing the open logged event through the test state
 * process, passing true and the instruction itself.
 */
package org.synorel.ibt.delivery.server.controller.process;

import org.synorel.ibt.delivery.common.instruction.serverinstruction.GotoComponent;
import org.synorel.ibt.delivery.server.controller.common.DataBundleIF;

/**
 * Class (command) used to process a GotoComponent instruction.
 *
 * @see org.synorel.ibt.delivery.server.controller.process.TestStateProcessCommand
 */
public class GotoComponentCommand extends TestStateProcessCommand {
    private static final long serialVersionUID = 2559450098897581386L;

    public GotoComponentCommand(GotoComponent gotoCompInst, DataBundleIF dataBundle, TestStateProcess testStateProcess) {
        super (gotoCompInst, dataBundle, testStateProcess);
    }

    @Override
    protected void commandSpecificExecute() {
        // Only the end event is logged here; the target index carried by the instruction is not
        // read.
        getTestStateProcess().logEndEvent(true, getInstruction());

    }
}
