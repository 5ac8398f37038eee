/*
 * Builds the department step of a selection screen: a name search box, a row of navigation buttons
 * and, after each search, a results table whose Select buttons report a department. A search trims
 * the typed name, asks the DepartmentList for matches, and appends a heading and a
 * DepartmentSelectTable below the button row, first removing any earlier results. Choices reach
 * the DepartmentSelectListener through selectionMade, either from a table row or as null from Skip
 * Department, while the institution-change and cancel buttons go straight to the AIDIController.
 * The optional score-recipient table and the current-choices list at the top are refreshed from
 * outside through changeRecipientList and changeCurrentChoices.
 */
package org.synorel.ibt.delivery.client.view.aidi.dept;

import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;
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

import org.synorel.ibt.delivery.client.view.aidi.AIDIConstants;
import org.synorel.ibt.delivery.client.view.aidi.AIDIController;
import org.synorel.ibt.delivery.client.view.aidi.CurrentChoicesList;
import org.synorel.ibt.delivery.client.view.aidi.ScoreRecipientTable;
import org.synorel.ibt.delivery.client.view.aidi.inst.InstitutionSelectMode;
import org.synorel.ibt.plugin.client.Department;
import org.synorel.ibt.plugin.client.DepartmentList;
import org.synorel.ibt.plugin.client.InstitutionResponse;
import org.synorel.ibt.plugin.client.UtilityServices;

public class DepartmentSelectPanel extends JPanel
{

    /**
     * Decides the wording of the institution-change and cancel buttons; ATTENDING gives the
     * undergraduate wording, any other mode the score-recipient wording.
     */
    private InstitutionSelectMode mode;
    private DepartmentSelectListener selectListener;
    /**
     * Source searched by performSearch; it is set once in the constructor and used for every
     * search.
     */
    private DepartmentList departmentList;
    private UtilityServices utilityServices;
    private AIDIController aidiController;

    private JPanel jPanelSearchPanel = null;
    private JPanel jPanelButtonPanel = null;
    private JPanel jPanelNameEntry = null;
    private DeptNameTextField jTextFieldNameSearch = null;
    private JButton jButtonSearch = null;
    private JPanel jPanelSearchButtons = null;
    /**
     * Kept so removeSearchResults can take it out and re-add it together with the button panel.
     */
    private Component rigidAreaAboveButtonPanel;
    
    /**
     * Heading of the current results; it is non-null exactly while results are shown, and
     * removeSearchResults uses that as its guard.
     */
    private JTextArea searchResultsTextPane = null;
    /**
     * Results table of the latest search, replaced on every search with a non-empty name.
     */
    private DepartmentSelectTable searchResultsPanel = null;
    /**
     * Spacers created with each result set, so they are removed along with it.
     */
    private Component rigidAreaAboveSearchLabel;
    private Component rigidAreaAboveSearchResults;
    private CurrentChoicesList currentChoicesList;
    private ScoreRecipientTable scoreRecipientTable;
    /**
     * When false the score-recipient table is never created, so changeRecipientList must not touch
     * it.
     */
    private boolean displayScoreRecipientList;
                
    /**
     * Created lazily and shared by two messages: the empty-search message and the no-digits
     * message, whichever was set last.
     */
    private JLabel searchErrorMessageLabel = null;

    /**
     * Stores the collaborators and builds the whole layout at once; choices seeds the list shown
     * above the search, and displayScoreRecipientList must be fixed here because initGui reads it
     * only during construction.
     */
    public DepartmentSelectPanel(InstitutionSelectMode mode, DepartmentList departmentList, DepartmentSelectListener selectListener, AIDIController aidiController, UtilityServices utilityServices, String[] choices, boolean displayScoreRecipientList)
    {
        this.mode = mode;
        this.departmentList = departmentList;
        this.utilityServices = utilityServices;
        this.selectListener = selectListener;
        this.aidiController = aidiController;
        this.currentChoicesList = new CurrentChoicesList(choices);
        this.displayScoreRecipientList = displayScoreRecipientList;
        initGui();
    }


    /**
     * Stacks the children top to bottom in a fixed order: optional recipient table, choices list,
     * step heading, search panel, spacer and button panel. Search results are later appended after
     * the button panel, so everything added here stays above them.
     */
    private void initGui()
    {
        this.setSize(AIDIConstants.AIDI_PANEL_SIZE);
        this.setLayout(new BoxLayout(this, BoxLayout.Y_AXIS));
        this.setBorder(BorderFactory.createEmptyBorder(20, 20, 20, 20));
        this.setBackground(Color.white);

        if (displayScoreRecipientList){
			// Starts hidden with no data; changeRecipientList shows it once a non-empty list
			// arrives.
			scoreRecipientTable = new ScoreRecipientTable(null);
			scoreRecipientTable.setAlignmentX(Component.LEFT_ALIGNMENT);
	        this.add(scoreRecipientTable);
	        this.add(Box.createRigidArea(new Dimension(0, 10)));
	        scoreRecipientTable.setVisible(false);
        }
    	
    	if (currentChoicesList != null){
    		currentChoicesList.setAlignmentX(Component.LEFT_ALIGNMENT);
            this.add(currentChoicesList);
            this.add(Box.createRigidArea(new Dimension(0, 10)));
    	}
    	
        JLabel label = new JLabel();
        label.setText("1. Find Your Department");
        label.setFont(AIDIConstants.LARGE_BOLD_FONT);
        label.setAlignmentX(Component.LEFT_ALIGNMENT);
        label.setHorizontalTextPosition(SwingConstants.LEFT);
        label.setHorizontalAlignment(SwingConstants.LEFT);
        this.add(label, null);

        this.add(Box.createRigidArea(new Dimension(0, 10)));
        this.add(getSearchPanel(), null);
        rigidAreaAboveButtonPanel = Box.createRigidArea(new Dimension(0, 10));
        this.add(rigidAreaAboveButtonPanel);
        this.add(getButtonPanel(), null);
    }


    /**
     * Creates the button row once and returns the same instance afterwards, which lets
     * removeSearchResults re-add it by calling this again. The row is a 950 by 40 grid of two
     * halves: Skip Department and the institution-change button flow left, the cancel button flows
     * right.
     */
    private JPanel getButtonPanel()
    {
        if (this.jPanelButtonPanel == null)
        {
            this.jPanelButtonPanel = new JPanel();
            jPanelButtonPanel.setMaximumSize(new Dimension(950, 40));
            jPanelButtonPanel.setMinimumSize(new Dimension(950, 40));
            jPanelButtonPanel.setPreferredSize(new Dimension(950, 40));
            jPanelButtonPanel.setAlignmentX(Component.LEFT_ALIGNMENT);
            jPanelButtonPanel.setBackground(Color.white);
            jPanelButtonPanel.setBackground(Color.white);
            jPanelButtonPanel.setBorder(BorderFactory.createEmptyBorder(0, 0, 0, 0));

            JButton institutionChangeButton;
            if(mode == InstitutionSelectMode.ATTENDING){
            	institutionChangeButton = new JButton("Change Undergraduate Institution");
            } else {
            	institutionChangeButton = new JButton("Change Score Recipient");
            }
            institutionChangeButton.setAlignmentX(Component.LEFT_ALIGNMENT);
            institutionChangeButton.setFont(AIDIConstants.DEFAULT_FONT);
            institutionChangeButton.addActionListener(new ActionListener(){
            	public void actionPerformed(ActionEvent e){
                    // Goes back to picking an institution instead of reporting any department.
                    aidiController.changeSelectedInsitution();
            	}
            });
            
            
            JButton deptSkipButton = new JButton("Skip Department");
            deptSkipButton.setAlignmentX(Component.LEFT_ALIGNMENT);
            deptSkipButton.setFont(AIDIConstants.DEFAULT_FONT);
            deptSkipButton.addActionListener(new ActionListener()
            {
                public void actionPerformed(ActionEvent e)
                {
                    // A null department tells the listener that no department was chosen.
                    selectionMade(null);
                }
            });

            JButton cancelButton;
            if(mode == InstitutionSelectMode.ATTENDING){
	            cancelButton = new JButton("Skip");
            } else {
	            cancelButton = new JButton("Cancel");
            }
            cancelButton.setAlignmentX(Component.LEFT_ALIGNMENT);
            cancelButton.setFont(AIDIConstants.DEFAULT_FONT);
            cancelButton.addActionListener(new ActionListener()
            {
                public void actionPerformed(ActionEvent e)
                {
                    // Leaves the step through the controller without calling the select listener.
                    aidiController.cancelDepartmentSelect();
                }
            });
            
            JPanel leftPanel = new JPanel(new FlowLayout(FlowLayout.LEFT));
            leftPanel.setBackground(Color.WHITE);
            leftPanel.add(deptSkipButton);
            leftPanel.add(institutionChangeButton);
            JPanel rightPanel = new JPanel(new FlowLayout(FlowLayout.RIGHT));
            rightPanel.setBackground(Color.WHITE);
            rightPanel.add(cancelButton);
            
            jPanelButtonPanel.setLayout(new GridLayout(1, 2));
            jPanelButtonPanel.add(leftPanel);
            jPanelButtonPanel.add(rightPanel);
        }
        return jPanelButtonPanel;
    }


    /**
     * Lazily builds the bordered 950 by 120 box holding the name entry row above the search button
     * row.
     */
    private JPanel getSearchPanel()
    {
        if (this.jPanelSearchPanel == null)
        {
            this.jPanelSearchPanel = new JPanel();
            jPanelSearchPanel.setAlignmentX(Component.LEFT_ALIGNMENT);

            // The field was assigned just above, so this nested getSearchPanel call returns the
            // same panel rather than building another; BoxLayout needs the panel it lays out as
            // its target.
            this.jPanelSearchPanel.setLayout(new BoxLayout(getSearchPanel(), BoxLayout.Y_AXIS));
            this.jPanelSearchPanel.setBorder(BorderFactory.createLineBorder(Color.black, 1));
            this.jPanelSearchPanel.setBackground(Color.white);
            this.jPanelSearchPanel.add(getNameEntryPanel(), null);
            this.jPanelSearchPanel.add(getSearchButtonsPanel(), null);
            jPanelSearchPanel.setMaximumSize(new Dimension(950, 120));
            jPanelSearchPanel.setMinimumSize(new Dimension(950, 120));
            jPanelSearchPanel.setPreferredSize(new Dimension(950, 120));
        }
        return jPanelSearchPanel;
    }


    /**
     * Lazily builds one row holding the label, the digit-filtering name field and a hint; the 950
     * width cap keeps the row from stretching inside the vertical box.
     */
    private JPanel getNameEntryPanel()
    {
        if (this.jPanelNameEntry == null)
        {
            JLabel label = new JLabel();
            label.setText("Department Name:");
            label.setFont(AIDIConstants.DEFAULT_FONT);
            label.setPreferredSize(AIDIConstants.SEARCH_PANEL_LABEL_SIZE);
            label.setMinimumSize(AIDIConstants.SEARCH_PANEL_LABEL_SIZE);
            label.setHorizontalAlignment(SwingConstants.LEFT);
            
            JLabel instructionsLabel = new JLabel();
            instructionsLabel.setText("(Enter a full or partial name)");
            instructionsLabel.setFont(AIDIConstants.DEFAULT_FONT);
            instructionsLabel.setBackground(Color.white);
            instructionsLabel.setHorizontalAlignment(SwingConstants.LEFT);
            
            this.jPanelNameEntry = new JPanel();
            this.jPanelNameEntry.setLayout(new FlowLayout(FlowLayout.LEFT));
            jPanelNameEntry.setMaximumSize(new Dimension(950, 30));
            jPanelNameEntry.setAlignmentX(Component.LEFT_ALIGNMENT);
            jPanelNameEntry.setBackground(Color.white);
            jPanelNameEntry.setBorder(BorderFactory.createEmptyBorder(10, 10, 10, 10));
            jPanelNameEntry.add(label, null);
            jPanelNameEntry.add(getNameSearchField(), null);
            jPanelNameEntry.add(instructionsLabel, null);
        }
        return jPanelNameEntry;
    }


    /**
     * Created once so that key filtering, performSearch and resetGUI all work on the same field
     * instance.
     */
    private DeptNameTextField getNameSearchField()
    {
        if (this.jTextFieldNameSearch == null)
        {
        	jTextFieldNameSearch = new DeptNameTextField();
        	this.jTextFieldNameSearch.setFont(AIDIConstants.DEFAULT_FONT);
        	this.jTextFieldNameSearch.setPreferredSize(new Dimension(300, 25));
        }
        return this.jTextFieldNameSearch;
    }


    /**
     * The button's only listener runs performSearch, reading whatever text the name field holds at
     * click time.
     */
    private JButton getSearchButton()
    {
        if (this.jButtonSearch == null)
        {
            this.jButtonSearch = new JButton();
            this.jButtonSearch.setAlignmentX(Component.LEFT_ALIGNMENT);
            this.jButtonSearch.setFont(AIDIConstants.DEFAULT_FONT);
            this.jButtonSearch.setText("Search");
            this.jButtonSearch.addActionListener(new ActionListener()
            {
                public void actionPerformed(ActionEvent e)
                {
                    performSearch();
                }
            });
        }

        return this.jButtonSearch;
    }

    
    /**
     * Created hidden; performSearch and DeptNameTextField set its text before showing it.
     */
    private JLabel getSearchErrorMessageLabel(){
    	if (this.searchErrorMessageLabel == null){
    		this.searchErrorMessageLabel = new JLabel("Please enter a Department Name.");
    		searchErrorMessageLabel.setFont(AIDIConstants.DEFAULT_BOLD_FONT);
    		searchErrorMessageLabel.setForeground(Color.RED);
    		searchErrorMessageLabel.setVisible(false);
    	}
    	return searchErrorMessageLabel;
    }

    /**
     * Puts the search button and the error label side by side with 10 px gaps; building this
     * during initGui is what gives searchErrorMessageLabel a value before any search runs.
     */
    private JPanel getSearchButtonsPanel()
    {
        if (this.jPanelSearchButtons == null)
        {
            this.jPanelSearchButtons = new JPanel();
            jPanelSearchButtons.setAlignmentX(Component.LEFT_ALIGNMENT);
            this.jPanelSearchButtons.setLayout(new FlowLayout(FlowLayout.LEFT, 10, 10));
            this.jPanelSearchButtons.setBackground(Color.white);
            this.jPanelSearchButtons.setBorder(BorderFactory.createEmptyBorder(0, 0, 0, 0));
            jPanelSearchButtons.add(getSearchButton(), null);
            jPanelSearchButtons.add(getSearchErrorMessageLabel(), null);
        }

        return this.jPanelSearchButtons;
    }


    /**
     * Trims the typed name, so "  bio " becomes "bio"; a name that is empty after trimming only
     * shows the error label. Otherwise old results are cleared first, then a spacer, the heading
     * with the match count, another spacer and the new table are appended in that order below the
     * button row.
     */
    private void performSearch()
    {
        String name = getNameSearchField().getText().trim();

        if (name.length() > 0)
        {
        	// The field is already set, since getSearchButtonsPanel created the label during
        	// initGui.
        	searchErrorMessageLabel.setVisible(false);
        	
            removeSearchResults();
            ArrayList<Department> results = departmentList.searchList(name, true);
            searchResultsPanel = new DepartmentSelectTable(new DepartmentSelectTableModel(results), this);
            searchResultsPanel.setAlignmentX(Component.LEFT_ALIGNMENT);
            rigidAreaAboveSearchLabel = Box.createRigidArea(new Dimension(0, 15));
            rigidAreaAboveSearchResults = Box.createRigidArea(new Dimension(0, 5));
            this.add(rigidAreaAboveSearchLabel);
            this.add(createSearchResultsText(results.size()));
            this.add(rigidAreaAboveSearchResults);
            this.add(searchResultsPanel);
        }
        else
        {
            getSearchErrorMessageLabel().setText("Please enter a Department Name.");
            getSearchErrorMessageLabel().setVisible(true);
        }
        // Runs on both branches so added or removed components are laid out again.
        this.revalidate();
    }


    /**
     * Builds a fresh heading for each search that embeds the match count, so 3 matches end the
     * text with "Search Results - 3 result(s):"; word wrapping and the fixed 950 by 60 size keep
     * the long hint inside the panel width.
     */
    private JTextArea createSearchResultsText(int resultCount)
    {
        searchResultsTextPane = new JTextArea();
        searchResultsTextPane.setText("2. Select Your Department\n" + 
                                      "If the department you are looking for is not listed below, check the spelling, " +
                                      "try a partial name search, "
                                      + "or select \"Other Fields - Not Listed.\""
                                      + "\nSearch Results - " + resultCount + " result(s):");
        
        searchResultsTextPane.setFont(AIDIConstants.LARGE_BOLD_FONT);
        searchResultsTextPane.setBackground(Color.WHITE);
        searchResultsTextPane.setAlignmentX(Component.LEFT_ALIGNMENT);
        searchResultsTextPane.setWrapStyleWord(true);
        searchResultsTextPane.setLineWrap(true);
        searchResultsTextPane.setMaximumSize(new Dimension(950, 60));
        searchResultsTextPane.setMinimumSize(new Dimension(950, 60));
        searchResultsTextPane.setPreferredSize(new Dimension(950, 60));
        return searchResultsTextPane;
    }


    /**
     * Returns the panel to its first state: no results, hidden error label and an empty name
     * field.
     */
    public void resetGUI()
    {
        removeSearchResults();
        
        getSearchErrorMessageLabel().setVisible(false);
        
        getNameSearchField().setText("");
        
        validate();
    }


    /**
     * Does nothing unless results are showing. The spacer and button panel are removed and then
     * appended again once the result components are gone, so they stay the last children and the
     * next search appends its results after them.
     */
    private void removeSearchResults()
    {
        if (searchResultsTextPane != null)
        {
        	remove(rigidAreaAboveButtonPanel);
        	remove(jPanelButtonPanel);
        	
            remove(searchResultsTextPane);
            remove(searchResultsPanel);
            remove(rigidAreaAboveSearchLabel);
            remove(rigidAreaAboveSearchResults);
            // Clearing this field makes a second call do nothing; the other result fields keep
            // their old references until the next search replaces them.
            searchResultsTextPane = null;

            add(rigidAreaAboveButtonPanel);
            add(getButtonPanel());
        }
    }

    
    /**
     * Used by the results table to write its debug log entry for a selection.
     */
    public UtilityServices getUtilityServices(){
    	return utilityServices;
    }
    
    /**
     * Rejects digits as they are keyed: any key event whose character is a digit is consumed with
     * the error shown, and every other key event is passed on normally and hides the error label,
     * including when it shows the empty-search message.
     */
    public class DeptNameTextField extends JTextField
    {
        protected void processKeyEvent(KeyEvent e)
        {
            if (Character.isDigit(e.getKeyChar()))
            {
            	getSearchErrorMessageLabel().setText("Department Name cannot include numeric characters.");
            	getSearchErrorMessageLabel().setVisible(true);
            	// Consuming each event of a digit key keeps the character out of the field.
            	e.consume();
            	
            }
            else
            {
                super.processKeyEvent(e);
                getSearchErrorMessageLabel().setVisible(false);
            }
        }
    }


    /**
     * Package-private entry point shared by Skip Department, which passes null, and the results
     * table's Select button; it forwards straight to the listener.
     */
    void selectionMade(Department department)
    {
        selectListener.departmentSelectionMade(department);
    }
    
    /**
     * Replaces the entries shown in the choices list above the search.
     */
    public void changeCurrentChoices(String[] choices){
    	if (currentChoicesList != null){
	    	currentChoicesList.setListData(choices);
    	}
	}

    /**
     * Acts only when the recipient table was built; the table gets the new data in every case and
     * is shown only for a non-null, non-empty list, so null and empty both hide it.
     */
    public void changeRecipientList(ArrayList<InstitutionResponse> recipientList){
    	if (displayScoreRecipientList){
    		scoreRecipientTable.updateData(recipientList);
    		if (recipientList != null){
    			scoreRecipientTable.setVisible(!recipientList.isEmpty());
    		} else{
    			scoreRecipientTable.setVisible(false);
    		}
    	}
    }

}
