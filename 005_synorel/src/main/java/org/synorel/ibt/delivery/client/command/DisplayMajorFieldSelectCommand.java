/*
 * Switches the item container to the major field selection screen, passing the majors and major
 * type from the instruction, after hiding all toolbar groups. It logs the screen against the
 * current item's component id. A started event is sent now or held until the current transition
 * ends. An ended event is queued to be timestamped at the next start transition.
 */
package org.synorel.ibt.delivery.client.command;

import org.synorel.ibt.delivery.client.control.AppCentral;
import org.synorel.ibt.delivery.common.instruction.clientinstruction.DisplayMajorFieldSelect;
import org.synorel.ibt.delivery.common.instruction.serverinstruction.LogEvent;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class DisplayMajorFieldSelectCommand extends DisplayCommand {
    private static final Logger logger = LoggerFactory.getLogger(DisplayMajorFieldSelectCommand.class);

    public DisplayMajorFieldSelectCommand(DisplayMajorFieldSelect displayMajorFieldSelect) {
        super(displayMajorFieldSelect);
    }

    @Override
    protected void commandSpecificExecute() throws Exception {
        logger.info("Displaying major field selection screen.");

        hideAllGroupsImmediate(true); // hides all buttons but leaves the UI in same state

        // The instruction is cast to reach the majors and the major type it carries.
        DisplayMajorFieldSelect inst = (DisplayMajorFieldSelect)getInstruction();
        // now display the major selection screen
        AppCentral.getItemView().getContainer().showMajorFieldSelect(inst.getMajors(), inst.getMajorType());

        //log item started event for major field selection
        LogEvent eventInstruction = new LogEvent(19, AppCentral.getTestState().getCurrentItem().getComponentId());
        // During a transition, the started event waits in the TransitionController until the next
        // end transition. Outside one, it is posted to the synchronizer at once.
        if (AppCentral.getTransitionController().isTransitionState()) {
            AppCentral.getTransitionController().addInstToSendOnNextEndTransition(eventInstruction);
            logger.debug("DisplayMajorFieldSelectCommand: adding ITEM_STARTED log event to TransitionController list to send on next end transition");
        }
        else {
            AppCentral.getTestStateSynchronizer().addServerInstruction(eventInstruction);
            logger.debug("DisplayMajorFieldSelectCommand: posting ITEM_STARTED log event now");
        }

        //log item ended event for major field selection
        eventInstruction = new LogEvent(20, AppCentral.getTestState().getCurrentItem().getComponentId());
        // The ended event is queued in every case, and its timestamp comes from the next start
        // transition.
        AppCentral.getTransitionController().addInstToTimestampOnStartTransition(eventInstruction);
        logger.debug("DisplayMajorFieldSelectCommand: adding ITEM_ENDED log event to TransitionController list to timestamp on next start transition");
    }
}
