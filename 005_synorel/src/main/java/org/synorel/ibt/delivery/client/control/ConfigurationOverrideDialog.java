/*
 * Shows a non-modal Swing dialog where an operator reviews and changes client startup properties
 * before launch, then returns the edited set to the caller. displayDialog builds the dialog from a
 * Properties set, shows it, and polls a completion flag until a button, a window close or dispose
 * sets that flag. Keys that have their own controls appear in the top grid. Every other key except
 * the review-launch flag becomes a label and text field in a hidden, scrollable advanced panel. On
 * Launch, collectUpdatedProperties writes the control values and then the advanced text fields
 * into a new Properties object, logging each difference from the original set.
 */
package org.synorel.ibt.delivery.client.control;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.FlowLayout;
import java.awt.GridLayout;
import java.awt.HeadlessException;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.awt.im.InputSubset;
import java.util.Arrays;
import java.util.Enumeration;
import java.util.Locale;
import java.util.Properties;
import java.util.Vector;

import javax.swing.BorderFactory;
import javax.swing.ButtonGroup;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;
import javax.swing.JTextField;
import javax.swing.UIManager;
import javax.swing.border.LineBorder;

import org.synorel.ibt.delivery.client.wnative.Native;
import org.synorel.iset.audio.AudioUtil;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class ConfigurationOverrideDialog extends JDialog
{
    private static final Logger logger = LoggerFactory.getLogger ( ConfigurationOverrideDialog.class );
    /**
     * Every PropertyEditor uses this one-row, two-column layout, so each advanced row shows the
     * key on the left and its editable value on the right.
     */
    private static final GridLayout pairLayout = new GridLayout (1,2);

    public static final String GO_OPTION = "Launch";
    public static final String CONFIG_DIALOG_TITLE = "IBT Client Configuration Override";
    public static final String CONFIG_DIALOG_NAME = "IBT Client Configuration Override";
    /**
     * The two chipmunk speed choices. The selected one is written with toString, for example "4",
     * under the fast-playback-speed key, and only when chipmunk mode is checked.
     */
    private static final Integer fastChipmunkSpeed = 4;
    private static final Integer slowChipmunkSpeed = 2;

    /**
     * The caller's set. It is read for initial control values, copied to build the advanced
     * editors, and compared against in putOverride; this class never writes to it.
     */
    private final Properties originalProperties;
    /**
     * Set by Exit, Launch, window closing and dispose. displayDialog polls it to know when to stop
     * waiting.
     */
    private boolean completed;
    /**
     * Stays null unless Launch is pressed within the time limit and collectUpdatedProperties
     * finishes.
     */
    private Properties updatedProperties;

    private JPanel commonPropsPanel = new JPanel ();
    private JPanel advancedClientPropsPanel = new JPanel ();
    private JPanel buttonPanel = new JPanel ();

    private JLabel apptIdLabel = new JLabel ( "  Appointment Number , RegSysId:" );
    private JLabel apptIdValue = new JLabel ( "" );
    private JLabel packageIdLabel = new JLabel ( "  Test Package Code:" );
    private JLabel testPackageValue = new JLabel ( "" );
    private JLabel prebuiltConstraintLabel = new JLabel ( "  Prebuilt Object Constraint:" );
    private JTextField prebuiltConstraintText = new JTextField ();
    private JLabel prebuiltAdminCodeLabel = new JLabel ( "  Prebuilt Admin Code:" );
    private JTextField prebuiltAdminCodeText = new JTextField ();
    private JCheckBox fullScreenCB = new JCheckBox ( "Full Screen" );
    private JCheckBox kbdFilterCB = new JCheckBox ( "Enable Keyboard Filter" );
    private JCheckBox showTestModeGroupCB = new JCheckBox ( "Show Test Mode Group" );
    private JCheckBox showSilkModeGroupCB = new JCheckBox ( "Show Silk Mode Group" );
    private JCheckBox promptTimersCB = new JCheckBox ( "Prompt For Timers" );
    private JCheckBox chipmunkModeCB = new JCheckBox ( "Chipmunk Mode" );
    private JCheckBox reviewModeCB = new JCheckBox ( "Review Mode" );
    private JRadioButton micCheckPerformButton = new JRadioButton ( "Perform" );
    private JRadioButton micCheckFailButton = new JRadioButton ( "Fail" );
    private JRadioButton micCheckPassButton = new JRadioButton ( "Pass" );
    private ButtonGroup micCheckButtonGroup = new ButtonGroup ();
    private JLabel lblChipmunkSpeed = new JLabel ( "Chipmunk Speed: " );
    private JComboBox cmbChipmunkSpeed = new JComboBox ( new Integer[] {fastChipmunkSpeed, slowChipmunkSpeed } );
    private JPanel pnlChipmunkSpeed = new JPanel ();
    private JLabel micCheckLabel = new JLabel ( "  Microphone Check:" );
    private JPanel micCheckPanel = new JPanel ();

    private JButton exitButton = new JButton ();
    private JButton goButton = new JButton ();
    private JButton showAdvPropsButton = new JButton ();
    private JButton devSettings = new JButton ();
    private JButton showPinyinIme = new JButton ();

    /**
     * Built once in the constructor, in sorted key order. collectUpdatedProperties and the
     * advanced get/set methods read it.
     */
    private Vector<PropertyEditor> propertyEditors;
    /**
     * Holds "Exit" or GO_OPTION after a button press. It stays null when the window is closed from
     * its frame or when collecting the properties throws.
     */
    private String optionSelected;
    private JScrollPane advPropsscrollPane;
    /**
     * Construction time in milliseconds; the Launch handler measures the 2.5 minute limit from
     * here.
     */
    private long dialogStartTime;
    /**
     * Replaced by every displayDialog call, so getDialog returns the most recently created dialog.
     */
    private static ConfigurationOverrideDialog instance;
    private PinyinImeConfigureDialog pinyinConfigDialog;
    private JLabel autoRunLabel = new JLabel("Auto Run Enabled");
    /**
     * Its text is written unchanged as "ibt.client.fullauto". The row is shown only for
     * development deployments, but the value is always collected, so other deployments send the
     * default "false".
     */
    private JComboBox autoRunComboBox = new JComboBox(new String[]{"false","fast","slow"});

    // Created through the static 'displayDialog' method
    private ConfigurationOverrideDialog ( Properties properties )
    {
        this.originalProperties = properties;
        dialogStartTime = System.currentTimeMillis ();

        setTitle ( CONFIG_DIALOG_TITLE );
        setName ( CONFIG_DIALOG_NAME );
        setSize ( 630, 450 );

        // Because the dialog is non-modal, setVisible returns at once, and displayDialog blocks by
        // polling the completed flag instead.
        setModal ( false );

        // Set-up Main Panel - all configuration controls
        getContentPane ().setLayout ( new BorderLayout () );
        // Components fill this grid row by row in the order they are added, so every label must be
        // added directly before its value control.
        commonPropsPanel.setLayout ( new GridLayout ( 10, 2 ) );
        commonPropsPanel.setBorder ( BorderFactory.createLineBorder ( Color.black ) );

        // Set values within panel from original properties collection
        apptIdValue.setText (
                "" + properties.getProperty ( "ibt.testlaunch.param.apntmtID" ) + " , "
                + properties.getProperty ( "ibt.testlaunch.param.regSysID" ) );
        // If a key is missing, string concatenation makes the appointment label read "null ,
        // null", while a null package code leaves its label blank.
        testPackageValue.setText (
                properties.getProperty ( "ibt.client.test.package.code" ) );
        prebuiltConstraintText.setText (
                properties.getProperty ( "ibt.client.prebuiltobjectconstraint" ) );
        prebuiltAdminCodeText.setText (
                properties.getProperty ( "ibt.client.prebuilt.admin.code" ) );
        // parseBoolean is true only for "true" in any case. A missing key or any other text leaves
        // the box unchecked, and collecting then writes "false".
        fullScreenCB.setSelected ( Boolean.parseBoolean ( properties.getProperty ( "ibt.client.fullscreen" ) ) );
        kbdFilterCB.setSelected ( Boolean.parseBoolean ( properties.getProperty ( "ibt.client.keyboard.filter.active" ) ) );
        promptTimersCB.setSelected ( Boolean.parseBoolean ( properties.getProperty ( "ibt.client.timersprompt" ) ) );

        // Set-up mic check radio buttons (3-wise)
        micCheckPanel.setLayout(new FlowLayout(FlowLayout.LEFT));
        micCheckButtonGroup.add ( micCheckPerformButton );
        micCheckPanel.add(micCheckPerformButton);
        micCheckButtonGroup.add ( micCheckPassButton );
        micCheckPanel.add(micCheckPassButton);
        micCheckButtonGroup.add ( micCheckFailButton );
        micCheckPanel.add(micCheckFailButton);
        // Perform is the default. collectUpdatedProperties sends a mic override only when Pass or
        // Fail is chosen.
        micCheckPerformButton.setSelected(true);
        
        // Set-up the Chipmunk speed combo box, and set-up the mode checkbox to trigger
        // enabling/disabling of this speed control as required
        lblChipmunkSpeed.setLabelFor(cmbChipmunkSpeed);
        // Runs before the listener is attached so the speed controls start disabled, matching the
        // unchecked mode box. After that, each click on the box re-syncs them.
        updateChipmunkControls();
        chipmunkModeCB.addActionListener( new ActionListener() {
    		
    		public void actionPerformed(ActionEvent arg0) {
    			updateChipmunkControls();
    		}
    	});
        
        // Set-up panel for Chipmunk Speed type controls.
        pnlChipmunkSpeed.setLayout(new FlowLayout(FlowLayout.LEFT));
        pnlChipmunkSpeed.add(lblChipmunkSpeed);
        pnlChipmunkSpeed.add(cmbChipmunkSpeed);
        // Add all components to main panel

        commonPropsPanel.add ( apptIdLabel, null );
        commonPropsPanel.add ( apptIdValue, null );
        commonPropsPanel.add ( packageIdLabel, null );
        commonPropsPanel.add ( testPackageValue, null );
        commonPropsPanel.add ( prebuiltConstraintLabel, null );
        commonPropsPanel.add ( prebuiltConstraintText, null );
        commonPropsPanel.add ( prebuiltAdminCodeLabel, null );
        commonPropsPanel.add ( prebuiltAdminCodeText, null );
        commonPropsPanel.add ( fullScreenCB, null );
        commonPropsPanel.add (kbdFilterCB, null);
        commonPropsPanel.add ( showTestModeGroupCB, null );
        // The box is set only when the key exists. Otherwise it stays unchecked, and Launch still
        // writes "false" for this key.
        if(properties.getProperty("ibt.client.testmodegroup") != null) {
            showTestModeGroupCB.setSelected(Boolean.parseBoolean(properties.getProperty("ibt.client.testmodegroup")));
        }
        commonPropsPanel.add ( promptTimersCB, null );
        commonPropsPanel.add( chipmunkModeCB);
        commonPropsPanel.add(pnlChipmunkSpeed);
        commonPropsPanel.add ( micCheckLabel, null );
        commonPropsPanel.add ( micCheckPanel, null );
        autoRunComboBox.setEditable(false);
        // The auto-run row appears only when the development-deployment key equals "true",
        // ignoring case.
        if ("true".equalsIgnoreCase(properties.getProperty("ibt.client.development.deployment"))) {
            commonPropsPanel.add ( autoRunLabel, null );
            commonPropsPanel.add ( autoRunComboBox, null );
        }
        commonPropsPanel.add ( showSilkModeGroupCB, null );
        if(properties.getProperty("ibt.client.silkmodegroup") != null) {
            showSilkModeGroupCB.setSelected(Boolean.parseBoolean(properties.getProperty("ibt.client.silkmodegroup")));
        }
        // This box's initial state is set later, in buildAdvancedPropertyEditors, from the
        // review-launch key.
        commonPropsPanel.add ( reviewModeCB, null );

        // Add this panel to the main content pane
        getContentPane ().add ( commonPropsPanel, BorderLayout.NORTH );

        // Add in the advanced scrolling properties panel
        advancedClientPropsPanel.setBorder ( BorderFactory.createLineBorder ( Color.black ) );
        // Zero rows means any number of rows in one column, so the warning label and each editor
        // each take a full-width row.
        advancedClientPropsPanel.setLayout ( new GridLayout ( 0, 1 ) );

        // Create the remaining property editors for all the client properties that were
        // set, and were NOT operator-configurable
        buildAdvancedPropertyEditors ();

        // Add to container, and hide to be shown only on user request
        advPropsscrollPane = new JScrollPane (advancedClientPropsPanel);
        // Stays hidden until the Show Advanced Properties button toggles it.
        advPropsscrollPane.setVisible ( false );
        getContentPane ().add ( advPropsscrollPane, BorderLayout.CENTER );

        // Built after the advanced panel exists, because the toggle handler refers to
        // advPropsscrollPane.
        initButtons ();
        getContentPane ().add ( buttonPanel, BorderLayout.SOUTH );
    }

    private void setCompleted(boolean c) {
        completed = c;
    }

    private boolean isCompleted() {
        return this.completed;
    }

    // configure the buttons and panel
    private void initButtons()
    {
        exitButton.setText ( "Exit" );
        exitButton.addActionListener ( new ActionListener ()
        {
            public void actionPerformed(ActionEvent arg0 )
            {
                // Exit leaves updatedProperties null, so displayDialog returns null.
                optionSelected = "Exit";
                setCompleted(true);
                dispose();
            }
        } );

        goButton.setText ( GO_OPTION );
        goButton.addActionListener ( new ActionListener ()
        {
            public void actionPerformed(ActionEvent arg0 )
            {
                try
                {
                    // The limit is 150000 ms from construction. For example, pressing Launch 151
                    // seconds after opening gives 151000 > 150000, so the message is shown and the
                    // result is treated as Exit.
                    if ( System.currentTimeMillis () - dialogStartTime > 150000 ) { // 2.5 mins
                        JOptionPane.showMessageDialog ( null,
                                                        "User waited too long (> 2.5 mins) on this dialog before launching.\nPlease restart the test." );
                        optionSelected = "Exit";
                    }
                    else {

                        // Properties are collected only on a timely launch, so a timed-out dialog
                        // returns null.
                        collectUpdatedProperties ();
                        optionSelected = GO_OPTION;
                    }

                }
                finally
                {
                    // Runs in a finally block so that the flag is set and the polling loop ends
                    // even if collectUpdatedProperties throws. In that case optionSelected stays
                    // null and displayDialog returns null.
                    setCompleted(true);
                    dispose();
                }
            }
        } );

        showAdvPropsButton.setText ( "Show Advanced Properties" );
        showAdvPropsButton.addActionListener ( new ActionListener ()
        {
            public void actionPerformed(ActionEvent arg0 )
            {
                // The shown/hidden state is held only in the button text, so both label strings
                // here must match the ones used when setting the text.
                if ( showAdvPropsButton.getText ().equals ( "Show Advanced Properties" ) ) {
                    advPropsscrollPane.setVisible ( true );
                    showAdvPropsButton.setText ( "Hide Advanced Properties" );
                }
                else {
                    advPropsscrollPane.setVisible ( false );
                    showAdvPropsButton.setText ( "Show Advanced Properties" );
                }

                // Re-lays out the content pane so the centre area appears or collapses at once.
                validate ();
            }
        } );

        devSettings.setText ( "Development Settings" );
        devSettings.addActionListener ( new ActionListener ()
        {
            public void actionPerformed(ActionEvent arg0 )
            {
                // doClick selects Pass in the button group and fires its listeners. Collecting
                // then writes the mic-level-fail key as "false".
                micCheckPassButton.doClick ();
           
                promptTimersCB.setSelected ( true );
                showTestModeGroupCB.setSelected(true);
                // setSelected does not fire the checkbox's action listener, so
                // updateChipmunkControls does not run and the speed combo is enabled here
                // directly.
                chipmunkModeCB.setSelected(true);
                cmbChipmunkSpeed.setEnabled(true);
                cmbChipmunkSpeed.setSelectedItem ( fastChipmunkSpeed );
            }
        } );

        showPinyinIme.setText ( "Configure Pinyin Ime" );
        showPinyinIme.addActionListener ( new ActionListener ()
        {
            public void actionPerformed(ActionEvent arg0 )
            {
                // Checks again at click time. The helper dialog is created on first use and reused
                // afterwards.
                if (Native.isPinyinIMEInstalled ()) {
                    if (!getPinyinConfigDialog ().isVisible ()) {
                        getPinyinConfigDialog ().setVisible ( true );
                    }
                }
            }
        } );

        // Checked once while the buttons are built, so the button stays disabled for the dialog's
        // whole life if the IME is absent then.
        if (!Native.isPinyinIMEInstalled ()) {
            logger.info ( "Disabling 'Show Pinyin Ime' button because Pinyin IME is not installed" );
            showPinyinIme.setEnabled ( false );
        }
        // The panel's default FlowLayout places the buttons left to right in this order.
        buttonPanel.add ( goButton, null );
        buttonPanel.add ( showAdvPropsButton, null );
        buttonPanel.add ( showPinyinIme, null );
        buttonPanel.add (devSettings, null);
        buttonPanel.add ( exitButton, null );
    }
       
    //keeps speed and mode checkbox in sync.
    private void updateChipmunkControls() {
		// Both the combo and its label follow the checkbox state, so a speed can only be changed
		// while chipmunk mode is on.
		cmbChipmunkSpeed.setEnabled(chipmunkModeCB.isSelected());
		lblChipmunkSpeed.setEnabled(chipmunkModeCB.isSelected());		
	}

    private PinyinImeConfigureDialog getPinyinConfigDialog()
    {
        // Created lazily, once per override dialog. After Done disposes it, the same object is
        // shown again on the next click.
        if (pinyinConfigDialog == null) {
            pinyinConfigDialog = new PinyinImeConfigureDialog ();
        }

        return pinyinConfigDialog;
    }

    /**
     * Shows the ConfigurationOverrideDialog and waits until the user has finished with it.
     *
     * @return the updated properties when the user launched, otherwise null
     */
    public static Properties displayDialog(final Properties properties ) {

        // Every call builds a new dialog from the given set and replaces the static instance.
        instance = new ConfigurationOverrideDialog ( properties );

        instance.addWindowListener ( new WindowAdapter () {

            // Closing from the window frame sets the flag but no option, so the method returns
            // null.
            public void windowClosing(WindowEvent we ) {
                logger.debug ( "Window closing." );
                instance.setCompleted(true);
            }

        } );

        // Returns immediately because the dialog is non-modal.
        instance.setVisible ( true );

        // wait for completion
        while ( ! instance.isCompleted() ) {
            try {
                Thread.sleep ( 500 );
            }
            catch ( InterruptedException ex ) {
                // An interrupt is rethrown as an unchecked exception; the dialog is not disposed
                // here.
                throw new RuntimeException ( "Configuration dialog interrupted during sleep", ex );
            }
        }

        logger.debug ( "configuration dialog no longer displayed." );

        String selected = instance.getOptionSelected ();
        // Only GO_OPTION returns properties. Exit, the timeout, a frame close or a failed
        // collection all return null.
        if ( selected != null && selected.equals ( GO_OPTION ) ) {
            logger.debug ( "user selected GO from configuration dialog." );
            return instance.getUpdatedProperties ();
        }
        else {
            logger.debug ( "user selected EXIT from configuration dialog." );
            return null;
        }

    }

    // Override super implementation, to ensure 'completed' flag is always set so the
    // wait loop in displayDialog ends
    @Override
    public void dispose(){
        // Exit and Launch both end here. Setting the flag after super.dispose also ends the wait
        // when anything else disposes the dialog.
        super.dispose ();
        setCompleted(true);
        logger.debug("Configuration dialog is disposed"); ;
    }

    /**
     * Package-private access to the latest dialog; it is null before the first displayDialog call.
     */
    static ConfigurationOverrideDialog getDialog () {
        return instance;
    }


    /**
     * @return  - properties collected when the user launched, otherwise null
     */
    private Properties getUpdatedProperties ()
    {
        return updatedProperties;
    }

    /**
     * Valid options: 'Launch' and 'Exit'. Null when the window was closed without a choice.
     *
     * @return  - value of optionSelected
     */
    private String getOptionSelected ()
    {
        return optionSelected;
    }

    private void collectUpdatedProperties ()
    {
        // A new set, so the caller gets only the keys written below and the original set stays
        // unchanged.
        updatedProperties = new Properties ();

        // -------------------------------------------
        // Pick out the 'main' (operator-configurable) properties
        // -------------------------------------------
        putOverride(updatedProperties, "ibt.client.prebuiltobjectconstraint", prebuiltConstraintText.getText() );
        putOverride(updatedProperties, "ibt.client.prebuilt.admin.code", prebuiltAdminCodeText.getText() );

        // Checkbox states are stored as "true" or "false".
        putOverride(updatedProperties, "ibt.client.fullscreen", Boolean.toString ( fullScreenCB.isSelected () ) );
        putOverride(updatedProperties, "ibt.client.keyboard.filter.active", Boolean.toString ( kbdFilterCB.isSelected () ) );
        putOverride(updatedProperties, "ibt.client.testmodegroup", Boolean.toString ( showTestModeGroupCB.isSelected () ) );
        putOverride(updatedProperties, "ibt.client.silkmodegroup", Boolean.toString ( showSilkModeGroupCB.isSelected () ) );
        putOverride(updatedProperties, "ibt.testlaunch.param.reviewLaunch", Boolean.toString(reviewModeCB.isSelected()));
        putOverride(updatedProperties, "ibt.client.timersprompt", Boolean.toString ( promptTimersCB.isSelected () ) );

        // Only send override properties if chipmunk mode selected
        if (chipmunkModeCB.isSelected ()) {
            putOverride(updatedProperties, AudioUtil.UTEST_FORCE_FAST_PLAYBACK, "true");
            putOverride(updatedProperties, AudioUtil.UTEST_FAST_PLAYBACK_SPEED, cmbChipmunkSpeed.getSelectedItem ().toString ());
        }

        // Only send override properties if not Perform (i.e. send for Pass/Fail)
        if (!micCheckPerformButton.isSelected () ) {
        	putOverride(updatedProperties, AudioUtil.UTEST_FORCE_MIC_LEVEL_FAIL, Boolean.toString(micCheckFailButton.isSelected()));
        }

        // Always written, even when the auto-run row is hidden.
        putOverride(updatedProperties, "ibt.client.fullauto", autoRunComboBox.getSelectedItem().toString());

        // ---------------------------------------------------------------------------------
        // Now, pick out of the advanced remaining properties & update those
        // ---------------------------------------------------------------------------------
        for ( int i = 0; i < propertyEditors.size (); i++)
        {
            PropertyEditor pe = propertyEditors.elementAt ( i );

                putOverride (updatedProperties,  pe.getPropertyName () , pe.getPropertyCurrentValue () );

        }
    }

    // Debug method to confirm nature of any overrides between initial props set, and the player-overriden values
    private void putOverride (Properties props, String name, String value) {

        // The value is always stored; only the log message depends on the comparison. For example,
        // an original fullscreen value of "TRUE" with the box checked gives "true", which is
        // logged as a user override even though both parse to true.
        String oldValue = originalProperties.getProperty ( name );
            if (oldValue == null) {
            logger.warn ("Warning: client property {} has been added with value = '{}'", name, value);
            } else if (! oldValue.equals ( value ) ) {
            logger.info ("Warning: client property {} initial value = '{}' has been overriden by user to new value = '{}'", name, oldValue, value);
        }

        props.put ( name, value );
    }

    // -------------------------------------------------------------------------------------------------------------
    // Show all the remaining client properties as textfields
    // -------------------------------------------------------------------------------------------------------------
    private void buildAdvancedPropertyEditors ()
    {
        // initially copy ALL
        Properties properties = new Properties ();
        // Copies every entry into a working set. Each key and value is cast to String, so a
        // non-String entry would throw ClassCastException here.
        Enumeration<Object> propNamesEnum = originalProperties.keys ();
        while(propNamesEnum.hasMoreElements()) {
            String propName = (String) propNamesEnum.nextElement();
            properties.setProperty( propName, (String) originalProperties.get(propName));
        }
        // Remove any that have been displayed above
        properties.remove ( "ibt.client.prebuiltobjectconstraint" );
        properties.remove ( "ibt.client.prebuilt.admin.code" );
        properties.remove ( "ibt.client.fullscreen" );
        properties.remove ( "ibt.client.keyboard.filter.active") ;
        properties.remove ( "ibt.client.testmodegroup" );
        properties.remove ( "ibt.client.silkmodegroup");
        properties.remove ( "ibt.client.timersprompt" );
        properties.remove ( AudioUtil.UTEST_FORCE_FAST_PLAYBACK);
        properties.remove ( AudioUtil.UTEST_FORCE_MIC_LEVEL_FAIL );
        properties.remove ("ibt.client.fullauto" );

        JLabel label = new JLabel (" WARNING: DO NOT ALTER THESE VALUES UNLESS YOU UNDERSTAND THE EFFECTS!");
        label.setForeground ( Color.RED );
        advancedClientPropsPanel.add (label);

        propertyEditors = new Vector<PropertyEditor> ();

        // Sorts in natural String order, so "ibt.client.prop10" comes before "ibt.client.prop2".
        Object[] sortedKeys = properties.keySet ().toArray ();
        Arrays.sort ( sortedKeys );
        for (Object keyObject: sortedKeys ) {
            String key = (String) keyObject;
            PropertyEditor pe = new PropertyEditor ( key, (String) properties.get(key) );
            // The review-launch key gets no editor. Only the exact text "true", case-sensitive
            // unlike parseBoolean, checks the Review Mode box.
            if (!key.equals("ibt.testlaunch.param.reviewLaunch")) {
                propertyEditors.add ( pe);
                advancedClientPropsPanel.add ( pe );
            }
            if (key.equals("ibt.testlaunch.param.reviewLaunch")) {
                String val = (String) properties.get(key);
                if (val != null && val.equals("true")) {
                    reviewModeCB.setSelected(true);
                }
            }
        }
    }

    // -----------------------------------------------------------------------------
    // Static entry-point - shows the dialog with sample properties
    // -----------------------------------------------------------------------------
    public static void main (String[] args){
        // Loads the native library and sets the cross-platform look and feel. Any failure prints
        // the stack trace and exits with status 1.
        try {

                Native.loadLibrary();
                UIManager.setLookAndFeel(UIManager.getCrossPlatformLookAndFeelClassName());

            }
            catch(Exception e) {
                e.printStackTrace();
                System.exit(1);
            }

    	// Sample set for a standalone run. The appointment, registration and package keys fill the
    	// top labels, and the rest become advanced editors. displayDialog blocks this main thread
    	// while the dialog is open.
    	Properties properties = new Properties();
        properties.put("ibt.client.prop1","value1");
        properties.put("ibt.client.prop2","value2");
        properties.put("ibt.client.prop3","value3");
        properties.put("ibt.client.prop4","value4");
        properties.put("ibt.client.prop5","value5");
        properties.put("ibt.client.prop6","value6");
        properties.put("ibt.client.prop7","value7");
        properties.put("ibt.client.prop8","value8");
        properties.put("ibt.client.prop9","value9");
        properties.put("ibt.client.prop10","value10");
        properties.put("ibt.delivery.client.some.very.long.property.name.here2","with a very long value in it as a string2");
        properties.put("ibt.delivery.client.some.very.long.property.name.here2","with a very long value in it as a string2");
        properties.put("ibt.delivery.client.some.very.long.property.name.here2","with a very long value in it as a string2");
        properties.put( "ibt.testlaunch.param.apntmtID", "1234567812345678");
        properties.put("ibt.testlaunch.param.regSysID", "RR1");
        properties.put("ibt.client.test.package.code", "TELXMLDEMO0905000PKG005");

        if (ConfigurationOverrideDialog.displayDialog(properties) == null) {
            logger.debug("Dialog returned null properties");
        }
        else {
            logger.debug("Dialog returned non-null properties");
        }
        // Exits with status 0 whatever the dialog returned.
        System.exit(0);
    }


    // -----------------------------
    // Support structure & methods
    // -----------------------------
    private class PropertyEditor extends JPanel
    {
        /**
         * The key named in this row. Its text field is read only when collected or queried, so
         * edits take effect on Launch.
         */
        private String propertyName;
        private JTextField textField;

        public PropertyEditor (String name, String valueValue )
        {
            this.propertyName = name;
            setLayout(pairLayout);
            add ( new JLabel ( name + ":" ) );
            this.textField = new JTextField ( valueValue );
            add ( textField );
        }

        public String getPropertyName ()
        {
            return propertyName;
        }

        public String getPropertyCurrentValue ()
        {
            return textField.getText ();
        }
    }

    /**
     * Searches the editors in order and returns the current text of the first one with this key.
     * Returns null for keys with dedicated controls, the review-launch key, or keys absent from
     * the original set.
     */
    public String getAdvancedProperty(String propName) {

        Enumeration<PropertyEditor> e = propertyEditors.elements ();
        while (e.hasMoreElements ()) {
            PropertyEditor propEditor = e.nextElement ();
            if ( propEditor.getPropertyName ().equals ( propName ) ) {
                return propEditor.getPropertyCurrentValue ();
            }
        }

        return null;
    }

    /**
     * Changes the text of the editor with this key. Keys come from a key set, so at most one
     * editor matches, and an unknown name has no effect.
     */
    public void setAdvancedProperty(String propName, String value) {
        Enumeration<PropertyEditor> e = propertyEditors.elements ();
        while (e.hasMoreElements ()) {
            PropertyEditor propEditor = e.nextElement ();
            if ( propEditor.getPropertyName ().equals ( propName ) ) {
                propEditor.textField.setText ( value );
            }
        }
    }


    /**
     * Helper window for trying Pinyin input. It turns the native IME window on when built and when
     * shown, and turns it off before Done disposes the window.
     */
    private class PinyinImeConfigureDialog extends JDialog
    {
        private JTextArea textArea = new JTextArea ();

        public PinyinImeConfigureDialog() throws HeadlessException {
            setSize ( 350,400 );
            setTitle ( "Pinyin IME Configuruation" );

            getContentPane().setLayout ( new BorderLayout () );
            JTextArea instructionsArea = new JTextArea(
                "The Pinyin IME language bar should now be visible.\n" +
                "Please configure your Pinyin character set settings\n" +
                "using the language bar. These will be the settings\n" +
                "used for the entire test. Use the text area below to\n" +
                "test your selections before proceeding.");
            instructionsArea.setEditable ( false );
            getContentPane().add ( instructionsArea, BorderLayout.NORTH );

            JPanel cmdPanel = new JPanel ();
            JButton doneButton = new JButton ( "Done" );
            doneButton.addActionListener ( new ActionListener ()
            {
                public void actionPerformed(ActionEvent event )
                {
                    closeImeDialog ();
                }
            } );
            cmdPanel.add ( doneButton );
            getContentPane().add ( cmdPanel, BorderLayout.SOUTH );

            textArea.setBorder ( new LineBorder(Color.BLACK,1, true) );
            getContentPane().add ( textArea, BorderLayout.CENTER );
            // Limits the text area to simplified Hanzi and selects the Simplified Chinese input
            // method, so typing here exercises the operator's IME settings.
            Character.Subset[] subsets = new Character.Subset[1];
            subsets[0] = InputSubset.SIMPLIFIED_HANZI;
            textArea.getInputContext ().setCharacterSubsets ( subsets );
            textArea.getInputContext ().selectInputMethod ( Locale.SIMPLIFIED_CHINESE );
            textArea.requestFocusInWindow ();
            Native.setIMEWindowVisible ( true );
        }

        private void closeImeDialog()
        {
            // The IME window is turned off before dispose, so it does not stay visible after the
            // dialog closes.
            Native.setIMEWindowVisible ( false );
            dispose ();
        }

        /**
         * Reshowing after Done restores the focus and turns the IME window back on. Hiding with
         * false makes no native call.
         */
        public void setVisible (boolean b ) {
            super.setVisible ( b );
            if (b) {
                textArea.requestFocusInWindow ();
                Native.setIMEWindowVisible ( true );
            }
        }
    }

}
