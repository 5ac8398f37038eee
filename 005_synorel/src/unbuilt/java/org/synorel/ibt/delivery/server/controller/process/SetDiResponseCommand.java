package org.synorel.ibt.delivery.server.controller.process;

import org.synorel.ibt.delivery.common.instruction.stateinstruction.SetDiResponse;
import org.synorel.ibt.delivery.server.controller.common.DataBundleIF;
import org.synorel.ibt.delivery.server.model.common.SessionResultData;

/**
 * <B>Description:</B> SetDiResponseCommand represents command objects used to
 * handle communication of events from the front end client to the server.
 * <p>
 * <p>
 * </P>
 */
public class SetDiResponseCommand extends TestStateProcessCommand {

    private static final long serialVersionUID = -5446091444490706162L;

    /**
     * Class constructor.
     *
     * @param instruction SetDiResponse
     * @param dbif        DataBundleIF
     * @param tsp         TestStateProcess
     */
    public SetDiResponseCommand(SetDiResponse instruction, DataBundleIF dbif,
                                TestStateProcess tsp) {
        super(instruction, dbif, tsp);

    }

    @Override
    protected void commandSpecificExecute() {
        // The DI response is stored in two places, the test state and the current session's result
        // data, and both get the same value.
        SetDiResponse diResponse = (SetDiResponse) getInstruction();
        getTestStateProcess().getTestState().setDiResponse(
                diResponse.getDiResponse());

        // Save to session result data block
        SessionResultData srd = (SessionResultData) getTestStateProcess()
                .getCandidateManager().getProcessData().getCurrentSessionData()
                .getResultData();
        // The cast above requires the current session's result data to be a SessionResultData.
        srd.setDiResponse(diResponse.getDiResponse());

    }

}
