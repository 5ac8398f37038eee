package org.synorel.ibt.delivery.server.controller.process;

import org.synorel.ibt.delivery.common.instruction.serverinstruction.RecoveryPoint;
import org.synorel.ibt.delivery.server.controller.common.DataBundleIF;

/**
 * RecoveryPointCommand handles recover point instruction.
 */
public class RecoveryPointCommand extends TestStateProcessCommand {

    /**
     * serialVersionUID
     */
    private static final long serialVersionUID = -556556473899068583L;

    /**
     * Constructor.
     * 
     * @param instruction RecoveryPoint server instruction
     * @param dataBundle CM DataBundle object
     * @param testStateProcess the TestStateProcess object
    */
    public RecoveryPointCommand(
            RecoveryPoint instruction, DataBundleIF dataBundle,
            TestStateProcess testStateProcess) {
            
        // There is no commandSpecificExecute override here. Running this command does only what
        // TestStateProcessCommand defines.
        super(instruction, dataBundle, testStateProcess);
    }
}
