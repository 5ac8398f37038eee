/*
 * Modal launch dialog for the IME tester that gathers a language and display options. Each
 * component is built lazily by its getter on first call. Three Spanish KMAP checkboxes set or
 * remove system properties as soon as they are toggled. Launch copies the language, full-screen
 * and Pinyin choices into fields and disposes the dialog, so a caller blocked in setVisible can
 * read the getters afterwards. If the dialog is closed without Launch, the getters return the
 * field initial values, not defaultSelectedLang.
 */
package org.synorel.ibt.delivery.client.imetester;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JPanel;

public class BasicConfigurationDialog extends JDialog {

    /**
     * Order here is the combo's display order, and the first entry also seeds selectedLanguage.
     */
    private ImeTestFrame.LANG[] LANG_OPTIONS = new ImeTestFrame.LANG[] { ImeTestFrame.LANG.CHINESE, ImeTestFrame.LANG.JAPANESE, ImeTestFrame.LANG.SPANISH_IME, ImeTestFrame.LANG.SPANISH_TOOLBAR, ImeTestFrame.LANG.FRENCH_TOOLBAR,
            ImeTestFrame.LANG.GERMAN_TOOLBAR, };

    private JPanel jPanelMain = null;

    private JCheckBox jCheckBoxFullScreen = null;

    private JCheckBox jCheckBoxDisplayPinyinConfig = null;

    private JCheckBox jCheckBoxReverseKMapDisplayDirection = null;

    private JCheckBox jCheckBoxFilterKMapWhileTyping = null;

    private JCheckBox jCheckBoxAllowDoubleClickToSelect = null;

    private JPanel jPanelOptions = null;

    private JPanel jPanelButtons = null;

    private JButton jButtonGo = null;

    private JComboBox jComboBoxLanguages = null;

    /**
     * Refers to LANG_OPTIONS by simple name, so that field must stay declared above this one.
     * Keeps CHINESE until Launch is pressed.
     */
    private ImeTestFrame.LANG selectedLanguage = LANG_OPTIONS[0];

    /**
     * Set only by the Launch handler, false otherwise.
     */
    private boolean fullScreen;

    private boolean displayPinyinConfig;

    /**
     * @param defaultSelectedLang
     *            the language initially selected
     */
    public BasicConfigurationDialog(ImeTestFrame.LANG defaultSelectedLang) {

        initialize(defaultSelectedLang);

    }

    /**
     * getMainPanel must run before setSelectedItem because it creates the combo box.
     * setSelectedItem also fires the combo's action listener, which sets each option checkbox's
     * enabled state for the default language.
     */
    private void initialize(ImeTestFrame.LANG defaultSelectedLang) {
        this.setModal(true);
        this.setSize(new Dimension(500, 200));
        this.setTitle("IME Tester Launch Options");
        this.setContentPane(getMainPanel());
        this.jComboBoxLanguages.setSelectedItem(defaultSelectedLang);
    }

    private JPanel getMainPanel() {
        if (jPanelMain == null) {
            jPanelMain = new JPanel();
            jPanelMain.setLayout(new BorderLayout());
            jPanelMain.add(getOptionsPanel(), java.awt.BorderLayout.CENTER);
            jPanelMain.add(getButtonsPanel(), java.awt.BorderLayout.SOUTH);
        }

        return jPanelMain;
    }

    private JCheckBox getFullScreenCheckBox() {
        if (jCheckBoxFullScreen == null) {
            jCheckBoxFullScreen = new JCheckBox();
            jCheckBoxFullScreen.setText("Full screen + keyboard filter on (must have ETS keyboard driver installed)");
            jCheckBoxFullScreen.setMnemonic('f');
            jCheckBoxFullScreen.setSelected(false);
        }
        return jCheckBoxFullScreen;
    }

    private JCheckBox getPinyinConfigCheckBox() {
        if (jCheckBoxDisplayPinyinConfig == null) {
            jCheckBoxDisplayPinyinConfig = new JCheckBox();
            jCheckBoxDisplayPinyinConfig.setText("Display Pinyin Configuration Screen (Chinese Pinyin IME Only)");
        }
        return jCheckBoxDisplayPinyinConfig;
    }

    private JCheckBox getReverseKMapCheckBox() {
        if (jCheckBoxReverseKMapDisplayDirection == null) {
            jCheckBoxReverseKMapDisplayDirection = new JCheckBox();
            jCheckBoxReverseKMapDisplayDirection.setText("Reverse 'Get This' & 'Type This' columns (Spanish KMAP IME Only)");
            jCheckBoxReverseKMapDisplayDirection.setSelected(false);
            // Takes effect at once, not on Launch. Unchecking removes the property rather than
            // setting it to false.
            jCheckBoxReverseKMapDisplayDirection.addActionListener(new ActionListener() {
                public void actionPerformed(java.awt.event.ActionEvent e) {
                    if (jCheckBoxReverseKMapDisplayDirection.isSelected()) {
                        System.setProperty("net.sourceforge.jgim.KMapListModel.reverse.get.and.type.columns", "true");
                    }
                    else {
                        System.getProperties().remove("net.sourceforge.jgim.KMapListModel.reverse.get.and.type.columns");
                    }
                }
            });
        }
        return jCheckBoxReverseKMapDisplayDirection;
    }

    private JCheckBox getFilterKMapCheckBox() {
        if (jCheckBoxFilterKMapWhileTyping == null) {
            jCheckBoxFilterKMapWhileTyping = new JCheckBox();
            jCheckBoxFilterKMapWhileTyping.setText("Do not filter IME results while typing (Spanish KMAP IME Only)");
            jCheckBoxFilterKMapWhileTyping.setSelected(false);
            // Same pattern as the reverse-columns box: the property exists only while the box is
            // checked.
            jCheckBoxFilterKMapWhileTyping.addActionListener(new ActionListener() {
                public void actionPerformed(java.awt.event.ActionEvent e) {
                    if (jCheckBoxFilterKMapWhileTyping.isSelected()) {
                        System.setProperty("net.sourceforge.jgim.GUIGenericInputMethod.skip.filter.on.match", "true");
                    }
                    else {
                        System.getProperties().remove("net.sourceforge.jgim.GUIGenericInputMethod.skip.filter.on.match");
                    }
                }
            });
        }
        return jCheckBoxFilterKMapWhileTyping;
    }

    private JCheckBox getDoubleClickCheckBox() {
        if (jCheckBoxAllowDoubleClickToSelect == null) {
            jCheckBoxAllowDoubleClickToSelect = new JCheckBox();
            jCheckBoxAllowDoubleClickToSelect.setText("Activate double click to select choice in IME window (Spanish KMAP IME Only)");
            jCheckBoxAllowDoubleClickToSelect.setSelected(false);
            jCheckBoxAllowDoubleClickToSelect.addActionListener(new ActionListener() {
                public void actionPerformed(java.awt.event.ActionEvent e) {
                    if (jCheckBoxAllowDoubleClickToSelect.isSelected()) {
                        System.setProperty("net.sourceforge.jgim.GUIGenericInputMethod.allow.double.click.to.select", "true");
                    }
                    else {
                        System.getProperties().remove("net.sourceforge.jgim.GUIGenericInputMethod.allow.double.click.to.select");
                    }
                }
            });
        }
        return jCheckBoxAllowDoubleClickToSelect;
    }

    /**
     * Six rows by one column, filled in the order of the add calls, with the combo box in the last
     * row.
     */
    private JPanel getOptionsPanel() {
        if (jPanelOptions == null) {
            GridLayout layout = new GridLayout();
            layout.setRows(6);
            layout.setColumns(1);
            jPanelOptions = new JPanel();
            jPanelOptions.setLayout(layout);
            jPanelOptions.add(getFullScreenCheckBox(), null);
            jPanelOptions.add(getPinyinConfigCheckBox(), null);
            jPanelOptions.add(getDoubleClickCheckBox(), null);
            jPanelOptions.add(getFilterKMapCheckBox(), null);
            jPanelOptions.add(getReverseKMapCheckBox(), null);
            jPanelOptions.add(getLanguagesComboBox(), null);
        }
        return jPanelOptions;
    }

    private JPanel getButtonsPanel() {
        if (jPanelButtons == null) {
            jPanelButtons = new JPanel();
            jPanelButtons.setLayout(new GridBagLayout());
            jPanelButtons.add(getGoButton(), new GridBagConstraints());
        }
        return jPanelButtons;
    }

    private JButton getGoButton() {
        if (jButtonGo == null) {
            jButtonGo = new JButton();
            jButtonGo.setText("Launch");
            jButtonGo.setMnemonic('l');
            jButtonGo.addActionListener(new ActionListener() {

                public void actionPerformed(java.awt.event.ActionEvent e) {
                    // Reads the widgets directly, which relies on getOptionsPanel having already
                    // created them. The KMAP options are not stored here because their system
                    // properties were already set when they were toggled.
                    selectedLanguage = (ImeTestFrame.LANG) jComboBoxLanguages.getSelectedItem();
                    fullScreen = jCheckBoxFullScreen.isSelected();
                    displayPinyinConfig = jCheckBoxDisplayPinyinConfig.isSelected();
                    dispose();
                }
            });
        }
        return jButtonGo;
    }

    private JComboBox getLanguagesComboBox() {
        if (jComboBoxLanguages == null) {
            jComboBoxLanguages = new JComboBox(LANG_OPTIONS);
            jComboBoxLanguages.addActionListener(new java.awt.event.ActionListener() {
                @SuppressWarnings("unchecked")
                public void actionPerformed(java.awt.event.ActionEvent e) {
                    // Enables each checkbox only for its own language. The Pinyin box is also
                    // cleared when disabled, so a hidden tick cannot reach displayPinyinConfig.
                    // The KMAP boxes are only disabled, so their system properties stay as set.
                    // The full-screen box is never disabled.
                    ImeTestFrame.LANG selectedItem = (ImeTestFrame.LANG) jComboBoxLanguages.getSelectedItem();

                    // If language is null do nothing
                    if (selectedItem == null) {
                        return;
                    }

                    // If Chinese Selected, then allow Pinyin Config Option
                    if (selectedItem.equals(ImeTestFrame.LANG.CHINESE)) {
                        getPinyinConfigCheckBox().setEnabled(true);
                    }
                    else {
                        getPinyinConfigCheckBox().setSelected(false);
                        getPinyinConfigCheckBox().setEnabled(false);
                    }

                    // If Spanish IME Selected, then allow Spanish Related Options
                    if (selectedItem.equals(ImeTestFrame.LANG.SPANISH_IME)) {
                        getDoubleClickCheckBox().setEnabled(true);
                        getReverseKMapCheckBox().setEnabled(true);
                        getFilterKMapCheckBox().setEnabled(true);
                    }
                    else {
                        getDoubleClickCheckBox().setEnabled(false);
                        getReverseKMapCheckBox().setEnabled(false);
                        getFilterKMapCheckBox().setEnabled(false);
                    }
                }
            });
        }
        return jComboBoxLanguages;
    }

    /**
     * @return the selectedLanguage
     */
    public ImeTestFrame.LANG getSelectedLanguage() {
        return selectedLanguage;
    }

    /**
     * @return the fullScreen
     */
    public boolean isFullScreen() {
        return fullScreen;
    }

    /**
     * @return the displayPinyinConfig
     */
    public boolean isDisplayPinyinConfig() {
        return displayPinyinConfig;
    }

}
