package org.synorel.ibt.delivery.server.controller.process;

import org.synorel.ibt.delivery.common.instruction.stateinstruction.SetItemSeen;
import org.synorel.ibt.delivery.server.controller.common.DataBundleIF;

/**
 * <B>Description:</B> SetItemSeenCommand represents command objects used to
 * handle communication of events from the front end client to the server.
 * <p>
 * <p>
 * </P>
 */
public class SetItemSeenCommand extends TestStateProcessCommand {
    private static final long serialVersionUID = -5487307975030694722L;

    /**
     * Class constructor.
     *
     * @param instruction SetItemSeen
     * @param dbif        DataBundleIF
     * @param tsp         TestStateProcess
     */
    public SetItemSeenCommand(SetItemSeen instruction, DataBundleIF dbif,
                              TestStateProcess tsp) {
        super(instruction, dbif, tsp);
    }

    @Override
    protected void commandSpecificExecute() {
        // The seen flag goes to whichever item is current when this runs, not to an item named by
        // the instruction.
        getTestStateProcess().getTestState().getCurrentItem().setSeen(
                ((SetItemSeen) getInstruction()).isItemSeen());
    }
}
