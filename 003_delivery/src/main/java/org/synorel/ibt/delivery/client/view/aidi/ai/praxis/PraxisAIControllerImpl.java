/*
 * Drives the Praxis attending-institution flow: it handles callbacks from the panels and tells the
 * master panel which view to show. It holds one shared InstitutionResponse. Picking an institution
 * fills it and moves on to score selection. Cancelling, or finishing score selection, leads to the
 * confirmation screen. Change Institution clears the response and reopens the list. Confirm
 * reports the response to the view controller only when it has a code, then restores the default
 * item view and fires AI_SELECT_ENDED.
 */
package org.synorel.ibt.delivery.client.view.aidi.ai.praxis;

import org.synorel.ibt.delivery.client.view.aidi.AIDIController;
import org.synorel.ibt.delivery.client.view.aidi.inst.InstitutionSelectListener;
import org.synorel.ibt.delivery.client.view.toefl.ItemViewContainer;
import org.synorel.ibt.plugin.client.Institution;
import org.synorel.ibt.plugin.client.InstitutionResponse;
import org.synorel.ibt.plugin.client.LogLevel;
import org.synorel.ibt.plugin.client.UtilityServices;
import org.synorel.ibt.plugin.client.ViewContainerController;
import org.synorel.ibt.plugin.client.ViewEvent;

public class PraxisAIControllerImpl implements AIDIController, InstitutionSelectListener {

	private PraxisAIMasterPanel masterPanel;
	/**
	 * Null until getInstitutionResponse first creates it, and reset to null by
	 * changeSelectedInsitution and sendResponseAndEndAI.
	 */
	private InstitutionResponse institutionResponse;
	private UtilityServices utilityServices;
	private ViewContainerController viewController;
	private ItemViewContainer itemViewContainer;
	private int aiDiType = 1;
	
	public PraxisAIControllerImpl(PraxisAIMasterPanel masterPanel,
			ItemViewContainer itemViewContainer,
			UtilityServices utilityServices, ViewContainerController viewController) {
		this.masterPanel = masterPanel;
		this.utilityServices = utilityServices;
		this.itemViewContainer = itemViewContainer;
		this.viewController=viewController;
	}

	

	/**
	 * A response with no institution code, or no response at all, is dropped without being sent.
	 * The field is cleared and the end signal fires in every case, so the step always ends after
	 * Confirm.
	 */
	private void sendResponseAndEndAI() {
		if (institutionResponse != null && institutionResponse.getInstCode() != null) {
			utilityServices.log(LogLevel.DEBUG, "AIControllerImpl.sendResponseAndEndAI():  Sending final response..");
			viewController.aiResponseChanged(institutionResponse);
		}
		institutionResponse = null;
		signalEndOfAI();
	}

	private void signalEndOfAI() {
		utilityServices.log(LogLevel.DEBUG, "AIControllerImpl.signalEndOfAI(): ending AI.");
		try {
			// The default item view is restored before AI_SELECT_ENDED is fired. If the restore
			// throws, the event is never fired, and the exception goes to fatalError instead of
			// propagating into the button handler.
			itemViewContainer.restoreDefaultItemDisplayView();
			viewController.fireViewEvent(ViewEvent.AI_SELECT_ENDED);
		} catch (Exception e) {
			utilityServices.fatalError("Error while signalling end of AI.", e);
		}
	}

	public void cancelInstitutionSelect() {
		utilityServices.log(LogLevel.DEBUG,"AIControllerImpl.cancelInstitutionSelect():  User has cancelled while on institution selection for AI.");
		masterPanel.showConfirmExitPanel();
	}

	/**
	 * Drops the current response so that the next selection fills a fresh object created by
	 * getInstitutionResponse.
	 */
	public void changeSelectedInsitution() {
		institutionResponse = null;
		masterPanel.showInstitutionSelect();
	}

	/**
	 * Does nothing in this flow; the same is true of cancelDepartmentSelect.
	 */
	public void changeSelectedDepartment() {
	
	}

	public void cancelDepartmentSelect() {
	
	}

	public void finishedAI() {
		utilityServices.log(LogLevel.DEBUG, "AIControllerImpl.finishedAI():  Saving final AI response, and moving to next part of test.");
		sendResponseAndEndAI();
	}

	/**
	 * Uses getInstitutionResponse so that the first selection creates the response object. This
	 * guarantees the field is non-null when showScoreSelect reads the current choices.
	 */
	public void institutionSelectionMade(Institution inst) {
		getInstitutionResponse().setInstCode(inst.getCode());
		getInstitutionResponse().setInstName(inst.getName());
		utilityServices.log(LogLevel.DEBUG, "PraxisAIControllerImpl: department changed. Institution response is now: " + getInstitutionResponse());
		masterPanel.showScoreSelect();
	
	}

	/**
	 * Lazily creates an empty response with null name and code. Callers always get an object, but
	 * until a selection is made its fields are null.
	 */
	public InstitutionResponse getInstitutionResponse() {
		if (institutionResponse == null) {
			institutionResponse = new InstitutionResponse(null, null);
		}

		return institutionResponse;
	}

	public int getAiDiType() {
		return aiDiType;
	}

	/**
	 * Returns one label when no response exists, or two labels otherwise. For example, a name of
	 * "X" with code "7" gives ["Undergraduate Institution", "Institution - X - 7"]. A response
	 * that exists but is still empty yields "Institution - null - null".
	 */
	public String[] getDepartmentPanelCurrentChoices() {
		String[] choices = new String[1];
		if (institutionResponse != null) {
			choices = new String[2];
		}
		choices[0] = "Undergraduate Institution";
		if (institutionResponse != null) {
			choices[1] = "Institution - " + institutionResponse.getInstName() + " - " + institutionResponse.getInstCode();
		}

		return choices;

	}

	/**
	 * Built the same way as the department choices, but the first label is "Attending
	 * Institution". It reads the field directly, so it never creates a response.
	 */
	public String[] getScoreSelectPanelCurrentChoices() {
		String[] choices = new String[1];
		if (institutionResponse != null) {
			choices = new String[2];
		}
		choices[0] = "Attending Institution";
		if (institutionResponse != null) {
			choices[1] = "Institution - " + institutionResponse.getInstName() + " - " + institutionResponse.getInstCode();
		}

		return choices;
	}

	public void cancelScoreSelect() {
		utilityServices.log(LogLevel.DEBUG,"AIControllerImpl.cancelScoreSelect():  User has cancelled while on score selection for AI.");
		masterPanel.showConfirmExitPanel();	
	}

	/**
	 * Finishing score selection and cancelling it both end on the confirmation screen.
	 */
	public void finishedScoreSendSelection() {
		masterPanel.showConfirmExitPanel();
	}

}
