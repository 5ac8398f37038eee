/*
 * Switches the item container to the IME selection screen after hiding all toolbar groups, and
 * logs that screen like an item. A started event is sent now or at the end of the current
 * transition. An ended event is queued to be timestamped at the next start transition. Both events
 * carry the current item's component id.
 */
package org.synorel.ibt.delivery.client.command;

import org.synorel.ibt.delivery.client.control.AppCentral;
import org.synorel.ibt.delivery.common.instruction.clientinstruction.DisplayIMESelect;
import org.synorel.ibt.delivery.common.instruction.serverinstruction.LogEvent;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class DisplayIMESelectCommand extends DisplayCommand {

    private static final Logger logger = LoggerFactory.getLogger(DisplayIMESelectCommand.class);

    public DisplayIMESelectCommand(DisplayIMESelect instruction) {
        super(instruction);
    }

    @Override
    protected void commandSpecificExecute() throws Exception {
        logger.info("Displaying IME selection screen.");

        hideAllGroupsImmediate(true); // hides all buttons but leaves the UI in same state

        DisplayIMESelect inst = (DisplayIMESelect)getInstruction();
        // now display the IME selection screen
        AppCentral.getItemView().getContainer().showIMESelect();

        //log item started event for IME selection
        LogEvent eventInstruction = new LogEvent(19, AppCentral.getTestState().getCurrentItem().getComponentId());
        // During a transition, the TransitionController holds the started event and sends it when
        // that transition ends. Otherwise the event goes straight to the test state synchronizer
        // as a server instruction.
        if (AppCentral.getTransitionController().isTransitionState()) {
            AppCentral.getTransitionController().addInstToSendOnNextEndTransition(eventInstruction);
            logger.debug("DisplayIMESelectCommand: adding ITEM_STARTED log event to TransitionController list to send on next end transition");
        }
        else {
            AppCentral.getTestStateSynchronizer().addServerInstruction(eventInstruction);
            logger.debug("DisplayIMESelectCommand: posting ITEM_STARTED log event now");
        }

        //log item ended event for IME selection
        eventInstruction = new LogEvent(20, AppCentral.getTestState().getCurrentItem().getComponentId());
        // The ended event is always queued, whatever the transition state, so its timestamp is
        // taken when the next transition starts.
        AppCentral.getTransitionController().addInstToTimestampOnStartTransition(eventInstruction);
        logger.debug("DisplayIMESelectCommand: adding ITEM_ENDED log event to TransitionController list to timestamp on next start transition");

    }

}
