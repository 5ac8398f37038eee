package org.synorel.isetviewer.voice;

import java.awt.event.ActionEvent;
import java.awt.event.KeyEvent;
import java.util.ArrayList;
import java.util.Vector;

import javax.swing.AbstractAction;
import javax.swing.Action;
import javax.swing.JMenuItem;
import javax.swing.KeyStroke;

import org.synorel.ibt.delivery.common.view.VoicedJMenuItem;
import org.synorel.iset.common.GenericItemResponse;
import org.synorel.iset.isetdisplayer.InlineComponent;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * <p>
 * This class represents ToggleChoice as a VoiceData
 * 
 * Requirements:
 * 	1.speaking choice bookmark text followed by choice value
 * 	2.speaking selected ,always first followed after bookmark text
 * 
 * Management of Toggle Buttons is not done here.
 * 
 * </p>
 * 
 */
public class ToggleChoiceResponseData extends ParagraphVoiceData {

	private InlineVoiceData choicePrefixVoiceData;

	private Action selectionAction;
	private int choiceNumber;
	private Vector choices;

	private static final Logger logger = LoggerFactory
			.getLogger(ToggleChoiceResponseData.class);

	/**
	 * Constructor
	 * 
	 * @param choiceNumber
	 * @param choices
	 * @param vdMgr
	 * @param parent
	 * 
	 * @throws Exception
	 */
	public ToggleChoiceResponseData(int choiceNumber, Vector choices,
			VoiceDataManager vdMgr, VoiceData parent) throws Exception {
		super(parent);

		this.choiceNumber = choiceNumber;
		this.choices = choices;
		setVoiceDataManager(vdMgr);
	}

	public int getToggleChoiceId() {
		return this.choiceNumber;
	}

	/**
	 * Method to initialize the choice response data
	 */
	@Override
	public void init() throws Exception {
		super.init();

		if (choices != null) {
			for (int i = 0; i < choices.size(); i++) {
				if (choices.elementAt(i) instanceof InlineComponent) {
					InlineComponent inline = (InlineComponent) choices
							.elementAt(i);
					VoiceData vd = getVoiceDataManager().createVoiceData(
							inline, this);
					addChild(vd);
				}
			}
		}
		// register the keystroke for the given choice number
		registerKeyResponse(KeyStroke.getKeyStroke(
				KeyEvent.VK_A + this.choiceNumber - 1, 0), "response_action"
				+ choiceNumber, this.getActionResponseSelection());

	}

	/**
	 * Returns the action to trigger the choice selection
	 * 
	 * @return Action
	 */
	public Action getActionResponseSelection() {
		if (selectionAction == null) {
			// Created once and reused, so the key binding and the menu item share the same action;
			// its name is the bookmark at the time of first use.
			selectionAction = new AbstractAction(this.getBookMark()) {

				/**
				 * perform the action of making the toggle choice as selected
				 */
				@Override
				public void actionPerformed(ActionEvent e) {
					// The response is the choice number as a string, such as "2" for choice B.
					getVoiceDataManager().getMainItem().getResponseHandler()
							.userResponseChanged(
									String.valueOf(choiceNumber));
					logger.info(e.getActionCommand());
				}
			};
		}
		return selectionAction;
	}

	/**
	 * returns bookmark for the toggle button as "Choice A" or "Choice B" etc
	 * 
	 * @return bookmark
	 */
	@Override
	public String getBookMark() {
		String bookmark = super.getBookMark();
		if (bookmark != null)
			return bookmark;
		else {
			// Fallback letter from the number: 1 gives 'A', 3 gives 'C'. Only used when no
			// bookmark is set.
			int charCode = 'A' + choiceNumber - 1;
			char c = (char) charCode;
			return "Choice " + c;
		}
	}

	/**
	 * returns the choice voice text
	 * 
	 * @return String
	 */
	public String getChoiceText() {
		return super.getVoiceText();
	}

	/**
	 * returns the voice text including the prefix choice number followed by
	 * voice text
	 * 
	 * @return String
	 */
	@Override
	public String getVoiceText() {
		StringBuffer text = new StringBuffer();

		try {
			int charCode = 'A' + choiceNumber - 1;
			char c = (char) charCode;
			// The prefix is rebuilt on every call, so "selected" reflects the current response
			// when spoken. If it fails, only the choice text is spoken.
			choicePrefixVoiceData = new InlineVoiceData(
					"Choice <SPELL>"
							+ c
							+ "</SPELL>"
							+ " "
							+ (isChoiceSelected() ? "selected " : ""),
					this, getVoiceDataManager());
			text.append(choicePrefixVoiceData.getVoiceTextComplete());
		} catch (Exception e) {
			logger.info("Error", e);
		}

		text.append(super.getVoiceText());

		return text.toString();

	}

	/**
	 * returns true if current choice is selected else returns false
	 * 
	 * @return boolean
	 */
	private boolean isChoiceSelected() {
		// The cast assumes the response handler holds a GenericItemResponse; another type throws
		// ClassCastException.
		GenericItemResponse giResponse = (GenericItemResponse) getVoiceDataManager()
				.getMainItem().getResponseHandler().getCurrentResponse();
		if (giResponse != null) {
			if (giResponse.isResponseExists(String.valueOf(choiceNumber)))
				return true;
		}
		return false;
	}

	/**
	 * un-registers the choice number with the key stroke and cleans the object.
	 */
	@Override
	public void resetVoiceData() {
		// Must use the same keystroke and name as in init so the right binding is removed.
		unRegisterKeyResponse(KeyStroke.getKeyStroke(KeyEvent.VK_A
				+ this.choiceNumber - 1, 0), "response_action" + choiceNumber);
		super.resetVoiceData();
	}

	/**
	 * returns segment id for the given choice number
	 * 
	 * @returns segment id
	 */
	@Override
	public String getSegmentName() {
		// The segment name always equals the bookmark, so setSegmentName has no effect on lookups
		// by name.
		return this.getBookMark();
	}
	
	/*
	 * (non-Javadoc)
	 * 
	 * @see org.synorel.isetviewer.voice.VoiceData#getNavigationMenu()
	 */
	@Override
	public ArrayList<JMenuItem> getNavigationMenu() {
		ArrayList<JMenuItem> lst = new ArrayList<JMenuItem>();
		JMenuItem menuItem = new VoicedJMenuItem(getActionResponseSelection(),
				this.getUtilityServices());
		// The menu text replaces the action's name, for example "Select Choice A".
		menuItem.setText("Select " + getBookMark());
		lst.add(menuItem);
		return lst;
	}

	/* (non-Javadoc)
	 * @see org.synorel.isetviewer.voice.VoiceData#setModified(boolean)
	 */
	@Override
	public void setModified(boolean modified) {
		// the modified flag is not tracked for toggle choices
	}

	@Override
	public Type getType() {
		return Type.TOGGLE_CHOICE;
	}

}
