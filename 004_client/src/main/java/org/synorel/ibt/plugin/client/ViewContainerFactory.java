package org.synorel.ibt.plugin.client;

import org.synorel.calculator.CalculatorListener;

/**
 * The Controller uses a factory to create the ViewContainer instance, so it does not depend
 * directly on a particular visual presentation.
 * 
 */
public interface ViewContainerFactory {

  /**
   * Create the ViewContainer object.
   * 
   * @param type the ViewType constant for the desired view instance
   * @param viewContainerController the controller that handles the view's events
   * @param toolbar the toolbar used by the ViewContainer
   * @param itemDisplayView the item display view used by the ViewContainer
   * @param utilities the utility services
   * @param calcListener the calculator listener
   * @return ViewContainer instance
   */
  public ViewContainer create(ViewType type, ViewContainerController viewContainerController,
      ToolbarView toolbar, ItemDisplayView itemDisplayView, UtilityServices utilities,
      CalculatorListener calcListener) throws ViewException;

  /**
   * Creates the ViewService object.
   * 
   * @return ViewService object
   */
  public ViewService createViewService() throws ViewException;

}
