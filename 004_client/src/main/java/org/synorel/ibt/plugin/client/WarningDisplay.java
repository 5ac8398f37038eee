package org.synorel.ibt.plugin.client;

/**
 * Warning window created by ViewService.createWarningDisplay, with one ProgressDisplayHandler per
 * progress section requested.
 */
public interface WarningDisplay {

  /**
   * Sets whether the WarningDisplay is visible.
   * 
   * @param visible if true set the WarningDisplay visible
   */
  public void setVisible(boolean visible);

  /**
   * Disposes of the window.
   */
  public void dispose();

  /**
   * Gets an array of the created ProgressDisplayHandlers.
   * 
   * @return ProgressDisplayHandler array
   */
  public ProgressDisplayHandler[] getProgressDisplayHandlers();
}
