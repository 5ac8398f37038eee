/*
 * Builds a white Swing panel where the user finds an institution either by choosing a country (and
 * a state when that country has states) or by typing a four-digit numeric code, then lists the
 * matches from the InstitutionList in an InstitutionSelectTable. The constructor stores its
 * collaborators and calls initLayout, which stacks spacers, an optional score recipient table, a
 * title, the two-column search panel and the button row. Most subcomponents come from lazy getters
 * that build them on first call and return the cached instance afterwards. Each search removes the
 * previous results and appends a header and a fresh result table at the bottom. Combo listeners
 * and the code field's document switch the two search buttons on and off, a chosen institution is
 * passed on through selectionMade, and resetGUI returns the panel to its starting state.
 */
package org.synorel.ibt.delivery.client.view.aidi.inst;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.GridLayout;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.util.ArrayList;

import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextArea;
import javax.swing.JTextField;
import javax.swing.SwingConstants;
import javax.swing.text.AttributeSet;
import javax.swing.text.BadLocationException;
import javax.swing.text.PlainDocument;

import org.synorel.ibt.delivery.client.view.aidi.AIDIConstants;
import org.synorel.ibt.delivery.client.view.aidi.AIDIController;
import org.synorel.ibt.delivery.client.view.aidi.ScoreRecipientTable;
import org.synorel.ibt.delivery.client.view.aidi.praxis.PraxisScoreRecipientTable;
import org.synorel.ibt.plugin.client.Country;
import org.synorel.ibt.plugin.client.Institution;
import org.synorel.ibt.plugin.client.InstitutionList;
import org.synorel.ibt.plugin.client.InstitutionResponse;
import org.synorel.ibt.plugin.client.ProgramTypeConstant;
import org.synorel.ibt.plugin.client.State;
import org.synorel.ibt.plugin.client.UtilityServices;

/**
 * Vertical BoxLayout panel whose child order matters: search results are appended after the button
 * row, and clearSearchResults removes exactly the components a search added. Texts and sizes vary
 * by program and by selection mode.
 */
public class InstitutionSelectPanel extends JPanel {
	/**
	 * Source of the country list and of both searches; the country combo's entries follow the
	 * order of its getCountryList.
	 */
	private InstitutionList institutionList;
	private UtilityServices utilityServices;
	// Containers
	private JPanel jPanelSearchPanel;
	private JPanel jPanelSearchByLocation;
	private JPanel jPanelSearchByInstitution;
	private JPanel jPanelButtonPanel;

	private JPanel jPanelInstitutionCodeEntry;
	// Components for search by location
	private JPanel jPanelCountrySelect;
	private JPanel jPanelStateSelect;
	/**
	 * Index 0 holds the "-Select-" placeholder, so country i of the list sits at combo index i+1.
	 */
	private JComboBox jComboCountries;
	/**
	 * Rebuilt by updateStates on each country change; index 0 is again "-Select-".
	 */
	private JComboBox jComboStates;

	// Components for search by institution
	private JTextField jTextFieldInstCodeSearch;

	private JButton jButtonSearchByLocation;
	private JButton jButtonSearchByInstitution;
	private JPanel jPanelSearchButtonsByLocation;
	private JPanel jPanelSearchButtonsByInstitution;

	private InstitutionSelectMode mode;
	private InstitutionSelectListener selectListener;
	private AIDIController aidiController;
	/**
	 * Decides the title text, label sizes, button labels and which of the two recipient tables is
	 * built.
	 */
	private ProgramTypeConstant program;

	// State List that is currently displayed in the UI
	private ArrayList<State> displayedStateList;

	// components for search results
	private Component rigidAreaAboveButtonPanel;
	/**
	 * Non-null only while results are attached; clearSearchResults uses it as the sign that there
	 * is something to remove.
	 */
	private JTextArea searchResultsTextPane;
	/**
	 * Replaced by a new table on every search that runs.
	 */
	private InstitutionSelectTable searchResultsPanel;
	/**
	 * Both spacers are created anew per search and kept in fields so clearSearchResults can remove
	 * those exact instances.
	 */
	private Component rigidAreaAboveSearchLabel;
	private Component rigidAreaAboveSearchResults;

	// Country List that is currently displayed in the UI
	private ArrayList<Country> displayedCountryList;

	// Score recipient tables
	private ScoreRecipientTable scoreRecipientTable;
	/**
	 * At most one of the two recipient tables is created, matching the program; the other field
	 * stays null.
	 */
	private PraxisScoreRecipientTable praxisScoreRecipientTable;

	// Affirms the visibility of score recipient selections
	private boolean displayScoreRecipientList;

	// Error message for invalid search entry
	private JLabel searchErrorMessageLabel;

	/**
	 * All layout is built here through initLayout, so program must be non-null: initLayout calls
	 * program.equals right away.
	 */
	public InstitutionSelectPanel(InstitutionSelectMode mode, InstitutionSelectListener selectListener,
			AIDIController aidiController, InstitutionList institutionList, UtilityServices utilityServices,
			boolean displayScoreRecipientList, ProgramTypeConstant program) {
		this.mode = mode;
		this.selectListener = selectListener;
		this.institutionList = institutionList;
		this.utilityServices = utilityServices;
		this.aidiController = aidiController;
		this.displayScoreRecipientList = displayScoreRecipientList;
		this.program=program;
		initLayout();

	}

	private void initLayout() {

		// Only GRE and PRAXIS get an explicit size; any other program keeps the default size.
		if(program.equals(ProgramTypeConstant.GRE))
			this.setSize(AIDIConstants.AIDI_PANEL_SIZE);

		if(program.equals(ProgramTypeConstant.PRAXIS))
			this.setSize(AIDIConstants.AIDI_PANEL_SIZE_PRAXIS);

		//	the initial panel is vertical aligned
		setLayout(new BoxLayout(this, BoxLayout.Y_AXIS));
		setBorder(javax.swing.BorderFactory.createEmptyBorder(20, 20, 20, 20));
		setBackground(Color.white);

		// Layout fillers.  
		Dimension minSize = new Dimension(5, 10);
		Dimension prefSize = new Dimension(5, 10);
		Dimension maxSize = new Dimension(Short.MAX_VALUE, 10);
		// Four identical fillers, each 10 pixels high and stretching to any width, put 40 pixels
		// of space above the content.
		add(new Box.Filler(minSize, prefSize, maxSize));
		add(new Box.Filler(minSize, prefSize, maxSize));
		add(new Box.Filler(minSize, prefSize, maxSize));
		add(new Box.Filler(minSize, prefSize, maxSize));

		// Tables are only built when the flag is set; changeRecipientList checks the same flag and
		// program before touching them.
		if(displayScoreRecipientList) {

			if(program.equals(ProgramTypeConstant.GRE))
			{
				// Init and add the score recipient table
				scoreRecipientTable = new ScoreRecipientTable(null);
				scoreRecipientTable.setAlignmentX(Component.LEFT_ALIGNMENT);        
				add(scoreRecipientTable);
				add(Box.createRigidArea(new Dimension(0, 10)));
				scoreRecipientTable.setVisible(true);
			}

			if(program.equals(ProgramTypeConstant.PRAXIS))
			{
				// Init and add the score recipient table
				praxisScoreRecipientTable = new PraxisScoreRecipientTable(null);
				praxisScoreRecipientTable.setAlignmentX(Component.LEFT_ALIGNMENT);        
				add(praxisScoreRecipientTable);
				add(Box.createRigidArea(new Dimension(0, 10)));
				praxisScoreRecipientTable.setVisible(true);
			}
		}		

		// init the search title
		JLabel jLabelSearchTitle = new JLabel();
		// ATTENDING with GRE asks for the undergraduate institution, ATTENDING with PRAXIS for the
		// attending institution, ATTENDING with any other program leaves the label empty, and
		// every other mode asks for a score recipient.
		if (mode==InstitutionSelectMode.ATTENDING) {
			if(program.equals(ProgramTypeConstant.GRE))
				jLabelSearchTitle.setText("1. Find Your Current or Most Recent Undergraduate Institution");

			if(program.equals(ProgramTypeConstant.PRAXIS))
				jLabelSearchTitle.setText("1. Find Your Current or Most Recent Attending Institution");
		}else{
			jLabelSearchTitle.setText("1. Find Score Recipient");
		}
		jLabelSearchTitle.setFont(AIDIConstants.LARGE_BOLD_FONT);
		jLabelSearchTitle.setAlignmentX(Component.LEFT_ALIGNMENT);
		jLabelSearchTitle.setHorizontalTextPosition(SwingConstants.LEFT);
		jLabelSearchTitle.setHorizontalAlignment(SwingConstants.LEFT);
		add(jLabelSearchTitle, null);

		add(Box.createRigidArea(new Dimension(0, 10)));

		// init components
		add(getSearchPanel(), null);

		// Kept in a field so searchByLocation and clearSearchResults can move this exact spacer
		// together with the button row.
		rigidAreaAboveButtonPanel = Box.createRigidArea(new Dimension(0, 10));
		add(rigidAreaAboveButtonPanel);

		add(getButtonPanel(), null);

	}


	/********************* Buttons Panel **********************/

	private JPanel getButtonPanel() {
		// Built once; the fixed 950 by 40 size keeps BoxLayout from stretching the row, and the
		// right-aligned FlowLayout pushes the single button to the right edge.
		if (jPanelButtonPanel == null) {
			jPanelButtonPanel = new JPanel();
			jPanelButtonPanel.setMaximumSize(new Dimension(950,40));
			jPanelButtonPanel.setMinimumSize(new Dimension(950,40));
			jPanelButtonPanel.setPreferredSize(new Dimension(950,40));
			jPanelButtonPanel.setAlignmentX(Box.LEFT_ALIGNMENT);
			jPanelButtonPanel.setBackground(Color.white);
			jPanelButtonPanel.setLayout(new FlowLayout(FlowLayout.RIGHT, 10, 10));
			jPanelButtonPanel.setBackground(Color.white);
			jPanelButtonPanel.setBorder(BorderFactory.createEmptyBorder(0,0,0,0));

			//	set up buttons

			//	"Cancel" button action - the controller handles leaving the institution selection
			JButton cancelButton;
			// One button with three possible labels: PRAXIS in ATTENDING mode shows Continue,
			// other programs in ATTENDING mode show Skip, any other mode shows Cancel; every label
			// leads to the same controller call.
			if (mode==InstitutionSelectMode.ATTENDING){
				if (program.equals(ProgramTypeConstant.PRAXIS)) 
					cancelButton = new JButton("Continue");
				else
					cancelButton = new JButton("Skip");
			} else {
				cancelButton = new JButton("Cancel");
			}
			cancelButton.setAlignmentX(LEFT_ALIGNMENT);
			cancelButton.setFont(AIDIConstants.DEFAULT_FONT);
			cancelButton.addActionListener(new ActionListener(){
				public void actionPerformed(ActionEvent e) {
					//	tell controller about cancellation
					aidiController.cancelInstitutionSelect();
				}
			});

			jPanelButtonPanel.add(cancelButton, null);
		}
		return jPanelButtonPanel;
	}

	/******************* Search Panel *************************/

	private JPanel getSearchPanel() {
		if (jPanelSearchPanel == null) {
			// Two equal columns from GridLayout(1, 2): location search on the left, code search on
			// the right, at a fixed 950 by 150. The location half is built first, which decides
			// where the shared error label ends up.
			jPanelSearchPanel = new JPanel(new GridLayout(1, 2));
			jPanelSearchPanel.setAlignmentX(Box.LEFT_ALIGNMENT);
			jPanelSearchPanel.setBorder(BorderFactory.createLineBorder(Color.black, 1));
			jPanelSearchPanel.setBackground(Color.white);
			jPanelSearchPanel.add(getLocationSearchPanel());
			jPanelSearchPanel.add(getInstitutionSearchPanel());
			jPanelSearchPanel.setMaximumSize(new Dimension(950,150));
			jPanelSearchPanel.setPreferredSize(new Dimension(950,150));
			jPanelSearchPanel.setMinimumSize(new Dimension(950,150));
		}

		return jPanelSearchPanel;
	}


	/***************  Location Search Panel *******************************************/

	private JPanel getLocationSearchPanel() {
		// Country row above state row, search button row at the bottom; the state row starts
		// hidden until updateStates finds a country with states.
		if (jPanelSearchByLocation == null) {	
			jPanelSearchByLocation = new JPanel(new BorderLayout());
			jPanelSearchByLocation.setAlignmentX(Box.LEFT_ALIGNMENT);
			jPanelSearchByLocation.setBorder(BorderFactory.createLineBorder(Color.black, 1));
			jPanelSearchByLocation.setBackground(Color.white);
			JPanel panel = new JPanel();
			panel.setLayout(new BoxLayout(panel, BoxLayout.Y_AXIS));
			panel.setBackground(Color.white);
			panel.add(getCountrySelectPanel());
			panel.add(getStateSelectPanel());
			jPanelSearchByLocation.add(panel, BorderLayout.CENTER);
			jPanelSearchByLocation.add(getLocationButtonPanel(), BorderLayout.SOUTH);

			// default: hide the list of states
			getStateSelectPanel().setVisible(false);
		}

		return jPanelSearchByLocation;
	}

	/*****************Institution Code search panel***************************************/

	private JPanel getInstitutionSearchPanel() {
		if (jPanelSearchByInstitution == null) {	
			jPanelSearchByInstitution = new JPanel(new BorderLayout());
			jPanelSearchByInstitution.setAlignmentX(Box.LEFT_ALIGNMENT);
			jPanelSearchByInstitution.setBorder(BorderFactory.createLineBorder(Color.black, 1));
			jPanelSearchByInstitution.setBackground(Color.white);
			JPanel panel = new JPanel();
			panel.setLayout(new BoxLayout(panel, BoxLayout.Y_AXIS));
			panel.setBackground(Color.white);
			panel.add(getInstitutionCodePanel());
			// getInstCodeErrorLabel returns the instance already placed in the location button
			// row; a Swing component has one parent, so this add moves it here and the label
			// appears under the code field for errors from either search.
			panel.add(getInstCodeErrorLabel());
			jPanelSearchByInstitution.add(panel, BorderLayout.CENTER);
			jPanelSearchByInstitution.add(getInstitutionButtonPanel(), BorderLayout.SOUTH);
		}

		return jPanelSearchByInstitution;
	}

	private JPanel getInstitutionCodePanel() {
		if (jPanelInstitutionCodeEntry == null) {
			JLabel jLabelInstitutionCodeSearchTitle = new JLabel();
			// PRAXIS in DESIGNATED mode gets the agency wording and the wider PRAXIS label size;
			// every other case ends in the else branch with the plain wording, so for GRE the
			// first block's settings are simply set again.
			if(program.equals(ProgramTypeConstant.GRE))
			{
				jLabelInstitutionCodeSearchTitle.setText("Institution Code:");
				jLabelInstitutionCodeSearchTitle.setMinimumSize(AIDIConstants.SEARCH_PANEL_LABEL_SIZE);
				jLabelInstitutionCodeSearchTitle.setPreferredSize(AIDIConstants.SEARCH_PANEL_LABEL_SIZE);
			}
			if(program.equals(ProgramTypeConstant.PRAXIS) && mode.equals(InstitutionSelectMode.DESIGNATED))
			{
				jLabelInstitutionCodeSearchTitle.setText("Institution/Agency Code:");
				jLabelInstitutionCodeSearchTitle.setMinimumSize(AIDIConstants.SEARCH_PANEL_LABEL_SIZE_PRAXIS);
				jLabelInstitutionCodeSearchTitle.setPreferredSize(AIDIConstants.SEARCH_PANEL_LABEL_SIZE_PRAXIS);
			}
			else
			{
				jLabelInstitutionCodeSearchTitle.setText("Institution Code:");
				jLabelInstitutionCodeSearchTitle.setMinimumSize(AIDIConstants.SEARCH_PANEL_LABEL_SIZE);
				jLabelInstitutionCodeSearchTitle.setPreferredSize(AIDIConstants.SEARCH_PANEL_LABEL_SIZE);
			}

			jLabelInstitutionCodeSearchTitle.setFont(AIDIConstants.DEFAULT_FONT);
			jLabelInstitutionCodeSearchTitle.setHorizontalAlignment(SwingConstants.LEFT);

			JLabel jLabelInstitutionCodeCode = new JLabel();
			jLabelInstitutionCodeCode.setText("(Enter a four-digit code.)");
			jLabelInstitutionCodeCode.setFont(AIDIConstants.DEFAULT_FONT);
			jLabelInstitutionCodeCode.setBackground(Color.white);
			jLabelInstitutionCodeCode.setHorizontalAlignment(SwingConstants.LEFT);

			jPanelInstitutionCodeEntry = new JPanel();
			jPanelInstitutionCodeEntry.setLayout(new FlowLayout(FlowLayout.LEFT));
			jPanelInstitutionCodeEntry.setAlignmentX(Component.LEFT_ALIGNMENT);
			jPanelInstitutionCodeEntry.setBackground(Color.white);
			jPanelInstitutionCodeEntry.setBorder(BorderFactory.createEmptyBorder(10,10,5,10));
			jPanelInstitutionCodeEntry.add(jLabelInstitutionCodeSearchTitle, null);

			jPanelInstitutionCodeEntry.add(getInstCodeSearchField(), null);
			jPanelInstitutionCodeEntry.add(jLabelInstitutionCodeCode, null);
		}


		return jPanelInstitutionCodeEntry;
	}

	private JTextField getInstCodeSearchField() {
		if (jTextFieldInstCodeSearch == null) {
			jTextFieldInstCodeSearch = new JTextField();
			// The custom document limits input to four numeric characters and keeps the code
			// search button in step with the text; see InstCodeEntryDocument.
			jTextFieldInstCodeSearch.setDocument(new InstCodeEntryDocument(4));
			jTextFieldInstCodeSearch.setFont(AIDIConstants.DEFAULT_FONT);
			jTextFieldInstCodeSearch.setPreferredSize(new Dimension(100,25));
			jTextFieldInstCodeSearch.setColumns(4);
		}
		return jTextFieldInstCodeSearch;
	}

	/*********** Country Panel *******************/

	private JPanel getCountrySelectPanel() {
		if (jPanelCountrySelect == null) {
			JLabel jLabelCountrySearchTitle = new JLabel();
			jLabelCountrySearchTitle.setText("Country/Location:");
			jLabelCountrySearchTitle.setMinimumSize(AIDIConstants.SEARCH_PANEL_LABEL_SIZE);
			jLabelCountrySearchTitle.setPreferredSize(AIDIConstants.SEARCH_PANEL_LABEL_SIZE);
			jLabelCountrySearchTitle.setFont(AIDIConstants.DEFAULT_FONT);
			jLabelCountrySearchTitle.setHorizontalAlignment(SwingConstants.LEFT);

			jPanelCountrySelect = new JPanel();
			jPanelCountrySelect.setLayout(new FlowLayout(FlowLayout.LEFT));
			jPanelCountrySelect.setAlignmentX(Component.LEFT_ALIGNMENT);
			jPanelCountrySelect.setBackground(Color.white);
			jPanelCountrySelect.setBorder(BorderFactory.createEmptyBorder(5,10,5,10));
			jPanelCountrySelect.add(jLabelCountrySearchTitle, null);
			jPanelCountrySelect.add(getCountryCombo(), null);
		}
		return jPanelCountrySelect;
	}	

	private JPanel getStateSelectPanel() {
		if (jPanelStateSelect == null) {
			JLabel jLabelStateSearchTitle = new JLabel();
			jLabelStateSearchTitle.setText("State:");
			jLabelStateSearchTitle.setMinimumSize(AIDIConstants.SEARCH_PANEL_LABEL_SIZE);
			jLabelStateSearchTitle.setPreferredSize(AIDIConstants.SEARCH_PANEL_LABEL_SIZE);
			jLabelStateSearchTitle.setFont(AIDIConstants.DEFAULT_FONT);
			jLabelStateSearchTitle.setHorizontalAlignment(SwingConstants.LEFT);

			jPanelStateSelect = new JPanel();
			jPanelStateSelect.setLayout(new FlowLayout(FlowLayout.LEFT));
			jPanelStateSelect.setAlignmentX(Component.LEFT_ALIGNMENT);
			jPanelStateSelect.setBackground(Color.white);
			jPanelStateSelect.setBorder(BorderFactory.createEmptyBorder(5,10,10,10));
			jPanelStateSelect.add(jLabelStateSearchTitle, null);
			jPanelStateSelect.add(getStateCombo(), null);
		}
		return jPanelStateSelect;
	}

	// Init combo for countries
	private JComboBox getCountryCombo() {
		if (jComboCountries == null) {
			jComboCountries = new JComboBox();
			jComboCountries.setFont(AIDIConstants.DEFAULT_FONT);
			jComboCountries.setBackground(Color.white);
			// The placeholder goes in first so the loaded countries sit at index 1 onward,
			// matching getSelectedCountry's index minus one.
			jComboCountries.addItem("-Select-");
			// Loading before the listener is attached means filling the combo never runs
			// CountryItemListener.
			loadCountries();

			// Add the listener
			jComboCountries.addItemListener(new CountryItemListener());
		}
		return jComboCountries;
	}

	private void loadCountries() {
		// Keeps the list reference so getSelectedCountry can check it is non-empty before mapping
		// an index into it.
		displayedCountryList = institutionList.getCountryList();
		for (Country c :  displayedCountryList) {
			jComboCountries.addItem(c.getCountryName());
		}
	}

	// Init combo for state
	private JComboBox getStateCombo() {
		if (jComboStates == null) {
			jComboStates = new JComboBox();
			jComboStates.setBackground(Color.white);
			jComboStates.setFont(AIDIConstants.DEFAULT_FONT);  
			jComboStates.addItemListener(new StateItemListener());
		}
		return jComboStates;
	}	

	// populate the state list box based on the currently selected country
	private boolean updateStates() {
		// Clearing and refilling the combo can fire StateItemListener, so the explicit setEnabled
		// calls below, which run after the refill, decide the final button state.
		jComboStates.removeAllItems();
		jComboStates.addItem("-Select-");

		Country c = getSelectedCountry();
		boolean bHasState = false;
		if (getSelectedCountry()!=null) {
			displayedStateList = c.getStateList();
			// Example: a country with an empty state list leaves only "-Select-", enables the
			// location button directly and hides the state row; getSelectedState then returns null
			// and the search uses the country code alone.
			if (displayedStateList.size() > 0) {
				for (State st :  displayedStateList) {
					jComboStates.addItem(st.getName());
				}
				// Disable the search button . . . when a state is selected the button becomes enabled.
				getSearchByLocationButton().setEnabled(false);
				bHasState = true;
			}else {
				//	value in country list has no states, so we can enable search button
				getSearchByLocationButton().setEnabled(true);
			}
		}

		// whether or not the state panel is visible will depend on
		//	whether country has states.  if not, skip to search by location
		getStateSelectPanel().setVisible(bHasState);
		// Tells whether the chosen country has states; CountryItemListener ignores this value.
		return bHasState;
	}

	private Country getSelectedCountry() {

		// Example: with "-Select-" at index 0, combo index 3 yields the country at list index 2,
		// and index 0 yields null. The lookup reads institutionList.getCountryList() again, so it
		// relies on that list keeping the order the combo was filled in.
		if (displayedCountryList !=null && displayedCountryList.size() != 0 && jComboCountries.getSelectedIndex() != 0 ) {
			Country selectedCountry = institutionList.getCountryList().get(jComboCountries.getSelectedIndex()-1);
			return selectedCountry;
		}

		return null;
	}

	private State getSelectedState() {

		// Same minus-one mapping on the state combo; returns null when the current country has no
		// states.
		if (displayedStateList != null && displayedStateList.size() != 0) {
			State selectedState = displayedStateList.get(jComboStates.getSelectedIndex()-1);
			return selectedState;
		}

		return null;
	}

	// Init Search by Location button
	private JButton getSearchByLocationButton() {
		// Starts disabled; StateItemListener enables it when a real state is picked, and
		// updateStates enables it when the chosen country has no states.
		if (jButtonSearchByLocation == null) {
			jButtonSearchByLocation = new JButton();
			jButtonSearchByLocation.setAlignmentX(Component.LEFT_ALIGNMENT);
			jButtonSearchByLocation.setFont(AIDIConstants.DEFAULT_FONT);
			jButtonSearchByLocation.setText("Search By Location");
			jButtonSearchByLocation.setEnabled(false);
			jButtonSearchByLocation.addActionListener(new ActionListener() {
				public void actionPerformed(ActionEvent e) {
					searchByLocation();
				}});		        
		}
		return jButtonSearchByLocation;
	}

	// Init Search by Institution Code button
	private JButton getSearchByInstitutionButton() {
		// Starts disabled; InstCodeEntryDocument enables it only while the field holds exactly
		// four characters after trimming.
		if (jButtonSearchByInstitution == null) {
			jButtonSearchByInstitution = new JButton();
			jButtonSearchByInstitution.setAlignmentX(Component.LEFT_ALIGNMENT);
			jButtonSearchByInstitution.setFont(AIDIConstants.DEFAULT_FONT);
			if(program.equals(ProgramTypeConstant.PRAXIS) && mode.equals(InstitutionSelectMode.DESIGNATED))
				jButtonSearchByInstitution.setText("Search By Institution/Agency Code");
			else
				jButtonSearchByInstitution.setText("Search By Institution Code");
			jButtonSearchByInstitution.setEnabled(false);
			jButtonSearchByInstitution.addActionListener(new ActionListener() {
				public void actionPerformed(ActionEvent e) {
					searchByInstitutionCode();
				}});		        
		}
		return jButtonSearchByInstitution;
	}

	/**
	 * One shared label, hidden until needed; its text speaks of the code, but searchByLocation
	 * also shows it when no country is chosen. setFont runs twice, and the bold font, set last, is
	 * the one used.
	 */
	private JLabel getInstCodeErrorLabel() {
		if(searchErrorMessageLabel == null) {
			searchErrorMessageLabel = new JLabel("   Institution Code must be numeric.");
			searchErrorMessageLabel.setMinimumSize(AIDIConstants.SEARCH_PANEL_LABEL_SIZE);
			searchErrorMessageLabel.setPreferredSize(AIDIConstants.SEARCH_PANEL_LABEL_SIZE);
			searchErrorMessageLabel.setFont(AIDIConstants.DEFAULT_FONT);
			searchErrorMessageLabel.setHorizontalAlignment(SwingConstants.LEFT);
			searchErrorMessageLabel.setAlignmentX(Component.LEFT_ALIGNMENT);
			searchErrorMessageLabel.setFont(AIDIConstants.DEFAULT_BOLD_FONT);
			searchErrorMessageLabel.setForeground(Color.RED);
			searchErrorMessageLabel.setVisible(false);
		}

		return searchErrorMessageLabel;
	}

	/**
	 * @return the jPanelSearchButtonsByLocation
	 */
	private JPanel getLocationButtonPanel() {
		if (jPanelSearchButtonsByLocation == null) {
			jPanelSearchButtonsByLocation = new JPanel();
			jPanelSearchButtonsByLocation.setAlignmentX(Box.LEFT_ALIGNMENT);
			jPanelSearchButtonsByLocation.setLayout(new FlowLayout(FlowLayout.LEFT, 10, 10));
			jPanelSearchButtonsByLocation.setBackground(Color.white);
			jPanelSearchButtonsByLocation.setBorder(BorderFactory.createEmptyBorder(0,0,0,0));

			//	add the button(s)
			jPanelSearchButtonsByLocation.add(getSearchByLocationButton(), null);
			// This placement lasts only until getInstitutionSearchPanel adds the same label to its
			// own panel, which moves it out of this row.
			jPanelSearchButtonsByLocation.add(getInstCodeErrorLabel(), null);
		}

		return jPanelSearchButtonsByLocation;
	}


	/**
	 * @return the jPanelSearchButtonsByInstitution
	 */
	private JPanel getInstitutionButtonPanel() {
		if (jPanelSearchButtonsByInstitution == null) {
			jPanelSearchButtonsByInstitution = new JPanel();
			jPanelSearchButtonsByInstitution.setAlignmentX(Box.LEFT_ALIGNMENT);
			jPanelSearchButtonsByInstitution.setLayout(new FlowLayout(FlowLayout.LEFT, 10, 10));
			jPanelSearchButtonsByInstitution.setBackground(Color.white);
			jPanelSearchButtonsByInstitution.setBorder(BorderFactory.createEmptyBorder(0,0,0,0));
			//	add the button(s)
			jPanelSearchButtonsByInstitution.add(getSearchByInstitutionButton(), null);
		}

		return jPanelSearchButtonsByInstitution;
	}

	/**************************  Actions for country/state combobox changes  *****************************/

	private class CountryItemListener implements ItemListener {

		@Override
		public void itemStateChanged(ItemEvent e) {
			// The handler does not check the event type, so one change can call updateStates for
			// both its deselect and select events; the state combo is rebuilt from scratch each
			// time, so the outcome is the same. Choosing "-Select-" only disables the button and
			// leaves the state row as it was.
			if (("-Select-").equals(getCountryCombo().getSelectedItem())) {

				getSearchByLocationButton().setEnabled(false);

			}else {

				//	update states
				updateStates();
			}
			// Revalidate and repaint so showing or hiding the state row takes effect in the
			// layout.
			getStateSelectPanel().revalidate();
			getStateSelectPanel().repaint();
		}
	}

	private class StateItemListener implements ItemListener {

		@Override
		public void itemStateChanged(ItemEvent e) {
			// While the combo is being emptied the selection can be null, which takes the enable
			// branch; the explicit setEnabled calls in updateStates and resetGUI must stay after
			// their combo changes to override this.
			if (("-Select-").equals(getStateCombo().getSelectedItem())) {

				getSearchByLocationButton().setEnabled(false);

			}else {

				//	a state has been selected
				getSearchByLocationButton().setEnabled(true);

			}
		}
	}

	/*********************  Actions for searching by location and institution code *******************************/

	private void searchByLocation() {
		// Builds the country code and an optional state code; the state code stays null when the
		// country has no states.
		Country subjCountry = getSelectedCountry();
		String subjCountryCode = null;
		String subjStateCode = null;

		if (subjCountry != null) {
			subjCountryCode = subjCountry.getCountryCode();
			State subjState = getSelectedState(); 

			if (subjState!=null)
				subjStateCode = subjState.getCode();
		}

		// Without a country code nothing is searched and the shared error label is shown instead;
		// earlier results stay in place.
		if (subjCountryCode != null) {
			searchErrorMessageLabel.setVisible(false);
			// Old results go first so only one header and one table are attached at a time.
			clearSearchResults();

			//	build results into this panel
			ArrayList<Institution> matchList = institutionList.searchByLocation(subjCountryCode, subjStateCode, false);

			// A new model and table per search; the panel passes itself to the table it creates.
			InstitutionSelectTableModel searchResultsModel = new InstitutionSelectTableModel(matchList);
			searchResultsPanel = new InstitutionSelectTable(searchResultsModel, this);
			searchResultsPanel.setAlignmentX(LEFT_ALIGNMENT);

			rigidAreaAboveSearchLabel = Box.createRigidArea(new Dimension(0, 10));
			rigidAreaAboveSearchResults = Box.createRigidArea(new Dimension(0, 10));

			// Adding components that are already children moves them to the end, so the final
			// order is spacer, buttons, spacer, header, spacer, table.
			add(rigidAreaAboveButtonPanel);
			add(getButtonPanel());
			add(rigidAreaAboveSearchLabel);
			add(createSearchResultsHeader(matchList.size()));
			add(rigidAreaAboveSearchResults);
			add(searchResultsPanel);

		}else{
			searchErrorMessageLabel.setVisible(true);
		}

		// revalidate makes the BoxLayout place the children that were added or removed.
		revalidate();
	}

	private void searchByInstitutionCode() {
		// The button is only enabled at four characters, but this check needs just one non-blank
		// character.
		String subjInstCode = getInstCodeSearchField().getText().trim();

		if(subjInstCode.length()>0) {

			searchErrorMessageLabel.setVisible(false);
			clearSearchResults(); //	get rid of any search results
			//	build results into this panel
			ArrayList<Institution> matchList = institutionList.searchByInstCode(subjInstCode, false);

			InstitutionSelectTableModel searchResultsModel = new InstitutionSelectTableModel(matchList);
			searchResultsPanel = new InstitutionSelectTable(searchResultsModel, this);
			searchResultsPanel.setAlignmentX(LEFT_ALIGNMENT);

			rigidAreaAboveSearchLabel = Box.createRigidArea(new Dimension(0, 10));
			rigidAreaAboveSearchResults = Box.createRigidArea(new Dimension(0, 10));

			// After construction or clearSearchResults the button row is already the last child,
			// so the results land after it without moving it.
			add(rigidAreaAboveSearchLabel);
			add(createSearchResultsHeader(matchList.size()));
			add(rigidAreaAboveSearchResults);
			add(searchResultsPanel);

		} else {
			searchErrorMessageLabel.setVisible(true);
		}

		revalidate();
	}

	/******************** Search results header  **************************/
	private JTextArea createSearchResultsHeader(int numResults) {
		//	header
		searchResultsTextPane = new JTextArea();
		// Example: DESIGNATED mode with 3 matches gives "2. Select Your Score Recipient" and then
		// "Search Results - 3 result(s):" on the next line. ATTENDING mode uses the undergraduate
		// wording for every program. Each call stores a new text area, so clearSearchResults
		// removes the latest one.
		String headerText = "";

		if (mode == InstitutionSelectMode.ATTENDING){
			headerText += "2. Select Your Undergraduate Institution";
		} else {
			//	designated score recipients
			headerText += "2. Select Your Score Recipient";
		}
		headerText += "\nSearch Results" + " - " +  numResults + " result(s):";

		searchResultsTextPane.setText(headerText);
		searchResultsTextPane.setFont(AIDIConstants.LARGE_BOLD_FONT);
		searchResultsTextPane.setBackground(Color.WHITE);
		searchResultsTextPane.setAlignmentX(LEFT_ALIGNMENT);
		searchResultsTextPane.setWrapStyleWord(true);
		searchResultsTextPane.setLineWrap(true);
		// Fixed 950 by 50 keeps the header the same width as the other rows and stops BoxLayout
		// from stretching it.
		searchResultsTextPane.setMaximumSize(new Dimension(950,50));
		searchResultsTextPane.setMinimumSize(new Dimension(950,50));
		searchResultsTextPane.setPreferredSize(new Dimension(950,50));

		return searchResultsTextPane;
	}

	/**
	 * reset the institution select gui
	 */
	public void resetGUI() {

		// Clearing results first restores the child order from construction.
		clearSearchResults(); //	clear prior results
		getInstCodeSearchField().setText("");
		// Selecting the placeholder fires CountryItemListener, which disables the location button;
		// the state combo is then emptied and its row hidden so no earlier states remain visible.
		getCountryCombo().setSelectedItem("-Select-");
		getStateCombo().removeAllItems();
		getStateSelectPanel().setVisible(false);
		// Both disables come after the combo changes, which can fire the listeners and leave the
		// location button enabled.
		getSearchByLocationButton().setEnabled(false);
		getSearchByInstitutionButton().setEnabled(false);

		getSearchPanel().revalidate();
		getButtonPanel().revalidate();
		validate();
	}

	private void clearSearchResults() {
		// A no-op until a search has attached results, and again after they are cleared, because
		// only a search sets the text area.
		if (searchResultsTextPane != null) {
			//	there are results to clear, remove them
			remove(rigidAreaAboveButtonPanel);
			remove(jPanelButtonPanel);
			remove(searchResultsTextPane);
			remove(searchResultsPanel);
			remove(rigidAreaAboveSearchLabel);
			remove(rigidAreaAboveSearchResults);

			searchResultsTextPane = null;

			//	for cleaner appearance, re-add space above button panel and button panel
			add(rigidAreaAboveButtonPanel);
			add(getButtonPanel());
			// The shared error label is hidden together with the results.
			getInstCodeErrorLabel().setVisible(false);
		}

	}


	/**
	 * @return the utilityServices
	 */
	public UtilityServices getUtilityServices() {
		return utilityServices;
	}

	/**
	 * Package-private; the listener is told first, then the controller: GRE calls
	 * changeSelectedDepartment, PRAXIS in ATTENDING mode calls getScoreSelectPanelCurrentChoices
	 * and in DESIGNATED mode finishedScoreSendSelection. Any other program only notifies the
	 * listener.
	 */
	void selectionMade(Institution institution){
		selectListener.institutionSelectionMade(institution);

		if(program.equals(ProgramTypeConstant.GRE))
			aidiController.changeSelectedDepartment();

		if(program.equals(ProgramTypeConstant.PRAXIS))
		{
			if (mode.equals(InstitutionSelectMode.ATTENDING)){
				aidiController.getScoreSelectPanelCurrentChoices();
			}
			if (mode.equals(InstitutionSelectMode.DESIGNATED)) {
				aidiController.finishedScoreSendSelection();
			}
		}

	}

	/**
	 * @param rcpntlist the score recipients to display
	 */
	public void changeRecipientList(ArrayList<InstitutionResponse> rcpntlist) {

		// Does nothing unless the panel was built with the recipient flag, since only then does
		// the table for the program exist. After updateData, a null or empty list hides the table
		// and a non-empty one shows it.
		if (displayScoreRecipientList) {
			if(program.equals(ProgramTypeConstant.GRE))
			{
				scoreRecipientTable.updateData(rcpntlist);

				if(rcpntlist!=null) {
					scoreRecipientTable.setVisible(!rcpntlist.isEmpty());
				}
				else {
					scoreRecipientTable.setVisible(false);
				}
			}

			if(program.equals(ProgramTypeConstant.PRAXIS))
			{
				praxisScoreRecipientTable.updateData(rcpntlist);
				if(rcpntlist!=null) {
					praxisScoreRecipientTable.setVisible(!rcpntlist.isEmpty());
				}
				else {
					praxisScoreRecipientTable.setVisible(false);
				}
			}
		}
	}

	/**
	 * Document for the code field that accepts only inserts that parse as integers and fit the
	 * length limit, and re-checks the code search button after every edit; it calls the outer
	 * panel's getters, so it belongs with that field.
	 */
	class InstCodeEntryDocument extends PlainDocument {
		private int limit;

		public InstCodeEntryDocument(int limit) {
			this.limit = limit;
		}

		private void updateSearchButtonState() {
			// Runs after the super call, so the field text already shows the edit; exactly four
			// characters after trimming enables the button, anything else disables it.
			String text = getInstCodeSearchField().getText();

			if (text!=null && text.trim().length()==4) {
				getSearchByInstitutionButton().setEnabled(true);
			}else {
				getSearchByInstitutionButton().setEnabled(false);
			}
		}

		@Override
		public void insertString(int offset, String  str, AttributeSet attr) throws BadLocationException {
			// The limit test adds the insert offset to the inserted length. Example with limit 4:
			// a digit typed at offset 3 gives 3+1=4 and is accepted, one at offset 4 gives 5 and
			// only beeps, and pasting "12345" at offset 0 beeps.
			if ((offset + str.length()) <= limit) {
				// An insert that fails integer parsing, such as "a" or "1 2", is dropped and the
				// error label is shown; a successful insert hides the label.
				try {
					//	try to parse as integer to ensure is numeric
					@SuppressWarnings("unused")
					int code = Integer.parseInt(str);
					//	value is ok
					super.insertString(offset, str, attr);
					getInstCodeErrorLabel().setVisible(false);
				} catch (NumberFormatException e) {
					//	do not allow value to be inserted
					getInstCodeErrorLabel().setVisible(true);
				}
			} else {
				Toolkit.getDefaultToolkit().beep();
			}

			// Runs on every path, including rejected inserts, so the button state always matches
			// the current text.
			updateSearchButtonState();
		}

		@Override
		public void remove(int offs, int len) throws BadLocationException {
			// Deletions pass straight through and only refresh the button.
			super.remove(offs, len);
			updateSearchButtonState();
		}

		@Override
		public void replace(int offs, int len, String str, AttributeSet a) throws BadLocationException {
			// AbstractDocument.replace without a DocumentFilter performs a remove followed by
			// insertString, so replacement text still goes through the length and numeric checks
			// above.
			super.replace(offs, len, str, a);
			updateSearchButtonState();
		}
	}

	/**
	 * @return the program
	 */
	public ProgramTypeConstant getProgram() {
		return program;
	}

}
