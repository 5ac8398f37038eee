package org.synorel.ibt.plugin.client;

/**
 * This is the main interface for accessing the toolbar
 * from the Controller. When implemented, it gets the implementation
 * of the toolbar and returns a reference to it.
 *
 */
public interface ToolbarViewFactory {

  /**
   * Creates the instance of the class implementing the toolbar.
   *
   * @param type the ViewType constant for the desired view instance
   * @param controller class responding to actions on the view.
   * @param utilityServices utility services used by the toolbar.
   * @param dataServices data services used by the toolbar.
   * @return the ToolbarView instance
   * @throws ViewException if the view cannot be created.
   */
  public ToolbarView create(
      ViewType type,
      ToolbarController controller,
      UtilityServices utilityServices,
      DataServices dataServices) throws ViewException;

}
