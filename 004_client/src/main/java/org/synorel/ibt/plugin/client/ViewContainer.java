package org.synorel.ibt.plugin.client;

import java.util.ArrayList;
import java.util.Map;

import org.synorel.calculator.CalcWindowController;
import org.synorel.calculator.CalculatorListener;
import org.synorel.calculator.SchemeInfo;

/**
 * Top-level view holding the toolbar and item display, with the calculator hooks and the selection
 * and summary screens. The AI and DI selection screens take the program type to adapt their layout
 * for the GRE or Praxis exams, together with a CLEP policy count. The CLEP policy screens are
 * given as a map of integer keys to screen URLs, and a rejection is reported through
 * ViewContainerController.clepPolicyScreenRejected. Each selection screen reports its result
 * through the matching response-changed callback and its ending through a ViewEvent such as
 * AI_SELECT_ENDED. showSectionSummary takes SectionSummary objects in display order, and null
 * labels keep the default dialog text. setKeyEventsAllowedDuringTransition applies only while a
 * transition set up through startTransition is active.
 */
public interface ViewContainer extends ViewComponent {

  /**
   * Initialize the view container.
   * 
   * @throws ViewException if the ViewContainer cannot be initialized
   */
  public void initialize() throws ViewException;

  /**
   * Display the Additional Orientation screens.
   * 
   * @throws ViewException if the screens cannot be displayed
   */
  public void displayAO() throws ViewException;

  /**
   * Get the CalcWindowController.
   * 
   * @return the calc window controller
   */
  public CalcWindowController getCalcWindowController();

  /**
   * Set the CalcWindowController to the given instance.
   * 
   * @param calcWindowController the calc window controller to set
   */
  public void setCalcWindowController(CalcWindowController calcWindowController);

  /**
   * Return the calculator SchemeInfo.
   * 
   * @return the SchemeInfo
   */
  public SchemeInfo getSchemeInfo();

  /**
   * Return the CalculatorListener of this ViewContainer.
   * 
   * @return CalculatorListener used by this ViewContainer
   */
  public CalculatorListener getCalculatorListener();

  /**
   * Set the ViewContainer to enable (true) or disable (false) the processing of keyboard key events
   * during a transition.
   */
  public void setKeyEventsAllowedDuringTransition(boolean allow);

  /**
   * Displays a dialog with candidate information.
   * 
   * @param title the title of the dialog display
   * @param message the message to show in the dialog to the examinee
   * @param details to show if the 'More...' button is selected
   * @param cancelArgument that is sent to the controller if the user cancels the operation
   * @param indeterminate show indeterminate progress if true
   * @throws ViewException if the dialog cannot be displayed
   */
  public void displayCandidateInfoDialog(String title, String message, String details,
      Object cancelArgument, boolean indeterminate) throws ViewException;

  /**
   * Show the IME Selection component.
   * 
   * @throws ItemDisplayException if an error occurred while displaying the screen.
   */
  public void showIMESelect() throws ItemDisplayException;

  /**
   * Show the AI Selection component.
   * 
   * @param institutions the InstitutionList to use for the institution selection
   * @param departments the DepartmentList to use for the department selection
   * @param type used to customize the layout and screens for the GRE and Praxis exams.
   * @param clepPolicyCount the CLEP policy count
   * @throws ItemDisplayException if an error occurred while displaying the screen.
   */
  public void showAISelect(InstitutionList institutions, DepartmentList departments,
      ProgramTypeConstant type, int clepPolicyCount) throws ItemDisplayException;

  /**
   * Show the DI Selection component with the specified institution and department list.
   * 
   * @param institutions for which to select the designated institutions.
   * @param departments for which to select the designated institutions.
   * @param type used to customize the layout and screens for the GRE and Praxis exams.
   * @param clepPolicyCount the CLEP policy count
   * @throws ItemDisplayException if an error occurred while displaying the screen.
   */
  public void showDISelect(InstitutionList institutions, DepartmentList departments,
      ProgramTypeConstant type, int clepPolicyCount) throws ItemDisplayException;

  /**
   * Show the MajorField Selection component.
   * 
   * @param majorFields the MajorField values to use for major field selection
   * @param majorType the type of major field question to ask
   */
  public void showMajorFieldSelect(MajorFieldList majorFields, MajorTypeConstant majorType)
      throws ItemDisplayException;

  /**
   * Shows the CLEP policy screens to allow candidate a chance to read the policy information.
   * 
   * @param policyScreens the URL's of the screens to show
   * @param allowRejection whether candidate can reject any of the policy screens
   * @param finalForm whether the view should be of the final policy screen
   */
  public void showClepPolicyScreens(Map<Integer, String> policyScreens, boolean allowRejection,
      boolean finalForm) throws ItemDisplayException;

  /**
   * Restore the default item display panel that shows questions.
   */
  public void restoreDefaultItemDisplayView() throws ItemDisplayException;

  /**
   * Show the summary of the test sections.
   * 
   * @param sections of the test.
   * @param labels change the dialog labels to these values, null for default
   */
  public void showSectionSummary(ArrayList<SectionSummary> sections, Map<String, String> labels)
      throws ItemDisplayException;

}
