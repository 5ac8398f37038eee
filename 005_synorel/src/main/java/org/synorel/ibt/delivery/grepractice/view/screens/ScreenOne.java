/*
 * Lets the user pick a practice test package from a combo box, choose disability accommodations,
 * and start, resume or review that test. The constructor fills the combo from the launcher's
 * package list and keeps a reverse map from description to package id; selecting an item splits
 * that id into a package name and administration code, publishes both as system properties, tells
 * the view which package is chosen and calls validateInput to set the view's recoverable,
 * reviewable and demo flags before enabling buttons from them. Button clicks either open the
 * accommodations dialog or, for start, resume and review, set the view's review and start flags,
 * optionally write accommodations into the registration, and launch the test on a new thread.
 * Showing the screen reselects the first package so this chain runs again with fresh state.
 */
package org.synorel.ibt.delivery.grepractice.view.screens;

import java.awt.Component;
import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.util.Properties;
import java.util.StringTokenizer;
import java.util.Vector;

import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JEditorPane;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.text.html.HTMLEditorKit;
import javax.swing.text.html.StyleSheet;

import org.synorel.ibt.delivery.grepractice.utils.CurvedBorder;
import org.synorel.ibt.delivery.grepractice.view.ADAOptions;
import org.synorel.ibt.delivery.grepractice.view.ADAOptionsDialog;
import org.synorel.ibt.delivery.grepractice.view.View;
import org.synorel.ibt.delivery.grepractice.view.WizardCard;
import org.synorel.ibt.registration.RegData;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Screen used to select the test package and
 * select accommodations, if desired.
 *
 */
public class ScreenOne extends WizardCard implements ActionListener, ItemListener
{
    private static final Logger logger = LoggerFactory.getLogger(ScreenOne.class);

    /**
     * Maps each package description shown in the combo back to its package id string, which
     * itemStateChanged splits into name and admin code.
     */
    private final Properties reversed;
    private JLabel adaOptionsDetails;
    private JComboBox pkgChoice;
    private JButton jbAdaOptions;
    private JButton jbStart;
    private JButton jbContinue;
    private JButton jbReview;
    /**
     * Accommodations currently chosen; null means none, and it is reset on every package
     * selection.
     */
    private ADAOptions adaOptions;

    public ScreenOne(View view, int width, int height)
    {
        super(view);

        reversed = new Properties();
        // These wizard controls are not needed
        getPrev().setVisible(false);
        getNext().setVisible(false);

        Box centerPanel = Box.createVerticalBox();
        Box buttonsPanel = Box.createVerticalBox();

        // Create the screen title
        JEditorPane title1 = new JEditorPane();
        HTMLEditorKit kit = new HTMLEditorKit();
        StyleSheet styleSheet = kit.getStyleSheet();
        addTitleStyle(styleSheet);
        title1.setEditorKit(kit);
        title1.setEditable(false);
        title1.setText("<HTML><body>" +
                "<div class=\"title\">" + "Practice Test Options" + "</HTML>");
        centerPanel.add(Box.createVerticalStrut(20));
        addRow(title1, centerPanel);
        // Package combo box
        centerPanel.add(Box.createVerticalStrut(2));
        // The array is sized to the package list, so an empty list leaves it empty. Slot 0
        // is set to "" and then overwritten by the first package in the loop, so the combo has no
        // blank entry unless a description is empty.
        String[] pkgArray = new String[getLauncher().getPkgList().size()];
        if (pkgArray.length > 0)
        {
            pkgArray[0] = "";
        }
        // Each Properties entry is read by its first key only: that key is the package id and its
        // value is the description shown to the user.
        Vector<Properties> plist = getLauncher().getPkgList();
        int i = 0;
        for (Properties pkgList : plist)
        {
            String pkgId = (String) pkgList.keys().nextElement();
            String pkgDescription = pkgList.getProperty(pkgId);
            // Duplicate descriptions overwrite each other here, so the last package with a given
            // description wins the lookup.
            reversed.setProperty(pkgDescription, pkgId);
            pkgArray[i++] = pkgDescription;
        }
        pkgChoice = new JComboBox(pkgArray);
        addRow(pkgChoice, centerPanel);

        centerPanel.add(Box.createVerticalStrut(20));
        pkgChoice.addItemListener(this);

        // Accommodations for disabilities
        JEditorPane title2 = new JEditorPane();
        // This style is used for all the HTML screen titles
        addTitleStyle(styleSheet);
        title2.setEditorKit(kit);
        title2.setEditable(false);
        title2.setText("<HTML><body>" +
                "<div class=\"title\">" + "Accommodations for Test Takers with Disabilities" + "</HTML>");
        addRow(title2, centerPanel);

        JPanel adaRow = new JPanel();
        adaRow.setLayout(new BoxLayout(adaRow, BoxLayout.X_AXIS));
        adaRow.setOpaque(false);
        JLabel adaRowLabel = new JLabel("Current Accommodations: ");
        adaRowLabel.setAlignmentY(Component.TOP_ALIGNMENT);
        adaRow.add(adaRowLabel);
        adaRow.add(Box.createHorizontalStrut(10));
        adaOptionsDetails = new JLabel("<html>None.<br><br><br></html>");
        adaOptionsDetails.setAlignmentY(Component.TOP_ALIGNMENT);
        adaRow.add(adaOptionsDetails);
        centerPanel.add(adaRow);

        // JButton choice for accommodations
        jbAdaOptions = new JButton("Choose Accommodations");
        jbAdaOptions.setEnabled(false);
        centerPanel.add(Box.createVerticalStrut(2));
        addRow(jbAdaOptions, centerPanel);

        // The curved border wraps the title, package and accommodations block but not the start,
        // resume and review buttons.
        centerPanel.setBorder(new CurvedBorder());
        jbAdaOptions.addActionListener(this);

        centerPanel.add(Box.createVerticalStrut(2));
        // Start test button
        jbStart = new JButton("Start Test");
        jbStart.setEnabled(false);
        jbStart.addActionListener(this);
        // Passing null as parent returns an unattached row so the resume and review buttons can be
        // appended to it before it goes into buttonsPanel.
        JPanel tmp = addRow(jbStart, null);
        tmp.add(Box.createHorizontalStrut(10));
        jbContinue = new JButton("Resume Test");
        jbContinue.setEnabled(false);
        jbContinue.addActionListener(this);
        tmp.add(jbContinue);
        tmp.add(Box.createHorizontalStrut(10));
        jbReview = new JButton("Review Answers");
        jbReview.setEnabled(false);
        jbReview.addActionListener(this);
        tmp.add(jbReview);
        buttonsPanel.add(tmp);

        centerPanel.add(Box.createVerticalStrut(2));
        centerPanel.add(Box.createVerticalGlue());
        Box jPanel = Box.createVerticalBox();
        jPanel.add(centerPanel);
        jPanel.add(Box.createVerticalStrut(2));
        jPanel.add(buttonsPanel);
        // Minimum, preferred and maximum are equal so the box layout keeps the block at a fixed
        // size; for example a 800 by 600 window gives 730 by 440.
        Dimension minimumSize = new Dimension((width - 70), (height / 2) + 140);
        Dimension preferredSize = new Dimension((width - 70), (height / 2) + 140);
        Dimension maximumSize = new Dimension((width - 70), (height / 2) + 140);
        centerPanel.setMinimumSize(minimumSize);
        centerPanel.setPreferredSize(preferredSize);
        centerPanel.setMaximumSize(maximumSize);
        getCenterPanel().add(jPanel);
    }

    /**
     * Handles selection of a test package and updates the buttons
     * and ADA options accordingly.
     */
    public void itemStateChanged(ItemEvent ie)
    {
        String selectedPkgDescription;
        // Combo changes fire a DESELECTED event for the old item too; only the SELECTED one is
        // handled so the work runs once per change.
        if (ie.getStateChange() != ItemEvent.SELECTED)
        {
            return;
        }
        JComboBox pkgChoiceEventSource = (JComboBox) ie.getSource();
        if (pkgChoiceEventSource.equals(pkgChoice))
        {
            // Old package properties and buttons are cleared first so nothing from the previous
            // selection survives if processing the new one fails partway.
            System.getProperties().remove("ibt.standalone.pkgId");
            System.getProperties().remove("ibt.standalone.pkgAdmcode");

            jbStart.setEnabled(false);
            jbContinue.setEnabled(false);
            jbReview.setEnabled(false);
            jbAdaOptions.setEnabled(false);
            adaOptions = null;
            adaOptionsDetails.setText("<html>None.<br><br><br></html>");

            selectedPkgDescription = (String) pkgChoiceEventSource.getSelectedItem();
            // The id is split on whitespace into package name then admin code; for a value "A B",
            // pkgName is "A" and admcode is "B".
            StringTokenizer strTok = new StringTokenizer(reversed.getProperty(selectedPkgDescription));
            String pkgName = strTok.nextToken();
            String admcode = strTok.nextToken();
            System.setProperty("ibt.standalone.pkgId", pkgName);
            System.setProperty("ibt.standalone.pkgAdmcode", admcode);
            View view = getView();
            view.setSelectedPackage(pkgName);
            // Called for its side effects: it sets the view's recoverable and reviewable flags
            // that the next lines read, so it must run before them. Its return value is ignored.
            validateInput();

            jbStart.setEnabled(true);
            jbContinue.setEnabled(view.isRecoverable());
            jbReview.setEnabled(view.isReviewable());
            jbAdaOptions.setEnabled(true);
            // Accommodations are prefilled from registration data only when it marks the candidate
            // as eligible; otherwise the display falls back to "None."
            if (view.getRegistration().getRegData().isAdaCandidate())
            {
                adaOptions = view.getRegistration().getAdaOptionsFromRegData(view.isZoomTextInstalled());
                adaOptionsDetails.setText(adaOptions.toString());
            }
            else
            {
                adaOptions = null;
                adaOptionsDetails.setText("<html>None.<br><br><br></html>");
            }
        }
    }

    /**
     * Override to implement behavior when a button is clicked.
     */
    public void actionPerformed(ActionEvent ae)
    {
        Object source = ae.getSource();
        View view = getView();
        // The busy flag is cleared at the end of this method, right after the launch thread is
        // started, not when the launch finishes.
        view.setBusy(true);
        if (source.equals(jbAdaOptions))
        {
            // Options are loaded from registration data on first use so the dialog opens with the
            // registered values rather than empty ones.
            if (adaOptions == null)
            {
                adaOptions = view.getRegistration().getAdaOptionsFromRegData(view.isZoomTextInstalled());
            }
            // Pass the options screen our parent View and the list of Registration AdaOptions
            ADAOptionsDialog optionsDialog = new ADAOptionsDialog(view, true, adaOptions);
            // The options are read back right after the dialog is built with its modal flag set,
            // and the details label shows their text form.
            adaOptions = optionsDialog.getAdaOptions();
            adaOptionsDetails.setText(adaOptions.toString());
        }
        else
        {
            // Set review status.
            view.setReview(false);
            // Compares the selected package to the preview package id ignoring case to tell
            // whether this is the demo test.
            boolean isDemoTest = view.getSelectedPackage().equalsIgnoreCase(view.getPreviewTestPkgID());

            if (source.equals(jbStart))
            {
                view.setStartNewTest(true);
                // Starting fresh deletes earlier results first, and then writes any chosen
                // accommodations into the registration before launch.
                view.getRegistration().deleteResultsDir();
                // Add ADA options
                extractAndSaveRegData();
            }
            else if (source.equals(jbReview))
            {
                // Review mode is turned on only for non-demo tests; the resume button leaves
                // review false and start-new false as set above.
                view.setReview(!isDemoTest);
            }

            try
            {
                // Launch runs off the event thread so the Swing UI stays responsive while the test
                // loads.
                new Thread()
                {
                    public void run()
                    {
                        View view = getView();
                        view.launch(view.getRegistration());
                    }
                }.start();
            }
            catch (Throwable t)
            {
                t.printStackTrace();
            }
        }
        view.setBusy(false);
    }

    public void setVisible(boolean visible)
    {
        super.setVisible(visible);
        // pkgChoice is null until the constructor assigns it, so calls made before that are
        // skipped.
        if (visible && null != pkgChoice && pkgChoice.getItemCount() > 0)
        {
            // Clearing then setting index 0 forces a SELECTED event even when item 0 was already
            // selected, so button states and view flags are recomputed on every show.
            pkgChoice.setSelectedIndex(-1);
            pkgChoice.setSelectedIndex(0);
            pkgChoice.requestFocusInWindow();
        }
    }

    /**
     * Creates a row with the specified component.
     */
    private JPanel addRow(JComponent component, JComponent parent)
    {
        JPanel row = createRow();
        row.add(component);
        if (parent != null)
        {
            parent.add(row);
        }
        return row;
    }

    /**
     * Method used to validate input on this screen.
     */
    protected boolean validateInput()
    {
        View view = getView();
        String pkgId = view.getSelectedPackage();
        // Accepts only an id of exactly 23 characters containing "PKG"; anything else shows a
        // warning dialog and returns false.
        if (pkgId != null && !"".equals(pkgId) && pkgId.length() == 23 && pkgId.indexOf("PKG") != -1)
        {
            // Set the recoverable and review switches to false. They are reconfigured below
            // if a registration already exists.

            view.setRecoverable(false);
            view.setReviewable(false);
            boolean isDemoTest = view.getSelectedPackage().equalsIgnoreCase(view.getPreviewTestPkgID());
            view.setDemoTest(isDemoTest);

            // If a registration already exists, then the candidate is trying to resume or review
            if (view.checkExistenceAndCreateIfNecessary())
            {
                logger.warn("Registration exists.");
                // Status stays 0 if it is missing or not a number, which marks the test as not
                // reviewable.
                int status = 0;
                try
                {
                    status = Integer.parseInt(view.getRegistration().getTestStatus());
                }
                catch (Throwable t)
                {
                    // Do nothing
                }
                boolean restartable = view.getRegistration().isRestartable();
                // Any nonzero status makes the test reviewable, except demo tests, which are never
                // reviewable or recoverable here.
                if (status != 0)
                {
                    // Test may be reviewed.
                    view.setReviewable(!isDemoTest);
                    logger.warn("Test may be reviewed.");
                }
                else
                {
                    logger.warn("Test may NOT be reviewed.");
                }
                if (restartable && !isDemoTest)
                {
                    view.setRecoverable(true);
                    logger.warn("Test may be recovered.");
                }
                else
                {
                    logger.warn("Test may NOT be recovered.");
                }
            }
            else
            {
                logger.warn("Registration does NOT exist. A new one has been created");
            }

            return true;
        }
        else
        {
            JOptionPane.showMessageDialog(null, "Please select a practice test to continue.",
                    "Select a Practice Test", JOptionPane.WARNING_MESSAGE);
            return false;
        }
    }

    /**
     * Override to implement behavior when the Back button is clicked.
     */
    protected void processPrev()
    {
        // This wizard control is not needed
    }

    /**
     * Override to implement behavior when the Next button is clicked.
     */
    protected void processNext()
    {
        // This wizard control is not needed
    }

    /**
     * Write failures are printed and swallowed, so the caller continues to launch even if saving
     * fails.
     */
    private void saveRegistration()
    {
        View view = getView();
        try
        {
            view.getRegistration().saveToFile();
        }
        catch (Throwable t)
        {
            t.printStackTrace();
        }
    }

    public void extractAndSaveRegData()
    {
        RegData.ADAParameter[] adaParameters;
        Vector<RegData.ADAParameter> v = new Vector<RegData.ADAParameter>();
        // With no accommodations chosen the registration data is left as is but still saved.
        if (adaOptions != null)
        {
            if (adaOptions.isZoomText())
            {
                RegData.ADAParameter zoomText = new RegData.ADAParameter("20");
                zoomText.setDescription("Zoom Text");
                v.add(zoomText);
            }
            if (adaOptions.isAdjustableColor())
            {
                RegData.ADAParameter adjustableColor = new RegData.ADAParameter("21");
                adjustableColor.setDescription("Adjustable Colors");
                v.add(adjustableColor);
            }
            // Each time factor is added only when above zero, so a multiplier of 0 means the
            // option is off; for example 1.5 gives an extended time parameter with multiplier 1.5.
            float tmFactor = (float) adaOptions.getExtendedTimeMult();
            if (tmFactor > 0.0F)
            {
                RegData.ADAParameter timeMultiplier = new RegData.ADAParameter("84");
                timeMultiplier.setTimeMultiplier(tmFactor);
                timeMultiplier.setDescription("Extended Time");
                v.add(timeMultiplier);
            }
            float addlBreakTime = (float) adaOptions.getAdditionalBreakTime();
            if (addlBreakTime > 0.0F)
            {
                RegData.ADAParameter addlBreakMinutes = new RegData.ADAParameter("32");
                addlBreakMinutes.setTimeMultiplier(addlBreakTime);
                addlBreakMinutes.setDescription("Additional Break Time");
                v.add(addlBreakMinutes);
            }
            adaParameters = v.toArray(new RegData.ADAParameter[0]);
            // Add ADA options and save to file
            RegData regData = getView().getRegistration().getRegData();
            // Clears the candidate flag that itemStateChanged checks before loading options from
            // registration data, and replaces the parameter list with only the options built
            // above.
            regData.setAdaCandidate(false);
            regData.setAdaParameters(adaParameters);
        }
        saveRegistration();
    }

    /**
     * Adds the title style used for all screen titles.
     */
    private void addTitleStyle(StyleSheet styleSheet)
    {
        // The title font size comes from the view's point size and is applied in pixels, so titles
        // scale with that setting.
        styleSheet.addRule(".title" +
                " {font-family:Arial, sans-serif;" +
                "font:bold " + getView().getPointSizeUsed() + "px;" +
                "color:rgb(96,0,0);" +
                "text-align:left;" +
                "}");
    }
}
