/*
 * Handles a successful microphone check. It clears the audio-capture saving flag, logs the success
 * to the server with the current item's component id, and then executes the
 * MICROPHONE_ADJUSTMENT_SUCCESS client event.
 */
package org.synorel.ibt.delivery.client.control.viewevent;

import org.synorel.ibt.delivery.client.control.AppCentral;
import org.synorel.ibt.delivery.client.control.ErrorHandler;
import org.synorel.ibt.delivery.client.state.AudioStatus;
import org.synorel.ibt.delivery.client.state.ClientEventExecuter;
import org.synorel.ibt.delivery.common.componentdata.ClientEvent;
import org.synorel.ibt.delivery.common.instruction.serverinstruction.LogEvent;

public class MicrophoneCheckSuccessCommand extends ViewEventCommand {

    @Override
    protected void commandSpecificExecute() throws Exception {
        // Signal audio capture saving has completed.
        AudioStatus.setAudioCaptureSaving(false);

        // Send client event to simulate mic check success.
        final ClientEvent.ClientEventID simulatedAdjustmentSuccess = ClientEvent.MICROPHONE_ADJUSTMENT_SUCCESS;
        try {
            // The log is added first so it carries the component id of the item current before the
            // client event runs; an exception from either step is passed to
            // ErrorHandler.fatalError.
            AppCentral.getTestStateSynchronizer().addServerInstruction(
                    new LogEvent(38, 
                            AppCentral.getTestState().getCurrentItem().getComponentId()));
            ClientEventExecuter.execute(simulatedAdjustmentSuccess);
        }
        catch (Exception e) {
            ErrorHandler.fatalError("Failed to execute client event: " +
                    simulatedAdjustmentSuccess, e);
        }
    }
}
