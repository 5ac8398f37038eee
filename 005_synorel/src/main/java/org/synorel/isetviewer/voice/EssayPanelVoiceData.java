/*
 * A response panel node does nothing: its action, responseChanged and buildResponseText are empty,
 * and it offers no navigation items.
 */
package org.synorel.isetviewer.voice;

import java.awt.event.ActionEvent;
import java.util.ArrayList;

import javax.swing.AbstractAction;
import javax.swing.Action;
import javax.swing.JMenuItem;

import org.synorel.iset.common.ItemResponse;
import org.synorel.iset.isetdisplayer.ItemDrawPanel;

public class EssayPanelVoiceData extends ResponsePanelVoiceData {
	public EssayPanelVoiceData(VoiceData parentVoiceData) {
		super(parentVoiceData);
	}

	public EssayPanelVoiceData(ItemDrawPanel mainPanel,
			VoiceDataManager voiceDataManager, VoiceData parentVoiceData) {
		super(mainPanel, voiceDataManager, parentVoiceData);
	}

	public Action getResponseAction() {
		return new AbstractAction(getSegmentName()) {
			public void actionPerformed(ActionEvent e) {

			}
		};
	}

	public void responseChanged(ItemResponse o) {

	}

	@Override
	protected void buildResponseText() {

	}

	@Override
	public ArrayList<JMenuItem> getNavigationMenu() {
		// createVoiceDataSubMenu is not called, so the children's menu items are left out too.
		return new ArrayList<JMenuItem>();
	}

}
