package org.synorel.ibt.delivery.client.control.viewevent;

import org.synorel.ibt.delivery.client.control.AppCentral;
import org.synorel.ibt.delivery.client.state.TestStateNavigator;
import org.synorel.ibt.delivery.common.instruction.clientinstruction.ClientInstruction;
import org.synorel.ibt.delivery.common.instruction.clientinstruction.DisplayDir;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Handles the end of item delivery; auto-dismisses a direction if required.
 */

public class ItemDeliveryEndedCommand extends ViewEventCommand {
  
  private static final Logger logger = LoggerFactory.getLogger(ItemDeliveryEndedCommand.class);

    @Override
    protected void commandSpecificExecute() throws Exception {

        // Look at the current instruction to see if it is a Direction
        ClientInstruction currentInstruction = AppCentral.getTestState().getCurrentItem()
                .getInstruction(AppCentral.getTestState().getCurrentInstructionIndex());

        // Only directions are considered; other instructions end delivery without advancing.
        if (currentInstruction instanceof DisplayDir) {
            DisplayDir displayDir = (DisplayDir) currentInstruction;
            if (displayDir.getDirectionData().isAutoDismiss()){
              // Start transition - we may advance and execute instructions
              logger.debug("Auto-dismiss direction - start transition state");
              // Waits for any transition in progress, which may move the test state pointer before
              // this runs.
              AppCentral.getTransitionController().startTransitionWhenNotInTransition();
              
              // Use try/finally to ensure transition state is ended
              try {
              
                // Verify the currentInstruction still matches the
                // test state pointer
                ClientInstruction newInstruction = AppCentral.getTestState().getCurrentItem()
                        .getInstruction(AppCentral.getTestState().getCurrentInstructionIndex());
                // If another event advanced the pointer while waiting, moving next again would
                // skip an instruction, so the move happens only when the instruction is unchanged.
                if (currentInstruction.equals(newInstruction)) {
                  // Move past the delivered direction
                  logger.info("Auto-dismissing direction");                
                  TestStateNavigator.moveNextAndExecute();
                } else {
                  logger.debug("Auto-dismiss direction ignored, test state pointer already moved");
                }              
              }
              finally {
                logger.debug("Auto-dismiss direction - setting end transition state");
                AppCentral.getTransitionController().endTransition();    
              }
            }
        }

    }
}
