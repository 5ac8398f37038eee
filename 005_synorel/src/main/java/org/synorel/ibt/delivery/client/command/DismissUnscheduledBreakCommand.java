/*
 * Ends an unscheduled break. It posts the END_USB admin alert and the TEST_IN_PROGRESS status,
 * then rebuilds the instruction the test state currently points at through ClientCommandFactory
 * and executes it again. After that it clears the global timer's break flag and unblocks test-mode
 * moves. Finally it shows the calculator again as many times as it was hidden for dialogs, so the
 * screen returns to how it was before the break.
 */
package org.synorel.ibt.delivery.client.command;

import org.synorel.calculator.CalcWindowController;
import org.synorel.ibt.delivery.client.control.AppCentral;
import org.synorel.ibt.delivery.client.state.TestStateNavigator;
import org.synorel.ibt.delivery.common.componentdata.AdminAlert;
import org.synorel.ibt.delivery.common.componentdata.StatusAlert;
import org.synorel.ibt.delivery.common.instruction.clientinstruction.DismissUnscheduledBreak;
import org.synorel.ibt.delivery.common.state.TestState;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Command responsible for handling a DISMISS_UNSCHEDULED_BREAK instruction.
 */
public class DismissUnscheduledBreakCommand extends ClientCommand {
    private static final Logger logger = LoggerFactory.getLogger(DismissUnscheduledBreakCommand.class);

    /**
     * Command constructor
     * @param instruction The server instruction
     */
    public DismissUnscheduledBreakCommand(DismissUnscheduledBreak instruction) {
        super(instruction);
    }

    /**
     * Left empty so this command never navigates; the test position stays where the break found
     * it.
     */
    @Override
    protected void doFinalMove() {
        // don't use the standard final move, because here we are not moving to a new item
    }

    protected void commandSpecificExecute() throws Exception {
        AppCentral.getCommunicationCentral().getAdminAlertCommunication().postAdminAlert(AdminAlert.END_USB);
        AppCentral.getCommunicationCentral().getStatusAlertCommunication().postStatusAlert(StatusAlert.TEST_IN_PROGRESS);
        // Both indices are read at this moment, so the rebuilt command is whatever instruction the
        // test state holds as current right now.
        TestState ts = AppCentral.getTestState();
        int itemIndex = ts.getCurrentItemIndex();
        int instIndex = ts.getCurrentInstructionIndex();
        // re-execute the current instruction
        ClientCommandFactory.buildCommand(ts.getItem(itemIndex).getInstruction(instIndex)).execute();
        
        logger.debug("Notifying global timer about ending of unscheduled break");
        // The break flag is cleared before moves are unblocked, so the timer is already out of
        // break mode once navigation can resume.
        AppCentral.getGlobalTimer().setBreakTime(false);
        TestStateNavigator.unblockTestModeMove("Unscheduled break in progress");
        
        // restore calc
        CalcWindowController calc = AppCentral.getItemView().getContainer().getCalcWindowController();
        // Each showDueToDialog call undoes one earlier hideDueToDialog, such as the one
        // DisplayADABreakCommand makes; with a count of 2 the loop runs twice.
        while(calc.getCountHideDueToDialogCalls() > 0) {
            calc.showDueToDialog();
            logger.debug("Restore calc after end unscheduled break, getCountHideDueToDialogCalls:  {}",
                         calc.getCountHideDueToDialogCalls());
        }
    }
}
