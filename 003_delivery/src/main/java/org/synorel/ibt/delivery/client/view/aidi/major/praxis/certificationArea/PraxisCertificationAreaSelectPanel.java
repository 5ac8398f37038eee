/*
 * Lets the user search a major field list by full or partial name and shows the matches below the
 * search box. Pressing Search runs performSearch, which replaces any earlier result block inside
 * mainPanel. That block holds spacers, a caption with the match count, and a result table that is
 * given this panel. Chosen fields go through selectionMade to the listener passed at construction,
 * while Continue skips choosing and ends the major-select step through the container and view
 * controller. An optional list table, enabled by a constructor flag, is refreshed by
 * changeCertificationAreaList.
 */
package org.synorel.ibt.delivery.client.view.aidi.major.praxis.certificationArea;

import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ArrayList;

import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextArea;
import javax.swing.JTextField;
import javax.swing.SwingConstants;
import javax.swing.border.Border;

import org.synorel.ibt.delivery.client.view.aidi.AIDIConstants;
import org.synorel.ibt.delivery.client.view.aidi.CurrentChoicesList;
import org.synorel.ibt.delivery.client.view.toefl.ItemViewContainer;
import org.synorel.ibt.plugin.client.LogLevel;
import org.synorel.ibt.plugin.client.MajorField;
import org.synorel.ibt.plugin.client.MajorFieldList;
import org.synorel.ibt.plugin.client.MajorFieldResponse;
import org.synorel.ibt.plugin.client.MajorTypeConstant;
import org.synorel.ibt.plugin.client.UtilityServices;
import org.synorel.ibt.plugin.client.ViewContainerController;
import org.synorel.ibt.plugin.client.ViewEvent;

public class PraxisCertificationAreaSelectPanel extends JPanel  {

    private MajorFieldList majorFieldList;

    /**
     * Static, so every instance shares it: each constructor call overwrites it, and
     * getUtilityServices returns whichever value was set last.
     */
    private static UtilityServices utilityServices;
    private ViewContainerController controller;
    private ItemViewContainer container;
    private JPanel jPanelSearchPanel;
    private JPanel jPanelNameEntry;
    private JTextField jTextFieldNameSearch;
    private JButton jButtonSearch;
    private JButton jButtonContinue;
    private JPanel jPanelSearchButtons;
    private JPanel jPanelContinueButtons;
    private JPanel mainPanel;

    /**
     * Receives each selected field; the master panel passes its certification-area controller
     * here.
     */
    private PraxisCertificationAreaSelectListener selectListener;

    /**
     * Fixed at construction. When false, the list table is never created and
     * changeCertificationAreaList does nothing.
     */
    private boolean displayCertificationAreaList;
    /**
     * Set by createSearchResultsText. Non-null means a result block is already in mainPanel and
     * must be removed before the next one is added.
     */
    private JTextArea searchResultsTextPane;
    private PraxisCertificationAreaTable certificationAreaTable;
    private PraxisCertificationAreaListTable certificationAreaListTable;
    /**
     * Spacers of the current result block, kept so performSearch can remove exactly these
     * instances.
     */
    private Component rigidAreaAboveSearchLabel;
    private Component rigidAreaAboveSearchResults;
    private CurrentChoicesList currentChoicesList;
    private JLabel searchErrorMessageLabel;


    public PraxisCertificationAreaSelectPanel(PraxisCertificationAreaSelectListener selectListener,
            MajorFieldList majorFieldList, ItemViewContainer container,
            UtilityServices utilityServices, boolean displayCertificationAreaList,
            ViewContainerController viewController, MajorTypeConstant majorTypeList){
        super();
        this.majorFieldList = majorFieldList;
        this.container = container;
        this.selectListener = selectListener;
        // Assigned through the class name because the field is static.
        PraxisCertificationAreaSelectPanel.utilityServices = utilityServices;
        this.displayCertificationAreaList = displayCertificationAreaList;
        this.controller = viewController;
        initComponents();
    }

    private void initComponents() {
        setBackground(Color.white);        
        mainPanel = new JPanel();
        mainPanel.setBackground( Color.WHITE);
        mainPanel.setBorder( BorderFactory.createEmptyBorder( 20, 20, 20, 20 ) );
        // The vertical BoxLayout stacks the heading, a 12-pixel spacer and the search box, and
        // after a search the result block, in the order they are added.
        mainPanel.setLayout( new BoxLayout( mainPanel, BoxLayout.Y_AXIS ) );
        JLabel jLabelFindDescript = new JLabel();

        jLabelFindDescript.setText("1. Find Your Intended Certification Area");
        jLabelFindDescript.setFont(AIDIConstants.LARGE_BOLD_FONT);
        jLabelFindDescript.setAlignmentX(LEFT_ALIGNMENT);
        jLabelFindDescript.setHorizontalTextPosition(SwingConstants.LEFT);
        jLabelFindDescript.setHorizontalAlignment(SwingConstants.LEFT);
        mainPanel.add(jLabelFindDescript, null);
        mainPanel.add( Box.createRigidArea( new Dimension( 0, 12 ) ) );
        mainPanel.add(getSearchPanel(), null);
        add(mainPanel);
        // The list table starts with no data and is made visible; changeCertificationAreaList
        // later hides it for a null or empty list.
        if(this.displayCertificationAreaList) {
            certificationAreaListTable = new PraxisCertificationAreaListTable(null);
            certificationAreaListTable.setAlignmentX(LEFT_ALIGNMENT);
            add(certificationAreaListTable);
            add(Box.createRigidArea( new Dimension( 0, 10 ) ));
            certificationAreaListTable.setVisible(true);
        }
    }

    private JPanel getSearchPanel() {
        if (jPanelSearchPanel == null) {
            jPanelSearchPanel = new JPanel();
            jPanelSearchPanel.setAlignmentX(Component.LEFT_ALIGNMENT);
            // The field is already set at this point, so the getter returns the same panel that
            // BoxLayout requires as its target.
            jPanelSearchPanel.setLayout( new BoxLayout(getSearchPanel(), BoxLayout.Y_AXIS) );
            Border border = BorderFactory.createLineBorder( Color.black, 1 );
            jPanelSearchPanel.setBorder(border);
            jPanelSearchPanel.setBackground( Color.white );
            jPanelSearchPanel.add(getNameEntryPanel(), null);
            jPanelSearchPanel.add(getSearchButtonsPanel(), null);
            // Setting the same 950x120 maximum, preferred and minimum size stops the vertical
            // BoxLayout from stretching or shrinking the search box.
            jPanelSearchPanel.setMaximumSize(new Dimension(950,120));
            jPanelSearchPanel.setPreferredSize(new Dimension(950,120));
            jPanelSearchPanel.setMinimumSize(new Dimension(950,120));
        }
        return jPanelSearchPanel;
    }

    private JPanel getNameEntryPanel() {
        if (jPanelNameEntry == null) {
            JLabel jLabelName = new JLabel();
            jLabelName.setText( "Major Field Name:" );
            jLabelName.setFont(AIDIConstants.DEFAULT_FONT);
            jLabelName.setPreferredSize(AIDIConstants.SEARCH_PANEL_LABEL_SIZE);
            jLabelName.setMinimumSize(AIDIConstants.SEARCH_PANEL_LABEL_SIZE);
            jLabelName.setHorizontalAlignment(SwingConstants.LEFT);
            JLabel jLabelMessage = new JLabel();
            jLabelMessage.setText( "(Enter a full or partial name)" );
            jLabelMessage.setFont(AIDIConstants.DEFAULT_FONT);
            jLabelMessage.setBackground( Color.white );
            jLabelMessage.setHorizontalAlignment(SwingConstants.LEFT);

            jPanelNameEntry = new JPanel();
            FlowLayout jPanelNameEntryFlowLayout = new FlowLayout( FlowLayout.LEFT );
            jPanelNameEntry.setLayout( jPanelNameEntryFlowLayout );
            jPanelNameEntry.setAlignmentX( Component.LEFT_ALIGNMENT );
            jPanelNameEntry.setBackground( Color.white );
            jPanelNameEntry.setBorder( BorderFactory.createEmptyBorder( 10,10,10,10 ) );
            jPanelNameEntry.add(jLabelName, null);
            jPanelNameEntry.add(getNameSearchField(), null);
            jPanelNameEntry.add(jLabelMessage, null);

        }
        return jPanelNameEntry;
    }

    private JTextField getNameSearchField() {
        if (jTextFieldNameSearch == null) {
            jTextFieldNameSearch = new JTextField("");
            jTextFieldNameSearch.setFont(AIDIConstants.DEFAULT_FONT);
            Dimension textfieldSize = new Dimension(300,25);
            jTextFieldNameSearch.setPreferredSize(textfieldSize);
        }
        return jTextFieldNameSearch;
    }

    private JButton getSearchButton() {
        if (jButtonSearch == null) {
            jButtonSearch = new JButton();
            jButtonSearch.setAlignmentX(LEFT_ALIGNMENT);
            jButtonSearch.setFont(AIDIConstants.DEFAULT_FONT);
            jButtonSearch.setText( "Search" );
            // Searches start only from this button; the text field has no action listener of its
            // own.
            jButtonSearch.addActionListener(
                    new ActionListener() {
                        public void actionPerformed(ActionEvent evt) {
                            performSearch();
                        }
                    }
            );
        }
        return jButtonSearch;
    }

    private JLabel getSearchErrorMessageLabel() {
        if(searchErrorMessageLabel == null) {
            // Hidden until performSearch sees a blank name. It is created once and then shown or
            // hidden on later searches.
            searchErrorMessageLabel = new JLabel("Please enter a major field name.");
            searchErrorMessageLabel.setFont(AIDIConstants.DEFAULT_BOLD_FONT);
            searchErrorMessageLabel.setForeground(Color.RED);
            searchErrorMessageLabel.setVisible(false);
        }
        return searchErrorMessageLabel;
    }
    
    private JPanel getSearchButtonsPanel() {
        if (jPanelSearchButtons == null) {
            jPanelSearchButtons = new JPanel();
            GridLayout gridLayout = new GridLayout(1,2);
            jPanelSearchButtons.setLayout(gridLayout);
            jPanelSearchButtons.setAlignmentX( Component.LEFT_ALIGNMENT );
            FlowLayout jPanelNameEntryFlowLayout = new FlowLayout( FlowLayout.LEFT, 10,10 );
            // This flow layout replaces the grid set just above, so the Search button, Continue
            // button and error label sit left to right with 10-pixel gaps.
            jPanelSearchButtons.setLayout( jPanelNameEntryFlowLayout );
            jPanelSearchButtons.setBackground( Color.white );
            jPanelSearchButtons.setBorder( BorderFactory.createEmptyBorder( 0,0,0,0 ) );
            jPanelSearchButtons.add(getSearchButton(), null);
            jPanelSearchButtons.add(getContinueButton(), null);
            jPanelSearchButtons.add(getSearchErrorMessageLabel(), null);
        }
        return jPanelSearchButtons;
    }

    private void performSearch() {
        // Trimming makes a name of only spaces count as empty. For example, "  bio " searches for
        // "bio", while "   " shows the error label and leaves earlier results in place.
        String name = getNameSearchField().getText().trim();
        if(name.length() > 0) {
            // The label exists here because it is created when the search buttons panel is built
            // during construction.
            searchErrorMessageLabel.setVisible(false);
            // Removes the previous block's four components so repeated searches do not stack
            // result blocks; on the first search nothing is removed.
            if(searchResultsTextPane != null) {
                mainPanel.remove(searchResultsTextPane);
                mainPanel.remove(certificationAreaTable);
                mainPanel.remove(rigidAreaAboveSearchLabel);
                mainPanel.remove(rigidAreaAboveSearchResults);
            }
            // Searches the list given at construction; the second argument is passed through
            // unchanged.
            ArrayList<MajorField> foundMajors = majorFieldList.searchList(name,true);
            // The table receives this panel as well as a model built from the matches.
            certificationAreaTable = new PraxisCertificationAreaTable(
                    new PraxisCertificationAreaTableModel(foundMajors), this);
            certificationAreaTable.setAlignmentX(Component.LEFT_ALIGNMENT);
            rigidAreaAboveSearchLabel = Box.createRigidArea( new Dimension( 0, 20 ) );
            rigidAreaAboveSearchResults = Box.createRigidArea( new Dimension( 0, 10 ) );

            // Added under the search box in this order: a 20-pixel spacer, the caption, a 10-pixel
            // spacer, then the table.
            mainPanel.add(rigidAreaAboveSearchLabel);
            mainPanel.add(createSearchResultsText(foundMajors.size()));
            mainPanel.add(rigidAreaAboveSearchResults);
            mainPanel.add(certificationAreaTable);
        }
        else {
            searchErrorMessageLabel.setVisible(true);
        }
        // Revalidated on both branches so that added, removed or newly shown components are laid
        // out again.
        mainPanel.revalidate();
    }

    private JTextArea createSearchResultsText(int numResults) {
        // Also records the new caption in the field that the next performSearch checks when
        // deciding whether to remove an old block.
        searchResultsTextPane = new JTextArea();
        String rndTxt = null;
        
        // The count is appended at the end, so 4 matches give a final line of "Search Results - 4
        // result(s):".
        searchResultsTextPane.setText(
                  "2. Select Your Intended Certification Area Field\n"
                + "If the major you are looking for is not listed below, check the spelling, "
                + "try a partial name search, or search for \"Other\" \n" +
                "and select the appropriate major.\n"
                + "Search Results - "    
                + numResults + " result(s):");
        
        searchResultsTextPane.setFont( AIDIConstants.LARGE_BOLD_FONT );
        searchResultsTextPane.setBackground(Color.WHITE);
        searchResultsTextPane.setAlignmentX(LEFT_ALIGNMENT);
        searchResultsTextPane.setWrapStyleWord(true);
        searchResultsTextPane.setLineWrap(true);
        // A fixed 950x60 size with word wrap keeps the caption inside the 950-pixel column used by
        // the search box.
        searchResultsTextPane.setMaximumSize(new Dimension(950,60));
        searchResultsTextPane.setMinimumSize(new Dimension(950,60));
        searchResultsTextPane.setPreferredSize(new Dimension(950,60));
        return searchResultsTextPane;
    }

    public static UtilityServices getUtilityServices() {
        return utilityServices;
    }

    /**
     * Package-private entry point for a chosen field. It logs the description, so fieldSelected
     * must be non-null, and then hands the field to the listener.
     */
    void selectionMade(MajorField fieldSelected) {
        utilityServices.log(LogLevel.DEBUG,"selectionMade : fieldSelected =" + fieldSelected.getDescription());
        selectListener.certificationAreaSelectionMade(fieldSelected);
    }

    /**
     * Restores the container's default item view first, then fires MAJOR_SELECT_ENDED. An
     * exception from either step goes to fatalError, and if the restore throws, the event is not
     * fired.
     */
    void skipSelection() {
        utilityServices.log(LogLevel.DEBUG,"User skipped selecting major field and continued...");
        try {
            container.restoreDefaultItemDisplayView();
            controller.fireViewEvent(ViewEvent.MAJOR_SELECT_ENDED);
        }
        catch (Exception e) {
            utilityServices.fatalError("Error while User skipped selecting major field and continued...", e);
        }
    }

    private JButton getContinueButton() {
        if (jButtonContinue == null) {
            jButtonContinue = new JButton();
            jButtonContinue.setAlignmentX(LEFT_ALIGNMENT);
            jButtonContinue.setFont(AIDIConstants.DEFAULT_FONT);
            jButtonContinue.setText( "Continue" );
            jButtonContinue.addActionListener(
                    new ActionListener() {
                        public void actionPerformed(ActionEvent evt) {
                            // This outer catch covers anything thrown outside skipSelection's own
                            // try block, such as from its debug logging call.
                            try {
                                skipSelection();
                            }
                            catch (Exception e) {
                                utilityServices.fatalError("Error when continue button pressed", e);
                            }
                        }
                    }
            );
        }
        return jButtonContinue;
    }
    
    /** Resets panels for new entry*/
    public void resetGUI() {
        utilityServices.log(LogLevel.DEBUG,"resetGUI called...");
        // Only the name field is cleared; any result block and the error label stay as they were.
        getNameSearchField().setText("");
    }

    public void changeCertificationAreaList(ArrayList<MajorFieldResponse> majorFieldResponse) {
        // When the flag is false the list table was never created, so this guard keeps the call
        // from touching a null table.
        if(displayCertificationAreaList) {
            certificationAreaListTable.updateData(majorFieldResponse);
           // The table is shown only for a non-null, non-empty list. An empty list still updates
           // the table's data but hides it.
           if(majorFieldResponse != null) {
                certificationAreaListTable.setVisible(!majorFieldResponse.isEmpty());
            }
            else {
                certificationAreaListTable.setVisible(false);
            }
        }
    }

    public void changeCurrentChoices(String[] currentChoicesArray) {
        if(currentChoicesList != null) {
            currentChoicesList.setListData(currentChoicesArray);
        }
    }
   
}
