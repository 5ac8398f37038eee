/*
 * A voice node lets the user jump to its named segment. init registers the KEY_VOICE_DIRECTION
 * stroke under "VOICE_DIRECTION" with an action that asks the speech manager to jump there, and
 * resetVoiceData removes that binding before resetting the children. Its navigation menu lists its
 * own jump item first, then its children's items.
 */
package org.synorel.isetviewer.voice;

import java.awt.event.ActionEvent;
import java.util.ArrayList;

import javax.swing.AbstractAction;
import javax.swing.Action;
import javax.swing.JMenuItem;

import org.synorel.ibt.delivery.common.view.VoicedJMenuItem;
import org.synorel.iset.isetdisplayer.ItemDrawPanel;

/**
 * This class is to navigate to the voiced data directly
 * 
 */
public class DirVoiceData extends PanelVoiceData {

	public DirVoiceData(VoiceData obj) {
		super(obj);
	}

	public DirVoiceData(ItemDrawPanel mainPanel,
			VoiceDataManager voiceDataManager, VoiceData parentVoiceData) {
		super(mainPanel, voiceDataManager, parentVoiceData);
	}

	public void init() throws Exception {
		super.init();
		registerKeyResponse(VoiceDataManager.KEY_VOICE_DIRECTION,
				"VOICE_DIRECTION", getActionDir());		
	}

	@Override
	public ArrayList<JMenuItem> getNavigationMenu() {
		ArrayList<JMenuItem> items = new ArrayList<JMenuItem>();
		// getUtilityServices needs the manager to be set.
		items.add(new VoicedJMenuItem(getActionDir(),getUtilityServices() ));
		createVoiceDataSubMenu(null, items);
		return items;
	}

	public Action getActionDir() {
		// The label is fixed at creation, but the segment name is read again each time the action
		// fires.
		AbstractAction action = new AbstractAction(getSegmentName()) {
			public void actionPerformed(ActionEvent e) {
				getVoiceDataManager().getSpeechManager().jumpToNamedSegment(
						getSegmentName());
			}
		};
		return action;
	}

	@Override
	public void resetVoiceData() {
		unRegisterKeyResponse(VoiceDataManager.KEY_VOICE_DIRECTION,
				"VOICE_DIRECTION");
		super.resetVoiceData();
	}
}
