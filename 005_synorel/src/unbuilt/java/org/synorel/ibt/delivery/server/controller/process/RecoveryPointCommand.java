/*
 * Binds a RecoveryPoint instruction, its data bundle and the test state process to a
 * TestStateProcessCommand. It does not override commandSpecificExecute and adds no behaviour of
 * its own.
 */
package org.synorel.ibt.delivery.server.controller.process;

import org.synorel.ibt.delivery.common.instruction.serverinstruction.RecoveryPoint;
import org.synorel.ibt.delivery.server.controller.common.DataBundleIF;

/**
 * RecoveryPointCommand get RecoveryPoint instruction.
 */
public class RecoveryPointCommand extends TestStateProcessCommand {
    private static final long serialVersionUID = -556556473899068583L;

    public RecoveryPointCommand(RecoveryPoint instruction, DataBundleIF data, TestStateProcess testStateProcess) {
        super(instruction, data, testStateProcess);
    }
}
