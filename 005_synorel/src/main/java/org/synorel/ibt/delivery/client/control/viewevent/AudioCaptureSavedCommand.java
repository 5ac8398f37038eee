package org.synorel.ibt.delivery.client.control.viewevent;

import org.synorel.ibt.delivery.client.state.AudioStatus;

/**
 * This event happens after the audio is successfully saved on the local disk
 * after recording.
 */
public class AudioCaptureSavedCommand extends ViewEventCommand {

	@Override
	protected void commandSpecificExecute() throws Exception {
		// Clears the saving flag set when capture or the microphone check started.
		AudioStatus.setAudioCaptureSaving(false);
	}

}
