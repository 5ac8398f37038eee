package org.synorel.ibt.delivery.client.view.aidi;

/**
 * Controller methods for use with the AIDI / AISI screens.
 * 
 */
public interface AIDIController {

    /**
     * Function used to respond to any event that cancels the institution
     * select routine.
     */
	void cancelInstitutionSelect();
    
    /**
     * Function used to respond to any event that cancels the department
     * select routine.
     */
	void cancelDepartmentSelect();
    
    /**
     * Function used to respond to any event that cancels the score send
     * select routine.
     */
	void cancelScoreSelect();

    /** Invoked whenever the institution selection panel is about to be displayed. */
	void changeSelectedInsitution();
	
    /** Invoked whenever the department selection panel is about to be displayed. */
	void changeSelectedDepartment();
	
    /** Invoked whenever the send score selection panel is about to be displayed. */
	void finishedScoreSendSelection();
    
    /**
     * Function used to provide information about current department choices, if any.
     * @return String array of the current choices.
     */
	String[] getDepartmentPanelCurrentChoices();
   
    /**
     * Function used to provide information about the currently selected scores to be sent to
     * the currently selected institution/department.
     * @return String array of the current choices.
     */
	String[] getScoreSelectPanelCurrentChoices();
	
    /**
     * Function used to determine if the AI/DI selection is running in AIDI or AISI mode.
     * @return the AI/DI type; 1 selects the simple recipient rows in {@link ScoreRecipientList}.
     */
	int getAiDiType();
}
