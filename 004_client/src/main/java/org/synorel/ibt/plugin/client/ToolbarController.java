package org.synorel.ibt.plugin.client;

/**
 * Handles responses to toolbar events. An implementation of this interface is passed to the
 * toolbar subsystem when the toolbar view is created, and is informed when a toolbar event has
 * occurred.
 *
 */
public interface ToolbarController {

  /**
   * This method is called when a ToolbarElement is selected.
   * @param te the ToolbarElement that was selected
   * @return false if the toolbar button action should not be processed, true if it should be processed
   * @throws ControllerException if any action within this method fails
   */
  public boolean actionPerformed(ToolbarElement te) throws ControllerException;

  /**
   * Indicates whether the action of the given ToolbarElement is currently allowed.
   * @param element element to check
   * @return whether the ToolbarView element is allowed to become selected
   */
  public boolean actionAllowed(ToolbarElement element);

}
