/*
 * Maps a client action instruction by checking, in order, the last action recorded on the test
 * state process and then the current delivery component.
 */
package org.synorel.ibt.delivery.server.controller.process;

import org.synorel.ibt.delivery.common.instruction.serverinstruction.ServerInstruction;
import org.synorel.ibt.delivery.common.instruction.serverinstruction.SetTerminationCode;
import org.synorel.ibt.delivery.common.view.ToolbarButton;
import org.synorel.ibt.delivery.server.controller.component.testdelivery.ScoreReportDelivery;

/**
 * MapClientAction is Handle TestStateMap that processes client actions
 */
public class MapClientAction extends MapInstructionBase {

    private static final long serialVersionUID = 6397650881499988722L;

    public MapClientAction(TestStateProcess testStateProcess) {
        super(testStateProcess);
    }

    /**
     * Map instruction
     * @param instruction the instruction to be mapped
     * @return the mapped instruction
     */
    @Override
    public ServerInstruction buildMapInstruction(ServerInstruction instruction) {
        // The last-action text is compared with the toolbar button texts before the component
        // check. A record-answer action therefore yields termination code 13 even on a score
        // report. A null last action would throw NullPointerException here.
        if (getTestStateProcess().getLastAction().equals(ToolbarButton.MSG_BUTTON_RECORD_ANSWER.getText())) {
            return new SetTerminationCode("13");
        } else if (getTestStateProcess().getLastAction().equals(ToolbarButton.MSG_BUTTON_DONT_RECORD_ANSWER.getText())) {
            return new SetTerminationCode("14");
        } else if (getTestStateProcess().getCandidateManager().getCurrentDeliveryComponent() instanceof ScoreReportDelivery) {
            return instruction;
        }

        // Any other action outside a ScoreReportDelivery component maps to null.
        return null;
    }
}
