package org.synorel.ibt.plugin.client;

/**
 * A Progress whose display can be shown or hidden.
 * 
 */
public interface ProgressDisplayHandler extends Progress {

  /**
   * Send a value indicating whether to show or hide the ProgressDisplay.
   * 
   * @param visible if true the ProgressDisplay should be visible
   */
  public void setProgressDisplayVisible(boolean visible) throws ViewException;

}
