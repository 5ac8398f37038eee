/*
 * Shows a break screen through the message display it inherits, then posts the START_BREAK admin
 * alert and the CANDIDATE_ON_BREAK status, and blocks test-mode moves.
 */
package org.synorel.ibt.delivery.client.command;

import org.synorel.ibt.delivery.client.control.AppCentral;
import org.synorel.ibt.delivery.client.state.TestStateNavigator;
import org.synorel.ibt.delivery.common.componentdata.AdminAlert;
import org.synorel.ibt.delivery.common.componentdata.StatusAlert;
import org.synorel.ibt.delivery.common.instruction.clientinstruction.DisplayBreak;

/**
 * A command to display a break from the testing process
 */
public class DisplayBreakCommand extends DisplayMessageCommand {
    
    public DisplayBreakCommand( DisplayBreak instruction ) {
        super( instruction );
    }

    @Override
    protected void commandSpecificExecute() throws Exception {
        // The message is shown first; if that throws, no alert is posted and moves stay unblocked.
        super.commandSpecificExecute();
        AppCentral.getCommunicationCentral().getAdminAlertCommunication().postAdminAlert(AdminAlert.START_BREAK);
        AppCentral.getCommunicationCentral().getStatusAlertCommunication().postStatusAlert(StatusAlert.CANDIDATE_ON_BREAK);
        // The reason string is the same one that DismissBreakCommand passes to
        // unblockTestModeMove.
        TestStateNavigator.blockTestModeMove("Mandatory or optional break in progress");
    }

}
