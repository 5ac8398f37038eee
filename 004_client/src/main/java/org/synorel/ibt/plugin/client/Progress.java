package org.synorel.ibt.plugin.client;

/**
 * Progress reporting contract; the value is expected to lie between the minimum and maximum set
 * here, and started and ended bracket one run.
 */
public interface Progress {

  /**
   * Set the minimum value of the ProgressDisplay.
   * 
   * @param minimum the minimum value of the ProgressDisplay
   */
  public void setMinimum(int minimum);

  /**
   * Returns the minimum value of the ProgressDisplay.
   * 
   * @return the minimum value of the ProgressDisplay
   */
  public int getMinimum();

  /**
   * Set the maximum value for the Progress.
   * 
   * @param maximum the maximum value of the ProgressDisplay
   */
  public void setMaximum(int maximum);

  /**
   * Return the maximum value for the Progress.
   * 
   * @return the maximum value of the ProgressDisplay
   */
  public int getMaximum();

  /**
   * Set the message that will appear on the ProgressDisplay.
   * 
   * @param message to appear on the ProgressDisplay
   */
  public void setMessage(String message);

  /**
   * Get the message that appears on the ProgressDisplay.
   * 
   * @return the message on the ProgressDisplay
   */
  public String getMessage();

  /**
   * Set the progress of the Progress with an integer.
   * 
   * @param value the progress value for the Progress
   */
  public void setValue(int value);

  /**
   * Return the progress value for the Progress.
   * 
   * @return the progress value for the Progress
   */
  public int getValue();

  /**
   * Called when the progress process starts.
   */
  public void started();

  /**
   * Called when the progress process ends.
   * 
   * @param error whether the process ended with an error
   */
  public void ended(boolean error);
}
