/*
 * Handles the end of audio capture by firing the STOP_TALKING client event inside a transition,
 * then lifting the audio-capture AO block that AudioCaptureStartedCommand set. Any failure is
 * turned into a fatal error.
 */
package org.synorel.ibt.delivery.client.control.viewevent;

import org.synorel.ibt.delivery.client.control.AOController;
import org.synorel.ibt.delivery.client.control.AppCentral;
import org.synorel.ibt.delivery.client.control.ErrorHandler;
import org.synorel.ibt.delivery.client.state.ClientEventExecuter;
import org.synorel.ibt.delivery.common.componentdata.ClientEvent;

public class AudioCaptureEndedCommand extends ViewEventCommand {

    @Override
    protected void commandSpecificExecute() throws Exception {
        try {
            AppCentral.getTransitionController().startTransition();
            ClientEventExecuter.execute(ClientEvent.STOP_TALKING);
            // If an earlier step throws, this step and the AO release are skipped and control goes
            // straight to fatalError.
            AppCentral.getTransitionController().endTransition();
            AppCentral.getAOController().allowAO(AOController.NO_AO_DURING_AUDIO_CAPTURE);
        }
        catch (Exception e) {
            ErrorHandler.fatalError("Failed to execute client event: " +
                    ClientEvent.STOP_TALKING, e);
        }
    }
}
