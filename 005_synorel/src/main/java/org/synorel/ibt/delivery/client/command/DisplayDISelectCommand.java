package org.synorel.ibt.delivery.client.command;

import org.synorel.ibt.delivery.client.control.AppCentral;
import org.synorel.ibt.delivery.common.instruction.clientinstruction.DisplayDISelect;
import org.synorel.ibt.delivery.common.instruction.serverinstruction.LogEvent;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * <b>DisplayDISelectCommand</b>
 * Displays a screen that allows candidate to enter DI(s) they have attended
 *
 */
public class DisplayDISelectCommand extends DisplayCommand {
    private static final Logger logger = LoggerFactory.getLogger(DisplayDISelectCommand.class);

    /**
     * Overridden constructor
     * @param instruction Instruction for which this command is generated
     */
    public DisplayDISelectCommand(DisplayDISelect instruction) {
        super(instruction);
    }

    @Override
    protected void commandSpecificExecute() throws Exception {
        logger.info("Displaying DI selection screen.");
        hideAllGroupsImmediate(true);

        DisplayDISelect di = (DisplayDISelect) getInstruction();
        // The log text names the AI methods but reports the sizes of the DI lists. getFullList is
        // called on both lists, so either being null throws before anything is shown.
        logger.debug("DisplayAISelectCommand:commandSpecificExecute "
                + "Calling showAISelect... calling with instruction.getAiInstitutions() {}  and "
                + "instruction.getDepartments() {} ", di.getDiInstitutions().getFullList().size(),
                di.getDepartments().getFullList().size());

        AppCentral.getItemView().getContainer()
            .showDISelect(di.getDiInstitutions(), di.getDepartments(), di.getProgramType(), di.getDIType());
        
        // ITEM_STARTED log event for the current component
        LogEvent logEvent = new LogEvent(19,
                                         AppCentral.getTestState().getCurrentItem().getComponentId());
        // The start event is held back during a transition and sent when it ends; otherwise it is
        // queued for the server at once.
        if ( AppCentral.getTransitionController().isTransitionState() ) {
            // during a transition, the event is sent on the next end transition
            AppCentral.getTransitionController().addInstToSendOnNextEndTransition(logEvent);
            logger.debug("DisplayDISelectCommand: adding ITEM_STARTED log event to TransitionController list "
                            + "to send on next end transition");
        } else {
            // otherwise, post this log event now
            AppCentral.getTestStateSynchronizer().addServerInstruction(logEvent);
            logger.debug("DisplayDISelectCommand: posting ITEM_STARTED log event now");
        }

        // ITEM_ENDED log event, to be timestamped on the next start transition
        logEvent = new LogEvent(20,
                                AppCentral.getTestState().getCurrentItem().getComponentId());
        AppCentral.getTransitionController().addInstToTimestampOnStartTransition(logEvent);
        logger.debug("DisplayDISelectCommand: adding ITEM_ENDED log event to TransitionController list "
                            + "to timestamp on next start transition");

    }

}
