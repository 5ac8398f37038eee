/*
 * Radio menu item that, on becoming part of the selected menu path while the view property asks
 * for voicing, calls cancelAll on the TTS engine and then speaks "Menu item", a 250 millisecond
 * pause and its text. It uses the same spoken prompt as a plain menu item and does not voice
 * whether the radio item is checked.
 */
package org.synorel.ibt.delivery.common.view;

import javax.swing.Action;
import javax.swing.JRadioButtonMenuItem;

import org.synorel.ibt.plugin.client.UtilityServices;
import org.synorel.speech.base.TTSException;

/**
 * JRadioButtonMenuItem that voices its text when selected, if voicing is
 * required.
 *
 */
public class VoicedJRadioButtonMenuItem extends JRadioButtonMenuItem {

	private UtilityServices utilityServices;

    /**
     * Constructor Method
     *
     * @param action Action
     * @param utilityServices UtilityServices
     */
    public VoicedJRadioButtonMenuItem(Action action, UtilityServices utilityServices) {
        super(action);
        this.utilityServices = utilityServices;
    }

    public void menuSelectionChanged(boolean isIncluded) {
      super.menuSelectionChanged(isIncluded);
      // Only selection (isIncluded true) is voiced, after the superclass has updated Swing's
      // state. A TTSException from either engine call is handed to fatalError rather than thrown
      // out of the event.
      if (utilityServices.getViewProperty().isVoicingRequired() && isIncluded) {
      	try {
      	  utilityServices.getTTSEngine().cancelAll();
      	  utilityServices.getTTSEngine().speak("Menu item<SILENCE MSEC=\"250\"/>"+ this.getText());
		} catch (TTSException e) {
      	  utilityServices.fatalError("Error voicing menu component", e);
		}
       }
    }
}
