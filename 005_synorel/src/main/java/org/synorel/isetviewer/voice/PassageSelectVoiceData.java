/*
 * Builds the spoken form of a selectable passage. init sorts the passage's inline components: a
 * VoiceGender sets the voice, and every other component becomes child voice data. For an
 * interactive passage, init also binds a letter key in the main item's focused-window input map to
 * an action that reports the passage id as the user's response. getPassageSelectVoiceText wraps
 * the children in a paragraph in that voice and returns its full text. resetVoiceData clears the
 * bound action, and init must run before the text is asked for.
 */
package org.synorel.isetviewer.voice;

import java.awt.event.ActionEvent;
import java.util.ArrayList;
import java.util.Vector;

import javax.swing.AbstractAction;
import javax.swing.Action;
import javax.swing.JComponent;
import javax.swing.KeyStroke;

import org.synorel.iset.isetdisplayer.InlineComponent;
import org.synorel.iset.isetdisplayer.ItemDraw;
import org.synorel.iset.isetdisplayer.PaneManager;
import org.synorel.iset.isetdisplayer.PassageSelectDraw;
import org.synorel.iset.isetdisplayer.voice.VoiceGender;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class PassageSelectVoiceData extends BaseVoiceData {
	private PassageSelectDraw passageDraw;

	/**
	 * Filled only by init, and read again on every call to getPassageSelectVoiceText.
	 */
	private ArrayList<VoiceData> childVoiceData = new ArrayList<VoiceData>();

	private String voiceGender;

	public PassageSelectVoiceData(ItemDraw drawObject, VoiceData parentVoice,
			VoiceDataManager voiceDataManager) {
		super(parentVoice, voiceDataManager);
		passageDraw = (PassageSelectDraw) drawObject;
	}

	private static final Logger logger = LoggerFactory
			.getLogger(PassageSelectVoiceData.class);
	public void init() throws Exception {
		super.init();
		try {

			Vector drawObjects = passageDraw.getDrawObjects();
			for (int i = 0; i < drawObjects.size(); i++) {
				InlineComponent inlineComponent = (InlineComponent) drawObjects
						.elementAt(i);
				// A gender component is never spoken, and when there are several the last one
				// wins.
				if (inlineComponent instanceof VoiceGender) {
					voiceGender = getVoiceDataManager().extractGender(
							(VoiceGender) inlineComponent);
				} else {
					childVoiceData.add(getVoiceDataManager().createVoiceData(
							inlineComponent, this));
				}
			}

			if (passageDraw.isInteractiveStart()) {
				PaneManager item=getVoiceDataManager().getMainItem();
				
				// letter key A, B, C... selects the response with id 1, 2, 3...
				item.getInputMap(JComponent.WHEN_IN_FOCUSED_WINDOW)
                        .put(KeyStroke.getKeyStroke(
                                        65+ passageDraw.getId()-1, 0),
                                "response_action" + passageDraw.getId());

                // Registered under the same "response_action" + id name as the key stroke, which
                // is the name resetVoiceData later clears.
                item.getActionMap().put(
                        "response_action" + passageDraw.getId(),
                        getActionResponseSelection());
			}

		} catch (Exception e) {
			// Errors are logged and not rethrown, so a failing component leaves the child list
			// partly filled while init still returns normally.
			logger.error("ERROR", e);
		}
	}

	public boolean isInteractiveStart() {
		return passageDraw.isInteractiveStart();
	}

	public int getResponseId() {
		return passageDraw.getId();
	}

	public Action getActionResponseSelection() {
		return new AbstractAction() {

			@Override
			public void actionPerformed(ActionEvent aE) {
				// The id is sent as a string, so passage 2, bound to key B, reports "2".
				getVoiceDataManager().getMainItem().getResponseHandler().userResponseChanged(String.valueOf(passageDraw.getId()));
				logger.info(aE.getActionCommand());
			}
		};
	}

	public String getPassageSelectVoiceText() {
		String text = null;
		try {
			// A new paragraph is built on each call over the same child list, so the gender is
			// applied to it each time.
			ParagraphVoiceData paragraph = new ParagraphVoiceData(
					childVoiceData, getVoiceDataManager(), this);
			if (voiceGender != null) {
				paragraph.setVoiceProperty("VOICE",
						voiceGender);
			}

			text = paragraph.getVoiceTextComplete();
		} catch (Exception e) {
			e.printStackTrace();
			logger.info("error "+e);
		}

		// Stays null when building or reading the paragraph throws.
		return text;
	}

    @Override
    public void resetVoiceData() {
        int responseId = passageDraw.getId();
        // Only the action map entry is replaced with null, and this happens before the base reset
        // runs.
        getVoiceDataManager().getMainItem().getActionMap().put("response_action" + responseId, null);
        super.resetVoiceData();
    }

	public Type getType() {
		return VoiceData.Type.PASSAGE_SELECTION;

	}

}
