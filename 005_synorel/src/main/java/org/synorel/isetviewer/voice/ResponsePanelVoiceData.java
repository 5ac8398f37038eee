/*
 * A response panel that speaks changes in the user's selection. init registers the panel as a
 * listener on the main item's response handler, creates a tracked copy of the response, and binds
 * the answer-choices key to jump speech to this panel's segment. On each change, responseChanged
 * compares the current response with the tracked copy. It announces each newly selected and each
 * dropped choice in a single paragraph, brings the copy in line, and marks the children modified
 * when anything changed. getResponseVoiceText maps a choice id to its toggle choice text, and
 * resetVoiceData removes the key binding.
 */
package org.synorel.isetviewer.voice;

import java.awt.event.ActionEvent;
import java.util.ArrayList;

import javax.swing.AbstractAction;
import javax.swing.Action;
import javax.swing.JMenuItem;
import javax.swing.KeyStroke;

import org.synorel.ibt.delivery.common.view.VoicedJMenuItem;
import org.synorel.iset.common.GenericItemResponse;
import org.synorel.iset.common.ItemResponse;
import org.synorel.iset.isetdisplayer.ItemDrawPanel;
import org.synorel.iset.isetdisplayer.ResponseChangeListener;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class ResponsePanelVoiceData extends PanelVoiceData implements
		ResponseChangeListener {
	/**
	 * The last selection that was announced, created in init and updated in step with each
	 * response change.
	 */
	private GenericItemResponse prevResponse;

	public GenericItemResponse getPrevResponse() {
		return prevResponse;
	}

	private static final Logger logger = LoggerFactory
			.getLogger(ResponsePanelVoiceData.class);

	public void setPrevResponse(GenericItemResponse prevResponse) {
		this.prevResponse = prevResponse;
	}

	public ResponsePanelVoiceData(ItemDrawPanel drawObject,
			VoiceDataManager voiceDataManager, VoiceData parentVoice) {

		super(drawObject, voiceDataManager, parentVoice);
	}

	public ResponsePanelVoiceData(VoiceData parentVoice) {
		super(parentVoice);
	}

	public void init() throws Exception {
		super.init();

		// The handler must be set before the next line, which registers on it.
		setBaseRespHandler(getVoiceDataManager().getMainItem()
				.getResponseHandler());
		getBaseRespHandler().addResponseChangeListener(this);

		setPrevResponse(new GenericItemResponse(
				getBaseRespHandler().getResponseClass(),
				getBaseRespHandler().getResponseType(), true));

		KeyStroke ksODDChoices = VoiceDataManager.KEY_VOICE_ANSWER_CHOICES;
		registerKeyResponse(ksODDChoices, "VOICE_ANSWER_CHOICES",
				getResponseAction());
	}

	public Action getResponseAction() {
		return new AbstractAction(getSegmentName()) {
			public void actionPerformed(ActionEvent e) {
				// The same segment name is used as the action's label, so the menu item and the
				// key both lead to this panel's speech.
				getVoiceDataManager().getSpeechManager().jumpToNamedSegment(
						getSegmentName());
			}
		};

	}

	public void responseChanged(ItemResponse response) {
		String strSelected = "You have selected choice ";
		String strDeselected = "You have dee selected choice ";

		ParagraphVoiceData paragraphVoice = null;
		try {
			// Collects every announcement for this change, so they are spoken as one text in the
			// panel's voice.
			paragraphVoice = new ParagraphVoiceData(null);
			paragraphVoice.setVoiceDataManager(getVoiceDataManager());
			paragraphVoice.init();

			paragraphVoice.setVoiceProperty("VOICE",
					getVoiceProperty("VOICE"));
		} catch (Exception e) {
			logger.info("Error", e);
		}

		GenericItemResponse curResponse = (GenericItemResponse) response;
		boolean flagModified = false;

		// Example: tracked {1}, current {1,3}: only 3 is announced as selected, and it is then
		// added to the tracked copy.
		for (int i = 0; i < curResponse.getResponseCount(); i++) {
			String item = curResponse.getResponse(i);
			if (getPrevResponse() == null
					|| (getPrevResponse() != null && !getPrevResponse()
							.isResponseExists(item))) {

				try {
					appendChoiceText(paragraphVoice, strSelected, item, i);

					getPrevResponse().addResponse(item);
					flagModified = true;

				} catch (Exception e) {
					// Each item has its own try, so one failing choice does not stop the others.
					logger.info("Error", e);
				}

			}
		}

		// Choices in prevResponse but no longer current are announced as deselected and removed.
		if (getPrevResponse() != null) {
			// finding deselect
			for (int i = 0; i < getPrevResponse().getResponseCount(); i++) {
				String item = getPrevResponse().getResponse(i);

				if (!curResponse.isResponseExists(item)) {
					try {
						appendChoiceText(paragraphVoice, strDeselected, item, i);

						getPrevResponse().removeResponse(item);
						// Removing an entry shifts the later ones down, so stepping i back keeps
						// the next entry from being skipped. Example: tracked {1,2,3}, current
						// {3}: 1 goes at i=0, i returns to 0, 2 goes, and 3 stays.
						i--;
						flagModified = true;
					} catch (Exception e) {
						logger.info("Error", e);
					}
				}
			}
		}
		// Speaks even when nothing changed, in which case the paragraph holds no announcements.
		speakText(paragraphVoice.getVoiceTextComplete());

		if (flagModified) {
			setModified(flagModified);
		}

	}

	/**
	 * Every child's flag is set to true whatever the argument is, and only then is the argument
	 * passed to the base class.
	 */
	public void setModified(boolean modified) {

		for (int i = 0; i < this.getChildCount(); ++i) {
			BaseVoiceData panelVoice = (BaseVoiceData) this.getChildAt(i);
			panelVoice.setModifiedFlag(true);
		}
		super.setModified(modified);

	}

	@Override
	public String getResponseVoiceText(int index) throws Exception {
		getVoiceDataManager().getMainItem().getResponseHandler();

		ArrayList<VoiceData> voiceDataObjects = new ArrayList<VoiceData>();

		// Searches all descendants of toggle-choice type and returns the first whose id equals
		// index, or null when none match.
		getChildrenByType(voiceDataObjects, VoiceData.Type.TOGGLE_CHOICE);

		for (VoiceData voiceData : voiceDataObjects) {
			ToggleChoiceResponseData choiceResponse = (ToggleChoiceResponseData) voiceData;
			if (choiceResponse.getToggleChoiceId() == index) {

				return choiceResponse.getChoiceText();
			}
		}

		return null;

	}

	public ArrayList<JMenuItem> getNavigationMenu() {
		ArrayList<JMenuItem> menus = new ArrayList<JMenuItem>();
		JMenuItem getResponseVoice = new VoicedJMenuItem(getResponseAction(),
				getUtilityServices());
		getResponseVoice.setText("Voice Answer Choices");
		menus.add(getResponseVoice);

		// The answer-choices entry comes first, followed by any entries that
		// createVoiceDataSubMenu adds.
		createVoiceDataSubMenu(null, menus);

		return menus;
	}

    @Override
    public void resetVoiceData() {
        logger.info("Remove response bindings.");
        // Unbinds the key under the same name that init used, before the base reset runs.
        unRegisterKeyResponse(VoiceDataManager.KEY_VOICE_ANSWER_CHOICES, "VOICE_ANSWER_CHOICES");
        super.resetVoiceData();
    }
}
