package org.synorel.ibt.delivery.client.view.aidi.ai;

import org.synorel.ibt.delivery.client.view.aidi.AIDIController;
import org.synorel.ibt.delivery.client.view.aidi.dept.DepartmentSelectListener;
import org.synorel.ibt.delivery.client.view.aidi.inst.InstitutionSelectListener;
import org.synorel.ibt.delivery.client.view.aidi.scores.ScoreSelectListener;
import org.synorel.ibt.delivery.client.view.toefl.ItemViewContainer;
import org.synorel.ibt.plugin.client.Department;
import org.synorel.ibt.plugin.client.Institution;
import org.synorel.ibt.plugin.client.InstitutionResponse;
import org.synorel.ibt.plugin.client.LogLevel;
import org.synorel.ibt.plugin.client.UtilityServices;
import org.synorel.ibt.plugin.client.ViewContainerController;
import org.synorel.ibt.plugin.client.ViewEvent;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Implements the controller of for the Additional Institution Panel.
 * 
 * The controller is embedded here and passed around as the controller since it needs to be passed
 * to several objects, not just the master but the sub panels.
 */

public class AIControllerImpl implements AIDIController, DepartmentSelectListener, InstitutionSelectListener, ScoreSelectListener {
  /**
   * A single controller instance is shared as the department, institution and score listener for
   * every sub panel, so all of them read and write the same institution response.
   */
  private static final Logger logger = LoggerFactory.
          getLogger(AIControllerImpl.class);
  private AIMasterPanel masterPanel;
  private InstitutionResponse institutionResponse;
  private UtilityServices utilityServices;
  /** Here's where to talk back to the plugin module */
  private ViewContainerController viewController;
  /** The item view container. **/
  private ItemViewContainer itemViewContainer;
  /** The type of AI/DI. **/
  private int aiDiType = 1;

  @Override
  public int getAiDiType() {
    return aiDiType;
  }

  public void setAiDiType(int aiDiType) {
    this.aiDiType = aiDiType;
  }

  public AIControllerImpl(
          AIMasterPanel masterPanel,
          ItemViewContainer itemViewContainer,
          UtilityServices utilityServices,
          ViewContainerController viewController,
          int aiDiType) {
    this.masterPanel = masterPanel;
    this.utilityServices = utilityServices;
    this.itemViewContainer = itemViewContainer;
    this.viewController = viewController;
    this.aiDiType = aiDiType;
  }

  /**
   * Sends back all the information about what institution and department the user selected.
   */
  private void sendFinalResponse() {
    // A response is sent only when an institution code was set; otherwise nothing is reported, but
    // the AI process still ends below.
    if (institutionResponse != null && institutionResponse.getInstCode() != null) {
      utilityServices.log(LogLevel.DEBUG,
              "AIControllerImpl.sendResponseAndEndAI():  Sending final response..");
      logger.info("Reading institutionResponse.getInstName()=[{}]", institutionResponse.getInstName());
      // The name is converted just before sending, so numeric character references such as
      // "&#233;" reach the plugin as characters while screens built earlier show the raw text.
      institutionResponse.setInstName(convertSpecialChars(institutionResponse.getInstName()));
      logger.info("The institutionResponse=[{}]", institutionResponse.toString());
      // final AI response.
      viewController.aiResponseChanged(institutionResponse);
    }
    // Cleared before ending so that a later run starts from a fresh response created by
    // getInstitutionResponse.
    institutionResponse = null;
    endAI();
  }

  /**
   * Ends the AI process.
   */
  private void endAI() {
    utilityServices.log(LogLevel.DEBUG,
            "AIControllerImpl.signalEndOfAI(): ending AI.");
    // Any failure while restoring the view or firing the end event is reported as fatal rather
    // than leaving the test stuck on this panel.
    try {
      itemViewContainer.restoreDefaultItemDisplayView();
      viewController.fireViewEvent(ViewEvent.AI_SELECT_ENDED);
    } catch (Exception e) {
      utilityServices.fatalError("Error while signalling end of AI.", e);
    }
  }

  /**
   * User has cancelled the selection of the institution. Need to stop the process.
   */
  public void cancelInstitutionSelect() {
    utilityServices.log(LogLevel.DEBUG,
            "AIControllerImpl.cancelInstitutionSelect():  User has cancelled while on institution selection for AI.");
    // throw a confirmation box up to makesure they really want to cancel
    masterPanel.showConfirmExitPanel();
  }

  /**
   * Clears the institution that was selected already and allows the user to start over from the
   * institution selection.
   */
  public void changeSelectedInsitution() {
    // Dropping the whole response also discards the department and score choices, so the user
    // picks everything again from the start.
    institutionResponse = null;
    // return to institution selection
    masterPanel.showInstitutionSelect();
  }

  /**
   * User has cancelled the selection of the department. Need to stop the process.
   */
  public void cancelDepartmentSelect() {
    utilityServices.log(LogLevel.DEBUG,
            "AIControllerImpl.cancelDepartmentSelect():  User has cancelled while on department selection for AI.");
    // throw a confirmation box up to makesure they really want to cancel
    masterPanel.showConfirmExitPanel();
  }

  /**
   * User has cancelled the selection of scores send recipeient list's. This is the third and final
   * step of AI. Need to stop the process.
   */
  public void cancelScoreSelect() {
    utilityServices.log(LogLevel.DEBUG,
            "AIControllerImpl.cancelScoreSelect():  User has cancelled while on score selection for AI.");
    // throw a confirmation box up to makesure they really want to cancel
    masterPanel.showConfirmExitPanel();
  }

  /**
   * Resets the department that was selected, so the user can select a different department, and
   * goes back to the department selection panel.
   */
  public void changeSelectedDepartment() {
    // return to department selection, but first reset the department stuff
    // department is wiped out from the response.
    institutionResponse.setDepartmentCode(null);
    // Only the department fields are cleared; the institution and score choices stay in the
    // response.
    institutionResponse.setDepartmentName(null);
    masterPanel.showDepartmentSelect();
  }

  /**
   * Once user has finished selecting the scores to send or not send, they need to confirm that the
   * choices they made are what they want.
   */
  public void finishedScoreSendSelection() {
    // show the confirm please panel
    masterPanel.showConfirmExitPanel();
  }

  /**
   * User has chosen to confirm their selection choices from the department and score send panels.
   * Now we will send everything back to the caller of the panel.
   */
  public void finishedAI() {
    utilityServices.log(LogLevel.DEBUG,
            "AIControllerImpl.finishedAI():  Saving final AI response, and moving to next part of test.");
    // save the final response
    sendFinalResponse();
  }

  /**
   * Builds the current choices shown on the department panel: the label, and the selected
   * institution once there is one.
   * 
   * @return String all of the current entries into an array ready to be displayed.
   */
  public String[] getDepartmentPanelCurrentChoices() {
    // build what goes in the panel
    String[] choices;
    // when the user becomes part of AI the inst response will be "initialized",
    // so, first start off by looking to see if inst repsonse is null.
    if (institutionResponse != null) {
      // The array length follows whether a response exists: 2 entries once an institution response
      // exists, otherwise only the label.
      choices = new String[2];
    } else {
      choices = new String[1];
    }
    // all cases need the next line.
    choices[0] = "Undergraduate Institution";
    // After intial load, but we always want the institution line.
    if (institutionResponse != null) {
      // For example, a name "State College" with code "1234" gives "Institution - State College -
      // 1234"; a response created before any selection shows "null" for both.
      choices[1] = "Institution - "
              + institutionResponse.getInstName()
              + " - " + institutionResponse.getInstCode();
      utilityServices.log(LogLevel.INFO, 
                          "AIControllerImpl.getDepartmentPanelCurrentChoices: choices[1]=[" + choices[1] + "]");
    }
    return choices;
  }

  /**
   * The returned String will be an array of 3 entries once an institution response exists, 1
   * otherwise.
   * 
   * @return String all of the current entries into an array ready to be displayed.
   */
  public String[] getScoreSelectPanelCurrentChoices() {
    // build what goes in the panel
    String[] choices;
    // when the user becomes part of AI the inst response will be "initialized",
    // so, first start off by looking to see if inst repsonse is null.
    if (institutionResponse != null) {
      choices = new String[3];
    } else {
      choices = new String[1];
    }
    // all cases need the next line.
    choices[0] = "Undergraduate Institution";
    // After intial load, but we always want the institution line.
    if (institutionResponse != null) {
      choices[1] = "Institution - "
              + institutionResponse.getInstName() + " - "
              + institutionResponse.getInstCode();
      choices[2] = "Department - ";
      // The department line is decided by the code alone, so a name without a code still shows "No
      // Department Selected".
      if (institutionResponse.getDepartmentCode() == null) {
        choices[2] += "No Department Selected";
      } else {
        choices[2] += institutionResponse.getDepartmentName()
                + " - " + institutionResponse.getDepartmentCode();
      }
    }
    return choices;
  }

  /**
   * Puts the chosen department, if any, into the institution response and shows the score panel.
   * 
   * @param department department that is selected and will be in institution selection details
   */
  @Override
  public void departmentSelectionMade(Department department) {
    // department may be null when none was chosen
    if (department != null) {
      // Leaving the department out keeps whatever department is already in the response, which is
      // empty after a change of department or institution.
      getInstitutionResponse().setDepartmentCode(department.getCode());
      getInstitutionResponse().setDepartmentName(department.getDescription());
    }
    utilityServices.log(LogLevel.DEBUG,
            "AIController: institution selection changed. Institution response is now: "
                    + getInstitutionResponse());
    // then show scores panel
    masterPanel.showScoreSelect();

  }

  /**
   * We need to put the chosen institution into the institution details
   * 
   * @param inst type Institution that is selected
   */
  @Override
  public void institutionSelectionMade(Institution inst) {
    // Calling getInstitutionResponse creates the response on the first selection, so one is always
    // present after this.
    getInstitutionResponse().setInstCode(inst.getCode());
    getInstitutionResponse().setInstName(inst.getName());
    utilityServices.log(LogLevel.DEBUG,
            "AIController: department changed. Institution response is now: "
                    + getInstitutionResponse());
    // then show dept panel
    masterPanel.showDepartmentSelect();

  }

  /**
   * Called when the user has selected the scores that they want to send The selections are set
   * into the institution response.
   * 
   * @param generalScores boolean indicating if should submit general sub tests
   * @param subjectScores boolean indicating should send subject scores
   */
  @Override
  public void scoresSelectionMade(boolean generalScores, boolean subjectScores) {
    // put those values into the institution response.
    getInstitutionResponse().setSendGeneralScores(generalScores);
    getInstitutionResponse().setSendSubjectScores(subjectScores);
    utilityServices.log(LogLevel.DEBUG,
            "AIController: scores response changed. Institution response is now: "
                    + getInstitutionResponse());

  }

  /**
   * Called when the user has been asked if they want to send recent score or all scores and what
   * they chose is saved in the rep.
   * 
   * @param recentScores boolean indicating they want recent general scores
   * @param allScores boolean indicating they want all general scores
   */
  @Override
  public void scoresSelectionMade2(boolean recentScores, boolean allScores) {
    getInstitutionResponse().setSendRecentGeneralScores(recentScores);
    getInstitutionResponse().setSendAllGeneralScores(allScores);
    utilityServices.log(LogLevel.DEBUG,
            "AIController: scores response changed. Institution response is now: "
                    + getInstitutionResponse());

  }

  /**
   * Lets create an empty response for the institution part
   * 
   * @return Institution Response and create a new one if does not exist yet..
   */
  public InstitutionResponse getInstitutionResponse() {
    // Lazily created with a null code and name and the current type; callers therefore never get
    // null from here.
    if (institutionResponse == null) {
      institutionResponse = new InstitutionResponse(null, null, aiDiType);
    }
    return institutionResponse;
  }

  /**
   * Replaces a numeric character reference such as "&amp;#233;" with the character it encodes.
   */
  private String convertSpecialChars(String inString) {
    logger.info("Checking special Char in [{}]", inString);
    // Each "&#" followed by a decimal number and ";" is replaced by the character it names; any
    // other text is left as it is.
    StringBuffer theLine = new StringBuffer(inString);
    int start = theLine.indexOf("&#");
    while (start >= 0) {
      int end = theLine.indexOf(";", start);
      if (end < 0) {
        break;
      }
      int decimalCode = -1;
      try {
        decimalCode = Integer.parseInt(theLine.substring(start + "&#".length(), end));
      } catch (NumberFormatException e) {
        // Not a decimal reference, so it is left as it is.
      }
      if (!Character.isValidCodePoint(decimalCode)) {
        start = theLine.indexOf("&#", start + 1);
        continue;
      }
      logger.info("Special Character found");
      String decoded = new String(Character.toChars(decimalCode));
      logger.info(decoded);
      theLine.replace(start, end + 1, decoded);
      start = theLine.indexOf("&#", start + decoded.length());
    }
    logger.info("Returning String =[{}]", theLine.toString());
    return theLine.toString();
  }
}
