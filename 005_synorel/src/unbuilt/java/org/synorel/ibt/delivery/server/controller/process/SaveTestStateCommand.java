package org.synorel.ibt.delivery.server.controller.process;

import org.synorel.ibt.delivery.common.instruction.serverinstruction.SaveTestState;
import org.synorel.ibt.delivery.server.controller.common.DataBundleIF;

/**
 * <B>Description:</B> SaveTestStateCommand represents command objects used to
 * handle communication of events from the front end client to the server.
 * <p>
 * <p>
 * </P>
 */
public class SaveTestStateCommand extends TestStateProcessCommand {
    private static final long serialVersionUID = -4339082653038478637L;

    /**
     * Class constructor.
     *
     * @param instruction SaveTestState
     * @param dbif        DataBundleIF
     * @param tsp         TestStateProcess
     */
    public SaveTestStateCommand(SaveTestState instruction, DataBundleIF dbif,
                                TestStateProcess tsp) {
        super(instruction, dbif, tsp);

    }

    /**
     * Only the candidate manager's persistTestState is called. Nothing in the SaveTestState
     * instruction itself is read.
     */
    @Override
    protected void commandSpecificExecute() {
        getTestStateProcess().getCandidateManager().persistTestState(1);

    }

}
