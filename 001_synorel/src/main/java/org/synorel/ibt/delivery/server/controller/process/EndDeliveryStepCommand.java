/*
 * Ends a delivery step for a CandidateManagerProcessMST. If the current delivery component is a
 * CompDeliveryIF, it first sends that component a new DataBundle holding a ScoreItem instruction.
 * It then tells the ESKM score session for the instruction's test set id to finish delivering the
 * step.
 */
package org.synorel.ibt.delivery.server.controller.process;

import org.synorel.ibt.delivery.common.instruction.serverinstruction.EndDeliveryStep;
import org.synorel.ibt.delivery.server.common.instruction.ScoreItem;
import org.synorel.ibt.delivery.server.controller.candidate.CandidateManagerProcessMST;
import org.synorel.ibt.delivery.server.controller.common.DataBundle;
import org.synorel.ibt.delivery.server.controller.common.DataBundleIF;
import org.synorel.ibt.delivery.server.controller.component.testdelivery.CompDeliveryIF;

public class EndDeliveryStepCommand extends TestStateProcessCommand {

    private static final long serialVersionUID = 7763068144698120335L;

    public EndDeliveryStepCommand(final EndDeliveryStep instruction, final DataBundleIF dataBundle, final TestStateProcess testStateProcess) {
        super(instruction, dataBundle, testStateProcess);
    }

    @Override
    protected void commandSpecificExecute() {

        // The candidate manager must be a CandidateManagerProcessMST here, or this cast throws
        // ClassCastException.
        final CandidateManagerProcessMST cm = (CandidateManagerProcessMST)getTestStateProcess().getCandidateManager();
        if(cm.getCurrentDeliveryComponent()!=null && ( cm.getCurrentDeliveryComponent() instanceof CompDeliveryIF)){
            final DataBundle dataBundle = new DataBundle();
            dataBundle.setProcessInstruction(new ScoreItem());
                ((CompDeliveryIF) cm.getCurrentDeliveryComponent()).processEvent(dataBundle);
        }

        // This runs even when no component was sent a ScoreItem, because it sits outside the if
        // above.
        final String testSetId = ((EndDeliveryStep)getInstruction()).getTestSetId();
        cm.getESKMScoreSession(testSetId).finishDeliveringTestStep();
    }
}
