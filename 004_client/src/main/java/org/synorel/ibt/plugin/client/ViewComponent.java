package org.synorel.ibt.plugin.client;

import javax.swing.JComponent;
import javax.swing.JMenu;

/**
 * This interface contains methods common to all view components.
 * 
 */
public interface ViewComponent extends Service {

  /**
   * Shutdown the view component.
   * 
   * @throws ViewException if there is a problem shutting down the component
   */
  @Override
  public void shutdown() throws ViewException;

  /**
   * Start a component transition. The transition lasts until endTransition is called.
   * 
   * @throws ViewException if the object is already in a transition
   */
  public void startTransition() throws ViewException;

  /**
   * End a component transition.
   * 
   * @throws ViewException if the object is not in a transition
   */
  public void endTransition() throws ViewException;

  /**
   * Gets whether the object is in a transition.
   * 
   * @return true if the object is in a transition, false otherwise
   */
  public boolean isTransition();

  /**
   * Set whether the component is visible.
   * 
   * @param visible if false, the component should not be visible
   */
  public void setVisible(boolean visible);

  /**
   * Get whether the component is visible.
   * 
   * @return true if the component is visible, false otherwise
   */
  public boolean isVisible();

  /**
   * Get the ViewComponent as a JComponent.
   * 
   * @return the ViewComponent as a JComponent
   * @throws ViewException if there is a problem getting the object as a JComponent
   */
  public JComponent getComponent() throws ViewException;

  /**
   * Get the JMenu containing buttons to navigate through the object.
   * 
   * @return a JMenu for navigating or null if the implementation is not required to provide a
   *         navigation menu
   * @throws ViewException if this view component cannot return a menu
   */
  public JMenu getNavigationMenu() throws ViewException;

}
