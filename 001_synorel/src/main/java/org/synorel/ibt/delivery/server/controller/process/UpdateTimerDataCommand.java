package org.synorel.ibt.delivery.server.controller.process;

import org.synorel.ibt.delivery.common.instruction.serverinstruction.UpdateTimerData;
import org.synorel.ibt.delivery.common.state.ClientTimerData;
import org.synorel.ibt.delivery.common.state.TestStateException;
import org.synorel.ibt.delivery.server.controller.common.DataBundleIF;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Handles the UpdateTimerData instruction - updates the test state for timer.
 * 
 */
public class UpdateTimerDataCommand extends TestStateProcessCommand {

   private static final Logger Log =
         LoggerFactory.getLogger(UpdateTimerDataCommand.class);

   private static final long serialVersionUID = 5811227852017515784L;

   /**
    * Instantiates a new update timer data command.
    * 
    * @param instruction
    *           the instruction to execute
    * @param dataBundle
    *           the data bundle to use when executing the command
    * @param testStateProcess
    *           a state object contained by the state pair
    */
   public UpdateTimerDataCommand(UpdateTimerData instruction,
         DataBundleIF dataBundle, TestStateProcess testStateProcess) {
      super(instruction, dataBundle, testStateProcess);
   }

   /**
    * Looks up the active timer through TestState.findActiveTimer and updates
    * its data from the instruction.
    */
   @Override
   protected void commandSpecificExecute() {
      UpdateTimerData updateTimerInst = (UpdateTimerData) getInstruction();

      try {
         // A timer ID with no active timer raises TestStateException, which is caught below; any
         // other failure from the lookup or the update propagates.
         ClientTimerData timerData =
               getTestStateProcess().getTestState().findActiveTimer(
                     updateTimerInst.getTimerId());
         timerData.update(updateTimerInst);

      }

      // if the timer data has been removed from the test state, throw the
      // instruction away
      catch (TestStateException e) {
         // Logged at info, not as an error, because an update arriving after its timer was removed
         // is an expected, harmless case.
         Log.info("Can't update the time since the timer has been removed: {}",
               updateTimerInst.getTimerId());
      }
   }

}
