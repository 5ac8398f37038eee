package org.synorel.ibt.plugin.client;

/**
 * Interface defining methods for creating objects in the client view.
 * 
 */
public interface ViewService extends Service {

  /**
   * Get a ProgressDisplayHandler that can be used to display startup progress information.
   * 
   * @return ProgressDisplayHandler to use when displaying startup progress information
   */
  public ProgressDisplayHandler getStartupProgressDisplayHandler() throws ViewException;

  /**
   * Get an ErrorDisplayHandler that can be used to display error information.
   * 
   * @return ErrorDisplayHandler
   */
  public ErrorDisplayHandler getErrorDisplayHandler() throws ViewException;

  /**
   * Shutdown the view service.
   * 
   * @throws ViewException if there is a problem shutting down the service
   */
  @Override
  public void shutdown() throws ViewException;

  /**
   * Create a WarningDisplay.
   * 
   * @param warningMessage the warning message to be shown
   * @param sections the progress sections to show on the warning display
   * @return an object that can be used to manipulate the object after it is created
   */
  public WarningDisplay createWarningDisplay(String warningMessage, int sections)
      throws ViewException;

  /**
   * Get the ConfirmationDisplay that has implemented methods to display a dialog.
   * 
   * @return ConfirmationDisplay to use when displaying a confirmation dialog
   */
  public ConfirmationDisplay getConfirmationDisplay() throws ViewException;

  /**
   * Allows the view to initialize ADA support if it requires it. May be no-op if it isn't
   * necessary.
   * 
   * @throws ViewException
   */
  public void initializeADASupport() throws ViewException;

  /**
   * Initializes the IME settings for the test.
   * 
   * @param inputTextLocale used by the exam to specify which IME to use.
   */
  void initializeIMESupport(InputTextLocale inputTextLocale) throws ViewException;
}
