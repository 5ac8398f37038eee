/*
 * Sets the playback flag and blocks admin override for the playback reason until
 * AudioPlaybackEndedCommand runs.
 */
package org.synorel.ibt.delivery.client.control.viewevent;

import org.synorel.ibt.delivery.client.control.AOController;
import org.synorel.ibt.delivery.client.control.AppCentral;
import org.synorel.ibt.delivery.client.state.AudioStatus;
import org.synorel.ibt.delivery.common.view.ToolbarButton;

public class AudioPlaybackStartedCommand extends ViewEventCommand {

    @Override
    protected void commandSpecificExecute() throws Exception {
        AudioStatus.setAudioPlayback(true);
        AppCentral.getAOController().blockAO(AOController.NO_AO_DURING_AUDIO_PLAYBACK);
        // If time controls are there, we block them also
        if(AppCentral.getItemView().getToolbar().isVisible(ToolbarButton.GROUP_TIME)){
            AppCentral.getItemView().getToolbar().setEnabled(ToolbarButton.TIME_HIDE, false);
            AppCentral.getItemView().getToolbar().setEnabled(ToolbarButton.TIME_SHOW, false);
        }        
    }
}
