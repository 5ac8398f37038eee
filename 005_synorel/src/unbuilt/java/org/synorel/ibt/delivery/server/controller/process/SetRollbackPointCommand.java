/*
 * Wraps a SetRollbackPoint instruction as a TestStateProcess command but adds no logic of its own,
 * so executing it runs the inherited commandSpecificExecute, which only logs a debug message.
 */
package org.synorel.ibt.delivery.server.controller.process;

import org.synorel.ibt.delivery.common.instruction.serverinstruction.SetRollbackPoint;
import org.synorel.ibt.delivery.server.controller.common.DataBundleIF;

/**
 * Command object for SetRollbackPoint
 */
public class SetRollbackPointCommand extends TestStateProcessCommand {

    private static final long serialVersionUID = 7359065643159325258L;


    /**
     * Constructor
     * @param inst
     * @param dbif
     * @param testStateProcess
     */
    public SetRollbackPointCommand(SetRollbackPoint inst, DataBundleIF dbif, TestStateProcess testStateProcess) {
        super(inst, dbif, testStateProcess);
    }
}
