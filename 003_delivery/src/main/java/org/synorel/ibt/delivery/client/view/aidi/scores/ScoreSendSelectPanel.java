/*
 * Builds a white, vertically stacked Swing panel where the user picks which scores to send, with
 * wording and options set by the selection mode and the controller's type value (1 or another).
 * The constructor stores its inputs and calls buildLayout once, which stacks an optional recipient
 * table, the current-choices list, a title, the radio panel and the button panel. All radio
 * buttons share one RadioActionListener that turns each action command into a ScoreSelectListener
 * call and enables Continue. The navigation buttons hand off to the AIDIController. resetGUI
 * clears the selection and disables Continue again.
 */
package org.synorel.ibt.delivery.client.view.aidi.scores;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ArrayList;

import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.ButtonGroup;
import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.SwingConstants;

import org.synorel.ibt.delivery.client.view.aidi.AIDIConstants;
import org.synorel.ibt.delivery.client.view.aidi.AIDIController;
import org.synorel.ibt.delivery.client.view.aidi.CurrentChoicesList;
import org.synorel.ibt.delivery.client.view.aidi.ScoreRecipientTable;
import org.synorel.ibt.delivery.client.view.aidi.inst.InstitutionSelectMode;
import org.synorel.ibt.plugin.client.InstitutionResponse;
import org.synorel.ibt.plugin.client.UtilityServices;

public class ScoreSendSelectPanel extends JPanel {

	private UtilityServices utilityServices;
	private AIDIController aidiController;
	/**
	 * Selection mode: ATTENDING adds a "No scores" option and no Cancel button, while DESIGNATED
	 * adds Cancel.
	 */
	private InstitutionSelectMode mode;

	/**
	 * Receives every radio choice; it is passed to the RadioActionListener when the radio panel is
	 * built.
	 */
	private ScoreSelectListener selectListener;
	private JPanel jRadioPanelScores = null;
	private JPanel jPanelButtonPanel = null;
	private CurrentChoicesList currentChoicesList;
	private ScoreRecipientTable scoreRecipientTable;
	/**
	 * Fixed at construction. When false, scoreRecipientTable stays null and changeRecipientList
	 * does nothing.
	 */
	private boolean displayScoreRecipientList;
	/**
	 * Created in createButtonPanel. It starts disabled, any radio click enables it, and resetGUI
	 * disables it again.
	 */
	private JButton continueButton;

	private ButtonGroup radioButtonGroup;
	private MyRadioButton generalButton;
	private MyRadioButton subjectButton;
	private MyRadioButton bothButton;
	/**
	 * subjectButton is created only for type 1 and noneButton only in ATTENDING mode; otherwise
	 * each stays null.
	 */
	private MyRadioButton noneButton;


	public ScoreSendSelectPanel(InstitutionSelectMode mode, ScoreSelectListener selectListener, AIDIController aidiController, UtilityServices utilityServices, String[] currentChoices, boolean displayScoreRecipientList) {
		super();
		this.mode = mode;
		this.selectListener = selectListener;
		this.utilityServices = utilityServices;
		this.aidiController = aidiController;
		this.displayScoreRecipientList = displayScoreRecipientList;
		this.currentChoicesList = new CurrentChoicesList(currentChoices);;

		// Must run after every field above is set, because it reads mode,
		// displayScoreRecipientList, currentChoicesList and aidiController.
		buildLayout();
	}

	private void buildLayout() {
		this.setSize(AIDIConstants.AIDI_PANEL_SIZE);
		this.setLayout(new BoxLayout(this, BoxLayout.Y_AXIS));
		this.setBorder(BorderFactory.createEmptyBorder(20, 20, 20, 20));
		this.setBackground(Color.white);

		//---
		// Current Choices panel & Current Choices list
		//----------------------

		//Add score recipient list 
		if (displayScoreRecipientList) {
			// The table starts hidden. It appears only after changeRecipientList receives a
			// non-empty list.
			scoreRecipientTable = new ScoreRecipientTable(null);
			scoreRecipientTable.setAlignmentX(LEFT_ALIGNMENT);
			this.add(scoreRecipientTable);
			this.add(Box.createRigidArea(new Dimension(0, 20)));
			scoreRecipientTable.setVisible(false);
		}

		//Build list of current choices
		if(currentChoicesList != null) {
			currentChoicesList.setAlignmentX(LEFT_ALIGNMENT);
			this.add(currentChoicesList);
			this.add(Box.createRigidArea(new Dimension(0, 20)));
		}

		JLabel titleLabel = new JLabel();
		String titleString = "";
		JLabel additionalInfoLabel = new JLabel();
		String additionalInfoString = "";
		boolean addInfoLabel = false;

		// Mode and type give four title variants. For example, ATTENDING with type 1 gives a large
		// bold title. Only a non-ATTENDING mode with a type other than 1 sets addInfoLabel.
		if (mode == InstitutionSelectMode.ATTENDING) {
			if (aidiController.getAiDiType() == 1) {
				titleString = "Select the scores you wish to send to your undergraduate institution.";
				titleLabel.setFont(AIDIConstants.LARGE_BOLD_FONT);
			} else {
				//AIDI GRE
				titleString = "<html>Select which GRE General Test scores to send to your undergraduate institution at no additional charge:</html>";
				titleLabel.setFont(AIDIConstants.DEFAULT_FONT);
			}
		} else {
			if (aidiController.getAiDiType() == 1) {
				titleString = "Select the scores you wish to send to your score recipient.";
				titleLabel.setFont(AIDIConstants.LARGE_BOLD_FONT);
			} else {
				addInfoLabel = true;
				titleString = "<html>Select which GRE General Test scores to send:</html>";
				titleLabel.setFont(AIDIConstants.DEFAULT_FONT);
				additionalInfoString = "<html><br>If you wish to send Subject Test scores, you can do so through your My GRE account.</html>";
				additionalInfoLabel.setFont(AIDIConstants.DEFAULT_FONT);
			}
		}
		titleLabel.setText(titleString);
		titleLabel.setAlignmentX(LEFT_ALIGNMENT);
		titleLabel.setHorizontalTextPosition(SwingConstants.LEFT);
		titleLabel.setHorizontalAlignment(SwingConstants.LEFT);

		// The info label is always configured but is added to the panel only when addInfoLabel is
		// true.
		additionalInfoLabel.setText(additionalInfoString);
		additionalInfoLabel.setAlignmentX(LEFT_ALIGNMENT);
		additionalInfoLabel.setHorizontalTextPosition(SwingConstants.LEFT);
		additionalInfoLabel.setHorizontalAlignment(SwingConstants.LEFT);


		// Add the title label and the radio panel
		this.add(titleLabel, null);
		this.add(Box.createRigidArea(new Dimension(0, 10)));

		// The radio panel is built before the button panel, so continueButton is still null here.
		// The radio listeners read it only on a click, which comes after the constructor finishes.
		this.add(createRadioPanel(), null);
		if (addInfoLabel) {
			this.add(additionalInfoLabel, null); 
		}

		this.add(Box.createRigidArea(new Dimension(0, 10)));

		this.add(createButtonPanel(), null);

	}

	/**
	 * Built on the first call and cached in jPanelButtonPanel, so later calls return the same
	 * panel. A left-aligned flow panel holds the two "change" buttons and a right-aligned one
	 * holds Continue and, if present, Cancel.
	 */
	private JPanel createButtonPanel() {
		if (jPanelButtonPanel == null) {

			jPanelButtonPanel = new JPanel();
			jPanelButtonPanel.setMaximumSize(new Dimension(950, 40));
			jPanelButtonPanel.setMinimumSize(new Dimension(950, 40));
			jPanelButtonPanel.setMaximumSize(new Dimension(950, 40));
			jPanelButtonPanel.setMinimumSize(new Dimension(950, 40));
			jPanelButtonPanel.setPreferredSize(new Dimension(950, 40));
			jPanelButtonPanel.setAlignmentX(LEFT_ALIGNMENT);
			jPanelButtonPanel.setBackground(Color.white);
			jPanelButtonPanel.setBackground(Color.white);
			jPanelButtonPanel.setBorder(BorderFactory.createEmptyBorder(0, 0, 0, 0));

			//Change Department
			JButton changeDepartmentButton = new JButton("Change Department");
			changeDepartmentButton.setAlignmentX(LEFT_ALIGNMENT);
			changeDepartmentButton.setFont(AIDIConstants.DEFAULT_FONT);
			changeDepartmentButton.addActionListener(new ActionListener() {

				public void actionPerformed(ActionEvent e) {
					aidiController.changeSelectedDepartment();
				}
			});

			//Change Institution Button
			JButton changeInstitutionButton;
			// ATTENDING mode, or a non-ATTENDING mode with a type other than 1, gets "Change
			// Institution"; only non-ATTENDING with type 1 gets "Change Score Recipient". The
			// action is the same in every case.
			if (mode == InstitutionSelectMode.ATTENDING) {
				changeInstitutionButton = new JButton("Change Institution");
			} else {
				if (aidiController.getAiDiType() == 1) {
					changeInstitutionButton = new JButton("Change Score Recipient");
				} else {
					// For AIDI - GRE
					changeInstitutionButton = new JButton("Change Institution");
				}
			}
			changeInstitutionButton.setAlignmentX(LEFT_ALIGNMENT);
			changeInstitutionButton.setFont(AIDIConstants.DEFAULT_FONT);
			changeInstitutionButton.addActionListener(new ActionListener() {

				public void actionPerformed(ActionEvent e) {
					aidiController.changeSelectedInsitution();
				}
			});

			//Continue Button
			continueButton = new JButton("Continue");
			continueButton.setAlignmentX(LEFT_ALIGNMENT);
			continueButton.setFont(AIDIConstants.DEFAULT_FONT);
			continueButton.addActionListener(new ActionListener() {

				public void actionPerformed(ActionEvent e) {
					aidiController.finishedScoreSendSelection();
				}
			});
			// Disabled until the user picks one of the radio options.
			continueButton.setEnabled(false);
			
			JButton cancelButton = null;
			// Cancel exists only in DESIGNATED mode. Otherwise it stays null and is skipped when
			// the panel is assembled.
			if (mode == InstitutionSelectMode.DESIGNATED) {
				//Cancel Button
				cancelButton = new JButton("Cancel");
				cancelButton.setAlignmentX(LEFT_ALIGNMENT);
				cancelButton.setFont(AIDIConstants.DEFAULT_FONT);
				cancelButton.addActionListener(new ActionListener() {

					public void actionPerformed(ActionEvent e) {
						aidiController.cancelScoreSelect();
					}
				});
			}
			
			//Build Button Panel
			jPanelButtonPanel.setLayout(new GridLayout(1, 2));
			JPanel prevPanel = new JPanel(new FlowLayout(FlowLayout.LEFT));
			prevPanel.setBackground(Color.WHITE);
			prevPanel.add(changeInstitutionButton);
			prevPanel.add(changeDepartmentButton);
			jPanelButtonPanel.add(prevPanel);
			
			JPanel continuePanel = new JPanel(new FlowLayout(FlowLayout.RIGHT));
			continuePanel.setBackground(Color.WHITE);
			continuePanel.add(continueButton);
			if(cancelButton != null){
				continuePanel.add(cancelButton);
			}
			jPanelButtonPanel.add(continuePanel);
		}
		return jPanelButtonPanel;
	}
	
	/**
	 * Declared as an inner class so it can read aidiController. For types other than 1 the text is
	 * aligned to the top, so multi-line HTML labels start level with the radio circle.
	 */
	private class MyRadioButton extends JRadioButton {
		private MyRadioButton(String label, String actionCommand, RadioActionListener radioActionListener) {
			super(label);
			setFont(AIDIConstants.DEFAULT_FONT);
			if(aidiController.getAiDiType() == 1){
				setVerticalTextPosition(SwingConstants.CENTER);
			}else{
				setVerticalTextPosition(SwingConstants.TOP);
			}
			setBackground(Color.WHITE);
			setActionCommand(actionCommand);
			addActionListener(radioActionListener);
		}
	}

	/**
	 * Maps each action command to a listener call. "general", "subject", "both" and "none" call
	 * scoresSelectionMade with (general, subject) flags, e.g. "both" gives (true, true) and "none"
	 * gives (false, false). "recentgeneral" and "allgeneral" call scoresSelectionMade2.
	 */
	private class RadioActionListener implements ActionListener {
		private ScoreSelectListener listener;

		RadioActionListener(ScoreSelectListener pListener) {
			listener = pListener;
		}
		/**
		 * Every known command also enables Continue. An unknown command calls nothing and leaves
		 * Continue unchanged.
		 */
		public void actionPerformed(ActionEvent e) {
			if ("general".equals(e.getActionCommand())) {
				listener.scoresSelectionMade(true, false);
				continueButton.setEnabled(true);
			} else if ("subject".equals(e.getActionCommand())) {
				listener.scoresSelectionMade(false, true);
				continueButton.setEnabled(true);
			} else if ("both".equals(e.getActionCommand())) {
				listener.scoresSelectionMade(true, true);
				continueButton.setEnabled(true);
				
			} else if ("recentgeneral".equals(e.getActionCommand())) {
				listener.scoresSelectionMade2(true, false);
				continueButton.setEnabled(true);
			}else if ("allgeneral".equals(e.getActionCommand())) {
				listener.scoresSelectionMade2(false, true);
				continueButton.setEnabled(true);

			} else if ("none".equals(e.getActionCommand())) {
				listener.scoresSelectionMade(false, false);
				continueButton.setEnabled(true);
			}
		}
	}

	/**
	 * Built once and cached in jRadioPanelScores. Type 1 gives general, subject and both buttons.
	 * Any other type reuses the generalButton and bothButton fields for the "most recent" and
	 * "all" options and leaves subjectButton null.
	 */
	private JPanel createRadioPanel() {
		if (jRadioPanelScores == null) {
			//Radio Button Functionality
			RadioActionListener radioActionListener = new RadioActionListener(selectListener);
			//Create radio buttons
			if(aidiController.getAiDiType() == 1){
				generalButton = new MyRadioButton("General Test Scores", "general", radioActionListener);
				subjectButton = new MyRadioButton("Subject Test Scores", "subject", radioActionListener);
				bothButton = new MyRadioButton("General and Subject Test Scores", "both", radioActionListener);
			}else{
				generalButton = new MyRadioButton("<html>Most Recent option<br>Send scores from General Test taken today only<br></html>"
						, "recentgeneral", radioActionListener);
				bothButton = new MyRadioButton("<html>All option<br>Send scores from all General Tests taken in the last five years, including test taken today</html>"
						, "allgeneral", radioActionListener);
			}

			//Layout radio button panel
			GridLayout radioLayout = new GridLayout(0, 1); 
			
			// Only type exactly 2 gets the 10-pixel gap; any other non-1 type would get none,
			// though it still uses the 150-pixel height below.
			if(aidiController.getAiDiType() == 2){
				radioLayout.setVgap(10);
			}
			jRadioPanelScores = new JPanel(radioLayout);
			
			jRadioPanelScores.setFont(AIDIConstants.DEFAULT_FONT);
			jRadioPanelScores.setBackground(Color.WHITE);
			jRadioPanelScores.setAlignmentX(LEFT_ALIGNMENT);
			// Caps the panel's height under the parent BoxLayout: 120 pixels for type 1 and 150
			// for the taller multi-line labels.
			if(aidiController.getAiDiType() == 1){
				jRadioPanelScores.setMaximumSize(new Dimension(950,120));
			}else{	
				jRadioPanelScores.setMaximumSize(new Dimension(950,150));
			}
			
			
			

			//Add to radio panel
			jRadioPanelScores.add(generalButton);
			if(aidiController.getAiDiType() == 1){
				jRadioPanelScores.add(subjectButton);
			}
			jRadioPanelScores.add(bothButton);
			if (mode == InstitutionSelectMode.ATTENDING ) {
				if(aidiController.getAiDiType() == 1){
					noneButton = new MyRadioButton("No Scores", "none", radioActionListener); 
				}else{
					noneButton = new MyRadioButton("<html>No scores<br>Do not send General Test scores</html>", "none", radioActionListener);
				}
				jRadioPanelScores.add(noneButton);
			} 
			
			//Group the radio buttons
			setupButtonGroup();
		}

		return jRadioPanelScores;
	}

	/**
	 * Builds a fresh ButtonGroup over the current buttons. On a repeat call it first detaches the
	 * buttons from the old group and then deselects them. A Swing ButtonGroup ignores a request to
	 * deselect its selected button, so the old selection can only be cleared once the button is
	 * out of the group.
	 */
	private void setupButtonGroup() {

		if (radioButtonGroup != null) {
			radioButtonGroup.remove(generalButton);
			radioButtonGroup.remove(subjectButton);
			radioButtonGroup.remove(bothButton);

			generalButton.setSelected(false);
			if(aidiController.getAiDiType() == 1){
				subjectButton.setSelected(false);
			}
			bothButton.setSelected(false);
			if (mode == InstitutionSelectMode.ATTENDING) {
				radioButtonGroup.remove(noneButton);
				noneButton.setSelected(false);
			}
		}
		radioButtonGroup = new ButtonGroup();
		radioButtonGroup.add(generalButton);
		if(aidiController.getAiDiType() == 1){
			radioButtonGroup.add(subjectButton);
		}
		radioButtonGroup.add(bothButton);
		if (mode == InstitutionSelectMode.ATTENDING) {
			radioButtonGroup.add(noneButton);
		} 

	}
	public UtilityServices getUtilityServices() {
		return utilityServices;
	}

	/**
	 * Replaces the entries shown in the current-choices list with the given array.
	 */
	public void changeCurrentChoices(String[] currentChoices) {
		if (currentChoicesList != null) {
			currentChoicesList.setListData(currentChoices);
		}
	} 

	/**
	 * A non-empty list shows the table, while an empty or null list hides it. The data is passed
	 * to updateData before the null check.
	 */
	public void changeRecipientList(ArrayList<InstitutionResponse> researchList) {	
		if (displayScoreRecipientList) {
			scoreRecipientTable.updateData(researchList);
			//Set visible to true if there are SR to display
			if (researchList != null) {
				scoreRecipientTable.setVisible(!researchList.isEmpty());
			} else {
				scoreRecipientTable.setVisible(false);
			}
		}
	}

	/**
	 * The setSelected(false) calls here do not clear a button that is still grouped and selected;
	 * setupButtonGroup clears it after removing it from the group. Continue is disabled last, so
	 * the user must pick again. This relies on the constructor having built both panels.
	 */
	public void resetGUI() {
		generalButton.setSelected(false);
		if(aidiController.getAiDiType() == 1){
			subjectButton.setSelected(false);
		}
		bothButton.setSelected(false);
		if (noneButton != null) {
			noneButton.setSelected(false);
		}
		setupButtonGroup();
		continueButton.setEnabled(false);
	}

}
