package org.synorel.ibt.delivery.server.controller.process;

import org.synorel.ibt.delivery.common.instruction.serverinstruction.ServerInstruction;
import org.synorel.ibt.delivery.common.instruction.serverinstruction.SetTerminationCode;
import org.synorel.ibt.delivery.common.view.ToolbarButton;
import org.synorel.ibt.delivery.server.controller.component.testdelivery.ScoreReportDelivery;

/**
 * This class maps instructions from client to server that require modifications
 */
public class MapClientAction extends MapInstructionBase {
    private static final long serialVersionUID = 6397650881499988722L;

    public MapClientAction(TestStateProcess testStateProcess) {
        super(testStateProcess);
    }

    @Override
    public ServerInstruction buildMapInstruction(ServerInstruction inst) {
        // If the record answer button was used, set the record answer termination code
        if (getTestStateProcess().getLastAction().equals(ToolbarButton.MSG_BUTTON_RECORD_ANSWER.getText())) {
            return new SetTerminationCode ("13");
        } else if (getTestStateProcess().getLastAction().equals(ToolbarButton.MSG_BUTTON_DONT_RECORD_ANSWER.getText())) {
            // Set termination code if candidate chose not to record the answer
            return new SetTerminationCode ("14");
        }
        else if(getTestStateProcess().getCandidateManager().getCurrentDeliveryComponent() instanceof ScoreReportDelivery) {
            // For score report, ignore toolbar buttons, so return the instruction
            return inst;
        }
        
        // Any other client action is dropped; only the two record-answer buttons and the score
        // report produce an instruction.
        return null;
    }
}
