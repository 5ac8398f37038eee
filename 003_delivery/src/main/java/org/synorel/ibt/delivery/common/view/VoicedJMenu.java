/*
 * Swing menu that, on becoming part of the selected menu path while the view property asks for
 * voicing, calls cancelAll on the TTS engine and then speaks "Submenu", a 250 millisecond pause
 * marked up in the speech string, and its own text.
 */
package org.synorel.ibt.delivery.common.view;

import javax.swing.Action;
import javax.swing.JMenu;

import org.synorel.ibt.plugin.client.UtilityServices;
import org.synorel.speech.base.TTSException;

/**
 * JMenu that voices its text when selected, if voicing is required.
 *
 */
public class VoicedJMenu extends JMenu {

	private UtilityServices utilityServices;

    /**
     * Constructor Method
     *
     * @param action Action
     * @param utilityServices UtilityServices
     */
    public VoicedJMenu(Action action, UtilityServices utilityServices){
        super(action);
        this.utilityServices = utilityServices;
    }

    public void menuSelectionChanged(boolean isIncluded) {
      super.menuSelectionChanged(isIncluded);
      // Deselection (isIncluded false) stays silent. The superclass call above runs first, so
      // Swing's selection state is updated even if speaking fails.
      if (utilityServices.getViewProperty().isVoicingRequired() && isIncluded) {
      	try {
      	  utilityServices.getTTSEngine().cancelAll();
      	  utilityServices.getTTSEngine().speak("Submenu<SILENCE MSEC=\"250\"/>"+this.getText());
		} catch (TTSException e) {
      	  utilityServices.fatalError("Error voicing menu component", e);
		}
       }
    }
}
