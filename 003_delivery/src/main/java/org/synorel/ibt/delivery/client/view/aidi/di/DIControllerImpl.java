/*
 * Drives the score-recipient selection flow that DIMasterPanel displays, acting as the listener
 * for its institution, department and score panels. A recipient is built step by step in
 * curRecipient: choosing an institution leads to department selection, that leads to score
 * selection, and finishing the scores appends the recipient to recipientResponse and shows the
 * summary. Both objects are created lazily and set back to null when the flow ends. Ending through
 * the confirm-exit panel decodes numeric character references in institution names, passes a
 * non-empty response to the view controller, restores the default item view and fires
 * DI_SELECT_ENDED.
 */
package org.synorel.ibt.delivery.client.view.aidi.di;

import java.util.ArrayList;

import org.synorel.ibt.delivery.client.view.aidi.AIDIConstants;
import org.synorel.ibt.delivery.client.view.aidi.AIDIController;
import org.synorel.ibt.delivery.client.view.aidi.ScoreRecipientChangeListener;
import org.synorel.ibt.delivery.client.view.aidi.dept.DepartmentSelectListener;
import org.synorel.ibt.delivery.client.view.aidi.inst.InstitutionSelectListener;
import org.synorel.ibt.delivery.client.view.aidi.scores.ScoreSelectListener;
import org.synorel.ibt.delivery.client.view.toefl.ItemViewContainer;
import org.synorel.ibt.plugin.client.Department;
import org.synorel.ibt.plugin.client.DesignatedInstitutionResponse;
import org.synorel.ibt.plugin.client.Institution;
import org.synorel.ibt.plugin.client.InstitutionResponse;
import org.synorel.ibt.plugin.client.LogLevel;
import org.synorel.ibt.plugin.client.UtilityServices;
import org.synorel.ibt.plugin.client.ViewContainerController;
import org.synorel.ibt.plugin.client.ViewEvent;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class DIControllerImpl implements AIDIController,
		ScoreRecipientChangeListener, DepartmentSelectListener,
		InstitutionSelectListener, ScoreSelectListener {

	/**
	 * Logging
	 */
	private static final Logger LOG = LoggerFactory.getLogger(DIControllerImpl.class);

	/**
	 * The master panel to control
	 */
	private DIMasterPanel masterPanel;

	/**
	 * The scores response
	 */
	private DesignatedInstitutionResponse recipientResponse;

	/**
	 * The score recipient currently being edited
	 */
	private InstitutionResponse curRecipient;

	/**
	 * The instance of utility services on the local deployment.
	 */
	private UtilityServices utilityServices;

	/**
	 * The main view container controller
	 */
	private ViewContainerController viewController;

	/**
	 * The item view container which contains all of the question panels for the
	 * section.
	 */
	private ItemViewContainer viewContainer;

	@Override
	public int getAiDiType() {
		return aiDiType;
	}

	public void setAiDiType(int aiDiType) {
		this.aiDiType = aiDiType;
	}

	/**
	 * Program type given to each recipient that getCurScoreRecipient creates; the constructor
	 * replaces the default of 1 with the value it is given.
	 */
	private int aiDiType = 1;

	/**
	 * Constructor
	 * 
	 * @param masterPanel
	 * @param viewContainer
	 * @param utilityServices
	 * @param viewController
	 * @param aiDiType
	 */
	public DIControllerImpl(DIMasterPanel masterPanel,
			ItemViewContainer viewContainer, UtilityServices utilityServices,
			ViewContainerController viewController, int aiDiType) {
		// Save reference to master
		this.masterPanel = masterPanel;

		// Save utility services
		this.utilityServices = utilityServices;
		this.viewContainer = viewContainer;
		this.viewController = viewController;
		this.aiDiType = aiDiType;
	}

	private void sendResponseAndEndDI() {
		// Send response And exit DI mode
		utilityServices.log(LogLevel.DEBUG,
				"DIControllerImpl.sendResponseAndEndDI");
		// A null or empty response is never reported to the view controller, but the state reset
		// and the end event below still happen.
		if (recipientResponse != null && recipientResponse.getDiList().size() > 0) {
			utilityServices
					.log(LogLevel.DEBUG,
							"DIControllerImpl.sendResponseAndEndDI - response is not empty, sending to view controller.");
			for (InstitutionResponse institutionResponse : recipientResponse
					.getDiList()) {
				LOG.info("Reading institutionResponse.getInstName()=[{}]",
						institutionResponse.getInstName());
				// Names are decoded in place on the response's own objects before the response is
				// handed over, so the view controller receives the decoded text.
				institutionResponse
						.setInstName(decodeSpecialChars(institutionResponse
								.getInstName()));
				LOG.info("The institutionResponse=[{}]",
						institutionResponse.toString());
			}
			viewController.diResponseChanged(recipientResponse);
		}
		// Clean responses
		curRecipient = null;
		// Clearing both references means a later selection starts from an empty response, because
		// the lazy getters then create fresh objects.
		recipientResponse = null;
		// An exception from restoring the view or from firing the event is passed to fatalError
		// instead of propagating to the caller.
		try {
			// Clear display view and restore default.
			viewContainer.restoreDefaultItemDisplayView();
			viewController.fireViewEvent(ViewEvent.DI_SELECT_ENDED);
		} catch (Exception e) {
			utilityServices.fatalError(
					"Error while signalling end of DI.", e);
		}
	}

	/**
	 * Discard the current recipient and return to the summary screen
	 */
	private void cancelCurrentRecipient() {
		utilityServices.log(LogLevel.DEBUG,
				"DIControllerImpl.cancelCurrentScoreRecipient()");
		// The half-built recipient is dropped without touching recipientResponse, so only
		// recipients already saved by finishedScoreSendSelection remain.
		curRecipient = null;
		masterPanel.showSummary(canAddRecipients());
	}

	@Override
	public void cancelInstitutionSelect() {
		utilityServices
				.log(LogLevel.DEBUG,
						"DIControllerImpl.cancelInstitutionSelect():  User has cancelled while on institution selection for DI.");
		cancelCurrentRecipient();
	}

	@Override
	public void changeSelectedInsitution() {
		// Dropping the whole recipient means the next institution choice creates a new one, so any
		// department or score choices made so far are lost as well.
		utilityServices.log(LogLevel.DEBUG,
				"DIControllerImpl.changeSelectedInsitution()");
		// Show institution selection
		curRecipient = null;
		masterPanel.showInstitutionSelect();
	}

	@Override
	public void cancelDepartmentSelect() {
		utilityServices
				.log(LogLevel.DEBUG,
						"DIControllerImpl.cancelDepartmentSelect():  User has cancelled while on department selection for DI.");
		cancelCurrentRecipient();
	}

	@Override
	public void cancelScoreSelect() {
		utilityServices
				.log(LogLevel.DEBUG,
						"DIControllerImpl.cancelScoreSelect():  User has cancelled while on score selection for DI.");
		cancelCurrentRecipient();
	}

	@Override
	public void changeSelectedDepartment() {
		utilityServices.log(LogLevel.DEBUG,
				"DIControllerImpl.changeSelectedDepartment()");
		// Show Department selection
		curRecipient.setDepartmentCode(null);
		// Only the department is cleared; the institution and score choices stay on the current
		// recipient while a new department is picked.
		curRecipient.setDepartmentName(null);
		masterPanel.showDepartmentSelect();
	}

	@Override
	public void finishedScoreSendSelection() {
		// getScoreRecipientsResponse creates the response on the first save, which lets
		// refreshRecipientListAndShowSummary read recipientResponse directly afterwards.
		utilityServices
				.log(LogLevel.DEBUG,
						"DIControllerImpl.finishedScoreSendSelection():  Saving select score recipient to response, redisplaying the summary screen.");
		// Save the current recipient to the response
		getScoreRecipientsResponse().addInstitution(curRecipient);
		// Clear the current recipient
		curRecipient = null;
		// Refresh and show summary
		refreshRecipientListAndShowSummary();
	}

	/**
	 * Refresh the recipient list of the summary panel and show the summary
	 * screen.
	 */
	private void refreshRecipientListAndShowSummary() {
		// Reads recipientResponse without the lazy getter; each of its callers either creates the
		// response first or has already dereferenced it.
		utilityServices
				.log(LogLevel.DEBUG,
						"DIControllerImpl.refreshRecipientListAndShowSummary()");
		// Refresh the list of recipients for the summary panel.
		masterPanel.getSummaryPanel().changeRecipientList(
				recipientResponse.getDiList());
		// Show summary
		masterPanel.showSummary(canAddRecipients());
	}

	@Override
	public String[] getDepartmentPanelCurrentChoices() {
		// Builds the header lines for the department panel: the first line is always present, and
		// the institution line appears only while a recipient is in progress. For example, name N
		// and code C give "New Score Recipient" and "Institution - N - C". curRecipient is read
		// directly, so asking for the choices never creates a recipient.
		String[] answer = null;
		if (curRecipient != null) {
			answer = new String[2];
			answer[1] = "Institution - " + curRecipient.getInstName() + " - "
					+ curRecipient.getInstCode();
		} else {
			answer = new String[1];
		}
		answer[0] = "New Score Recipient";
		return answer;
	}

	public ArrayList<InstitutionResponse> getScoreRecipients() {
		// Returns null until the first recipient is saved; DIMasterPanel passes this value
		// straight to each selection panel's changeRecipientList.
		if (recipientResponse == null)
			return null;
		return recipientResponse.getDiList();
	}

	@Override
	public String[] getScoreSelectPanelCurrentChoices() {
		// Uses the same header as the department panel plus a department line. A recipient with no
		// department code shows "Department - No Department Selected" even if a name is set;
		// otherwise the line reads "Department - name - code".
		String[] answer = null;
		if (curRecipient != null) {
			answer = new String[3];
			answer[1] = "Institution - " + curRecipient.getInstName() + " - "
					+ curRecipient.getInstCode();
			answer[2] = "Department - ";
			if (curRecipient.getDepartmentCode() == null)
				answer[2] += "No Department Selected";
			else
				answer[2] += curRecipient.getDepartmentName() + " - "
						+ curRecipient.getDepartmentCode();
		} else {
			answer = new String[1];
		}
		answer[0] = "New Score Recipient";
		return answer;
	}

	@Override
	public void departmentSelectionMade(Department department) {
		// A null department means none was chosen: the recipient keeps its current department
		// fields and the flow still moves on to score selection.
		if (department != null) {
			getCurScoreRecipient().setDepartmentCode(department.getCode());
			getCurScoreRecipient()
					.setDepartmentName(department.getDescription());
		}
		utilityServices
				.log(LogLevel.DEBUG,
						"DIController: institution selection changed. Institution response is now: "
								+ getCurScoreRecipient());
		masterPanel.showScoreSelect();
	}

	@Override
	public void institutionSelectionMade(Institution institution) {
		// The lazy getter creates the recipient here on the first choice after
		// addNewScoreRecipient or changeSelectedInsitution has cleared it; the institution must be
		// non-null.
		getCurScoreRecipient().setInstCode(institution.getCode());
		getCurScoreRecipient().setInstName(institution.getName());
		utilityServices
				.log(LogLevel.DEBUG,
						"DIController: department changed. Institution response is now: "
								+ getCurScoreRecipient());
		masterPanel.showDepartmentSelect();
	}

	/*
	 * @see
	 * org.synorel.ibt.delivery.client.view.aidi.ScoreRecipientChangeListener#scoresSelectionMade
	 * (boolean, boolean)
	 */
	@Override
	public void scoresSelectionMade(boolean sendGeneral, boolean sendSubject) {
		// Only records the choice without changing the screen; the recipient is saved later by
		// finishedScoreSendSelection.
		getCurScoreRecipient().setSendGeneralScores(sendGeneral);
		getCurScoreRecipient().setSendSubjectScores(sendSubject);
		utilityServices
				.log(LogLevel.DEBUG,
						"DIController: scores response changed. Institution response is now: "
								+ getCurScoreRecipient());
	}

	@Override
	public void scoresSelectionMade2(boolean sendRecentGeneral,
			boolean sendAllGeneral) {
		// Records the recent and all general-score flags on the same recipient, again without
		// changing the screen.
		getCurScoreRecipient().setSendRecentGeneralScores(sendRecentGeneral);
		getCurScoreRecipient().setSendAllGeneralScores(sendAllGeneral);
		utilityServices.log(LogLevel.DEBUG,
				"AIController: scores response changed. Institution response is now: "
						+ getCurScoreRecipient());
	}

	public InstitutionResponse getCurScoreRecipient() {
		// Creates an empty recipient carrying aiDiType on demand, so the selection callbacks can
		// set fields without checking for null.
		if (curRecipient == null)
			curRecipient = new InstitutionResponse(null, null, aiDiType);
		return curRecipient;
	}

	public DesignatedInstitutionResponse getScoreRecipientsResponse() {
		// Created on first use; sendResponseAndEndDI sets it back to null.
		if (recipientResponse == null)
			recipientResponse = new DesignatedInstitutionResponse();
		return recipientResponse;
	}

	public void addNewScoreRecipient() {
		utilityServices.log(LogLevel.DEBUG,
				"DIControllerImpl.addNewScoreRecipient()");
		// Clearing the recipient makes the coming institution choice start a fresh
		// InstitutionResponse rather than edit the previous one.
		curRecipient = null;
		masterPanel.showInstitutionSelect();
	}

	public void skipScoreRecipientSelection() {
		utilityServices.log(LogLevel.DEBUG,
				"DIControllerImpl.skipScoreRecipientSelection()");
		// Skipping and finishing lead to the same confirmation screen; the selection becomes final
		// only when that screen's Continue button calls finishedDI.
		masterPanel.showConfirmExitPanel();
	}

	public void finishedSelectingScoreRecipients() {
		utilityServices.log(LogLevel.DEBUG,
				"DIControllerImpl.finishedSelectingScoreRecipients()");
		masterPanel.showConfirmExitPanel();
	}

	/**
	 * ArrayList.remove(Object) drops the first element equal to the argument. The summary is then
	 * redrawn, so the add option comes back once the count falls below the maximum.
	 */
	@Override
	public void removeScoreRecipient(InstitutionResponse scoreRecipient) {
		// Remove score recipient
		recipientResponse.getDiList().remove(scoreRecipient);
		// Refresh and show summary
		refreshRecipientListAndShowSummary();
	}

	public void finishedDI() {
		utilityServices.log(LogLevel.DEBUG,
				"DIControllerImpl.finishedSelectingScoreRecipients()");
		// The user has finished this DI.
		sendResponseAndEndDI();
	}

	public void returnToSummaryScreen() {
		utilityServices.log(LogLevel.DEBUG,
				"DIControllerImpl.returnToSummaryScreen()");
		// Leaves curRecipient and recipientResponse as they are, so the summary shows the saved
		// recipients unchanged.
		masterPanel.showSummary(canAddRecipients());
	}

	/**
	 * @return true while fewer than four score recipients have been selected
	 */
	private boolean canAddRecipients() {
		// A response that has not been created yet counts as zero recipients, so adding is
		// allowed.
		return recipientResponse == null
				|| recipientResponse.getDiList().size() < AIDIConstants.MAX_NUM_SCORE_RECIPIENTS;
	}

	/**
	 * Method to decode a numeric character reference in the given text.
	 */
	private String decodeSpecialChars(String s) {
		LOG.info("Checking special Char in [{}]", s);
		StringBuffer sr = new StringBuffer(s);
		// Each "&#" followed by a decimal number and ";" is replaced by the character it names;
		// any other text is left as it is.
		int start = sr.indexOf("&#");
		// Trace for "A&#233;B": start is 1 and end is 6. "233" parses to a valid code point, so
		// the characters from 1 to 6 are replaced by the single decoded character. The next search
		// begins after that character and finds nothing.
		while (start >= 0) {
			int end = sr.indexOf(";", start);
			// If no semicolon follows the current "&#", scanning stops, so no later reference in
			// the text is decoded either.
			if (end < 0) {
				break;
			}
			String str = sr.substring(start + "&#".length(), end);
			int decimalCode = -1;
			try {
				decimalCode = Integer.parseInt(str);
			} catch (NumberFormatException e) {
				// Not a decimal reference, so it is left as it is.
			}
			// Text that does not parse, such as a hexadecimal form, keeps -1 and fails this check,
			// as do numbers outside the Unicode range; the search then resumes one character
			// further on.
			if (!Character.isValidCodePoint(decimalCode)) {
				start = sr.indexOf("&#", start + 1);
				continue;
			}
			LOG.info("Special Character found");
			// toChars yields two chars for code points above the Basic Multilingual Plane, so
			// decoded.length() can be 2, and the next search skips past both.
			String decoded = new String(Character.toChars(decimalCode));
			LOG.info(decoded);
			sr.replace(start, end + 1, decoded);
			start = sr.indexOf("&#", start + decoded.length());
		}
		LOG.info("Returning String =[{}]", sr.toString());
		return sr.toString();
	}

}
