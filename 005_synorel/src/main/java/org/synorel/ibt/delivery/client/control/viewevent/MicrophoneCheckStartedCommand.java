/*
 * Sets the audio-capture saving flag when a microphone check begins; the success and failed
 * commands clear it.
 */
package org.synorel.ibt.delivery.client.control.viewevent;

import org.synorel.ibt.delivery.client.state.AudioStatus;

public class MicrophoneCheckStartedCommand extends ViewEventCommand {

    @Override
    protected void commandSpecificExecute() throws Exception {
        AudioStatus.setAudioCaptureSaving(true);
    }
}
