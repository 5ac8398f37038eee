/*
 * Marks audio capture as saving and blocks admin override for the audio-capture reason;
 * AudioCaptureEndedCommand lifts that block and AudioCaptureSavedCommand clears the flag.
 */
package org.synorel.ibt.delivery.client.control.viewevent;

import org.synorel.ibt.delivery.client.control.AOController;
import org.synorel.ibt.delivery.client.control.AppCentral;
import org.synorel.ibt.delivery.client.state.AudioStatus;

public class AudioCaptureStartedCommand extends ViewEventCommand {

    @Override
    protected void commandSpecificExecute() throws Exception {
        AudioStatus.setAudioCaptureSaving(true);
        AppCentral.getAOController().blockAO(AOController.NO_AO_DURING_AUDIO_CAPTURE);
    }
}
