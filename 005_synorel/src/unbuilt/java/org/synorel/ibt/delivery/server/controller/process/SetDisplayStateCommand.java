package org.synorel.ibt.delivery.server.controller.process;

import org.synorel.ibt.delivery.common.instruction.stateinstruction.SetDisplayState;
import org.synorel.ibt.delivery.server.controller.common.DataBundleIF;

/**
 * <B>Description:</B> SetDisplayStateCommand represents command objects used to
 * handle communication of events from the front end client to the server.
 * <p>
 * <p>
 * </P>
 */
public class SetDisplayStateCommand extends TestStateProcessCommand {
    private static final long serialVersionUID = 6875142196797513157L;

    /**
     * Class constructor.
     *
     * @param instruction SetDisplayState
     * @param dbif        DataBundleIF
     * @param tsp         TestStateProcess
     */
    public SetDisplayStateCommand(SetDisplayState instruction,
                                  DataBundleIF dbif, TestStateProcess tsp) {
        super(instruction, dbif, tsp);

    }

    /**
     * The display state is set on the test state as a whole. No item is looked up, so it does not
     * matter which item is current.
     */
    @Override
    protected void commandSpecificExecute() {
        SetDisplayState sds = (SetDisplayState) getInstruction();
        getTestStateProcess().getTestState().setDisplayState(
                sds.getDisplayState());

    }

}
