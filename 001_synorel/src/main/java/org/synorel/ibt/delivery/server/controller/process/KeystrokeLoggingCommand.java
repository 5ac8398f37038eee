package org.synorel.ibt.delivery.server.controller.process;

import org.synorel.ibt.delivery.common.instruction.serverinstruction.KeystrokeLogging;
import org.synorel.ibt.delivery.server.controller.common.DataBundleIF;

/**
 * Class (command) used to process a recovery keystroke logging instruction.
 */
public class KeystrokeLoggingCommand extends TestStateProcessCommand {
    private static final long serialVersionUID = -3377148875481890292L;

    public KeystrokeLoggingCommand(KeystrokeLogging logInst, DataBundleIF dataBundle, TestStateProcess testStateProcess) {
        super (logInst, dataBundle, testStateProcess);
    }

    /**
     * Left empty so the instruction is accepted without the candidate manager being called.
     */
    @Override
    protected void commandSpecificExecute() {
        // Keystroke logging is a no-op - skip processing in candidate manager.
    }
}
