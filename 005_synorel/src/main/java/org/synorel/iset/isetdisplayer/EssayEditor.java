package org.synorel.iset.isetdisplayer;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.FontMetrics;
import java.awt.Insets;
import java.awt.Point;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ComponentAdapter;
import java.awt.event.ComponentEvent;
import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;
import java.awt.event.InputEvent;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.awt.im.InputContext;
import java.awt.im.InputSubset;
import java.io.IOException;
import java.util.Hashtable;
import java.util.Locale;
import java.util.Vector;

import javax.swing.AbstractAction;
import javax.swing.Action;
import javax.swing.JComboBox;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;
import javax.swing.KeyStroke;
import javax.swing.border.Border;
import javax.swing.event.CaretEvent;
import javax.swing.event.CaretListener;
import javax.swing.text.AttributeSet;
import javax.swing.text.BadLocationException;
import javax.swing.text.DefaultEditorKit;
import javax.swing.text.Document;
import javax.swing.text.JTextComponent;
import javax.swing.text.PlainDocument;

import org.synorel.ibt.plugin.client.UtilityServices;
import org.synorel.iset.common.ISETItemState;
import org.synorel.iset.common.IsetUtil;
import org.synorel.iset.instructionset.DisplayConstants;
import org.synorel.iset.instructionset.EssayButtonData;
import org.synorel.iset.instructionset.InstructionBoxBase;
import org.synorel.isetviewer.voice.EssayVoiceAdapter;
import org.synorel.util.gui.IMEJTextArea;
import org.synorel.util.os.Platform;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Performs the view for an essay response area.
 */
public final class EssayEditor extends JPanel implements DisplayConstants {
	/**
	 * The textField to enter text into.
	 */
	private IMEJTextArea textPane; 

	/**
	 * Document object used to write text into the text pane.
	 */
	private Document document;

	/**
	 * Stores the action objects associated with a text pane.
	 */
	private Hashtable<Object, Action> actions;

	/**
	 * ScrollPane is used to scroll the textField within the larger boundaries.
	 */
	private JScrollPane scrollPane;

	/**
	 * Toolbar shown above the text area.
	 */
	private EssayToolBar toolBar;
	
	/* for Undo facility */
	private final EssayUndoManager undoManager = new EssayUndoManager();
	private Locale prevInputLocale;

	/*
	 * Specifies the index of the selected input language character subset: 0 = Hiragana mode, 1 = Katakana mode, 2 =
	 * Full-Width Latin Characters mode for Japanese
	 *   0 = Pinyin, 1 = Bopomofo
	 */
	private static short writingStyleIndex = 0 ;

	private int inputLanguageType;

	private static final Logger logger = LoggerFactory.getLogger(EssayEditor.class);

	static final String[] JAPANESE_WRITING_STYLES = { "Hiragana",
			"F-W Katakana", "Direct Input" };

	/**
	 * Initialize the style box with the writing styles.
	 * 
	 * @return combo box
	 */
	public static JComboBox getStyleComboJapanese() {
		return new JComboBox(JAPANESE_WRITING_STYLES);
	}

	private final JComboBox styleboxJapanese = getStyleComboJapanese();

	static final String[] CHINESE_WRITING_STYLES = { "Pinyin", "Bopomofo" };

	/**
	 * Initialize the style box with the writing styles.
	 * 
	 * @return combo box
	 */
	public static JComboBox getStyleComboChinese() {
		return new JComboBox(CHINESE_WRITING_STYLES);
	}

	private final JComboBox styleboxChinese = getStyleComboChinese();

	private final EssayRespAreaDraw essayRespAreaDraw;

	private final Action cutAction = new EssayBlockAction(
			DefaultEditorKit.cutAction, true, true);

	private final Action pasteAction = new EssayBlockAction(
			DefaultEditorKit.pasteAction, true, true);

	private final Action unDoAction = new AbstractAction() {
		public void actionPerformed(ActionEvent e) {
			undoManager.undo();
			((EssayRespHandler) essayRespAreaDraw.getRespHandler()).blockOperation();
		}
	};

	private final Action reDoAction = new AbstractAction() {
		public void actionPerformed(ActionEvent e) {
			undoManager.redo();
			((EssayRespHandler) essayRespAreaDraw.getRespHandler()).blockOperation();
		}
	};

	/**
	 * Builds the essay response area draw editor.
	 * 
	 * @param essayRespAreaDraw
	 *            the essay response area.
	 * @throws DisplayException
	 */
	public EssayEditor(EssayRespAreaDraw essayRespAreaDraw) throws DisplayException {
		this.essayRespAreaDraw = essayRespAreaDraw;
		setLayout(new BorderLayout());
		initComponents();
		createButtonToolBar(essayRespAreaDraw.getEssayData().getButtons());
		// The input language type is read after the toolbar is built.
		inputLanguageType = essayRespAreaDraw.getEssayData()
				.getInputLanguageType();
	}

	/**
	 * get the root draw area.
	 * 
	 * @return the root draw area.
	 */
	public RootItemDrawArea getRootDrawArea() {
		return essayRespAreaDraw.getRootDrawArea();
	}

	/**
	 * Moves the IME reading window next to the caret.
	 */
	public void updateReadingWindow() {
		JTextArea text = getTextPane();
		Point canvasPoint = new Point(0, 0);
		Point windowPoint = text.getLocationOnScreen();
		FontMetrics fm = text.getFontMetrics(text.getFont());

		if (text.getCaret().getMagicCaretPosition() != null) {
			canvasPoint.x = text.getCaret().getMagicCaretPosition().x;
			canvasPoint.y = text.getCaret().getMagicCaretPosition().y;
		}

		// Converts the caret's position inside the text area to screen coordinates and offsets it
		// by half the widest glyph horizontally and one line height plus 8 pixels vertically, so
		// the reading window sits just below the current line. Without a magic caret position the
		// window goes just below the text area's top-left corner.
		canvasPoint.x = windowPoint.x + canvasPoint.x + fm.getMaxAdvance()/2;
		canvasPoint.y = windowPoint.y + canvasPoint.y + fm.getHeight() + 8;
		getRootDrawArea().getTokenResolver().setWindowPosition(canvasPoint.x, canvasPoint.y);
	}

	/**
	 * Set the input method as per the locale of the item
	 * 
	 */
	public void setInputMethod() {
		logger.info("Setting the input method..");
		hideIME();

		if (isChineseInput()) {
			if (getInputContext() != null)
				prevInputLocale = getInputContext().getLocale();
			// In pinyin-only mode no style combo box is shown; the focus listener picks the input
			// method from the item data instead.
			if (getRootDrawArea().getTokenResolver().isPinyinInputOnly()) {
				logger.info("This is PRX Mandarin, do not construct the combo box!!");
				getTextPane().addFocusListener(new ChineseFocusListener());
				getTextPane().addKeyListener(new MagicCaretKeyListener());
				getTextPane().addCaretListener(new CaretPositionListener());
				return;
			}
			// add the combo box
			getToolBar().addExternalComboBox(styleboxChinese, JUSTIFICATION_RIGHT);

			// writingStyleIndex is static and shared with the Japanese combo, which can set it to
			// 2. The Chinese combo has only two entries, so larger values are reset to 0 before
			// selecting.
			if(writingStyleIndex > 1){
				writingStyleIndex = 0;
			}

			// fill in the current item style
			styleboxChinese.setSelectedIndex(writingStyleIndex);

			styleboxChinese.addActionListener(new ActionListener() {
				public void actionPerformed(ActionEvent e) {
					// Returns focus to the text pane after a style change, so the focus listener
					// runs again and applies the newly chosen input method.
					if (e.getActionCommand().equalsIgnoreCase("comboBoxChanged")) {
						getTextPane().requestFocusInWindow();
					}
				}
			});

			getTextPane().addFocusListener(new ChineseFocusListener());
			getTextPane().addKeyListener(new MagicCaretKeyListener());
			getTextPane().addCaretListener(new CaretPositionListener());
			return;
		}

		if (isJapaneseInput()) {
			if (getInputContext() != null)
				prevInputLocale = getInputContext().getLocale();
			// add the combo box
			getToolBar().addExternalComboBox(styleboxJapanese,
					JUSTIFICATION_RIGHT);
			// fill in the current item style

			styleboxJapanese.setSelectedIndex(writingStyleIndex);

			// return the focus to the text pane when the writing style changes
			styleboxJapanese.addActionListener(new ActionListener() {
				public void actionPerformed(ActionEvent e) {
					if (e.getActionCommand().equalsIgnoreCase("comboBoxChanged")) {
						getTextPane().requestFocusInWindow();
					}
				}
			});

			// Hidden again after the combo box is set up, because a selection change may have made
			// the IME window visible.
			hideIME();
			getTextPane().addFocusListener(new JapaneseFocusListener());
		} else if (isSpanishInput() || isFrenchInput() || isGermanInput()) {
			if (getInputContext() != null)
				prevInputLocale = getInputContext().getLocale();
			getRootDrawArea().getTokenResolver().createLanguageToolbar(textPane);
		}
	}

	/**
	 * Restores the input locale that was active before the input method was set.
	 */
	public void restoreInputLocale() {
		logger.info("Restore Input Locale " + prevInputLocale);
		// Does nothing unless setInputMethod recorded a previous locale, which happens only for
		// Chinese, Japanese, Spanish, French or German input with a non-null input context.
		if (prevInputLocale != null) {
			selectInputLocale(prevInputLocale);
			if (isJapaneseInput()) {
				styleboxJapanese.setSelectedIndex(writingStyleIndex);
			}
			if (isChineseInput()
					&& !getRootDrawArea().getTokenResolver().isPinyinInputOnly()) {
				// Same clamp as in setInputMethod, since a Japanese item may have left the shared
				// static index at 2.
				if(writingStyleIndex > 1){
					writingStyleIndex = 0;
				}
				styleboxChinese.setSelectedIndex(writingStyleIndex);
			}
			getRootDrawArea().getTokenResolver().setIMEVisible(false);
		}
	}

	/**
	 * Select input locale.
	 * 
	 * @param locale
	 *            selected.
	 */
	private void selectInputLocale(Locale locale) {
		InputContext ic = getRootDrawArea().getInputContext();
		if (ic != null) {
			logger.info("Input Locale " + locale);
			ic.selectInputMethod(locale);
		}
	}

	/**
	 * get the current IME state.
	 * 
	 * @return state
	 */
	public Boolean getCurIME() {
		logger.info("Retrieving the current IME state");
		Boolean state = null;
		/* restore the IME state */
		byte[] serializedState = getRootDrawArea().getTokenResolver()
				.getApplicationState();
		// A null saved state means none was stored, and this returns null just like a state that
		// lacks the "Current IME" entry.
		if (serializedState == null) {
			logger.info("IME state saved was NONE");
			return state;
		}
		try {
			// restore application model object
			ISETItemState itemState = (ISETItemState) IsetUtil.unSerializeObject(serializedState);
			// The saved value must be a Boolean; any other type causes a ClassCastException here.
			if (itemState.getState("Current IME") != null) {
				state = (Boolean) itemState.getState("Current IME");
				logger.info("IME state saved was " + state);
				return state;
			}
		} catch (IOException e1) {
			getRootDrawArea().fatalError("Error while reading language ", e1);
		} catch (ClassNotFoundException e1) {
			getRootDrawArea().fatalError("Error while reading language ", e1);
		}

		logger.info("IME state saved was NONE");
		return null;
	}

	private void showIME() {
		/* makes IME visible */
		getRootDrawArea().getTokenResolver().setIMEVisible(true);
	}

	private void hideIME() {
		/* hides the IME */
		getRootDrawArea().getTokenResolver().setIMEVisible(false);
	}

	private Locale getCurrentInputLocale() {
		/* The input locale of the item */
		return getRootDrawArea().getTokenResolver().getInputLocale();
	}

	/**
	 * Returns the language type.
	 * 
	 * @return boolean
	 */
	private boolean isChineseInput() {
		Locale chinese = getCurrentInputLocale();
		// Matches only the bare language locale; a locale such as SIMPLIFIED_CHINESE is not equal
		// and counts as not Chinese.
		return chinese != null && chinese.equals(Locale.CHINESE);
	}

	/**
	 * Returns the language type.
	 * 
	 * @return boolean
	 */
	private boolean isJapaneseInput() {
		Locale jap = getCurrentInputLocale();
		return jap != null && jap.equals(Locale.JAPANESE);
	}

	private boolean isSpanishInput() {
		Locale spanish = getCurrentInputLocale();
		// Compares the language code to the full word, so it matches only when the locale was
		// built with "spanish" as its language.
		return spanish != null && spanish.getLanguage().equalsIgnoreCase("SPANISH");
	}

	private boolean isFrenchInput() {
		Locale french = getCurrentInputLocale();
		return french != null && french.getLanguage().equalsIgnoreCase("FRENCH");
	}

	private boolean isGermanInput() {
		Locale german = getCurrentInputLocale();
		return german != null && german.getLanguage().equalsIgnoreCase("GERMAN");
	}

	/**
	 * Get the Essay Tool Bar.
	 * 
	 * @return toolbar
	 */
	public EssayToolBar getToolBar() {
		return toolBar;
	}

	private void initComponents() { // Initializes the text pane and its scroll pane.
		// Caps the essay at 32000 characters; every insert that would pass the cap is refused
		// whole by LimitedStyledDocument.insertString.
		document = new LimitedStyledDocument(32000);
		textPane = new IMEJTextArea(document);
		configureTextPane();
		initScrollPane();
		initVoiceSupport();
		undoManager.setStatusListener(new UndoStatusListener());
		document.addUndoableEditListener(undoManager);
		add(scrollPane, BorderLayout.CENTER);
	}

	/**
	 * Perform voice configuration if required by the view properties.
	 */
	private void initVoiceSupport() {
		// The Ctrl+X, V, Z and Y bindings are added only when voicing is needed. They make those
		// keys run the same wrapped actions the toolbar uses.
		UtilityServices utilityServices = getRootDrawArea().getUtilityServices();
		if (utilityServices.getViewProperty().isVoicingRequired()) {
			new EssayVoiceAdapter(textPane, utilityServices.getTTSEngine());
			textPane.registerKeyboardAction(cutAction, "CutAction",
					KeyStroke.getKeyStroke(KeyEvent.VK_X, InputEvent.CTRL_MASK),
					WHEN_FOCUSED);
			textPane.registerKeyboardAction(pasteAction, "PasteAction",
					KeyStroke.getKeyStroke(KeyEvent.VK_V, InputEvent.CTRL_MASK),
					WHEN_FOCUSED);
			textPane.registerKeyboardAction(unDoAction, "UndoAction",
					KeyStroke.getKeyStroke(KeyEvent.VK_Z, InputEvent.CTRL_MASK),
					WHEN_FOCUSED);
			textPane.registerKeyboardAction(reDoAction, "RedoAction",
					KeyStroke.getKeyStroke(KeyEvent.VK_Y, InputEvent.CTRL_MASK),
					WHEN_FOCUSED);
		}
	}

	private class JapaneseFocusListener implements FocusListener {
		public void focusGained(FocusEvent e) {
			InputContext ic = getTextPane().getInputContext();
			Character.Subset[] subs = new Character.Subset[1];
			// The combo always has a selection, so curItem is not null; the strings must match
			// JAPANESE_WRITING_STYLES exactly, ignoring case.
			String curItem = (String) styleboxJapanese.getSelectedItem();
			if (curItem.equalsIgnoreCase("Hiragana")) {
				logger.info("Select Japanese IME - Hiragana mode");
				subs[0] = (Character.UnicodeBlock.HIRAGANA);

				/* Select a client locale's input method. */
				ic.selectInputMethod(java.util.Locale.JAPANESE);

				/* Set supported subsets for JapaneseInput */
				ic.setCharacterSubsets(subs);
				getRootDrawArea().getTokenResolver().setWindowPosition(0, 0);

				// Preferred input style hiragana
				writingStyleIndex = 0;

				return;
			} else if (curItem.equalsIgnoreCase("F-W Katakana")) {
				logger.info("Select Japanese IME - Katakana mode");
				subs[0] = (java.lang.Character.UnicodeBlock.KATAKANA);

				/* Select a client locale's input method. */
				ic.selectInputMethod(java.util.Locale.JAPANESE);

				/* Set supported subsets for JapaneseInput */
				ic.setCharacterSubsets(subs);
				getRootDrawArea().getTokenResolver().setWindowPosition(0, 0);

				// Preferred input style full-width katakana
				writingStyleIndex = 1;

				return;
			}
			if (curItem.equalsIgnoreCase("Direct Input")) {
				logger.info("Select Japanese IME - Direct Input");
				subs[0] = InputSubset.FULLWIDTH_LATIN;

				/* Select a client locale's input method. */
				ic.selectInputMethod(java.util.Locale.JAPANESE);

				/* Set supported subsets for JapaneseInput */
				ic.setCharacterSubsets(subs);
				getRootDrawArea().getTokenResolver().setWindowPosition(0, 0);

				// Preferred input direct input
				writingStyleIndex = 2;

			}
		}

		public void focusLost(FocusEvent e) {
		}
	}

	private class ChineseFocusListener implements FocusListener {
		private String inputStyleName;

		public void focusGained(FocusEvent e) {
			InputContext ic = getTextPane().getInputContext();
			Character.Subset[] subs = new Character.Subset[1];

			logger.info("Chinese Focus gained.."
					+ "text pane input context: " + ic.getLocale());

			if (getRootDrawArea().getTokenResolver().isPinyinInputOnly()) {
				// English input takes precedence over the display language. If none of the three
				// checks matches, the input method is left as it is.
				if (essayRespAreaDraw.getEssayData().getInputLanguageType() == ENGLISH_LANG) {
					logger.info("Item has English Input IME");
					subs[0] = InputSubset.LATIN;

					/* Select a client locale's input method. */
					ic.selectInputMethod(java.util.Locale.ENGLISH);

					/* Set supported subsets for English Input */
					ic.setCharacterSubsets(subs);

					updateReadingWindow();

					inputStyleName = "english";
					logger.info("Input method is set to English");
				} else if (getRootDrawArea().getTokenResolver().getDisplayChineseLanguage() == CHINESE_SIMPLIFIED) {
					logger.info("Item has Chinese Simplified Input IME");
					subs[0] = (InputSubset.SIMPLIFIED_HANZI);

					/* Select a client locale's input method. */
					ic.selectInputMethod(java.util.Locale.SIMPLIFIED_CHINESE);

					/* Set supported subsets for Chinese Input */
					ic.setCharacterSubsets(subs);

					updateReadingWindow();

					inputStyleName = "Pinyin";
					logger.info("Input method is set to PINYIN- Chinese simplified");
				} else if (getRootDrawArea().getTokenResolver().getDisplayChineseLanguage() == CHINESE_TRADITIONAL) {
					logger.info("Item has Chinese Traditional Input IME");
					// Traditional display still uses simplified hanzi and the simplified Chinese
					// locale, the same as the branch above.
					subs[0] = (InputSubset.SIMPLIFIED_HANZI);

					/* Select a client locale's input method. */
					ic.selectInputMethod(java.util.Locale.SIMPLIFIED_CHINESE);

					/* Set supported subsets for Chinese Input */
					ic.setCharacterSubsets(subs);

					updateReadingWindow();

					inputStyleName = "Pinyin";
					logger.info("Input method is set to PINYIN- Chinese traditional");
				}
				return;
			}

			String curItem = (String) styleboxChinese.getSelectedItem();

			if (curItem.equalsIgnoreCase("Pinyin")) {
				writingStyleIndex = 0;

				logger.info("Selected Pinyin IME");
				subs[0] = (InputSubset.SIMPLIFIED_HANZI);

				/* Select a client locale's input method. */
				ic.selectInputMethod(java.util.Locale.SIMPLIFIED_CHINESE);

				/* Set supported subsets for Pinyin Input */
				ic.setCharacterSubsets(subs);

				updateReadingWindow();

				inputStyleName = "Pinyin";
				return;
			} else if (curItem.equalsIgnoreCase("Bopomofo")) {
				logger.info("Selected Bopomofo IME");

				// Preferred input style holds Bopomofo
				writingStyleIndex = 1;

				subs[0] = (InputSubset.TRADITIONAL_HANZI);
				/* Select a client locale's input method. */
				ic.selectInputMethod(java.util.Locale.TRADITIONAL_CHINESE);
				/* Set supported subsets for Bopomofo Input */
				ic.setCharacterSubsets(subs);

				// On Windows 2000 or older, show the IME once before hiding it again.
				if (Platform.isWin2KOrOlder()) {
					showIME();
				}

				hideIME();

				updateReadingWindow();

				inputStyleName = "Bopomofo";

				return;
			}
		}

		public void focusLost(FocusEvent e) {
		}

	}

	/*
	 * This KeyListener is used to update the characters reading window when we move up/down with the
	 * arrow keys
	 */
	private class MagicCaretKeyListener extends KeyAdapter {
		public void keyReleased(KeyEvent event) {
			JTextArea text = (JTextArea) event.getSource();
			FontMetrics fm = text.getFontMetrics(text.getFont());

			if (event.getKeyCode() == KeyEvent.VK_UP) {
				// The magic caret position is changed in place rather than recomputed. If it is
				// null when an up or down key is released, this throws a NullPointerException.
				text.getCaret().getMagicCaretPosition().y -= fm.getHeight();
			}

			if (event.getKeyCode() == KeyEvent.VK_DOWN) {
				text.getCaret().getMagicCaretPosition().y += fm.getHeight();
			}
		}
	}

	/*
	 * This CaretListener is used to update the characters reading window when we move around with the mouse
	 */
	private class CaretPositionListener implements CaretListener {
		public void caretUpdate(CaretEvent event) {
			// Only repositions when a magic caret position exists; updateReadingWindow itself
			// falls back to the text area's origin.
			if ((event.getSource() instanceof JTextArea) && ((JTextArea) event.getSource()).getCaret().getMagicCaretPosition() != null)
				updateReadingWindow();
		}
	}

	/**
	 * Initializes the scroll pane.
	 * 
	 */
	private void initScrollPane() {
		scrollPane = new JScrollPane(textPane, JScrollPane.VERTICAL_SCROLLBAR_ALWAYS, JScrollPane.HORIZONTAL_SCROLLBAR_NEVER);
		textPane.addComponentListener(new ComponentAdapter() {
			public void componentResized(ComponentEvent e) {
				// ensure that scroll bar is enabled when the textpane component grows beyond scroll pane boundaries
				textPane.requestFocus();
				// The vertical scrollbar is enabled only while the text is taller than the
				// viewport; it always stays visible because of VERTICAL_SCROLLBAR_ALWAYS.
				if (textPane.getSize().height > scrollPane.getSize().height) {
					scrollPane.getVerticalScrollBar().setEnabled(true);
				} else {
					scrollPane.getVerticalScrollBar().setEnabled(false);
				}
			}
		});

		scrollPane.setBorder(null);
		// Starts out disabled; the resize listener enables it once the text grows past the
		// viewport.
		scrollPane.getVerticalScrollBar().setEnabled(false);
		scrollPane.setBorder(constructBorder(essayRespAreaDraw.getEssayData()));
	}

	/**
	 * configure the text pane.
	 */
	private void configureTextPane() {
		buildActionTable(textPane);
		textPane.setWrapStyleWord(true);
		textPane.setLineWrap(true);
		textPane.setTabSize(4);
		textPane.setCaretPosition(0);
		// Replacing these ActionMap entries routes keyboard cut, paste and delete through
		// EssayBlockAction so undo grouping applies to them too. Delete keys pass isBlockOperation
		// false, so they do not call blockOperation.
		textPane.getActionMap().put(DefaultEditorKit.cutAction, cutAction);
		textPane.getActionMap().put(DefaultEditorKit.pasteAction, pasteAction);
		textPane.getActionMap().put(DefaultEditorKit.deleteNextCharAction,
				new EssayBlockAction(DefaultEditorKit.deleteNextCharAction, false, true));
		textPane.getActionMap().put(DefaultEditorKit.deletePrevCharAction,
				new EssayBlockAction(DefaultEditorKit.deletePrevCharAction, false, true));

		textPane.setBackground(essayRespAreaDraw.getEssayData().getBackColor());
		textPane.setForeground(essayRespAreaDraw.getEssayData().getForeColor());
		// get the color of the selected text
		Color color = essayRespAreaDraw.getEssayData().getForeColor();
		// Inverts each RGB channel and keeps alpha so selected text stays readable against a
		// selection painted in the foreground color; a foreground of (0, 0, 128) gives selected
		// text (255, 255, 127).
		Color selectedTextColor = new Color(255 - color.getRed(),255 - color.getGreen(), 255 - color.getBlue(), color.getAlpha());
		textPane.setSelectedTextColor(selectedTextColor);
		// set the color of the selection to the forecolor
		textPane.setSelectionColor(essayRespAreaDraw.getEssayData().getForeColor());
		textPane.setFont(essayRespAreaDraw.getEssayData().getFont());
		textPane.setMargin(new Insets(essayRespAreaDraw.getUnitPointHeight(),essayRespAreaDraw.getUnitWidth(), essayRespAreaDraw.getUnitPointHeight(), essayRespAreaDraw.getUnitWidth()));
	}

	private class UndoStatusListener implements EssayUndoManager.UndoManagerStatusListener {

		public void redoAvailable(boolean isAvailable) {
			toolBar.setEnableRedo(isAvailable);
			reDoAction.setEnabled(isAvailable);
		}

		public void undoAvailable(boolean isAvailable) {
			toolBar.setEnableUndo(isAvailable);
			unDoAction.setEnabled(isAvailable);
		}
	}

	/**
	 * Get the text pane.
	 * 
	 * @return the text pane.
	 */
	JTextArea getTextPane() {
		return textPane;
	}

	Document getEssayDocument() {
		return document;
	}

	/**
	 * Set the text data.
	 * 
	 * @param data
	 *            the essay text.
	 */
	public void setTextData(String data) {
		// A null or empty string leaves the document and the undo history untouched.
		if (data == null || "".equals(data)) {
			return;
		}
		try {
			// The listener is removed before loading so the initial text does not become an
			// undoable edit; undo cannot erase the restored essay. It is re-added only on success,
			// so a BadLocationException leaves undo recording switched off.
			document.removeUndoableEditListener(undoManager);
			undoManager.discardAllEdits();
			// Inserts at offset 0 without clearing the document, so calling this twice prepends
			// the second text to the first. Text longer than 32000 characters is dropped entirely
			// by the document's limit.
			document.insertString(0, data, null);
			document.addUndoableEditListener(undoManager);
		} catch (BadLocationException ex) {
			essayRespAreaDraw.getRootDrawArea().fatalError(
					"Error while setting essay response ", ex);
		}
	}

	/**
	 * Create the button toolbar.
	 * 
	 * @param data
	 *            the button data.
	 * @throws DisplayException
	 *             DisplayException.
	 */
	protected void createButtonToolBar(Vector data) throws DisplayException { // Create a toolbar and add it to north.
		toolBar = new EssayToolBar(textPane);
		toolBar.setBackground(Color.lightGray);
		toolBar.setToolBarData(essayRespAreaDraw.getEssayData()
				.getToolBarData());
		toolBar.setCountLabelData(essayRespAreaDraw.getEssayData()
				.getCountLabelData());

		toolBar.setWordCountLabelData(essayRespAreaDraw.getEssayData()
				.getWordCountLabelData());
		// Word counts are switched off for Chinese and Japanese input. The input locale is read
		// here during construction, so the token resolver must already be available.
		if (isChineseInput() || isJapaneseInput()) {
			toolBar.setWordCount(false);
		}
		
		// Each element must be an EssayButtonData; any other type causes a ClassCastException.
		for (int i = 0; i < data.size(); i++) {
			EssayButtonData essayButtonData = (EssayButtonData) data
					.elementAt(i);
			toolBar.addEssayComponent(essayButtonData);
		}
		// disable the redo and undo buttons by default
		toolBar.setEnableRedo(false);
		toolBar.setEnableUndo(false);
		toolBar.setEssayToolBarListener(new ToolBarActionListener());
		add(toolBar, BorderLayout.NORTH);
	}

	private class ToolBarActionListener implements
			EssayToolBar.EssayToolBarListener {

		public void cutAction(ActionEvent actionEvent) {
			cutAction.actionPerformed(actionEvent);
		}

		public void pasteAction(ActionEvent actionEvent) {
			pasteAction.actionPerformed(actionEvent);
		}

		public void redoAction(ActionEvent actionEvent) {
			reDoAction.actionPerformed(actionEvent);
		}

		public void undoAction(ActionEvent actionEvent) {
			unDoAction.actionPerformed(actionEvent);
		}

	}

	/**
	 * Captures the text pane's original actions by their NAME before configureTextPane replaces
	 * the cut, paste and delete entries in the ActionMap. EssayBlockAction delegates to these
	 * originals, so this must run first or the wrappers would find nothing to call.
	 */
	private void buildActionTable(JTextComponent jTextComp) {
		actions = new Hashtable<Object, Action>();
		Action[] actionsArray = jTextComp.getActions();
		for (Action anActionsArray : actionsArray) {
			Action a = anActionsArray;
			actions.put(a.getValue(Action.NAME), a);
		}
	}

	/**
	 * Find the action matching the argument name.
	 * 
	 * @param name
	 *            name of the action.
	 */
	private Action findAction(String name) {
		return actions.get(name);
	}

	/**
	 * get the border for the text area.
	 * 
	 * @param instructionBoxBase
	 *            the item data describing the border.
	 * @return the created border.
	 */
	Border constructBorder(InstructionBoxBase instructionBoxBase) {
		Border border = BorderFactory.buildBorder(instructionBoxBase,
				essayRespAreaDraw.getUnitWidth());
		// A null border means the item has no border, and the draw area's border flag is then left
		// unchanged.
		if (border != null) {
			essayRespAreaDraw.setHasBorder(true);
		}
		return border;
	}


	private final class EssayBlockAction extends AbstractAction {
		private final String actionName;
		private final boolean isBlockOperation;
		private final boolean isUndoOperation;

		EssayBlockAction(String actionName, boolean isBlockOperation,
				boolean isUndoOperation) {
			this.actionName = actionName;
			this.isBlockOperation = isBlockOperation;
			this.isUndoOperation = isUndoOperation;
		}

		/**
		 * The undo edit is opened before the underlying action runs so the whole cut, paste or
		 * delete is grouped as one step. blockOperation runs after the action, so it sees the
		 * changed text.
		 */
		public void actionPerformed(ActionEvent e) {
			if (isUndoOperation) {
				undoManager.createEdit();
			}
			// The name must match a key stored by buildActionTable from the text pane's own
			// actions; if it does not, findAction returns null and the next line throws.
			Action action = findAction(actionName);
			action.actionPerformed(e);
			if (isBlockOperation) {
				((EssayRespHandler) essayRespAreaDraw.getRespHandler()).blockOperation();
			}
		}
	}

	/**
	 * Sets the visibility of this text area.
	 * 
	 * @param visibleFlag
	 */
	public void setVisible(boolean visibleFlag) {
		super.setVisible(visibleFlag);
	}

	public JScrollPane getScrollPane() {
		return scrollPane;
	}

	final class LimitedStyledDocument extends PlainDocument {

		private final int maxCharacters;

		public LimitedStyledDocument(int max) {
			super();
			maxCharacters = max;
		}

		/**
		 * Accepts the whole insert or none of it: when the new length would exceed maxCharacters,
		 * nothing is inserted, so pasting 100 characters into a document holding 31950 of 32000
		 * beeps and adds no text at all. This applies to typed keys, paste and setTextData alike,
		 * and str must not be null.
		 */
		public void insertString(int loc, String str, AttributeSet attribute_set) throws BadLocationException {
			if (getLength() + str.length() <= maxCharacters)
				super.insertString(loc, str, attribute_set);
			else
				Toolkit.getDefaultToolkit().beep();
		}
	}
}
