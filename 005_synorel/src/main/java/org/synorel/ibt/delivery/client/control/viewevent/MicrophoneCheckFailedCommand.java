/*
 * Handles a failed microphone check. It clears the audio-capture saving flag, posts the
 * microphone-check-failed admin alert, logs the failure to the server with the current item's
 * component id, and then executes the MICROPHONE_ADJUSTMENT_FAILURE client event.
 */
package org.synorel.ibt.delivery.client.control.viewevent;

import org.synorel.ibt.delivery.client.control.AppCentral;
import org.synorel.ibt.delivery.client.control.ErrorHandler;
import org.synorel.ibt.delivery.client.state.AudioStatus;
import org.synorel.ibt.delivery.client.state.ClientEventExecuter;
import org.synorel.ibt.delivery.common.componentdata.AdminAlert;
import org.synorel.ibt.delivery.common.componentdata.ClientEvent;
import org.synorel.ibt.delivery.common.instruction.serverinstruction.LogEvent;

public class MicrophoneCheckFailedCommand extends ViewEventCommand {

    @Override
    protected void commandSpecificExecute() throws Exception {
        // Signal audio capture saving has completed.
        AudioStatus.setAudioCaptureSaving(false);

        // Post an admin alert
        AppCentral.getCommunicationCentral().getAdminAlertCommunication()
                .postAdminAlert(AdminAlert.MICROPHONE_CHECK_FAILED);

        // Send client event to simulate microphone check failure.
        final ClientEvent.ClientEventID simulatedFailure = ClientEvent.MICROPHONE_ADJUSTMENT_FAILURE;
        try {
            // The log event is added before the client event executes, so it carries the component
            // id of the item current at that moment. An exception from either step becomes a fatal
            // error, while a failure in the alert posting above propagates to the caller.
            AppCentral.getTestStateSynchronizer().addServerInstruction(
                    new LogEvent(39, 
                            AppCentral.getTestState().getCurrentItem().getComponentId()));
            ClientEventExecuter.execute(simulatedFailure);
        }
        catch (Exception e) {
            ErrorHandler.fatalError("Failed to execute client event: " +
                    simulatedFailure, e);
        }
    }
}
