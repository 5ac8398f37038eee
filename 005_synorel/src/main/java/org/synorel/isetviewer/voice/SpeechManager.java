package org.synorel.isetviewer.voice;

import java.awt.KeyEventDispatcher;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.KeyEvent;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Map;
import java.util.Vector;

import javax.swing.AbstractAction;
import javax.swing.Action;
import javax.swing.InputMap;
import javax.swing.JComponent;
import javax.swing.JMenu;
import javax.swing.JMenuItem;
import javax.swing.KeyStroke;

import org.synorel.iset.instructionset.SubPane;
import org.synorel.iset.isetdisplayer.ItemDraw;
import org.synorel.iset.isetdisplayer.ItemDrawPanel;
import org.synorel.iset.isetdisplayer.ItemPane;
import org.synorel.iset.isetdisplayer.PaneManager;
import org.synorel.speech.base.TTSEngine;
import org.synorel.speech.base.TTSException;
import org.synorel.speech.base.util.SpeechNavigator;
import org.synorel.speech.base.util.SpeechNavigatorListener;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Manages voicing speech and related speech navigation actions.
 * 
 * 
 */
public class SpeechManager implements KeyEventDispatcher, SpeechNavigatorListener {

	PaneManager paneManager;

	private SpeechNavigator speechNavigator;

	private TTSEngine ttsEngine;

	private VoiceDataManager voiceDataManager;

	private RootVoiceData rootVoiceData;

	private Map<KeyStroke, String> keyStrokeNames = new HashMap<KeyStroke, String>();

	public static final KeyStroke VOICE_ALL_KEYSTROKE = KeyStroke.getKeyStroke(
			KeyEvent.VK_S, KeyEvent.CTRL_MASK);

	public static final KeyStroke VOICE_PAUSE_KEYSTROKE = KeyStroke
			.getKeyStroke(KeyEvent.VK_P, KeyEvent.CTRL_MASK);

	public static final KeyStroke PREV_WORD_KEYSTROKE = KeyStroke
			.getKeyStroke(KeyEvent.VK_LEFT, KeyEvent.CTRL_MASK);

	public static final KeyStroke NEXT_WORD_KEYSTROKE = KeyStroke
			.getKeyStroke(KeyEvent.VK_RIGHT, KeyEvent.CTRL_MASK);

	public static final KeyStroke PREV_PARAGRAPH_KEYSTROKE = KeyStroke
			.getKeyStroke(KeyEvent.VK_UP, KeyEvent.CTRL_MASK);

	public static final KeyStroke NEXT_PARAGRAPH_KEYSTROKE = KeyStroke
			.getKeyStroke(KeyEvent.VK_DOWN, KeyEvent.CTRL_MASK);

	public static final KeyStroke PREV_LINE_KEYSTROKE = KeyStroke.getKeyStroke(
			KeyEvent.VK_UP, 0);

	public static final KeyStroke NEXT_LINE_KEYSTROKE = KeyStroke
			.getKeyStroke(KeyEvent.VK_DOWN, 0);

	public static final KeyStroke PREV_SENTENCE_KEYSTROKE = KeyStroke
			.getKeyStroke(KeyEvent.VK_UP, KeyEvent.CTRL_MASK | KeyEvent.ALT_MASK);

	public static final KeyStroke NEXT_SENTENCE_KEYSTROKE = KeyStroke
			.getKeyStroke(KeyEvent.VK_DOWN, KeyEvent.CTRL_MASK | KeyEvent.ALT_MASK);

	public static final KeyStroke PREV_CHAR_KEYSTROKE = KeyStroke
			.getKeyStroke(KeyEvent.VK_LEFT, 0);

	public static final KeyStroke NEXT_CHAR_KEYSTROKE = KeyStroke
			.getKeyStroke(KeyEvent.VK_RIGHT, 0);

	private static final KeyStroke NEXT_COL_KEYSTROKE = KeyStroke
			.getKeyStroke(KeyEvent.VK_RIGHT, KeyEvent.CTRL_MASK | KeyEvent.SHIFT_MASK);

	private static final KeyStroke PREV_COL_KEYSTROKE = KeyStroke
			.getKeyStroke(KeyEvent.VK_LEFT, KeyEvent.CTRL_MASK | KeyEvent.SHIFT_MASK);

	private static final KeyStroke SHOW_POPUP_KEYSTROKE = KeyStroke
			.getKeyStroke(KeyEvent.VK_F10, 0);
	


	private boolean speechPaused;

	private JMenu popupMenu;
	/**
	 * Logger.
	 */
	static final Logger LOGGER = LoggerFactory.getLogger(SpeechManager.class);

	/**
	 * Constructor.
	 * 
	 * @param paneManager
	 *            pane manager holding the item to speak.
	 */
	public SpeechManager(PaneManager paneManager) {
		// The voice data manager is created before initialize() runs because initialize() hands it
		// the TTS engine; the pane manager is stored next since key registration and engine lookup
		// both read it.
		voiceDataManager = new VoiceDataManager(this);
		this.paneManager = paneManager;
		initialize();
	}

	/**
	 * Initialize.
	 */
	private void initialize() {

		// Key bindings go into the pane manager's WHEN_IN_FOCUSED_WINDOW input map and its action
		// map, so they act whenever the pane manager's window has focus.
		registerKeyActions();

		ttsEngine = paneManager.getUtilityServices().getTTSEngine();

		voiceDataManager.setTtsEngine(ttsEngine);

	}

	/**
	 * Call this method when the item is closing to cleanup this component.
	 */
	public void cleanUp() {

		// Speech is paused first so the navigator stops calling back into voice data that is about
		// to be reset.
		pauseSpeech();
		
		if (rootVoiceData != null) {
			rootVoiceData.resetVoiceData();
		}

		// The show_popup key is unregistered here although registerKeyActions never binds it;
		// writing null for an absent key leaves the maps unchanged.
		unRegisterKeyActions();
	}

	/**
	 * Register key actions.
	 */
	private void registerKeyActions() {

		LOGGER.info("registerKeyActions()");
		
	
		// Speaking
		registerKeyResponse(VOICE_ALL_KEYSTROKE, "voice_all", speakAllAction());

		// PAUSE
		registerKeyResponse(VOICE_PAUSE_KEYSTROKE, "voice_pause",
				pauseToggleAction());
	
		// prev word
		registerKeyResponse(PREV_WORD_KEYSTROKE, "prev_word", prevWordAction());
		// next word

		registerKeyResponse(NEXT_WORD_KEYSTROKE, "next_word", nextWordAction());
		// prev paragraph
		registerKeyResponse(PREV_PARAGRAPH_KEYSTROKE, "prev_para",
				prevParagraphAction());
		// next paragraph
		registerKeyResponse(NEXT_PARAGRAPH_KEYSTROKE, "next_para",
				nextParagraphAction());

		// line
		// prev Line
		registerKeyResponse(PREV_LINE_KEYSTROKE, "prev_line", prevLineAction());
		// next Line

		registerKeyResponse(NEXT_LINE_KEYSTROKE, "next_line", nextLineAction());

		// prev sentence
		registerKeyResponse(PREV_SENTENCE_KEYSTROKE, "prev_sentence",
				prevSentenceAction());
		// next sentence

		registerKeyResponse(NEXT_SENTENCE_KEYSTROKE, "next_sentence",
				nextSentenceAction());

		// char level
		// prev char
		registerKeyResponse(PREV_CHAR_KEYSTROKE, "prev_char", prevCharAction());
		// next char

		registerKeyResponse(NEXT_CHAR_KEYSTROKE, "next_char", nextCharAction());

		// col level
		// next col
		registerKeyResponse(NEXT_COL_KEYSTROKE, "next_col", nextColumnAction());
		// prev col

		registerKeyResponse(PREV_COL_KEYSTROKE, "prev_col", prevColumnAction());

	}
	
	
	/**
	 * Unregister key actions.
	 */
	private void unRegisterKeyActions() {

		LOGGER.info("unRegisterKeyActions()");
		
	
		// Speaking
		unRegisterKeyResponse(VOICE_ALL_KEYSTROKE, "voice_all");

		// PAUSE
		unRegisterKeyResponse(VOICE_PAUSE_KEYSTROKE, "voice_pause");
	
		// prev word
		unRegisterKeyResponse(PREV_WORD_KEYSTROKE, "prev_word");
		// next word

		unRegisterKeyResponse(NEXT_WORD_KEYSTROKE, "next_word");
		// prev paragraph
		unRegisterKeyResponse(PREV_PARAGRAPH_KEYSTROKE, "prev_para");
		// next paragraph
		unRegisterKeyResponse(NEXT_PARAGRAPH_KEYSTROKE, "next_para");

		// line
		// prev Line
		unRegisterKeyResponse(PREV_LINE_KEYSTROKE, "prev_line");
		// next Line

		unRegisterKeyResponse(NEXT_LINE_KEYSTROKE, "next_line");

		// prev sentence
		unRegisterKeyResponse(PREV_SENTENCE_KEYSTROKE, "prev_sentence");
		// next sentence

		unRegisterKeyResponse(NEXT_SENTENCE_KEYSTROKE, "next_sentence");

		// char level
		// prev char
		unRegisterKeyResponse(PREV_CHAR_KEYSTROKE, "prev_char");
		// next char

		unRegisterKeyResponse(NEXT_CHAR_KEYSTROKE, "next_char");

		// col level
		// next col
		unRegisterKeyResponse(NEXT_COL_KEYSTROKE, "next_col");
		// prev col

		unRegisterKeyResponse(PREV_COL_KEYSTROKE, "prev_col");

		// show popUp menu
		unRegisterKeyResponse(SHOW_POPUP_KEYSTROKE, "show_popup");

	}
	


	/**
	 * Handles key strokes.
	 */
	public boolean dispatchKeyEvent(KeyEvent e) {
		
		 LOGGER.info("dispatchKeyEvent"+e);
		 
		// Only KEY_PRESSED is handled; typed and released events fall through with false so other
		// dispatchers still see them.
		if (e.getID() == KeyEvent.KEY_PRESSED) {
			// Look in some key map for an associated action, and
			// if there is one then run that action.
			InputMap nextKeyStrokeMap = paneManager.getInputMap(JComponent.WHEN_IN_FOCUSED_WINDOW);
			
			// The stroke is rebuilt from key code and modifiers so it compares equal to the
			// strokes registered with CTRL_MASK, ALT_MASK and SHIFT_MASK.
			KeyStroke keyStroke = KeyStroke.getKeyStroke(
					e.getKeyCode(), e.getModifiers());
			
			// Returning true consumes the event, so a plain arrow key bound here never reaches the
			// focused component.
			if (nextKeyStrokeMap.get(keyStroke) != null) {
				paneManager.getActionMap()
						.get(nextKeyStrokeMap.get(keyStroke))
						.actionPerformed(
								new ActionEvent(
										e,
										0,
										(String) nextKeyStrokeMap
												.get(keyStroke)));
				return true;
			}
		}
		return false;

	}

	/**
	 * Registers key responses.
	 * 
	 * @param keyStroke
	 *            key stroke to response to.
	 * @param keyName
	 *            name of key stroke.
	 * @param action
	 *            action to run in response.
	 */
	public void registerKeyResponse(KeyStroke keyStroke, String keyName,
			Action action) {
		registerKeyResponse(keyStroke, keyName);
		registerActionMap(keyName, action);
		
		
	}

	/**
	 * Unregister key response.
	 * 
	 * @param keyStroke
	 * @param keyName
	 */
	public void unRegisterKeyResponse(KeyStroke keyStroke, String keyName) {

		unRegisterKeyResponse(keyStroke);
		unRegisterActionMap(keyName);

	}

	/**
	 * Registers new key stroke response.
	 * 
	 * @param keyStroke
	 *            key stroke to response to.
	 * @param value
	 *            name of action.
	 */
	public void registerKeyResponse(KeyStroke keyStroke, String value) {
		// A later put with the same stroke replaces the earlier binding, so one stroke maps to one
		// action name at a time.
		paneManager.getInputMap(JComponent.WHEN_IN_FOCUSED_WINDOW).put(
				keyStroke, value);
	}

	/**
	 * Registers new action map.
	 * 
	 * @param value
	 *            name of action.
	 * @param action
	 *            action to run when called.
	 */
	public void registerActionMap(String value, Action action) {
		paneManager.getActionMap().put(value, action);

	}

	/**
	 * Unregisters new key stroke response.
	 * 
	 * @param keyStroke
	 *            key stroke to disable response to.
	 */
	public void unRegisterKeyResponse(KeyStroke keyStroke) {
		// Putting null removes the key from the input map rather than storing a null entry.
		paneManager.getInputMap(JComponent.WHEN_IN_FOCUSED_WINDOW).put(
				keyStroke, null);
	}

	/**
	 * Unregister the action map
	 * 
	 * @param value
	 */
	public void unRegisterActionMap(String value) {
		paneManager.getActionMap().put(value, null);

	}

	
	/**
	 * Get the names of the segments currently being spoken
	 * 
	 * @return String [] of names
	 */
	public String[] getActiveSegmentNames() {
		try {
			// Null means no text has been built yet; refresh() creates the navigator.
			if (speechNavigator == null)
				return null;
			return speechNavigator.getSegmentNames();

		} catch (TTSException e) {
			LOGGER.error("Error", e);
		}

		return null;
	}

	
	public void refresh() {
		if (rootVoiceData == null) {
			buildVoiceData();
		}

		// The whole item is read into one string, and a new navigator is built over it each time,
		// which drops any earlier reading position.
		String s = rootVoiceData.getVoiceTextComplete();

		LOGGER.info(s);
		speechNavigator = new SpeechNavigator(s, ttsEngine);
		speechNavigator.setListener(this);
		// The pause toggle is reset so the next Ctrl+P pauses the new navigator instead of
		// resuming it.
		speechPaused = false;
	}

	public String getVoiceTextComplete() {
		
		return rootVoiceData.getVoiceTextComplete();
	}

	private class PanelComparator implements Comparator<Object> {

		@Override
		public int compare(Object o1, Object o2) {
			ItemDrawPanel p1 = (ItemDrawPanel) o1;
			ItemDrawPanel p2 = (ItemDrawPanel) o2;
			
			int task1 = p1.getInstruction().getInstructionTask();
			int task2 = p2.getInstruction().getInstructionTask();
	
			// Sorting goes only by rank; panels of equal rank keep their pane order because
			// Collections.sort is stable.
			return rankOf((SubPane)p1.getInstruction()) - rankOf((SubPane)p2.getInstruction());
		}

		/**
		 * Speaking order of a sub pane by its instruction task; unknown tasks
		 * come last.
		 */
		public int rankOf(SubPane subPane) {
			// Any task not listed gets rank 7, so it sorts after every listed task; for example
			// tasks 1004 and 9999 give 3 - 7 = -4, placing 1004 first.
			int rank = 7;
			switch (subPane.getInstructionTask()) {
			case 1007:
				rank = 1;
				break;
			case 1006:
				rank = 2;
				break;
			case 1004:
				rank = 3;
				break;
			case 1128:
				rank = 4;
				break;
			case 1005:
				rank = 5;
				break;
			case 1129:
				rank = 6;
				break;
			}
			return rank;

		}

	}

	private void buildVoiceData() {
		// A new root is built on every rebuild and the manager is reset, so children from an
		// earlier build are not carried over.
		rootVoiceData = new RootVoiceData(null);
		voiceDataManager.reset();

		voiceDataManager.setMainItem(paneManager);

		
		ItemPane[] panes = paneManager.getPanes();
		
				
		
		Vector panelList = new Vector();
		
		// The loop is bounded by getNoOfPanes(), not by the array length, so only that many panes
		// are read.
		for (int i = 0; i < paneManager.getNoOfPanes(); i++) {
			
			Vector subPanes = panes[i].getSubPaneList();

			for (int j = 0; j < subPanes.size(); j++) {
				ItemDrawPanel p = (ItemDrawPanel)subPanes.elementAt(j);
				panelList.add(p);
			}
		}

		

		// Panels from all panes are merged before sorting, so speaking order follows instruction
		// task rank, not the pane a panel sits in.
		Collections.sort(panelList, new PanelComparator());

		StringBuffer buff = new StringBuffer(200);

			
			// Add any voice items that need to be spoken before the rest of the item.
			ArrayList beforeList = paneManager.getVoiceObjectsBefore();
			// Before-objects are added to the root first, so they are voiced ahead of every sorted
			// panel; after-objects are added last.
			if (beforeList != null) {
				for (int i = 0; i < beforeList.size(); i++) {
					addVoiceObject((ItemDraw) beforeList.get(i));
					
				}
			}
			
		for (int i = 0; i < panelList.size(); i++) {
			ItemDrawPanel p = ((ItemDrawPanel) panelList.elementAt(i));
			try {
				// A panel that fails to convert is logged and skipped, and the rest of the item is
				// still voiced.
				VoiceData voiceData = voiceDataManager.createVoiceData(p,rootVoiceData);
			
				voiceData.setVoiceDataManager(voiceDataManager);
				rootVoiceData.addChild(voiceData);
			} catch (Exception e) {
				LOGGER.info("error", e);
			}
		}
		
		ArrayList afterList = paneManager.getVoiceObjectsAfter();
		if (afterList != null) {
			for (int i = 0; i < afterList.size(); i++) {
				addVoiceObject((ItemDraw) afterList.get(i));
				
			}
		}
	

	}
	
	private void addVoiceObject(ItemDraw item) {
		try {
			VoiceData voiceData = voiceDataManager.createVoiceData(item,
					rootVoiceData);

			voiceData.setVoiceDataManager(voiceDataManager);
			rootVoiceData.addChild(voiceData);
		} catch (Exception e) {
			LOGGER.info("error", e);
		}

	}

	/**
	 * This method is called when we have set up to revoice a new item - e.g. if
	 * the theme has been changed or a view has changed where images have been
	 * removed.
	 * 
	 */
	public void itemChanged() {

		// Stop the current process
		pauseSpeech();

		// Reset the top VoiceData -. This will remove any assoc data on the
		// voice data and Html elements
		// for example, in order to force a rebuild.
		if ( rootVoiceData != null) {
			// The old tree is reset and dropped so refresh() builds a fresh one for the changed
			// item.
			rootVoiceData.resetVoiceData();
		}
		rootVoiceData = null;


		// Now rebuild and start the voice speaking again.
		refresh();
		// Speech resumes on the new navigator right away, even if the user had paused the old one.
		resumeSpeech();

	}

	/**
	 * SpeechNavigatorListener - in this case used to cause the corresponding
	 * word in the view to be highlighted.
	 */
	public void speakingWord(String currentText, int nextCharOffset,
			int foundLength, int start, int end) {
		// rootVoiceData must be built before the navigator reports words; refresh() ensures this
		// by building it before it creates the navigator.
		rootVoiceData.speakingWord(currentText, nextCharOffset, foundLength,
				start, end);

	}

	public void endOfText() {

	}

	public void bookmarkEvent(String s) {
		LOGGER.info("Processing book Mark " + s);
		rootVoiceData.bookmarkEvent(s);
		
	}


	/**
	 * SpeechNavigatorListener interface.
	 */
	@Override
	public void endOfSegmentEvent() {
	}

	/**
	 * SpeechNavigatorListener interface.
	 */
	@Override
	public void cancelEvent() {
	}

	/**
	 * SpeechNavigatorListener interface.
	 */
	@Override
	public void errorEvent(String errorType) {
		rootVoiceData.errorEvent(errorType);
	}

	/**
	 * Stop the speech and store the last read word.
	 */
	public void pauseSpeech() {

		try {
			if (speechNavigator != null) {
				speechNavigator.pause();
			}
		} catch (TTSException e) {
			LOGGER.info("Error ", e);
		}

	}

	public void resumeSpeech() {

		try {
			if (speechNavigator != null) {
				speechNavigator.resume();
			}
		} catch (TTSException e) {
			LOGGER.info("Error ", e);
		}

	}

	/**
	 * This is used to voice only one named segment.
	 * 
	 * @param segmentName
	 *            the segment. Note that segments may be e.g. paragraph,
	 *            sentence, line.
	 */
	public void voiceNamedSegment(String segmentName) {
		try {
			// This and every navigation action below need refresh() to have run, because
			// speechNavigator stays null until then.
			speechNavigator.readNamedSegment(segmentName);
		} catch (TTSException e) {
			LOGGER.info("error", e);
		}
	}

	/**
	 * This is used to jump to a nsamed segment
	 * and then start voicing after it.
	 * 
	 * @param segmentName
	 *            the segment. Note that segments may be e.g. paragraph,
	 *            sentence, line.
	 */
	public void jumpToNamedSegment(String segmentName) {
		try {
			speechNavigator.readAllFromNamedSegment(segmentName);
		} catch (TTSException e) {
			LOGGER.info("error", e);
		}
	}



	/**
	 * Creates prev sentence action.
	 * 
	 * @return prev sentence action.
	 */
	private Action prevSentenceAction() {
		return new AbstractAction() {

			@Override
			public void actionPerformed(ActionEvent e) {
				LOGGER.info(e.getActionCommand());
				try {

					if (speechNavigator != null)
						speechNavigator.readPrevSentence();
				} catch (TTSException ex) {
					LOGGER.info("error", ex);
				}

			}
		};
	}

	/**
	 * Creates next sentence action.
	 * 
	 * @return next sentence action.
	 */
	private Action nextSentenceAction() {
		return new AbstractAction() {

			@Override
			public void actionPerformed(ActionEvent e) {
				LOGGER.info(e.getActionCommand());
				try {

					if (speechNavigator != null)
						speechNavigator.readNextSentence();
				} catch (TTSException ex) {
					LOGGER.info("error", ex);
				}

			}
		};
	}

	/**
	 * Creates prev paragraph action.
	 * 
	 * @return prev paragraph action.
	 */
	private Action prevParagraphAction() {
		return new AbstractAction() {

			@Override
			public void actionPerformed(ActionEvent e) {
				LOGGER.info(e.getActionCommand());
				try {

					if (speechNavigator != null)
						speechNavigator.readPrevSegment("paragraph");
				} catch (TTSException ex) {
					LOGGER.info("error", ex);
				}

			}
		};
	}

	/**
	 * Creates next paragraph action.
	 * 
	 * @return next paragraph action.
	 */
	private Action nextParagraphAction() {
		return new AbstractAction() {

			public void actionPerformed(ActionEvent e) {
				LOGGER.info(e.getActionCommand());
				try {

					if (speechNavigator != null)
						speechNavigator.readNextSegment("paragraph");
				} catch (TTSException ex) {
					LOGGER.info("error", ex);
				}

			}
		};
	}

	/**
	 * Next column in current row.
	 * 
	 * @return the Action
	 */
	private Action nextColumnAction() {
		return new AbstractAction() {

			public void actionPerformed(ActionEvent e) {
				LOGGER.info(e.getActionCommand());
				try {
					if (speechNavigator == null)
						return;
					// The last segment name is the innermost one currently spoken; a table cell
					// name ends in ".table.rowN.colM".
					String[] names = speechNavigator.getSegmentNames();

					// Must have a point in the hierarchy and the point must be
					// a table entry speaking
					if (names != null && names.length > 1
							&& names[names.length - 1].matches("[\\p{Alnum}]*\\.table.row[\\d]*\\.col[\\d]*")) {
						VoiceData voiceData = rootVoiceData
								.findVoiceData(names[names.length - 1]);

						VoiceData parentVoiceData = voiceData
								.getParentVoiceData();
						// The parent of a cell is treated as a TableVoiceData, matching the table
						// naming that the pattern checks for.
						TableVoiceData tableVoiceData = (TableVoiceData) parentVoiceData;
						int row = tableVoiceData.getRowOf(voiceData);
						int col = tableVoiceData.getColumnOf(voiceData);

						// Are we at the last col and row
						if (col < tableVoiceData.getNoOfColumns() - 1) {

							voiceData = tableVoiceData.getVoiceData(row, col + 1);
							speechNavigator.readNamedSegment(voiceData.getSegmentName());

						} else if (row < tableVoiceData.getNoOfRows() - 1) {

							voiceData = tableVoiceData.getVoiceData(row + 1, 0);
							speechNavigator.readNamedSegment(voiceData.getSegmentName());

						}

					} else {

						// User needs to know if they press this key but
						// there is
						// no table entry found at this point in the voiced
						// down
						// so high bleep sound
						Toolkit.getDefaultToolkit().beep();

						speechNavigator.readNextSegment("paragraph");
					}

				} catch (TTSException ex) {
					LOGGER.info("error", ex);
				}

			}
		};
	}

	/**
	 * Previous column in current row.
	 * 
	 * @return the Action
	 */
	private Action prevColumnAction() {
		return new AbstractAction() {

			public void actionPerformed(ActionEvent e) {
				LOGGER.info(e.getActionCommand());
				try {
					if (speechNavigator == null)
						return;
					String[] names = speechNavigator.getSegmentNames();

					// Must have a point in the hierarchy and the point must be
					// a table entry speaking
					if (names != null && names.length > 1
							&& names[names.length - 1].matches("[\\p{Alnum}]*\\.table.row[\\d]*\\.col[\\d]*")) {
						VoiceData voiceData = rootVoiceData
								.findVoiceData(names[names.length - 1]);

						VoiceData parentVoiceData = voiceData
								.getParentVoiceData();
						TableVoiceData tableVoiceData = (TableVoiceData) parentVoiceData;
						int row = tableVoiceData.getRowOf(voiceData);
						int col = tableVoiceData.getColumnOf(voiceData);

						// Before the first column it moves to column 0 of the previous row, not to
						// that row's last column; in cell (0,0) nothing is spoken.
						if (col > 0) {

							voiceData = tableVoiceData.getVoiceData(row, col - 1);
							speechNavigator.readNamedSegment(voiceData.getSegmentName());

						} else if (row > 0) {

							voiceData = tableVoiceData.getVoiceData(row - 1, 0);
							speechNavigator.readNamedSegment(voiceData.getSegmentName());

						}

					} else {

						// User needs to know if they press this key but
						// there is
						// no table entry found at this point in the voiced
						// down
						// so high bleep sound
						Toolkit.getDefaultToolkit().beep();

						speechNavigator.readPrevSegment("paragraph");
					}

				} catch (TTSException ex) {
					LOGGER.info("error", ex);
				}

			}
		};
	}
	
	/**
	 * Builds the navigation menu from the voice data and the voice data
	 * manager.
	 */

	public JMenu createPopupMenu() {
		
		
		// Needs rootVoiceData to have been built by refresh(), or this call fails.
		ArrayList menuObjects = this.rootVoiceData.getNavigationMenu();
	
	
		// The same menu object is reused and emptied each time, so repeated calls never pile up
		// items.
		if (popupMenu == null) {
			popupMenu = new JMenu("item display");
		}
		
		popupMenu.removeAll();
		
		// Root navigation items come first, followed by the voice data manager's items.
		addMenuItems(menuObjects, popupMenu);
		
		menuObjects = (voiceDataManager.getNavigationMenu());
		
		addMenuItems(menuObjects, popupMenu);
		

		return popupMenu;
	}

	private void addMenuItems(ArrayList menuObjects, JMenu menu) {
		if (menuObjects != null && menuObjects.isEmpty() == false) {
			for (int i = 0; i < menuObjects.size(); i++) {
				menu.add((JMenuItem) menuObjects.get(i));

			}
		}
	}

	/**
	 * Creates prev char action.
	 * 
	 * @return prev char action.
	 */
	private Action prevCharAction() {
		return new AbstractAction() {

			public void actionPerformed(ActionEvent e) {
				LOGGER.info(e.getActionCommand());
				try {
					if (speechNavigator != null)
						speechNavigator.readPrevChar();
				} catch (TTSException ex) {
					LOGGER.info("error", ex);
				}

			}
		};
	}

	/**
	 * Creates next char action.
	 * 
	 * @return next char action.
	 */
	private Action nextCharAction() {
		return new AbstractAction() {

			public void actionPerformed(ActionEvent e) {
				LOGGER.info(e.getActionCommand());
				try {
					if (speechNavigator != null)
						speechNavigator.readNextChar();
				} catch (TTSException ex) {
					LOGGER.info("error", ex);
				}

			}
		};
	}

	/**
	 * Creates prev word action.
	 * 
	 * @return Prev word action.
	 */
	private Action prevWordAction() {
		return new AbstractAction() {

			public void actionPerformed(ActionEvent e) {
				LOGGER.info(e.getActionCommand());
				try {

					if (speechNavigator != null)
						speechNavigator.readPrevWord();
				} catch (TTSException ex) {
					LOGGER.info("error", ex);
				}

			}
		};
	}

	/**
	 * Creates next word action.
	 * 
	 * @return Next word action.
	 */
	private Action nextWordAction() {
		return new AbstractAction() {

			public void actionPerformed(ActionEvent e) {
				LOGGER.info(e.getActionCommand());
				try {

					if (speechNavigator != null)
						speechNavigator.readNextWord();
				} catch (TTSException ex) {
					LOGGER.info("error", ex);
				}

			}
		};
	}

	/**
	 * Creates prev Line action.
	 * 
	 * @return prev Line action.
	 */
	private Action prevLineAction() {
		return new AbstractAction() {

			public void actionPerformed(ActionEvent e) {
				LOGGER.info(e.getActionCommand());
				try {
			
					if (speechNavigator != null)
						speechNavigator.readPrevLine();
				} catch (TTSException ex) {
					LOGGER.info("error", ex);
				}

			}
		};
	}

	/**
	 * Creates next Line action.
	 * 
	 * @return next Line action.
	 */
	private Action nextLineAction() {
		return new AbstractAction() {

			public void actionPerformed(ActionEvent e) {
				LOGGER.info(e.getActionCommand());
				try {
				
					if (speechNavigator != null) {
						speechNavigator.readNextLine();
					}
				} catch (TTSException ex) {
					LOGGER.info("error", ex);
				}

			}
		};
	}

	/**
	 * Creates pause and continue voicing action.
	 * 
	 * @return pause toggle Action.
	 */
	private Action pauseToggleAction() {

		return new AbstractAction() {

			public void actionPerformed(ActionEvent e) {
				LOGGER.info(e.getActionCommand());

				// The flag tracks only this toggle; pauseSpeech() or resumeSpeech() called from
				// elsewhere does not update it.
				if (speechPaused == false) {
					pauseSpeech();
					speechPaused = true;
				} else {
					resumeSpeech();
					speechPaused = false;
				}

			}

		};
	}

	/**
	 * Creates VoiceAll Action.
	 * 
	 * @return VoiceAll Action.
	 */
	private Action speakAllAction() {
		return new AbstractAction() {

			public void actionPerformed(ActionEvent e) {
				LOGGER.info(e.getActionCommand());

				try {
					
					if (speechNavigator != null) {
						speechNavigator.speakAll();
					}
				} catch (TTSException ex) {
					LOGGER.info("error", ex);
				}
			}
		};
	}

	/**
	 * Root of the voice data built for the item.
	 * 
	 */
	private class RootVoiceData extends BaseVoiceData {

		public RootVoiceData(VoiceData parentVoiceData) {
			super(parentVoiceData);

		}

		@Override
		public VoiceData.Type getType() {
			return null;
		}

		@Override
		public String getSegmentName() {
			return ("item");
		}

		@Override
		public void setModified(boolean modified) {
			super.setModified(modified);
			// Any change to the tree rebuilds the spoken text through refresh(); currentSegment is
			// worked out but not used afterwards.
			if (modified == true) {
				String currentSegment = null;
				try {
					String[] names = speechNavigator.getSegmentNames();
					if (names != null && names.length > 0) {
						currentSegment = names[names.length - 1];
					}
				} catch (TTSException e) {
					LOGGER.info("Error", e);
				}
				refresh();
			}

		}

		@Override
		public ArrayList<JMenuItem> getNavigationMenu() {
			ArrayList<JMenuItem> itemList = new ArrayList<JMenuItem>();
			// The root passes null as its parent menu, so its entries become top-level items of
			// the list it returns.
			createVoiceDataSubMenu(null, itemList);
			return itemList;
		}

	}

}
