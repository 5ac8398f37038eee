package org.synorel.ibt.delivery.server.controller.process;

import org.synorel.ibt.delivery.common.instruction.stateinstruction.SetLanguageSelect;
import org.synorel.ibt.delivery.server.controller.common.DataBundleIF;

/**
 * <B>Description:</B> SetLanguageSelectCommand represents command objects used
 * to handle communication of events from the front end client to the server.
 * <p>
 * <p>
 * </P>
 */
public class SetLanguageSelectCommand extends TestStateProcessCommand {
    private static final long serialVersionUID = -503654749194998064L;

    /**
     * Class constructor.
     *
     * @param instruction SetLanguageSelect
     * @param dbif        DataBundleIF
     * @param tsp         TestStateProcess
     */
    public SetLanguageSelectCommand(SetLanguageSelect instruction,
                                    DataBundleIF dbif, TestStateProcess tsp) {
        super(instruction, dbif, tsp);

    }

    @Override
    protected void commandSpecificExecute() {
        // The language selection is set on the test state as a whole rather than on the current
        // item, so it does not depend on which item is showing.
        SetLanguageSelect sls = (SetLanguageSelect) getInstruction();
        getTestStateProcess().getTestState().setLanguageSelection(
                sls.getLanguageSelection());

    }

}
