package org.synorel.ibt.delivery.client.command;

import org.synorel.ibt.delivery.client.control.AppCentral;
import org.synorel.ibt.delivery.client.state.TestStateNavigator;
import org.synorel.ibt.delivery.common.componentdata.StatusAlert;
import org.synorel.ibt.delivery.common.instruction.clientinstruction.DismissBreak;

/**
 *<b>DismissBreakCommand<b>
 * Command responsible for handling a DISMISS_BREAK instruction.
 * It sets the status in the Admin panel upon dismissal and
 * unblocks test mode moves.
 */
public class DismissBreakCommand extends ClientCommand {

    public DismissBreakCommand(DismissBreak instruction) {
        super(instruction);
    }

    @Override
    protected void doFinalMove() {
        // don't use the standard final move, because here we are not moving to a new item
    }

    /**
     * Posts TEST_IN_PROGRESS before lifting the block, so the status is reset before moves are
     * allowed again. The reason string must match the one passed to blockTestModeMove when the
     * break was displayed.
     */
    protected void commandSpecificExecute() throws Exception {
        AppCentral.getCommunicationCentral().getStatusAlertCommunication().postStatusAlert(StatusAlert.TEST_IN_PROGRESS);
        TestStateNavigator.unblockTestModeMove("Mandatory or optional break in progress");
    }
}
