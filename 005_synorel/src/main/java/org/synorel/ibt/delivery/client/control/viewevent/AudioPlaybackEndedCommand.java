/*
 * Undoes AudioPlaybackStartedCommand: clears the playback flag, lifts the playback AO block and
 * enables the time hide and show buttons, whether or not they were disabled before.
 */
package org.synorel.ibt.delivery.client.control.viewevent;

import org.synorel.ibt.delivery.client.control.AOController;
import org.synorel.ibt.delivery.client.control.AppCentral;
import org.synorel.ibt.delivery.client.state.AudioStatus;
import org.synorel.ibt.delivery.common.view.ToolbarButton;

public class AudioPlaybackEndedCommand extends ViewEventCommand {

    @Override
    protected void commandSpecificExecute() throws Exception {
        AudioStatus.setAudioPlayback(false);
        AppCentral.getAOController().allowAO(AOController.NO_AO_DURING_AUDIO_PLAYBACK);
        AppCentral.getItemView().getToolbar().setEnabled(ToolbarButton.TIME_HIDE, true);
        AppCentral.getItemView().getToolbar().setEnabled(ToolbarButton.TIME_SHOW, true);
    }
}
