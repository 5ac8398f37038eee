package org.synorel.ibt.delivery.client.view.toolbar;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dialog;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Font;
import java.awt.Frame;
import java.awt.GridLayout;
import java.awt.Rectangle;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextArea;
import javax.swing.UIManager;
import javax.swing.border.EmptyBorder;
import javax.swing.border.LineBorder;
import javax.swing.text.JTextComponent;

import org.synorel.ibt.delivery.client.view.toefl.Scheme1ToolbarViewFactory;
import org.synorel.ibt.plugin.client.InputTextLocale;
import org.synorel.ibt.plugin.client.ViewException;
import org.synorel.util.gui.GradientPanel;
import org.synorel.util.str.StringHelper;

/**
 * Dialog displayed for accommodations that require the user to enter language specific characters.
 */
public class LanguageToolbar extends JDialog implements ActionListener {

    /**
     * Spanish character set.
     */
    static final LanguageChar[] SPANISH_CHARSET = {
        new LanguageChar('\u00E1', '\u00C1'), // á Á
        new LanguageChar('\u00E9', '\u00C9'), // é É
        new LanguageChar('\u00ED', '\u00CD'), // í Í
        new LanguageChar('\u00F3', '\u00D3'), // ó Ó
        new LanguageChar('\u00FA', '\u00DA'), // ú Ú
        new LanguageChar('\u00FC', '\u00DC'), // ü Ü
        new LanguageChar('\u00F1', '\u00D1'), // ñ Ñ
        new LanguageChar('\u20AC', '\u20AC'), // €
        new LanguageChar('\u00A1', '\u00A1'), // ¡
        new LanguageChar('\u00BF', '\u00BF'), // ¿
        new LanguageChar('\u00AB', '\u00AB'), // «
        new LanguageChar('\u00BB', '\u00BB')  // »
    };

    /**
     * French character set.
     */
    static final LanguageChar[] FRENCH_CHARSET = {
        new LanguageChar('\u0153','\u0152'),   // œ Œ
        new LanguageChar('\u00F4','\u00D4'),   // ô Ô
        new LanguageChar('\u00F9','\u00D9'),   // ù Ù
        new LanguageChar('\u00FB','\u00DB'),   // û Û
        new LanguageChar('\u00FC','\u00DC'),   // ü Ü
        new LanguageChar('\u00E0','\u00C0'),   // à À
        new LanguageChar('\u00E2','\u00C2'),   // â Â
        new LanguageChar('\u00E7','\u00C7'),   // ç Ç
        new LanguageChar('\u00E9','\u00C9'),   // é É
        new LanguageChar('\u00E8','\u00C8'),   // è È
        new LanguageChar('\u00EA','\u00CA'),   // ê Ê
        new LanguageChar('\u00EB','\u00CB'),   // ë Ë
        new LanguageChar('\u00EF','\u00CF'),   // ï Ï
        new LanguageChar('\u00EE','\u00CE'),   // î Î
        new LanguageChar('\u00AB','\u00AB'),   // «
        new LanguageChar('\u00BB','\u00BB'),   // »
        new LanguageChar('\u20AC','\u20AC')    // €
    };

    /**
     * German chracter set.
     */
    static final LanguageChar[] GERMAN_CHARSET = {
        new LanguageChar('\u00E4','\u00C4'),   // ä Ä
        new LanguageChar('\u00F6','\u00D6'),   // ö Ö
        new LanguageChar('\u00FC','\u00DC'),   // ü Ü
        new LanguageChar('\u00DF','\u00DF'),   // ß
        new LanguageChar('\u201E','\u201E'),   // „
        new LanguageChar('\u201C','\u201C'),   // “
        new LanguageChar('\u00E9','\u00C9'),   // é É
        new LanguageChar('\u00E8','\u00C8'),   // è È
        new LanguageChar('\u00E0','\u00C0'),   // à À
        new LanguageChar('\u20AC','\u20AC')    // €
    };

    /**
     * The text component for which characters are provided.
     */
    private JTextComponent textArea;

    /**
     * Creates a LanguageToolbar dialog.
     *
     * @param parent  the parent Frame.
     * @param locale  the InputTextLocale.
     * @param target  the text component for which characters are provided.
     * @param leftGradientColor  the left gradient color.
     * @param rightGradientColor  the right gradient color.
     * @param font  the font defining name, font size and font style.
     * @param textColor  the color to use for the text.
     * @throws ViewException if an unsupported language is specified.
     */
    public LanguageToolbar(final Frame parent, final InputTextLocale locale,
            final JTextComponent target, final Color leftGradientColor,
            final Color rightGradientColor, final Font font, final Color textColor) throws ViewException {
        super(parent);
        initialize(locale, target, leftGradientColor, rightGradientColor, font, textColor);
    }

    /**
     * Creates a LanguageToolbar dialog.
     *
     * @param parent  the parent Dialog.
     * @param locale  the InputTextLocale.
     * @param target  the text component for which characters are provided.
     * @param leftGradientColor  the left gradient color.
     * @param rightGradientColor  the right gradient color.
     * @param font  the font defining name, font size and font style.
     * @param textColor  the color to use for the text.
     * @throws ViewException if an unsupported language is specified.
     */
    public LanguageToolbar(final Dialog parent, final InputTextLocale locale,
            final JTextComponent target, final Color leftGradientColor,
            final Color rightGradientColor, final Font font, final Color textColor) throws ViewException {
        super(parent);
        initialize(locale, target, leftGradientColor, rightGradientColor, font, textColor);
    }

    /**
     * Initializes the dialog.
     *
     * @param locale  the InputTextLocale.
     * @param target  the text component for which characters are provided.
     * @param leftGradientColor  the left gradient color.
     * @param rightGradientColor  the right gradient color.
     * @param font  the font defining name, font size and font style.
     * @param textColor  the color to use for the text.
     * @throws ViewException if an unsupported language is specified.
     */
    private void initialize(final InputTextLocale locale, final JTextComponent target,
            final Color leftGradientColor, final Color rightGradientColor,
            final Font font, final Color textColor) throws ViewException {
        this.textArea = target;
        final LanguageChar[] chars = mapLocaleToCharset(locale);
        // The title is not shown because the dialog is undecorated; the gradient label below
        // carries the visible instructions.
        setTitle(StringHelper.toTitleCase(locale.toString()) + " special characters. Hold 'Shift' for uppercase.");
        setResizable(false);
        // Without native decorations, the TitleBarMouseListener on the gradient panel lets the
        // user drag the dialog.
        setUndecorated(true);
        // The dialog cannot be closed by the window system and stays until the owner hides it.
        setDefaultCloseOperation(DO_NOTHING_ON_CLOSE);
        final JPanel allPanel = new JPanel(new BorderLayout());
        allPanel.setBorder(new LineBorder(Color.BLACK));

        final JPanel title = new GradientPanel(new FlowLayout(), leftGradientColor, rightGradientColor);
        title.setBackground(new Color(0, 0, 128));
        final JLabel titleText = new JLabel("Click on the character to insert.  Hold SHIFT for uppercase.");
        titleText.setFont(font);
        titleText.setForeground(textColor);
        title.add(titleText);

        final TitleBarMouseListener listener = new TitleBarMouseListener(this, true);
        title.addMouseListener(listener);
        title.addMouseMotionListener(listener);
        allPanel.add(title, BorderLayout.NORTH);

        // main section
        JPanel mainPanel = null;
        // With more than 14 characters the buttons go into a grid 14 columns wide; for French's 17
        // characters ceil(17 / 14.0) gives 2 rows. Spanish and German, with 12 and 10, use a
        // single flow row.
        if (chars.length > 14) {
            mainPanel = new JPanel(new GridLayout((int) Math.ceil(chars.length / 14.0), 14, 5, 5));
            mainPanel.setBorder(new EmptyBorder(5, 5, 5, 5));
        } else {
            mainPanel = new JPanel(new FlowLayout(FlowLayout.LEFT));
        }

        LanguageCharButton languageChar;
        for (LanguageChar element : chars) {
            languageChar = new LanguageCharButton(element);
            languageChar.addActionListener(this);
            mainPanel.add(languageChar);
        }
        allPanel.add(mainPanel, BorderLayout.CENTER);

        getContentPane().add(allPanel);
    }

    /**
     * Maps the InputTextLocale to the LanguageChar set specific to that locale.
     *
     * @param locale  the InputTextLocale.
     * @return the LanguageChar set specific to the given locale.
     */
    LanguageChar[] mapLocaleToCharset(final InputTextLocale locale) throws ViewException {
        // Matched by name, not identity; any other locale is rejected with a ViewException, which
        // the constructors pass on.
        if (InputTextLocale.SPANISH.getName().equals(locale.getName())) {
            return SPANISH_CHARSET;
        } else if (InputTextLocale.FRENCH.getName().equals(locale.getName())) {
            return FRENCH_CHARSET;
        } else if (InputTextLocale.GERMAN.getName().equals(locale.getName())) {
            return GERMAN_CHARSET;
        }
        throw new ViewException("LanguageToolbar does not support  language " + locale.getName());
    }

    /**
     * Gets the text component.
     *
     * @return the JTextComponent.
     */
    public JTextComponent getTextArea() {
        return textArea;
    }

    /**
     * Set this dialog's visibility.
     *
     * @param visible  true to make the dialog visible.
     */
    public void setVisible(final boolean visible) {
        super.setVisible(visible);
        if (visible) {
            // Packed after being shown, then placed 5 pixels in from the bottom-right corner of
            // the parent; for a 400 by 400 parent at 0,0 and a 300 by 60 dialog the location is
            // 95, 335.
            pack();
            final Dimension dimension = this.getSize();
            final Rectangle parentBounds = getParent().getBounds();
            setLocation((int) parentBounds.getX() + (int) parentBounds.getWidth() - (int)
                    dimension.getWidth() - 5, (int) parentBounds.getY()
                    + (int) parentBounds.getHeight() - (int) dimension.getHeight() - 5);
        }
    }

    /**
     * Handles button pressed.
     *
     * @param event  the ActionEvent.
     */
    public void actionPerformed(ActionEvent event) {
        // Only character buttons are handled; events from other sources are ignored.
        if (!(event.getSource() instanceof LanguageCharButton)) {
            return;
        }

        // Replaces any selection, or inserts at the caret, with the uppercase character when Shift
        // was held during the click.
        textArea.replaceSelection(((LanguageCharButton)
                event.getSource()).getTextToInsert(((event.getModifiers()
                        & ActionEvent.SHIFT_MASK) == ActionEvent.SHIFT_MASK)));
        // Focus goes back to the text component so typing can continue after a click.
        textArea.requestFocus();
    }

    /**
     * Defines a lower and upper case character for a language.
     */
    static class LanguageChar {

        // the lowercase character.
        private char lowercase;

        // the uppercase character.
        private char uppercase;

        /**
         * Creates a Language character.
         *
         * @param lowercaseChar  the lowercase character.
         * @param uppercaseChar  the uppercase character.
         */
        public LanguageChar(char lowercaseChar, char uppercaseChar) {
            this.lowercase = lowercaseChar;
            this.uppercase = uppercaseChar;
        }

        /**
         * Gets the lowercase character.
         *
         * @return the lowercase character.
         */
        public char lowercase() {
            return lowercase;
        }

        /**
         * Gets the uppercase character.
         *
         * @return the uppercase character.
         */
        public char uppercase() {
            return uppercase;
        }

        /* (non-Javadoc)
         * @see java.lang.Object#toString()
         */
        public String toString() {
            return "LanguageChar: lowercase = " + lowercase + ", uppercase = " + uppercase;
        }
    }

    /**
     * GUI representation of a LanguageChar.
     */
    class LanguageCharButton extends JButton {

        // the LanguageCharacter that is associated with this button
        private LanguageChar myChar;

        /**
         * Creates a button for the specified LanguageChar.
         *
         * @param languageChar  the LanguageChar
         */
        public LanguageCharButton(final LanguageChar languageChar) {
            this.myChar = languageChar;
            // The button shows the lowercase form and is named by it, so shared characters such as
            // ü appear with the same name in several sets.
            setText(languageChar.lowercase() + "");
            setName(languageChar.lowercase() + "");
        }

        /**
         * Gets the text to insert for this button,
         * based on whether or not the 'SHIFT' key is pressed.
         *
         * @param shiftDown  true if the 'SHIFT' key is pressed.
         * @return the text to insert.
         */
        public String getTextToInsert(final boolean shiftDown) {
            if (shiftDown) {
                return "" + myChar.uppercase();
            }
            return "" + myChar.lowercase();
        }
    }

    /**
     * For testing.
     */
    public static void main(String[] args) {
        try {
            UIManager.setLookAndFeel(UIManager.getCrossPlatformLookAndFeelClassName());
        } catch (Exception e) {
            e.printStackTrace();
            System.exit(1);
        }
        final JFrame testFrame = new JFrame("ForeignLanguageToolbar Test Frame");
        testFrame.addWindowListener(new WindowAdapter() {
                public void windowClosing(WindowEvent ev) {
                    System.exit(0);
                }
        });
        final JTextArea testTextArea = new JTextArea();
        testFrame.setSize(400, 400);
        testFrame.getContentPane().add(testTextArea);
        try {
            LanguageToolbar languageToolbar = new LanguageToolbar(
                    testFrame, InputTextLocale.FRENCH, testTextArea,
                    Scheme1ToolbarViewFactory.LEFT_GRADIENT_COLOR,
                    Scheme1ToolbarViewFactory.RIGHT_GRADIENT_COLOR,
                    Scheme1ToolbarViewFactory.SMALL_FONT, Scheme1ToolbarViewFactory.TEXT_COLOR);
            languageToolbar.setVisible(true);
            testFrame.setVisible(true);
        } catch (ViewException e1) {
            e1.printStackTrace();
            System.exit(1);
        }
    }
}
