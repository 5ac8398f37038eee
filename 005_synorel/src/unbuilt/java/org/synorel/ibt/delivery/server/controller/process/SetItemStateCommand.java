package org.synorel.ibt.delivery.server.controller.process;

import org.synorel.ibt.delivery.common.instruction.stateinstruction.SetItemState;
import org.synorel.ibt.delivery.server.controller.common.DataBundleIF;

/**
 * <B>Description:</B> SetItemStateCommand represents command objects used to
 * handle communication of events from the front end client to the server.
 * <p>
 * <p>
 * </P>
 */
public class SetItemStateCommand extends TestStateProcessCommand {
    private static final long serialVersionUID = 8631632476283855299L;

    /**
     * Class constructor.
     *
     * @param instruction SetItemState
     * @param dbif        DataBundleIF
     * @param tsp         TestStateProcess
     */
    public SetItemStateCommand(SetItemState instruction, DataBundleIF dbif,
                               TestStateProcess tsp) {
        super(instruction, dbif, tsp);
    }

    @Override
    protected void commandSpecificExecute() {
        SetItemState isp = (SetItemState) getInstruction();
        // The item state is applied to the current item at the moment of execution, because the
        // instruction carries no item number.
        getTestStateProcess().getTestState().getCurrentItem().setItemState(
                isp.getItemState());
    }

}
