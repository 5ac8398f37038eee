package org.synorel.ibt.delivery.client.command;

import org.synorel.ibt.delivery.client.control.AppCentral;
import org.synorel.ibt.delivery.common.instruction.clientinstruction.DisplayAISelect;
import org.synorel.ibt.delivery.common.instruction.serverinstruction.LogEvent;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * <b>DisplayAISelectCommand</b>
 * Displays a screen that allows candidate to enter AI(s) they have attended
 *
 */
public class DisplayAISelectCommand extends DisplayCommand {
    private static final Logger logger = LoggerFactory.getLogger(DisplayAISelectCommand.class);

    /**
     * Overridden constructor
     * @param instruction Instruction for which this command is generated
     */
    public DisplayAISelectCommand(DisplayAISelect instruction) {
        super(instruction);
    }

    /**
     * Hides every toolbar group before the selection screen is shown.
     */
    @Override
    protected void commandSpecificExecute() throws Exception {
        logger.info("Displaying AI selection screen.");
        hideAllGroupsImmediate(true);

        DisplayAISelect di = (DisplayAISelect) getInstruction();

        AppCentral.getItemView().getContainer()
            .showAISelect(di.getAiInstitutions(), di.getDepartments(), di.getProgramType(), di.getAIType());
        
        // ITEM_STARTED log event for the current component
        LogEvent logEvent = new LogEvent(19,
                                         AppCentral.getTestState().getCurrentItem().getComponentId());
        // During a transition the start event is held back and sent when that transition ends, so
        // it is not logged before the screen is visible.
        if ( AppCentral.getTransitionController().isTransitionState() ) {
            // during a transition, the event is sent on the next end transition
            AppCentral.getTransitionController().addInstToSendOnNextEndTransition(logEvent);
            logger.debug("DisplayAISelectCommand: adding ITEM_STARTED log event to TransitionController list "
                            + "to send on next end transition");
        } else {
            // otherwise, post this log event now
            AppCentral.getTestStateSynchronizer().addServerInstruction(logEvent);
            logger.debug("DisplayAISelectCommand: posting ITEM_STARTED log event now");
        }

        // ITEM_ENDED log event, to be timestamped on the next start transition
        logEvent = new LogEvent(20,
                                AppCentral.getTestState().getCurrentItem().getComponentId());
        AppCentral.getTransitionController().addInstToTimestampOnStartTransition(logEvent);
        logger.debug("DisplayAISelectCommand: adding ITEM_ENDED log event to TransitionController list "
                            + "to timestamp on next start transition");
    }
}
