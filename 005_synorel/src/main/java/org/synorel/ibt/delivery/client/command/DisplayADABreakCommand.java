package org.synorel.ibt.delivery.client.command;

import org.synorel.ibt.delivery.client.control.AppCentral;
import org.synorel.ibt.delivery.client.state.TestStateNavigator;
import org.synorel.ibt.delivery.common.componentdata.AdminAlert;
import org.synorel.ibt.delivery.common.componentdata.StatusAlert;
import org.synorel.ibt.delivery.common.instruction.clientinstruction.DisplayADABreak;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 *<b>DisplayADABreakCommand<b>
 * Command responsible for handling a DISPLAY_ADA_BREAK instruction.
 * It hides the calculator, posts admin and status alerts, starts the ADA break
 * time on the global timer and blocks test mode moves.
 */
public class DisplayADABreakCommand extends ClientCommand {
    private static final Logger logger = LoggerFactory.getLogger(DisplayADABreakCommand.class);

    public DisplayADABreakCommand(DisplayADABreak instruction) {
        super(instruction);
    }

    @Override
    protected void doFinalMove() {
        // don't use the standard final move, because here we are not moving to a new item
    }

    /**
     * The hide is counted by the calculator controller and must be matched by a later
     * showDueToDialog.
     */
    protected void commandSpecificExecute() throws Exception {
        
        // hide calculator while the break is displayed
        AppCentral.getItemView().getContainer().getCalcWindowController().hideDueToDialog();
        
        AppCentral.getCommunicationCentral().getAdminAlertCommunication().postAdminAlert(AdminAlert.CANDIDATE_INVOKED_UUB);
        AppCentral.getCommunicationCentral().getStatusAlertCommunication().postStatusAlert(StatusAlert.CANDIDATE_ON_BREAK);
        
        logger.debug("Notifying global timer about starting of ada break");
        // Marks ADA break time on the global timer; setBreakTime is a separate flag.
        AppCentral.getGlobalTimer().setBreakTimeADA(true);
        
        // This reason string must be used again when unblocking, or the block stays in place.
        TestStateNavigator.blockTestModeMove("ADA break in progress");
    }

}
