/*
 * Builds a scrollable Swing screen where the test taker chooses simplified or traditional Chinese
 * characters, once for text shown to them and once for text they type, tries the typing choice in
 * a text area, and confirms with Continue. Each section is built once by a create or get method
 * that caches it in a field, and initLayout stacks the sections under a title. Two radio-button
 * groups feed displayChar and writeChar through the inner listeners, and the writing listener also
 * switches the native IME charset and the text area's input method. Continue requires both values,
 * then pushes them to the item view and controller and resets the input method to US.
 */
package org.synorel.ibt.delivery.client.view.toefl;

import java.awt.BorderLayout;
import java.awt.Cursor;
import java.awt.FlowLayout;
import java.awt.Font;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;
import java.awt.im.InputContext;
import java.awt.im.InputSubset;
import java.util.Locale;

import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.ButtonGroup;
import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;
import javax.swing.JTextPane;
import javax.swing.ScrollPaneConstants;

import org.synorel.ibt.delivery.client.wnative.Native;
import org.synorel.ibt.delivery.common.font.FontLoader;
import org.synorel.ibt.plugin.client.IMESelection;
import org.synorel.ibt.plugin.client.ItemDisplayView;
import org.synorel.ibt.plugin.client.ViewContainerController;
import org.synorel.ibt.plugin.client.ViewEvent;
import org.synorel.util.gui.TransparentPanel;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Panel used to select the capability of the IME(Input Method Editor)
 * Currently the support is only for Chinese 
 */
public class LanguageConfigPanel extends TransparentPanel
{
    private static final Logger LOGGER = LoggerFactory
            .getLogger(LanguageConfigPanel.class);

    /**
     * _SIMPLIFIED and _TRADITIONAL serve both as the radio buttons' action commands and as the
     * values stored in displayChar and writeChar, so listeners and Continue compare against them
     * with equals.
     */
    private String _SIMPLIFIED = "Simplified";

    private String _TRADITIONAL = "Traditional";

    /**
     * The single try-out area, created by createTextArea; the writing listener switches its input
     * method and Continue resets it to US, so all callers must reach it through createTextArea or
     * after it exists.
     */
    private JTextArea jTextArea;

    /**
     * Used only when Continue succeeds, to restore the default item display view.
     */
    private ItemViewContainer viewContainer;
    
    private ViewContainerController viewController;

    private JTextPane infoTextPane;

    private JPanel displayPanel;

    private JPanel displaySelectionPanel;

    /**
     * Makes the two display buttons mutually exclusive; neither starts selected, so displayChar
     * stays null until the first click.
     */
    private ButtonGroup displayGroup = new ButtonGroup();

    /**
     * Same exclusivity for the two writing buttons; writeChar stays null until one is clicked.
     */
    private ButtonGroup writeGroup = new ButtonGroup();

    private JRadioButton displaySimplifiedRadioButton;

    private JRadioButton displayTraditionalRadioButton;

    private JPanel writePanel;

    private JPanel writeSelectionPanel;

    private JPanel writeCompleteSelectionPanel;

    private JRadioButton writeSimplifiedRadioButton;

    private JRadioButton writeTraditionalRadioButton;

    private JPanel textAreaPanel;

    /**
     * Each listener is shared by the simplified and traditional button of its group and tells them
     * apart by action command.
     */
    private WriteSelectionListener writeSelectionListener = new WriteSelectionListener();

    private DisplaySelectionListener displaySelectionListener = new DisplaySelectionListener();

    private JPanel continuePanel;

    private JButton continueButton;

    // Final selected values, handed on when Continue is pressed.
    private String displayChar;

    /**
     * Null until a writing button is clicked; Continue shows an error and stops while it is null.
     */
    private String writeChar;

    private JPanel titlePanel;

    private JTextPane notePanel;

    /**
     * Receives the Chinese display settings when Continue succeeds.
     */
    private ItemDisplayView itemDisplayView;

    public LanguageConfigPanel(ItemViewContainer viewContainer, ViewContainerController viewController, ItemDisplayView view)
    {
      // Collaborators are stored before initLayout so the Continue listener built during layout
      // can reach them later; any Throwable from layout is printed and logged, not rethrown, so
      // construction returns normally with whatever components were already added.
      try
      {    
        this.viewContainer  = viewContainer;
        this.viewController  = viewController;
        this.itemDisplayView = view;
        
        initLayout();
       
      }
      catch (Throwable ex)
      {
        ex.printStackTrace();
        LOGGER.error("Problem creating language Panel: {} ",ex.getMessage());
      }
    }

    /**
     * The order of the add calls fixes the vertical order: info text, display choice, writing
     * choice, then the Continue area, with the title above all.
     */
    private void initLayout()
    {

        // BorderLayout with a 3-pixel vertical gap between the title in North and the content in
        // the center.
        JPanel outerPanel = new JPanel(new BorderLayout(0, 3));
        setLayout(new BorderLayout());

        JPanel gComponent = new JPanel();
        // Y_AXIS stacks the sections top to bottom at their preferred heights.
        BoxLayout gComponentLayout = new BoxLayout(gComponent, BoxLayout.Y_AXIS);
        gComponent.setLayout(gComponentLayout);

        gComponent.add(createInfoTextPane());
        gComponent.add(Box.createVerticalStrut(2));

        gComponent.add(createDisplayPanel());
        gComponent.add(Box.createVerticalStrut(2));

        gComponent.add(createWritePanel());
        // Empty border indents the content 15 pixels on the left and 2 on the right.
        gComponent.setBorder(BorderFactory.createEmptyBorder(3, 15, 3, 2));
        
        gComponent.add(getContinuePanel());
        
        JPanel titlePanel = createTitlePanel();
        outerPanel.add(titlePanel, "North");
        outerPanel.add(gComponent);
        
        // The whole content, title included, scrolls vertically when the panel is shorter than the
        // stack.
        JScrollPane scrollPane = new JScrollPane(outerPanel);
        scrollPane.setVerticalScrollBarPolicy(JScrollPane.VERTICAL_SCROLLBAR_AS_NEEDED);
        
        // Added without a constraint, so it fills the center of the BorderLayout set above.
        add(scrollPane);
    }

    /**
     * Puts an instruction pane above a scrollable copy of the shared jTextArea; because it calls
     * createTextArea, the area typed into here is the one the listeners and Continue act on.
     */
    private JPanel createTextAreaPanel()
    {
        if (textAreaPanel == null)
        {
            textAreaPanel = new JPanel();
            textAreaPanel.setBorder(BorderFactory.createEmptyBorder(5, 5, 5, 5));
            textAreaPanel.setLayout(new BoxLayout(textAreaPanel, BoxLayout.Y_AXIS));

            JTextPane area = new JTextPane();
            // HTML content type is needed for the FONT tag to be rendered instead of shown as
            // text.
            area.setContentType("text/html");
            // The read-only pane takes this panel's background so it blends in as a label.
            area.setBackground(this.getBackground());
            area.setEditable(false);
            StringBuffer buf = new StringBuffer();
            buf.append("<FONT FACE=\"Arial\" SIZE=\"16pt\">");
            buf.append("Test your selected preference for Writing responses by typing in the box below.");
            area.setText(buf.toString());
            textAreaPanel.add(area);

            JScrollPane pane = new JScrollPane(createTextArea());
            pane.setVerticalScrollBarPolicy(ScrollPaneConstants.VERTICAL_SCROLLBAR_AS_NEEDED);
            textAreaPanel.add(pane);

        }
        return textAreaPanel;
    }

    /**
     * Builds the note placed below the display radio buttons by createDisplayPanel; it is created
     * once and reused.
     */
    JTextPane getNotePanel()
    {
        if (notePanel == null)
        {
            notePanel = new JTextPane();
            notePanel.setContentType("text/html");
            notePanel.setBackground(this.getBackground());
            notePanel.setEditable(false);
            StringBuffer buf = new StringBuffer();

            buf.append("<FONT FACE=\"Arial\" SIZE=\"16pt\">");
            buf.append("<UL style=\"margin-left:0px;padding-left:0px;margin-top:4px\">");

            buf.append("<LI>NOTE: In the Reading section of the test only, ");
            buf.append("to assess your ability to read both character sets, some text ");
            buf.append("selections and the questions <br> based on them will be displayed in simplified characters only, " +
                    "while others will ");
            buf
                    .append("appear in traditional characters only, regardless of the<br>preference you select here.</LI></UL>");

            notePanel.setText(buf.toString());

        }
        return notePanel;
    }

    /**
     * Stacks three rows: a reminder, a warning in a larger 18pt font, and the centered Continue
     * button.
     */
    JPanel getContinuePanel()
    {
        if (continuePanel == null)
        {
            continuePanel = new JPanel();

            continuePanel.setLayout(new BoxLayout(continuePanel, BoxLayout.Y_AXIS));

            JLabel label = new JLabel("Before clicking on Continue, check to " +
                    "make sure that you have made the correct " +
                    "selections above.");

            JTextPane area1 = new JTextPane();
            area1.setContentType("text/html");
            area1.setEditable(false);
            area1.setBackground(this.getBackground());
            StringBuffer buf = new StringBuffer();

            buf.append("<FONT FACE=\"Arial\" SIZE=\"16pt\">");
            buf.append("<UL style=\"margin-left:0px;padding-left:0px;margin-top:1px\">");

            buf
                    .append("Before clicking on Continue, check to make sure that you have made the correct selections above.</UL>");

            // Wrapping each pane in a centered FlowLayout panel centers it at its preferred width
            // instead of letting the BoxLayout stretch it.
            JPanel label1 = new JPanel(new FlowLayout(FlowLayout.CENTER));

            area1.setText(buf.toString());

            label1.add(area1);

            JTextPane area2 = new JTextPane();
            area2.setContentType("text/html");
            area2.setEditable(false);
            area2.setBackground(this.getBackground());
            StringBuffer buf2 = new StringBuffer();

            buf2.append("<FONT FACE=\"Arial\" SIZE=\"18pt\">");
            buf2.append("<UL style=\"margin-left:0px;padding-left:0px;margin-top:1px\">");

            buf2.append("YOU WILL NOT BE ABLE TO CHANGE THESE SELECTIONS AFTER LEAVING THIS SCREEN.</UL>");

            JPanel label2 = new JPanel(new FlowLayout(FlowLayout.CENTER));
            area2.setText(buf2.toString());

            label2.add(area2);

            continuePanel.add(label1);
            continuePanel.add(label2);

            JPanel panel = new JPanel(new FlowLayout(FlowLayout.CENTER));
            panel.add(createContinueButton());
            continuePanel.add(panel);
        }

        return continuePanel;
    }

    private JButton createContinueButton()
    {
        // Created once, so the listener is attached only once even if this method is called again.
        if (continueButton == null)
        {
            continueButton = new JButton("Continue");

            continueButton.setMnemonic(KeyEvent.VK_ENTER);

            continueButton.addActionListener(new ActionListener()
            {
                public void actionPerformed(ActionEvent e)
                {
                    try
                    {
                        // Display is checked before writing; each missing choice shows an error
                        // dialog (message type 0 is JOptionPane.ERROR_MESSAGE) and returns before
                        // any setting is changed, so the user can fix it and press Continue again.
                        if (displayChar == null)
                        {
                            JOptionPane.showMessageDialog(LanguageConfigPanel.this, 
                                    "Please select the characters for display",
                                    "Error", 0);

                            return;
                        }
                        if (writeChar == null)
                        {
                            JOptionPane.showMessageDialog(LanguageConfigPanel.this, 
                                    "Please select the characters " +
                                            "for writing", "Error", 0);

                            return;
                        } 
                        
                         // Only displayChar decides the first flag: true for simplified, false
                         // otherwise; the other two flags are always true, and writeChar reaches
                         // the controller only through IMESelection.
                         if(displayChar.equals(_SIMPLIFIED))
                         {
                             itemDisplayView.setChineseLanguageSettings(true, true, true);
                         }
                         else
                         {
                             itemDisplayView.setChineseLanguageSettings(false, true, true);
                         }
                          
                         // Carries both chosen strings, for example "Simplified" and
                         // "Traditional", to the controller.
                         IMESelection imeSelection = new IMESelection();
                         imeSelection.setDisplayCharSet( displayChar );
                         imeSelection.setWritingCharSet( writeChar );
                       
                        //resetting ime to US input locale
                         switchInputMethodToUS(createTextArea());
                         // The default view is restored first, then the controller gets the
                         // selection, and only then is IME_SELECT_ENDED fired.
                         viewContainer.restoreDefaultItemDisplayView();
                         viewController.imeResponseChanged(imeSelection);
                         viewController.fireViewEvent(ViewEvent.IME_SELECT_ENDED);
                         

                    }
                    catch (Exception e1)
                    {
                        // Any exception from the steps above is logged at info level and not
                        // rethrown, so steps after the failing one are not carried out.
                        LOGGER.info("Error while selecting the IME charset.  Error = {} ",e1.getMessage());
                    }
                }

            });
        }
        return continueButton;
    }

    /**
     * Creates the area once with 3 rows and 40 columns; every later call returns the same
     * instance, which is why callers use it as a getter.
     */
    private JTextArea createTextArea()
    {
        if (jTextArea == null)
        {
            jTextArea = new JTextArea(3, 40);
            Font font = jTextArea.getFont();
            // deriveFont keeps the default family and style and changes only the size, to 20
            // points.
            font = font.deriveFont(20.0f);
            jTextArea.setFont(font);
            jTextArea.setLineWrap(true);
            jTextArea
                    .setLineWrap(true);
            // Wrapping breaks lines at word boundaries rather than mid-word.
            jTextArea.setWrapStyleWord(true);

            jTextArea.setBorder(BorderFactory
                    .createEtchedBorder());
        }
        return jTextArea;
    }

    /**
     * Accepts every input; the checks for missing selections live in the Continue listener.
     */
    protected boolean validateInput()
    {
        return true;
    }

    /**
     * Limits the area's input context to the simplified Hanzi subset and asks for a simplified
     * Chinese input method, whichever writing button was clicked; the simplified or traditional
     * difference comes only from the native charset call in WriteSelectionListener.
     */
    public void switchInputMethodToLanguage(JTextArea source)
    {
        InputContext im = source.getInputContext();

        Character.Subset[] newSubset = new Character.Subset[1];
        newSubset[0] = InputSubset.SIMPLIFIED_HANZI;
        im.setCharacterSubsets(newSubset);
        // selectInputMethod reports success as a boolean that is not checked here, so the log line
        // below is written either way.
        im.selectInputMethod(Locale.SIMPLIFIED_CHINESE);

        LOGGER.info("Selected Chinese IME - Pinyan (Simplified) input method for text area");
    }

    /**
     * Selects the US input method on the area's input context; the character subsets set by
     * switchInputMethodToLanguage are left as they were.
     */
    public void switchInputMethodToUS(JTextArea source)
    {
        InputContext im = source.getInputContext();

        im.selectInputMethod(Locale.US);

        LOGGER.info("Selected Chinese US input method for text area");
    }

    /**
     * Builds a nested HTML list that names the two preferences the screen asks for; created once.
     */
    private JTextPane createInfoTextPane()
    {
        if (infoTextPane == null)
        {
            infoTextPane = new JTextPane();
            infoTextPane.setContentType("text/html");
            infoTextPane.setEditable(false);
            infoTextPane.setBackground(this.getBackground());
            StringBuffer buf = new StringBuffer();
            buf.append("<FONT FACE=\"Arial\" SIZE=\"16pt\">");
            buf.append("<UL style=\"margin-left:0px;padding-left:0px;margin-top:2px\">");
            buf.append("<LI>Before the test begins, you need to select ");
            buf
                    .append("your preferences for ");
            buf.append("<UL  type=\"disc\">");
            buf.append("<LI>displaying Chinese text in simplified characters " +
            		"or in traditional characters</LI>");
            buf.append("<LI>typing your responses in the Writing section " +
            		"of the test in simplified characters or in " +
            		"traditional characters</LI></UL>");
            buf.append("</LI></UL>");

            infoTextPane.setText(buf.toString());
        }
        return infoTextPane;
    }

    /**
     * Stacks the bold heading and instruction, the two display radio buttons, and the
     * reading-section note, in that order.
     */
    private JPanel createDisplayPanel()
    {
        if (displayPanel == null)
        {
            displayPanel = new JPanel();
            displayPanel.setLayout(new BoxLayout(displayPanel, BoxLayout.Y_AXIS));

            JTextPane displayQuestionArea = new JTextPane();
            displayQuestionArea.setContentType("text/html");
            displayQuestionArea.setEditable(false);
            displayQuestionArea.setBackground(this.getBackground());
            StringBuffer buf = new StringBuffer();
            buf.append("<FONT FACE=\"Arial\" SIZE=\"18pt\">");
            buf.append("<UL style=\"margin-left:0px;padding-left:0px;margin-top:3px\">");
            buf.append("<LI><b>CHINESE TEXT THAT IS DISPLAYED FOR YOU TO READ</b></LI><br>");
            // A second FONT tag drops the size from 18pt to 16pt for the instruction after the
            // bold heading.
            buf.append("<FONT FACE=\"Arial\" SIZE=\"16pt\">");
            buf.append("<LI>Click on one of the choices below to select ")
                    .append(
                            "your preference for Chinese text that is " +
                                    "displayed for you to read.</LI></UL>");
            displayQuestionArea.setText(buf.toString());
            displayPanel.add(displayQuestionArea);

            displayPanel.add(createDisplaySelectionPanel());
            displayPanel.add(getNotePanel());

        }
        return displayPanel;
    }

    /**
     * The buttons are stacked vertically; horizontal struts in a Y_AXIS box add no height, only a
     * 10-pixel minimum width.
     */
    private JPanel createDisplaySelectionPanel()
    {
        if (displaySelectionPanel == null)
        {
            displaySelectionPanel = new JPanel(new BorderLayout());

            JPanel radioButtonPanel = new JPanel();
            radioButtonPanel.setLayout(new BoxLayout(radioButtonPanel, BoxLayout.Y_AXIS));
            radioButtonPanel.add(Box.createHorizontalStrut(10));
            radioButtonPanel.add(createSimplifiedDisplayRadioButton());
            radioButtonPanel.add(Box.createHorizontalStrut(10));
            radioButtonPanel.add(createTraditionalDisplayRadioButton());

            displaySelectionPanel.add(radioButtonPanel);
        }
        return displaySelectionPanel;
    }

    /**
     * Centers a bold Arial title whose size comes from FontLoader.
     */
    private JPanel createTitlePanel()
    {
        if (titlePanel == null)
        {
            titlePanel = new JPanel(new FlowLayout(FlowLayout.CENTER ));
            JLabel label = new JLabel("Options for Displaying and Typing Chinese Characters");
            label.setFont(FontLoader.getFont(FontLoader.ARIAL,Font.BOLD,FontLoader.getMSWordFontSize(13.0F)));
            titlePanel.add(label);
        }
        return titlePanel;
    }

    /**
     * The action command lets the shared display listener record "Simplified", and adding to
     * displayGroup unselects the other display button.
     */
    private JRadioButton createSimplifiedDisplayRadioButton()
    {
        if (displaySimplifiedRadioButton == null)
        {
            displaySimplifiedRadioButton = new JRadioButton(
                    "Simplified characters");

            displaySimplifiedRadioButton.setActionCommand(_SIMPLIFIED);
            displaySimplifiedRadioButton
                    .addActionListener(displaySelectionListener);

            displayGroup.add(displaySimplifiedRadioButton);
        }
        return displaySimplifiedRadioButton;
    }

    /**
     * Counterpart of the simplified display button, with the "Traditional" command.
     */
    private JRadioButton createTraditionalDisplayRadioButton()
    {
        if (displayTraditionalRadioButton == null)
        {
            displayTraditionalRadioButton = new JRadioButton(
                    "Traditional characters");

            displayTraditionalRadioButton.setActionCommand(_TRADITIONAL);
            displayTraditionalRadioButton
                    .addActionListener(displaySelectionListener);

            displayGroup.add(displayTraditionalRadioButton);
        }
        return displayTraditionalRadioButton;
    }

    /**
     * Stacks the heading and instruction for typed responses above the writing buttons and the
     * try-out area.
     */
    private JPanel createWritePanel()
    {
        if (writePanel == null)
        {
            writePanel = new JPanel();

            writePanel.setLayout(new BoxLayout(writePanel, BoxLayout.Y_AXIS));

            JTextPane writeQuestionArea = new JTextPane();
            writeQuestionArea.setContentType("text/html");

            writeQuestionArea.setEditable(false);
            writeQuestionArea.setBackground(this.getBackground());
            StringBuffer buf = new StringBuffer();

            buf.append("<FONT FACE=\"Arial\" SIZE=\"18pt\">");
            buf.append("<UL style=\"margin-left:0px;padding-left:0px;margin-top:2px\">");
            buf.append("<LI><b>CHINESE TEXT THAT YOU TYPE AS YOUR RESPONSES " +
            		"IN THE WRITING SECTION OF THE TEST</b></LI><br>");
            buf.append("<FONT FACE=\"Arial\" SIZE=\"16pt\">");
            buf.append("<LI>Click on one of the choices below to select your ");
            buf.append("preference for Chinese text that you will type as your responses in the Writing section of " +
                    "the test.</LI></UL>");
            writeQuestionArea.setText(buf.toString());

            writePanel.add(writeQuestionArea);
            // add the selection panel and the test panel in one panel
            writePanel.add(createWriteCompleteSelectionPanel());

        }
        return writePanel;
    }

    /**
     * Writing buttons go in North and the instruction-plus-text-area panel in South of one
     * BorderLayout panel.
     */
    private JPanel createWriteCompleteSelectionPanel()
    {
        if (writeCompleteSelectionPanel == null)
        {
            writeCompleteSelectionPanel = new JPanel(new BorderLayout());
            writeCompleteSelectionPanel.add(createWriteSelectionPanel(),
                    BorderLayout.NORTH);
            writeCompleteSelectionPanel.add(createTextAreaPanel(),
                    BorderLayout.SOUTH);
        }

        return writeCompleteSelectionPanel;
    }

    /**
     * Mirrors the display selection panel, with 10-pixel horizontal struts that add width but no
     * height.
     */
    private JPanel createWriteSelectionPanel()
    {
        if (writeSelectionPanel == null)
        {
            writeSelectionPanel = new JPanel();
            writeSelectionPanel.setLayout(new BoxLayout(writeSelectionPanel, BoxLayout.Y_AXIS));

            writeSelectionPanel.add(Box.createHorizontalStrut(10));

            writeSelectionPanel.add(createSimplifiedWriteRadioButton());

            writeSelectionPanel.add(Box.createHorizontalStrut(10));
            writeSelectionPanel.add(createTraditionalWriteRadioButton());
        }
        return writeSelectionPanel;
    }

    /**
     * The "Simplified" command is what WriteSelectionListener tests to choose the native charset.
     */
    private JRadioButton createSimplifiedWriteRadioButton()
    {
        if (writeSimplifiedRadioButton == null)
        {
            writeSimplifiedRadioButton = new JRadioButton("Simplified characters");

            writeSimplifiedRadioButton.setActionCommand(_SIMPLIFIED);
            writeSimplifiedRadioButton.addActionListener(writeSelectionListener);

            writeGroup.add(writeSimplifiedRadioButton);
        }
        return writeSimplifiedRadioButton;
    }

    /**
     * Any command other than "Simplified" is treated as traditional by the listener, so this
     * command only needs to differ.
     */
    private JRadioButton createTraditionalWriteRadioButton()
    {
        if (writeTraditionalRadioButton == null)
        {
            writeTraditionalRadioButton = new JRadioButton(
                    "Traditional characters");

            writeTraditionalRadioButton.setActionCommand(_TRADITIONAL);
            writeTraditionalRadioButton
                    .addActionListener(writeSelectionListener);
            writeGroup.add(writeTraditionalRadioButton);
        }
        return writeTraditionalRadioButton;
    }

    /**
     * Switches the native IME charset and the text area's input method
     * according to the selected writing radio button, and records the choice.
     */
    private class WriteSelectionListener implements ActionListener
    {
        /**
         * Shows a wait cursor and disables the try-out area while the native IME charset changes,
         * then restores both, switches the area's input method to Chinese and focuses it so the
         * user can type at once.
         */
        public void actionPerformed(ActionEvent e)
        {
            setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
            createTextArea().setEnabled(false);

            String command = e.getActionCommand();

            // Any command other than _SIMPLIFIED takes the traditional branch.
            if (command.equals(_SIMPLIFIED))
            {
                Native.changeChineseIMECharsetSimplified();
            }
            else
            {
                Native.changeChineseIMECharsetTraditional();

            }
            setCursor(Cursor.getPredefinedCursor(Cursor.DEFAULT_CURSOR));
            createTextArea().setEnabled(true);
            // The input method is switched after the area is re-enabled and before focus is
            // requested.
            switchInputMethodToLanguage(jTextArea);
            createTextArea().requestFocusInWindow();

            // writeChar is recorded last, so if the native call throws, the previous choice (or
            // null) is kept.
            if (command.equals(_SIMPLIFIED))
            {
                // A new String is a distinct object, but equals still matches _SIMPLIFIED, which
                // is how Continue and the listeners compare.
                writeChar = new String(_SIMPLIFIED);
            }
            else
            {
                writeChar = new String(_TRADITIONAL);
            }
        }
    }

    /**
     * Records the character set selected for displayed text.
     */
    private class DisplaySelectionListener implements ActionListener
    {
        /**
         * Only records the choice, with no input-method side effects; any command other than
         * _SIMPLIFIED records _TRADITIONAL.
         */
        public void actionPerformed(ActionEvent e)
        {
            String command = e.getActionCommand();
            if (command.equals(_SIMPLIFIED))
            {
                displayChar = new String(_SIMPLIFIED);
            }
            else
            {
                displayChar = new String(_TRADITIONAL);
            }
        }
    }

}
