/*
 * Voices an editable Swing text component through a TTS engine. Key presses speak typed
 * characters, clipboard shortcuts and undo/redo. Bound keystrokes step a SpeechNavigator through
 * characters, words, lines, sentences and paragraphs. The navigator is built lazily from the
 * component's current text and caret, then dropped on any document change or on Home, End, Page Up
 * or Page Down, so the next navigation rebuilds it from the caret at that time. As the navigator
 * speaks, its word callback moves the caret to each spoken word. Holding Insert makes the
 * previous-line key re-read the current line.
 */
package org.synorel.isetviewer.voice;

import java.awt.Toolkit;
import java.awt.datatransfer.Clipboard;
import java.awt.datatransfer.DataFlavor;
import java.awt.datatransfer.Transferable;
import java.awt.datatransfer.UnsupportedFlavorException;
import java.awt.event.ActionEvent;
import java.awt.event.InputEvent;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.io.IOException;

import javax.swing.AbstractAction;
import javax.swing.Action;
import javax.swing.JComponent;
import javax.swing.KeyStroke;
import javax.swing.SwingUtilities;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;
import javax.swing.text.JTextComponent;

import org.synorel.speech.base.TTSEngine;
import org.synorel.speech.base.TTSException;
import org.synorel.speech.base.util.SpeechNavigator;
import org.synorel.speech.base.util.SpeechNavigatorListener;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class EssayVoiceAdapter extends KeyAdapter implements DocumentListener,
		SpeechNavigatorListener {
	private JTextComponent textComponent;

	private TTSEngine ttsEngine;

	/**
	 * Cached navigator; null means getNavigator must rebuild it from the current text and caret.
	 */
	private SpeechNavigator speechNavigator;

	/**
	 * Re-entry guard for keyPressed; it is set while a key is handled and cleared in the finally
	 * block.
	 */
	private boolean processingKey;

	/**
	 * Read by speakingWord to choose between moving the selection end and moving the caret;
	 * keyPressed clears it on every key press.
	 */
	private boolean extendSelection;

	/**
	 * True between the Insert key's press and its release; read only by the previous-line action.
	 */
	private boolean insertHeld;

	private static final Logger logger = LoggerFactory
			.getLogger(EssayVoiceAdapter.class);

	/**
	 * Registers itself as key listener and document listener, then binds each navigation action to
	 * its keystroke for while the component has focus. Alt+Home speaks everything, and
	 * Ctrl+Alt+Home speaks the selection.
	 */
	public EssayVoiceAdapter(JTextComponent component, TTSEngine engine) {
		super();
		textComponent = component;
		textComponent.addKeyListener(this);
		// Listening to the document lets any edit discard the navigator, whose text snapshot would
		// otherwise be stale.
		textComponent.getDocument().addDocumentListener(this);
		ttsEngine = engine;

		textComponent.registerKeyboardAction(prevWordAction(), "prev_word",
				SpeechManager.PREV_WORD_KEYSTROKE,
				JComponent.WHEN_FOCUSED);

		textComponent.registerKeyboardAction(nextWordAction(), "next_word",
				SpeechManager.NEXT_WORD_KEYSTROKE,
				JComponent.WHEN_FOCUSED);

		textComponent.registerKeyboardAction(prevParagraphAction(), "prev_para",
				SpeechManager.PREV_PARAGRAPH_KEYSTROKE,
				JComponent.WHEN_FOCUSED);

		textComponent.registerKeyboardAction(nextParagraphAction(), "next_para",
				SpeechManager.NEXT_PARAGRAPH_KEYSTROKE,
				JComponent.WHEN_FOCUSED);

		textComponent.registerKeyboardAction(prevLineAction(), "prev_line",
				SpeechManager.PREV_LINE_KEYSTROKE,
				JComponent.WHEN_FOCUSED);

		textComponent.registerKeyboardAction(nextLineAction(), "next_line",
				SpeechManager.NEXT_LINE_KEYSTROKE,
				JComponent.WHEN_FOCUSED);

		textComponent.registerKeyboardAction(prevSentenceAction(), "prev_sentence",
				SpeechManager.PREV_SENTENCE_KEYSTROKE,
				JComponent.WHEN_FOCUSED);

		textComponent.registerKeyboardAction(nextSentenceAction(), "next_sentence",
				SpeechManager.NEXT_SENTENCE_KEYSTROKE,
				JComponent.WHEN_FOCUSED);

		textComponent.registerKeyboardAction(prevCharAction(), "prev_char",
				SpeechManager.PREV_CHAR_KEYSTROKE,
				JComponent.WHEN_FOCUSED);

		textComponent.registerKeyboardAction(nextCharAction(), "next_char",
				SpeechManager.NEXT_CHAR_KEYSTROKE,
				JComponent.WHEN_FOCUSED);

		textComponent.registerKeyboardAction(pauseOrResumeAction(), "pause_or_resume",
				SpeechManager.VOICE_PAUSE_KEYSTROKE,
				JComponent.WHEN_FOCUSED);

		textComponent.registerKeyboardAction(speakAllAction(), "speak_all",
				KeyStroke.getKeyStroke(KeyEvent.VK_HOME, InputEvent.ALT_MASK),
				JComponent.WHEN_FOCUSED);

		textComponent.registerKeyboardAction(selectedTextAction(), "selected_text",
				KeyStroke.getKeyStroke(KeyEvent.VK_HOME, InputEvent.ALT_MASK | InputEvent.CTRL_MASK),
				JComponent.WHEN_FOCUSED);

	}

	/**
	 * Finds the specified string in the text and moves the caret to it.
	 * 
	 * @return true if the search string was found; otherwise false
	 */
	public boolean findText(String searchString, boolean forward,
			boolean wrapSearch) {
		// Searches the whole text starting from the caret offset; on a match the caret moves to
		// the match start, queued for later when this is called off the event dispatch thread.
		String searchText = textComponent.getText();
		int startPos = textComponent.getCaretPosition();

		if (forward) {
			if (wrapSearch) {
				// A wrapping forward search starts just after the caret and, when nothing is
				// found there, continues from offset 0.
				startPos = searchText.indexOf(searchString, startPos + 1) == -1 ? 0
						: startPos + 1;
			}

			// Worked example with text "abcabc" and search "abc": with caret 0 and no wrapping the
			// match at 0 is returned again; with wrapping the search starts at 1 and finds 3; with
			// caret 3 and wrapping nothing exists from 4, so the search restarts at 0 and finds 0.
			int pos = searchText.indexOf(searchString, startPos);
			if (pos == -1) {
				return false;
			} else {
				moveCaret(pos);
				return true;
			}
		} else {
			if (wrapSearch) {
				// A wrapping backward search starts just before the caret and, when nothing is
				// found there, continues from the text length. Without wrapping, lastIndexOf can
				// return a match that starts at the caret, so repeating the search finds the
				// same spot.
				startPos = searchText.lastIndexOf(searchString, startPos - 1) == -1 ? searchText
						.length() : startPos - 1;
			}

			// Worked example with text "abcabc" and search "abc": with caret 3 and wrapping,
			// lastIndexOf from 2 gives 0; with caret 0 and wrapping, nothing exists before -1, so
			// the search starts from 6 and finds 3.
			int pos = searchText.lastIndexOf(searchString, startPos);
			if (pos == -1) {
				return false;
			} else {
				moveCaret(pos);
				return true;
			}

		}
	}

	/**
	 * Applies the caret change directly on the event dispatch thread; from any other thread it
	 * queues the change with invokeLater, so it happens after this method returns.
	 */
	private void moveCaret(int position) {
		final int pos = position;
		if (SwingUtilities.isEventDispatchThread()) {
			textComponent.setCaretPosition(pos);
		} else {
			SwingUtilities.invokeLater(new Runnable() {
				public void run() {
					textComponent.setCaretPosition(pos);
				}
			});
		}
	}

	/**
	 * Same thread handling as moveCaret, but it moves only the selection end and keeps the anchor.
	 */
	private void moveSelectionEnd(int position) {
		final int pos = position;
		if (SwingUtilities.isEventDispatchThread()) {
			textComponent.setSelectionEnd(pos);
		} else {
			SwingUtilities.invokeLater(new Runnable() {
				public void run() {
					textComponent.setSelectionEnd(pos);
				}
			});
		}
	}

	public void keyReleased(KeyEvent event) {
		if (event.getKeyCode() == KeyEvent.VK_INSERT) {
			logger.info("insert released");
			insertHeld = false;
		}
	}

	/**
	 * Speaks feedback for the pressed key.
	 * 
	 */
	public void keyPressed(KeyEvent event) {

		try {
			// Cleared before the re-entry guard, so even a nested press that is skipped still
			// resets it.
			extendSelection = false;
			if (processingKey) {
				return;
			}
			processingKey = true;
			// Undo and redo are only announced here, and the chain below still runs. For Ctrl+Z,
			// every later branch returns false, because speakTypedKey rejects Ctrl combinations.
			handleUndoRedo(event);

			// The branches are tried in order: clipboard keys, Insert, keys with a character, then
			// keys that reset the navigator. The first one that handles the key ends the chain.
			if (handleClipboardKey(event)) {
				// do nothing
			}
			else if (event.getKeyCode() == KeyEvent.VK_INSERT) {

				logger.info("insert pressed");
				insertHeld = true;

			}
			else if (speakTypedKey(event)) {
				// do nothing
			} // navigation keys reset the speech Navigator
			else if (resetOnNavigationKey(event)) {
				// do nothing
			}

		} catch (TTSException e) {
			// A speech failure is only logged, and the finally block still clears the guard so
			// later keys are processed.
			logger.warn("TTSException handle keys.", e);
		} finally {
			processingKey = false;

		}

	}

	/**
	 * Each navigation action logs its command and forwards to the navigator, building it first if
	 * needed. Speech errors are logged and not passed on.
	 */
	private Action prevCharAction() {
		return new AbstractAction() {
			public void actionPerformed(ActionEvent event) {
				logger.info(event.getActionCommand());
				try {
					getNavigator().readPrevChar();
				} catch (TTSException e) {
					logger.info("error", e);
				}

			}
		};
	}

	private Action pauseOrResumeAction() {
		return new AbstractAction() {
			public void actionPerformed(ActionEvent event) {
				logger.info(event.getActionCommand());
				try {
					// The navigator's speaking state picks the toggle direction: pause while
					// speaking, otherwise resume.
					if (getNavigator().isSpeaking()) {
						getNavigator().pause();
					}
					else {
						getNavigator().resume();
					}
				} catch (TTSException e) {
					logger.info("error", e);
				}

			}
		};
	}

	private Action nextCharAction() {
		return new AbstractAction() {
			public void actionPerformed(ActionEvent event) {
				logger.info(event.getActionCommand());
				try {
					getNavigator().readNextChar();
				} catch (TTSException e) {
					logger.info("error", e);
				}

			}
		};
	}

	private Action prevWordAction() {
		return new AbstractAction() {
			public void actionPerformed(ActionEvent event) {
				logger.info(event.getActionCommand());
				try {
					getNavigator().readPrevWord();
				} catch (TTSException e) {
					logger.info("error", e);
				}

			}
		};
	}

	private Action speakAllAction() {
		return new AbstractAction() {
			public void actionPerformed(ActionEvent event) {
				logger.info(event.getActionCommand());
				try {
					getNavigator().speakAll();
				} catch (TTSException e) {
					logger.info("error", e);
				}

			}
		};
	}

	/**
	 * Speaks the current selection straight through the engine and not through the navigator,
	 * after cancelling queued speech. A null or empty selection speaks a fixed message.
	 */
	private Action selectedTextAction() {
		return new AbstractAction() {
			public void actionPerformed(ActionEvent event) {
				logger.info(event.getActionCommand());
				try {
					String selectedText = textComponent.getSelectedText();
					if (selectedText == null || selectedText.length() == 0) {
						selectedText = "No text selected.";
					}

					ttsEngine.cancelAll();
					ttsEngine.speak(selectedText);
				} catch (TTSException e) {
					logger.info("error", e);
				}

			}
		};
	}

	private Action nextWordAction() {
		return new AbstractAction() {
			public void actionPerformed(ActionEvent event) {
				logger.info(event.getActionCommand());
				try {
					getNavigator().readNextWord();
				} catch (TTSException e) {
					logger.info("error", e);
				}

			}
		};
	}

	private Action prevLineAction() {
		return new AbstractAction() {
			public void actionPerformed(ActionEvent event) {
				logger.info(event.getActionCommand());
				try {
					// While Insert is held, the previous-line key re-reads the current line and
					// does not move back.
					if (!insertHeld)
						getNavigator().readPrevLine();
					else
						getNavigator()
								.readCurrentLine();
				} catch (TTSException e) {
					logger.info("error", e);
				}

			}
		};
	}

	private Action nextLineAction() {
		return new AbstractAction() {
			public void actionPerformed(ActionEvent event) {
				logger.info(event.getActionCommand());
				try {
					getNavigator().readNextLine();
				} catch (TTSException e) {
					logger.info("error", e);
				}

			}
		};
	}

	private Action prevSentenceAction() {
		return new AbstractAction() {
			public void actionPerformed(ActionEvent event) {
				logger.info(event.getActionCommand());
				try {
					getNavigator().readPrevSentence();
				} catch (TTSException e) {
					logger.info("error", e);
				}

			}
		};
	}

	private Action nextSentenceAction() {
		return new AbstractAction() {
			public void actionPerformed(ActionEvent event) {
				logger.info(event.getActionCommand());
				try {
					getNavigator().readNextSentence();
				} catch (TTSException e) {
					logger.info("error", e);
				}

			}
		};
	}

	private Action prevParagraphAction() {
		return new AbstractAction() {
			public void actionPerformed(ActionEvent event) {
				logger.info(event.getActionCommand());
				try {
					// Paragraphs are navigated as the generic segment type "paragraph".
					getNavigator().readPrevSegment("paragraph");
				} catch (TTSException e) {
					logger.info("error", e);
				}

			}
		};
	}

	private Action nextParagraphAction() {
		return new AbstractAction() {
			public void actionPerformed(ActionEvent event) {
				logger.info(event.getActionCommand());
				try {
					getNavigator().readNextSegment("paragraph");
				} catch (TTSException e) {
					logger.info("error", e);
				}

			}
		};
	}

	/**
	 * These keys move the caret away from where the navigator stands. Dropping it here makes the
	 * next navigation rebuild it from the new caret. Returning true ends the keyPressed chain.
	 */
	private boolean resetOnNavigationKey(KeyEvent e) {

		switch (e.getKeyCode()) {
		case KeyEvent.VK_HOME:
		case KeyEvent.VK_END:
		case KeyEvent.VK_PAGE_UP:
		case KeyEvent.VK_PAGE_DOWN:
			speechNavigator = null;
			return true;
		default:
			return false;
		}
	}

	/**
	 * Each announcement first cancels queued speech, so it interrupts whatever is being read.
	 */
	private void handleUndoRedo(KeyEvent e) throws TTSException {
		if ((e.isControlDown()) && (e.getKeyCode() == KeyEvent.VK_Z)) {
			ttsEngine.cancelAll();
			ttsEngine.speak("undo applied");
		}
		else if ((e.isControlDown()) && (e.getKeyCode() == KeyEvent.VK_Y)) {
			ttsEngine.cancelAll();
			ttsEngine.speak("redo applied");
		}
	}

	private boolean speakTypedKey(KeyEvent e) throws TTSException {

		// Ctrl and Alt combinations are left to the clipboard, undo and bound actions, so no
		// character is spoken for them.
		if (e.isControlDown() || e.isAltDown()) {
			return false;
		}

		// Any key that carries a character is spoken in the form SpeechNavigator.getReadString
		// gives. Delete is checked only when the key has no defined character.
		if (e.getKeyChar() != KeyEvent.CHAR_UNDEFINED) {
			String keyString = SpeechNavigator
					.getReadString(e.getKeyChar());

			ttsEngine.cancelAll();
			ttsEngine.speak(keyString);

			return true;
		}
		else if (e.getKeyCode() == KeyEvent.VK_DELETE) {
			ttsEngine.cancelAll();
			ttsEngine.speak("delete");
			return true;
		} else {
			return false;
		}
	}

	/**
	 * Announces Ctrl+X, Ctrl+C and Ctrl+V. Cut and copy report based on whether a selection exists
	 * when the key is pressed. Every one of the three returns true, which ends the keyPressed
	 * chain.
	 */
	private boolean handleClipboardKey(KeyEvent e) throws TTSException {

		if ((e.isControlDown()) && (e.getKeyCode() == KeyEvent.VK_X)) {

			String clipboardText = null;
			if (textComponent.getSelectedText() == null) {
				clipboardText = "No text selected.";
			}
			else {
				clipboardText = "selection cut";
			}
			ttsEngine.cancelAll();
			ttsEngine.speak(clipboardText);
		}
		else if ((e.isControlDown()) && (e.getKeyCode() == KeyEvent.VK_C)) {

			String clipboardText = null;
			if (textComponent.getSelectedText() == null) {
				clipboardText = "No text selected.";
			}
			else {
				clipboardText = "selection copied";
			}
			ttsEngine.cancelAll();
			ttsEngine.speak(clipboardText);
		} else if ((e.isControlDown()) && (e.getKeyCode() == KeyEvent.VK_V)) {

			// For paste, the system clipboard's string content decides between "pasted" and the
			// no-text message.
			Clipboard clipboard = Toolkit.getDefaultToolkit()
					.getSystemClipboard();
			Transferable contents = clipboard.getContents(this);

			String str = null;
			try {
				str = (String) contents.getTransferData(DataFlavor.stringFlavor);
				if (str == null || str.length() <= 0) {
					ttsEngine.cancelAll();
					ttsEngine.speak("No text selected.");
				}
				else {
					ttsEngine.cancelAll();
					ttsEngine.speak("pasted");
				}
			} catch (UnsupportedFlavorException e1) {
				logger.debug("Exception ", e1);
			} catch (IOException e1) {
				logger.debug("Exception ", e1);
			}

		}
		else {
			return false;
		}

		return true;
	}

	/**
	 * The navigator reads a snapshot of the full text and starts at the current caret. This
	 * adapter is set as its listener, so speakingWord can follow its progress. The instance is
	 * reused until an edit or a reset key sets the field back to null.
	 */
	private SpeechNavigator getNavigator() throws TTSException {
		if (speechNavigator == null) {
			speechNavigator = new SpeechNavigator(textComponent.getText(),
					ttsEngine);
			speechNavigator.setListener(this);

			speechNavigator.setCurrentPosition(textComponent.getCaretPosition());
		}

		return speechNavigator;
	}

	/**
	 * Every document change, attribute changes included, drops the navigator so its offsets keep
	 * matching the component's text.
	 */
	public void changedUpdate(DocumentEvent e) {
		speechNavigator = null;
	}

	public void insertUpdate(DocumentEvent e) {
		speechNavigator = null;
	}

	public void removeUpdate(DocumentEvent e) {
		speechNavigator = null;
	}

	/**
	 * The remaining navigator events are ignored here.
	 */
	public void bookmarkEvent(String bookmarkName) {
	}

	public void cancelEvent() {
	}

	public void endOfSegmentEvent() {
	}

	public void endOfText() {
	}

	public void errorEvent(String errorMsg) {
	}

	/**
	 * Moves the caret, or only the selection end when extendSelection is set, to the start offset
	 * of each spoken word. Because the navigator is dropped on every edit, its offsets refer to
	 * the component's current text.
	 */
	public void speakingWord(String utterance, int accumChars,
			int accumWords, int startOffset, int endOffset) {
		if (extendSelection) {
			moveSelectionEnd(startOffset);
		} else {
			moveCaret(startOffset);
		}
	}
}
