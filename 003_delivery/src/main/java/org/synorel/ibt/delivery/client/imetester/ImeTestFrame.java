/*
 * Builds a Swing test window with one text area for checking input in Chinese, Japanese, Spanish,
 * French and German modes, using either a platform IME or a language toolbar. The constructor
 * sizes and decorates the frame from the full-screen flag and display mode, and builds the
 * components through lazy getters in initLayout. It then refills the input-method combo box for
 * the language and applies a first input method. After that, each combo selection moves focus to
 * the text area, whose focus listener applies the selected method through applyInputMethod. Caret
 * listeners move a native reading window under the caret, auto-validation types a key with Robot
 * and compares the result, and cleanUpAndExit or dispose undo native desktop changes when full
 * screen.
 */
package org.synorel.ibt.delivery.client.imetester;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Point;
import java.awt.Robot;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.FocusAdapter;
import java.awt.event.FocusEvent;
import java.awt.event.KeyEvent;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.awt.im.InputContext;
import java.awt.im.InputSubset;
import java.lang.reflect.InvocationTargetException;
import java.util.Locale;

import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JTextArea;
import javax.swing.JTextField;
import javax.swing.JTextPane;
import javax.swing.border.LineBorder;
import javax.swing.event.CaretEvent;
import javax.swing.event.CaretListener;

import org.synorel.ibt.delivery.client.view.toolbar.LanguageToolbar;
import org.synorel.ibt.delivery.client.wnative.Native;
import org.synorel.ibt.delivery.client.wnative.NativeUtils;
import org.synorel.ibt.delivery.common.font.FontLoader;
import org.synorel.ibt.plugin.client.InputTextLocale;
import org.synorel.ibt.plugin.client.LocaleViewException;
import org.synorel.ibt.plugin.client.ViewException;
import org.synorel.util.gui.GUIUtil;
import org.synorel.util.gui.IMEJTextArea;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class ImeTestFrame {

	private static final Logger LOG = LoggerFactory
			.getLogger(ImeTestFrame.class);

	/**
	 * Shared by the tutorial title panel background and the colours passed to LanguageToolbar.
	 */
	private static final Color NAVY = new Color(0x0, 0x0, 0x80);
	private static final Color WHITE = Color.WHITE;

	private static final Font TITLE_FONT = FontLoader.getFont(
			FontLoader.ARIAL, Font.PLAIN, 15);

	/**
	 * Chooses the window chrome and controls: DEV shows the message panel and every control, while
	 * each demo mode drops the frame decoration and adds a draggable navy title bar instead.
	 */
	public enum DISPLAY_MODE {
		DEV("Normal"),
		SPANISH_TOOLBAR_DEMO("SpanishToolbarDemo", true),
		FRENCH_TOOLBAR_DEMO("FrenchToolbarDemo", true),
		GERMAN_TOOLBAR_DEMO("GermanToolbarDemo", true),
		CHINESE_PINYIN_DEMO("ChinesePinyinDemo", true),
		;

		final String name;
		/**
		 * Stays false for DEV, which uses the one-argument constructor, so only the four demo
		 * modes count as toolbar demos.
		 */
		boolean langToolbarDemo;
		DISPLAY_MODE(String name) {
			this.name = name;
		}
		DISPLAY_MODE(String name, boolean isLangToolbarDemo) {
			this(name);
			this.langToolbarDemo = isLangToolbarDemo;
		}
		public String toString() {
			return name;
		}
		public boolean isLangToolbarDemo() {
			return langToolbarDemo;
		}
	}

	/**
	 * Items of the input-method combo box; toString supplies the label the box displays.
	 */
	public enum INPUT_METHOD {
		PINYIN("Pinyin"),
		BOPOMOFO("Bopomofo"),

		HIRGANA("Hirgana"),
		KATAKANA("Katakana"),
		DIRECT_INPUT("Direct Input"),

		SPANISH_INPUT("Spanish IME"), // Kmap with Spanish locale
		SPANISH_TOOLBAR("Spanish Toolbar"),

        FRENCH_TOOLBAR("French Toolbar"),

        GERMAN_TOOLBAR("German Toolbar"), ;

		final String name;
		INPUT_METHOD(String name) {
			this.name = name;
		}
		public String toString() {
			return name;
		}
	}


	/**
	 * Each language lists the input methods loaded into the combo box and, for the three toolbar
	 * languages only, the locale handed to LanguageToolbar.
	 */
	public enum LANG {
		CHINESE("Chinese", new INPUT_METHOD[] { INPUT_METHOD.PINYIN, INPUT_METHOD.BOPOMOFO }, null),
		JAPANESE("Japanese", new INPUT_METHOD[] { INPUT_METHOD.HIRGANA, INPUT_METHOD.KATAKANA, INPUT_METHOD.DIRECT_INPUT }, null),
		SPANISH_IME("Spanish (KMap IME)", new INPUT_METHOD[] { INPUT_METHOD.SPANISH_INPUT }, null), // KMap with Spanish locale

		SPANISH_TOOLBAR("Spanish", new INPUT_METHOD[] { INPUT_METHOD.SPANISH_TOOLBAR }, InputTextLocale.SPANISH), // Alternate Character Toolbar
        FRENCH_TOOLBAR("French", new INPUT_METHOD[] { INPUT_METHOD.FRENCH_TOOLBAR }, InputTextLocale.FRENCH), // Alternate Character Toolbar
        GERMAN_TOOLBAR("German", new INPUT_METHOD[] { INPUT_METHOD.GERMAN_TOOLBAR }, InputTextLocale.GERMAN), // Alternate Character Toolbar
		;

		final String name;
		final INPUT_METHOD[] inputMethods;
		/**
		 * Null for CHINESE, JAPANESE and SPANISH_IME, which never build a toolbar.
		 */
		final InputTextLocale inputTextLocale;

		/**
		 * Matches the display name ignoring case, so "spanish" gives SPANISH_TOOLBAR, while
		 * SPANISH_IME needs "Spanish (KMap IME)"; an unknown name or null throws
		 * IllegalArgumentException.
		 */
		public static LANG fromName(String name) {
			for (LANG lang : LANG.values()) {
				if (lang.name.equalsIgnoreCase(name)) {
					return lang;
				}
			}
			throw new IllegalArgumentException("Invalid language name: "+name);
		}
		LANG(String name, INPUT_METHOD[] inputMethods, InputTextLocale inputTextLocale) {
			this.name = name;
			this.inputMethods = inputMethods;
			this.inputTextLocale = inputTextLocale;
		}
		public INPUT_METHOD[] getInputMethods() {
			return inputMethods;
		}
		public String toString() {
			return name;
		}
        public InputTextLocale getInputTextLocale() {
            return inputTextLocale;
        }
	}


	/**
	 * Used both as the frame size and as the screen resolution requested when the keyboard hook is
	 * on.
	 */
	public static final Dimension FULL_SCREEN_WINDOW_SIZE = new Dimension(1024,768);
	public static final Dimension NON_FULL_SCREEN_WINDOW_SIZE_DEV = new Dimension(700,500);
	public static final Dimension NON_FULL_SCREEN_WINDOW_SIZE_SPAN_DEMO = new Dimension(800,600);

	private final ImeFrameImpl frame;
	private DISPLAY_MODE displayMode;

	private JPanel controlPanel = null;
	private JButton exitButton = null;
	/**
	 * Package-private, unlike the other components; it is created once by getTextArea and shared
	 * by every listener and by applyInputMethod.
	 */
	IMEJTextArea textArea = null;

	private JPanel messagePanel = null;
	private JLabel messageLabel = null;
	private JTextField messageField = null;

	private JComboBox inputMethodBox = null;
	private JButton hideImeButton = null;
	private JButton autoValidateButton = null;
	private JButton dumpButton = null;
	@SuppressWarnings("unused")
	private JButton spareButton = null;
	private JLabel modeLabel = null;

	private final UtilityServicesImpl utilityServices;
    private final LANG lang;

	private final boolean fullScreen;
	/**
	 * Stays null unless the language is a toolbar language, which is why cleanUpAndExit checks it
	 * before disposing.
	 */
	private LanguageToolbar languageToolbar;

	/**
	 * Order matters: lang must be set before initLayout, because getTextArea picks its font from
	 * it, and initLayout must run before the language branch, because that branch fills
	 * inputMethodBox and uses textArea.
	 */
	public ImeTestFrame(
			boolean fullScreen,
			boolean windowsKeyHook,
			LANG lang,
			DISPLAY_MODE displayMode) {
		super();
		this.fullScreen = fullScreen;
		this.displayMode = displayMode;
		this.frame = new ImeFrameImpl();
		if (displayMode.isLangToolbarDemo()) {
            frame.setUndecorated(true);
            frame.setLocation(10, 10);
			frame.setTitle("Alternate Character Toolbar Tutorial");
		} else {
            frame.setTitle("IBT Client");
		}
		this.lang = lang;
		utilityServices = new UtilityServicesImpl();
		NativeUtils.setViewProperties(utilityServices.getViewProperty());

		// In full-screen mode a failure to load the native library prints the trace and ends the
		// process with status 1.
		if (fullScreen) {
			try{
		    	Native.loadLibrary();

		    }catch(Exception e){
		         e.printStackTrace();
		         System.exit(1);
		    }

			frame.setSize(FULL_SCREEN_WINDOW_SIZE);

			frame.setUndecorated(true);
			// The keyboard filter flag is set, then the resolution is changed and the screen
			// blanked, and the hook is activated last.
			if(windowsKeyHook){
				((ViewPropertiesImpl)(utilityServices.getViewProperty())).setKeyboardFilterActive(true);
				NativeUtils.doSetRes(FULL_SCREEN_WINDOW_SIZE.width, FULL_SCREEN_WINDOW_SIZE.height);
			    NativeUtils.blankScreen();
			    Thread.yield();

			    NativeUtils.activateHook();
			}

		} else {
			if (displayMode.isLangToolbarDemo()) {
				frame.setSize(NON_FULL_SCREEN_WINDOW_SIZE_SPAN_DEMO);
			} else {
				frame.setSize(NON_FULL_SCREEN_WINDOW_SIZE_DEV);
			}
		}

		initLayout();

		// Japanese: failing the IME check only shows a message, and the frame is still built.
		if (this.lang.equals(LANG.JAPANESE)) {
			try {
				isIMESupported(Locale.JAPANESE);
				NativeUtils.setIMEWindowVisible(false);
			} catch (LocaleViewException e) {
				LOG.error("ime support check failed", e);
				JOptionPane.showMessageDialog(this.getFrame(), "Japanese IMEs not supported");
			}
			inputMethodBox.removeAllItems();
			for (int i=0; i<LANG.JAPANESE.getInputMethods().length; i++) {
				final INPUT_METHOD im = LANG.JAPANESE.getInputMethods()[i];
				inputMethodBox.addItem(im);
			}
			// Leaves nothing selected, so the focus listener applies nothing and the KATAKANA mode
			// applied on the next line stays in force; validateAutoEntry then reports that no
			// method is selected.
			inputMethodBox.setSelectedIndex(-1);
			applyInputMethod(INPUT_METHOD.KATAKANA, textArea);
		} else if (this.lang.equals(LANG.SPANISH_IME)) {
            inputMethodBox.removeAllItems();
            for (int i=0; i<LANG.SPANISH_IME.getInputMethods().length; i++) {
                final INPUT_METHOD im = LANG.SPANISH_IME.getInputMethods()[i];
                inputMethodBox.addItem(im);
            }
            // The only SPANISH_IME method is applied directly, then also selected in the box.
            applyInputMethod(LANG.SPANISH_IME.getInputMethods()[0], textArea);
            inputMethodBox.setSelectedItem(LANG.SPANISH_IME.getInputMethods()[0]);
		} else if (this.lang.equals(LANG.SPANISH_TOOLBAR) ||
		           this.lang.equals(LANG.FRENCH_TOOLBAR) ||
		           this.lang.equals(LANG.GERMAN_TOOLBAR)) {
            try {
                // A ViewException becomes an unchecked exception, so the constructor fails instead
                // of showing a frame without its toolbar.
                languageToolbar = new LanguageToolbar(frame, lang.getInputTextLocale(), getTextArea(), NAVY, NAVY, TITLE_FONT, WHITE);
            } catch (ViewException e) {
                throw new RuntimeException("Can't create language toolbar", e);
            }
			inputMethodBox.removeAllItems();
			for (int i=0; i<this.lang.getInputMethods().length; i++) {
				final INPUT_METHOD im = this.lang.getInputMethods()[i];
				inputMethodBox.addItem(im);
			}
            inputMethodBox.setSelectedItem(this.lang.getInputMethods()[0]);
            languageToolbar.setVisible(true);
		} else {
			// Every language not matched above is handled as Chinese; both Chinese locales are
			// checked, and a failure only shows a message.
			try {
				isIMESupported(Locale.TRADITIONAL_CHINESE);
				isIMESupported(Locale.SIMPLIFIED_CHINESE);
			} catch (LocaleViewException e) {
				JOptionPane.showMessageDialog(this.getFrame(), "Chinese IME is not configured properly on this machine");
			}
			inputMethodBox.removeAllItems();
			for (int i=0; i<LANG.CHINESE.getInputMethods().length; i++) {
				final INPUT_METHOD im = LANG.CHINESE.getInputMethods()[i];
				inputMethodBox.addItem(im);
			}
			// Pinyin is applied now, but BOPOMOFO is selected in the box; that selection fires the
			// box listener, which requests focus, and on focus gain the text area switches to
			// BOPOMOFO.
			applyInputMethod(INPUT_METHOD.PINYIN, textArea);
			inputMethodBox.setSelectedItem(INPUT_METHOD.BOPOMOFO);
		}
		// Only the two Spanish languages hide these buttons; French and German keep them visible,
		// though outside DEV mode they are never added to the panel.
		if (this.lang.equals(LANG.SPANISH_IME) || this.lang.equals(LANG.SPANISH_TOOLBAR)) {
			hideImeButton.setVisible(false);
			autoValidateButton.setVisible(false);
		} else {
			hideImeButton.setVisible(true);
			autoValidateButton.setVisible(true);
		}
	}

	/**
	 * The change takes effect through the box's action listener and the text area's focus
	 * listener; an item missing from the non-editable box leaves the selection unchanged.
	 */
	public void forceInputMethod(INPUT_METHOD inputMethod) {
		inputMethodBox.setSelectedItem(inputMethod);
	}

	/**
	 * The NORTH slot gets the message panel in DEV and the title panel in demo modes; since DEV is
	 * never a demo mode, the two never compete for it.
	 */
	private void initLayout() {
		LOG.info("In ImeTestFrame.initialize()");
		frame.getContentPane().setLayout(new BorderLayout());
		frame.getContentPane().add(getControlPanel(), BorderLayout.SOUTH);
		frame.getContentPane().add(getTextArea(), BorderLayout.CENTER);
		if (displayMode == DISPLAY_MODE.DEV) {
		frame.getContentPane().add(getMessagePanel(), BorderLayout.NORTH);
		}
		if (displayMode.isLangToolbarDemo()) {
			getControlPanel().setBorder(new LineBorder(Color.BLACK));
			JPanel titlePanel = new JPanel();
			titlePanel.setBackground(NAVY);
			JLabel titleLabel = new JLabel(lang.name +" Alternate Character Toolbar Tutorial");
			titleLabel.setForeground(WHITE);
			titleLabel.setFont(TITLE_FONT);
			titlePanel.add(titleLabel);
			TitleBarMouseListener mouseListener = new TitleBarMouseListener(frame);
			titlePanel.addMouseListener(mouseListener);
			titlePanel.addMouseMotionListener(mouseListener);
			frame.getContentPane().add(titlePanel, BorderLayout.NORTH);
		}
	}

	/**
	 * Yields after showing so other threads can run before the caller continues.
	 */
	public void setVisible(boolean tf) {
        frame.setVisible(tf);
        if (tf) {
            Thread.yield();
        }
	}

	/**
	 * All buttons and the combo box are created even when they are not added, because the
	 * constructor, cleanUpAndExit and the validation code use them in every mode; outside DEV only
	 * the empty mode label and Exit are shown.
	 */
	private JPanel getControlPanel() {
		if (controlPanel == null) {
			modeLabel = new JLabel();
			controlPanel = new JPanel();
			controlPanel.setLayout(new FlowLayout(FlowLayout.LEFT));
			controlPanel.add(modeLabel, null);
			final JButton hiImeButton = getHideImeButton();
			final JButton autoValidateButton = getAutoValidateButton();
			final JButton dumpUnicodeButton = getDumpButton();
			final JComboBox inputMethodBox = getInputMethodBox();

            if (displayMode == DISPLAY_MODE.DEV) {
                modeLabel.setText("Mode: " + lang);
                controlPanel.add(inputMethodBox, null);
            }

			if (displayMode == DISPLAY_MODE.DEV) {
				controlPanel.add(hiImeButton, null);
				controlPanel.add(autoValidateButton, null);
				controlPanel.add(dumpUnicodeButton, null);
			}

			controlPanel.add(getExitButton(), null);
		}
		 return controlPanel;
	}

	private JButton getExitButton() {
		if (exitButton == null) {
			exitButton = new JButton();
			exitButton.setText("Exit");
            exitButton.setMnemonic('x');
			exitButton.addActionListener(new ActionListener() {
				public void actionPerformed(ActionEvent e) {
					cleanUpAndExit(true);
				}
			});
		}
		return exitButton;
	}

	/**
	 * Reads the selection before cleanup, disposes the toolbar, and switches a Bopomofo session
	 * back to Pinyin; the finally block restores the desktop in full-screen mode even if those
	 * steps throw, but the process exits only when they succeed and exit is true.
	 */
	public void cleanUpAndExit(boolean exit) {
		final Object inputMethodBoxItem = inputMethodBox.getSelectedItem();
		try{
			if (languageToolbar != null) {
			    languageToolbar.dispose();
			}
			if (inputMethodBoxItem != null && INPUT_METHOD.BOPOMOFO.equals(inputMethodBoxItem)) {
				System.out.println("Switching to PIYIN on exit");
				applyInputMethod(INPUT_METHOD.PINYIN, textArea);
			}
			Thread.yield();
		} finally{
			if (fullScreen) {
				System.out.println("Restoring desktop");
		    	NativeUtils.restoreDesktop(false);
				System.out.println("Desktop restored");
			}
		}
		if (exit) {
			System.exit(0);
		}
	}

	private JButton getHideImeButton() {
		if (hideImeButton == null) {
			hideImeButton = new JButton();
			hideImeButton.setText("Hide IME");
			hideImeButton.addActionListener(new ActionListener() {
				public void actionPerformed(ActionEvent e) {
					// The button label holds the toggle state: "Show IME" means the window is
					// hidden, so a click shows it and the label flips back.
					if (hideImeButton.getText().equals("Show IME")) {
						System.out.println("Showing IME");
						final int result = NativeUtils.setIMEWindowVisible(true);
						System.out.println("Called setIMEWindowVisible(true), return result = "
								+ result);
						hideImeButton.setText("Hide IME");
					} else {
						System.out.println("Hiding IME");
						final int result = NativeUtils.setIMEWindowVisible(false);
						System.out.println("Called setIMEWindowVisible(false), return result = "
								+ result);
						hideImeButton.setText("Show IME");
					}
				}
			});
		}
		return hideImeButton;
	}

	private JButton getAutoValidateButton() {
		if (autoValidateButton == null) {
			autoValidateButton = new JButton();
			autoValidateButton.setText("Auto Validate IME");
			autoValidateButton.setToolTipText("Automatically types text into the text area in the given language and validates the result");
			autoValidateButton.addActionListener(new AutoValidateListener(this));
		}
		return autoValidateButton;
	}

	// Return boolean indicates success or failure
    public boolean autoEnterTextAndValidate(boolean standAlone)
            throws InterruptedException, InvocationTargetException {
        // The one-second pauses block the calling thread, before typing and before checking the
        // text.
        Thread.sleep(1000);
        enterTextAutomatically();
        Thread.sleep(1000);
        return validateAutoEntry(standAlone);
    }

    /**
     * With standAlone the result goes to a dialog, otherwise to standard output; the return value
     * is true only when the text area holds exactly the expected string.
     */
    private boolean validateAutoEntry(boolean standAlone) {
        final String title = "Validation error";
        final Object inputMethodBoxItem = inputMethodBox.getSelectedItem();
        if (inputMethodBoxItem == null) {
            String message = "You must first select an input method before clicking this button";
            if (standAlone) {
                JOptionPane
                        .showMessageDialog(getFrame(),
                                message,
                                "Cannot Auto Enter Text",
                                JOptionPane.ERROR_MESSAGE);
            } else {
                System.out.println(message);
            }
            return false;
        }
        final INPUT_METHOD inputMethod = (INPUT_METHOD) inputMethodBoxItem;
        final String textAreaContent = textArea.getText();

        // Input methods with no branch below keep this placeholder, so validating Spanish or
        // toolbar methods always fails.
        String expectedText = "Not set - error!";
        if (inputMethod.equals(INPUT_METHOD.PINYIN)) {
            // Expect the character U+963F
            expectedText = "\u963F";
        } else if (inputMethod.equals(INPUT_METHOD.BOPOMOFO)) {
            // Expect the character U+3107
            expectedText = "\u3107";
        } else if (inputMethod.equals(INPUT_METHOD.HIRGANA)) {
            // Expect the character U+3042
            expectedText = "\u3042";
        } else if (inputMethod.equals(INPUT_METHOD.KATAKANA)) {
            // Expect the character U+30A2
            expectedText = "\u30A2";
        } else if (inputMethod.equals(INPUT_METHOD.DIRECT_INPUT)) {
            // A full-width small a (not half-width)
            expectedText = "\uFF41";
        }
        // Compared with the whole text area content, which enterTextAutomatically clears first, so
        // any extra or missing character fails.
        if (!expectedText.equals(textAreaContent)) {
            String message = "After auto entering text, for inputMethod "
                    + inputMethod
                    + " \ntext area does not contain expected string "
                    + expectedText + "\nIt instead contains " + textAreaContent;
            if (standAlone) {
                JOptionPane.showMessageDialog(getFrame(), message, title,
                        JOptionPane.ERROR_MESSAGE);
            } else {
                System.out.println(message);
            }

            return false;
        } else {
            String message = "Validation of auto text entry successful for inputMethod "
                    + inputMethod;
            if (standAlone) {
                JOptionPane.showMessageDialog(getFrame(), message,
                        "Validation successful", JOptionPane.INFORMATION_MESSAGE);
            } else {
                System.out.println(message);
            }
            return true;
        }
    }

	private JButton getDumpButton() {
		if (dumpButton == null) {
			dumpButton = new JButton();
			dumpButton.setText("Dump Unicode");
			dumpButton.setToolTipText("Dumps the unicode values in text area to standard out");
			dumpButton.addActionListener(new ActionListener() {
				public void actionPerformed(ActionEvent e) {
					System.out.println("Dumping unicode characters in text area, one line at a time:");
					final String s = textArea.getText();
					if (s == null || s.length()==0) {
						System.out.println("Text area string is empty");
					} else {
						// Prints each UTF-16 unit as a decimal number, for example "a" prints 97;
						// a character outside the BMP prints as two values.
						for (char c : s.toCharArray()) {
							System.out.println("\t"+Integer.valueOf(c));
						}
					}
				}
			});
		}
		return dumpButton;
	}

	private JPanel getMessagePanel() {
		  if (messagePanel == null) {
		   messageLabel = new JLabel();
		   messageLabel.setText(" IMETester App --  Messages ->  ");
		   messagePanel = new JPanel();
		   messagePanel.setLayout(new BorderLayout());
		   messagePanel.add(messageLabel, BorderLayout.WEST);
		   messagePanel.add(getMessageField(), BorderLayout.CENTER);
		  }
		  return messagePanel;
		 }

	private JTextField getMessageField() {
		 if (messageField == null) {
		   messageField = new JTextField();
		   messageField.setText("You must select an input method to start.");
		  }
		  return messageField;
		 }


	private JComboBox getInputMethodBox() {
		if (inputMethodBox == null) {
			// Starts with the Chinese methods; the constructor replaces them for other languages.
			inputMethodBox = new JComboBox(LANG.CHINESE.getInputMethods());
			inputMethodBox.addActionListener(new ActionListener() {
				public void actionPerformed(ActionEvent e) {
					final Object selectedItem = inputMethodBox.getSelectedItem();
					// Null selections come from removeAllItems and setSelectedIndex(-1) and are
					// ignored.
					if (selectedItem == null) {
						return;
					}
				    // The method is not applied here; it is applied by the text area's focus
				    // listener when focus arrives.
				    textArea.requestFocusInWindow();
				}
			});
		}
		return inputMethodBox;
	}


	/**
	 * Every current LANG value has a font branch, so the exception is reached only for a value
	 * without one.
	 */
	private IMEJTextArea getTextArea() {
	    if (textArea == null) {
	      textArea = new IMEJTextArea();
	      final Font font;
	      if (lang.equals(LANG.JAPANESE)) {
	    	  font = scaledFont("MSMincho", 12);
		  } else if (lang.equals(LANG.CHINESE)) {
			font = scaledFont("SimSun", 12);
		    // Chinese mode gets this extra listener on top of the CountingCaretListener added
		    // below, so each caret move repositions the reading window twice.
		    final CaretListener chineseCaretListener = new ReadingWindowCaretListener();
		    textArea.addCaretListener(chineseCaretListener);
		  } else if (lang.equals(LANG.SPANISH_IME) || lang.equals(LANG.SPANISH_TOOLBAR) ||
		             lang.equals(LANG.FRENCH_TOOLBAR) || lang.equals(LANG.GERMAN_TOOLBAR)) {
			font = scaledFont("Arial", 12);
		  } else {
	    	  throw new RuntimeException("Don't know which font to use for Language: "+lang);
	      }
	      textArea.setFont(font);

	      // Give the text area a visible border
          textArea.setBorder(new LineBorder(Color.BLACK, 1, false));
          textArea.setLineWrap(true);
          textArea.setWrapStyleWord(true);

	      // Reapplies the selected method whenever the text area regains focus, so the IME mode
	      // follows the combo box after focus moves elsewhere.
	      textArea.addFocusListener(new FocusAdapter() {
	        public void focusGained(final FocusEvent e) {
	          final Object selectedItem = inputMethodBox.getSelectedItem();
	          if (selectedItem != null) {
	            applyInputMethod((INPUT_METHOD) selectedItem, textArea);
	          }
	        }
	      });

	      textArea.addCaretListener(new CountingCaretListener());
	    }
	    return textArea;
	  }

	  /**
	   * Shared across all instances and bumped once per CountingCaretListener, giving each
	   * listener the id shown in its log line.
	   */
	  private static int instanceCounter = 1;

      private class CountingCaretListener implements CaretListener {
        private int id = instanceCounter++;

        public void caretUpdate(CaretEvent e) {
          if (e.getSource() instanceof JTextArea) {
            final JTextArea textArea = (JTextArea) e.getSource();
            // The magic caret position is null until the caret has a remembered location, and then
            // the window is not moved.
            if (textArea.getCaret().getMagicCaretPosition() != null) {
              LOG.info("MyChinesCaretListener[{}]: Calling update reading window", id);
              updateReadingWindow(textArea);
            }
          }
        }
      }

	  public JFrame getFrame() {
		return frame;
	}

	/**
	 * The whole sequence runs on the event dispatch thread and the caller waits for it, including
	 * the one-second pause after the key press.
	 */
	private void enterTextAutomatically() throws InterruptedException, InvocationTargetException {

		GUIUtil.runOnDispatchThreadAndWait(new Runnable() {

			@Override
			public void run() {

				try {
					final Object inputMethodBoxItem = inputMethodBox.getSelectedItem();
					if (inputMethodBoxItem == null) {
						JOptionPane
								.showMessageDialog(getFrame(),
										"You must first select an input method before clicking this button",
										"Cannot Auto Enter Text",
										JOptionPane.ERROR_MESSAGE);
						return;
					}
					// Clears the text so validation sees only the characters produced by this run.
					textArea.setText("");

					final INPUT_METHOD inputMethod = (INPUT_METHOD) inputMethodBoxItem;
					final Robot robot = new java.awt.Robot();

					textArea.requestFocusInWindow();
					final InputContext ic = textArea.getInputContext();
					// Composition is enabled before the key press so the IME, not the plain
					// keyboard, handles the typed A.
					ic.setCompositionEnabled(true);

					// Type the letter A
					robot.keyPress(KeyEvent.VK_A);
					robot.keyRelease(KeyEvent.VK_A);
					Thread.sleep(1000);

					// Bopomofo needs a space after the key to turn the phonetic input into a
					// character; the other methods rely only on endComposition below.
					if (inputMethod.equals(INPUT_METHOD.BOPOMOFO)) {
						robot.keyPress(KeyEvent.VK_SPACE);
						robot.keyRelease(KeyEvent.VK_SPACE);
					}

					// Commits any text still in composition so it reaches the text area before
					// validation.
					ic.endComposition();
				} catch (Exception ex) {
					JOptionPane
							.showMessageDialog(getFrame(),
									"Exception auto entering text: "+ex.getMessage(),
									"Cannot Auto Enter Text",
									JOptionPane.ERROR_MESSAGE);
					ex.printStackTrace();
				}

			}
		});
	}


	/**
	 * Moves the native reading window under the caret; an invisible text area is skipped, and any
	 * exception, such as from getLocationOnScreen before the area is on screen, is caught and
	 * ignored.
	 */
	private static void updateReadingWindow(final JTextArea textArea) {

	    try {
	      if (textArea.isVisible()) {
	        final Point p = new Point(0, 0);
	        final Point location = textArea.getLocationOnScreen();
	        final FontMetrics metrics = textArea.getFontMetrics(textArea.getFont());
	        if (textArea.getCaret().getMagicCaretPosition() != null) {
	          p.x = textArea.getCaret().getMagicCaretPosition().x;
	          p.y = textArea.getCaret().getMagicCaretPosition().y;
	        }
	        // Screen point = area origin + caret offset, plus half the widest glyph across and one
	        // line height plus 8 pixels down; origin (100,200), caret (30,0), max advance 20 and
	        // height 16 give (140,224).
	        p.x = location.x + p.x + metrics.getMaxAdvance() / 2;
	        p.y = location.y + p.y + metrics.getHeight() + 8;
	        LOG.debug("updateReadingWindow: setting window position to ({} ,{})",
	            p.x, p.y);
	        Native.setWindowPostion(p.x, p.y);
	      }
	    } catch (Exception ex) {
	    }
	  }

    /**
     * Returns normally only when the native library loads, the matching IME is reported installed
     * and the input context accepts the locale; every other outcome, including any locale other
     * than the three listed, throws LocaleViewException.
     */
    public static void isIMESupported(final Locale loc) throws LocaleViewException
	{
		 // A separate hidden frame and pane supply an input context, so the check does not change
		 // the input context of the test window.
		 final JFrame frame = new JFrame();
		 final JTextPane txtPane = new JTextPane();
		 frame.getContentPane().add(txtPane);
		 txtPane.enableInputMethods(true);
		 final InputContext context = txtPane.getInputContext();
		 // Any exception while loading, checked or unchecked, becomes the same
		 // LocaleViewException.
		 try{
		    	Native.loadLibrary();

		    }catch(RuntimeException e){
		    	throw new LocaleViewException("kbres library was not loaded.");
		    }catch(Exception e){
		    	throw new LocaleViewException("kbres library was not loaded.");
		    }
		 if (loc.equals(Locale.SIMPLIFIED_CHINESE)) {
		        if(Native.isPinyinIMEInstalled()){
			       System.out.println("Pinyan IME is installed");
				   if (!context.selectInputMethod(Locale.SIMPLIFIED_CHINESE)){
					   throw new LocaleViewException("Could not find input method editor for Locale.SIMPLIFIED_CHINESE");
				   }
			     } else{
		             throw new LocaleViewException("Pinyin IME is not installed.");
			     }
		 	} else if (loc.equals(Locale.TRADITIONAL_CHINESE)) {
		 		if(Native.isNewPhoneticIMEInstalled()){
		 			System.out.println("New Phonetic IME is installed");
			     	if (!context.selectInputMethod(Locale.TRADITIONAL_CHINESE)){
				   	throw new LocaleViewException("Could not find input method editor for Locale.TRADITIONAL_CHINESE");
			     	}
		 		} else{
		 			throw new LocaleViewException("New Phonetic IME is not installed.");
		 		}
		 	} else if (loc.equals(Locale.JAPANESE)) {
		 	        if(Native.isJapaneseIMEInstalled()){
                               System.out.println("Japanese IME is installed");
		 		       if (!context.selectInputMethod(Locale.JAPANESE)){
		 		       	throw new LocaleViewException("Could not find input method editor for Locale.JAPANESE");
		 		       }
		 		} else {
		 	 	   throw new LocaleViewException("Japanese IME is not installed.");
                        }
		    } else{
			   throw new LocaleViewException("Supported Locales: Locale.TRADITIONAL_CHINESE, Locale.SIMPLIFIED_CHINESE, Locale.JAPANESE");
		    }
	}

  /**
   * Unlike cleanUpAndExit, this neither restores Pinyin nor exits; the desktop is restored only in
   * full-screen mode, though both messages are always printed.
   */
  public void dispose() {
	  frame.dispose();
	  System.out.println("Restoring desktop");
	  if(fullScreen){
		  NativeUtils.restoreDesktop(false);
	  }
	  System.out.println("Desktop restored");
  }

  /**
   * Closing the window calls System.exit directly, so that path skips cleanUpAndExit and its
   * Pinyin switch and desktop restore.
   */
  public static void displayImeTestFrame(boolean fullScreen, boolean windowsKeyHook, LANG lang, DISPLAY_MODE displayMode) {
    final ImeTestFrame imeTestFrame = new ImeTestFrame(fullScreen, windowsKeyHook, lang, displayMode);
    imeTestFrame.getFrame().addWindowListener( new WindowAdapter() {
      public void windowClosing(WindowEvent e) {
       System.exit(0);
      }
     });
    imeTestFrame.setVisible(true);
    // Focusing the text area triggers the focus listener, which applies the selected input method.
    imeTestFrame.getTextArea().requestFocusInWindow();
  }

  /**
   * Switches the text area's input context to the given input method. Input methods with no branch
   * here are ignored. Passing null throws NullPointerException; the focus listener does not call
   * this when nothing is selected.
   */
  private static void applyInputMethod(
		  INPUT_METHOD inputMethod,
		  JTextArea dataEntryTextArea) {

	  final InputContext ip = dataEntryTextArea.getInputContext();
	  // One-element array, filled by whichever branch runs and passed to setCharacterSubsets.
	  final Character.Subset[] characterSubsets = new Character.Subset[1];

	  // The boolean from selectInputMethod is not checked here; the printout below shows the
	  // locale the context reports afterwards, whether or not the switch succeeded.
	  if (inputMethod.equals(INPUT_METHOD.PINYIN)) {
		  // Select input method Pinyin Simplified Chinese
		  characterSubsets[0] = InputSubset.SIMPLIFIED_HANZI;
		  ip.setCharacterSubsets(characterSubsets);
		  ip.selectInputMethod(Locale.SIMPLIFIED_CHINESE);
		  updateReadingWindow(dataEntryTextArea);
		  System.out.println("Selected Chinese IME - Pinyan (Simplified) mode");
		  final java.util.Locale loc =  dataEntryTextArea.getInputContext().getLocale();
		  System.out.println(
				  "The locale selected is: "
				  + "\tCountry: " + loc.getCountry() + "\n"
				  + "\tLanguage: " + loc.getLanguage() + "\n"
				  + "\tVariant: " + loc.getVariant() + "\n"
				  + "\tDisplayCountry: " + loc.getDisplayCountry() + "\n"
				  + "\tDisplayLanguage: " + loc.getDisplayLanguage() + "\n"
				  + "\tDisplayVariant: " + loc.getDisplayVariant() + "\n"
				  + "\tISO3Language: " + loc.getISO3Language() + "\n"
				  + "\tISO3Country: " + loc.getISO3Country() + "\n"
		  );
	  } else if (inputMethod.equals(INPUT_METHOD.BOPOMOFO)) {
		  // Also hides the native IME window each time Bopomofo is applied.
		  characterSubsets[0] = InputSubset.TRADITIONAL_HANZI;
		  ip.selectInputMethod(Locale.TRADITIONAL_CHINESE);
		  ip.setCharacterSubsets(characterSubsets);
		  Native.setIMEWindowVisible(false);
		  updateReadingWindow(dataEntryTextArea);
		  System.out.println("Selected Chinese IME - Bopomofo mode");
    } else if (inputMethod.equals(INPUT_METHOD.HIRGANA)) {
		  characterSubsets[0] = Character.UnicodeBlock.HIRAGANA;
		  ip.selectInputMethod(Locale.JAPANESE);
		  ip.setCharacterSubsets(characterSubsets);
		  updateReadingWindow(dataEntryTextArea);
		  System.out.println("Selected Japanese IME - Hiragana mode");
	  } else if (inputMethod.equals(INPUT_METHOD.KATAKANA)) {
		  characterSubsets[0] = Character.UnicodeBlock.KATAKANA;
		  ip.selectInputMethod(Locale.JAPANESE);
		  ip.setCharacterSubsets(characterSubsets);
		  updateReadingWindow(dataEntryTextArea);
		  System.out.println("Selected Japanese IME - Katakana mode");
	  } else if (inputMethod.equals(INPUT_METHOD.DIRECT_INPUT)) {
		  characterSubsets[0] = InputSubset.FULLWIDTH_LATIN;
		  ip.selectInputMethod(Locale.JAPANESE);
		  ip.setCharacterSubsets(characterSubsets);
		  updateReadingWindow(dataEntryTextArea);
		  System.out.println("Selected Japanese IME - Direct Input");
    } else if (inputMethod.equals(INPUT_METHOD.SPANISH_INPUT)) {
        final Locale loc = new Locale("es");
        // Skips reselecting when the context already reports the Spanish locale, so repeated focus
        // changes do not switch it again.
        if (loc.equals(ip.getLocale())) {
            System.out.println("Locale: " + loc + " already set.");
        } else {
            final boolean result = ip.selectInputMethod(loc);
            System.out.println("Selected Locale: " + loc + "; result: " + result);
        }
	  }
  }

    /**
     * Ignores which area sent the event and always moves the window for this frame's text area.
     */
    private class ReadingWindowCaretListener implements CaretListener {
        public void caretUpdate(final CaretEvent e) {
          if ((e.getSource() instanceof JTextArea)
              && (((JTextArea) e.getSource()).getCaret().getMagicCaretPosition() != null)) {
            updateReadingWindow(getTextArea());
          }
        }
      }

    /**
     * Converts a point size from 72 dpi to the screen resolution: at 96 dpi, 12 points becomes 12
     * × 96/72, or about 16.
     */
    private Font scaledFont(String family, int size) {
      // Scale point sizes from 72 dpi to the screen resolution
      final float fontPointsPerInch = 72.0f;
      final float dpiC = Toolkit.getDefaultToolkit().getScreenResolution();
      final float scale = dpiC / fontPointsPerInch;

     // The cast truncates, so a scaled size such as 15.9 gives 15.
     return new Font(family, Font.PLAIN, (int)(size * scale));
    }

    /**
     * Starts the Chinese DEV window, not full screen and without the keyboard hook.
     */
    public static void main(String[] args) {
		final boolean fullScreen = false;
		final boolean windowsKeyHook = false;
    	final LANG lang = LANG.CHINESE;
		displayImeTestFrame(fullScreen, windowsKeyHook, lang, DISPLAY_MODE.DEV);


	}

}
