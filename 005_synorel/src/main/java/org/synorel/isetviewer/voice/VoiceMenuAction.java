/*
 * Shows the speech manager's navigation menu as a popup at the top-left corner of the pane
 * manager, and rebuilds that menu each time the action runs.
 */
package org.synorel.isetviewer.voice;

import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;
import javax.swing.JMenu;
import javax.swing.JPopupMenu;

class VoiceMenuAction extends AbstractAction {

	final SpeechManager speechManager;

	VoiceMenuAction(SpeechManager speechManager) {
		super();
		this.speechManager = speechManager;
	}

	@Override
	public void actionPerformed(ActionEvent e) {

		SpeechManager.LOGGER.info(e.getActionCommand());

		// Call refresh before this, since the menu is built from the voice data that refresh
		// creates.
		JMenu menu = speechManager.createPopupMenu();

		JPopupMenu popupMenu = new JPopupMenu("Item Displayer");
		popupMenu.add(menu);
		popupMenu.show(speechManager.paneManager, 0, 0);

	}

}
