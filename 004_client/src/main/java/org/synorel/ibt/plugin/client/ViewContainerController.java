package org.synorel.ibt.plugin.client;

/**
 * This interface defines the methods for the ViewContainer to communicate with the controller.
 * <p>
 * Minimal implementation would be a class that notifies when a given event was started or stopped.
 * Events include:
 * <ul>
 * <li>RENDER_STARTED
 * <li>RENDER_ENDED
 * <li>PREP_TIME_STARTED
 * <li>PREP_TIME_ENDED
 * <li>AUDIO_CAPTURE_STARTED
 * <li>AUDIO_CAPTURE_ENDED
 * <li>AUDIO_PLAYBACK_STARTED
 * <li>AUDIO_PLAYBACK_ENDED
 * <li>ADMIN_OVERRIDE_STARTED
 * <li>ADMIN_OVERRIDE_ENDED
 * <li>AI_SELECT_ENDED
 * <li>IME_SELECT_ENDED
 * <li>DI_SELECT_ENDED
 * <li>MAJOR_SELECT_ENDED
 * <li>CLEP_POLICY_SCREENS_ENDED or CLEP_POLICY_SCREENS_REJECTED
 * </ul>
 * 
 */
public interface ViewContainerController {

  /**
   * Notify the controller that event has occurred.
   * 
   * @param event the ViewEvent being fired
   * @throws ControllerException if the controller cannot handle the event
   */
  public void fireViewEvent(ViewEvent event) throws IllegalArgumentException, ControllerException;

  /**
   * Check if Additional Orientation can be displayed.
   * 
   * @return true if Additional Orientation can be displayed
   * @throws ControllerException if the check fails
   */
  public boolean isAOAllowed() throws ControllerException;

  /**
   * Get the options available for Additional Orientation.
   * 
   * @param optionType the type of options to return
   * @return the available options
   * @throws ControllerException if the options cannot be obtained
   */
  public String[] getAOOptions(String optionType) throws ControllerException;

  /**
   * Notify the controller that an additional orientation option was selected.
   * 
   * @param selectedOptionIndex the index of the option that was selected
   * @throws ControllerException if the selection cannot be handled
   */
  public void fireAOOptionSelected(int selectedOptionIndex) throws ControllerException;

  /**
   * The implementation should clean itself up. It should stop any threads and do any other
   * necessary clean up so that the Java client application can end.
   */
  public void shutdown();

  /**
   * Add a toolbar controller to the display controller so it can be notified when elements are
   * enabled or disabled.
   */
  public void addToolbarController(ToolbarController toolbarController);

  /**
   * Remove a toolbar controller from the display controller so it will no longer be notified when
   * elements are enabled or disabled.
   */
  public void removeToolbarController(ToolbarController toolbarController);

  /**
   * Notify the controller that the institution selection changed.
   * 
   * @param response the new InstitutionResponse value that should be used
   */
  public void aiResponseChanged(InstitutionResponse response);

  /**
   * Notify the controller that the IME selection changed.
   * 
   * @param selection the IMESelection that should be used
   */
  public void imeResponseChanged(IMESelection selection);

  /**
   * Notify the controller that the DesignatedInstitution selection changed.
   * 
   * @param response the new DesignatedInstitutionResponse value that should be used
   */
  public void diResponseChanged(DesignatedInstitutionResponse response);

  /**
   * Notify the controller that the MajorField selection changed.
   * 
   * @param response the new MajorFieldResponse value that should be used
   */
  public void majorResponseChanged(MajorFieldResponse response);

  /**
   * Notify the controller that the CLEP policy screen has been rejected by the candidate.
   * 
   * @param finalIndex the highest policy screen index which the candidate saw
   */
  public void clepPolicyScreenRejected(int finalIndex);

}
