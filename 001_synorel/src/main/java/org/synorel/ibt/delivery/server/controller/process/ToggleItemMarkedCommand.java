package org.synorel.ibt.delivery.server.controller.process;

import org.synorel.ibt.delivery.common.instruction.stateinstruction.ToggleItemMarked;
import org.synorel.ibt.delivery.common.state.Item;
import org.synorel.ibt.delivery.server.controller.common.DataBundleIF;

/**
 * Handles the ToggleItemMarked instruction - toggles the marked status of the
 * current item.
 * 
 */
public class ToggleItemMarkedCommand extends TestStateProcessCommand {

   private static final long serialVersionUID = -443852401879436142L;

   /**
    * Instantiates a new toggle item marked command.
    * 
    * @param instruction
    *           the instruction to execute
    * @param dataBundle
    *           the data bundle to use when executing the command
    * @param testStateProcess
    *           a state object contained by the state pair
    */
   public ToggleItemMarkedCommand(ToggleItemMarked instruction,
         DataBundleIF dataBundle, TestStateProcess testStateProcess) {
      super(instruction, dataBundle, testStateProcess);
   }

   /**
    * Toggles the marked status of the current item.
    */
   @Override
   protected void commandSpecificExecute() {
      /* Retrieve the current item */
      Item currItem = getTestStateProcess().getTestState().getCurrentItem();
      // Assumes the test state has a current item; no null check is made.
      currItem.toggleMarked();
   }
}
